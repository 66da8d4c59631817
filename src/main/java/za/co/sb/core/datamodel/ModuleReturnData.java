package za.co.sb.core.datamodel;

import java.io.IOException;
import java.io.Serializable;

import za.co.sb.core.to.TransferObject;

/**
 * The server's answer to a module data: a transfer object or an error, with the timing values of
 * the exchange in milliseconds (-1 where not known).
 */
public interface ModuleReturnData extends Serializable
{
    public boolean isInError();

    public Error getError();

    public TransferObject getTransferObject() throws IOException;

    public void setTransferObjectClassName(String transferObjectClassName);

    public long getRoundTripTime();

    public void setRoundTripTime(long roundTripTime);

    public long getServerProcessingTime();

    public void setServerProcessingTime(long serverProcessingTime);

    public long getRequestTime();

    public void setRequestTime(long requestTime);

    public long getResponseTime();

    public void setResponseTime(long responseTime);

    public long getServerRequestTime();

    public void setServerRequestTime(long serverRequestTime);

    public long getServerResponseTime();

    public void setServerResponseTime(long serverResponseTime);
}
