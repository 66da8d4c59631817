package za.co.sb.core.client.comms.common;

import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.logging.Logger;

import za.co.sb.core.client.logging.factory.LoggerFactory;

/**
 * This class contains all common methods which performs some processing that is generic to whole communication layer
 */

public class CommsLayerCommonUtil {
    private static String clsName = CommsLayerCommonUtil.class.getName();
    private static Logger log = LoggerFactory.getLoggerComponent().getLogger(clsName);

    /**
     * Rebuilds a {@link StackTraceElement} from its string form, e.g. <code>pkg.Class.method(File.java:12)</code>.
     *
     * @param stackString the string form of a stack trace element
     * @return the parsed stack trace element
     */
    public static StackTraceElement resolveStackTraceElement(String stackString) {

        log.fine("In the resolveStackTraceElement() method");

        int openBracketPosition = stackString.indexOf("(");
        int methodPointPosition = stackString.lastIndexOf(".", openBracketPosition);

        String declaringClass = stackString.substring(0, methodPointPosition);
        String methodName = stackString.substring(methodPointPosition + 1, openBracketPosition);

        String fileName;
        int lineNumber;
        int colonPosition = stackString.indexOf(":");
        if (colonPosition < 0) {
            fileName = "Unknown or Native Source";
            lineNumber = -1;
        } else {
            fileName = stackString.substring(openBracketPosition + 1, colonPosition);
            lineNumber = Integer.valueOf(stackString.substring(colonPosition + 1, stackString.length() - 1));
        }
        log.fine("Out of resolveStackTraceElement() method");
        return new StackTraceElement(declaringClass, methodName, fileName, lineNumber);
    }

    /**
     * This method is used to initialize {@link java.net.HttpURLConnection} with default settings
     *
     * @param urlConnection
     * @param contentType
     * @throws java.net.ProtocolException
     */
    public static void initConnection(HttpURLConnection urlConnection,
            String contentType)
            throws ProtocolException {
        log.fine("In the initConnection() method");
        // Sets the general request method for HTTP connection instance.
        urlConnection.setRequestMethod("POST");
        // Sets the HTTP redirect settings to
        // false for this class of HttpURLConnections.
        HttpURLConnection.setFollowRedirects(false);
        // Sets the HTTP redirect settings to
        // false for this HttpURLConnection instance.
        urlConnection.setInstanceFollowRedirects(false);

        // Sets the value of the request header property specified by "Content-Type" key.
        urlConnection.setRequestProperty("Content-Type", contentType);
        // Sets the content encoding to "GZIP".
        urlConnection.setRequestProperty("Content-Encoding", "gzip");
        // Response to be read in "GZIP" format
        urlConnection.setRequestProperty("Accept-Encoding", "gzip");
        // Sets the apect setting for URLConnection
        urlConnection.setDoInput(true);
        // Sets the aspect setting for URLConnection
        urlConnection.setDoOutput(true);
        // Cache will not be used.
        urlConnection.setUseCaches(false);
        log.fine("Out of initConnection() method");
    }

}
