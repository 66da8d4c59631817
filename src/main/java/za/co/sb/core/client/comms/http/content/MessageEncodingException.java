package za.co.sb.core.client.comms.http.content;

/**
 * Thrown when a message cannot be encoded and sent.
 *
 */

public class MessageEncodingException extends Exception {

    private static final long serialVersionUID = -475910338231261787L;

    /**
     * Constructs an <strong>MessageEncodingException</strong> with predefined message
     * *
     */
    public MessageEncodingException() {

        super("Unable to encode and send the message.");

    }

}
