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
import java.util.List;

import org.dom4j.Element;

/**
 * Reads the first line, terminated by the linebreak, from the InputStream. Used
 * for editing files, that only have one line, i.e. /proc/sys/kernel/hostname A
 * common mapping for this model could be /SingleLine/content
 */
public class SingleLineDataModel extends AbstractDataModel {
    public static final String CLASS_VERSION = "1.0.0";
    /**
     * Decides whether write appends "\n" after the value; it defaults to true. Any configured text
     * other than "true" (ignoring case) turns it off.
     */
    private boolean linebreak = true;

    /**
     * @param name
     *            logical name of the configuration item
     * @param dataPool
     *            dataPool where all data is registered, must not be null!
     * @param fileElement
     *            the fileElement of the xml-config file
     */
    public SingleLineDataModel(final String name, final ConfigDataPool dataPool, final Element fileElement) {
        super(name, dataPool, fileElement);

        // The parser element must exist; the linebreak child is optional.
        final String temp = fileElement.element("parser").elementText("linebreak");
        if (temp != null)
            linebreak = Boolean.parseBoolean(temp);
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
        // Only the first line is read. Anything after it is not kept, and write outputs only this
        // value.
        String line = br.readLine();
        // An empty stream still produces a "content" item, holding "", so write finds one.
        if (line == null)
            line = "";
        // Surrounding whitespace is dropped; for example, "  host " is stored as "host".
        final DefaultDataItem item = new DefaultDataItem("content", line.trim(), this, dataPool);
        addData(item);
    }

    /*
     * (non-Javadoc)
     * @see
     * de.pelravan.config.data.interfaces.AbstractDataModel#write(java.io.OutputStream
     * )
     */
    @Override
    public void write(final OutputStream os, final List<String> changedKeys) throws IOException {
        final OutputStreamWriter writer = new OutputStreamWriter(os, getEncoding());
        final DefaultDataItem item = getDataItem("content");
        if (item.dataChanged())
            changedKeys.add(item.getPath());
        // With linebreak set, "host" is written as "host\n"; without it, exactly "host".
        writer.write(item.getValue() + (linebreak ? "\n" : ""));
        writer.flush();
    }
}
