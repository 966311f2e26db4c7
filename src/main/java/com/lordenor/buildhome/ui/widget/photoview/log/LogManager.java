/*
 * Holds one static, replaceable Logger that starts as LoggerDefault; setLogger changes what every
 * later getLogger call returns.
 */
package com.lordenor.buildhome.ui.widget.photoview.log;

public final class LogManager {

    private static Logger logger = new LoggerDefault();

    public static void setLogger(Logger logger) {
        LogManager.logger = logger;
    }

    public static Logger getLogger() {
        return logger;
    }

}
