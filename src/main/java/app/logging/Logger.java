/*
 * Declares the operations a logging implementation must provide: single messages, method entry,
 * messages with arguments, throwables, exceptions, info messages, flushing and an enabled check.
 * LoggerFactory calls setResourceBundle on each instance it builds.
 */
package app.logging;

import java.util.ResourceBundle;

public interface Logger {

    public void logSingle(String message);


    public void logEntry(String className, String methodName, String message);

    public void logMessage(String className, String methodName, String message, Object args[]);

    public void logWithThrowable(String className, String methodName, String message, Object args[], Throwable throwable);

    public void logException(String message, Object args[], Exception exception);

    public void setResourceBundle(ResourceBundle bundle, String name);

    public void logInfo(String message, Object[] args);

    public void flush();

    public boolean isEnabled();

}
