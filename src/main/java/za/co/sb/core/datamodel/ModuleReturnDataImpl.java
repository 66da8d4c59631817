/*
 * Holds a server answer as either an error or a serialized transfer object. The object is decoded
 * only when `getTransferObject` is called. The error constructor leaves the bytes null, and the
 * bytes constructor leaves the error null. The six timing fields start at -1, and whoever measures
 * the exchange fills them through setters.
 */
package za.co.sb.core.datamodel;

import java.io.IOException;

import za.co.sb.core.to.SerializationType;
import za.co.sb.core.to.TransferObject;
import za.co.sb.core.to.TransferObjectSerializer;

public class ModuleReturnDataImpl implements ModuleReturnData
{
    private static final long   serialVersionUID     = -2466127734716287405L;
    private Error               error;
    /**
     * Protected so that the aggregated subclass can set the bytes and the format through its own
     * setters.
     */
    protected byte[]            serializedTransferObject;
    protected SerializationType serializationType;
    private String              transferObjectClassName;
    /**
     * -1 marks a timing as not measured, so readers must treat it as unknown rather than as a
     * duration.
     */
    private long                roundTripTime        = -1;
    private long                serverProcessingTime = -1;
    private long                requestTime          = -1;
    private long                responseTime         = -1;
    private long                serverRequestTime    = -1;
    private long                serverResponseTime   = -1;

    protected ModuleReturnDataImpl()
    {
    }

    /**
     * For an error answer the bytes stay null, so `isInError` is true and `getTransferObject`
     * returns null.
     */
    public ModuleReturnDataImpl(Error error, SerializationType serializationType)
    {
        this.error = error;
        this.serializationType = serializationType;
    }

    /**
     * The class name matters only for JSON, where it names the class to read into, because Java
     * serialization records its own class.
     */
    public ModuleReturnDataImpl(byte[] serializedTransferObject, SerializationType serializationType,
            String transferObjectClassName)
    {
        this.serializedTransferObject = serializedTransferObject;
        this.serializationType = serializationType;
        this.transferObjectClassName = transferObjectClassName;
    }

    @Override
    public boolean isInError()
    {
        // Being in error depends only on the error being non-null, not on whether any bytes are
        // present.
        return error != null;
    }

    @Override
    public Error getError()
    {
        return error;
    }

    public byte[] getSerializedTransferObject()
    {
        return serializedTransferObject;
    }

    /**
     * @return the returned transfer object, or null where the server returned none
     */
    @Override
    public TransferObject getTransferObject() throws IOException
    {
        // Null bytes, as in an error answer, give null rather than an exception.
        if (serializedTransferObject == null)
        {
            return null;
        }
        // Each call deserializes anew, so changes made to a returned object are not seen by the
        // next call. For JSON, `transferObjectClassName` must name a class on the classpath, or
        // the failure arrives as `IOException`.
        return (TransferObject) new TransferObjectSerializer().deserialize(serializedTransferObject, serializationType,
                transferObjectClassName);
    }

    public String getTransferObjectClassName()
    {
        return transferObjectClassName;
    }

    @Override
    public void setTransferObjectClassName(String transferObjectClassName)
    {
        this.transferObjectClassName = transferObjectClassName;
    }

    @Override
    public long getRoundTripTime()
    {
        return roundTripTime;
    }

    @Override
    public void setRoundTripTime(long roundTripTime)
    {
        this.roundTripTime = roundTripTime;
    }

    @Override
    public long getServerProcessingTime()
    {
        return serverProcessingTime;
    }

    @Override
    public void setServerProcessingTime(long serverProcessingTime)
    {
        this.serverProcessingTime = serverProcessingTime;
    }

    @Override
    public long getRequestTime()
    {
        return requestTime;
    }

    @Override
    public void setRequestTime(long requestTime)
    {
        this.requestTime = requestTime;
    }

    @Override
    public long getResponseTime()
    {
        return responseTime;
    }

    @Override
    public void setResponseTime(long responseTime)
    {
        this.responseTime = responseTime;
    }

    @Override
    public long getServerRequestTime()
    {
        return serverRequestTime;
    }

    @Override
    public void setServerRequestTime(long serverRequestTime)
    {
        this.serverRequestTime = serverRequestTime;
    }

    @Override
    public long getServerResponseTime()
    {
        return serverResponseTime;
    }

    @Override
    public void setServerResponseTime(long serverResponseTime)
    {
        this.serverResponseTime = serverResponseTime;
    }
}
