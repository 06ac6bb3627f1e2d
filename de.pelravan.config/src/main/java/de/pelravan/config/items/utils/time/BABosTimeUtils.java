/*
 * Reads and sets a remote system clock with shell commands sent through an IFileTransfer,
 * converting between the user-facing "dd.MM.yyyy HH:mm" form and the argument form of the date
 * command. getTime and setTime each connect, run their commands and disconnect in a finally block,
 * so the connection is closed on success and on failure.
 */
package de.pelravan.config.items.utils.time;

import de.pelravan.net.files.IFileTransfer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class BABosTimeUtils implements ITimeUtils
{
	private static final Logger logger = Logger.getLogger(BABosTimeUtils.class);
	public static final String CLASS_VERSION = "1.0.0";
	public static final String COMMAND_DATE = "/bin/date";
	/**
	 * The output uses the same day.month.year hour:minute layout that localTimeFormat parses and
	 * isValid checks.
	 */
	public static final String COMMAND_GET_TIME = COMMAND_DATE + " "+ "+\"%d.%m.%Y %H:%M\"";
	public static final String COMMAND_SET_BIOS_TIME = "hwclock -u -w";
	
	private SimpleDateFormat babosTimeFormat = new SimpleDateFormat("MMddHHmmyyyy");
	private SimpleDateFormat localTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	
	public BABosTimeUtils()
	{
		TimeZone local = TimeZone.getDefault();
		logger.info("TimeZone: " + local.getID());
		
		babosTimeFormat.setTimeZone(local);
		localTimeFormat.setTimeZone(local);
	}

	public String getTime(IFileTransfer fileTransfer)
	{
		try
		{
			fileTransfer.connect();
			String result = fileTransfer.commitCommand(COMMAND_GET_TIME);
			return result;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			fileTransfer.disconnect();
		}
		
		return "";
	}

	public boolean setTime(IFileTransfer fileTransfer, String value)
	{
		try
		{
			Date current = localTimeFormat.parse(value);
			// Reorders the fields to month, day, hour, minute, year, the argument layout the date
			// command takes for setting the time.
			String toWrite = babosTimeFormat.format(current);
			
			fileTransfer.connect();
			fileTransfer.commitCommand(COMMAND_DATE + " " + toWrite);
			// hwclock -w copies the newly set system time into the hardware clock, and -u stores
			// it as UTC.
			fileTransfer.commitCommand(COMMAND_SET_BIOS_TIME);
			
			// Success only means no exception was thrown; the command output is not inspected.
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
		finally
		{
			fileTransfer.disconnect();
		}
		
		return false;
	}
	
	public String format(Date date)
	{
		return localTimeFormat.format(date);
	}

	public boolean isValid(String value)
	{
		/*
		 * 01-31 dd
		 * 01-12 mm
		 * yyyy
		 * 00-23 hh
		 * 00-59 mm
		 */
		String timeFormat = "^(0[1-9]|[12][0-9]|3[01])\\.(0[1-9]|1[0-2])\\.(\\d{4}) ([0-1][0-9]|2[0-3]):([0-5][0-9])$";
		return value.matches(timeFormat);
	}
}
