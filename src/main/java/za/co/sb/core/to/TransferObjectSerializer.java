package za.co.sb.core.to;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;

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
                return oistream.readObject();
            }
        }
        catch (ClassNotFoundException ex)
        {
            throw new IOException(ex);
        }
    }

    /**
     * Calls a getter by name: "getUsername" and "Username" both reach <code>getUsername()</code>.
     */
    public static Object invokeMethod(String methodName, Object object)
    {
        try
        {
            Method method;
            try
            {
                method = object.getClass().getMethod(methodName);
            }
            catch (NoSuchMethodException ex)
            {
                method = object.getClass().getMethod("get" + methodName);
            }
            return method.invoke(object);
        }
        catch (ReflectiveOperationException ex)
        {
            throw new IllegalArgumentException("Cannot call " + methodName + " on " + object.getClass().getName(), ex);
        }
    }
}
