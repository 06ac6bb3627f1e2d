package de.pelravan.config.items;

import de.pelravan.config.ConfigController;
import de.pelravan.manager.ManagerPlugin;

import org.dom4j.Element;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Adds only a title label and an error label. It reads no editor element and binds no data item.
 */
public class AbstractControlItem {
    /**
     * the ConfigController
     */
    protected ConfigController controller;
    private Label label;
    private Label errorLabel;

    /**
     * the item-element of this item
     */
    protected Element itemElement;

    /**
     * @param parent
     *            parent composite
     * @param labelStyle
     *            style of the swt-label (for the title)
     * @param item
     *            the xml-element of the item
     * @param controller
     *            the ConfigController
     */
    public AbstractControlItem(final Composite parent, final int labelStyle, final Element item, final ConfigController controller) {
        this.controller = controller;
        this.itemElement = item;
        // add the label to the parent composite
        label = new Label(parent, labelStyle);

        final Element labelElement = item.element("label");
        if (labelElement != null) {
            Element tempElement;
            // A missing title or tooltip becomes an empty string. A missing label element leaves
            // the label blank.
            label.setText((tempElement = labelElement.element("title")) == null ? "" : tempElement.getText());
            label.setToolTipText((tempElement = labelElement.element("tooltip")) == null ? "" : tempElement.getText());
        }
        // set the correct layout for the label
        final GridData gd = new GridData();
        gd.verticalAlignment = GridData.CENTER;
        label.setLayoutData(gd);

        // add the error label to the parent composite
        errorLabel = new Label(parent, labelStyle);
        // Unlike AbstractConfigItemBasic, the error label gets no layout data here.
        errorLabel.setImage(ManagerPlugin.getDefault().getImage("transparent.gif"));
    }
}
