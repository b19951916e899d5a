/*
 * Starts an application whose concrete Template subclass is named by the main.class.name system
 * property. It creates that class reflectively, loads its settings from a properties file, and
 * replaces the initial console logging with log4j settings taken from those properties. It may
 * then set up Sismon monitoring, creates the default data source, registers a shutdown hook and
 * hands control to the app's mainLoop. The static app field is shared with the shutdown hook,
 * which calls cleanup on it. Any Throwable during startup or the loop is logged and the process
 * exits with status 1.
 */
package dallevik.apptemplate;

import java.net.InetAddress;

import javax.sql.DataSource;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

import dallevik.apptemplate.cfg.BaseSettings;
import dallevik.apptemplate.cfg.Configuration;
import dallevik.logging.Category;
import dallevik.logging.SismonLogger;
import dallevik.mobiworkdb.ds.DataSources;
import dallevik.sismon.AliveNotifier;

public class Main {

	// property keys
	public static final String MAIN_CLASS_NAME_PROPERTY = "main.class.name";
	/**
	 * Relative path, resolved against the working directory; it is used when no "-f" argument is
	 * given.
	 */
	private static final String _DEFAULT_CFG_FILE = "../cfg/application.properties"; 	
	
	// log
	private static final Logger log = Logger.getLogger(Main.class);
	
	// template
	private static Template app;
	
	/* * * * * * * * * * * * * *
	 *      INTERNAL CLASS     *
	 * * * * * * * * * * * * **/	
    private static class ShutdownHook extends Thread {
    	/**
    	 * Called by the JVM on exit, including both System.exit calls in main.
    	 */
    	public void run() {
       		shutdown();
    	}
    }

    /* * * * * * * * * * * * * *
     *         MAIN            *
     * * * * * * * * * * * * **/
	public static void main(String[] args) {
		try {
			// start log
			BasicConfigurator.configure();
			
			String className = System.getProperty(MAIN_CLASS_NAME_PROPERTY);
			if (className == null) {
				throw new Exception(MAIN_CLASS_NAME_PROPERTY + " system property not set");
			}
			
			// The class needs a public no-arg constructor and must extend Template; otherwise the
			// reflection error or ClassCastException ends in the catch block and exit status 1.
			app = (Template) Class.forName(className).newInstance();
			String cfgFile = getCfgFile(args);
			
			/** Configuration **/
			Class<? extends BaseSettings> settingsClass = app.getSettingsClass();
			// This runs before any BaseSettings value below is read.
			Configuration.init(settingsClass, cfgFile);
			
			/** Log init **/
			PropertyConfigurator.configure(BaseSettings.getProperties());
			log.info("Configuration loaded");
			BaseSettings.print();
			
			/** Sismon Notifier init **/
			if (BaseSettings.SISMON_ENABLED) {
				String appName = app.getClass().getSimpleName();
				// The instance suffix comes from this property, or else from the local host name
				// with dots turned into underscores. For example, app class Foo on host srv.lan
				// gives "Foo_srv_lan". Setting the property to "false" in any case adds no suffix.
				String instance = System.getProperty("application.instance.id");
				if (instance == null) {
					InetAddress addr = InetAddress.getLocalHost();
			    	instance = addr.getHostName().replace('.', '_');
				}
				if (instance != null && !"false".equalsIgnoreCase(instance)) appName += "_" + instance;
				SismonLogger.getInstance().init(appName, BaseSettings.SISMON_HOST, BaseSettings.SISMON_PORT);				

				// The period is multiplied by 1000 before it is passed on; zero or less starts no
				// notifier.
				if (BaseSettings.SISMON_ALIVE_NOTIFIER_PERIOD > 0)
					new AliveNotifier(BaseSettings.SISMON_ALIVE_NOTIFIER_PERIOD * 1000).start();
			}
			
			/** Database access init **/
			initDB();

			// The hook is registered only after every earlier step succeeds, so a startup failure
			// exits without calling cleanup.
			Runtime.getRuntime().addShutdownHook(new ShutdownHook());
			
			log.info("Starting " + className);
			SismonLogger.getInstance().normal(Category.Startup, "Starting " + className);
			
			// This blocks until the application returns, after which main exits with status 0.
			app.mainLoop(args);
			
		} catch (Throwable t) {
			log.error(t.getMessage(), t);
			System.exit(1);
		}
		
		// Exits with status 0 once the main loop returns (1 after an error), and this also fires
		// the shutdown hook when it is registered.
		System.exit(0);
	}
	
	/**
	 * Get configuration.
	 * 
	 * @param args Input arguments.
	 * @return Configuration file.
	 */
	private static String getCfgFile(String[] args) {
		String file = _DEFAULT_CFG_FILE;
		
		// The first "-f" wins and the argument after it is taken as the file. For example,
		// {"-x","-f","a.properties"} gives "a.properties", while a trailing "-f" with nothing
		// after it throws.
		for (int i = 0; i < args.length; i++) {
			if ("-f".equals(args[i])) {
				if (i < args.length - 1) {
					file = args[i + 1];
					break;
				} else {
					throw new RuntimeException("Found '-f' parameter but not a configuration file");
				}
			}
		}
		
		return file;
	}
	
	/**
	 * DB Access init, create default data source
	 */
	private static void initDB() throws Exception {
		// set Datasources' reconnection values
		DataSources.DATABASE_RECONNECTION_INTERVAL = BaseSettings.DATABASE_RECONNECTION_INTERVAL;
		DataSources.DATABASE_RECONNECTION_TRY_NUM = BaseSettings.DATABASE_RECONNECTION_TRY_NUM;
		DataSources.DATABASE_RECONNECTION_SHUTDOWN_ENABLED = BaseSettings.DATABASE_RECONNECTION_SHUTDOWN_ENABLED;
		
		String dsClassName = BaseSettings.DATASOURCE_CLASS;
		// A null class name means no database. Otherwise the named class must be a DataSource with
		// a no-arg constructor, and it is registered under the name "default".
		if (dsClassName != null) {
			log.debug("Using " + dsClassName);
			DataSource ds = (DataSource) Class.forName(dsClassName).newInstance();
			DataSources.addDataSources(ds, "default");
		}  else {
			log.debug("No database configuration");
		}
	}
	
	/**
	 * Shutdown application
	 */
	private static void shutdown() {
		if (app != null) {
			app.cleanup();
		}
		// The warning is sent whether or not Sismon is enabled; the ALIVE metric of 0 is sent only
		// when it is.
		SismonLogger.getInstance().warning(Category.Shutdown, "Shutting down");
        if (BaseSettings.SISMON_ENABLED) SismonLogger.getInstance().sendMetric("ALIVE", 0);			
	}
}
