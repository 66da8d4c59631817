/*
 * Receives the four kinds of transfer update that ProgressHandler sends. Each callback gets the
 * same event type, and the tracker inside it holds the value just set.
 */
package za.co.sb.core.client.comms.progress;

public interface ProgressListener 
{
    public abstract void updateRequestProgress(ProgressEvent progressEvent);
    public abstract void updateResponseProgress(ProgressEvent progressEvent);
    public abstract void notifyRequestSize(ProgressEvent progressEvent);
    public abstract void notifyResponseSize(ProgressEvent progressEvent);
    
}
