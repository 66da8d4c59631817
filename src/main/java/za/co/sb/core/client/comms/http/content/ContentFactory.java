package za.co.sb.core.client.comms.http.content;

import za.co.sb.core.client.comms.ContentType;

/**
 * This factory class is used to provide connection specific {@link ContentWriter}s based on parameters. Currently it
 * determines the difference between text and binary data.
 */
public class ContentFactory {

    private static ContentFactory localInstance = null;

    private ContentFactory() {

    }

    public static ContentFactory getInstance() {

        if (localInstance == null) {
            localInstance = new ContentFactory();
        }
        return localInstance;
    }

    /**
     * Returns a {@link ContentWriter}
     *
     * @param contentType
     * @return a {@link ContentWriter}
     * @throws UnsupportedContentTypeException
     */
    public ContentWriter getContentWriter(final String contentType) throws UnsupportedContentTypeException {

        if (contentType.trim().equals("text/json")) {
            return new JSONContentWriter();
        } else if (contentType.trim().equals("binary/gzip")) {
            return new ByteArrayContentWriter();
        } else {
            throw new UnsupportedContentTypeException(contentType);
        }
    }

    /**
     * Returns a {@link ContentReader}
     *
     * @param requestType the content type of the response
     * @return a {@link ContentReader} for the given content type
     * @throws UnsupportedContentTypeException
     */
    public ContentReader getContentReader(final ContentType requestType) throws UnsupportedContentTypeException {

        switch (requestType) {
        case JSON:
            return new JSONContentReader();
        case BYTE_ARRAY:
            return new ByteArrayContentReader();
        default:
            throw new UnsupportedContentTypeException(requestType.toString());
        }
    }
}
