package za.co.sb.core.datamodel;

/**
 * A request to the server: the module, function and method to run, and the transfer object they
 * run on, as bytes.
 */
public interface ModuleData extends Data
{
    public String getModule();

    public String getFunction();

    public String getMethod();

    public byte[] getSerializedTransferObject();

    public String getTransferObjectClassName();

    public void setClientIPAddress(String clientIPAddress);
}
