/*
 * A PostException with the fixed key ERRLoginFailed and a Data payload.
 */
package za.co.sb.core.client.comms;

import za.co.sb.core.datamodel.Data;

public class LoginFailedException extends PostException
{
    private static final long serialVersionUID = -3038578236191370711L;

    public LoginFailedException(Data data)
    {
        super("ERRLoginFailed", data);
    }
}
