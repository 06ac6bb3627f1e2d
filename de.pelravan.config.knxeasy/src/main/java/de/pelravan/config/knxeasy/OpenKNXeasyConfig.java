/*
 * A command handler that asks the user for connection details, filling the dialog with default
 * values first. It then loads the device configuration inside a progress dialog on a worker thread
 * and opens the configuration editor. Opening the editor and every error message are handed to the
 * UI thread with syncExec. Load failures are logged and shown in an error dialog. Cancelling the
 * connection dialog ends the command without connecting.
 */
package de.pelravan.config.knxeasy;

import de.pelravan.config.ConfigEditor;
import de.pelravan.config.ConfigEditorInput;
import de.pelravan.manager.ui.ConnectionDialog;
import de.pelravan.utils.HexUtils;
import de.pelravan.utils.LoginData;

import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

public class OpenKNXeasyConfig extends AbstractHandler {
    private final static Logger logger = Logger.getLogger(OpenKNXeasyConfig.class);
    /**
     * The default password is stored in this encoded form and turned into the value for the dialog
     * by HexUtils.getBlue.
     */
    private final String pwGreen = "5PTcMjpj9SI/aI9YE+pDXA==";

    public Object execute(final ExecutionEvent event) throws ExecutionException {
        final Shell shell = HandlerUtil.getActiveShell(event);
        final IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
        ConnectionDialog cd = new ConnectionDialog(shell);
        cd.setHost("192.168.1.2", 3);
        cd.setPort(22, 3);
        cd.setUser("root", 0);
        HexUtils hu = new HexUtils();
        cd.setPassword(hu.getBlue(pwGreen), 0);
            // Cancel ends the command without connecting.
            if (cd.open() == Window.CANCEL) {
                return null;
            }
            // Declared final so the anonymous runnable below can capture it.
            final LoginData ld = new LoginData(cd.getHost(), cd.getPort(), cd.getUser(), cd.getPassword());
            ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
            // Because the dialog is run with fork set to true, this runnable executes off the UI
            // thread. That is why every UI call inside it goes through syncExec.
            IRunnableWithProgress runnableWithProgress = new IRunnableWithProgress() {
	            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    final ConfigEditorInput editorInput = new KNXeasyConfigEditorInput(ld);
                    try {
                        editorInput.loadConfiguration(monitor);
                        monitor.worked(1);
                        monitor.subTask("Opening editor...");
                        // openEditor must run on the UI thread. syncExec blocks the worker until
                        // the editor is open or its error dialog has been closed.
                        shell.getDisplay().syncExec(new Runnable() {
                        	public void run() {
                                try {
                                    window.getActivePage().openEditor(editorInput, ConfigEditor.ID);
                                } catch (PartInitException e) {
                                    logger.error("Error while opening the editor", e);
                                    MessageDialog.openError(shell, "Error",
                                            "The following error occured: " + e.getMessage());
                                } 
                            }
                        });
                    } catch (UnknownHostException e) {
                        // done is also called in the finally block, so it is reached twice on this
                        // path.
                        monitor.done();
                        shell.getDisplay().syncExec(new Runnable() {
                        	public void run() {
                        		MessageDialog.openError(shell, 
                        				                "Error", 
                        				                "Unknown host: " + e.getMessage());
                        	}
                        });
                        // Returning here still runs the finally block, which calls monitor.done
                        // again.
                        return;
                    } catch (Exception e) {
                        // This catches every other failure from loading, such as a failed
                        // connection or a failed read, and shows its message instead of letting it
                        // escape the runnable.
                        logger.error("Error while loading", e);
                        monitor.done();
                        shell.getDisplay().syncExec(new Runnable() {
                            public void run() {
                                MessageDialog.openError(shell, 
                                		                "Error",
                                		                "The following error occured: " + e.getMessage());
                            }
                         });
                        return;
                    } finally {
                        monitor.done();
                    }
                }
            };
            try {
               // The first argument forks the work onto a separate thread. The second argument
               // makes the progress dialog non-cancelable.
               dialog.run(true, false, runnableWithProgress);
            } catch (InvocationTargetException e) {
                // Exceptions that escape the runnable are only printed, and the user sees no
                // dialog for them.
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The handler returns null on every path.
            return null;
        }
}
