/*
 * Stand-in for the Sismon client library: each event or metric goes to the Sismon host as one
 * plain text UDP datagram, a line "<application> <level> <category> <message>" or
 * "<application> <metric> <value>". Before init it sends nothing.
 */
package dallevik.logging;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * Reports events and metrics of this application to the Sismon monitoring server.
 */
public class SismonLogger {

	private static final Logger log = Logger.getLogger(SismonLogger.class);
	private static final SismonLogger instance = new SismonLogger();

	private String appName;
	private InetSocketAddress server;
	private DatagramSocket socket;

	public static SismonLogger getInstance() {
		return instance;
	}

	public synchronized void init(String appName, String host, int port) throws SocketException {
		this.appName = appName;
		server = new InetSocketAddress(host, port);
		socket = new DatagramSocket();
	}

	public void normal(Category category, String message) {
		send("NORMAL " + category + " " + message);
	}

	public void warning(Category category, String message) {
		send("WARNING " + category + " " + message);
	}

	public void sendMetric(String name, int value) {
		send(name + " " + value);
	}

	private synchronized void send(String text) {
		if (socket == null) return;
		byte[] data = (appName + " " + text + "\n").getBytes(StandardCharsets.UTF_8);
		try {
			socket.send(new DatagramPacket(data, data.length, server));
		} catch (IOException e) {
			log.warn("Sismon message not sent: " + e.getMessage());
		}
	}
}
