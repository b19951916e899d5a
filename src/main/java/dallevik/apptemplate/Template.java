package dallevik.apptemplate;

import dallevik.apptemplate.cfg.BaseSettings;

/**
 * Base class for applications started by Main. Main creates it reflectively, so subclasses need a
 * public no-argument constructor.
 */
public abstract class Template {

	/**
	 * Application's main loop.
	 * 
	 * @param args Input args.
	 */
	public abstract void mainLoop(String... args);
	
	/**
	 * Return a subclass of {@link BaseSettings}
	 * 
	 * @return A subclass of {@link BaseSettings}
	 */
	public abstract Class<? extends BaseSettings> getSettingsClass();
	
	/**
	 * Implements application resources cleanup before shutdown.
	 */
	public abstract void cleanup();
	
}
