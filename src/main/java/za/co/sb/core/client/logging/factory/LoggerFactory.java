/*
 * Returns `java.util.logging` loggers through one shared instance. `getLogger` defers to
 * `Logger.getLogger`, which hands back the existing logger of a name if there is one.
 */
package za.co.sb.core.client.logging.factory;

import java.util.logging.Logger;

/**
 * Hands out the client's loggers, which are <code>java.util.logging</code> loggers.
 */
public class LoggerFactory
{
    private static final LoggerFactory loggerComponent = new LoggerFactory();

    private LoggerFactory()
    {
    }

    public static LoggerFactory getLoggerComponent()
    {
        return loggerComponent;
    }

    public Logger getLogger(String name)
    {
        return Logger.getLogger(name);
    }
}
