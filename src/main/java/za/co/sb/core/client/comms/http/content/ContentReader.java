package za.co.sb.core.client.comms.http.content;

import java.net.HttpURLConnection;

import za.co.sb.core.datamodel.ModuleReturnData;

/**
 * Interface providing a generic method of reading server responses using possibly different content types (JSON or binary)
 */
public interface ContentReader {

    /**
     * This method is used to read the response from the connection.
     *
     * @param connection
     * @return the {@link ModuleReturnData} read from the response
     */
    ModuleReturnData read(HttpURLConnection connection);
}
