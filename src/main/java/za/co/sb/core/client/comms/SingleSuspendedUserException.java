/*
 * A checked exception that carries only a message, for a suspended user.
 */
package za.co.sb.core.client.comms;

public class SingleSuspendedUserException extends Exception
{
	public SingleSuspendedUserException(String message)
	{
		super(message);
	}
}
