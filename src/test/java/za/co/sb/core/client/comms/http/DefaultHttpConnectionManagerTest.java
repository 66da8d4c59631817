/*
 * Builds a DefaultHttpConnectionManager directly against a JSON server. It checks that an
 * aggregate posted before any sign-in throws SessionExpiredError with ERRHTTPSessionExpired. It
 * then posts a sign-in and an echo through the same manager.
 */
package za.co.sb.core.client.comms.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import za.co.sb.core.authentication.to.CredentialListTO;
import za.co.sb.core.client.comms.BackEnd;
import za.co.sb.core.client.comms.BackEnd.UserTO;
import za.co.sb.core.client.comms.SessionExpiredError;
import za.co.sb.core.datamodel.ModuleDataAggregatedImpl;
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
        // SERVER_FILE supplies the router path; if it is not set, System.getProperty gives null
        // and that is what the manager receives.
        HttpConnectionManager manager = DefaultHttpConnectionManager.getInstance("localhost", server.getPort(),
                System.getProperty("SERVER_FILE"), "text/json");

        // Before any sign-in an aggregate has no sign-in to make.
        ModuleDataAggregatedImpl aggregate = new ModuleDataAggregatedImpl(Map.of("first", BackEnd.echo("too soon")));
        // This must come before the sign-in on this same manager instance; afterwards the manager
        // would have a sign-in to make.
        assertEquals("ERRHTTPSessionExpired", assertThrows(SessionExpiredError.class, () -> manager.postAggregated(aggregate)).getMessage());

        assertEquals("alice", ((CredentialListTO) manager.post(BackEnd.signIn("alice", "secret", "A")).getTransferObject()).getUsername());
        // The echo succeeds only because the sign-in just above created a session on this manager.
        assertEquals("old way", ((UserTO) manager.post(BackEnd.echo("old way")).getTransferObject()).getUsername());
    }
}
