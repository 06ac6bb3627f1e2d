/*
 * Exercises ConfigController against the device that DeviceFixture serves. The tests cover loading
 * each configured file through its parser into the data pool, saving changed values back to device
 * files, running the apply commands of the highest change level, checking values through
 * validateData, and refusing unsupported config versions. Tests change values with set, call save
 * or validateData, then read the device's files straight from disk through deviceFile. Two tests
 * also cover BABosTimeUtils and the SSH file transfer on the same device.
 */
package de.pelravan.config;

import static org.junit.jupiter.api.Assertions.*;

import de.pelravan.config.items.utils.time.BABosTimeUtils;
import de.pelravan.manager.ui.messages.ResultMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.stream.Collectors;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;

class ConfigControllerTest extends DeviceFixture {

	@Test
	void loadsEveryFileThroughItsParser() {
		assertEquals("192.168.1.2", value("[if][eth0][address]"));
		assertEquals("false", value("[if][eth0][dhcp]"));
		assertEquals("192.168.1.1", value("[resolv][dns]"));
		assertEquals("knxeasy", value("[hostname][content]"));
		assertEquals("Welcome to the KNXeasy device.\nAuthorized access only.\n", value("[motd][content]"));
		// The physical address is stored in integer form; ConfigItemEibPhysAddr shows the same
		// value dotted.
		assertEquals("4353", value("[eibd][eibd][physaddr]"));
		assertEquals("bob", value("[users][user01][name]"));
		assertEquals(4, controller.getPages().size());
	}

	@Test
	void saveWritesChangedFilesRunsTheHighestCommandsAndKeepsTheHighestOnFinish() throws Exception {
		set("[if][eth0][address]", "192.168.1.5");
		set("[resolv][dns]", "10.0.0.1");
		set("[hostname][content]", "box");
		set("[eibd][eibd][tracelevel]", "5");
		set("[motd][content]", "Hello\n");

		// save returns the onFinish element of the highest change level among the containers that
		// changed.
		Element onFinish = controller.save();

		// [if] (level 2, close) comes before [eibd] (level 1, warning): the higher one stays
		assertEquals("close", ((Element) onFinish.elements().get(0)).getName());
		String interfaces = deviceFile("/etc/network/interfaces");
		assertTrue(interfaces.startsWith("auto lo\niface lo inet loopback\n\nauto eth0\niface eth0 inet static\n"), interfaces);
		assertTrue(interfaces.contains("\taddress 192.168.1.5\n\tnetmask 255.255.255.0\n"), interfaces);
		assertEquals("nameserver 10.0.0.1\nsearch local\n", deviceFile("/etc/resolv.conf"));
		assertEquals("box\n", deviceFile("/etc/hostname"));
		assertEquals("Hello\n", deviceFile("/etc/motd"));
		// Lines the parser does not change, such as the comment and the logfile, are written back
		// as they were around the new tracelevel.
		assertEquals("# EIB daemon settings\n[eibd]\n  physaddr=4353\n  tracelevel=5\n  enabled=yes\n  logfile=/var/log/eibd.log\n",
				deviceFile("/etc/knxeasy/eibd.ini"));
		assertEquals("[web]\nuser=admin\npassword=secret\n", deviceFile("/etc/knxeasy/web.ini"), "unchanged files stay");
		// only the commands of the highest level are written and run
		assertEquals("/etc/init.d/networking restart\n", deviceFile("/etc/manager/apply_changes"));
		String log = deviceFile("/commands.log");
		// The log shows the script being made executable and then run with output and input
		// detached, followed by the line the script itself ran.
		assertTrue(log.contains("/bin/chmod +x /etc/manager/apply_changes\n/etc/manager/apply_changes >/dev/null </dev/null\n  /etc/init.d/networking restart\n"), log);
		// Once save has written [if], the container no longer reports a change.
		assertFalse(controller.getDataPool().getDataContainer("[if]").dataChanged());
	}

	@Test
	void dhcpKeepsTheStaticParametersCommentedOut() throws Exception {
		set("[if][eth0][dhcp]", "true");
		controller.save();
		// With DHCP on, the stanza switches to inet dhcp and the address is commented out instead
		// of dropped, so reloading still finds it.
		assertTrue(deviceFile("/etc/network/interfaces").contains("iface eth0 inet dhcp\n\t#address 192.168.1.2\n"));

		controller = load();
		assertEquals("true", value("[if][eth0][dhcp]"));
		assertEquals("192.168.1.2", value("[if][eth0][address]"));
	}

	@Test
	void dataModelsKeepWhatTheyDoNotRead() throws Exception {
		// An inet6 stanza that the parser does not read is appended; it must still be there after
		// the save.
		write("/etc/network/interfaces", deviceFile("/etc/network/interfaces") + "iface eth0 inet6 static\n\taddress fe80::2\n");
		write("/etc/resolv.conf", "# M\u00fcnchen office\nnameserver 192.168.1.1\n");
		controller = load();
		assertEquals("192.168.1.2", value("[if][eth0][address]"));
		set("[if][eth0][netmask]", "255.255.0.0");
		set("[resolv][dns]", "10.0.0.1");
		controller.save();
		String interfaces = deviceFile("/etc/network/interfaces");
		assertTrue(interfaces.contains("iface eth0 inet static\n\taddress 192.168.1.2\n\tnetmask 255.255.0.0\n"), interfaces);
		assertTrue(interfaces.endsWith("iface eth0 inet6 static\naddress fe80::2\n"), interfaces);
		// The comment with a non-ASCII letter survives the parser's round trip; write and
		// deviceFile both use ISO-8859-1, so the compared bytes use the same encoding.
		assertEquals("# M\u00fcnchen office\nnameserver 10.0.0.1\n", deviceFile("/etc/resolv.conf"));
	}

	@Test
	void emptyValueIsFilledAndANestedChangeGivesItsOnFinish() throws Exception {
		write("/etc/knxeasy/port.conf", "port=\n");
		// A minimal config: one ReplacementDataModel file whose pattern captures the port digits,
		// and an apply tree in which the [port] change sits nested inside the [eibd] change with
		// its own level-1 onFinish.
		controller = new ConfigController(xml("<config version='1.0.2'><files><file><key>port</key><path>/etc/knxeasy/port.conf</path>"
				+ "<encoding>ISO-8859-1</encoding><parser><class minVersion='1.0.0'>de.pelravan.config.data.model.ReplacementDataModel</class>"
				+ "<pattern key='port'>^port=(\\d*)$</pattern></parser></file></files><commands/><apply><change><path>[eibd]</path>"
				+ "<change><path>[port]</path><onFinish level='1'><warning>Port changed</warning></onFinish></change></change></apply></config>"), transfer);
		set("[port][port]", "3671");
		Element onFinish = controller.save();
		assertEquals("port=3671\n", deviceFile("/etc/knxeasy/port.conf"));
		// Although it is nested, the [port] change's onFinish is what save returns.
		assertEquals("Port changed", onFinish.elementText("warning"));
	}

	private void write(String path, String text) throws Exception {
		// Device paths are absolute; dropping the leading slash resolves them under the device
		// root.
		java.nio.file.Files.write(device.getRoot().resolve(path.substring(1)), text.getBytes("ISO-8859-1"));
	}

	@Test
	void networkGroupChecksTheAddressesAndFillsInNetworkAndBroadcast() {
		set("[if][eth0][address]", "10.1.2.3");
		set("[if][eth0][netmask]", "255.255.0.0");
		set("[if][eth0][gateway]", "10.1.0.1");
		assertEquals(List.of("0 No errors found!"), titles(controller.validateData()));
		assertEquals("10.1.0.0", value("[if][eth0][network]"));
		assertEquals("10.1.255.255", value("[if][eth0][broadcast]"));

		set("[if][eth0][gateway]", "10.1.255.255");
		assertEquals(List.of("4 Gateway not reachable from this IP address and netmask"), titles(controller.validateData()));
		set("[if][eth0][gateway]", "192.168.1.1");
		assertEquals(List.of("4 Gateway not reachable from this IP address and netmask"), titles(controller.validateData()));

		set("[if][eth0][gateway]", "");
		set("[resolv][dns]", "");
		// An empty gateway and an empty DNS server give only level-1 messages, reported in this
		// order.
		assertEquals(List.of("1 Empty gateway", "1 Empty DNS server"), titles(controller.validateData()));

		set("[if][eth0][netmask]", "255.0.255.0");
		assertEquals(List.of("4 Invalid format for netmask", "1 Empty gateway", "1 Empty DNS server"), titles(controller.validateData()));

		set("[if][eth0][dhcp]", "true");
		// Switching DHCP on clears every earlier message, the empty DNS server included.
		assertEquals(List.of("0 No errors found!"), titles(controller.validateData()));
	}

	private List<String> titles(List<ResultMessage> messages) {
		return messages.stream().map(m -> m.getLevel() + " " + m.getTitle()).collect(Collectors.toList());
	}

	@Test
	void refusesConfigVersionsOutOfRangeAndOutdatedClasses() {
		Exception e = assertThrows(Exception.class, () -> new ConfigController(xml("<config version='1.0.3'/>"), transfer));
		// 1.0.3 lies above the versions this controller accepts and 0.9.0 below them; both throw.
		assertEquals("Unable to open device configuration. Please update your Manager.", e.getMessage());
		assertThrows(Exception.class, () -> new ConfigController(xml("<config version='0.9.0'/>"), transfer));
		// A class asking for minVersion 1.0.1 is refused even though config version 1.0.2 itself
		// is accepted.
		e = assertThrows(Exception.class, () -> new ConfigController(
				xml("<config version='1.0.2'><pages><class minVersion='1.0.1'>de.pelravan.config.pages.GenericPage</class></pages></config>"), transfer));
		assertEquals("Some configuration classes are outdated. Please update your Manager.", e.getMessage());
	}

	private ByteArrayInputStream xml(String text) {
		return new ByteArrayInputStream(text.getBytes());
	}

	@Test
	void deviceClockIsReadAndSet() throws Exception {
		BABosTimeUtils time = new BABosTimeUtils();
		String now = time.getTime(transfer);
		assertTrue(time.isValid(now), now);

		assertFalse(time.setTime(transfer, "tomorrow"));
		time.setTime(transfer, "01.02.2030 10:20");
		assertEquals(2030, device.now().getYear());
		assertTrue(time.getTime(transfer).startsWith("01.02.2030 10:2"));
		// The date goes out as MMDDhhmmYYYY, here 020110202030 for 01.02.2030 10:20, and the
		// hardware clock is written after it.
		assertTrue(deviceFile("/commands.log").contains("/bin/date 020110202030\nhwclock -u -w\n"));
	}

	@Test
	void fileTransferUploadsDownloadsAndDeletes() throws Exception {
		transfer.upload(new ByteArrayInputStream("firmware".getBytes()), "/tmp/firmware.bin");
		assertEquals(8, transfer.getFileInformation("/tmp/firmware.bin").getSize());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		transfer.download("/tmp/firmware.bin", out);
		assertEquals("firmware", out.toString());
		transfer.rm("/tmp/firmware.bin");
		assertFalse(transfer.getFileInformation("/tmp/firmware.bin").exists());
		// After rm, getFileInformation reports a missing file and getInputStream returns null.
		assertNull(transfer.getInputStream("/tmp/firmware.bin"));
	}
}
