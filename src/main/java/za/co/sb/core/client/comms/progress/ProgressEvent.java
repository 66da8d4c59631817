/*
 * Carries the ProgressTracker it was built with alongside the event source, so a listener reads
 * the request and response sizes and percentages from the event itself.
 */
package za.co.sb.core.client.comms.progress;

import java.util.EventObject;

public class ProgressEvent extends EventObject 
{
    private static final long serialVersionUID = 1L;
    private ProgressTracker progressTracker;

    public ProgressEvent(Object source, ProgressTracker progressTracker) 
    {
        super(source);
        this.progressTracker = progressTracker;
    }

    public ProgressTracker getProgressTrackerObject() 
    {
        return progressTracker;
    }
}
