package za.co.sb.core.to;

/**
 * Turns the server's error objects into bytes and back, in the same way as transfer objects.
 */
public class ErrorObjectSerializer extends TransferObjectSerializer
{
    private static final ErrorObjectSerializer instance = new ErrorObjectSerializer();

    public static ErrorObjectSerializer getInstance()
    {
        return instance;
    }
}
