/*
 * Backs a plain configuration value with a single-line bordered text field, trimming the value
 * both when it is shown and when it is read back. ConfigItemDotDecimal extends it and uses the
 * field through the protected text member. Each change and each focus loss is forwarded as a
 * control event holding the untrimmed text.
 */
package de.pelravan.config.items;

import de.pelravan.config.ConfigController;
import de.pelravan.config.data.interfaces.DefaultDataItem;
import de.pelravan.config.items.listeners.IConfigItemListener;

import org.dom4j.Element;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class ConfigItemText extends AbstractConfigItem {
  public static final String CLASS_VERSION = "1.0.0";
  protected Text text;

  public ConfigItemText(Composite parent, DefaultDataItem dataItem,
      Element itemElement, ConfigController controller) {
    super(parent, SWT.NONE, dataItem, itemElement, controller);

    text = new Text(parent, SWT.NONE | SWT.BORDER);
    text.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    // The override needs text to be set, so it is called only after the field exists.
    addControlListener();
  }

  @Override
  protected void addControlListener() {
    if (addControlListener && (text != null) && !controlListenerAdded) {
      // Registered on the field itself, so item listeners receive EVENT_MODIFIED on every change
      // and EVENT_FOCUSLOST when focus leaves.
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
    text.setEnabled(enabled && isEditable());
  }

  @Override
  public void valueChanged(String value) {
    text.setText(value.trim());
  }

  @Override
  public String getValidDefaultValue() {
    return "";
  }

  @Override
  public String getValueFromGui() {
    // Because the text is read back trimmed, input such as " abc " is stored as "abc".
    return text.getText().trim();
  }
}
