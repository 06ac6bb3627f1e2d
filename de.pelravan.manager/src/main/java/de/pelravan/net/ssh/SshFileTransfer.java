/*
 * Implements IFileTransfer with JSch. connect opens one session and one SFTP channel, which all
 * the file calls share, and commitCommand opens a new exec channel on that session for each
 * command. Every method is synchronized on the instance, so calls from several threads run one at
 * a time over the same channel. getInputStream reports a missing file as null, and
 * getFileInformation reports it as a FileInformation whose exists is false.
 */
package de.pelravan.net.ssh;

import de.pelravan.net.files.FileInformation;
import de.pelravan.net.files.IFileTransfer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.UserInfo;

/**
 * IFileTransfer over SSH: SFTP for the files, an exec channel for the commands. Every call but
 * disconnect connects first when not connected.
 */
public class SshFileTransfer implements IFileTransfer {

	private InetAddress host;
	private int port;
	private String user;
	private UserInfo userInfo;

	private Session session;
	private ChannelSftp sftp;

	public SshFileTransfer(InetAddress host, int port, String user, UserInfo userInfo) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.userInfo = userInfo;
	}

	public synchronized void connect() throws Exception {
		if (session != null && session.isConnected())
			return;
		// A new session is built on each reconnect, and the host is passed as its numeric address
		// text.
		session = new JSch().getSession(user, host.getHostAddress(), port);
		session.setUserInfo(userInfo);
		session.connect();
		sftp = (ChannelSftp) session.openChannel("sftp");
		sftp.connect();
	}

	public synchronized void disconnect() {
		if (session != null)
			session.disconnect();
		session = null;
		sftp = null;
	}

	public synchronized InputStream getInputStream(String path) throws Exception {
		connect();
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		try {
			// The whole file is read into memory first, so the caller reads the returned stream
			// after the lock is released.
			sftp.get(path, content);
		} catch (SftpException e) {
			if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE)
				return null;
			throw e;
		}
		return new ByteArrayInputStream(content.toByteArray());
	}

	public synchronized OutputStream getOutputStream(String path) throws Exception {
		connect();
		return sftp.put(path);
	}

	public synchronized String commitCommand(String command) throws Exception {
		connect();
		ChannelExec exec = (ChannelExec) session.openChannel("exec");
		exec.setCommand(command);
		// The output stream must be taken before connect so that no output is lost, and
		// readAllBytes then blocks until the command closes its output.
		InputStream out = exec.getInputStream();
		exec.connect();
		String result = new String(out.readAllBytes());
		exec.disconnect();
		// Only one trailing newline is cut, so output "ok\n" gives "ok" and "ok\n\n" gives "ok\n".
		return result.endsWith("\n") ? result.substring(0, result.length() - 1) : result;
	}

	public synchronized FileInformation getFileInformation(String path) throws Exception {
		connect();
		try {
			return new FileInformation(true, sftp.stat(path).getSize());
		} catch (SftpException e) {
			if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE)
				return new FileInformation(false, 0);
			throw e;
		}
	}

	public synchronized void rm(String path) throws Exception {
		connect();
		sftp.rm(path);
	}

	public synchronized void upload(InputStream src, String dstPath) throws Exception {
		connect();
		sftp.put(src, dstPath);
	}

	public synchronized void download(String srcPath, OutputStream dst) throws Exception {
		connect();
		sftp.get(srcPath, dst);
	}
}
