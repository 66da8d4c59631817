package za.co.sb.core.to;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns transfer objects into the bytes that travel inside module data, and back.
 */
public class TransferObjectSerializer
{
    /**
     * @param object the object to turn into bytes
     * @param serializationType JSON through the shared mapper, or Java serialization
     * @return the bytes of the object
     */
    public byte[] serialize(Object object, SerializationType serializationType) throws IOException
    {
        if (serializationType == SerializationType.JSON)
        {
            return ObjectSerializer.getObjectMapper().writeValueAsBytes(object);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream oostream = new ObjectOutputStream(bytes))
        {
            oostream.writeObject(object);
        }
        return bytes.toByteArray();
    }

    /**
     * @param serialized the bytes made by {@link #serialize(Object, SerializationType)}
     * @param serializationType the format of the bytes
     * @param className the class to read JSON into; Java serialization names its own class
     * @return the object read back
     */
    public Object deserialize(byte[] serialized, SerializationType serializationType, String className) throws IOException
    {
        try
        {
            if (serializationType == SerializationType.JSON)
            {
                return ObjectSerializer.getObjectMapper().readValue(serialized, Class.forName(className));
            }
            try (ObjectInputStream oistream = new ObjectInputStream(new ByteArrayInputStream(serialized)))
            {
                oistream.setObjectInputFilter(ObjectSerializer.JAVA_SERIALIZATION_FILTER);
                return oistream.readObject();
            }
        }
        catch (ClassNotFoundException ex)
        {
            throw new IOException(ex);
        }
    }

    /**
     * Calls a public method without arguments by its name, e.g. "getUsername".
     */
    public static Object invokeMethod(String methodName, Object object)
    {
        try
        {
            return object.getClass().getMethod(methodName).invoke(object);
        }
        catch (ReflectiveOperationException ex)
        {
            throw new IllegalArgumentException("Cannot call " + methodName + " on " + object.getClass().getName(), ex);
        }
    }
}
