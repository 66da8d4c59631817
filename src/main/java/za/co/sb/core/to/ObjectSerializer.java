package za.co.sb.core.to;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;

import java.io.ObjectInputFilter;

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

    /**
     * The classes that Java serialization may read from the server: the za.co.sb classes, and the
     * java.lang, java.util, java.math and java.time values and arrays they hold.
     */
    public static final ObjectInputFilter JAVA_SERIALIZATION_FILTER = ObjectInputFilter.Config
            .createFilter("za.co.sb.**;java.lang.*;java.util.*;java.math.*;java.time.*;!*");

    public static ObjectMapper getObjectMapper()
    {
        return objectMapper;
    }
}
