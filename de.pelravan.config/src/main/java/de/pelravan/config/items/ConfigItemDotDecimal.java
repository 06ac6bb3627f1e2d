/*
 * Restricts a text field inherited from ConfigItemText to digits and dots and checks its trimmed
 * content as either a dot-decimal IP address or a netmask, using NetworkUtils. The kind of check,
 * and whether an empty field counts as valid, are read once from the item's editor element in the
 * constructor. The same check runs in two places. A control listener posts or clears the error
 * text on each control event, and isValid reports the result without touching the error display.
 */
package de.pelravan.config.items;

import de.pelravan.config.ConfigController;
import de.pelravan.config.data.interfaces.DefaultDataItem;
import de.pelravan.config.items.listeners.IConfigItemListener;
import de.pelravan.net.utils.NetworkUtils;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;

public class ConfigItemDotDecimal extends ConfigItemText {
  private static final Logger logger = Logger.getLogger(ConfigItemDotDecimal.class);
  public static final String CLASS_VERSION = "1.0.0";
  public static final String REGEX_CHARS = "[\\d\\.]*";
  public static final int TYPE_IP = 0;
  public static final int TYPE_SUBNET = 1;
  /**
   * Defaults to TYPE_IP, so an editor type other than IP or NETMASK, or no type at all, keeps the
   * IP check.
   */
  private int type = TYPE_IP;
  /**
   * When true, an empty or whitespace-only field skips validation. When false, empty text goes to
   * the NetworkUtils check like any other value.
   */
  private boolean emptyValid = false;

  public ConfigItemDotDecimal(Composite parent, DefaultDataItem dataItem,
      Element itemElement, ConfigController controller) {
    super(parent, dataItem, itemElement, controller);

    // The item element must have an editor child, because its type text is read through it without
    // a null check.
    String typeString = itemElement.element("editor").elementText("type");
    if ("IP".equals(typeString)) {
      this.type = TYPE_IP;
    } else if ("NETMASK".equals(typeString)) {
      this.type = TYPE_SUBNET;
    }

    String emptyValidString = itemElement.element("editor").elementText(
        "emptyValid");
    if (emptyValidString != null) {
      // parseBoolean yields true only for "true" in any letter case, so any other text sets false.
      emptyValid = Boolean.parseBoolean(emptyValidString);
    }

    text.addVerifyListener(new VerifyListener() {

      public void verifyText(VerifyEvent e) {
        e.doit = e.text.matches(REGEX_CHARS);
      }
    });

    addConfigItemListener(new IConfigItemListener() {

      // Value changes are ignored here; validation is driven only by control events.
      public void handleEvent(String newValue) {}

      public void controlEvent(int eventType, String newValue) {
        // EVENT_DISABLED clears the error without validating.
        if (eventType == EVENT_DISABLED) {
          setErrorToItem("");
        } else {
          String t = text.getText().trim();
          String error = "";
          // Example: with emptyValid true and blank text, the check is skipped and error stays
          // empty, which clears any message already shown.
          if ((t.length() > 0) || !emptyValid) {
            if (type == TYPE_IP) {
              if (!NetworkUtils.isValidDotDecimal(t)) {
                logger.warn("invalid ip");
                error = "Invalid dot-decimal format as IP address";
              }
            } else if (type == TYPE_SUBNET) {
              // isValidNetmask may throw IllegalArgumentException for text it cannot parse, and
              // that case gets the same message as a rejected mask.
              try {
                if (!NetworkUtils.isValidNetmask(t)) {
                  logger.warn("invalid subnet");
                  error = "Invalid format as Subnet-Mask";
                }
              } catch (IllegalArgumentException e) {
                logger.warn("invalid dot-decimal");
                error = "Invalid format as Subnet-Mask";
              }
            } else {
              logger.warn("unknown type to validate: " + type);
            }
          }
          if (error.length() > 0) {
            logger.warn("setting error message: " + error);
          } else {
            logger.warn("removing error message");
          }
          // Also runs with an empty string, so a corrected value removes an earlier error.
          setErrorToItem(error);
        }
      }
    });
  }

  @Override
  public boolean isValid() {
    // A disabled item always counts as valid, which matches the listener clearing the error on
    // EVENT_DISABLED.
    if (isEnabled()) {
      String t = text.getText().trim();
      if ((t.length() > 0) || !emptyValid) {
        if (type == TYPE_IP) {
          if (!NetworkUtils.isValidDotDecimal(t)) {
            return false;
          }
        } else if (type == TYPE_SUBNET) {
          try {
            if (!NetworkUtils.isValidNetmask(t)) {
              return false;
            }
          } catch (IllegalArgumentException e) {
            return false;
          }
        }
      }
    }
    return true;
  }
}
