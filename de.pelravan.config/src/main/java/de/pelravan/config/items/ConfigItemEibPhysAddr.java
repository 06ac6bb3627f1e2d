/*
 * Edits an EIB physical address as text, while the stored value is its integer form, converting in
 * both directions with EibUtils. A verify listener limits typed input to the characters in
 * REGEX_CHARS. A modify listener checks the raw text on every change and posts or clears the
 * error. valueChanged turns the stored integer into display text, and getValueFromGui turns the
 * text back. isValid checks the trimmed text on its own, without regard to emptyValid or the
 * enabled state.
 */
package de.pelravan.config.items;

import de.pelravan.config.ConfigController;
import de.pelravan.config.data.interfaces.DefaultDataItem;
import de.pelravan.config.items.listeners.IConfigItemListener;
import de.pelravan.net.utils.EibUtils;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class ConfigItemEibPhysAddr extends AbstractConfigItem {
  private static final Logger logger = Logger.getLogger(ConfigItemEibPhysAddr.class);
  public static final String CLASS_VERSION = "1.0.0";
  public static final String REGEX_CHARS = "[\\d|\\.]*";
  protected Text text;
  /**
   * Never set in this class, so unless a subclass changes it, empty text still goes through
   * isValidPhysicalAddress.
   */
  protected boolean emptyValid = false;

  public ConfigItemEibPhysAddr(Composite parent, DefaultDataItem dataItem,
      Element itemElement, ConfigController controller) {
    super(parent, SWT.NONE, dataItem, itemElement, controller);

    text = new Text(parent, SWT.NONE | SWT.BORDER);
    text.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    // The override does nothing while text is null, so this call has to come after the field is
    // created.
    addControlListener();

    text.addVerifyListener(new VerifyListener() {

      public void verifyText(VerifyEvent e) {
        e.doit = e.text.matches(REGEX_CHARS);
      }
    });
    text.addModifyListener(new ModifyListener() {

      @Override
      public void modifyText(ModifyEvent anEvent) {
        String t = text.getText();
        String error = "";
        // Checks the raw text without trimming, unlike isValid and getValueFromGui.
        if ((t.length() > 0) || !emptyValid) {
          if (!EibUtils.isValidPhysicalAddress(t)) {
            logger.warn("invalid physical address");
            error = "Invalid physical address format";
          }
        }
        if (error.length() > 0) {
          logger.warn("setting error message: " + error);
        } else {
          logger.warn("removing error message");
        }
        setErrorToItem(error);
      }
    });
  }

  @Override
  protected void addControlListener() {
    // controlListenerAdded stops repeated calls from registering the Modify and FocusOut listeners
    // twice. The base-class addControlListener flag can switch them off entirely.
    if (addControlListener && (text != null) && !controlListenerAdded) {
      text.addListener(SWT.Modify, new Listener() {

        public void handleEvent(Event event) {
          fireControlEvent(IConfigItemListener.EVENT_MODIFIED, text.getText());
        }
      });
      text.addListener(SWT.FocusOut, new Listener() {

        public void handleEvent(Event event) {
          fireControlEvent(IConfigItemListener.EVENT_FOCUSLOST, text.getText());
        }
      });
      controlListenerAdded = true;
    }
  }

  @Override
  protected void enabledChanged(boolean enabled) {
    // The field stays disabled when the item is not editable, even if enabled is true.
    text.setEnabled(enabled && isEditable());
  }

  @Override
  public void valueChanged(String value) {
    // Blank stored data shows address 0 as formatted by EibUtils. Otherwise the trimmed value must
    // parse as a decimal int, or parseInt throws NumberFormatException.
    if (value.trim().equals("")) {
      text.setText(EibUtils.getPhysicalAddressString(0));
    } else {
      text.setText(EibUtils.getPhysicalAddressString(Integer.parseInt(value
          .trim())));
    }
  }

  @Override
  public String getValidDefaultValue() {
    return "";
  }

  @Override
  public String getValueFromGui() {
    // Stores the address as the decimal string of the integer EibUtils derives from the trimmed
    // text, so the saved data and the displayed text use different forms.
    return Integer.toString(EibUtils.getPhysicalAddressInteger(text.getText()
        .trim()));
  }

  @Override
  public boolean isValid() {
    return EibUtils.isValidPhysicalAddress(text.getText().trim());
  }
}
