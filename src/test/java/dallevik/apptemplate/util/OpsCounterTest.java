/*
 * Checks that an OpsCounter's thread is a daemon and ends when interrupted.
 */
package dallevik.apptemplate.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class OpsCounterTest {

	@Test
	public void threadLetsTheJvmStop() throws Exception {
		// The instance is not kept, so its thread is found by a stack frame of OpsCounter.
		new OpsCounter(60, "test.operations");
		Thread.sleep(500);
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			if (Arrays.toString(entry.getValue()).contains(OpsCounter.class.getName())) {
				Thread thread = entry.getKey();
				assertTrue(thread.isDaemon());
				// Interrupting and joining for at most 5 seconds checks that the thread stops.
				thread.interrupt();
				thread.join(5000);
				assertFalse(thread.isAlive());
				return;
			}
		}
		fail("No counter thread");
	}
}
