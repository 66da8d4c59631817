/*
 * Starts the server with sessions that end after 3 seconds idle or 5 seconds after sign-in. One
 * test idles past 3 seconds and expects ERRHTTPSessionExpired. The other keeps the session busy so
 * that only the 5-second limit can end it, and expects ERRHTTPSessionExpiredThankYou. Both tests
 * share the server and link.
 */
package za.co.sb.core.client.comms.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import za.co.sb.core.client.comms.BackEnd;
import za.co.sb.core.client.comms.ServerLink;
import za.co.sb.core.client.comms.ServerLinkFactory;
import za.co.sb.core.client.comms.SessionExpiredError;
import za.co.sb.stubs.BackEndServer;

/**
 * Sessions that end idle after 3 seconds, or 5 seconds after sign-in.
 */
class SessionExpiryTest
{
    private static BackEndServer server;
    private static ServerLink    link;

    @BeforeAll
    static void start() throws Exception
    {
        server = BackEnd.start("text/json", "backend.session.idle.seconds", "3", "backend.session.max.seconds", "5");
        link = ServerLinkFactory.getInstance().getServerLink();
    }

    @AfterAll
    static void stop()
    {
        server.stop();
    }

    @Test
    void idleSessionExpires() throws Exception
    {
        link.process(BackEnd.signIn("alice", "secret", "A"));
        // 3.5 seconds is past the 3-second idle limit but within the 5-second limit, so only
        // idleness can end the session here.
        Thread.sleep(3500);

        SessionExpiredError expired = assertThrows(SessionExpiredError.class, () -> link.process(BackEnd.echo("too late")));
        assertEquals("ERRHTTPSessionExpired", expired.getMessage());
    }

    @Test
    void sessionExpiresAtItsLongestLengthWithTheAccessPolicyReason() throws Exception
    {
        link.process(BackEnd.signIn("alice", "secret", "A"));

        SessionExpiredError expired = assertThrows(SessionExpiredError.class, () -> {
            // Calls land at about 1.5, 3, 4.5 and 6 seconds after sign-in. Each gap is under the
            // 3-second idle limit, and the call at about 6 seconds passes the 5-second limit, so
            // the loop throws before its fifth turn.
            for (int call = 0; call < 5; call++)
            {
                Thread.sleep(1500);
                link.process(BackEnd.echo("still here"));
            }
        });
        // The code differs from the idle case, which shows the client told the two expiry reasons
        // apart.
        assertEquals("ERRHTTPSessionExpiredThankYou", expired.getMessage());
    }
}
