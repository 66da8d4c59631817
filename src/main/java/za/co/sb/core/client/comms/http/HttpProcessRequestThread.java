package za.co.sb.core.client.comms.http;

import java.net.MalformedURLException;

import za.co.sb.core.client.comms.JNLPValues;
import za.co.sb.core.client.comms.LoginException;
import za.co.sb.core.client.comms.PostException;
import za.co.sb.core.client.comms.ServerLinkCallback;
import za.co.sb.core.datamodel.ModuleData;
import za.co.sb.core.translator.FunctionActionException;

/**
 * This class is used to perform an asynchronous communication to the server.
 * When an object of this type is instantiated and runs, it will communicate with the server
 *
 */
public class HttpProcessRequestThread implements Runnable {

    /** The callback object. */
    private ServerLinkCallback callback = null;

    /** The module data. */
    private ModuleData          moduleData = null;

    /**
     * Instantiates a new http process request thread.
     *
     * @param moduleData the module data
     * @param callback the callback
     */
    public HttpProcessRequestThread(final ModuleData moduleData, final ServerLinkCallback callback) {
        this.callback = callback;
        this.moduleData = moduleData;

    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {

        final String serverPath = System.getProperty(JNLPValues.SERVER_LOCATION.toString());
        final int port = Integer.parseInt(System.getProperty(JNLPValues.SERVER_PORT.toString(), "-1"));

        final String serverFile = System.getProperty(JNLPValues.SERVER_FILE.toString());

        HttpConnectionManager connMgr = null;
        String contentType = System.getProperty(JNLPValues.DEFAULT_CONTENT_TYPE.toString());
        try
        {
            connMgr = HttpConnectionManagerFactory.getInstance().getConnectionManager(serverPath, port, serverFile, contentType);
            callback.notify(connMgr.post(moduleData));
        }
        catch (PostException postException)
        {

            callback.notify(postException);
        }
        catch (MalformedURLException ex)
        {

            final StringBuffer errormessage = new StringBuffer("An error has occurred posting to: ");
            errormessage.append("\nServer: " + serverPath + "/" + serverFile);
            errormessage.append("\nFunction: " + moduleData.getFunction());
            callback.notify(new PostException(errormessage.toString(), ex, moduleData.getSerializedTransferObject()));
        }
        catch (FunctionActionException faEx)
        {

            callback.notify(faEx);
        }
        catch (LoginException loginEx)
        {
            callback.notify(loginEx);
        }
    }
}
