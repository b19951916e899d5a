/*
 * Checked exception that carries a message together with a cause, and nothing more.
 */
package dallevik.apptemplate.cfg;

public class ConfigurationPropertyExeception extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	public ConfigurationPropertyExeception(String message, Throwable cause) {
		super(message, cause);
	}
}
