package de.pelravan.config.pools;

import de.pelravan.config.ConfigHelpers;
import de.pelravan.config.data.interfaces.AbstractDataModel;
import de.pelravan.config.data.interfaces.DefaultDataContainer;
import de.pelravan.config.data.interfaces.DefaultDataItem;
import de.pelravan.net.files.IFileTransfer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * Holds one data model per configured file, keyed by the file key, and forwards item property
 * changes to registered listeners.
 */
public class ConfigDataPool {
	
	// Member for logging.
	private static final Logger logger = Logger.getLogger(ConfigCommandPool.class);

	private ArrayList<DataItemPropertyListener> dataItemPropertyListener;
	
	/**
	 * maps each file key to its data model
	 */
	private HashMap<String, AbstractDataModel> dataModels;

	/**
	 * the files element of the configuration
	 */
	private Element filesElement;
	
	/**
	 * the constructor, it creates the map for the data models and loads
	 * every configured file.
	 *
	 * @param files the files element
	 * @param fileTransfer the transfer used to read the files
	 */
	public ConfigDataPool(Element files, IFileTransfer fileTransfer) {
		dataItemPropertyListener = new ArrayList<DataItemPropertyListener>();
		dataModels = new HashMap<String, AbstractDataModel>();
		filesElement = files;
		// A file that fails to load is logged and skipped, so the remaining files still load.
		for(Element file:files.elements("file")) {
			try {
				this.loadConfigFile(file, fileTransfer);
			} catch (Exception e) {
				logger.error("Unable to load config file", e);
			}
		}
	}

	/**
	 * tries to find an {@link DefaultDataContainer} in {@link #dataModels}.
	 *
	 * @param path the path to the container
	 *
	 * @return the found container or <code>null</code>
	 */
	public DefaultDataContainer getDataContainer(String path) {
		logger.info("path = " + path);
		// The first part is the file key; parts[1] up to the second-to-last are followed as
		// containers. The last part is not followed, so for [key, a, b] container a is returned,
		// and for a single part the model itself.
		String[] parts = ConfigHelpers.getPath(path);
		DefaultDataContainer container = dataModels.get(parts[0]);
		for(int i = 1; i < (parts.length - 1) && container != null; i++) {
			container = container.getDataContainer(parts[i]);
		}
		return container;
	}

	/**
	 * tries to find an {@link DefaultDataItem} in {@link #dataModels}.
	 *
	 * @param path the path to the item
	 *
	 * @return the found item or <code>null</code>
	 */
	public DefaultDataItem getDataItem(String path) {
		String[] parts = ConfigHelpers.getPath(path);
		DefaultDataContainer container = dataModels.get(parts[0]);
		for(int i = 1; i < (parts.length - 1) && container != null; i++) {
			container = container.getDataContainer(parts[i]);
		}
		// Null when the file key or any container on the path is unknown.
		if(container == null) return null;
		return container.getDataItem(parts[parts.length - 1]);
	}

	/**
	 * 
	 * @param file the file element
	 * @throws Exception 
	 */
	private void loadConfigFile(Element file, IFileTransfer fileTransfer) throws Exception {
		//Data
		try {
			String fileKey = file.elementText("key");
			String configFile = file.elementText("path");

			//Parser
			Element parserDefinition = file.element("parser");
			String parserString = parserDefinition.elementText("class");

			logger.info("============== FILE PARAMETER START ==============");
			logger.info("FileKey:\t" + fileKey);
			logger.info("ConfigFile:\t" + configFile);
			logger.info("Parser:\t" + parserString);
			logger.info("============== FILE PARAMETER STOP ==============");

			// The configured parser class needs a public constructor taking (String,
			// ConfigDataPool, Element).
			Class parserClass = Class.forName(parserString);
			Constructor constructor = parserClass.getConstructor(String.class, ConfigDataPool.class, Element.class);
			AbstractDataModel model = (AbstractDataModel)constructor.newInstance(fileKey, this, file);
			// The model is registered before parsing, so it stays in the map even if parsing
			// throws.
			dataModels.put(fileKey, model);

			logger.info("============== PARSING STARTED ==============");

			InputStream configIs = null;
			try {					
				configIs = fileTransfer.getInputStream(configFile);
				model.parse(configIs);
			} finally {
				// The stream is closed whether or not parsing succeeds.
				if(configIs != null) {
					configIs.close();
				}
			}

			logger.info("============== PARSING FINISHED ==============");
			
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * unsets the changed flags of every data model
	 */
	public void unsetChanged() {
		for (AbstractDataModel model : dataModels.values()) {
			model.unsetDataChanged();
		}
	}

	/**
	 * saves all changed data to their files
	 *
	 * @param fileTransfer the transfer used to write the files
	 */
	public List<String> saveConfigFiles(IFileTransfer fileTransfer) throws Exception {
		ArrayList<String> changedKeys = new ArrayList<String>();
		// Files are saved in the order of the file elements; each model's write receives the
		// shared changedKeys list.
		for(Element file:filesElement.elements("file")) {
			saveConfigFile(file, fileTransfer, changedKeys);
		}
		return changedKeys;
	}

	/**
	 * 
	 * @param file the file element
	 * @throws Exception 
	 */
	private void saveConfigFile(Element file, IFileTransfer fileTransfer, List<String> changedKeys) throws Exception {
		String fileKey = file.elementText("key");
		String configFile = file.elementText("path");

		AbstractDataModel model = dataModels.get(fileKey);
		// Only models that report changed data are written; the changed flags are not reset here.
		if ((model != null) && model.dataChanged()) {
			logger.info("data changed for model " + fileKey);
			OutputStream os = null;
			try {
				os = fileTransfer.getOutputStream(configFile);
				model.write(os, changedKeys);
			} finally {
				if(os != null) { 
					os.close();
				}
			}
		} else if (model == null) {
			logger.info("DataModel " + fileKey + " does not exist");
		} else {
			logger.info("DataModel " + fileKey + " didn't change");
		}
	}
	
	public void addDataItemPropertyListener(DataItemPropertyListener listener) {
		dataItemPropertyListener.add(listener);
	}
	
	/**
	 * Listeners run in registration order on the calling thread.
	 */
	public void firePropertyChanged(int property, DefaultDataItem dataItem) {
		for(DataItemPropertyListener listener : dataItemPropertyListener) {
			listener.propertyChanged(property, dataItem);
		}
	}

}
