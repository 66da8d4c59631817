/*
 * Holds one shared set of transfer figures: the compressed request size, the expected response
 * size and the percentage sent or received for each. Setters store values as given, without
 * checks. The content processors write these values before asking ProgressHandler to alert
 * listeners.
 */
package za.co.sb.core.client.comms.progress;

public class ProgressTracker 
{
	private int percentOfBytesTransferredForRequest;
	private int percentOfBytesTransferredForResponse;
	private long requestSize;
	private long responseSize;
	
	
	private static ProgressTracker localInstance = null;
	
	/**
	 * Created lazily; with the constructor private, getInstance is the only way to obtain a
	 * tracker.
	 */
	public static ProgressTracker getInstance()
	{
		 if (localInstance == null) 
		 {
			 localInstance = new ProgressTracker();
		 }
		 return localInstance;
	 }

	public int getPercentOfBytesTransferredForRequest() {
		return percentOfBytesTransferredForRequest;
	}

	public void setPercentOfBytesTransferredForRequest(
			int percentOfBytesTransferredForRequest) {
		this.percentOfBytesTransferredForRequest = percentOfBytesTransferredForRequest;
	}

	public int getPercentOfBytesTransferredForResponse() {
		return percentOfBytesTransferredForResponse;
	}

	public void setPercentOfBytesTransferredForResponse(
			int percentOfBytesTransferredForResponse) {
		this.percentOfBytesTransferredForResponse = percentOfBytesTransferredForResponse;
	}
	private ProgressTracker()
	{
	}


	public long getRequestSize() {
		return requestSize;
	}


	public void setRequestSize(long requestSize) {
		this.requestSize = requestSize;
	}


	public long getResponseSize() {
		return responseSize;
	}


	public void setResponseSize(long responseSize) {
		this.responseSize = responseSize;
	}
}
