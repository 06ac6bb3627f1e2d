/*
 * Base class for the controller and item tests. Before each test it starts a device in a target
 * directory of its own for each test class, opens an SSH file transfer to it as root, and loads
 * the controller from the device's zipped config.xml. value, set and deviceFile let tests read and
 * change the data pool and read device files straight from disk.
 */
package de.pelravan.config;

import de.pelravan.net.ssh.SshFileTransfer;
import de.pelravan.net.utils.jsch.UserInfoPrepared;
import de.pelravan.stubs.DeviceStandIn;

import java.net.InetAddress;
import java.nio.file.Paths;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts a fresh device stand-in and loads its config.xml the way the KNXeasy plug-in does.
 */
public abstract class DeviceFixture {
	protected DeviceStandIn device;
	protected SshFileTransfer transfer;
	protected ConfigController controller;

	@BeforeEach
	void startDevice() throws Exception {
		device = new DeviceStandIn(Paths.get("../stubs/device"), Paths.get("target/device-" + getClass().getSimpleName()), 0, "knxeasy").start();
		transfer = new SshFileTransfer(InetAddress.getByName("127.0.0.1"), device.getPort(), "root", new UserInfoPrepared("knxeasy", null));
		controller = load();
	}

	protected ConfigController load() throws Exception {
		ZipInputStream zis = new ZipInputStream(transfer.getInputStream("/etc/manager/config.xml.zip"));
		// This moves the stream to the first zip entry, and the controller reads the config from
		// there.
		zis.getNextEntry();
		ConfigController loaded = new ConfigController(zis, transfer);
		// load leaves the transfer disconnected; the teardown disconnects it once more.
		transfer.disconnect();
		return loaded;
	}

	@AfterEach
	void stopDevice() throws Exception {
		transfer.disconnect();
		device.stop();
	}

	protected String value(String path) {
		return controller.getDataPool().getDataItem(path).getValue();
	}

	protected void set(String path, String value) {
		controller.getDataPool().getDataItem(path).setValue(value, false);
	}

	protected String deviceFile(String path) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(device.getRoot().resolve(path.substring(1))), "ISO-8859-1");
	}
}
