package dallevik.apptemplate.cfg;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Settings read by Main and the data sources. Each setting is a public static field with a
 * default, beside its KEY_ constant; applications extend this class with their own.
 */
public class BaseSettings {

	private static final Logger log = Logger.getLogger(BaseSettings.class);

	// keys
	public static final String KEY_SISMON_ENABLED = "sismon.enabled";
	public static final String KEY_SISMON_HOST = "sismon.host";
	public static final String KEY_SISMON_PORT = "sismon.port";
	public static final String KEY_SISMON_ALIVE_NOTIFIER_PERIOD = "sismon.alive.notifier.period";
	public static final String KEY_DATASOURCE_CLASS = "datasource.class";
	public static final String KEY_DATABASE_DRIVER = "database.driver";
	public static final String KEY_DATABASE_URL = "database.url";
	public static final String KEY_DATABASE_USER = "database.user";
	public static final String KEY_DATABASE_PWD = "database.pwd";
	public static final String KEY_DATABASE_DEFAULTDS_SINGLECONN = "database.defaultds.singleconn";
	public static final String KEY_DATABASE_RECONNECTION_INTERVAL = "database.reconnection.interval";
	public static final String KEY_DATABASE_RECONNECTION_TRY_NUM = "database.reconnection.try.num";
	public static final String KEY_DATABASE_RECONNECTION_SHUTDOWN_ENABLED = "database.reconnection.shutdown.enabled";

	// valori
	public static Boolean SISMON_ENABLED = false;
	public static String SISMON_HOST = null;
	public static Integer SISMON_PORT = null;
	// seconds
	public static Integer SISMON_ALIVE_NOTIFIER_PERIOD = 60;
	// null: no database
	public static String DATASOURCE_CLASS = null;
	public static String DATABASE_DRIVER = null;
	public static String DATABASE_URL = null;
	public static String DATABASE_USER = null;
	public static String DATABASE_PWD = null;
	public static Boolean DATABASE_DEFAULTDS_SINGLECONN = false;
	// milliseconds
	public static Integer DATABASE_RECONNECTION_INTERVAL = 1000;
	public static Integer DATABASE_RECONNECTION_TRY_NUM = 3;
	public static Boolean DATABASE_RECONNECTION_SHUTDOWN_ENABLED = false;

	// set by Configuration.init
	static Properties properties = new Properties();
	static Class<? extends BaseSettings> settingsClass = BaseSettings.class;

	/**
	 * @return All the properties of the loaded configuration file.
	 */
	public static Properties getProperties() {
		return properties;
	}

	/**
	 * Logs each setting of the loaded settings class as "key = value", the password masked.
	 */
	public static void print() throws Exception {
		for (Map.Entry<String, Field> setting : Configuration.settings(settingsClass).entrySet()) {
			Object value = setting.getValue().get(null);
			if (KEY_DATABASE_PWD.equals(setting.getKey()) && value != null) value = "****";
			log.info(setting.getKey() + " = " + value);
		}
	}
}
