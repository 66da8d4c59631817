/*
 * Receives the outcome of an asynchronous server call: the returned data or the exception raised.
 */
package za.co.sb.core.client.comms;

import za.co.sb.core.datamodel.ModuleReturnData;

public interface ServerLinkCallback
{
    public void notify
        (
            ModuleReturnData returnedData
        );

    public void notify
        (
            Exception exptn
        );
}
