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
 * Converts the whole InputStream to a String<br>
 * The registered items that use this model have to want the whole String! (i.e.
 * a non-GUI editor implementation) A common mapping for this model could be
 * /MultiLine/content
 */
public class MultiLineDataModel extends AbstractDataModel {
    public static final String CLASS_VERSION = "1.0.0";

    /**
     * @param name
     *            logical name of the configuration item
     * @param dataPool
     *            dataPool where all data is registered, must not be null!
     * @param fileElement
     *            the fileElement of the xml-config file
     */
    public MultiLineDataModel(final String name, final ConfigDataPool dataPool, final Element fileElement) {
        super(name, dataPool, fileElement);

    }

    /*
     * (non-Javadoc)
     * @see
     * de.pelravan.config.data.interfaces.AbstractDataModel#parse(java.io.InputStream
     * )
     */
    @Override
    public void parse(final InputStream is) throws IOException {
        // A null stream adds no "content" item to the model.
        if (is == null)
            return;

        final BufferedReader br = new BufferedReader(new InputStreamReader(is, getEncoding()));

        String line;
        final StringBuffer buffer = new StringBuffer();
        // readLine drops each line ending, so every line is re-ended with "\n". For example,
        // "a\r\nb" is stored as "a\nb\n": CRLF becomes LF, and a last line without a break gains
        // one.
        while ((line = br.readLine()) != null) {
            buffer.append(line + "\n");
        }
        // The whole text is held in the single key "content", the same key write reads back.
        final DefaultDataItem item = new DefaultDataItem("content", buffer.toString(), this, dataPool);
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
        // Only an edited value reports its path into changedKeys.
        if (item.dataChanged())
            changedKeys.add(item.getPath());
        writer.write(item.getValue());
        // The stream is flushed, not closed, so the caller keeps ownership of it.
        writer.flush();
    }
}
