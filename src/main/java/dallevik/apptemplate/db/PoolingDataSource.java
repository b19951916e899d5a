/*
 * Builds a Primrose connection pool and exposes it as a DataSource. The pool is named after the
 * main.class.name system property and gets the driver, URL and credentials from BaseSettings, plus
 * any listed optional pool keys found in the application properties. The constructor must load the
 * pool before looking it up in JNDI under the same name, and every later DataSource call is
 * forwarded to the data source it finds.
 */
package dallevik.apptemplate.db;

import static dallevik.apptemplate.Main.MAIN_CLASS_NAME_PROPERTY;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

import dallevik.apptemplate.cfg.BaseSettings;

import uk.org.primrose.pool.datasource.PrimroseDataSource;
import uk.org.primrose.vendor.standalone.PrimroseLoader;

public class PoolingDataSource implements DataSource {
	private static final Logger log = Logger.getLogger(PoolingDataSource.class);
	private PrimroseDataSource pds = null;
	
	public PoolingDataSource() throws Exception {
		Properties props = new Properties();
		// This pool name is reused as the JNDI suffix at the lookup below. If the property is
		// unset, Properties rejects the null value with a NullPointerException.
		props.setProperty("poolName", System.getProperty(MAIN_CLASS_NAME_PROPERTY));
		props.setProperty("driverClass", BaseSettings.DATABASE_DRIVER);
		props.setProperty("driverURL", BaseSettings.DATABASE_URL);
		props.setProperty("user", BaseSettings.DATABASE_USER);
		props.setProperty("password", BaseSettings.DATABASE_PWD);
		
		/** Set some more configurations if any exists **/
		Properties appProps = BaseSettings.getProperties(); 
		// Only keys listed in _PRIMROSE_OPT_PROPS that have a value are copied. For example,
		// idleTime=60000 in the application properties passes through, while an unlisted key is
		// ignored.
		for (int i = 0; i < _PRIMROSE_OPT_PROPS.length; i++) {
			String val = appProps.getProperty(_PRIMROSE_OPT_PROPS[i]);
			if (val != null) {
				props.setProperty(_PRIMROSE_OPT_PROPS[i], val);
			}
		}
		
		if (log.isDebugEnabled()) {
			// log config
			StringWriter sw = null;
			PrintWriter pw = null;
			try {
				sw = new StringWriter();
				pw = new PrintWriter(sw);
				// mask the password before listing
				Properties loggedProps = (Properties) props.clone();
				loggedProps.setProperty("password", "****");
				loggedProps.list(pw);
				log.debug("Loading PrimRose Pool with the following properties");
				log.debug(sw.toString());
			} finally {
				if (pw != null) pw.close();
				if (sw != null) sw.close();				
			}
		}
		
		// load pool
		PrimroseLoader.load(props, true);
		
		Context initCtx = null;
		try {
			// get ds from jndi
			initCtx = new InitialContext();
			// Looks up "java:comp/env/" plus the pool name. If the object bound there is not a
			// PrimroseDataSource, a ClassCastException is thrown.
			pds = (PrimroseDataSource) initCtx.lookup("java:comp/env/" + System.getProperty(MAIN_CLASS_NAME_PROPERTY));
			log.info("DataSource loaded");
		} finally {
			// Errors from closing the context are ignored, so they cannot hide a lookup failure.
			// Closing the context does not release the data source already obtained.
			if (initCtx != null) { try { initCtx.close(); } catch (Exception ex) {} }
		}
	}
	
	@Override
	public Connection getConnection() throws SQLException {
		return pds.getConnection();
	}

	@Override
	public Connection getConnection(String username, String password)
			throws SQLException {
		return pds.getConnection(username, password);
	}

	@Override
	public int getLoginTimeout() throws SQLException {
		return pds.getLoginTimeout();
	}

	@Override
	public PrintWriter getLogWriter() throws SQLException {
		return pds.getLogWriter();
	}

	@Override
	public void setLoginTimeout(int seconds) throws SQLException {
		pds.setLoginTimeout(seconds);
	}

	@Override
	public void setLogWriter(PrintWriter out) throws SQLException {
		pds.setLogWriter(out);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// True when iface is PrimroseDataSource or any of its supertypes, such as DataSource.
		return iface.isAssignableFrom(PrimroseDataSource.class);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

	@Override
	public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return pds.getParentLogger();
	}

	
	/**
	 * Optional pool keys, copied verbatim from the application properties. A key must match its
	 * entry here exactly, including case, to be passed on.
	 */
	private static final String[] _PRIMROSE_OPT_PROPS = {
		"base",
		"log",
		"idleTime",
		"logLevel",
		"killActiveConnectionsOverAge",
		"cycleConnections",
		"queueConnectionRequests",
		"waitForConnectionIfDatabaseIsDown",
		"checkSQL",
		"runPooledMode",
		"encryptionFileKey",
		"connectionTransactionIsolation",
		"dumpConnectionOnSQLException",
		"adminEmail",
		"smtpMailExchangeServer",
		"smtpMailExchangeServerPort",
		"emailEvents",
		"onExceptionCheckSQL",
		"numberOfConnectionsToInitializeWith"
	};
}
