/*
 * Adapter that builds an Oracle JDBC data source from the BaseSettings URL and credentials and
 * forwards the DataSource calls to it. The one instance is created in the constructor and used by
 * every method afterwards.
 */
package dallevik.apptemplate.db;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import javax.sql.DataSource;

import oracle.jdbc.pool.OracleDataSource;

import org.apache.log4j.Logger;

import dallevik.apptemplate.cfg.BaseSettings;

public class OraDataSource implements DataSource {

	private static final Logger log = Logger.getLogger(OraDataSource.class);
	private OracleDataSource ods = null;
	
	public OraDataSource() throws Exception {
		ods = new OracleDataSource();
		ods.setURL(BaseSettings.DATABASE_URL);
		ods.setUser(BaseSettings.DATABASE_USER);
		ods.setPassword(BaseSettings.DATABASE_PWD);
	}
	
	@Override
	public Connection getConnection() throws SQLException {
		// Each call delegates to the wrapped source, so the URL, user and password set in the
		// constructor apply.
		return ods.getConnection();
	}

	@Override
	public Connection getConnection(String username, String password)
			throws SQLException {
		return ods.getConnection(username, password);
	}

	@Override
	public int getLoginTimeout() throws SQLException {
		return ods.getLoginTimeout();
	}

	@Override
	public PrintWriter getLogWriter() throws SQLException {
		return ods.getLogWriter();
	}

	@Override
	public void setLoginTimeout(int seconds) throws SQLException {
		ods.setLoginTimeout(seconds);
	}

	@Override
	public void setLogWriter(PrintWriter out) throws SQLException {
		ods.setLogWriter(out);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// True when iface is OracleDataSource or any of its supertypes. For example,
		// DataSource.class or Object.class gives true, while String.class gives false.
		return iface.isAssignableFrom(OracleDataSource.class);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

	@Override
	public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return ods.getParentLogger();
	}

}
