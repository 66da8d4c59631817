/*
 * A checked exception that carries only a message, for a suspended customer.
 */
package za.co.sb.core.client.comms;

public class SingleSuspendedCustomerException extends Exception
{
	public SingleSuspendedCustomerException(String message)
	{
		super(message);
	}
}
