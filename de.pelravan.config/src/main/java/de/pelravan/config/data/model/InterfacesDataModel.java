/*
 * Parses an interfaces file whose stanzas start with "iface <name> inet <method>", keeping only
 * the interfaces and parameters listed as triggers in the parser element. Each listed interface
 * becomes a container under the model, holding a derived "dhcp" item plus one item per listed
 * parameter. Every other line is kept as a comment in the current interface or in the model. parse
 * feeds lines to parseLine, which carries a trigger flag and the current container from one line
 * to the next. write rebuilds each stanza header from the dhcp item.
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
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * Data Model implementation for fixed interfaces file format.
 * 
 * 
 */
public class InterfacesDataModel extends AbstractDataModel {

    private static final Logger logger = Logger
	    .getLogger(InterfacesDataModel.class);

    // Public
    public static final String CLASS_VERSION = "1.0.0";

    // Patterns
    private static Pattern ifacePattern = Pattern
	    .compile("^\\s*(?:iface)\\s*(\\w*)\\s*(?:inet)(?:\\s+(\\w*))?.*$");

    private static Pattern paramPattern = Pattern
	    .compile("^(?:\\s|#)*\\s*([\\w-_]*)\\s*(.*)$");

    // Options
    private ArrayList<String> ifaceTrigger = new ArrayList<String>();
    private ArrayList<String> paramTrigger = new ArrayList<String>();

    public InterfacesDataModel(String name, ConfigDataPool dataPool,
	    Element fileElement) {

	super(name, dataPool, fileElement);

	// Trigger names are compared against the lowercased input, so only lowercase entries can ever
	// match.
	for (Element ifTrigger : fileElement.element("parser")
		.elements("ifTrigger")) {
	    logger.info("Adding IF Trigger: " + ifTrigger.getText());
	    ifaceTrigger.add(ifTrigger.getText());
	}

	for (Element pTrigger : fileElement.element("parser")
		.elements("paramTrigger")) {
	    logger.info("Adding parameter trigger: " + pTrigger.getText());
	    paramTrigger.add(pTrigger.getText());
	}
    }

    public void parse(InputStream is) throws IOException {
	if (is == null)
	    return;

	BufferedReader br = new BufferedReader(new InputStreamReader(is,
		getEncoding()));
	String line;
	while ((line = br.readLine()) != null)
	    parseLine(line.trim());
    }

    /**
     * True while inside the stanza of a listed interface; parameter lines are considered only
     * then.
     */
    private boolean trigger = false;
    /**
     * Receives parameters and comments, and is reset to the model when an unlisted interface
     * starts.
     */
    private DefaultDataContainer currentIf = this;

    private void parseLine(final String line) {
	Matcher m;
	// Names and values are taken from the lowercased copy, while comments keep the trimmed
	// original text.
	String toParse = line.toLowerCase();
	if ((m = ifacePattern.matcher(toParse)).matches()) {
	    // Another address family, such as "inet6", leaves group 2 empty; its stanza is kept like
	    // that of an unlisted interface.
	    if (ifaceTrigger.contains(m.group(1)) && m.group(2) != null) {
		logger.info("Interface: " + m.group(1));

		// Interfaces are always direct children of the model
		DefaultDataContainer temp = new DefaultDataContainer(
			m.group(1), this, dataPool);

		addData(temp);
		currentIf = temp;

		try {
		    logger.info("Parameter: dhcp\tValue: "
			    + m.group(2).equals("dhcp"));
		    // The item holds "true" only for the method "dhcp"; "static" or any other method gives
		    // "false".
		    currentIf.addData(new DefaultDataItem("dhcp", Boolean
			    .toString(m.group(2).equals("dhcp")), currentIf,
			    dataPool));
		} catch (Exception e) {
		    e.printStackTrace();
		}

		trigger = true;
		return;
	    } else {
		logger.info("Ignoring Interface: " + m.group(1));
		trigger = false;
		// Reset current interface
		currentIf = this;
	    }

	} else if (trigger && (m = paramPattern.matcher(toParse)).matches()) {
	    // Parameters not named in paramTrigger fall through and are stored as comments.
	    if (paramTrigger.contains(m.group(1))) {
		logger.info("Parameter: " + m.group(1) + "\tValue: "
			+ m.group(2).trim());

		DefaultDataItem item = new DefaultDataItem(m.group(1), m
			.group(2).trim(), currentIf, dataPool);

		currentIf.addData(item);

		return;
	    }
	}

	// Store as comment
	logger.info("Comment: " + line);

	// Every line not consumed above ends up here, including the header and body of an unlisted
	// interface. Those lines sit in the model and are written back as plain lines with no tab.
	currentIf.addData(new DefaultComment(line, currentIf, dataPool));
    }

    public void write(OutputStream os, List<String> changedKeys)
	    throws IOException {
	OutputStreamWriter writer = new OutputStreamWriter(os, getEncoding());

	write(this, writer, changedKeys);
	writer.flush();
    }

    private void write(DefaultDataContainer root, Writer os,
	    List<String> changedKeys) throws IOException {
	logger.info("Writing " + getFilePath());

	for (AbstractData data : root.getDataList()) {
	    if (data instanceof DefaultComment) {
		logger.info(data.getName());
		os.write(data.getName() + "\n");
	    } else if (data instanceof DefaultDataContainer) {
		DefaultDataContainer cont = (DefaultDataContainer) data;

		// Every container needs a "dhcp" item, because its value chooses the method written into
		// the regenerated header.
		DefaultDataItem item = cont.getDataItem("dhcp");
		boolean dhcp = item.getValueAsBoolean();
		if (item.dataChanged())
		    changedKeys.add(item.getPath());
		
		logger.info("iface " + cont.getName() + " inet "
			+ (dhcp ? "dhcp" : "static"));
		os.write("iface " + cont.getName() + " inet "
			+ (dhcp ? "dhcp" : "static") + "\n");

		for (AbstractData data2 : cont.getDataList()) {
		    if (data2 instanceof DefaultDataItem
			    && paramTrigger.contains(data2.getName())) {
			item = (DefaultDataItem) data2;
			if (item.dataChanged())
			    changedKeys.add(item.getPath());
			
			logger.info((dhcp ? "#" : "") + item.getName() + " "
				+ item.getValue());
			os.write("\t" + (dhcp ? "#" : "") + item.getName()
				+ " " + item.getValue() + "\n");
		    } else if (data2 instanceof DefaultComment) {
			logger.info(data2.getName());
			os.write("\t" + data2.getName() + "\n");
		    }
		}
	    }
	}
    }
}
