/*
 * Contract for reading, setting, formatting and validating a device time held as a string, with
 * remote access through an IFileTransfer.
 */
package de.pelravan.config.items.utils.time;

import de.pelravan.net.files.IFileTransfer;

import java.util.Date;

public interface ITimeUtils
{
	public String getTime(IFileTransfer fileTransfer);
	public boolean setTime(IFileTransfer fileTransfer, String value);
	public String format(Date date);
	public boolean isValid(String value);
}
