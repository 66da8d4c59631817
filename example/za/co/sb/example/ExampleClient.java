/*
 * Runs a sign-in, an echo call, a download and a logout through one server link, printing what
 * each returns. The connection settings are system properties. `setting` fills only those not
 * already set, so values given on the command line win over the ones here. The content type
 * setting picks JSON or Java serialization for every module data built afterwards. The signed-in
 * user name goes into `UserSingleton` before the later calls are made.
 */
package za.co.sb.example;

import java.util.List;

import za.co.sb.core.authentication.to.CredentialListTO;
import za.co.sb.core.authentication.to.CredentialTO;
import za.co.sb.core.client.authentication.UserSingleton;
import za.co.sb.core.client.comms.ServerLink;
import za.co.sb.core.client.comms.ServerLinkFactory;
import za.co.sb.core.datamodel.DownloadingData;
import za.co.sb.core.datamodel.ModuleDataImpl;
import za.co.sb.core.datamodel.ModuleReturnData;
import za.co.sb.core.to.SerializationType;
import za.co.sb.core.to.SerializationUtil;
import za.co.sb.core.to.TransferObject;

/**
 * Plays the calling application against the back-end stand-in in stubs/: signs in, makes a call and
 * a download, and logs out. A setting given as a system property wins over the one set here.
 */
public class ExampleClient
{
    /** The application's own transfer object. */
    public static class NoteTO extends TransferObject
    {
        private static final long serialVersionUID = 1L;
        private String            text;

        /**
         * Gives the JSON mapper, which maps by fields, an empty instance to fill when a `NoteTO`
         * is read back.
         */
        private NoteTO()
        {
        }

        public NoteTO(String text)
        {
            this.text = text;
        }

        public String getText()
        {
            return text;
        }
    }

    public static void main(String[] args) throws Exception
    {
        setting("SERVER_LOCATION", "localhost");
        setting("SERVER_PORT", "8443");
        setting("SERVER_FILE", "/bank/core-router");
        setting("DEFAULT_CONTENT_TYPE", "text/json");
        setting("LOGIN_TYPE", "CUSTOMER");
        setting("BOL_APP_VERSION", "1.0");
        // These are set before the first TLS connection, because the JDK reads them when it builds
        // its default SSL context.
        setting("javax.net.ssl.trustStore", "stubs/localhost.p12");
        setting("javax.net.ssl.trustStorePassword", "changeit");
        // Any value other than "text/json" or "binary/gzip" makes this throw
        // `IllegalArgumentException` before anything is sent.
        SerializationType type = SerializationUtil.getSerializationType(System.getProperty("DEFAULT_CONTENT_TYPE"));

        ServerLink link = ServerLinkFactory.getInstance().getServerLink();

        CredentialListTO credentials = new CredentialListTO("alice", List.of(new CredentialTO("PASSWORD", "secret", "A")));
        // The credentials are serialized when the module data is built, so later changes to them
        // are not sent.
        ModuleReturnData signIn = link.process(new ModuleDataImpl("auth", "LoginBean", "getUserList", credentials, type));
        CredentialListTO user = (CredentialListTO) signIn.getTransferObject();
        // No bank name is known here, so it is null, and the user name also serves as the customer
        // name.
        UserSingleton.setUser(user.getUsername(), null, user.getUsername());
        System.out.println("Signed in as " + user.getUsername() + ", password state "
                + user.getCredentialTOList().get(0).getState());

        // JSON answers are read back by class name, so `NoteTO` must be on the classpath of
        // whichever side reads it.
        ModuleReturnData echo = link.process(new ModuleDataImpl("notes", "Echo", "echo", new NoteTO("Hello, bank"), type));
        System.out.println("Echo answered: " + ((NoteTO) echo.getTransferObject()).getText());
        // Each timing is -1 where it was not measured.
        System.out.println("  round trip " + echo.getRoundTripTime() + " ms, server processing "
                + echo.getServerProcessingTime() + " ms, server request time " + echo.getServerRequestTime());

        DownloadingData download = link.download(new ModuleDataImpl("notes", "Download", "statement",
                new NoteTO("Statement for alice"), type));
        // The whole download is read into memory before the stream is closed, since closing is
        // left to the reader.
        byte[] bytes = download.getInputStream().readAllBytes();
        download.getInputStream().close();
        // The announced size is -1 where the server gave none, so it may differ from the bytes
        // counted.
        System.out.println("Downloaded " + bytes.length + " bytes (announced " + download.getSize() + ")");

        // The sign-in credentials are reused for the logout, and its answer is not checked.
        link.process(new ModuleDataImpl("auth", "Logout", "logout", credentials, type));
        System.out.println("Logged out");
    }

    /**
     * Sets a property only where it is still unset, so an existing value is never overwritten.
     */
    private static void setting(String name, String value)
    {
        if (System.getProperty(name) == null)
        {
            System.setProperty(name, value);
        }
    }
}
