package dallevik.apptemplate.cfg;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Loads a properties file into the static settings fields of a {@link BaseSettings} subclass.
 */
public class Configuration {

	/**
	 * Loads the file and sets every setting whose key it holds; the others keep their defaults.
	 * 
	 * @param settingsClass The application's settings class.
	 * @param cfgFile Properties file.
	 * @throws ConfigurationPropertyExeception If a value can't be converted to its field's type.
	 */
	public static void init(Class<? extends BaseSettings> settingsClass, String cfgFile) throws Exception {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(cfgFile)) {
			props.load(in);
		}
		
		for (Map.Entry<String, Field> setting : settings(settingsClass).entrySet()) {
			String value = props.getProperty(setting.getKey());
			if (value == null) continue;
			value = value.trim();
			
			// String as it is, any other type through its valueOf(String), e.g. Integer.valueOf
			Class<?> type = setting.getValue().getType();
			try {
				setting.getValue().set(null, type == String.class ? value
						: type.getMethod("valueOf", String.class).invoke(null, value));
			} catch (Exception e) {
				Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
				throw new ConfigurationPropertyExeception("Invalid value '" + value + "' for " + setting.getKey(), cause);
			}
		}
		
		BaseSettings.properties = props;
		BaseSettings.settingsClass = settingsClass;
	}
	
	/**
	 * Settings of the class and of its superclasses up to BaseSettings: the field NAME of each
	 * KEY_NAME constant, by the constant's value.
	 */
	static Map<String, Field> settings(Class<?> settingsClass) throws Exception {
		Map<String, Field> settings = new LinkedHashMap<String, Field>();
		for (Class<?> c = settingsClass; BaseSettings.class.isAssignableFrom(c); c = c.getSuperclass()) {
			for (Field key : c.getDeclaredFields()) {
				if (key.getName().startsWith("KEY_")) {
					settings.put((String) key.get(null), c.getField(key.getName().substring(4)));
				}
			}
		}
		return settings;
	}
}
