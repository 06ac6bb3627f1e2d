/*
 * Provides a scrollable multi-line text editor for a configuration value and keeps the text
 * untrimmed in both directions. The constructor places an empty label first, then the editor
 * spanning three grid columns with a fixed height hint. It wires Modify and FocusOut to control
 * events that carry the full text.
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class ConfigItemMultiline extends AbstractConfigItem {
  public static final String CLASS_VERSION = "1.0.0";
  private Text text;

  public ConfigItemMultiline(Composite parent, DefaultDataItem dataItem,
      Element itemElement, ConfigController controller) {
    super(parent, SWT.NONE, dataItem, itemElement, controller);

    // The empty label takes a grid cell ahead of the editor.
    new Label(parent, SWT.NONE);
    text = new Text(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI
        | SWT.BORDER);
    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
    // The height hint is 280 pixels; because vertical grab is false, the editor keeps this height
    // instead of growing.
    gd.heightHint = 280;
    gd.horizontalSpan = 3;
    text.setLayoutData(gd);
    // Must follow the creation of text, since the override skips while text is null.
    addControlListener();
  }

  @Override
  protected void addControlListener() {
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
  protected void valueChanged(String value) {
    // Unlike the single-line items, nothing is trimmed, so leading and trailing whitespace and
    // newlines survive a round trip through getValueFromGui.
    text.setText(value);
  }

  @Override
  public String getValidDefaultValue() {
    return "";
  }

  @Override
  protected String getValueFromGui() {
    return text.getText();
  }


  @Override
  protected void enabledChanged(boolean enabled) {
    text.setEnabled(enabled && isEditable());
  }
}
