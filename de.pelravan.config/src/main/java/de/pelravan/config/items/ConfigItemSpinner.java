/*
 * Edits an integer configuration value with an SWT spinner whose bounds come from optional max and
 * min entries in the editor element. Values travel as decimal strings. valueChanged parses the
 * stored string into the selection and falls back to the default 0 when parsing fails.
 * getValueFromGui and the control events turn the selection back into a string.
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
import org.eclipse.swt.widgets.Spinner;

public class ConfigItemSpinner extends AbstractConfigItem {
  public static final String CLASS_VERSION = "1.0.0";
  protected Spinner spinner;

  public ConfigItemSpinner(Composite parent, DefaultDataItem dataItem,
      Element itemElement, ConfigController controller) {
    super(parent, SWT.NONE, dataItem, itemElement, controller);
    spinner = new Spinner(parent, SWT.NONE | SWT.BORDER);
    spinner.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    String val;
    // A non-numeric min or max throws NumberFormatException. SWT ignores a minimum that is not
    // below the current maximum, so the maximum is set first.
    if ((val = itemElement.element("editor").elementText("max")) != null) {
      spinner.setMaximum(Integer.parseInt(val));
    }
    if ((val = itemElement.element("editor").elementText("min")) != null) {
      spinner.setMinimum(Integer.parseInt(val));
    }
    addControlListener();

  }

  @Override
  protected void addControlListener() {
    // controlListenerAdded ensures the listeners are registered only once. The null check covers
    // calls made before the constructor has created the spinner.
    if (addControlListener && (spinner != null) && !controlListenerAdded) {

      spinner.addListener(SWT.Modify, new Listener() {

        public void handleEvent(Event event) {
          // The event carries the selection as a string, for example "42", rather than the
          // spinner's raw text.
          fireControlEvent(IConfigItemListener.EVENT_MODIFIED,
              Integer.toString(spinner.getSelection()));
        }
      });
      spinner.addListener(SWT.FocusOut, new Listener() {

        public void handleEvent(Event event) {
          fireControlEvent(IConfigItemListener.EVENT_FOCUSLOST,
              Integer.toString(spinner.getSelection()));
        }
      });
      controlListenerAdded = true;
    }
  }

  @Override
  protected void enabledChanged(boolean enabled) {
    // Does not consult isEditable, unlike the text-based items.
    spinner.setEnabled(enabled);
  }

  @Override
  public void valueChanged(String value) {
    try {
      // SWT adjusts a selection that lies outside the current minimum and maximum into that range,
      // so a stored 500 with a max of 100 shows as 100.
      spinner.setSelection(Integer.parseInt(value));
    } catch (NumberFormatException e) {
      // Example: a stored "abc" or an empty string makes the spinner show 0, which SWT then moves
      // into range if 0 lies outside min and max.
      spinner.setSelection(Integer.parseInt(getValidDefaultValue()));
    }
  }

  @Override
  public String getValidDefaultValue() {
    return "0";
  }

  @Override
  public String getValueFromGui() {
    return Integer.toString(spinner.getSelection());
  }
}
