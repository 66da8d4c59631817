package za.co.sb.core.client.comms.http.content;

/**
 * Thrown when a message cannot be decoded.
 *
 */

public class MessageDecodingException extends Exception {

	private static final long serialVersionUID = 3219781167571028259L;

	/**
	 * Constructs an <strong>MessageDecodingException</strong> with predefined message
	 * *
	 */
	public MessageDecodingException() {

		super("Unable to decode the message.");

	}
}
