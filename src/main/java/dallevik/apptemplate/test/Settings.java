/*
 * Holds two test setting keys and their integer and float values, extending the base settings.
 */
package dallevik.apptemplate.test;

import dallevik.apptemplate.cfg.BaseSettings;

public class Settings extends BaseSettings {
	
	// keys semplici
	public static final String KEY_TEST_INTEGER = "testapp.integer";
	public static final String KEY_TEST_FLOAT = "testapp.float";
	
	// valori
	public static Integer TEST_INTEGER = 0;
	public static Float TEST_FLOAT = 0f;
}
