/*
 * Exercises the default server link over JSON against a shared server. It covers sign-in, login
 * refusals, server errors with their stack traces, aggregated calls, async callbacks, downloads,
 * logout, signing in again, and the version check for pre-authentication calls. The server and
 * link are static, and session state carries between tests. Each test that needs a session
 * therefore signs in itself rather than relying on test order. BOL_APP_VERSION is set near the end
 * and stays set afterwards.
 */
package za.co.sb.core.client.comms.http;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import za.co.sb.core.authentication.to.CredentialListTO;
import za.co.sb.core.authentication.to.CredentialTO;
import za.co.sb.core.client.comms.BackEnd;
import za.co.sb.core.client.comms.BackEnd.UserTO;
import za.co.sb.core.client.comms.CertificateUtilities;
import za.co.sb.core.client.comms.LoginException;
import za.co.sb.core.client.comms.LoginException.LoginExceptionType;
import za.co.sb.core.client.comms.PostException;
import za.co.sb.core.client.comms.ServerLink;
import za.co.sb.core.client.comms.ServerLinkCallback;
import za.co.sb.core.client.comms.ServerLinkFactory;
import za.co.sb.core.datamodel.DownloadingData;
import za.co.sb.core.datamodel.ModuleData;
import za.co.sb.core.datamodel.ModuleDataAggregatedImpl;
import za.co.sb.core.datamodel.ModuleReturnData;
import za.co.sb.core.datamodel.ModuleReturnDataAggregatedImpl;
import za.co.sb.core.translator.FunctionActionException;
import za.co.sb.stubs.BackEndServer;

/**
 * The server link's calls in JSON, through the manager the factory picks on Java 8 and later.
 */
class JsonServerLinkTest
{
    private static BackEndServer server;
    private static ServerLink    link;

    @BeforeAll
    static void start() throws Exception
    {
        server = BackEnd.start("text/json");
        // All tests share this one link, so a logout or sign-in in one test affects the next
        // test's starting state.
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
        assertEquals("alice", ((CredentialListTO) users.getTransferObject()).getUsername());

        ModuleReturnData echo = link.process(BackEnd.echo("hello"));
        assertEquals("hello", ((UserTO) echo.getTransferObject()).getUsername());
        // Timings come from wall clocks, so only their sign is checked.
        assertTrue(echo.getRoundTripTime() >= 0 && echo.getServerProcessingTime() >= 0);
        // The server-side request time may be up to 1000 ms earlier than the client's: with a
        // client time of 10000, a server time of 9000 passes and 8999 fails.
        assertTrue(echo.getServerRequestTime() >= echo.getRequestTime() - 1000);
    }

    @Test
    void signsInWithAPlainTransferObjectsUsernameAndPassword() throws Exception
    {
        // No signIn helper is used here; the UserTO carries a username and password, and the
        // LoginBean getUserList call must still end in the signed-in user's credential list.
        ModuleReturnData users = link.process(BackEnd.moduleData("LoginBean", "getUserList", new UserTO("alice", "secret")));
        assertEquals("alice", ((CredentialListTO) users.getTransferObject()).getUsername());
    }

    @Test
    void refusedSignInsThrowTheirErrors()
    {
        // A refused sign-in surfaces as a LoginException, and typeOf reads its first specific
        // reason.
        LoginException wrongPassword = assertThrows(LoginException.class, () -> link.process(BackEnd.signIn("alice", "wrong", "A")));
        assertEquals(LoginExceptionType.incorrectCredential, typeOf(wrongPassword));

        LoginException locked = assertThrows(LoginException.class, () -> link.process(BackEnd.signIn("alice", "secret", "L")));
        assertEquals(LoginExceptionType.passwordLocked, typeOf(locked));

        // This refusal is not a login error: it comes back as a PostException whose message
        // carries 412, not as a LoginException.
        PostException callCentre = assertThrows(PostException.class, () -> link.process(BackEnd.signIn("erin", "secret", "A")));
        assertEquals("gERR412CallCenter", callCentre.getMessage());
    }

    @Test
    void unknownFunctionThrowsTheServersError() throws Exception
    {
        link.process(BackEnd.signIn("alice", "secret", "A"));

        // The server knows no Transfer function and returns an error, which the link rethrows as
        // FunctionActionException.
        FunctionActionException error = assertThrows(FunctionActionException.class,
                () -> link.process(BackEnd.moduleData("Transfer", "pay", new UserTO("alice", null))));
        assertEquals("ERRUnknownFunction", error.getErrorCode());
        // The exception carries the server's stack trace rebuilt from strings, so the top frame
        // names the server class, where the failure was created.
        assertEquals(BackEndServer.class.getName(), error.getStackTrace()[0].getClassName());
    }

    @Test
    void aggregatedCallAnswersEachKey() throws Exception
    {
        link.process(BackEnd.signIn("alice", "secret", "A"));

        // Map.of gives no fixed key order, so results are read by key. The failing "second" entry
        // comes back flagged in error without failing "first".
        ModuleReturnDataAggregatedImpl result = (ModuleReturnDataAggregatedImpl) link.processAggregated(
                new ModuleDataAggregatedImpl(Map.of("first", BackEnd.echo("one"), "second", BackEnd.moduleData("Transfer", "pay", new UserTO("x", null)))));
        assertEquals("one", ((UserTO) result.getResponseMap().get("first").getTransferObject()).getUsername());
        assertTrue(result.getResponseMap().get("second").isInError());

        // A sign-in inside an aggregate is refused as a whole, with
        // gERRMultipleModuleDataInvalidFunction.
        PostException refused = assertThrows(PostException.class, () -> link.processAggregated(
                new ModuleDataAggregatedImpl(Map.of("login", BackEnd.signIn("alice", "secret", "A")))));
        assertEquals("gERRMultipleModuleDataInvalidFunction", refused.getMessage());
    }

    @Test
    void asyncCallReachesItsCallback() throws Exception
    {
        link.process(BackEnd.signIn("alice", "secret", "A"));

        // Both callback methods complete the same future. A failure therefore arrives as an
        // Exception, and the cast below throws ClassCastException instead of the test waiting.
        CompletableFuture<Object> answer = new CompletableFuture<>();
        link.processAsync(BackEnd.echo("later"), new ServerLinkCallback()
        {
            @Override
            public void notify(ModuleReturnData returnedData)
            {
                answer.complete(returnedData);
            }

            @Override
            public void notify(Exception exptn)
            {
                answer.complete(exptn);
            }
        });
        // This waits at most 20 seconds; if neither callback is called, get throws
        // TimeoutException.
        ModuleReturnData returned = (ModuleReturnData) answer.get(20, TimeUnit.SECONDS);
        assertEquals("later", ((UserTO) returned.getTransferObject()).getUsername());
    }

    @Test
    void downloadStreamsTheServersAnswer() throws Exception
    {
        link.process(BackEnd.signIn("alice", "secret", "A"));

        // The server answers Download by sending back the request's serialized transfer object
        // bytes, so those bytes are both the expected size and the expected content.
        ModuleData request = BackEnd.moduleData("Download", "statement", new UserTO("statement", null));
        DownloadingData download = link.download(request);
        assertEquals(request.getSerializedTransferObject().length, download.getSize());
        assertArrayEquals(request.getSerializedTransferObject(), download.getInputStream().readAllBytes());
    }

    @Test
    void logoutEndsTheServerSession() throws Exception
    {
        link.process(BackEnd.signIn("alice", "secret", "A"));
        // A new connection shows the session id; the check after logout replays it as a cookie.
        String sessionId = CertificateUtilities.getJSessionID((HttpURLConnection) new URL(BackEnd.routerURL()).openConnection());
        assertNotNull(sessionId);

        // Logout returns null instead of return data.
        assertNull(link.process(BackEnd.moduleData("Logout", "logout", new UserTO("alice", null))));
        HttpURLConnection oldSession = (HttpURLConnection) new URL(BackEnd.routerURL()).openConnection();
        assertNull(CertificateUtilities.getJSessionID(oldSession));
        // Redirects are not followed, so the 302 to the login page stays visible; the old session
        // id must no longer reach the router.
        oldSession.setInstanceFollowRedirects(false);
        oldSession.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);
        assertEquals(302, oldSession.getResponseCode());
    }

    @Test
    void callsAfterLogoutSignInAgain() throws Exception
    {
        link.process(BackEnd.signIn("alice", "secret", "A"));
        link.process(BackEnd.moduleData("Logout", "logout", new UserTO("alice", null)));

        // An aggregate signs in with the saved sign-in, then is answered itself.
        ModuleReturnDataAggregatedImpl result = (ModuleReturnDataAggregatedImpl) link.processAggregated(
                new ModuleDataAggregatedImpl(Map.of("first", BackEnd.echo("again"))));
        assertEquals("again", ((UserTO) result.getResponseMap().get("first").getTransferObject()).getUsername());

        // A call that carries a username and password signs in with them.
        link.process(BackEnd.moduleData("Logout", "logout", new UserTO("alice", null)));
        // The echo returns the same UserTO, so a username of alice shows the call went through
        // after the new sign-in.
        ModuleReturnData echo = link.process(BackEnd.moduleData("Echo", "echo", new UserTO("alice", "secret")));
        assertEquals("alice", ((UserTO) echo.getTransferObject()).getUsername());
    }

    @Test
    void preAuthenticationCallNeedsTheServersVersion() throws Exception
    {
        // ForgotPassword runs before any sign-in, through pre-authentication, where the app
        // version has to match the server's.
        ModuleData forgotPassword = BackEnd.moduleData("ForgotPassword", "request", new CredentialListTO("alice", List.<CredentialTO>of()));
        assertEquals("alice", ((CredentialListTO) link.process(forgotPassword).getTransferObject()).getUsername());

        // At 0.9, the server refuses the version with a 409 status, which reaches the caller as
        // gERR409InvalidVersion; the property is not reset afterwards.
        System.setProperty("BOL_APP_VERSION", "0.9");
        PostException oldVersion = assertThrows(PostException.class, () -> link.process(forgotPassword));
        assertEquals("gERR409InvalidVersion", oldVersion.getMessage());
    }

    /**
     * Only the first specific exception is read; each refusal above is expected to carry one
     * reason.
     */
    private static LoginExceptionType typeOf(LoginException exception)
    {
        return exception.getSpecificLoginExceptions().iterator().next().getLoginExceptionType();
    }
}
