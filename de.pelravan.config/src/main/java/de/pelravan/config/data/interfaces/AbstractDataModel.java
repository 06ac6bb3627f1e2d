package de.pelravan.config.data.interfaces;

import de.pelravan.config.pools.ConfigDataPool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.dom4j.Element;

/**
 * Data Model base class implementing the/a data tree for config files.
 * 
 * This base class is used by the actual implementations.
 * 
 * 
 */
public abstract class AbstractDataModel extends DefaultDataContainer {

    private String filePath;
    private String encoding;

    /**
     * Root of the tree, so it has no parent. The "path" and "encoding" children of fileElement are
     * read once here.
     */
    public AbstractDataModel(String name, ConfigDataPool pool,
	    Element fileElement) {
	super(name, null, pool);

	filePath = fileElement.elementText("path");
	encoding = fileElement.elementText("encoding");
    }

    public String getFilePath() {
	return this.filePath;
    }

    public String getEncoding() {
	return this.encoding;
    }

    /**
     * Parses the input stream and generates the tree.
     * 
     * @param is
     * @throws IOException
     */

    public abstract void parse(InputStream is) throws IOException;

    /**
     * Implementations add the path of every changed item to changedKeys while writing.
     */
    public abstract void write(OutputStream os, List<String> changedKeys)
	    throws IOException;
}
