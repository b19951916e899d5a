/*
 * Stand-in for the Sismon client library's alive notifier.
 */
package dallevik.sismon;

import dallevik.logging.SismonLogger;

/**
 * Thread that sends the metric ALIVE with value 1 to Sismon every period.
 */
public class AliveNotifier extends Thread {

	private final long periodMillis;

	public AliveNotifier(long periodMillis) {
		this.periodMillis = periodMillis;
		setDaemon(true);
	}

	public void run() {
		while (true) {
			SismonLogger.getInstance().sendMetric("ALIVE", 1);
			try {
				Thread.sleep(periodMillis);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
