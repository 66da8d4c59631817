/*
 * Checks JavaVersion's parsing and comparison across the old 1.x and newer version formats, and
 * that the factory returns DefaultHttpConnectionManagerExtn on the JVM running the test.
 */
package za.co.sb.core.client.comms.http;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HttpConnectionManagerFactoryTest
{
    @Test
    void picksTheManagerByJavaVersion() throws Exception
    {
        // In the 1.x form, the number after "1." is the one compared, so 1.7 is below 1.8.
        assertFalse(JavaVersion.getFor("1.7.0_80").atLeast(1, 8));
        assertTrue(JavaVersion.getFor("1.8.0_202").atLeast(1, 8));
        assertTrue(JavaVersion.getFor("17.0.15").atLeast(1, 8));
        assertTrue(JavaVersion.getFor("9").atLeast(1, 8));
        // Major is compared before minor, so 11.0.2 is below 17.0.
        assertFalse(JavaVersion.getFor("11.0.2").atLeast(17, 0));

        // This expects the Java 8-and-later manager, so it assumes the test JVM is 1.8 or newer.
        // The host and port only configure the manager; no connection is checked.
        assertInstanceOf(DefaultHttpConnectionManagerExtn.class,
                HttpConnectionManagerFactory.getInstance().getConnectionManager("localhost", 8443, "/bank/core-router", "text/json"));
    }
}
