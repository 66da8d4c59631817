package za.co.sb.core.to;

/**
 * The formats in which transfer objects travel: JSON for "text/json" and Java serialization for
 * "binary/gzip".
 */
public enum SerializationType
{
    JSON
    ,BINARY
}
