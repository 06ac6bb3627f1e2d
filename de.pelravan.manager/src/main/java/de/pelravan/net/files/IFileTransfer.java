package de.pelravan.net.files;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * File access and command execution on a device.
 */
public interface IFileTransfer {

	public void connect() throws Exception;

	public void disconnect();

	/**
	 * @return the file's content, or null if the file does not exist
	 */
	public InputStream getInputStream(String path) throws Exception;

	/**
	 * The file is written when the stream is closed.
	 */
	public OutputStream getOutputStream(String path) throws Exception;

	/**
	 * @return the command's standard output, without the trailing line break
	 */
	public String commitCommand(String command) throws Exception;

	public FileInformation getFileInformation(String path) throws Exception;

	public void rm(String path) throws Exception;

	public void upload(InputStream src, String dstPath) throws Exception;

	public void download(String srcPath, OutputStream dst) throws Exception;
}
