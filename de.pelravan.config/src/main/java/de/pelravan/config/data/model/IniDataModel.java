/*
 * Reads an INI-style file line by line into a two-level tree. Section lines become containers
 * directly under the model, and key=value lines become items of the current section. Each regex
 * has a default that an element inside the file element's parser element can replace, and the
 * commented variants are active only when configured. Patterns are compiled from the regex strings
 * at the start of both parse and write. Writing walks the tree in order and adds the paths of
 * changed items to the caller's list.
 */
package de.pelravan.config.data.model;

import de.pelravan.config.data.interfaces.AbstractData;
import de.pelravan.config.data.interfaces.AbstractDataModel;
import de.pelravan.config.data.interfaces.DefaultComment;
import de.pelravan.config.data.interfaces.DefaultDataContainer;
import de.pelravan.config.data.interfaces.DefaultDataItem;
import de.pelravan.config.pools.ConfigDataPool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * Data Model implementation for INI config files.
 * 
 * 
 */
public class IniDataModel extends AbstractDataModel {

    private static final Logger logger = Logger.getLogger(IniDataModel.class);

    // Public
    public static final String CLASS_VERSION = "1.0.0";

    // Regular expressions
    private String regexDataContainer = "^\\s*\\[(\\w*)\\]$";
    /**
     * A null regex leaves its pattern uncompiled, which disables that check in parseLine.
     */
    private String regexDataContainerCommented = null;
    /**
     * Group 1 is the key and group 2 is the rest of the line, so "  port = 80" gives key "port"
     * and value "80".
     */
    private String regexDataItem = "^\\s*([\\w]*)\\s*=\\s*(.*)$";
    private String regexDataItemCommented = null;
    private String regexComment = "^(\\s*#.*)$";

    // Patterns
    private Pattern patternDataContainer;
    private Pattern patternDataContainerCommented;
    private Pattern patternDataItem;
    private Pattern patternDataItemCommented;
    private Pattern patternComment;

    public IniDataModel(String name, ConfigDataPool pool, Element fileElement) {
	super(name, pool, fileElement);
	Element parserElement = fileElement.element("parser");
	Element temp;

	// Each override replaces the default only when its element exists, and the parser element
	// itself must be present.
	if ((temp = parserElement.element("regexComment")) != null)
	    this.regexComment = temp.getText();

	if ((temp = parserElement.element("regexDataContainer")) != null)
	    this.regexDataContainer = temp.getText();

	if ((temp = parserElement.element("regexDataContainerCommented")) != null)
	    this.regexDataContainerCommented = temp.getText();

	if ((temp = parserElement.element("regexDataItem")) != null)
	    this.regexDataItem = temp.getText();

	if ((temp = parserElement.element("regexDataItemCommented")) != null)
	    this.regexDataItemCommented = temp.getText();
    }

    private void compilePatterns() {
	if (regexDataContainer != null)
	    patternDataContainer = Pattern.compile(regexDataContainer);

	if (regexDataContainerCommented != null)
	    patternDataContainerCommented = Pattern
		    .compile(regexDataContainerCommented);

	if (regexDataItem != null)
	    patternDataItem = Pattern.compile(regexDataItem);

	if (regexDataItemCommented != null)
	    patternDataItemCommented = Pattern.compile(regexDataItemCommented);

	if (regexComment != null)
	    patternComment = Pattern.compile(regexComment);
    }

    /**
     * Parses the ini data and generates the tree.
     * 
     * @param is
     * @throws IOException
     */
    public void parse(InputStream is) throws IOException {
	if (is == null)
	    return;

	compilePatterns();
	BufferedReader br = new BufferedReader(new InputStreamReader(is,
		getEncoding()));
	String line;
	while ((line = br.readLine()) != null)
	    parseLine(line);
    }

    /**
     * Starts at the model, so items before the first section attach directly to the model; each
     * section line then moves it to the new section.
     */
    private DefaultDataContainer currentContainer = this;

    private void parseLine(final String line) {
	Matcher m;

	// A line is tried as an item, then as a section, then as a comment. A line matching none of
	// these is not stored, so it is missing from what write produces.
	if (patternDataItem != null
		&& (m = patternDataItem.matcher(line)).matches()) {
	    logger.info("Parameter: " + m.group(1) + "\tValue: " + m.group(2));

	    DefaultDataItem item = new DefaultDataItem(m.group(1), m.group(2),
		    currentContainer, dataPool);

	    currentContainer.addData(item);

	    // Commented out data item?
	    if (patternDataItemCommented != null
		    && patternDataItemCommented.matcher(line).matches()) {
		// This is reached only for lines that already matched the item pattern, so the flag can be
		// set only when the item regex also accepts the comment marker.
		logger.info("commented out previous item");
		item.setCommented(true);
	    }
	} else if (patternDataContainer != null
		&& (m = patternDataContainer.matcher(line)).matches()) {
	    logger.info("Section: " + m.group(1));
	    // Sections are always direct children of the model
	    currentContainer = new DefaultDataContainer(m.group(1),
		    this, dataPool);
	    addData(currentContainer);

	    // Commented out data container?
	    if (patternDataContainerCommented != null
		    && patternDataContainerCommented.matcher(line).matches()) {
		logger.info("commented out previous item");
		currentContainer.setCommented(true);
	    }
	} else if (patternComment != null
		&& (m = patternComment.matcher(line)).matches()) {
	    logger.info("Comment: " + line);
	    // The whole raw line is kept as the comment's name and is written back unchanged.
	    currentContainer.addData(new DefaultComment(line, currentContainer,
		    dataPool));

	}
    }

    /**
     * Writes tree to file.
     * 
     * 
     */
    public void write(OutputStream os, List<String> changedKeys)
	    throws IOException {
	compilePatterns();

	OutputStreamWriter writer = new OutputStreamWriter(os, getEncoding());
	// Writing starts at the model with no indent, and each nested section adds two spaces.
	write(writer, this, "", changedKeys);
	writer.flush();
    }

    public void write(Writer os, DefaultDataContainer container, String indent,
	    List<String> changedKeys) throws IOException {
	for (AbstractData data : container.getDataList()) {
	    if (data instanceof DefaultDataItem) {
		DefaultDataItem item = (DefaultDataItem) data;
		if (item.dataChanged())
		    changedKeys.add(item.getPath());

		// isComment is evaluated before getValue, which clears the flag, so the '#' reflects the
		// state before this write. For example, a commented key "port" with value "80" inside a
		// section is written as "#  port=80".
		os.write((item.isComment() ? "#" : "") + indent + item.getName()
			+ "=" + item.getValue() + "\n");
	    } else if (data instanceof DefaultDataContainer) {
		DefaultDataContainer cont = (DefaultDataContainer) data;
		// Only items add their paths to changedKeys, and sections are never written with a '#'
		// prefix.
		os.write(indent + "[" + cont.getName() + "]" + "\n");
		write(os, cont, indent + "  ", changedKeys);
	    } else if (data instanceof DefaultComment) {
		os.write(((DefaultComment) data).getName() + "\n");
	    }
	}
    }
}
