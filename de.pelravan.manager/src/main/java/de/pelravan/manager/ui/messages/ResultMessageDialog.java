package de.pelravan.manager.ui.messages;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows a list of result messages in one dialog.
 */
public class ResultMessageDialog {

	/**
	 * @param errorLevel the level from which a message is an error
	 * @param showLevel the level from which the dialog is shown at all
	 * @return 1 if a message reaches errorLevel, else 0
	 */
	public static int showMessages(Shell shell, List<ResultMessage> messages, int errorLevel, String title, int showLevel) {
		int maxLevel = 0;
		StringBuilder text = new StringBuilder();
		for (ResultMessage message : messages) {
			maxLevel = Math.max(maxLevel, message.getLevel());
			String kind = message.getLevel() >= 4 ? "Error" : message.getLevel() > 0 ? "Warning" : "Info";
			text.append(kind + ": " + message.getTitle() + "\n");
			if (message.getMessage() != null && message.getMessage().length() > 0)
				text.append(message.getMessage() + "\n");
			text.append("\n");
		}
		if (!messages.isEmpty() && maxLevel >= showLevel) {
			int kind = maxLevel >= 4 ? MessageDialog.ERROR : maxLevel > 0 ? MessageDialog.WARNING : MessageDialog.INFORMATION;
			MessageDialog.open(kind, shell, title, text.toString().trim(), SWT.NONE);
		}
		return maxLevel >= errorLevel ? 1 : 0;
	}
}
