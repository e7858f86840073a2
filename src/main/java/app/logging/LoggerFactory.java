/*
 * Builds a Logger by creating an instance, through reflection, of the class named in
 * loggerClassName. It then hands that instance the message bundle and the caller's resource name.
 * Every class-loading, access, instantiation, initialization or security failure caught here ends
 * in a MissingResourceException instead.
 */
package app.logging;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Used to construct a component specific Logger.
 * A component is represented by it classname or any other alphanumeric string.
 */
public final class LoggerFactory {
    /**
     * Public and mutable, so reassigning it before getLogger selects another implementation. That
     * class needs an accessible no-argument constructor because newInstance is used.
     */
    public static String loggerClassName = DefaultLogger.class.getName();

    public static Logger getLogger(String resourceName) {
        Logger logger = null;
        String className = loggerClassName;
        // The bundle is loaded before the reflective step, so a missing bundle makes getBundle
        // throw MissingResourceException before any logger is created.
        ResourceBundle bundle = ResourceBundle.getBundle("org.eclipse.paho.client.mqttv3.internal.nls.logcat");

        try {
            Class clazz = Class.forName(className);
            // A loaded class that does not implement Logger fails this cast with a
            // ClassCastException, which none of the catch clauses handle.
            logger = (Logger)clazz.newInstance();
        } catch (ClassNotFoundException e) {
            logger = null;
        } catch (NoClassDefFoundError e) {
            logger = null;
        } catch (IllegalAccessException e) {
            logger = null;
        } catch (InstantiationException e) {
            logger = null;
        } catch (ExceptionInInitializerError e) {
            logger = null;
        } catch (SecurityException e) {
            logger = null;
        }

        if(logger == null) {
            throw new MissingResourceException("Error locating the logging class", LoggerFactory.class.getName(), resourceName);
        }
        // Every logger returned already has its bundle and resource name set.
        logger.setResourceBundle(bundle, resourceName);
        return logger;
    }
}
