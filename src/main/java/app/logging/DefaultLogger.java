/*
 * Routes the app's Logger calls to java.util.logging, translating a message through the resource
 * bundle first when it is one of the bundle's keys. Until setResourceBundle is called, there is no
 * bundle and output goes to a logger named after this class. After that call, the given bundle and
 * a logger named pName are used. Each method logs at a fixed level: FINER for entries, FINE for
 * messages, WARNING with a throwable, SEVERE for exceptions and INFO for the rest.
 */
package app.logging;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.logging.Level;

/**
 * The Logger that LoggerFactory loads unless told otherwise: it writes to java.util.logging under
 * the resource name. A message that is a key of the resource bundle is replaced by the bundle's
 * text, with the arguments filled in.
 */
public final class DefaultLogger implements Logger
{
  private ResourceBundle bundle = null;
  private java.util.logging.Logger logger = java.util.logging.Logger.getLogger(DefaultLogger.class.getName());

  public DefaultLogger()
  {
  }

  @Override
  public void setResourceBundle(final ResourceBundle pBundle, final String pName)
  {
    bundle = pBundle;
    logger = java.util.logging.Logger.getLogger(pName);
  }

  /**
   * A message is looked up only when a bundle is set and contains it as a key; otherwise it is
   * used as given. MessageFormat runs only when there is at least one argument, so with none the
   * text keeps its braces and apostrophes as written. For example, the bundle text "Room {0}" with
   * the argument "Bath" gives "Room Bath".
   */
  private String format(final String pMessage, final Object[] pArgs)
  {
    final String text = bundle != null && pMessage != null && bundle.containsKey(pMessage) ? bundle.getString(pMessage) : pMessage;
    return pArgs == null || pArgs.length == 0 || text == null ? text : MessageFormat.format(text, pArgs);
  }

  @Override
  public void logSingle(final String pMessage)
  {
    // Unlike the other methods, this one skips the bundle lookup and logs the text exactly as
    // passed.
    logger.info(pMessage);
  }

  @Override
  public void logEntry(final String pClassName, final String pMethodName, final String pMessage)
  {
    logger.logp(Level.FINER, pClassName, pMethodName, format(pMessage, null));
  }

  @Override
  public void logMessage(final String pClassName, final String pMethodName, final String pMessage, final Object[] pArgs)
  {
    logger.logp(Level.FINE, pClassName, pMethodName, format(pMessage, pArgs));
  }

  @Override
  public void logWithThrowable(final String pClassName, final String pMethodName, final String pMessage, final Object[] pArgs, final Throwable pThrowable)
  {
    logger.logp(Level.WARNING, pClassName, pMethodName, format(pMessage, pArgs), pThrowable);
  }

  @Override
  public void logException(final String pMessage, final Object[] pArgs, final Exception pException)
  {
    logger.log(Level.SEVERE, format(pMessage, pArgs), pException);
  }

  @Override
  public void logInfo(final String pMessage, final Object[] pArgs)
  {
    logger.info(format(pMessage, pArgs));
  }

  @Override
  public void flush()
  {
    for (final java.util.logging.Handler handler : logger.getHandlers())
    {
      handler.flush();
    }
  }

  @Override
  public boolean isEnabled()
  {
    // This checks FINE, the level of logMessage, so FINER output from logEntry can still be
    // filtered out when this returns true.
    return logger.isLoggable(Level.FINE);
  }
}
