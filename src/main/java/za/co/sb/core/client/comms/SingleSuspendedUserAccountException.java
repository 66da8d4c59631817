/*
 * A checked exception with no message or fields of its own.
 */
package za.co.sb.core.client.comms;

public class SingleSuspendedUserAccountException extends Exception {

    private static final long serialVersionUID = -5666778587875812544L;

}
