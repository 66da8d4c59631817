/*
 * Moves gzip-compressed bodies over an HttpURLConnection in 128-byte slices and publishes progress
 * through the shared ProgressHandler and its ProgressTracker. getInputStreamWithPackets buffers
 * the whole response in memory and returns a GZIPInputStream over that buffer.
 * setOutPutStreamWithPackets compresses the whole request first, so its size is known, and then
 * writes it slice by slice. Both methods start by zeroing the request and response percentages in
 * the shared tracker.
 */
package za.co.sb.core.client.comms.http.content;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import za.co.sb.core.client.comms.PostException;
import za.co.sb.core.client.comms.progress.ProgressHandler;
import za.co.sb.core.client.logging.factory.LoggerFactory;
import za.co.sb.core.client.logging.util.CommonLogUtil;

public class PacketContentProcessor
{
	private static String	clsName	= PacketContentProcessor.class.getName();
	private static Logger log	= LoggerFactory.getLoggerComponent().getLogger(clsName);
	
	public static GZIPInputStream getInputStreamWithPackets(HttpURLConnection connection) throws IOException
	{	
		ProgressHandler progressHandler = ProgressHandler.getInstance();
		progressHandler.getProgressTracker().setPercentOfBytesTransferredForRequest(0);
		progressHandler.getProgressTracker().setPercentOfBytesTransferredForResponse(0);
		
	 	int offset = 0;

		int maxRead = 0;
		byte[] responseData = null;
	 	InputStream inputStream = connection.getInputStream();
	 	

	 	// Without a Response-Length header the expected size stays at 128, so the percentage is
	 	// capped at 100 once 128 bytes have arrived. A non-numeric header makes Long.valueOf throw
	 	// NumberFormatException.
	 	long numberOfBytesToWrite = 128;
	 	String responseLength = connection.getHeaderField("Response-Length");
	 	if(responseLength != null && !"".equals(responseLength.trim()))
	 	{
	 		numberOfBytesToWrite = Long.valueOf(responseLength);
	 		
	 	}
	 	
	 	long numberOfBytesWritten = 0;
	 	
		progressHandler.getProgressTracker().setResponseSize(numberOfBytesToWrite);
		progressHandler.alertAllRegisteredForResponseSize();
	 	
	 	while (true) 
	 	{			
	 		byte[]temp = new byte[128];
	 		maxRead = 128;
	 		int read = inputStream.read(temp, 0, maxRead);
	 		if (responseData != null && read != -1) 
	 		{
	 			// Grows the buffer by the bytes just read. The old contents stay at the front and
	 			// the new chunk lands at offset, which equals the previous buffer length. For
	 			// example, chunks of 128 and then 40 give a 168-byte buffer with the 40 bytes
	 			// starting at index 128.
	 			byte[] tArr = new byte[responseData.length];
	 			System.arraycopy(responseData, 0, tArr, 0, responseData.length);
	 			responseData = new byte[responseData.length + read];
	 			System.arraycopy(tArr, 0, responseData, 0, tArr.length);
	 			System.arraycopy(temp, 0, responseData, offset, read);
	 		}
	 		else if(read != -1)
	 		{
	 			responseData = new byte[read];
	 			System.arraycopy(temp, 0, responseData, 0, read);
	 		}
	 		
	 		// An empty body is wrapped as a zero-length array, and the GZIPInputStream constructor
	 		// then throws EOFException while reading the gzip header.
	 		if (read == -1)
	 		{
	 			return new GZIPInputStream(new ByteArrayInputStream((responseData == null) ? new byte[0] : responseData));
	 		}
	 		offset = offset + read;
	 		
	 		numberOfBytesWritten = numberOfBytesWritten + read;
			// For example, 300 bytes read of a Response-Length of 1200 gives 100*300/1200 = 25.
			// Multiplying first in long avoids truncating to 0 on every chunk. A body longer than
			// expected stays at 100.
			progressHandler.getProgressTracker().setPercentOfBytesTransferredForResponse((int) Math.min(100L, 100L*numberOfBytesWritten/numberOfBytesToWrite));
			progressHandler.alertAllRegisteredForProgressResponse();
	 		
	 	}
	}
	
	/**
	 * IOException from the connection or the streams is logged and rethrown as PostException, so
	 * callers see no checked exception.
	 */
	public static void setOutPutStreamWithPackets(HttpURLConnection urlConnection,byte[] dataToWrite) 
	{
		long numberOfBytesWritten = 0;
		ProgressHandler progressHandler = ProgressHandler.getInstance();
		progressHandler.getProgressTracker().setPercentOfBytesTransferredForRequest(0);
		progressHandler.getProgressTracker().setPercentOfBytesTransferredForResponse(0);
		
		try 
		{
			BufferedOutputStream boStr = new BufferedOutputStream(urlConnection.getOutputStream());
			 ByteArrayOutputStream baOS = new ByteArrayOutputStream();
			 GZIPOutputStream gzipOut = new GZIPOutputStream(baOS);
			 gzipOut.write(dataToWrite);
			 gzipOut.flush();
			 // Closing writes the gzip trailer, so baOS must not be read before this line.
			 gzipOut.close();
			 byte[] compressedData = baOS.toByteArray();
			 long numberOfBytesToWrite = compressedData.length;
			 progressHandler.getProgressTracker().setRequestSize(compressedData.length);
			 progressHandler.alertAllRegisteredForRequestSize();
			 // The last slice may be shorter than 128 bytes. For 300 compressed bytes the slices
			 // are 128, 128 and 44, reported as 42, 85 and 100 percent. Each percentage is
			 // published before its slice is written.
			 for(int i=0;i<compressedData.length;i=i+128)
			 {
				 int arrLength = 0;
				 if(i+128<compressedData.length)
				 {
					 arrLength = 128;
				 }
				 else
				 {
					 arrLength = compressedData.length-i;
				 }
				 numberOfBytesWritten = numberOfBytesWritten + arrLength;
				 progressHandler.getProgressTracker().setPercentOfBytesTransferredForRequest((int) (100L*numberOfBytesWritten/numberOfBytesToWrite));
				 progressHandler.alertAllRegisteredForProgressRequest();
				 byte[] temp = new byte[arrLength];
				 System.arraycopy(compressedData, i, temp, 0, arrLength);
				 boStr.write(temp);
			 }
			 boStr.flush();
			 // Closing the buffered stream also closes the connection's output stream, which ends
			 // the request body.
			 boStr.close();
		}
		catch (IOException ioEx) 
		{
			log.logp(Level.WARNING, clsName, "setOutPutStreamWithPackets()", "IOException:" + CommonLogUtil.stack2string(ioEx));
			throw new PostException("gERRIOExceptionOnPost", ioEx.getStackTrace(), new byte[0]);
		}
	}
}
