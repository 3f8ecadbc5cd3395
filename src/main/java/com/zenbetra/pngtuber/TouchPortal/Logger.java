/*
 * A process-wide console logger reached through get, which builds the single instance on first
 * use. Plain and warning lines go to standard output and errors to standard error. Items marked
 * extensive print only after setExtensiveLogging(true).
 */
package com.zenbetra.pngtuber.TouchPortal;

import java.util.concurrent.atomic.AtomicBoolean;

public class Logger {
    private AtomicBoolean isLoading = new AtomicBoolean(false);
    private boolean shouldLogExtensive = false;
    private static Logger instance;

    private Logger() {
    }

    /**
     * The instance is created inside the class lock with a second null check, so concurrent first
     * calls construct it once; load then runs outside the lock.
     */
    public static Logger get() {
        if (instance == null) {
            synchronized (Logger.class) {
                if (instance == null) {
                    instance = new Logger();
                }
            }
            if (instance != null) {
                instance.load();
            }
        }

        return instance;
    }

    public void load() {
        if (isLoading.compareAndSet(false, true)) {
            isLoading.set(false);
        }
    }

    public void log(String msg) {
        this.log(msg, false);
    }

    /**
     * An extensive item is dropped while extensive logging is off; a normal item always prints.
     */
    public void log(String msg, boolean isExtensiveLogItem) {
        if (!isExtensiveLogItem || shouldLogExtensive) {
            this.processLog("LOG", msg, false);
        }

    }

    public void logWarn(String msg) {
        this.processLog("WARN", "[WARN] " + msg, false);
    }

    public void logError(String msg) {
        this.processLog("ERROR", msg, true);
    }

    public void processLog(String type, String msg, boolean isError) {
        if (isError) {
            System.err.println(msg);
        } else {
            System.out.println(msg);
        }

    }

    public void setExtensiveLogging(boolean isOn) {
        this.shouldLogExtensive = isOn;
    }
}
