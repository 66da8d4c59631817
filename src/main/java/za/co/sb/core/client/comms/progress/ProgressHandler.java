/*
 * Keeps one process-wide list of ProgressListener objects and notifies them when the content
 * processors change the shared ProgressTracker. Callers first set a value on the tracker and then
 * call the matching alert method. That method builds one ProgressEvent and passes it to every
 * registered listener through the matching callback; alertAllRegisteredListeners triggers all four
 * callbacks. List access and notification are synchronized on the single instance, so callbacks
 * run on the calling thread while that lock is held.
 */
package za.co.sb.core.client.comms.progress;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProgressHandler {
	private static ProgressHandler instance;

    private ProgressHandler()
    {
    	
    }
	/**
	 * Created lazily on first use; synchronization makes concurrent first calls receive the same
	 * instance.
	 */
	public static synchronized ProgressHandler getInstance() 
    {
        if (instance == null) 
        {
            instance = new ProgressHandler();
        }
        return instance;
    }
	
	/**
	 * Kept in registration order. Duplicates are allowed, so a listener added twice is called
	 * twice and needs two removals.
	 */
	private List _listeners = new ArrayList();

    public synchronized void alertAllRegisteredListeners() 
    {
        fireProgressEvent();
    }
    public synchronized void alertAllRegisteredForProgressResponse()
    {
        fireEventForProgressResponse();
    }
    public synchronized void alertAllRegisteredForProgressRequest()
    {
        fireEventForProgressRequest();
    }
    public synchronized void alertAllRegisteredForRequestSize()
    {
        fireEventForRequestSize();
    }
    
    public synchronized void alertAllRegisteredForResponseSize()
    {
        fireEventForResponseSize();
    }

    public synchronized void addProgessListener(ProgressListener lstnr) 
    {
        _listeners.add(lstnr);
    }

    public synchronized void removeProgressListener(ProgressListener lstnr) 
    {
        _listeners.remove(lstnr);
    }

    /**
     * Each listener gets all four callbacks, in the order request progress, response progress,
     * request size, response size, before the next listener is called.
     */
    private synchronized void fireProgressEvent() 
    {
        ProgressEvent progressEvent = new ProgressEvent(this, getProgressTracker());
        Iterator listeners = _listeners.iterator();
        while (listeners.hasNext()) 
        {
            ProgressListener progressListener = (ProgressListener) listeners.next();
            progressListener.updateRequestProgress(progressEvent);
            progressListener.updateResponseProgress(progressEvent);
            progressListener.notifyRequestSize(progressEvent);
            progressListener.notifyResponseSize(progressEvent);
        }
    }
    private synchronized void fireEventForProgressRequest()
    {
    	 ProgressEvent progressEvent = new ProgressEvent(this, getProgressTracker());
         Iterator listeners = _listeners.iterator();
         while (listeners.hasNext()) 
         {
             ((ProgressListener) listeners.next()).updateRequestProgress(progressEvent);
         } 
    }
    private synchronized void fireEventForProgressResponse()
    {
    	 ProgressEvent progressEvent = new ProgressEvent(this, getProgressTracker());
         Iterator listeners = _listeners.iterator();
         while (listeners.hasNext()) 
         {
             ((ProgressListener) listeners.next()).updateResponseProgress(progressEvent);
         }
    }
    private synchronized void fireEventForRequestSize()
    {
    	 ProgressEvent progressEvent = new ProgressEvent(this, getProgressTracker());
         Iterator listeners = _listeners.iterator();
         while (listeners.hasNext()) 
         {
             ((ProgressListener) listeners.next()).notifyRequestSize(progressEvent);
         }
    }
    
    private synchronized void fireEventForResponseSize()
    {
    	 ProgressEvent progressEvent = new ProgressEvent(this, getProgressTracker());
         Iterator listeners = _listeners.iterator();
         while (listeners.hasNext()) 
         {
             ((ProgressListener) listeners.next()).notifyResponseSize(progressEvent);
         }
    }


	/**
	 * Returns the ProgressTracker singleton, so the processors and the listeners read and write
	 * one shared set of values.
	 */
	public ProgressTracker getProgressTracker() {
		return ProgressTracker.getInstance();
	}	
	public void setProgressTracker(ProgressTracker progressTracker) {
		this.progressTracker = progressTracker;
	}	
	private ProgressTracker progressTracker;
}
