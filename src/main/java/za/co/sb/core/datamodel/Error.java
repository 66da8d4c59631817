package za.co.sb.core.datamodel;

import java.io.Serializable;

/**
 * An error that the server returns in place of a result. The stack trace is given as the string
 * forms of its elements.
 */
public interface Error extends Serializable
{
    public String getDomain();

    public String getErrorCode();

    public String[] getParameters();

    public String getUserMessage();

    public String getErrorMessage();

    public String[] getStackTrace();
}
