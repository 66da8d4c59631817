package za.co.sb.core.client.comms.http;

import java.net.MalformedURLException;

import za.co.sb.core.client.comms.JNLPValues;
import za.co.sb.core.client.comms.LoginException;
import za.co.sb.core.client.comms.PostException;
import za.co.sb.core.client.comms.ServerLink;
import za.co.sb.core.client.comms.ServerLinkCallback;
import za.co.sb.core.datamodel.DownloadingData;
import za.co.sb.core.datamodel.ModuleData;
import za.co.sb.core.datamodel.ModuleReturnData;
import za.co.sb.core.translator.FunctionActionException;

/**
 * This is the main server link class that is used to post data to a remote server.
 * Depending on the method called (process or processAsync), the data posting is either
 * synchronous or asynchronous.
 *
 */
public class HttpServerLink implements ServerLink {

	/**
	 * Submit data for processing to the server asynchronously.
	 * This method creates a new background task to send this data object.
	 * The method should not wait for a response from the server, and should return.
	 * The callback interface passed in as a parameter will be used
	 * 	to notify the calling code when a response was received from the server.
	 *
	 * @param moduleData the data to be posted to the server for processing.
	 * @param callback the interface to be notified on receiving a response from the server.
	 */
	@Override
	public void processAsync(final ModuleData moduleData, final ServerLinkCallback callback) {
		final Runnable asyncRequest = new HttpProcessRequestThread(moduleData, callback);
		final Thread executionThread = new Thread(asyncRequest);
		executionThread.setPriority(Thread.MIN_PRIORITY);
		executionThread.start();
	}

	/**
	 * Submit data for processing to the server synchronously.
	 * This method will send this data object to the server.
	 * It should wait for a response from the server, and then return.
	 *
	 * @param moduleData the data to be posted to the server for processing.
	 * @return the response from the server.
	 * @throws FunctionActionException when any error occurs on the post.
	 */
	@Override
	public ModuleReturnData process(final ModuleData moduleData) throws FunctionActionException, LoginException {
		return getConnectionManager(moduleData).post(moduleData);
	}

	@Override
	public ModuleReturnData processAggregated(final ModuleData moduleData) throws FunctionActionException, LoginException {
		return getConnectionManager(moduleData).postAggregated(moduleData);
	}

	/**
	 * Submit data for processing to the server synchronously.
	 * The data object is posted to the server to request a download of data back.
	 * The resulting download from the server will be expected to be in a special format.
	 * This method will send this data object to the server, and then wait on the returning stream.
	 * It should wait for a response from the server, and then return a data stream.
	 *
	 * @param moduleData the data to be posted to the server for processing.
	 * @return the response from the server as a downloadable data stream.
	 */
	@Override
	public DownloadingData download(final ModuleData moduleData) {
		return getConnectionManager(moduleData).download(moduleData);
	}

	private HttpConnectionManager getConnectionManager(final ModuleData moduleData) {
		final String serverPath = System.getProperty(JNLPValues.SERVER_LOCATION.toString());
		final int port = Integer.parseInt(System.getProperty(JNLPValues.SERVER_PORT.toString(), "-1"));
		final String serverFile = System.getProperty(JNLPValues.SERVER_FILE.toString());
		final String contentType = System.getProperty(JNLPValues.DEFAULT_CONTENT_TYPE.toString());
		try
			{
			return HttpConnectionManagerFactory.getInstance().getConnectionManager(serverPath, port, serverFile, contentType);
			}
		catch (final MalformedURLException ex) { throw new PostException("ERRProcessServerLink",
				new String[] { serverPath, serverFile, moduleData.getFunction() }, ex, moduleData.getSerializedTransferObject()); }
	}

}
