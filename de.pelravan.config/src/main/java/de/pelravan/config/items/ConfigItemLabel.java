/*
 * Shows a stored value read-only in a bordered text field. It fires no control events, ignores
 * enable changes, and returns the displayed text as its value.
 */
package de.pelravan.config.items;

import de.pelravan.config.ConfigController;
import de.pelravan.config.data.interfaces.DefaultDataItem;

import org.dom4j.Element;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class ConfigItemLabel extends AbstractConfigItem {
  public static final String CLASS_VERSION = "1.0.0";
  protected Text valueLabel;

  public ConfigItemLabel(Composite parent, DefaultDataItem dataItem,
      Element itemElement, ConfigController controller) {
    super(parent, SWT.NONE, dataItem, itemElement, controller);

    valueLabel = new Text(parent, SWT.NONE | SWT.BORDER);
    valueLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

    // The field is non-editable but can still be selected, so the value can be copied.
    valueLabel.setEditable(false);
    addControlListener();
  }

  @Override
  protected void addControlListener() {
    // Only marks the listeners as added, so this item never fires Modify or FocusOut control
    // events.
    controlListenerAdded = true;
  }

  @Override
  protected void enabledChanged(boolean enabled) {
  }

  @Override
  public void valueChanged(String value) {
    // The value is shown trimmed, and getValueFromGui returns that same trimmed text.
    valueLabel.setText(value.trim());
  }

  @Override
  public String getValidDefaultValue() {
    return "";
  }

  @Override
  public String getValueFromGui() {
    return valueLabel.getText();
  }
}
