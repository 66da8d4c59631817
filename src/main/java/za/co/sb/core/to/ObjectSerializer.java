package za.co.sb.core.to;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;

/**
 * Holds the JSON mapper that the client and the server share. Objects are mapped by their fields,
 * and a value declared as <code>Object</code> or as an interface or abstract class carries its
 * class name, so that it is read back as the class it was written from (a <code>byte[]</code> as
 * a <code>byte[]</code>, a module data as its implementation).
 */
public class ObjectSerializer
{
    private static final ObjectMapper objectMapper = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, Visibility.ANY)
            .activateDefaultTyping(BasicPolymorphicTypeValidator.builder()
                    .allowIfSubType("za.co.sb.")
                    .allowIfSubType("java.util.")
                    .allowIfSubTypeIsArray()
                    .build(), ObjectMapper.DefaultTyping.OBJECT_AND_NON_CONCRETE);

    public static ObjectMapper getObjectMapper()
    {
        return objectMapper;
    }
}
