/*
 * Checks that when the CID1 and CID2 system properties hold values the test expects not to match
 * the server's certificate, the two validate methods return the bare marker names "CID1" and
 * "CID2" instead of hash strings.
 */
package za.co.sb.core.client.comms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import za.co.sb.stubs.BackEndServer;

/**
 * The identity values where another root certificate is configured.
 */
class CertificateUtilitiesOtherRootTest
{
    private static BackEndServer server;

    @BeforeAll
    static void start() throws Exception
    {
        // Both properties are set before the server starts, so every call in this class sees them.
        System.setProperty("CID1", "12345");
        System.setProperty("CID2", "2030-01-01T00:00:00Z");
        server = BackEnd.start("text/json");
    }

    @AfterAll
    static void stop()
    {
        server.stop();
    }

    @Test
    void markersForAnotherCertificate() throws Exception
    {
        assertEquals("CID1", CertificateUtilities.validateAndReturnCID1(CertificateUtilitiesTest.connection()));
        assertEquals("CID2", CertificateUtilities.validateAndReturnCID2(CertificateUtilitiesTest.connection()));
    }
}
