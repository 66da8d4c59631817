package za.co.sb.core.client.comms;

/**
 * An error thrown if the user's session has expired.
 */
public class SessionExpiredError extends Error
{
    private static final long serialVersionUID = 4659782339848949728L;

    /**
     * Constructs a <code>SessionExpiredError</code> with <code>null</code>
     * as its error detail message.
     */
    public SessionExpiredError()
    {
        super();
    }

    /**
     * Constructs a <code>SessionExpiredError</code> with the specified detail message.
     *
     * @param details The detail message.
     */
    public SessionExpiredError(String details)
    {
        super(details);
    }

    public SessionExpiredError(String details, Throwable cause)
    {
        super(details, cause);
    }

    public SessionExpiredError(Throwable cause)
    {
        super(cause);
    }
}
