/*
 * Loads a device configuration document, checks its file version and the versions of every class
 * it names, and then serves as factory and hub for the editor built from it. The constructor
 * parses the XML and then builds, in this order, the data pool from files, the command pool from
 * commands and the validation groups. Pages, sections, items, listeners and validators are created
 * by reflection from class names in the document, most of them receiving this controller. Items
 * registered in guiPool are what validateData checks and writes back into the data pool. save
 * stores the config files through the file transfer, submits the commands of apply entries that
 * match the changed keys, and returns the onFinish element for the editor.
 */
package de.pelravan.config;

import de.pelravan.config.data.interfaces.DefaultDataContainer;
import de.pelravan.config.data.interfaces.DefaultDataItem;
import de.pelravan.config.group.IValidationGroup;
import de.pelravan.config.items.AbstractConfigItem;
import de.pelravan.config.items.AbstractConfigItemBasic;
import de.pelravan.config.items.AbstractControlItem;
import de.pelravan.config.items.listeners.AbstractConfigItemListener;
import de.pelravan.config.items.validators.ItemValidator;
import de.pelravan.config.pools.ConfigCommandPool;
import de.pelravan.config.pools.ConfigDataPool;
import de.pelravan.config.sections.GenericSectionPart;
import de.pelravan.config.upload.FileValidator;
import de.pelravan.manager.ui.messages.ResultMessage;
import de.pelravan.net.files.IFileTransfer;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.NoRouteToHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.osgi.framework.Version;

public class ConfigController {
	
	private static final Logger logger = Logger.getLogger(ConfigController.class);
	
	/**
	 * Known config file versions. ConfigEditor compares the file version against 1.0.0 to pick the
	 * onFinish format.
	 */
	public static final Version CONFIG_FILE_VERSION_1_0_0 = new Version("1.0.0"); 
	public static final Version CONFIG_FILE_VERSION_1_0_1 = new Version("1.0.1");
	public static final Version CONFIG_FILE_VERSION_1_0_2 = new Version("1.0.2");
	/**
	 * Inclusive bounds for the version attribute of the root element: 1.0.0 and 1.0.2 load, while
	 * 1.0.3 is rejected in the constructor.
	 */
	public Version CONFIG_FILE_MIN_VERSION = new Version ("1.0.0");
	public Version CONFIG_FILE_MAX_VERSION = new Version ("1.0.2");
	
	/**
	 * Parsed from the version attribute of the root element. It decides how onFinish elements are
	 * read after saving.
	 */
	private Version configFileVersion;
	
	/**
	 * Back-reference set by ConfigEditor.setInput; null until then.
	 */
	private ConfigEditor editor;
	
	private Document configDoc;
	
	private ConfigDataPool dataPool;
	private ConfigCommandPool commandPool;
	/**
	 * Items whose data validateData checks and writes back. Items built with saveWithPage true are
	 * added here, and so is every enum item.
	 */
	private ArrayList<AbstractConfigItemBasic> guiPool;
	
	/**
	 * Filled in the constructor from the group elements, one per element. Each group is checked
	 * after the items in validateData.
	 */
	private ArrayList<IValidationGroup> groups = new ArrayList<IValidationGroup>();
	
	private IFileTransfer fileTransfer;
	
	/**
	 * Messages collected while pages are built. ConfigEditor.pageChange shows them and then clears
	 * them. This list is separate from the list that validateData returns.
	 */
	private ArrayList<ResultMessage> messages = new ArrayList<ResultMessage>();
	
	
	public ConfigController (InputStream is, IFileTransfer fileTransfer) throws Exception {
		this.fileTransfer = fileTransfer;
		
		// The three features turn off external general entities, external parameter entities and
		// the loading of external DTDs before the stream is parsed.
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		try {
			configDoc = reader.read(is);
		} catch (DocumentException e1) {
			e1.printStackTrace();
			throw e1;
		}
		// The version check runs before the class check and before any pool is built, so a file
		// outside the supported range fails first.
		this.configFileVersion = new Version(configDoc.getRootElement().attributeValue(ConfigConstants.ATTR_VERSION));
		logger.info("ConfigFile Version: " + configFileVersion);
		if (this.configFileVersion.compareTo(CONFIG_FILE_MIN_VERSION) < 0 || this.configFileVersion.compareTo(CONFIG_FILE_MAX_VERSION) > 0)
			throw new Exception("Unable to open device configuration. Please update your Manager.");
		
		// Check Configuration Version against all Classes / Classversion
			boolean classesFound = allClassesAvailable((List) configDoc.selectNodes("//" + ConfigConstants.TAG_CLASS));
			// A listed class that is missing, has no CLASS_VERSION or is older than its minVersion
			// ends loading here with an exception.
			if (!classesFound) {
				logger.warn("Some classes are outdated");
				throw new Exception("Some configuration classes are outdated. Please update your Manager.");
			}
			logger.info("all classes found: " + classesFound);
		
		try {
			// The files element of the root is handed over as is. The data pool and the file
			// transfer are used again by save.
			dataPool = new ConfigDataPool(configDoc.getRootElement().element(ConfigConstants.TAG_FILES), fileTransfer);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		// get Commands (download files)
		commandPool = new ConfigCommandPool(fileTransfer);
		// The pool receives the commands element here. Later it receives the cmdLink elements that
		// applyChanges collects.
		commandPool.setCommands(configDoc.getRootElement().element(ConfigConstants.TAG_COMMANDS));
		
		Element groupsElement = configDoc.getRootElement().element(ConfigConstants.TAG_GROUPS);
		if (groupsElement != null) {
			// Each group is built through getGroup with this controller, whose dataPool and
			// commandPool are already set. The first group that fails aborts the constructor.
			for (Element groupElement : groupsElement.elements(ConfigConstants.TAG_GROUP)) {
				try {
					groups.add(getGroup(groupElement));
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
		
		// Created last, after the groups. It is filled only later, as pages create their items.
		guiPool = new ArrayList<AbstractConfigItemBasic>();
	}

	public Version getConfigFileVersion() {
		return this.configFileVersion;
	}
	
	public Element getRootElement() {
		return configDoc.getRootElement();
	}
	
	/**
	 * Builds a fresh message list. Each registered item that reports itself invalid adds a code-4
	 * message with its title and error text. Every item, valid or not, then copies its data into
	 * the data pool. Groups run afterwards and may append to the same list. When nothing is found
	 * the list holds one code-0 message, so it is never empty.
	 */
	public List<ResultMessage> validateData() {
		ArrayList<ResultMessage> messages = new ArrayList<ResultMessage>();
		// validate all data
		for (AbstractConfigItemBasic item : guiPool) {
			if (!item.isValid()) {
				messages.add(new ResultMessage(4, item.getTitle(), item.getErrorMessage()));
			}
			// copy data to Dom-Pool
			item.saveDataToPool();
		}
		// check groups
		for (IValidationGroup group : groups) {
			group.checkGroup(messages);
		}		
		if (messages.size() == 0) 
			messages.add(new ResultMessage(0, "No errors found!"));
		
		return messages;
	}
	
	/**
	 * Connects the file transfer, lets the data pool save its files and report the changed keys,
	 * and runs applyChanges on them when the root has an apply element. The transfer is
	 * disconnected in the finally block even when saving throws, while unsetChanged is skipped
	 * whenever an exception propagates. Returns the chosen onFinish element, or null when there is
	 * no apply element or none was selected.
	 */
	public Element save() throws NoRouteToHostException, Exception {
		fileTransfer.connect();
		
		Element applyToGui = null;
		try {
			List<String> changedKeys = dataPool.saveConfigFiles(fileTransfer);
			
			// Apply-Pool initialisieren, Commands starten
			Element applyElement = configDoc.getRootElement().element(ConfigConstants.TAG_APPLY);
			if (applyElement != null) {
				applyToGui = applyChanges(changedKeys, applyElement);
			}
		} finally {
			fileTransfer.disconnect();
		}
		
		dataPool.unsetChanged();
		return applyToGui;
	}
	
	/**
	 * Walks the change children of applyElement. A change whose path is a string prefix of any
	 * changed key adds all its cmdLink elements and its onFinish; for example, path a/b matches
	 * key a/b/c. Links gathered at this level are submitted in one call at the end, even when the
	 * list is empty. Nested calls submit during the loop, so their links go out before those of
	 * their parent.
	 */
	private Element applyChanges(List<String> changedKeys, Element applyElement) {
		List<Element> changeElements = applyElement.elements(ConfigConstants.TAG_CHANGE);
		Element applyToGui = null;
		int onFinishLevel = 0;
		ArrayList<Element> cmdLinks = new ArrayList<Element>();
		for (Element changedElement : changeElements) {
			/*
			 * Check each change entry one by one
			 * add CmdLinks to pool
			 * remember its onFinish element and return it (for user to see)
			 */
			String path = changedElement.elementText(ConfigConstants.TAG_PATH);
			boolean added = false;
			Element temp = null;
			for (String changedKey : changedKeys) {
				// One matching key is enough. The break keeps a change from adding its links once
				// for each matching key.
				if (changedKey.startsWith(path)) {
					cmdLinks.addAll(changedElement.elements(ConfigConstants.TAG_CMD_LINK));
					temp = changedElement.element(ConfigConstants.TAG_ON_FINISH);
					added = true;
					break;
				}
			}
			// A change that matched no key is searched for nested change elements; those command
			// links are submitted by the nested call, which hands back its onFinish.
			if (!added) {
				temp = applyChanges(changedKeys, changedElement);
			}
			// The onFinish of the highest level wins; on equal levels the first one stays.
			int level = temp == null ? 0 : Integer.parseInt(temp.attributeValue(ConfigConstants.ATTR_LEVEL));
			if (level > onFinishLevel) {
				applyToGui = temp;
				onFinishLevel = level;
			}
		}
		commandPool.submitCommands(cmdLinks);
		return applyToGui;
	}
	
	public ConfigDataPool getDataPool() {
		return dataPool;
	}
	
	public void setConfigEditor(ConfigEditor editor) {
		this.editor = editor;
	}
	
	public ConfigEditor getConfigEditor() {
		return editor;
	}

	public void addMessage(ResultMessage resultMessage) {
		if (resultMessage != null)
			messages.add(resultMessage);
	}
	
	public List<ResultMessage> getMessages() {
		return messages;
	}
	
	public void clearMessages() {
		messages.clear();
	}

	public ConfigCommandPool getCommandPool() {
		return commandPool;
	}

	/**
	 * Loads the class named by the group's class child and calls its public (ConfigController,
	 * Element) constructor. A missing class, a missing constructor or an exception inside the
	 * constructor propagates to the caller.
	 */
	@SuppressWarnings("rawtypes")
	public IValidationGroup getGroup(Element groupElement) throws Exception {
		String groupClassString = groupElement.elementText(ConfigConstants.TAG_CLASS);
		Class className = Class.forName(groupClassString);
		Constructor constructor = className.getConstructor(new Class[] {ConfigController.class, Element.class});
		IValidationGroup group  = (IValidationGroup) constructor.newInstance(new Object[] {this, groupElement});
		return group;
	}

	
	/**
	 * Same reflective pattern. The listener class needs a public constructor taking (Element,
	 * AbstractConfigItemBasic, ConfigController) in that order.
	 */
	@SuppressWarnings("rawtypes")
	public AbstractConfigItemListener getConfigItemListener(Element listenerElement, AbstractConfigItemBasic owner) throws Exception {
		String onChangeClassString = listenerElement.elementText(ConfigConstants.TAG_CLASS);
		Class className = Class.forName(onChangeClassString);
		Constructor constructor = className.getConstructor(new Class[] {Element.class, AbstractConfigItemBasic.class, ConfigController.class});
		AbstractConfigItemListener listener  = (AbstractConfigItemListener) constructor.newInstance(new Object[] {listenerElement, owner, this});
		return listener;
	}

	/**
	 * Looks the data item up in the given container by the editor path, not in the data pool.
	 * Without an editor child, element returns null and the chained call throws
	 * NullPointerException.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public AbstractConfigItemBasic getConfigItem(Element item, Composite parent, DefaultDataContainer container, boolean saveWithPage) throws Exception {
		String path = item.element(ConfigConstants.TAG_EDITOR).elementText(ConfigConstants.TAG_PATH);
		DefaultDataItem dataItem = container.getDataItemByPath(path);
		return getConfigItem(item, parent, dataItem, saveWithPage);
	}
		
	/**
	 * Resolves the editor path against the data pool. When the editor has no path child, the item
	 * is built with a null data item.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public AbstractConfigItemBasic getConfigItem(Element item, Composite parent, boolean saveWithPage) throws Exception {
		DefaultDataItem dataItem = null;
		String path = item.element(ConfigConstants.TAG_EDITOR).elementText(ConfigConstants.TAG_PATH);
		if (path != null) {
			dataItem = getDataPool().getDataItem(path);
		}
		return getConfigItem(item, parent, dataItem, saveWithPage);
	}
	
	/**
	 * Shared by both overloads. It fills in a missing data item, builds the editor class through
	 * its (Composite, DefaultDataItem, Element, ConfigController) constructor, adds the item to
	 * guiPool only when saveWithPage is true, and then loads its data from the pool.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private AbstractConfigItemBasic getConfigItem(Element item, Composite parent, DefaultDataItem dataItem, boolean saveWithPage) throws Exception {
		AbstractConfigItem abstractConfigItem;
		Element editorElement = item.element(ConfigConstants.TAG_EDITOR);
		String temp = null;
		// An absent createIfMissing counts as true. Present text counts as true only when it reads
		// true in any letter case, so yes or 1 mean false.
		boolean createIfMissing = ((temp = editorElement.elementText(ConfigConstants.TAG_CREATE_IF_MISSING)) != null) ? Boolean.parseBoolean(temp) : true;

		String itemClass = editorElement.elementText(ConfigConstants.TAG_CLASS);
		String path = editorElement.elementText(ConfigConstants.TAG_PATH);
		
		// Eintrag nur für Speicherung notwendig. 
		if (path != null && dataItem == null) {
			logger.warn("DataItem is null, must set default Value for: " + path);
			DefaultDataContainer cont;
			String defaultValue = editorElement.elementText(ConfigConstants.TAG_DEFAULT);
			if (createIfMissing) {
				cont = getDataPool().getDataContainer("[" + ConfigHelpers.getPath(path)[0] + "]");
				dataItem = cont.createDataItemByPath(ConfigHelpers.removeFirstPathFragment(path), defaultValue);
			} else {
				// just use the value if no valid pool is found
				dataItem = new DefaultDataItem(path, defaultValue, null, getDataPool());
			}
			// Set on both kinds of substitute, never on an item found in the pool or container.
			dataItem.setLoadingSuccessful(false);
		}
		
		Class className = Class.forName(itemClass);
		Constructor constructor = className.getConstructor(new Class[] {Composite.class, DefaultDataItem.class, Element.class, ConfigController.class});
		abstractConfigItem  = (AbstractConfigItem) constructor.newInstance(new Object[] {parent, dataItem, item, this});
		
		// add item to guiPool to get data back
		if (saveWithPage)
			guiPool.add(abstractConfigItem);
		
		// Loading runs only after construction and registration, so the constructor cannot rely on
		// data already being loaded.
		abstractConfigItem.loadDataFromPool();
		return abstractConfigItem;
	}

	
	/**
	 * Enum items receive no data item and are always added to guiPool, so every validateData call
	 * checks and saves them.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public AbstractConfigItemBasic getEnumItem(Element item, Composite parent) throws Exception {
		AbstractConfigItemBasic abstractConfigItem;
		
		String itemClass = item.element(ConfigConstants.TAG_EDITOR).elementText(ConfigConstants.TAG_CLASS);
		Class className = Class.forName(itemClass);
		Constructor constructor = className.getConstructor(new Class[] {Composite.class, Element.class, ConfigController.class});
		abstractConfigItem  = (AbstractConfigItemBasic) constructor.newInstance(new Object[] {parent, item, this});
		
		// add item to guiPool to get data back
		guiPool.add(abstractConfigItem);
		
		abstractConfigItem.loadDataFromPool();
		return abstractConfigItem;
	}
	
	/**
	 * Control items come from the control child instead of editor and are never added to guiPool,
	 * so validateData neither checks nor saves them.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public AbstractControlItem getControlItem(Element item, Composite parent) throws Exception {
		AbstractControlItem abstractControlItem;
		
		String itemClass = item.element(ConfigConstants.TAG_CONTROL).elementText(ConfigConstants.TAG_CLASS);
		Class className = Class.forName(itemClass);
		Constructor constructor = className.getConstructor(new Class[] {Composite.class, Element.class, ConfigController.class});
		abstractControlItem  = (AbstractControlItem) constructor.newInstance(new Object[] {parent, item, this});
		return abstractControlItem;
	}

	
	public IFileTransfer getFileTransfer() {
		return fileTransfer;
	}

		/**
		 * Title and description come from the definition child. They are set on the section after
		 * construction, replacing any text the section class set itself.
		 */
		@SuppressWarnings({ "unchecked", "rawtypes" })
	public GenericSectionPart getConfigSection(Element section, Composite parent, FormToolkit toolkit) throws Exception {
		GenericSectionPart genericSectionPart;
		Element definitionElement = section.element(ConfigConstants.TAG_DEFINITION);
		String sectionClass = definitionElement.elementText(ConfigConstants.TAG_CLASS);
		String sectionTitle = definitionElement.elementText(ConfigConstants.TAG_TITLE);
		String sectionDescription = definitionElement.elementText(ConfigConstants.TAG_DESCRIPTION);
		
		Class className = Class.forName(sectionClass);
		Constructor constructor = className.getConstructor(new Class[] {Composite.class, FormToolkit.class, Element.class, ConfigController.class});
		genericSectionPart  = (GenericSectionPart) constructor.newInstance(new Object[] {parent, toolkit, section, this});
		
		genericSectionPart.getSection().setText(sectionTitle);
		genericSectionPart.getSection().setDescription(sectionDescription);
		return genericSectionPart;
	}

	/**
	 * The page class needs a public (String, String, Element) constructor and receives the id, the
	 * title from definition and the page element. Unlike the other factories, it is not given this
	 * controller.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public FormPage getConfigPage(Element page, String id) throws Exception {
		String pageClass = page.element(ConfigConstants.TAG_DEFINITION).elementText(ConfigConstants.TAG_CLASS);
		String pageTitle = page.element(ConfigConstants.TAG_DEFINITION).elementText(ConfigConstants.TAG_TITLE);
		
		Class className = Class.forName(pageClass);
		Constructor constructor = className.getConstructor(new Class[] {String.class, String.class, Element.class});
		FormPage formPage = (FormPage) constructor.newInstance(new Object[] {id, pageTitle, page});
		return formPage;
	}
	
	/**
	 * Validator classes need a public constructor that takes only their own element.
	 */
	public FileValidator getFileValidator(Element validatorElement) throws Exception {
		String validatorClass = validatorElement.elementText(ConfigConstants.TAG_CLASS);
		Class className = Class.forName(validatorClass);
		Constructor constructor = className.getConstructor(new Class[] {Element.class});
		FileValidator validator = (FileValidator) constructor.newInstance(new Object[] {validatorElement});
		return validator;
	}
	
	
	public ItemValidator getItemValidator(Element validatorElement) throws Exception {
		String validatorClass = validatorElement.elementText(ConfigConstants.TAG_CLASS);
		Class className = Class.forName(validatorClass);
		Constructor constructor = className.getConstructor(new Class[] {Element.class});
		ItemValidator validator = (ItemValidator) constructor.newInstance(new Object[] {validatorElement});
		return validator;
	}

	
	/**
	 * The XPath is relative to the root: it selects page elements at any depth below the pages
	 * children of the root.
	 */
	public List<Element> getPages() {
		List<Element> pages = (List) configDoc.getRootElement().selectNodes(ConfigConstants.TAG_PAGES + "//" + ConfigConstants.TAG_PAGE);
		return pages;
	}
	
	/**
	 * Checks every element passed in without stopping at the first failure, so all classes get
	 * logged. Each class is loaded by its text, and its own static CLASS_VERSION field is read
	 * through getDeclaredField, so a field inherited from a superclass is not found. Example:
	 * CLASS_VERSION 1.2.0 with minVersion 1.1.5 passes, while 1.0.9 with 1.1.0 fails. Any
	 * exception while loading or parsing counts as a failure.
	 */
	private boolean allClassesAvailable(List<Element> classes) {
		boolean ret = true;
		for (Element e : classes) {
			logger.info("===============================");
			String classString = e.getStringValue();
			String versionString = e.attributeValue(ConfigConstants.ATTR_MIN_VERSION);
			logger.info("Class: " + classString);
			logger.info("Minimum Version: " + versionString);
			try {
				Class clazz = Class.forName(e.getStringValue());
				String classVersionString = (String) clazz.getDeclaredField("CLASS_VERSION").get(null);
				logger.info("Actual Version: " + classVersionString);
				Version classVersion = new Version(classVersionString);
				Version minVersion = new Version(versionString);
				logger.info("Version OK: " + (classVersion.compareTo(minVersion) >= 0));
				// a class older than the required minimum version counts as outdated
				if (classVersion.compareTo(minVersion) < 0) {
					ret = false;
				}
			} catch (Exception x) {
				logger.warn("Exception", x);
				ret = false;
			}
		}
		logger.info("===============================");
		return ret;
	}
}
