/*
 * Runs the default server link against a server started in binary/gzip mode. One test signs in and
 * echoes a value. The other registers a progress listener, switches COMMUNICATION_TYPE to Packets,
 * and checks the order and sizes of the progress events it records. The server and link are static
 * and shared.
 */
package za.co.sb.core.client.comms.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import za.co.sb.core.authentication.to.CredentialListTO;
import za.co.sb.core.client.comms.BackEnd;
import za.co.sb.core.client.comms.BackEnd.UserTO;
import za.co.sb.core.client.comms.ServerLink;
import za.co.sb.core.client.comms.ServerLinkFactory;
import za.co.sb.core.client.comms.progress.ProgressEvent;
import za.co.sb.core.client.comms.progress.ProgressHandler;
import za.co.sb.core.client.comms.progress.ProgressListener;
import za.co.sb.core.datamodel.ModuleReturnData;
import za.co.sb.stubs.BackEndServer;

/**
 * The server link's calls in Java serialization (binary/gzip), streamed and in packets.
 */
class BinaryServerLinkTest
{
    private static BackEndServer server;
    private static ServerLink    link;

    @BeforeAll
    static void start() throws Exception
    {
        server = BackEnd.start("binary/gzip");
        // The link comes from the factory's default and is reused by both tests, so any session
        // left by one test can carry into the other.
        link = ServerLinkFactory.getInstance().getServerLink();
    }

    @AfterAll
    static void stop()
    {
        server.stop();
    }

    @Test
    void signsInAndProcessesACall() throws Exception
    {
        ModuleReturnData users = link.process(BackEnd.signIn("alice", "secret", "A"));
        assertEquals("A", ((CredentialListTO) users.getTransferObject()).getCredentialTOList().get(0).getState());

        ModuleReturnData echo = link.process(BackEnd.echo("binary"));
        assertEquals("binary", ((UserTO) echo.getTransferObject()).getUsername());
    }

    @Test
    void packetTransferReportsSizesAndProgress() throws Exception
    {
        // This test signs in itself because JUnit does not fix the order of the two tests, and the
        // echo needs a session.
        link.process(BackEnd.signIn("alice", "secret", "A"));
        List<String> seen = new ArrayList<>();
        // The listener records one text line per event in seen, in arrival order. It stays
        // registered on the shared ProgressHandler after this test ends.
        ProgressHandler.getInstance().addProgessListener(new ProgressListener()
        {
            @Override
            public void updateRequestProgress(ProgressEvent progressEvent)
            {
                seen.add("request " + progressEvent.getProgressTrackerObject().getPercentOfBytesTransferredForRequest() + "%");
            }

            @Override
            public void updateResponseProgress(ProgressEvent progressEvent)
            {
                seen.add("response " + progressEvent.getProgressTrackerObject().getPercentOfBytesTransferredForResponse() + "%");
            }

            @Override
            public void notifyRequestSize(ProgressEvent progressEvent)
            {
                seen.add("request size " + progressEvent.getProgressTrackerObject().getRequestSize());
            }

            @Override
            public void notifyResponseSize(ProgressEvent progressEvent)
            {
                seen.add("response size " + progressEvent.getProgressTrackerObject().getResponseSize());
            }
        });
        // This is set after the sign-in, so only the echo below goes in packets; the property
        // stays set for later calls in this JVM.
        System.setProperty("COMMUNICATION_TYPE", "Packets");

        ModuleReturnData echo = link.process(BackEnd.echo("in packets"));
        assertEquals("in packets", ((UserTO) echo.getTransferObject()).getUsername());
        // The request's size, its packets up to 100%, then the response's size and its packets up to 100%.
        int response = seen.indexOf(seen.stream().filter(event -> event.startsWith("response size ")).findFirst().get());
        // substring(13) drops "request size " (13 characters) to leave the number; the first event
        // must be the request size, and it must exceed 128.
        assertTrue(seen.get(0).startsWith("request size ") && Long.parseLong(seen.get(0).substring(13)) > 128, seen.toString());
        // The event just before the response size must be the request at 100%, so all request
        // progress finishes before any response event.
        assertEquals("request 100%", seen.get(response - 1));
        // substring(14) drops "response size " (14 characters).
        assertTrue(Long.parseLong(seen.get(response).substring(14)) > 128, seen.toString());
        // The final event must be the response reaching 100%.
        assertEquals("response 100%", seen.get(seen.size() - 1));
    }
}
