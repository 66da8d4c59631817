/*
 * Carries a server error's domain, code, parameters, user and technical messages, and stack trace
 * as plain fields. The constructor fills them once and they are only read afterwards. Arrays are
 * stored and returned as given, not copied.
 */
package za.co.sb.core.datamodel;

public class ErrorImpl implements Error
{
    private static final long serialVersionUID = 8893342117617542931L;
    private String            domain;
    private String            errorCode;
    private String[]          parameters;
    private String            userMessage;
    private String            errorMessage;
    private String[]          stackTrace;

    /**
     * Lets the JSON mapper, which maps by fields, create an empty instance to fill when an error
     * is read back.
     */
    private ErrorImpl()
    {
    }

    public ErrorImpl(String domain, String errorCode, String[] parameters, String userMessage, String errorMessage,
            String[] stackTrace)
    {
        this.domain = domain;
        this.errorCode = errorCode;
        this.parameters = parameters;
        this.userMessage = userMessage;
        this.errorMessage = errorMessage;
        this.stackTrace = stackTrace;
    }

    @Override
    public String getDomain()
    {
        return domain;
    }

    @Override
    public String getErrorCode()
    {
        return errorCode;
    }

    @Override
    public String[] getParameters()
    {
        return parameters;
    }

    @Override
    public String getUserMessage()
    {
        return userMessage;
    }

    @Override
    public String getErrorMessage()
    {
        return errorMessage;
    }

    @Override
    public String[] getStackTrace()
    {
        return stackTrace;
    }
}
