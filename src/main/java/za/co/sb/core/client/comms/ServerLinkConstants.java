package za.co.sb.core.client.comms;

/**
 * <p>Encapsulates constants for accessing an implementation of {@link ServerLink}.</p>
 *
 */
public interface ServerLinkConstants
{
    public static final int HTTP_LINK = 1;
    public static final int SOAP_LINK = 2;
}
