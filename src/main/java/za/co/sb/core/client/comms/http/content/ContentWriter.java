package za.co.sb.core.client.comms.http.content;

import java.net.HttpURLConnection;

import za.co.sb.core.datamodel.ModuleData;

/**
 * Interface providing a generic method of posting to server using possibly different
 * content types (JSON or binary)
 */
public interface ContentWriter
{

    /**
     * This method is used to write the data contained in obj to the OutputStream.
     * @param connection the connection to write to
     * @param obj the data to be written
     */
    void write(HttpURLConnection connection, ModuleData obj);

}
