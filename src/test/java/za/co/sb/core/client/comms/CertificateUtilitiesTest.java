/*
 * Sets CID1 and CID2 from the serial number and expiry of the certificate in stubs/localhost.p12,
 * then checks that the validate methods return those values' hash codes as decimal strings. It
 * also checks that CID3 returns the serial hash, and that a session id only appears after a
 * sign-in. The certificate and server are static and shared by both tests. The connection helper
 * is also used by CertificateUtilitiesOtherRootTest.
 */
package za.co.sb.core.client.comms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import za.co.sb.stubs.BackEndServer;

/**
 * The identity values of the stand-in's certificate, configured as the current root certificate.
 */
class CertificateUtilitiesTest
{
    private static X509Certificate certificate;
    private static BackEndServer   server;

    @BeforeAll
    static void start() throws Exception
    {
        // The properties must come from this same certificate and be set before the server starts,
        // or the expected hashes below would not match.
        certificate = standInCertificate();
        System.setProperty("CID1", certificate.getSerialNumber().toString());
        System.setProperty("CID2", certificate.getNotAfter().toInstant().toString());
        server = BackEnd.start("text/json");
    }

    @AfterAll
    static void stop()
    {
        server.stop();
    }

    /**
     * Loads the entry under alias localhost with password changeit; a missing alias gives null,
     * and start() then fails on getSerialNumber().
     */
    static X509Certificate standInCertificate() throws Exception
    {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/localhost.p12"))
        {
            keyStore.load(in, "changeit".toCharArray());
        }
        return (X509Certificate) keyStore.getCertificate("localhost");
    }

    /**
     * openConnection does not connect yet, and each call returns a fresh connection, so every
     * check gets its own.
     */
    static HttpURLConnection connection() throws Exception
    {
        return (HttpURLConnection) new URL(BackEnd.routerURL()).openConnection();
    }

    @Test
    void identityValuesOfTheConfiguredCertificate() throws Exception
    {
        // The expected value is Integer.toString of hashCode, e.g. a serial whose BigInteger hash
        // is 42 gives "42"; CID2 hashes the same instant text that was set as the property.
        String serialHash = Integer.toString(certificate.getSerialNumber().hashCode());
        assertEquals(serialHash, CertificateUtilities.validateAndReturnCID1(connection()));
        assertEquals(Integer.toString(certificate.getNotAfter().toInstant().toString().hashCode()),
                CertificateUtilities.validateAndReturnCID2(connection()));
        assertEquals(serialHash, CertificateUtilities.getCID3(connection()));
    }

    @Test
    void sessionIdOnceSignedIn() throws Exception
    {
        // Null here relies on no sign-in having happened yet in this JVM; the assertion after the
        // sign-in expects a new connection to carry that session.
        assertNull(CertificateUtilities.getJSessionID(connection()));
        ServerLinkFactory.getInstance().getServerLink().process(BackEnd.signIn("alice", "secret", "A"));
        assertNotNull(CertificateUtilities.getJSessionID(connection()));
    }
}
