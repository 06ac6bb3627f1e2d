/*
 * Collects the element and attribute names of config.xml as string constants, so that code reading
 * the dom4j tree, such as ConfigController and ConfigEditor, finds children and attributes by
 * these shared names instead of literals. The TAG_ prefix marks element names, ATTR_ marks
 * attribute names and VALUE_ marks expected text values.
 */
package de.pelravan.config;

/**
 * Enthält alle Tags, die in der config.xml vorkommen. 
 *
 */
public class ConfigConstants {
	
	//CONFIG.XML Version
	public static final String ATTR_VERSION = "version";
	/**
	 * Attribute of each class element. ConfigController compares it as an OSGi Version with the
	 * CLASS_VERSION field of the named class, and an older class stops the configuration from
	 * loading.
	 */
	public static final String ATTR_MIN_VERSION = "minVersion";
	
	public static final String TAG_CONFIG = "config";
	public static final String TAG_FILES = "files";
	public static final String TAG_FILE = "file";
	/**
	 * Same text as ATTR_KEY below. The two differ only in whether the name is looked up as a child
	 * element or as an attribute.
	 */
	public static final String TAG_KEY = "key";
	public static final String TAG_PARSER = "parser";
	public static final String TAG_ENCODING = "encoding";
	public static final String TAG_IF_TRIGGER = "ifTrigger";
	public static final String TAG_PARAM_TRIGGER = "paramTrigger";
	public static final String TAG_DHCP = "dhcp";
	public static final String TAG_ADDRESS = "address";
	public static final String TAG_NETMASK = "netmask";
	public static final String TAG_NETWORK = "network";
	public static final String TAG_BROADCAST = "broadcast";
	public static final String TAG_GATEWAY = "gateway";
	public static final String TAG_DNS = "dns";
	public static final String TAG_PATTERN = "pattern";
	public static final String ATTR_KEY = "key";
	
	public static final String TAG_COMMANDS = "commands";
	public static final String TAG_CMD = "cmd";
	public static final String TAG_CMD_LINK = "cmdLink";
	public static final String TAG_ON_FINISH = "onFinish";
	public static final String ATTR_LINK = "link";
	/**
	 * Read from onFinish elements and parsed with Integer.parseInt, so it must hold a plain
	 * integer. The highest level decides which onFinish is returned after saving.
	 */
	public static final String ATTR_LEVEL = "level";
	
	public static final String TAG_GROUPS = "groups";
	public static final String TAG_GROUP = "group";
	
	public static final String TAG_APPLY = "apply";
	public static final String TAG_CHANGE = "change";
	
	public static final String TAG_PAGES = "pages";
	public static final String TAG_PAGE = "page";
	public static final String TAG_SECTION = "section";
	public static final String TAG_CONTROL_ITEM = "controlItem";
	public static final String TAG_CONFIG_ITEM = "configItem";
	public static final String TAG_ENUM_ITEM = "enumItem";
		
	public static final String TAG_EXTENSION = "extension";
	public static final String ATTR_NAME = "name";
	
	public static final String TAG_CONTROL = "control";
	
	public static final String TAG_VALUE = "value";
	public static final String TAG_ON_CLICK = "onClick";
	public static final String TAG_CONFIRM = "confirm";
	
	public static final String TAG_DEFINITION = "definition";
	public static final String TAG_LABEL = "label";
	public static final String TAG_TITLE = "title";
	public static final String TAG_ERRORMESSAGE = "errorMessage";
	public static final String TAG_TOOLTIP = "tooltip";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_COLUMNS = "columns";
	
	public static final String TAG_EDITOR = "editor";
	/**
	 * Under an editor element it names the data item to bind. Under a change element it is matched
	 * as a string prefix of each changed key.
	 */
	public static final String TAG_PATH = "path";
	/**
	 * ConfigController reads this child to load classes by reflection under editor, control,
	 * definition, group, listener and validator elements. It also selects every element of this
	 * name anywhere in the document for its version check, so each one needs a minVersion
	 * attribute.
	 */
	public static final String TAG_CLASS = "class";
	/**
	 * Text used as the value when no data item exists yet for an editor path.
	 */
	public static final String TAG_DEFAULT = "default";
	public static final String TAG_EDITABLE = "editable";
	public static final String TAG_LISTENER = "listener";
	/**
	 * Parsed with Boolean.parseBoolean, so only true in any letter case means true. When the
	 * element is absent, ConfigController treats it as true.
	 */
	public static final String TAG_CREATE_IF_MISSING = "createIfMissing";
	public static final String TAG_WARN_IF_MISSING = "warnIfMissing";
	public static final String TAG_REPEATPASSWORDTITLE = "repeatPasswordTitle";
	public static final String TAG_TIMEUTILS = "timeUtils";
	
	public static final String TAG_MIN = "min";
	public static final String TAG_MAX = "max";
	
	public static final String TAG_TRIGGER = "trigger";
	public static final String TAG_REGEX = "regex";
	public static final String TAG_VALUE_REGEX = "valueRegex";
	public static final String TAG_ON_TRUE = "onTrue";
	public static final String TAG_ON_FALSE = "onFalse";
	
	/**
	 * ConfigEditor.applyToGui reads it only for config files of version 1.0.0, where onFinish
	 * holds an action child and a message child.
	 */
	public static final String TAG_ACTION = "action";
	public static final String TAG_INVOKE = "invoke";
	public static final String TAG_METHOD = "method";
	public static final String TAG_PARAMETER = "parameter";
	public static final String TAG_OBJECT = "object";
	
	public static final String TAG_TYPE = "type";
	/**
	 * Values expected inside a type element, not element names.
	 */
	public static final String VALUE_TYPE_IP = "IP";
	public static final String VALUE_TYPE_NETMASK = "NETMASK";
	public static final String TAG_EMPTY_VALID = "emptyValid";

	public static final String TAG_VALUE_TRUE = "valueTrue";
	public static final String TAG_VALUE_FALSE = "valueFalse";
	public static final String TAG_DELETABLE = "deletable";
	public static final String TAG_DOWNLOADABLE = "downloadable";
	public static final String TAG_TARGET = "target";
	public static final String TAG_VALIDATOR = "validator";
	public static final String TAG_FILEVALIDATOR = "fileValidator";
	public static final String TAG_ITEMVALIDATOR = "itemValidator";
	
	public static final String TAG_ON_DELETE = "onDelete";
	public static final String TAG_ON_UPLOAD = "onUpload";
	

}
