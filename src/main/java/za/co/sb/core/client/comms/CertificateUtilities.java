/*
 * Checks the root certificate of an HTTPS server against serial numbers and expiry dates set as
 * system properties, and turns the result into CID header values. validateAndReturnCID1 and
 * validateAndReturnCID2 each connect, read the peer chain, take its last certificate and test it.
 * On a match they return a hash code, as a decimal string, of the serial or of the expiry string;
 * otherwise they return the header name itself. getCID3 hashes the serial of the server's own
 * certificate instead, and getJSessionID reads the session cookie from the default cookie store.
 */
package za.co.sb.core.client.comms;

import java.io.IOException;
import java.math.BigInteger;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

public class CertificateUtilities
{

    /**
     * Read once at class load. An unset property gives "-1", which BigInteger parses, but a
     * non-numeric setting makes isValidSerialNumber throw NumberFormatException.
     */
    public static final String  CURRENT_ROOT_CERT_SERIAL_NUMBER                      = System.getProperty("CID1","-1");
    /**
     * Must match the UTC text from getCertificateExpirationDate exactly, e.g.
     * 2051-05-02T10:15:30Z; another format of the same instant will not match.
     */
    public static final String  CURRENT_ROOT_CERT_EXPIRATION_DATE                    = System.getProperty("CID2","-1");
    public static final String  OLD_ROOT_CERT_SERIAL_NUMBER                      = System.getProperty("PREVIOUS_CID1","-1");
    public static final String  OLD_ROOT_CERT_EXPIRATION_DATE                    = System.getProperty("PREVIOUS_CID2","-1");
    public static final String      SECURITY_HEADER_NAME_CID1                    = "CID1";
    public static final String      SECURITY_HEADER_NAME_CID2                    = "CID2";
    public static final String  SECURITY_HEADER_NAME_CID3                        ="CID3";
    public static final String  CID_VALUE_END_MARKER                             ="!";

    private static final Logger          log = Logger.getLogger(CertificateUtilities.class.getName());

    public CertificateUtilities()
    {
    }

    public static boolean isValidExpirationDate(X509Certificate rootCertificate)
    {
        if (rootCertificate == null)
        {
            return(false);
        }
        boolean success = false;
        String certificateExpirationDate = getCertificateExpirationDate(rootCertificate);
        log.info("Root Certificate expiration date is : "+ certificateExpirationDate);
        // Accepts either the current or the previous configured date, compared by exact string
        // equality.
        if (certificateExpirationDate.equals(CURRENT_ROOT_CERT_EXPIRATION_DATE) || certificateExpirationDate.equals(OLD_ROOT_CERT_EXPIRATION_DATE))
        {
            success = true;
        }
        return success;
    }

    public static boolean isValidSerialNumber(X509Certificate rootCertificate)
    {
        if (rootCertificate == null)
        {
            return(false);
        }
        boolean success = false;
        // Serials are compared as BigInteger values, so leading zeros in the property do not
        // matter, e.g. "007" equals serial 7; both properties are parsed again on every call.
        if (rootCertificate.getSerialNumber().equals(new BigInteger(CURRENT_ROOT_CERT_SERIAL_NUMBER)) || rootCertificate.getSerialNumber().equals(new BigInteger(OLD_ROOT_CERT_SERIAL_NUMBER)))
            {
                success = true;
            }
        log.info("Root Certificate Serial nUMBER IS date is : "+ rootCertificate.getSerialNumber());
        log.info("Current Root Certificate Serial nUMBER IS date is : "+ CURRENT_ROOT_CERT_SERIAL_NUMBER);
        log.info("Old Certificate Serial nUMBER IS date is : "+ OLD_ROOT_CERT_SERIAL_NUMBER);
        return success;
    }

    public static String validateAndReturnCID1(HttpURLConnection httpURLConnection) throws IOException
    {
        Certificate[] certificateChain = getServerCertificates(httpURLConnection);
        X509Certificate rootCertificate = getRootCertificate(certificateChain);
        if (isValidSerialNumber(rootCertificate))
        {
            log.info("CID1 is  : "+ Integer.toString(rootCertificate.getSerialNumber().hashCode()));
            // Returns BigInteger.hashCode in decimal, not the serial itself, so two different
            // serials can give the same CID1.
            return Integer.toString(rootCertificate.getSerialNumber().hashCode());
        }
        else
        {
            log.info("isValidSerialNumber(rootCertificate) is false ");
        }
        // Also reached for a plain HTTP connection, whose chain and root are null.
        return SECURITY_HEADER_NAME_CID1;
    }

    public static String validateAndReturnCID2(HttpURLConnection httpURLConnection) throws IOException
    {
        Certificate[] certificateChain = getServerCertificates(httpURLConnection);
        X509Certificate rootCertificate = getRootCertificate(certificateChain);
        if (isValidExpirationDate(rootCertificate))
        {
             log.info("CID2 is  : "+ Integer.toString(rootCertificate.getSerialNumber().hashCode()));
             // Hashes the expiry string, e.g. the hashCode of "2051-05-02T10:15:30Z", written in
             // decimal.
             return Integer.toString(getCertificateExpirationDate(rootCertificate).hashCode());
        }
        return SECURITY_HEADER_NAME_CID2;
    }

    private static Certificate[] getServerCertificates(HttpURLConnection httpURLConnection) throws IOException
    {
        Certificate[] certificateChain = null;
        // Only HTTPS connections expose a chain; any other connection yields null.
        if (httpURLConnection instanceof HttpsURLConnection)
        {
            try
            {
                // getServerCertificates needs a connected link, and the finally block disconnects
                // even if reading the chain throws.
                httpURLConnection.connect();
                certificateChain = ((HttpsURLConnection)httpURLConnection).getServerCertificates();
            }
            finally
            {
                httpURLConnection.disconnect();
            }
        }
        return certificateChain;
    }

    // Returns the certificate's expiry date (notAfter) in UTC, in ISO-8601 form, e.g. 2051-05-02T10:15:30Z
    private static String getCertificateExpirationDate(X509Certificate rootCertificate)
    {
        String certExpDate = rootCertificate.getNotAfter().toInstant().toString();
        log.info("Current Certificate ExPIration Date  : "+certExpDate);
        return certExpDate;
    }

    private static X509Certificate getRootCertificate(Certificate[] x509CertificateChain)
    {
        if (x509CertificateChain != null && x509CertificateChain.length > 0)
        {
            // The peer chain lists the server's own certificate first, so the last entry is the
            // topmost certificate the server sent; if it is not X.509 the cast throws
            // ClassCastException.
            return(X509Certificate)x509CertificateChain[x509CertificateChain.length - 1];
        }
        return null;
    }
    public static String getCID3(HttpURLConnection httpURLConnection) throws IOException
    {
        if (httpURLConnection instanceof HttpsURLConnection)
        {
            httpURLConnection.connect();
            Certificate[] certificateChain =  ((HttpsURLConnection)httpURLConnection).getServerCertificates();
            httpURLConnection.disconnect();
            // Index 0 is the server's own certificate, not the last entry that CID1 and CID2 use.
            return Integer.toString(((X509Certificate) certificateChain[0]).getSerialNumber().hashCode());
        }
        else
        {
            return "";
        }
    }
    public static String getJSessionID(HttpURLConnection urlConnection)
    {
        // Only a CookieManager exposes a store to search; with another handler, or with none, the
        // result is null.
        if (CookieHandler.getDefault() instanceof CookieManager)
        {
            try
            {
                for (HttpCookie cookie : ((CookieManager) CookieHandler.getDefault()).getCookieStore().get(urlConnection.getURL().toURI()))
                {
                    if ("JSESSIONID".equals(cookie.getName()))
                    {
                        // The first cookie named exactly JSESSIONID for this URI is returned.
                        return cookie.getValue();
                    }
                }
            }
            catch (URISyntaxException ex)
            {
                log.info("No session cookie for " + urlConnection.getURL());
            }
        }
        return null;
    }
}
