/*
 * Stand-in for the DataSources registry library: named data sources, and connections taken from
 * them with the configured retries.
 */
package dallevik.mobiworkdb.ds;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Registry of the application's data sources, by name.
 */
public class DataSources {

	private static final Logger log = Logger.getLogger(DataSources.class);
	private static final Map<String, DataSource> dataSources = new ConcurrentHashMap<String, DataSource>();

	// set by Main: milliseconds between two tries, tries, exit when every try fails
	public static Integer DATABASE_RECONNECTION_INTERVAL;
	public static Integer DATABASE_RECONNECTION_TRY_NUM;
	public static Boolean DATABASE_RECONNECTION_SHUTDOWN_ENABLED;

	public static void addDataSources(DataSource ds, String name) {
		dataSources.put(name, ds);
	}

	/**
	 * Returns a connection of the named source, trying again while it answers null or fails.
	 */
	public static Connection getConnection(String name) throws SQLException {
		DataSource ds = dataSources.get(name);
		if (ds == null) throw new SQLException("No data source named " + name);
		
		SQLException cause = null;
		for (int i = 0; i < DATABASE_RECONNECTION_TRY_NUM; i++) {
			if (i > 0) {
				try {
					Thread.sleep(DATABASE_RECONNECTION_INTERVAL);
				} catch (InterruptedException e) {
					break;
				}
			}
			try {
				Connection conn = ds.getConnection();
				if (conn != null) return conn;
				log.warn("No connection to " + name);
			} catch (SQLException e) {
				cause = e;
				log.warn("No connection to " + name + ": " + e.getMessage());
			}
		}
		
		String message = "No connection to " + name + " after " + DATABASE_RECONNECTION_TRY_NUM + " tries";
		if (DATABASE_RECONNECTION_SHUTDOWN_ENABLED) {
			log.fatal(message + ", shutting down");
			System.exit(1);
		}
		throw new SQLException(message, cause);
	}
}
