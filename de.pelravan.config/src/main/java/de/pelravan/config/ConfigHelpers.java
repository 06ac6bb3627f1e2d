/*
 * Converts between bracketed key paths such as "[eth0][dhcp]" and their name segments. It also
 * calls, by reflection, a method named in a dom4j element on a given object. getPath checks the
 * whole string before splitting it, and appendKeyToPath builds the same format one segment at a
 * time.
 */
package de.pelravan.config;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class ConfigHelpers {

	private static final Logger logger = Logger
			.getLogger(ConfigHelpers.class);

	public static final Pattern PATTERN_PART = Pattern.compile("\\[([^\\]]*)\\]");
	/**
	 * Matches a string made only of zero or more bracketed segments, so the empty string also
	 * matches and yields no segments.
	 */
	public static final Pattern PATTERN_PATH = Pattern.compile("^(?:\\[[^\\]]*\\])*$");
	
	/**
	 * If p holds no ']', indexOf gives -1 and the whole string is returned.
	 */
	public static String removeFirstPathFragment(final String p) {
		return p.substring(p.indexOf(']') + 1);
	}
	
	public static String[] getPath(final String keyPath) {
		Matcher m = PATTERN_PATH.matcher(keyPath);

		ArrayList<String> ret = new ArrayList<String>();

		// A string that is not purely bracketed, such as "eth0[x]", yields an empty array, while
		// "[net][eth0]" yields {"net", "eth0"}.
		if (m.matches()) {

			m = PATTERN_PART.matcher(keyPath);
			while (m.find())
				ret.add(m.group(1));
		}

		return ret.toArray(new String[ret.size()]);
	}
	
	
	public static void invoke(Element element, Object obj) {
		try {
			// Determine Method and parameter list
			String methodString = element.elementText("method");
			List<Element> paramList = element.elements("parameter");
			logger.info("Preparing invocation of '"
					+ methodString
					+ "' on '"
					+ obj.getClass());
			@SuppressWarnings("unchecked")
			Class paramType[] = new Class[paramList.size()];
			Object paramValue[] = new Object[paramList.size()];
			for (int i = 0; i < paramList.size(); i++) {
				Element paramElement = paramList.get(i);
				paramType[i] = Class.forName(paramElement
						.attributeValue("type"));
				// Only String and Boolean parameters take a value from the element text.
				if (paramType[i].equals(String.class))
					paramValue[i] = paramElement.getText();
				else if (paramType[i].equals(Boolean.class))
					paramValue[i] = Boolean.parseBoolean(paramElement
							.getText());

			}

			Method method = obj.getClass().getMethod(methodString,
					paramType);

			method.invoke(obj, paramValue);

		} catch (Exception e) {
			// Any failure, from class loading to the invoked method throwing, is printed here and
			// never reaches the caller.
			e.printStackTrace();
		}
	}

	public static String appendKeyToPath(String path, String key) {
		return path + "[" + key + "]";
	}
}
