/*
 * Stand-in for the Primrose pool's standalone loader: builds the pool on tomcat-jdbc and binds it
 * in a JNDI context of its own, since a plain JVM has no JNDI provider.
 */
package uk.org.primrose.vendor.standalone;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;

import uk.org.primrose.pool.datasource.PrimroseDataSource;

/**
 * Loads pools, which new InitialContext().lookup("java:comp/env/" + poolName) then finds.
 */
public class PrimroseLoader {

	private static final Map<String, Object> bound = new ConcurrentHashMap<String, Object>();

	/**
	 * Builds the pool from driverClass, driverURL, user, password and, when given,
	 * numberOfConnectionsToInitializeWith, and binds it under java:comp/env/poolName.
	 * The stand-in always binds, whatever the flag.
	 */
	public static void load(Properties props, boolean createNewContext) throws Exception {
		PrimroseDataSource pool = new PrimroseDataSource();
		pool.setDriverClassName(props.getProperty("driverClass"));
		pool.setUrl(props.getProperty("driverURL"));
		pool.setUsername(props.getProperty("user"));
		pool.setPassword(props.getProperty("password"));
		String initialSize = props.getProperty("numberOfConnectionsToInitializeWith");
		if (initialSize != null) pool.setInitialSize(Integer.parseInt(initialSize));
		
		bound.put("java:comp/env/" + props.getProperty("poolName"), pool);
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, ContextFactory.class.getName());
	}

	/**
	 * Gives a context that answers lookup with the loaded pools; its other methods do nothing.
	 */
	public static class ContextFactory implements InitialContextFactory {
		@Override
		public Context getInitialContext(Hashtable<?, ?> environment) {
			return (Context) Proxy.newProxyInstance(PrimroseLoader.class.getClassLoader(), new Class<?>[] { Context.class },
					(proxy, method, args) -> {
						if (!"lookup".equals(method.getName())) return null;
						Object pool = bound.get(String.valueOf(args[0]));
						if (pool == null) throw new NameNotFoundException(String.valueOf(args[0]));
						return pool;
					});
		}
	}
}
