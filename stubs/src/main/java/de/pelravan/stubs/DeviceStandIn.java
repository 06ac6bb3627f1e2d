/*
 * A stand-in for the KNXeasy device, not the device: an SSH server on 127.0.0.1 that serves by
 * SFTP a fresh copy of the device folder kept in stubs/device, and answers the commands the
 * Manager sends. It runs nothing on this machine: every command, and each line of a script it is
 * told to run, is appended to commands.log in its work folder and succeeds; /bin/date reads and
 * sets the stand-in's own clock.
 */
package de.pelravan.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public class DeviceStandIn {

	private final Path root;
	private final SshServer server = SshServer.setUpDefaultServer();
	/** The stand-in's clock is the machine's clock plus this offset. */
	private Duration clockOffset = Duration.ZERO;

	/**
	 * Copies the device folder into workDir (replacing what was there) and zips its config.xml
	 * into /etc/manager/config.xml.zip.
	 */
	public DeviceStandIn(Path deviceFolder, Path workDir, int port, String password) throws IOException {
		this.root = workDir.toAbsolutePath();
		deleteTree(root);
		try (Stream<Path> files = Files.walk(deviceFolder)) {
			for (Path source : (Iterable<Path>) files::iterator) {
				Path target = root.resolve(deviceFolder.relativize(source).toString());
				if (Files.isDirectory(source))
					Files.createDirectories(target);
				else
					Files.copy(source, target);
			}
		}
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(root.resolve("etc/manager/config.xml.zip")))) {
			zip.putNextEntry(new ZipEntry("config.xml"));
			Files.copy(root.resolve("etc/manager/config.xml"), zip);
		}
		server.setHost("127.0.0.1");
		server.setPort(port);
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(root.resolveSibling(root.getFileName() + ".hostkey")));
		server.setPasswordAuthenticator((user, given, session) -> "root".equals(user) && password.equals(given));
		server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(root));
		server.setCommandFactory((channel, command) -> new DeviceCommand(command));
	}

	public DeviceStandIn start() throws IOException {
		server.start();
		return this;
	}

	public void stop() throws IOException {
		server.stop(true);
	}

	/** The port it listens on; with port 0 the one the system chose. */
	public int getPort() {
		return ((java.net.InetSocketAddress) server.getBoundAddresses().iterator().next()).getPort();
	}

	public Path getRoot() {
		return root;
	}

	public LocalDateTime now() {
		return LocalDateTime.now().plus(clockOffset);
	}

	/** Runs a command as the device would and returns what it prints. */
	synchronized String run(String command) throws IOException {
		log(command);
		String[] words = command.trim().split("\\s+", 2);
		if (words[0].equals("/bin/date") && words.length > 1 && words[1].startsWith("+"))
			return now().format(DateTimeFormatter.ofPattern(dateFormat(words[1].substring(1)))) + "\n";
		if (words[0].equals("/bin/date") && words.length > 1)
			clockOffset = Duration.between(LocalDateTime.now(), LocalDateTime.parse(words[1], DateTimeFormatter.ofPattern("MMddHHmmyyyy")));
		Path script = root.resolve(words[0].substring(1));
		if (words[0].startsWith("/etc/manager/") && Files.isRegularFile(script)) {
			for (String line : Files.readAllLines(script, StandardCharsets.ISO_8859_1))
				log("  " + line);
		}
		return "";
	}

	/** Turns a date(1) format such as "%d.%m.%Y %H:%M" (quotes allowed) into a Java pattern. */
	private static String dateFormat(String format) {
		return format.replace("\"", "").replace("'", "").replace("%d", "dd").replace("%m", "MM").replace("%Y", "yyyy")
				.replace("%H", "HH").replace("%M", "mm").replace("%S", "ss");
	}

	private void log(String line) throws IOException {
		Files.write(root.resolve("commands.log"), List.of(line), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	private static void deleteTree(Path dir) throws IOException {
		if (!Files.exists(dir))
			return;
		try (Stream<Path> files = Files.walk(dir)) {
			for (Path p : (Iterable<Path>) files.sorted((a, b) -> b.compareTo(a))::iterator)
				Files.delete(p);
		}
	}

	private class DeviceCommand implements Command {
		private final String command;
		private OutputStream out;
		private ExitCallback exit;

		DeviceCommand(String command) {
			this.command = command;
		}

		public void start(ChannelSession channel, Environment env) throws IOException {
			out.write(run(command).getBytes(StandardCharsets.UTF_8));
			out.flush();
			exit.onExit(0);
		}

		public void setOutputStream(OutputStream out) {
			this.out = out;
		}

		public void setExitCallback(ExitCallback callback) {
			this.exit = callback;
		}

		public void setInputStream(InputStream in) {
		}

		public void setErrorStream(OutputStream err) {
		}

		public void destroy(ChannelSession channel) {
		}
	}

	/**
	 * Settings: device.port (2222), device.password (knxeasy), device.folder (stubs/device),
	 * device.work (stubs/target/device).
	 */
	public static void main(String[] args) throws Exception {
		DeviceStandIn device = new DeviceStandIn(Paths.get(System.getProperty("device.folder", "stubs/device")),
				Paths.get(System.getProperty("device.work", "stubs/target/device")),
				Integer.getInteger("device.port", 2222), System.getProperty("device.password", "knxeasy")).start();
		System.out.println("Device stand-in on 127.0.0.1:" + device.getPort() + ", user root, files in " + device.getRoot());
		Thread.currentThread().join();
	}
}
