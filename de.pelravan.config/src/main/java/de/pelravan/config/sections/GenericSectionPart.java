/*
 * builds a form section whose widgets come from a section XML element. The constructor stores the
 * toolkit, element and controller, then fills the section through createSectionContent, which
 * subclasses override to lay out their own widgets. Here each child element named configItem,
 * controlItem or enumItem is handed to the matching controller method, which builds it inside a
 * three-column client composite.
 */
package de.pelravan.config.sections;

import de.pelravan.config.ConfigController;

import org.dom4j.Element;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * implementation of {@link SectionPart}.
 */
public class GenericSectionPart extends SectionPart {

    /**
     * version of this class
     */
    public static final String CLASS_VERSION = "1.0.0";
    
    protected Element sectionElement;
    protected FormToolkit toolkit;
    protected ConfigController controller;

    public GenericSectionPart(
    		Composite parent,
    		FormToolkit toolkit,
    		Element sectionElement,
    		ConfigController controller
    ) {
        super(
            parent,
            toolkit,
            Section.TITLE_BAR | Section.DESCRIPTION
        );
        this.toolkit = toolkit;
        this.sectionElement = sectionElement;
        this.controller = controller;
        // runs last because createSectionContent reads toolkit, sectionElement and controller; an
        // override is called before the subclass's own field initializers run.
        createSectionContent(getSection());
    }

    /**
     * creates the content of the section.
     *
     * @param section the {@link Section} to create the content for
     */
    protected void createSectionContent(Section section) {
        section.setLayoutData(new GridData(GridData.FILL_BOTH));
        Composite client = toolkit.createComposite(section, SWT.WRAP);
        section.setClient(client);
        client.setLayout(new GridLayout(3, false));
        // children with any other name are skipped; a failure in one item is printed and the loop
        // goes on, so one bad item leaves the rest of the section intact.
        for(Element item : sectionElement.elements()) {
            if("configItem".equals(item.getName())) {
            	try {
					controller.getConfigItem(item, client, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
            } else if("controlItem".equals(item.getName())) {
            	try {
					controller.getControlItem(item, client);
				} catch (Exception e) {
					e.printStackTrace();
				}
            } else if("enumItem".equals(item.getName())) {
            	try {
					controller.getEnumItem(item, client);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        }
    }
}
