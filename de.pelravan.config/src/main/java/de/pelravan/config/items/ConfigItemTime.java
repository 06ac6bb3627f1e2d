/*
 * Shows a time that is read and written through an ITimeUtils implementation. The class is named
 * by the editor's timeUtils entry and created by reflection through its no-argument constructor.
 * Loading runs on a background thread that fetches the time through the controller's file
 * transfer, then sets the field and fires EVENT_INIT on the UI thread. Writing bypasses the data
 * pool: saveDataToPool does nothing, and only the Commit Time button sends the field's text
 * through setTime. The Local Time button fills the field with the current local time formatted by
 * timeUtils, without committing it.
 */
package de.pelravan.config.items;

import de.pelravan.config.ConfigController;
import de.pelravan.config.data.interfaces.DefaultDataItem;
import de.pelravan.config.items.listeners.IConfigItemListener;
import de.pelravan.config.items.utils.time.ITimeUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import org.dom4j.Element;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class ConfigItemTime extends AbstractConfigItem {
  public static final String CLASS_VERSION = "1.0.0";
  /**
   * Written by the loader thread and read in its UI runnable, and also written by saveTime on the
   * UI thread.
   */
  private String currentTime;
  protected Text inputTime;
  protected Button btnRefresh, btnSetToLocalTime, btnSaveTime;
  protected ITimeUtils timeUtils;

  public ConfigItemTime(Composite parent, DefaultDataItem dataItem,
      Element itemElement, ConfigController controller) {
    super(parent, SWT.NONE, dataItem, itemElement, controller);

    String classTimeUtils = editorElement.elementText("timeUtils");

    if (classTimeUtils != null) {
      try {
        @SuppressWarnings({ "rawtypes", "unchecked" })
        Constructor constr = Class.forName(classTimeUtils).getConstructor();
        // getConstructor finds only a public no-argument constructor, and the created object must
        // implement ITimeUtils for the cast to succeed.
        timeUtils = (ITimeUtils) constr.newInstance();
      } catch (ClassNotFoundException | NoSuchMethodException
          | IllegalAccessException | InvocationTargetException
          | InstantiationException e1) {
        // timeUtils stays null if the configured class cannot be instantiated
      }
    }

    Composite panel = new Composite(parent, SWT.NONE);
    panel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    // Two equal-width columns: the text field and Refresh fill the first row, Local Time and
    // Commit Time the second.
    GridLayout gl = new GridLayout(2, true);
    gl.horizontalSpacing = 0;
    panel.setLayout(gl);

    inputTime = new Text(panel, SWT.NONE | SWT.BORDER);
    GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
    inputTime.setLayoutData(gd);

    btnRefresh = new Button(panel, SWT.PUSH | SWT.FLAT);
    btnRefresh.setText("Refresh");
    btnRefresh.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {
        // Refresh repeats the same asynchronous load that loadDataFromPool starts.
        loadDataFromPool();
      }
    });
    btnRefresh.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

    btnSetToLocalTime = new Button(panel, SWT.PUSH | SWT.FLAT);
    btnSetToLocalTime.setText("Local Time");
    btnSetToLocalTime.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {
        // Changes only the field; the remote time stays the same until Commit Time is pressed.
        inputTime.setText(timeUtils.format(new Date(System.currentTimeMillis())));
      }
    });
    btnSetToLocalTime.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
        false));

    btnSaveTime = new Button(panel, SWT.PUSH | SWT.FLAT);
    btnSaveTime.setText("Commit Time");
    btnSaveTime.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {
        saveTime();
      }
    });
    btnSaveTime.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

    addControlListener();

  }

  @Override
  protected void addControlListener() {
    if (addControlListener && (inputTime != null) && !controlListenerAdded) {
      inputTime.addListener(SWT.Modify, new Listener() {

        public void handleEvent(Event event) {
          fireControlEvent(IConfigItemListener.EVENT_MODIFIED, inputTime.getText());
        }
      });
      inputTime.addListener(SWT.FocusOut, new Listener() {

        public void handleEvent(Event event) {
          fireControlEvent(IConfigItemListener.EVENT_FOCUSLOST, inputTime.getText());
        }
      });
      controlListenerAdded = true;
    }
  }

  protected void loadTime() {
    new Thread() {

      public void run() {
        try {
          // Runs off the UI thread so a slow transfer does not block the interface. SWT widgets
          // must not be touched from this thread, which is why asyncExec follows.
          currentTime = timeUtils.getTime(controller.getFileTransfer());
          // asyncExec queues the runnable for the display's UI thread and returns immediately.
          inputTime.getDisplay().asyncExec(new Runnable() {

            @Override
            public void run() {
              inputTime.setText(currentTime);
              // setText has already triggered the Modify listener's EVENT_MODIFIED, so listeners
              // receive that event followed by EVENT_INIT.
              fireControlEvent(IConfigItemListener.EVENT_INIT,
                  currentTime);
            }
          });
        } catch (Exception e) {
          // A failure is only printed; the field keeps its earlier text and no event fires.
          e.printStackTrace();
        }
      }
    }.start();
  }

  protected void saveTime() {
    // Sends the text exactly as typed, without the trimming that getValueFromGui applies.
    currentTime = inputTime.getText();
    try {
      // A false result opens an error dialog, while an exception is only printed and shows no
      // dialog.
      if (!timeUtils.setTime(controller.getFileTransfer(), currentTime))
        MessageDialog.openError(inputTime.getShell(), "Error", "Unable to set the time");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void loadDataFromPool() {
    loadTime();
  }

  @Override
  public void saveDataToPool() {
    // the time is committed separately via saveTime()
  }

  @Override
  public void setErrorToItem(String error) {
    errorStateChanged(error);
  }

  @Override
  public boolean isEnabled() {
    // Reports enabled regardless of state, so any check based on isEnabled treats this item as
    // active.
    return true;
  }

  @Override
  protected void enabledChanged(boolean enabled) {
    inputTime.setEnabled(enabled && isEditable());
  }

  @Override
  public void valueChanged(String value) {
    inputTime.setText(value.trim());

  }

  @Override
  public String getValidDefaultValue() {
    return "";
  }

  @Override
  public String getValueFromGui() {
    return inputTime.getText().trim();
  }
}
