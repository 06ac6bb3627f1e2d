package de.pelravan.config.items;

import de.pelravan.config.ConfigController;
import de.pelravan.config.data.interfaces.DefaultDataItem;
import de.pelravan.config.items.listeners.IConfigItemListener;

import org.dom4j.Element;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Shows a single checkBox.<br>
 * <br>
 * 
 * XML-Configuration:<br>
 * 
 * <pre>
 * 
 *          &lt;configItem&gt;
 *              &lt;type&gt;de.pelravan.config.items.ConfigItemCheckBox&lt;/type&gt;
 *              &lt;path&gt;/SelectPaths&lt;/path&gt;
 *              &lt;label&gt;
 *                  &lt;title&gt;Enable&lt;/title&gt;
 *                  &lt;tooltip&gt;enable changes for this profile&lt;/tooltip&gt;
 *              &lt;/label&gt;
 *              &lt;editor&gt;
 *                  &lt;valueTrue&gt;true&lt;/valueTrue&gt;
 *                  &lt;valueFalse&gt;false&lt;/valueFalse&gt;
 *              &lt;/editor&gt;
 *          &lt;/configItem&gt;
 * </pre>
 */
public class ConfigItemCheckBox extends AbstractConfigItem {
    public static final String CLASS_VERSION = "1.0.0";
    protected Button checkbox;
    /**
     * These defaults apply when the editor element omits valueTrue or valueFalse.
     */
    private String valueTrue = "true";
    private String valueFalse = "false";

    /**
     * @param parent
     *            parent composite
     * @param dataItem
     *            the referenced dataItem, maybe null or non-existing
     * @param itemElement
     *            the xml-element of the item
     * @param controller
     *            the ConfigController
     */
    public ConfigItemCheckBox(final Composite parent, final DefaultDataItem dataItem, final Element itemElement, final ConfigController controller) {

        // The superclass may call addControlListener from here, while checkbox is still null. The
        // null check in that method skips that call.
        super(parent, SWT.NONE, dataItem, itemElement, controller);

        checkbox = new Button(parent, SWT.CHECK);

        // setting the layout of the checkbox
        final GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
        checkbox.setLayoutData(gd);

        // keep the defaults if the editor does not configure the values
        final String configuredTrue = itemElement.element("editor").elementText("valueTrue");
        if (configuredTrue != null)
            valueTrue = configuredTrue;
        final String configuredFalse = itemElement.element("editor").elementText("valueFalse");
        if (configuredFalse != null)
            valueFalse = configuredFalse;

        // Attaches the widget listeners if a listener was registered during the superclass
        // constructor. Without this call, validator events would never fire.
        addControlListener();
    }

    /*
     * (non-Javadoc)
     * @see
     * de.pelravan.config.items.AbstractConfigItem#addControlListener()
     */
    @Override
    protected void addControlListener() {
        // only add this listener once (if on/off occurs)!
        if (addControlListener && checkbox != null && !controlListenerAdded) {
            checkbox.addListener(SWT.Selection, new Listener() {

                @Override
                public void handleEvent(final Event event) {
                    // Events carry "true" or "false" from the widget, not the configured valueTrue
                    // or valueFalse.
                    fireControlEvent(IConfigItemListener.EVENT_MODIFIED, Boolean.toString(checkbox.getSelection()));
                }
            });

            this.checkbox.addListener(SWT.FocusOut, new Listener() {

                @Override
                public void handleEvent(final Event event) {
                    fireControlEvent(IConfigItemListener.EVENT_FOCUSLOST, Boolean.toString(checkbox.getSelection()));
                }
            });

            // Later addConfigItemListener calls then cannot attach the widget listeners twice.
            controlListenerAdded = true;
        }
    }

    @Override
    protected void enabledChanged(final boolean enabled) {
        checkbox.setEnabled(enabled);
    }

    /*
     * (non-Javadoc)
     * @see de.pelravan.config.items.AbstractConfigItem#getValueFromGui()
     */
    @Override
    protected String getValueFromGui() {
        // The pool receives the configured text, not a boolean.
        return checkbox.getSelection() ? valueTrue : valueFalse;
    }

    @Override
    protected void valueChanged(final String value) {
        // Any value other than valueTrue, including null and valueFalse, leaves the box unchecked.
        checkbox.setSelection(valueTrue.equals(value));
    }

    /*
     *
     * @see de.pelravan.config.items.AbstractConfigItem#getValidDefaultValue()
     */
    @Override
    public String getValidDefaultValue() {
        // A null pool value loads as the literal "false". That shows unchecked unless valueTrue is
        // itself "false".
        return "false";
    }
}
