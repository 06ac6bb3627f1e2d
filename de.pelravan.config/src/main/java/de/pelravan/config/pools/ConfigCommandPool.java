package de.pelravan.config.pools;

import de.pelravan.net.files.IFileTransfer;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * holds the SystemConfig commands.
 */

public class ConfigCommandPool {
	
	// Member for logging.
	private static final Logger logger = Logger.getLogger(ConfigCommandPool.class);

	/**
	 * Command definitions, looked up by link when commands are submitted; setCommands must run
	 * before submitCommands.
	 */
	private Element commands;
	private IFileTransfer fileTransfer;

	/**
	 * @param fileTransfer the transfer used to write and run the commands
	 */
	public ConfigCommandPool(IFileTransfer fileTransfer) {
		this.fileTransfer = fileTransfer;
	}

	/**
	 * @param commands the commands to set
	 */
	public void setCommands(Element commands) {
		this.commands = commands;
	}

	/**
	 * Writes the commands of the highest level found among the given links
	 * into a script on the target and runs it.
	 * 
	 * @param cmdLinks the cmdLink elements naming the commands
	 * @return <code>false</code> if writing or running the commands failed
	 */
	public boolean submitCommands(List<Element> cmdLinks) {
		// The map is rebuilt on every call, so a later cmd with the same link overwrites an
		// earlier one.
		HashMap<String, Element> cmdMap = new HashMap<String, Element>();
		for(Element cmd : commands.elements("cmd")) {
			cmdMap.put(cmd.attributeValue("link"), cmd);
		}
		int cmdLevel;
		int currentLevel = 0;
		String cmdLink;
		Element cmdElement;
		String cmdString;
		StringBuffer applyCommands = new StringBuffer();
		for(Element cmdLinkElement : cmdLinks) {
			cmdLink = cmdLinkElement.getText();
			cmdElement = cmdMap.get(cmdLink);
			if(cmdElement != null) {
				// The level attribute must parse as an int; a bad value throws here, outside the
				// try below.
				cmdLevel = Integer.parseInt(cmdElement.attributeValue("level"));
				if(cmdLevel >= currentLevel) {
					// Only the highest level seen survives; for links at levels 1, 2, 1, 2 the
					// script holds just the two level-2 commands.
					if(cmdLevel > currentLevel) {
						// a higher level replaces all commands collected so far
						applyCommands = new StringBuffer();  
						currentLevel = cmdLevel;
					}
					cmdString = cmdElement.getText();
					applyCommands.append(cmdString + "\n");
				}
				// Removing the link makes a repeated cmdLink contribute its command only once.
				cmdMap.remove(cmdLink);
			}
		}
		String applyString = applyCommands.toString();

		// With nothing collected, no connection is made and the call reports success.
		if(applyString.length() != 0) {
			try {
				fileTransfer.connect();
				logger.info("writing applyString: " + applyString);
				OutputStream os = fileTransfer.getOutputStream("/etc/manager/apply_changes");
				OutputStreamWriter writer = new OutputStreamWriter(os, "ISO-8859-1");
				writer.write(applyString);
				writer.flush();
				os.close();
				logger.info("committing commands");
				// The script must be made executable before it can be run.
				fileTransfer.commitCommand("/bin/chmod +x /etc/manager/apply_changes");
				fileTransfer.commitCommand("/etc/manager/apply_changes >/dev/null </dev/null");
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				fileTransfer.disconnect();
			}
		}
		return true;
	}

}
