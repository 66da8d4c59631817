/*
 * Test helper that starts a local back-end server and points the client's system properties at it.
 * It also builds module data for the tests in the format those properties name. `start` must run
 * first, since `routerURL` and `moduleData` read the properties it sets. The properties are
 * global, so a later `start` overwrites an earlier one's values.
 */
package za.co.sb.core.client.comms;

import java.io.IOException;
import java.util.List;
import java.util.Properties;

import za.co.sb.core.authentication.to.CredentialListTO;
import za.co.sb.core.authentication.to.CredentialTO;
import za.co.sb.core.datamodel.ModuleData;
import za.co.sb.core.datamodel.ModuleDataImpl;
import za.co.sb.core.to.SerializationUtil;
import za.co.sb.core.to.TransferObject;
import za.co.sb.stubs.BackEndServer;

/**
 * Starts the back-end stand-in on a free port and points the client's settings at it.
 */
public class BackEnd
{
    /** A transfer object of the tests, with the getters a sign-in reads. */
    public static class UserTO extends TransferObject
    {
        private static final long serialVersionUID = 1L;
        private String            username;
        private String            password;

        /**
         * Gives the JSON mapper an empty instance to fill field by field when a `UserTO` is read
         * back.
         */
        private UserTO()
        {
        }

        public UserTO(String username, String password)
        {
            this.username = username;
            this.password = password;
        }

        public String getUsername()
        {
            return username;
        }

        public String getPassword()
        {
            return password;
        }
    }

    /**
     * @param settings pairs of stand-in setting names and values
     */
    public static BackEndServer start(String contentType, String... settings) throws Exception
    {
        Properties properties = BackEndServer.loadSettings();
        // Port 0 lets the server pick a free port, which is read back only after `start`.
        properties.setProperty("backend.port", "0");
        // Settings come in name and value pairs, so an odd count throws
        // `ArrayIndexOutOfBoundsException`. They are applied after the port, so a pair can
        // override `backend.port`.
        for (int i = 0; i < settings.length; i += 2)
        {
            properties.setProperty(settings[i], settings[i + 1]);
        }
        BackEndServer server = new BackEndServer(properties);
        server.start();
        System.setProperty("SERVER_LOCATION", "localhost");
        System.setProperty("SERVER_PORT", Integer.toString(server.getPort()));
        System.setProperty("SERVER_FILE", properties.getProperty("backend.router"));
        System.setProperty("DEFAULT_CONTENT_TYPE", contentType);
        System.setProperty("LOGIN_TYPE", "CUSTOMER");
        // The client version is taken from the server's own settings, so both sides report the
        // same version.
        System.setProperty("BOL_APP_VERSION", properties.getProperty("backend.version"));
        return server;
    }

    public static String routerURL()
    {
        return "https://localhost:" + System.getProperty("SERVER_PORT") + System.getProperty("SERVER_FILE");
    }

    public static ModuleData moduleData(String function, String method, TransferObject transferObject) throws IOException
    {
        // The format follows `DEFAULT_CONTENT_TYPE`, so calling this before `start` sets it throws
        // `IllegalArgumentException`.
        return new ModuleDataImpl("test", function, method, transferObject,
                SerializationUtil.getSerializationType(System.getProperty("DEFAULT_CONTENT_TYPE")));
    }

    public static ModuleData signIn(String user, String password, String state) throws IOException
    {
        // The state is passed through unchanged, so a test can send a locked or unlocked password.
        return moduleData("LoginBean", "getUserList", new CredentialListTO(user, List.of(new CredentialTO("PASSWORD", password, state))));
    }

    public static ModuleData echo(String text) throws IOException
    {
        // The text travels as the `UserTO` user name, with a null password.
        return moduleData("Echo", "echo", new UserTO(text, null));
    }
}
