/*
 * Each test starts Main in a child JVM with a temporary configuration file, waits for it to exit,
 * and checks the exit status and the merged console output. The Sismon test also listens on a
 * local UDP socket and reads the datagrams the child sent while it ran.
 */
package dallevik.apptemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Starts Main as the program is started, in its own JVM, since it calls System.exit.
 */
public class MainTest {

	private static final String APP = "-Dmain.class.name=dallevik.apptemplate.test.TestApp";
	private static final String LOG = "log4j.rootLogger=INFO, console\n"
			+ "log4j.appender.console=org.apache.log4j.ConsoleAppender\n"
			+ "log4j.appender.console.layout=org.apache.log4j.SimpleLayout\n";
	private static final String H2 = "database.driver=org.h2.Driver\ndatabase.url=jdbc:h2:mem:t\n"
			+ "database.user=sa\ndatabase.pwd=secret\ntestapp.integer=2\ntestapp.float=0\n";

	/**
	 * Runs Main with the JVM options and "-f" followed by a file of LOG and cfg, or by nothing when
	 * cfg is null; checks the exit status and returns the output.
	 */
	private static String run(int status, String cfg, String... jvmOptions) throws Exception {
		// The child uses this JVM's java binary and class path, so Main and TestApp resolve as in
		// the tests.
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
		// JVM options go before the main class name, so -D options become system properties, not
		// program arguments.
		command.addAll(Arrays.asList(jvmOptions));
		command.addAll(Arrays.asList(Main.class.getName(), "-f"));
		// With cfg null "-f" is the last argument, which is the start error checked in
		// logsStartErrors.
		if (cfg != null) {
			File file = File.createTempFile("application", ".properties");
			file.deleteOnExit();
			// LOG comes first in every file; its SimpleLayout console lines give the "LEVEL -
			// message" form matched below, e.g. "WARN - No connection to default".
			Files.write(file.toPath(), (LOG + cfg).getBytes(StandardCharsets.UTF_8));
			command.add(file.getPath());
		}
		// stderr is merged into stdout, so a single read returns everything the child printed.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// The timeout fails the test instead of hanging it when the child never exits.
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The child's output is the assertion message, so a wrong status shows its log.
		assertEquals(output, status, process.exitValue());
		return output;
	}

	@Test
	public void startsTestApp() throws Exception {
		// Two sleeps of 0.8 s keep the run alive about 1.6 s, enough for the counter built with
		// period 1 to report once.
		String output = run(0, "testapp.integer=3\ntestapp.float=0.8\n", APP);
		// The settings appear in the "key = value" form of BaseSettings.print.
		assertTrue(output, output.contains("testapp.integer = 3"));
		assertTrue(output, output.contains("testapp.float = 0.8"));
		assertTrue(output, output.contains("Starting dallevik.apptemplate.test.TestApp"));
		assertTrue(output, output.contains("Operation 3"));
		assertTrue(output, output.matches("(?s).*\\d operazioni in 1 secondi.*"));
	}

	@Test
	public void logsStartErrors() throws Exception {
		// Neither the APP option nor any main class is given, so Main exits with status 1.
		String output = run(1, "");
		assertTrue(output, output.matches("(?s).*ERROR .*main.class.name system property not set.*"));
		output = run(1, null, APP);
		assertTrue(output, output.matches("(?s).*ERROR .*Found '-f' parameter but not a configuration file.*"));
	}

	@Test
	public void reportsToSismon() throws Exception {
		// Port 0 lets the system pick a free port; binding to loopback keeps the datagrams local.
		try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			// The 500 ms timeout is the only way receive stops, once no datagram arrives for that
			// long.
			server.setSoTimeout(500);
			String sismon = "sismon.host=127.0.0.1\nsismon.port=" + server.getLocalPort() + "\n";
			
			run(0, sismon + "sismon.enabled=true\nsismon.alive.notifier.period=1\ntestapp.integer=3\ntestapp.float=0.8\n",
					APP, "-Dapplication.instance.id=t1");
			String received = receive(server);
			assertTrue(received, received.contains("TestApp_t1 NORMAL Startup Starting dallevik.apptemplate.test.TestApp\n"));
			assertTrue(received, received.contains("TestApp_t1 ALIVE 1\n"));
			assertTrue(received, received.matches("(?s).*TestApp_t1 testapp.operations \\d\n.*"));
			assertTrue(received, received.contains("TestApp_t1 WARNING Shutdown Shutting down\n"));
			assertTrue(received, received.contains("TestApp_t1 ALIVE 0\n"));
			
			// An instance id of "false" drops the suffix, leaving "TestApp".
			run(0, sismon + "sismon.enabled=true\n", APP, "-Dapplication.instance.id=false");
			assertTrue(receive(server).startsWith("TestApp NORMAL Startup"));
			run(0, sismon + "sismon.enabled=true\n", APP);
			// With no instance id the suffix is the host name, its dots turned into underscores.
			String host = InetAddress.getLocalHost().getHostName().replace('.', '_');
			assertTrue(receive(server).startsWith("TestApp_" + host + " NORMAL Startup"));
			run(0, sismon + "sismon.enabled=false\n", APP);
			// With Sismon disabled nothing arrives, so receive returns an empty string after the
			// timeout.
			assertEquals("", receive(server));
		}
	}

	/**
	 * @return The datagrams the socket holds.
	 */
	private static String receive(DatagramSocket server) throws Exception {
		StringBuilder received = new StringBuilder();
		try {
			while (true) {
				// A datagram longer than 1024 bytes would be cut at 1024.
				DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
				server.receive(packet);
				received.append(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
			}
		} catch (SocketTimeoutException e) {
			return received.toString();
		}
	}

	@Test
	public void runsOnDataSources() throws Exception {
		// Each data source configuration must run the two operations of H2, with no wait since
		// testapp.float is 0.
		for (String cfg : new String[] { "datasource.class=dallevik.apptemplate.db.DefaultDataSource\n",
				"datasource.class=dallevik.apptemplate.db.DefaultDataSource\ndatabase.defaultds.singleconn=true\n",
				"datasource.class=dallevik.apptemplate.db.PoolingDataSource\n" }) {
			String output = run(0, H2 + cfg, APP);
			assertTrue(output, output.contains("Operation 2: select 1 = 1"));
			assertTrue(output, output.contains("database.pwd = ****"));
			// The password must not appear anywhere, only as "****".
			assertFalse(output, output.contains("secret"));
		}
		
		// This database.url follows the one in H2, and Properties keeps the last value of a
		// repeated key. IFEXISTS=TRUE stops H2 from creating the database, so both tries fail 10
		// ms apart. The status is still 0 because shutdown is not enabled.
		String output = run(0, H2 + "datasource.class=dallevik.apptemplate.db.DefaultDataSource\n"
				+ "database.url=jdbc:h2:./target/missing;IFEXISTS=TRUE\n"
				+ "database.reconnection.try.num=2\ndatabase.reconnection.interval=10\n", APP);
		assertTrue(output, output.contains("WARN - No connection to default: Database"));
		assertTrue(output, output.contains("ERROR - No connection to default after 2 tries"));
		
		int closedPort;
		// The port is bound and then released, so nothing is likely listening on it.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		output = run(0, H2 + "datasource.class=dallevik.apptemplate.db.OraDataSource\n"
				+ "database.url=jdbc:oracle:thin:@//localhost:" + closedPort + "/XE\n"
				+ "database.reconnection.try.num=1\n", APP);
		assertTrue(output, output.contains("ORA-"));
	}
}
