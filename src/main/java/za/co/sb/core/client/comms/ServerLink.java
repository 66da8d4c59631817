package za.co.sb.core.client.comms;

import za.co.sb.core.datamodel.DownloadingData;
import za.co.sb.core.datamodel.ModuleData;
import za.co.sb.core.datamodel.ModuleReturnData;
import za.co.sb.core.translator.FunctionActionException;

/**
 * Interface to be implemented by an entity that can perform RPCs against the server
 */
public interface ServerLink
{
    /**
     * To perform async service against server on the given module data.
     *
     * @param moduleData The module to be executed by the server.
     * @param callback The callback asynchronous service
     */
    public void processAsync
        (
            ModuleData moduleData
            ,ServerLinkCallback callback
        );

    /**
     * Performs a synchronous service against the server on the given module data. In this
     * case client will be blocked until the server executed the given module and returns
     * success or an exception was thrown identifying problems.
     *
     * @param moduleData The module to be executed by the server.
     * @return Returns the resulting data from the server call. It should be null if nothing was returned.
     * @exception FunctionActionException The exception thrown when the server call fails.
     * @exception LoginException Thrown if the user's login attempt fails.
     */
    public ModuleReturnData process
        (
            ModuleData moduleData
        )
        throws FunctionActionException, LoginException;

    /**
     * Performs a synchronous service against the server on the given module data. In this
     * case client will be blocked until the server executed the given module and returns
     * success or an exception was thrown identifying problems.
     *
     * @param moduleData The module to be executed by the server.
     * @return Returns the resulting data from the server call. It should be null if nothing was returned.
     * @exception FunctionActionException The exception thrown when the server call fails.
     * @exception LoginException Thrown if the user's login attempt fails.
     */
    public ModuleReturnData processAggregated
        (
            ModuleData moduleData
        )
        throws FunctionActionException, LoginException;

    public DownloadingData download
        (
            ModuleData moduleData
        );
}
