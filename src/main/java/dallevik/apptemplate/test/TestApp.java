/*
 * Runs the application body as a counted loop: mainLoop opens the default connection only when a
 * data source class is set, then each pass either just logs or runs "select 1" on that connection.
 * The connection is kept in a field so that cleanup can close it after mainLoop ends.
 */
package dallevik.apptemplate.test;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.log4j.Logger;

import dallevik.apptemplate.Template;
import dallevik.apptemplate.cfg.BaseSettings;
import dallevik.apptemplate.util.OpsCounter;
import dallevik.mobiworkdb.ds.DataSources;

/**
 * Test application: runs testapp.integer operations testapp.float seconds apart, each a round
 * trip on the default data source when one is configured, and counts them.
 */
public class TestApp extends Template {

	private static final Logger log = Logger.getLogger(TestApp.class);
	
	private Connection conn;

	@Override
	public void mainLoop(String... args) {
		log.info("TEST_INTEGER = " + Settings.TEST_INTEGER + ", TEST_FLOAT = " + Settings.TEST_FLOAT);
		OpsCounter counter = new OpsCounter(1, "testapp.operations");
		
		try {
			if (Settings.DATASOURCE_CLASS != null) {
				// DataSources.getConnection retries as configured and then throws, which the catch
				// below logs; with reconnection shutdown enabled it exits the JVM instead.
				conn = DataSources.getConnection("default");
			}
			
			for (int i = 1; i <= Settings.TEST_INTEGER; i++) {
				// The sleep comes only between operations, so 3 operations at 0.8 seconds take two
				// sleeps of 800 ms. The cast truncates fractional milliseconds.
				if (i > 1) Thread.sleep((long) (Settings.TEST_FLOAT * 1000));
				if (conn == null) {
					log.info("Operation " + i);
				} else {
					// Statement and result set are closed on every pass, but the connection stays
					// open for the next one.
					try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("select 1")) {
						rs.next();
						log.info("Operation " + i + ": select 1 = " + rs.getInt(1));
					}
				}
				counter.increment();
			}
		} catch (Exception e) {
			// Any failure, an interrupted sleep included, ends the loop early; mainLoop still
			// returns normally.
			log.error(e.getMessage(), e);
		}
	}

	@Override
	public Class<? extends BaseSettings> getSettingsClass() {
		return Settings.class;
	}

	@Override
	public void cleanup() {
		if (conn != null) {
			try {
				conn.close();
			} catch (Exception e) {
				// A failed close is only logged, so cleanup never throws.
				log.warn("Connection not closed: " + e.getMessage());
			}
		}
	}
}
