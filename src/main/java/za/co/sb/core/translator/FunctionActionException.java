package za.co.sb.core.translator;

import za.co.sb.core.client.comms.common.CommsLayerCommonUtil;

/**
 * Thrown when the server could not run a function: it carries the server's error, and the
 * server's stack trace as its own. It is unchecked, as the connection managers throw it from
 * methods that declare only <code>IOException</code>.
 */
public class FunctionActionException extends RuntimeException
{
    private static final long serialVersionUID = 7519357294786015642L;
    private String            domain;
    private String            errorCode;
    private String[]          parameters;
    private String            userMessage;

    /**
     * @param stackTrace the string forms of the server's stack trace elements
     */
    public FunctionActionException(String domain, String errorCode, String[] parameters, String userMessage,
            String errorMessage, String[] stackTrace)
    {
        super(errorMessage);

        this.domain = domain;
        this.errorCode = errorCode;
        this.parameters = parameters;
        this.userMessage = userMessage;
        if (stackTrace != null)
        {
            StackTraceElement[] elements = new StackTraceElement[stackTrace.length];
            for (int i = 0; i < stackTrace.length; i++)
            {
                elements[i] = CommsLayerCommonUtil.resolveStackTraceElement(stackTrace[i]);
            }
            setStackTrace(elements);
        }
    }

    public String getDomain()
    {
        return domain;
    }

    public String getErrorCode()
    {
        return errorCode;
    }

    public String[] getParameters()
    {
        return parameters;
    }

    public String getUserMessage()
    {
        return userMessage;
    }
}
