package za.co.sb.core.client.comms.http;

import java.net.MalformedURLException;

/**
 * This class is responsible for returning the appropriate implementation of the
 * HttpConnectionManager for the Java version of the Java Runtime Environment (JRE).
 */
public class HttpConnectionManagerFactory {
    private static HttpConnectionManagerFactory connMgrFactory = null;

    private HttpConnectionManagerFactory() {
    }

    public static HttpConnectionManagerFactory getInstance() {

        if (connMgrFactory == null) {
            connMgrFactory = new HttpConnectionManagerFactory();
        }
        return connMgrFactory;
    }

    public HttpConnectionManager getConnectionManager(String serverPath, int port, String file, String contentType) throws MalformedURLException {
        final JavaVersion javaVersion = JavaVersion.getCurrent();
        //if java version is 7 or less, get the default connection manager
        if (javaVersion.atLeast(1, 8))
            return DefaultHttpConnectionManagerExtn.getInstance(serverPath, port, file, contentType);
        else
            return DefaultHttpConnectionManager.getInstance(serverPath, port, file, contentType);
    }

}
