/*
 * Calls Configuration.init on temporary files and checks the static settings fields it sets, its
 * default for absent keys, and its errors.
 */
package dallevik.apptemplate.cfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.Test;

import dallevik.apptemplate.test.Settings;

public class ConfigurationTest {

	/**
	 * Writes the text with the platform charset; the file is deleted when the JVM exits.
	 */
	private static String file(String text) throws Exception {
		File file = File.createTempFile("application", ".properties");
		file.deleteOnExit();
		Files.write(file.toPath(), text.getBytes());
		return file.getPath();
	}

	@Test
	public void setsTheSettingsOfTheFile() throws Exception {
		// init writes static fields shared by the whole JVM, so other tests in this JVM see these
		// values.
		Configuration.init(Settings.class, file("testapp.integer=3\ntestapp.float=0.25\n"
				+ "sismon.enabled=true\nsismon.port=5140\ndatabase.url=jdbc:h2:mem:x\n"));
		assertEquals(Integer.valueOf(3), Settings.TEST_INTEGER);
		assertEquals(Float.valueOf(0.25f), Settings.TEST_FLOAT);
		assertEquals(Boolean.TRUE, BaseSettings.SISMON_ENABLED);
		assertEquals(Integer.valueOf(5140), BaseSettings.SISMON_PORT);
		assertEquals("jdbc:h2:mem:x", BaseSettings.DATABASE_URL);
		// absent: the default
		assertEquals(Integer.valueOf(3), BaseSettings.DATABASE_RECONNECTION_TRY_NUM);
		assertEquals("jdbc:h2:mem:x", BaseSettings.getProperties().getProperty("database.url"));
	}

	@Test
	public void failsOnBadValuesAndMissingFiles() throws Exception {
		// Integer.valueOf("abc") throws NumberFormatException inside the reflective call; init
		// unwraps it from InvocationTargetException and gives it as the cause.
		String badNumber = file("testapp.integer=abc\n");
		ConfigurationPropertyExeception e = assertThrows(ConfigurationPropertyExeception.class,
				() -> Configuration.init(Settings.class, badNumber));
		assertTrue(e.getMessage(), e.getMessage().contains("testapp.integer"));
		assertTrue(e.getCause() instanceof NumberFormatException);
		// A missing file fails in FileInputStream before any field is set, and the exception is
		// not wrapped.
		assertThrows(FileNotFoundException.class, () -> Configuration.init(Settings.class, badNumber + ".missing"));
	}
}
