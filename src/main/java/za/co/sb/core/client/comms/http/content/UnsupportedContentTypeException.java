/*
 * Signals a content type that cannot be handled, passing the superclass a fixed message key plus
 * the rejected type as a one-element argument array.
 */
package za.co.sb.core.client.comms.http.content;

import za.co.sb.core.client.coreexceptions.TanzaniteRuntimeException;

public class UnsupportedContentTypeException extends TanzaniteRuntimeException
{
    private static final long serialVersionUID = 6561472046801422551L;

    public UnsupportedContentTypeException(String type)
    {
        super("ERRUnsupportedContentTypeException",
              new String[] { type });
    }
}
