package de.pelravan.net.files;

/**
 * Whether a file exists, and its size in bytes.
 */
public class FileInformation {

	private boolean exists;
	private long size;

	public FileInformation(boolean exists, long size) {
		this.exists = exists;
		this.size = size;
	}

	public boolean exists() {
		return exists;
	}

	public long getSize() {
		return size;
	}
}
