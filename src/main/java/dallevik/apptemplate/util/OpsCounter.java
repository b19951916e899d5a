package dallevik.apptemplate.util;

import org.apache.log4j.Logger;

import dallevik.apptemplate.test.Settings;
import dallevik.logging.SismonLogger;

public class OpsCounter {
	
	private static final Logger log = Logger.getLogger(OpsCounter.class);
    
	private final String opName;

    private int ops;

    public OpsCounter(final int period, String opName) {
    	
    	this.opName = opName;
    	
    	// ogni period secondi legge e azzera il contatore, poi logga il valore
    	Runnable reader = new Runnable() {
    		
			@Override
			public void run() {
				
				while(true) {
				
					// An interrupt ends the thread.
					try {
						// A period of 5 gives 5000 ms.
						Thread.sleep(period * 1000);
					} catch (InterruptedException e) {
						return;
					}
					
					int ops = read();
					
					log.info(new StringBuilder(String.valueOf(ops))
						.append(" operazioni in ")
						.append(period)
						.append(" secondi").toString());
				}
			}
		}; 

		// a daemon, so the counter never keeps the JVM running
		Thread thread = new Thread(reader);
		thread.setDaemon(true);
		thread.start();
    	
    }

    public synchronized void increment() {
        ops++;
    }

    /**
     * Reading and zeroing share increment's lock, so no increment is lost between them.
     */
    private synchronized int read() {
        int ret = ops;
        ops = 0;
        if (Settings.SISMON_ENABLED) {
        	SismonLogger.getInstance().sendMetric(opName, ret);
        }
        return ret;
    }

}
