/*
 * Checks that resolveStackTraceElement parses class, method, file and line from a frame's toString
 * form, and that a native frame gets the file "Unknown or Native Source" with line -1.
 */
package za.co.sb.core.client.comms.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CommsLayerCommonUtilTest
{
    @Test
    void rebuildsStackTraceElementsFromTheirStringForm()
    {
        assertEquals(new StackTraceElement("za.co.sb.Teller", "pay", "Teller.java", 42),
                CommsLayerCommonUtil.resolveStackTraceElement("za.co.sb.Teller.pay(Teller.java:42)"));
        assertEquals(new StackTraceElement("java.lang.Thread", "sleep", "Unknown or Native Source", -1),
                CommsLayerCommonUtil.resolveStackTraceElement("java.lang.Thread.sleep(Native Method)"));
    }
}
