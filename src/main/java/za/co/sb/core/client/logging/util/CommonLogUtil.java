package za.co.sb.core.client.logging.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CommonLogUtil
{
    /**
     * Returns the stack trace of the given throwable as it would be printed.
     */
    public static String stack2string(Throwable throwable)
    {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
