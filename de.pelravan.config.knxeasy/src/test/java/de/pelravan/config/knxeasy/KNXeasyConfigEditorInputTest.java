/*
 * Runs KNXeasyConfigEditorInput against a local DeviceStandIn started fresh for each test. A
 * correct login loads the device configuration into the config controller, while a wrong password
 * or an unresolvable host makes loadConfiguration throw. Every input is built through input(),
 * which logs in as root on the port the device reports.
 */
package de.pelravan.config.knxeasy;

import static org.junit.jupiter.api.Assertions.*;

import de.pelravan.stubs.DeviceStandIn;
import de.pelravan.utils.LoginData;

import java.net.UnknownHostException;
import java.nio.file.Paths;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class KNXeasyConfigEditorInputTest {
	private DeviceStandIn device;

	@BeforeEach
	void startDevice() throws Exception {
		// Port 0 is passed in and the real port is read back through getPort, so the device must
		// be started before input() is called.
		device = new DeviceStandIn(Paths.get("../stubs/device"), Paths.get("target/device"), 0, "knxeasy").start();
	}

	@AfterEach
	void stopDevice() throws Exception {
		device.stop();
	}

	private KNXeasyConfigEditorInput input(String host, String password) {
		return new KNXeasyConfigEditorInput(new LoginData(host, device.getPort(), "root", password));
	}

	@Test
	void loadsTheDeviceConfiguration() throws Exception {
		KNXeasyConfigEditorInput input = input("127.0.0.1", "knxeasy");
		input.loadConfiguration(new NullProgressMonitor());
		assertEquals(4, input.getConfigController().getPages().size());
		assertEquals("192.168.1.2", input.getConfigController().getDataPool().getDataItem("[if][eth0][address]").getValue());
	}

	@Test
	void refusesAWrongPasswordAndAnUnknownHost() {
		Exception e = assertThrows(Exception.class, () -> input("127.0.0.1", "wrong").loadConfiguration(new NullProgressMonitor()));
		// A wrong password shows up as an SSH authentication error, which is recognised by its
		// message prefix.
		assertTrue(e.getMessage().startsWith("Auth fail"), e.getMessage());
		assertThrows(UnknownHostException.class, () -> input("no-such-device.invalid", "knxeasy").loadConfiguration(new NullProgressMonitor()));
	}
}
