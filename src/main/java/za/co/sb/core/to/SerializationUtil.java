package za.co.sb.core.to;

public class SerializationUtil
{
    /**
     * Returns the serialization type that goes with a content type.
     *
     * @param contentType "text/json" or "binary/gzip"
     * @return the serialization type of that content type
     */
    public static SerializationType getSerializationType(String contentType)
    {
        if ("text/json".equals(contentType))
        {
            return SerializationType.JSON;
        }
        if ("binary/gzip".equals(contentType))
        {
            return SerializationType.BINARY;
        }
        throw new IllegalArgumentException("No serialization type for the content type " + contentType);
    }
}
