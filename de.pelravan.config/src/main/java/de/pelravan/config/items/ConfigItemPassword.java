/*
 * Shows two masked fields, a password and a labeled repeat field, and stores only the trimmed text
 * of the first. Modify and focus-out events from either field go out through fireControlEvent. The
 * listener added in the constructor reacts to control events by comparing both fields and setting
 * or clearing an error message. isValid makes the same comparison before deferring to the
 * superclass check, and valueChanged fills both fields so that a loaded value starts out matching.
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

/**
 * Password entered twice; the item is valid only when both fields hold the same text.
 */
public class ConfigItemPassword extends AbstractConfigItem {
  public static final String CLASS_VERSION = "1.0.0";
  /**
   * inputPassword supplies the stored value; inputRepeatPassword is only read for comparison.
   */
  protected Text inputPassword, inputRepeatPassword;

  public ConfigItemPassword(Composite parent, DefaultDataItem dataItem,
      Element itemElement, ConfigController controller) {
    super(parent, SWT.NONE, dataItem, itemElement, controller);

    inputPassword = new Text(parent, SWT.BORDER | SWT.PASSWORD);
    inputPassword.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

    Label label = addLabel(parent, SWT.NONE);
    // Falls back to "Repeat Password" when the editor gives no repeatPasswordTitle.
    String title = editorElement.elementText("repeatPasswordTitle");
    if (title != null) {
      label.setText(title);
    } else {
      label.setText("Repeat Password");
    }

    inputRepeatPassword = new Text(parent, SWT.BORDER | SWT.PASSWORD);
    inputRepeatPassword.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
        false));

    addConfigItemListener(new IConfigItemListener() {

      public void handleEvent(String newValue) {}

      public void controlEvent(int eventType, String newValue) {
        // EVENT_DISABLED clears the error without comparing.
        if (eventType == EVENT_DISABLED) {
          setErrorToItem("");
        } else {
          String error = "";
          // The comparison is exact and untrimmed, so "abc" and "abc " give an error even though
          // getValueFromGui would save "abc" for both.
          if (!inputRepeatPassword.getText().equals(inputPassword.getText())) {
            error = "The passwords are different";
          }
          setErrorToItem(error);
        }
      }
    });
    // Called after both fields exist so the listeners attach to each of them.
    addControlListener();
  }

  @Override
  protected void addControlListener() {
    // Setting the flag makes repeated calls harmless, but a field that is still null at this point
    // never gets its listeners, because the flag blocks any later attempt.
    if (addControlListener && !controlListenerAdded) {
      if (inputPassword != null) {

        inputPassword.addListener(SWT.Modify, new Listener() {

          @Override
          public void handleEvent(Event event) {
            fireControlEvent(IConfigItemListener.EVENT_MODIFIED, inputPassword.getText());
          }
        });
        inputPassword.addListener(SWT.FocusOut, new Listener() {

          @Override
          public void handleEvent(Event event) {
            fireControlEvent(IConfigItemListener.EVENT_FOCUSLOST,
                inputPassword.getText());
          }
        });
      }

      if (inputRepeatPassword != null) {

        // Each field fires with its own text, so the event value alone cannot show whether the two
        // match; the comparison listener reads both fields directly.
        inputRepeatPassword.addListener(SWT.Modify, new Listener() {

          @Override
          public void handleEvent(Event event) {
            fireControlEvent(IConfigItemListener.EVENT_MODIFIED,
                inputRepeatPassword.getText());
          }
        });
        inputRepeatPassword.addListener(SWT.FocusOut, new Listener() {

          @Override
          public void handleEvent(Event event) {
            fireControlEvent(IConfigItemListener.EVENT_FOCUSLOST,
                inputRepeatPassword.getText());
          }
        });
      }
      controlListenerAdded = true;
    }
  }

  @Override
  public boolean isValid() {
    // A disabled item is always valid; otherwise a mismatch fails before the superclass check
    // runs.
    if (!isEnabled()) {
      return true;
    } else {
      // Same untrimmed, case-sensitive equality as in the listener, so the error message and
      // isValid agree for the same texts.
      if (inputPassword.getText().equals(inputRepeatPassword.getText())) {
        return super.isValid();
      } else {
        return false;
      }
    }
  }

  @Override
  protected void enabledChanged(boolean enabled) {
    // Both fields follow the same rule, so the repeat field is never editable while the first is
    // locked.
    inputPassword.setEnabled(enabled && isEditable());
    inputRepeatPassword.setEnabled(enabled && isEditable());
  }

  @Override
  public void valueChanged(String value) {
    // Both fields get the same value so a loaded password starts out matching.
    inputPassword.setText(value.trim());
    // Setting the texts fires Modify on each field, so the error is recomputed after the first
    // field changes and again after the second.
    inputRepeatPassword.setText(value.trim());
  }

  @Override
  public String getValidDefaultValue() {
    return "";
  }

  @Override
  public String getValueFromGui() {
    // Only the first field is stored.
    return inputPassword.getText().trim();
  }
}
