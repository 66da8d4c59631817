package za.co.sb.core.client.comms.http;

import za.co.sb.core.client.comms.LoginException;
import za.co.sb.core.client.comms.PostException;
import za.co.sb.core.datamodel.DownloadingData;
import za.co.sb.core.datamodel.ModuleData;
import za.co.sb.core.datamodel.ModuleReturnData;
import za.co.sb.core.translator.FunctionActionException;

/**
 * This interface defines the methods for posting or downloading {@link ModuleData} to this server.
 *
 */
public interface HttpConnectionManager {

    /**
     * This method is used to post the {@link ModuleData} message to the remote server defined in the <code>JNLPValues</code> enumberation.
     * The module data is serialized and transfered by using the HTTP protocol.
     * This method is thread blocking and will execute until the transfer is complete, or an exception is thrown (server not up).
     *
     * @param moduleData the data to be posted
     * @return a ModuleReturnData object
     * @throws PostException an error occured while attempting to post the data
     * @throws FunctionActionException a function call resulted in a remote function related error
     * @throws LoginException a login related error occurred
     * @see JNLPValues
     */
    public ModuleReturnData post(ModuleData moduleData) throws PostException, FunctionActionException, LoginException;

    public ModuleReturnData postAggregated(ModuleData moduleData) throws PostException, FunctionActionException, LoginException;

    /**
     * This method is used to request a download of data.
     * The request will be posted to the remote server defined in the <code>JNLPValues</code> enumeration.
     * The module data is serialized and transfered by using the HTTP protocol.
     *
     * @param moduleData the request to be posted to the server.
     * @return A DownloadingData object
     * @throws PostException an error occured while attempting to post the data
     * @see JNLPValues
     */
    public DownloadingData download(ModuleData moduleData) throws PostException;
}
