package za.co.sb.core.client.coreexceptions;

/**
 * The base of the unchecked exceptions of the client. The message is a message key, and the
 * parameters, where given, fill that key's text.
 */
public class TanzaniteRuntimeException extends RuntimeException
{
    private static final long serialVersionUID = -6253937446307283341L;
    private String[]          parameters       = null;

    public TanzaniteRuntimeException(String key)
    {
        super(key);
    }

    public TanzaniteRuntimeException(String key, Throwable cause)
    {
        super(key, cause);
    }

    public TanzaniteRuntimeException(String key, String[] parameters)
    {
        super(key);

        this.parameters = parameters;
    }

    public TanzaniteRuntimeException(String key, String[] parameters, Throwable cause)
    {
        super(key, cause);

        this.parameters = parameters;
    }

    public String[] getParameters()
    {
        return parameters;
    }
}
