/*
 * Builds a server request by serializing its transfer object at construction. The request then
 * holds only the bytes and the class name needed to read them back. The object's state at that
 * moment is what gets sent.
 */
package za.co.sb.core.datamodel;

import java.io.IOException;

import za.co.sb.core.to.SerializationType;
import za.co.sb.core.to.TransferObject;
import za.co.sb.core.to.TransferObjectSerializer;

public class ModuleDataImpl implements ModuleData
{
    private static final long serialVersionUID = 5020415434934398237L;
    private String            module;
    private String            function;
    private String            method;
    private byte[]            serializedTransferObject;
    private String            transferObjectClassName;
    private String            clientIPAddress;

    /**
     * Used by the aggregated subclass and by deserialization, and it leaves every field null.
     */
    protected ModuleDataImpl()
    {
    }

    /**
     * @param serializationType the format of the content type the request is posted in
     */
    public ModuleDataImpl(String module, String function, String method, TransferObject transferObject,
            SerializationType serializationType) throws IOException
    {
        this.module = module;
        this.function = function;
        this.method = method;
        // The same serialization type must be used to read these bytes back, and a serializer
        // failure surfaces as `IOException` from this constructor.
        this.serializedTransferObject = new TransferObjectSerializer().serialize(transferObject, serializationType);
        // The runtime class is recorded, not the declared `TransferObject`, because JSON reading
        // passes this name to `Class.forName`.
        this.transferObjectClassName = transferObject.getClass().getName();
    }

    @Override
    public String getModule()
    {
        return module;
    }

    @Override
    public String getFunction()
    {
        return function;
    }

    @Override
    public String getMethod()
    {
        return method;
    }

    @Override
    public byte[] getSerializedTransferObject()
    {
        return serializedTransferObject;
    }

    @Override
    public String getTransferObjectClassName()
    {
        return transferObjectClassName;
    }

    @Override
    public void setClientIPAddress(String clientIPAddress)
    {
        this.clientIPAddress = clientIPAddress;
    }
}
