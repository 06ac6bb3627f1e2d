package de.pelravan.manager;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The Manager's one perspective: the editor area alone.
 */
public class Perspective implements IPerspectiveFactory {

	public static final String ID = "de.pelravan.manager.perspective";

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(true);
	}
}
