package de.pelravan.config.items;

import de.pelravan.config.ConfigController;
import de.pelravan.config.data.interfaces.DefaultDataItem;
import de.pelravan.config.items.listeners.IConfigItemListener;
import de.pelravan.config.items.validators.ItemValidator;
import de.pelravan.config.pools.DataItemPropertyListener;
import de.pelravan.manager.ui.messages.ResultMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.eclipse.swt.widgets.Composite;

/**
 * This class should be subclassed for making a new graphical element in the
 * made configuration-editor.<br>
 * 
 */
public abstract class AbstractConfigItem extends AbstractConfigItemBasic implements DataItemPropertyListener {
    private static final Logger logger = Logger.getLogger(AbstractConfigItem.class);
    /**
     * May be null. Only propertyChanged guards against that; the other methods dereference it, so
     * they need an item.
     */
    private DefaultDataItem dataItem;
    /**
     * Created by the first addConfigItemListener. While it is null, fireControlEvent does nothing.
     */
    private ArrayList<IConfigItemListener> listeners = null;
    /**
     * Set once the first listener exists. Subclasses attach widget listeners only while this is
     * true and controlListenerAdded is false.
     */
    protected boolean addControlListener = false;
    protected boolean controlListenerAdded = false;

    private boolean warnIfMissing = true;

    protected ItemValidator validator = null;

    /**
     * @param parent
     *            parent composite
     * @param labelStyle
     *            style of the swt-label (for the title)
     * @param dataItem
     *            the referenced dataItem, maybe null or non-existing
     * @param itemElement
     *            the xml-element of the item
     * @param controller
     *            the ConfigController
     */
    public AbstractConfigItem(final Composite parent, final int labelStyle, final DefaultDataItem dataItem, final Element itemElement,
            final ConfigController controller) {
        super(parent, labelStyle, itemElement, controller);
        this.dataItem = dataItem;

        // Every item needs an editor element; warnIfMissing and editable are read from it.
        editorElement = itemElement.element("editor");

        // warn user if data is missing
        String temp;
        if ((temp = editorElement.elementText("warnIfMissing")) != null)
            warnIfMissing = Boolean.parseBoolean(temp);

        // adds a itemvalidator for this element, if specified in the cfg
        final Element validatorElement = itemElement.element("itemValidator");
        if (validatorElement != null) {
            // If the validator cannot be created, the trace is printed and the item works without
            // validation.
            try {
                validator = controller.getItemValidator(validatorElement);
                // AbstractConfigItem adds an listener for eager error checking!
                addConfigItemListener(new IConfigItemListener() {

                    @Override
                    public void handleEvent(final String newValue) {
                    }

                    @Override
                    public void controlEvent(final int eventType, final String newValue) {
                        // propertyChanged fires EVENT_DISABLED when the item becomes disabled, so its
                        // error is cleared. Every other event re-checks the shown value.
                        if (eventType == EVENT_DISABLED) {
                            setErrorToItem("");
                        } else {
                            String error = "";
                            if (!isValid()) {
                                // Falls back to a generic text when the validator gives no
                                // message.
                                if (validator != null && validator.getErrorMessage() != null)
                                    error = validator.getErrorMessage();
                                else
                                    error = "Invalid value.";
                            }
                            setErrorToItem(error);
                        }
                    }
                });
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        // Only an existing item that failed to load gets a warning; a null item gets none.
        if (dataItem != null && !dataItem.loadingSuccessful() && warnIfMissing) {
            controller.addMessage(new ResultMessage(2, "Unable to load data for '" + getTitle() + "'!",
                    "Please check the configuration-data!\n\nElement Name: " + getTitle() + "\n" + "Description: " + getDescription()));
        }

        // adds the listeners configured for this item
        final List<Element> listenerList = itemElement.elements("listener");
        // A listener that cannot be built is skipped, and the remaining listeners still load.
        for (final Element listenerElement : listenerList) {
            try {
                addConfigItemListener(controller.getConfigItemListener(listenerElement, this));
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        // Registered last, so pool notifications are received only once setup is complete.
        controller.getDataPool().addDataItemPropertyListener(this);
    }

    /**
     * returns true, if this item is editable and the "enabled"-value is true
     */
    public boolean isEnabled() {
        // Both the editor's editable flag and the data item's enabled flag must be true.
        if (isEditable() && dataItem.isEnabled())
            return true;
        return false;
    }

    /**
     * @return returns an valid defaultValue. This value should match the configured
     *         validator!
     */
    public abstract String getValidDefaultValue();

    /**
     * Adds an IConfigItemListener. If no listener have been added until now,
     * addControlListener is set to true!
     * 
     * @param listener
     *            The IConfigItemListener that should be added;
     */
    public void addConfigItemListener(final IConfigItemListener listener) {
        logger.info("Adding listener '" + listener.getClass() + "' to '" + getClass());
        if (listeners == null) {
            listeners = new ArrayList<IConfigItemListener>();
            addControlListener = true;
            // This can run inside the superclass constructor, before subclass widgets exist.
            // Subclasses must skip that case and call addControlListener again once their widget
            // is built.
            addControlListener();
        }
        listeners.add(listener);
    }

    /**
     * calls all registered listeners to handle event
     * 
     * @param eventType
     *            the event type
     * @param newValue
     *            the shown value
     */
    public void fireControlEvent(final int eventType, final String newValue) {
        if (listeners == null)
            return;

        // Listeners run in order of registration; the validator listener, if configured, comes
        // first.
        for (final IConfigItemListener listener : listeners) {
            listener.controlEvent(eventType, newValue);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.pelravan.config.items.AbstractConfigItemBasic#loadDataFromPool()
     */
    @Override
    public void loadDataFromPool() {
        // A null value shows the default in the widget; the pool only receives it through
        // saveDataToPool.
        String newValue = dataItem.getValue();
        if (newValue == null)
            newValue = getValidDefaultValue();
        // The enabled state is applied before the value, so EVENT_INIT lets listeners such as the
        // validator see the loaded value.
        enabledChanged(dataItem.isEnabled() && isEditable());
        valueChanged(newValue);
        fireControlEvent(IConfigItemListener.EVENT_INIT, newValue);
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.pelravan.config.items.AbstractConfigItemBasic#saveDataToPool()
     */
    @Override
    public void saveDataToPool() {
        dataItem.setValue(getValue(), false);
    }

    /**
     * sets the error message to the dataItem of this element
     * 
     * @param error
     *            the errorMessage; an empty String clears the message
     */
    public void setErrorToItem(final String error) {
        dataItem.setErrorMessage(error);
    }

    private String getValue() {
        return getValueFromGui();
    }

    /**
     * 
     * @return true, if item has no errors
     */
    @Override
    public boolean isValid() {
        // The validator only judges enabled items; disabled items fall back to the base result,
        // which is true.
        if (isEnabled() && validator != null)
            return validator.isValid(getValue());
        return super.isValid();
    }

    /**
     * method should be overwritten by the subclass.<br>
     * Subclass should add its Listeners for control events if addControlListener is
     * true;
     */
    protected abstract void addControlListener();

    /**
     * method for returning the user's value
     */
    protected abstract String getValueFromGui();

    /*
     * (non-Javadoc)
     * 
     * @see
     * de.pelravan.config.pools.DataItemPropertyListener#propertyChanged
     * (int, de.pelravan.config.data.interfaces.DefaultDataItem)
     */
    @Override
    public void propertyChanged(final int property, final DefaultDataItem dataItem) {
        // Events for other data items are ignored, as are events with a null item.
        if (this.dataItem == null || dataItem == null)
            return;
        if (this.dataItem.equals(dataItem)) {
            switch (property) {
            // data-value
                case PROPERTY_VALUE:
                    logger.info("GUI Property Change: value = " + dataItem.getValue());
                    valueChanged(dataItem.getValue());
                    break;
                // enabled-value
                case PROPERTY_ENABLED:
                    logger.info("GUI Property Change: enabled = " + dataItem.isEnabled());
                    // isEnabled is used here, so a non-editable item stays disabled even when its
                    // data item is enabled.
                    final boolean enabled = isEnabled();
                    enabledChanged(enabled);
                    if (enabled)
                        fireControlEvent(IConfigItemListener.EVENT_ENABLED, getValue());
                    else
                        fireControlEvent(IConfigItemListener.EVENT_DISABLED, getValue());
                    break;
                // error-value
                case PROPERTY_ERROR:
                    logger.info("GUI Property Change: error = " + dataItem.getErrorMessage());
                    errorStateChanged(dataItem.getErrorMessage());
                    break;
            }
        }
    }
}
