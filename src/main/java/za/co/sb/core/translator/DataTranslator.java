package za.co.sb.core.translator;

import java.io.IOException;

import za.co.sb.core.datamodel.KeyNotFoundException;
import za.co.sb.core.datamodel.ModuleData;
import za.co.sb.core.to.SerializationType;
import za.co.sb.core.to.TransferObject;
import za.co.sb.core.to.TransferObjectSerializer;

public class DataTranslator
{
    /**
     * @return the transfer object that the module data carries
     * @throws KeyNotFoundException where the module data carries no transfer object
     */
    public static TransferObject getTransferObjectFromModuleData(ModuleData moduleData,
            SerializationType serializationType) throws KeyNotFoundException, IOException
    {
        if (moduleData.getSerializedTransferObject() == null)
        {
            throw new KeyNotFoundException("SerializedTransferObject");
        }
        return (TransferObject) new TransferObjectSerializer().deserialize(moduleData.getSerializedTransferObject(),
                serializationType, moduleData.getTransferObjectClassName());
    }
}
