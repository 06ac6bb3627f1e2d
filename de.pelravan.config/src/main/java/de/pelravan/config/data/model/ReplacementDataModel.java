/*
 * Reads a text stream line by line, keeps the lines, and turns each line that fully matches a
 * configured regex into a data item named by that pattern's key, holding capture group 1. On write
 * it splices each item's current value back into group 1 of its matching line, records changed
 * item paths, and writes out all lines, unmatched ones unchanged. The kept lines are shared state,
 * so parse has to run before write.
 */
package de.pelravan.config.data.model;

import de.pelravan.config.data.interfaces.AbstractDataModel;
import de.pelravan.config.data.interfaces.DefaultDataItem;
import de.pelravan.config.pools.ConfigDataPool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * replaces character(s) in a complete inputStream
 */
public class ReplacementDataModel extends AbstractDataModel {
    private static final Logger logger = Logger.getLogger(ReplacementDataModel.class);
    public static final String CLASS_VERSION = "1.0.0";
    /**
     * Pattern key to compiled regex, filled once in the constructor; the key is also the data item
     * name. A HashMap has no fixed order, so when several patterns match one line, the order in
     * which they apply is not set.
     */
    private HashMap<String, Pattern> patterns = new HashMap<String, Pattern>();
    /**
     * Every line read by parse, without its line terminator; writeLines replaces this list with
     * the rewritten lines.
     */
    private ArrayList<String> lines = new ArrayList<String>();

    /**
     * @param name
     *            logical name of the configuration item
     * @param dataPool
     *            dataPool where all data is registered, must not be null!
     * @param fileElement
     *            the fileElement of the xml-config file
     */
    public ReplacementDataModel(final String name, final ConfigDataPool dataPool, final Element fileElement) {
        super(name, dataPool, fileElement);
        // The file element needs a parser child; each pattern child gives a key attribute and
        // regex text, and a repeated key overwrites the earlier one.
        final Element parserRoot = fileElement.element("parser");
        for (final Element pattern : parserRoot.elements("pattern")) {
            patterns.put(pattern.attributeValue("key"), Pattern.compile(pattern.getText()));
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * de.pelravan.config.data.interfaces.AbstractDataModel#parse(java.io.InputStream
     * )
     */
    @Override
    public void parse(final InputStream is) throws IOException {
        if (is == null)
            return;
        final BufferedReader br = new BufferedReader(new InputStreamReader(is, getEncoding()));
        String line;
        while ((line = br.readLine()) != null) {
            lines.add(line);
        }
        parseLines();
    }

    private void parseLines() {
        for (final String line : lines) {
            logger.info("parsing line: " + line);
            for (final String key : patterns.keySet()) {
                final Matcher m = patterns.get(key).matcher(line);
                // matches() needs the whole line to match, and group(1) is read, so each pattern
                // needs at least one capturing group.
                if (m.matches()) {
                    logger.info("Parameter: " + key + "\tValue: " + m.group(1));
                    addData(new DefaultDataItem(key, m.group(1), this, dataPool));
                }
            }
        }
    }

    private void writeLines(final List<String> changedKeys) {
        final ArrayList<String> output = new ArrayList<String>();
        for (String line : lines) {
            logger.info("parsing line: " + line);
            for (final String key : patterns.keySet()) {
                final Matcher m = patterns.get(key).matcher(line);
                // Example: pattern hostname=(.*) on line hostname=box gives start(1)=9 and
                // end(1)=12; with item value srv the line becomes hostname=srv. Later patterns are
                // tested against the rewritten line.
                if (m.matches()) {
                    logger.info("found match: " + key + " = " + m.group(1));
                    final DefaultDataItem item = getDataItem(key);
                    if (item.dataChanged())
                        changedKeys.add(item.getPath());
                    // the new value takes the place of group 1, even when it is empty or its text
                    // also stands earlier in the line
                    line = line.substring(0, m.start(1)) + item.getValue() + line.substring(m.end(1));
                    logger.info("generated line: " + line);
                }
            }
            output.add(line);
        }
        lines = output;
    }

    /*
     * (non-Javadoc)
     * @see
     * de.pelravan.config.data.interfaces.AbstractDataModel#write(java.io.OutputStream
     * )
     */
    @Override
    public void write(final OutputStream os, final List<String> changedKeys) throws IOException {
        writeLines(changedKeys);
        final OutputStreamWriter writer = new OutputStreamWriter(os, getEncoding());
        for (final String line : lines) {
            // readLine dropped the original terminators, so every line, the last included, ends
            // with a single \n here, whatever the input used.
            writer.write(line + "\n");
        }
        writer.flush();
    }
}
