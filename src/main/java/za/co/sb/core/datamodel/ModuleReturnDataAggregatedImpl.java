/*
 * The answer to a bundled request, kept as a map of return data by key. The public no-arg
 * constructor leaves the inherited bytes and format null. The two setters let the receiving side
 * fill them afterwards.
 */
package za.co.sb.core.datamodel;

import java.util.HashMap;

import za.co.sb.core.to.SerializationType;

/**
 * The answer to a {@link ModuleDataAggregatedImpl}: one return data for each key of the request.
 */
public class ModuleReturnDataAggregatedImpl extends ModuleReturnDataImpl
{
    private static final long                 serialVersionUID = 4032179465218237019L;
    private HashMap<String, ModuleReturnData> responseMap;

    public ModuleReturnDataAggregatedImpl()
    {
    }

    public void setSerializedTransferObject(byte[] serializedTransferObject)
    {
        this.serializedTransferObject = serializedTransferObject;
    }

    public void setSerializationType(SerializationType serializationType)
    {
        this.serializationType = serializationType;
    }

    /**
     * Returns the stored map itself, which is null until `setResponseMap` is called.
     */
    public HashMap<String, ModuleReturnData> getResponseMap()
    {
        return responseMap;
    }

    public void setResponseMap(HashMap<String, ModuleReturnData> responseMap)
    {
        this.responseMap = responseMap;
    }
}
