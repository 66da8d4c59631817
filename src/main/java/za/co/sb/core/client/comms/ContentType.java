/*
 * Maps content-type strings to enum constants: toString gives each constant's string, and
 * toContentType reverses it by exact, case-sensitive match.
 */
package za.co.sb.core.client.comms;

import za.co.sb.core.client.comms.http.content.UnsupportedContentTypeException;

public enum ContentType
{
    JSON  ("text/json")
    ,BYTE_ARRAY ("binary/gzip")
    ,JBOSS ("text/jboss");

    private String contentType= "";
    ContentType(String theContentType)
    {
        contentType = theContentType;
    }

    @Override
    public String toString()
    {
        return contentType;
    }

    public static ContentType toContentType(String contentType)
                                     throws UnsupportedContentTypeException
    {
        if (contentType.equals(ContentType.JSON.toString()))
        {
                return(JSON);
        }
        if (contentType.equals(ContentType.JBOSS.toString()))
        {
                return(JBOSS);
        }
        if (contentType.equals(ContentType.BYTE_ARRAY.toString()))
        {
                return(BYTE_ARRAY);
        }
        // Any other string, e.g. "TEXT/JSON", throws; a null argument throws NullPointerException
        // at the first equals.
        throw new UnsupportedContentTypeException(contentType);
    }
}
