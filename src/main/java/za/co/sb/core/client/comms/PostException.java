/*
 * An unchecked exception for a failed post to the server that carries the request payload, either
 * as a Data object or as a serialized byte array. Each constructor sets exactly one payload and
 * leaves the other null, so either getter may return null. The message, params and cause are
 * passed to TanzaniteRuntimeException as given.
 */
package za.co.sb.core.client.comms;

import za.co.sb.core.client.coreexceptions.TanzaniteRuntimeException;
import za.co.sb.core.datamodel.Data;

public class PostException extends TanzaniteRuntimeException
{
    private static final long serialVersionUID = -1012899721638028951L;
    private Data              data             = null;
    private byte[]            serializedTransferObject             = null;

    public PostException(String message, Exception rootException, Data data)
    {
        super(message, rootException);

        this.data = data;
    }

    public PostException(String message, Exception rootException, byte[] serializedTransferObject)
    {
        super(message, rootException);

        this.serializedTransferObject = serializedTransferObject;
    }

    public PostException(String message, Data data)
    {
        super(message);

        this.data = data;
    }

    public PostException(String message, byte[] serializedTransferObject)
    {
        super(message);

        this.serializedTransferObject = serializedTransferObject;
    }

    public PostException(Exception exptn, Data data)
    {
        // A wrapped exception becomes the key ERRUnknownException, with its own message, which may
        // be null, as the only parameter.
        super("ERRUnknownException", new String[] { exptn.getMessage() }, exptn);

        this.data = data;
    }

    public PostException(Exception exptn, byte[] serializedTransferObject)
    {
        super("ERRUnknownException", new String[] { exptn.getMessage() }, exptn);

        this.serializedTransferObject = serializedTransferObject;
    }

    public PostException(String message, StackTraceElement[] elements, Data data)
    {
        super(message);

        // Replaces the stack trace recorded at construction with the given elements.
        setStackTrace(elements);

        this.data = data;
    }
    
    public PostException(String message, StackTraceElement[] elements, byte[] serializedTransferObject)
    {
        super(message);

        setStackTrace(elements);

        this.serializedTransferObject = serializedTransferObject;
    }

    public PostException(String message, String[] params, Exception exptn, Data data)
    {
        super(message, params, exptn);

        this.data = data;
    }
    
    public PostException(String message, String[] params, Exception exptn, byte[] serializedTransferObject)
    {
        super(message, params, exptn);

        this.serializedTransferObject = serializedTransferObject;
    }

    public PostException(String key, String[] params, Data data)
    {
        super(key, params);

        this.data = data;
    }

    public PostException(String key, String[] params, byte[] serializedTransferObject)
    {
        super(key, params);

        this.serializedTransferObject = serializedTransferObject;
    }

    public Data getData()
    {
        return data;
    }

    public byte[] getSerializedTransferObject() {
        return serializedTransferObject;
    }

}
