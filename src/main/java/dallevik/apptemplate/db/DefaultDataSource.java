/*
 * DataSource built on DriverManager and configured from BaseSettings when constructed: it loads
 * the driver class and copies the URL and credentials. In single-connection mode one connection is
 * opened up front and the same object is returned by every getConnection call. Otherwise each call
 * opens a new connection. The remaining DataSource methods return fixed values or do nothing.
 */
package dallevik.apptemplate.db;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import javax.sql.DataSource;

import dallevik.apptemplate.cfg.BaseSettings;

public class DefaultDataSource implements DataSource {

	private String jdbcURL;
	private String user;
	private String password;
	private Connection conn;

	public DefaultDataSource() throws Exception {
		Class.forName(BaseSettings.DATABASE_DRIVER);
		jdbcURL = BaseSettings.DATABASE_URL;
		user = BaseSettings.DATABASE_USER;
		password = BaseSettings.DATABASE_PWD;

		// Because the connection is opened eagerly, a bad URL or bad credentials fail in the
		// constructor rather than on first use.
		if (BaseSettings.DATABASE_DEFAULTDS_SINGLECONN) {
			conn = DriverManager.getConnection(jdbcURL, user, password);
		}
	}

	@Override
	public Connection getConnection() throws SQLException {
		if (BaseSettings.DATABASE_DEFAULTDS_SINGLECONN) {
			return conn; 
		}
		
		return DriverManager.getConnection(jdbcURL, user, password);
	}

	@Override
	public Connection getConnection(String username, String pwd)
			throws SQLException {
		// In single-connection mode the username and pwd arguments are not used, and the shared
		// connection opened with the configured credentials is returned.
		if (BaseSettings.DATABASE_DEFAULTDS_SINGLECONN) {
			return conn; 
		}
		
		return DriverManager.getConnection(jdbcURL, username, pwd);
	}

	@Override
	public int getLoginTimeout() throws SQLException {
		return 0;
	}

	@Override
	public PrintWriter getLogWriter() throws SQLException {
		return null;
	}

	@Override
	public void setLoginTimeout(int seconds) throws SQLException {
	}

	@Override
	public void setLogWriter(PrintWriter out) throws SQLException {
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

	@Override
	public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
