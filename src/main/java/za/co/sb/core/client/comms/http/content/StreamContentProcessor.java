/*
 * Gzip-compresses a request body straight into an HttpURLConnection's output stream, with no
 * progress reporting and no size known in advance; an IOException is logged and rethrown as
 * PostException.
 */
package za.co.sb.core.client.comms.http.content;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

import za.co.sb.core.client.comms.PostException;
import za.co.sb.core.client.logging.factory.LoggerFactory;
import za.co.sb.core.client.logging.util.CommonLogUtil;
import za.co.sb.core.datamodel.DataImpl;

public class StreamContentProcessor 
{
	private static String	clsName	= StreamContentProcessor.class.getName();
	private static Logger log	= LoggerFactory.getLoggerComponent().getLogger(clsName);

    /**
     * Set the outputstream.
     * It will zip the content and write to
     * stream.
     */
    public static void setOutPutStream(HttpURLConnection urlConnection,byte[] dataToWrite) 
    {
        try 
        {
            BufferedOutputStream boStr = new BufferedOutputStream(
                urlConnection.getOutputStream());

            GZIPOutputStream gzipOut = new GZIPOutputStream(boStr);
            gzipOut.write(dataToWrite);
            gzipOut.flush();
            // Closing writes the gzip trailer and closes the buffered stream and the connection's
            // output stream beneath it, so the body is complete only after this call.
            gzipOut.close();
        }
        catch (IOException ioEx) 
        {
        	log.logp(Level.WARNING, clsName, "setOutPutStream()", "IOException:" + CommonLogUtil.stack2string(ioEx));
            throw new PostException("gERRIOExceptionOnPost", ioEx.getStackTrace(), new DataImpl());
        }
    }
}
