package za.co.sb.core.client.comms.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import za.co.sb.core.authentication.to.CredentialListTO;
import za.co.sb.core.client.comms.BackEnd;
import za.co.sb.core.client.comms.BackEnd.UserTO;
import za.co.sb.stubs.BackEndServer;

/**
 * The manager that the factory picks on Java 7 and older.
 */
class DefaultHttpConnectionManagerTest
{
    private static BackEndServer server;

    @BeforeAll
    static void start() throws Exception
    {
        server = BackEnd.start("text/json");
    }

    @AfterAll
    static void stop()
    {
        server.stop();
    }

    @Test
    void signsInAndProcessesACall() throws Exception
    {
        HttpConnectionManager manager = DefaultHttpConnectionManager.getInstance("localhost", server.getPort(),
                System.getProperty("SERVER_FILE"), "text/json");

        assertEquals("alice", ((CredentialListTO) manager.post(BackEnd.signIn("alice", "secret", "A")).getTransferObject()).getUsername());
        assertEquals("old way", ((UserTO) manager.post(BackEnd.echo("old way")).getTransferObject()).getUsername());
    }
}
