package de.pelravan.config.items;

import de.pelravan.config.ConfigController;
import de.pelravan.manager.ManagerPlugin;

import org.dom4j.Element;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * This class should be subclassed for making a new graphical element in the
 * made configuration-editor.<br>
 * 
 */
public abstract class AbstractConfigItemBasic {
    /**
     * the ConfigController
     */
    protected ConfigController controller;
    /**
     * Title and description stay null when the label element does not configure them.
     */
    private String title;
    private String description;
    private Label label;
    private Label errorLabel;

    /**
     * the itemElement-element of this item
     */
    protected Element itemElement;

    /**
     * the editorElement-element of this item
     */
    protected Element editorElement;

    private boolean editable = true;

    /**
     * @param parent
     *            parent composite
     * @param labelStyle
     *            style of the swt-label (for the title)
     * @param itemElement
     *            the xml-element of the item
     * @param controller
     *            the ConfigController
     */
    public AbstractConfigItemBasic(final Composite parent, final int labelStyle, final Element itemElement, final ConfigController controller) {
        this.controller = controller;
        this.itemElement = itemElement;

        // The title label and then the error label are created before any subclass widget. This
        // order fixes their order in the parent.
        label = new Label(parent, labelStyle);
        final Element labelElement = itemElement.element("label");
        if (labelElement != null) {
            String temp;
            if ((temp = labelElement.elementText("title")) != null) {
                title = temp;
                label.setText(temp);
            }
            if ((temp = labelElement.elementText("tooltip")) != null) {
                description = temp;
                label.setToolTipText(temp);
            }
        }

        GridData gd = new GridData();
        gd.verticalIndent = 5;
        gd.verticalAlignment = GridData.BEGINNING;
        label.setLayoutData(gd);

        errorLabel = new Label(parent, labelStyle);
        gd = new GridData();
        gd.verticalIndent = 5;
        gd.verticalAlignment = GridData.BEGINNING;
        errorLabel.setLayoutData(gd);
        // The transparent image is the no-error state; errorStateChanged switches between it and
        // the error image.
        errorLabel.setImage(ManagerPlugin.getDefault().getImage("transparent.gif"));

        // The editor element is required; a missing one fails here.
        editorElement = itemElement.element("editor");

        String temp;
        // editable defaults to true. Any configured text other than "true" (ignoring case) makes
        // it false.
        if ((temp = editorElement.elementText("editable")) != null)
            editable = Boolean.parseBoolean(temp);
    }

    /**
     * adds an label to the parent composite
     * 
     * @param parent
     *            the parent composite
     * @param labelStyle
     *            the style of the added label
     * @return the created label
     */
    protected Label addLabel(final Composite parent, final int labelStyle) {
        final Label newLabel = new Label(parent, labelStyle);
        final GridData gd = new GridData();
        gd.verticalAlignment = GridData.CENTER;
        // This label spans two columns of the parent's grid.
        gd.horizontalSpan = 2;
        newLabel.setLayoutData(gd);
        return newLabel;
    }

    /**
     * @return the configured title of this element
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the configured description (tooltip) of this element
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return true, if this element is editable
     */
    protected boolean isEditable() {
        return editable;
    }

    /**
     * method should be overwritten by the subclass
     */
    public abstract void loadDataFromPool();

    /**
     * method should be overwritten by the subclass
     */
    public abstract void saveDataToPool();

    /**
     * enables or disables the graphical element, depending on the value
     * 
     * @param enabled
     */
    protected abstract void enabledChanged(boolean enabled);

    /**
     * updates the graphical element
     * 
     */
    protected abstract void valueChanged(String value);

    /**
     * 
     * @return true, if item's value is valid
     */
    public boolean isValid() {
        return true;
    }

    /**
     * show errorMessage in the errorLabel
     * 
     * @param errorMessage
     */
    protected void errorStateChanged(final String errorMessage) {
        // Events can arrive after the widget is disposed; they are ignored.
        if (errorLabel.isDisposed())
            return;
        // The message must not be null: an empty string clears the error, and any other text shows
        // it.
        if (errorMessage.length() == 0) {
            errorLabel.setImage(ManagerPlugin.getDefault().getImage("transparent.gif"));
            errorLabel.setToolTipText(null);
        } else {
            errorLabel.setImage(ManagerPlugin.getDefault().getImage("error_1.gif"));
            errorLabel.setToolTipText(errorMessage);
        }
    }

    /**
     * 
     * @return the currently shown errorMessage
     */
    public String getErrorMessage() {
        // The tooltip holds the error text, so this returns null while no error is shown.
        return errorLabel.getToolTipText();
    }
}
