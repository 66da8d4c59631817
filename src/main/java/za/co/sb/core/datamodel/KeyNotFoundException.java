package za.co.sb.core.datamodel;

/**
 * Thrown when a data object lacks a value that is asked of it.
 */
public class KeyNotFoundException extends Exception
{
    private static final long serialVersionUID = -4914626800906360431L;

    public KeyNotFoundException(String key)
    {
        super(key);
    }
}
