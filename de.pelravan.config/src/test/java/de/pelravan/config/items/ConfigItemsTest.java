/*
 * Builds single config items from the configItem elements of the loaded config.xml on a real SWT
 * shell and drives their widgets. Text, checkbox, spinner and password fields are set, then
 * isValid, getErrorMessage and saveDataToPool are checked against the data pool. The DHCP test
 * shows one item's listener enabling or disabling others. The last test checks how a missing value
 * gets its default together with one controller message. A ManagerPlugin is constructed before the
 * shell in each test.
 */
package de.pelravan.config.items;

import static org.junit.jupiter.api.Assertions.*;

import de.pelravan.config.DeviceFixture;
import de.pelravan.manager.ManagerPlugin;

import java.util.List;
import java.util.stream.Collectors;

import org.dom4j.Element;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The config items as the pages build them from the device's config.xml.
 */
class ConfigItemsTest extends DeviceFixture {
	private Shell shell;

	@BeforeEach
	void openShell() {
		new ManagerPlugin();
		shell = new Shell(Display.getDefault());
	}

	@AfterEach
	void closeShell() {
		shell.dispose();
	}

	private AbstractConfigItem item(String path) throws Exception {
		// XPath picks the configItem whose editor path matches, and getConfigItem builds its
		// widgets into the shared shell.
		Element element = (Element) controller.getRootElement().selectSingleNode("//configItem[editor/path='" + path + "']");
		return (AbstractConfigItem) controller.getConfigItem(element, shell, true);
	}

	@Test
	void dotDecimalChecksIpAndNetmask() throws Exception {
		ConfigItemDotDecimal netmask = (ConfigItemDotDecimal) item("[if][eth0][netmask]");
		assertEquals("255.255.255.0", netmask.text.getText());
		netmask.text.setText("255.0.255.0");
		assertFalse(netmask.isValid());
		assertEquals("Invalid format as Subnet-Mask", netmask.getErrorMessage());
		// Too few octets fail as well.
		netmask.text.setText("255.255");
		assertFalse(netmask.isValid());
		netmask.text.setText("255.255.0.0");
		assertTrue(netmask.isValid());
		assertNull(netmask.getErrorMessage());

		ConfigItemDotDecimal address = (ConfigItemDotDecimal) item("[if][eth0][address]");
		address.text.setText("192.168.1.256");
		assertFalse(address.isValid());
		assertEquals("Invalid dot-decimal format as IP address", address.getErrorMessage());
		address.text.setText("");
		assertFalse(address.isValid());
		// The text field filters typed characters, so letters never get in and the text stays
		// empty.
		address.text.setText("a.b");
		assertEquals("", address.text.getText(), "letters are refused");

		ConfigItemDotDecimal gateway = (ConfigItemDotDecimal) item("[if][eth0][gateway]");
		gateway.text.setText("");
		// The gateway accepts an empty value while the address does not, as the item's emptyValid
		// setting allows.
		assertTrue(gateway.isValid(), "emptyValid");
	}

	@Test
	void physicalAddressShowsDottedAndStoresTheInteger() throws Exception {
		ConfigItemEibPhysAddr address = (ConfigItemEibPhysAddr) item("[eibd][eibd][physaddr]");
		assertEquals("1.1.1", address.text.getText());
		address.text.setText("15.15.255");
		assertTrue(address.isValid());
		address.saveDataToPool();
		// The dotted 15.15.255 is stored as the integer 65535, while 16.0.1 and 1.1.256 are
		// refused.
		assertEquals("65535", value("[eibd][eibd][physaddr]"));
		address.text.setText("16.0.1");
		assertFalse(address.isValid());
		assertEquals("Invalid physical address format", address.getErrorMessage());
		address.text.setText("1.1.256");
		assertFalse(address.isValid());
	}

	@Test
	void dhcpListenerSwitchesTheAddressFields() throws Exception {
		ConfigItemDotDecimal address = (ConfigItemDotDecimal) item("[if][eth0][address]");
		ConfigItemCheckBox dhcp = (ConfigItemCheckBox) item("[if][eth0][dhcp]");
		assertTrue(address.text.isEnabled());

		dhcp.checkbox.setSelection(true);
		// setSelection alone fires no event, so the Selection event is sent by hand to run the
		// DHCP listener.
		dhcp.checkbox.notifyListeners(SWT.Selection, new Event());
		assertFalse(address.text.isEnabled());
		// The listener switches off data items in the pool as well as widgets; the gateway item is
		// disabled too.
		assertFalse(controller.getDataPool().getDataItem("[if][eth0][gateway]").isEnabled());
		address.text.setText("");
		// A disabled item passes validation even with an empty address.
		assertTrue(address.isValid(), "a disabled item is valid");
		dhcp.saveDataToPool();
		assertEquals("true", value("[if][eth0][dhcp]"));

		dhcp.checkbox.setSelection(false);
		dhcp.checkbox.notifyListeners(SWT.Selection, new Event());
		assertTrue(address.text.isEnabled());

		item("[motd][content]");
		// The multiline item adds its Text as the shell's last child, and that is how the test
		// finds it.
		Text motd = (Text) shell.getChildren()[shell.getChildren().length - 1];
		assertTrue(motd.isEnabled());
		controller.getDataPool().getDataItem("[motd][content]").setEnabled(false);
		// Disabling the data item in the pool disables the widget shown for it.
		assertFalse(motd.isEnabled(), "a disabled multiline item");
	}

	@Test
	void editorsReadAndWriteTheirValues() throws Exception {
		ConfigItemCheckBox enabled = (ConfigItemCheckBox) item("[eibd][eibd][enabled]");
		// The checkbox maps the stored 'yes' to selected and writes 'no' when cleared, following
		// the item's valueTrue setting.
		assertTrue(enabled.checkbox.getSelection(), "valueTrue yes");
		enabled.checkbox.setSelection(false);
		enabled.saveDataToPool();
		assertEquals("no", value("[eibd][eibd][enabled]"));

		ConfigItemSpinner trace = (ConfigItemSpinner) item("[eibd][eibd][tracelevel]");
		assertEquals(2, trace.spinner.getSelection());
		trace.spinner.setSelection(9);
		trace.saveDataToPool();
		// SWT clamps setSelection to the spinner's maximum, so 9 is stored as 7.
		assertEquals("7", value("[eibd][eibd][tracelevel]"), "max 7");

		Element port = org.dom4j.DocumentHelper.parseText("<configItem><label><title>Port</title></label><editor><class minVersion='1.0.0'>"
				+ "de.pelravan.config.items.ConfigItemSpinner</class><path>[eibd][eibd][port]</path><default>3671</default>"
				+ "<min>1024</min><max>65535</max></editor></configItem>").getRootElement();
		ConfigItemSpinner portSpinner = (ConfigItemSpinner) controller.getConfigItem(port, shell, true);
		assertEquals(1024, portSpinner.spinner.getMinimum());
		// The spinner takes min, max and default from its own element; here it shows the default
		// 3671.
		assertEquals(3671, portSpinner.spinner.getSelection());

		ConfigItemPassword password = (ConfigItemPassword) item("[web][web][password]");
		assertTrue(password.isValid());
		password.inputRepeatPassword.setText("other");
		assertFalse(password.isValid());
		// Changing only the repeat field makes the two entries differ.
		assertEquals("The passwords are different", password.getErrorMessage());

		ConfigItemText hostname = (ConfigItemText) item("[hostname][content]");
		hostname.text.setText("bad name");
		assertFalse(hostname.isValid());
		assertEquals("Only letters, digits and '-' are allowed", hostname.getErrorMessage());
		hostname.text.setText(" box ");
		assertTrue(hostname.isValid());
		hostname.saveDataToPool();
		// Surrounding spaces are accepted and trimmed before the value is stored, while an inner
		// space fails.
		assertEquals("box", value("[hostname][content]"));

		// validateData includes the password item built above, at level 4 with its title and error
		// message; level-0 messages are filtered out.
		assertEquals(List.of("4 Web password: The passwords are different"), controller.validateData().stream()
				.filter(m -> m.getLevel() > 0).map(m -> m.getLevel() + " " + m.getTitle() + ": " + m.getMessage()).collect(Collectors.toList()));
	}

	@Test
	void missingValueGetsItsDefaultAndOneWarning() throws Exception {
		ConfigItemText location = (ConfigItemText) item("[eibd][eibd][location]");
		assertEquals("Office", location.text.getText());
		// The missing value gives exactly one level-2 message that names the item's label.
		assertEquals(1, controller.getMessages().size());
		assertEquals(2, controller.getMessages().get(0).getLevel());
		assertEquals("Unable to load data for 'Location'!", controller.getMessages().get(0).getTitle());
		controller.clearMessages();
		item("[eibd][eibd][logfile]");
		// An item whose value exists adds no message.
		assertTrue(controller.getMessages().isEmpty());
	}
}
