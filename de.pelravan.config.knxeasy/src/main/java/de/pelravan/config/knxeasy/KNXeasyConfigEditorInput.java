/*
 * Loads a device's configuration over SSH by opening a file transfer, reading a zipped
 * configuration file, and passing the stream, placed at its first entry, together with the
 * still-open transfer, to a new ConfigController kept in configController. The transfer is
 * disconnected in the finally block whether loading succeeds or throws.
 */
package de.pelravan.config.knxeasy;

import de.pelravan.config.ConfigController;
import de.pelravan.config.ConfigEditorInput;
import de.pelravan.net.ssh.SshFileTransfer;
import de.pelravan.net.utils.jsch.UserInfoPrepared;
import de.pelravan.utils.LoginData;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.zip.ZipInputStream;

import org.eclipse.core.runtime.IProgressMonitor;

public class KNXeasyConfigEditorInput extends ConfigEditorInput {
    public KNXeasyConfigEditorInput(final LoginData ld) {
        super(ld, 
              "KNXeasy",
              "KNXeasy Configuration Data");
    }
    
    public void loadConfiguration(final IProgressMonitor monitor) throws UnknownHostException, Exception {
        // The password comes from the login data. The second argument is passed as null.
        UserInfoPrepared userInfo = new UserInfoPrepared(this.ld.getPasswd(), null);
        // The task is sized at seven units. This method reports two of them, and the caller adds
        // one more before opening the editor.
        monitor.beginTask("Connecting to device", 7);
        monitor.worked(1);
        monitor.subTask("Preparing connection...");
        SshFileTransfer fileTransfer = null;
        try {
            monitor.worked(1);
            monitor.subTask("Connecting...");
            fileTransfer = new SshFileTransfer(InetAddress.getByName(this.ld.getHost()), this.ld.getPort(), this.ld.getUser(), userInfo);
            fileTransfer.connect();
            InputStream zipFileStream = fileTransfer.getInputStream("/etc/manager/config.xml.zip");
            ZipInputStream zis = new ZipInputStream(zipFileStream);
            // This positions the stream at the start of the first entry in the archive. Without
            // it, reads would not return that entry's data.
            zis.getNextEntry();
            // Whatever the controller needs from the stream or the transfer has to be read while
            // it is being built, because the finally block disconnects the transfer as soon as
            // this point is passed.
            this.configController = new ConfigController(zis, fileTransfer);
            zipFileStream.close();
        } finally {
            if (fileTransfer != null) {
                fileTransfer.disconnect();
            }
         }
    }
	
	/**
	 * Returns null for every adapter type.
	 */
	public Object getAdapter(final Class adapter) {
		return null;
	}

}
