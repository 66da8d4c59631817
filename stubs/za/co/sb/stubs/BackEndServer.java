/*
 * A stand-in for the bank's back-end server, for the library's tests and example only; it is not
 * the bank's server. It serves HTTPS on localhost with the JDK's com.sun.net.httpserver and does
 * just what the client library's calls need: the router with its session and login redirects,
 * the user checker servlet over a small user table, and the pre-authentication resource. Its
 * settings and user table are in stubs/backend.properties.
 */
package za.co.sb.stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.fasterxml.jackson.core.type.TypeReference;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import za.co.sb.core.authentication.to.CredentialListTO;
import za.co.sb.core.authentication.to.CredentialTO;
import za.co.sb.core.datamodel.ErrorImpl;
import za.co.sb.core.datamodel.ModuleData;
import za.co.sb.core.datamodel.ModuleDataAggregatedImpl;
import za.co.sb.core.datamodel.ModuleReturnData;
import za.co.sb.core.datamodel.ModuleReturnDataAggregatedImpl;
import za.co.sb.core.datamodel.ModuleReturnDataImpl;
import za.co.sb.core.to.ErrorObjectSerializer;
import za.co.sb.core.to.ObjectSerializer;
import za.co.sb.core.to.SerializationType;
import za.co.sb.core.to.SerializationUtil;
import za.co.sb.core.to.TransferObjectSerializer;

public class BackEndServer
{
    /** The functions that answer with the request's own transfer object. */
    private static final Set<String> ECHO_FUNCTIONS = Set.of("Echo", "SetFirstAccessPassword",
            "SetFirstAccessPasswordStrongAuth", "FirstAccess", "ResyncAction", "BackupReissueOTP",
            "BackupReissueOTPStrongAuth", "StrongAuth", "ForgotPassword", "ForgotPasswordStrongAuth", "PasswordReset",
            "PasswordResetStrongAuth", "ResendAuthCode", "ResendAuthCodeStrongAuth", "RequestOTPStrongAuth");

    /** The function that answers with a download of the request's transfer object bytes. */
    private static final String DOWNLOAD_FUNCTION = "Download";

    /** The login error code of each user state that is refused. */
    private static final Map<String, String> LOGIN_ERRORS = Map.of("L", "login.error.CredentialLocked", "S",
            "login.error.Suspended", "E", "login.error.PasswordExpired");

    private final Properties           settings;
    private final HttpsServer          server;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    private static class Session
    {
        private final String user;
        private final long   created  = System.currentTimeMillis();
        private long         lastUsed = created;

        private Session(String user)
        {
            this.user = user;
        }
    }

    public static void main(String[] args) throws Exception
    {
        BackEndServer server = new BackEndServer(loadSettings());
        server.start();
        System.out.println("Back-end stand-in listening at https://localhost:" + server.getPort()
                + server.settings.getProperty("backend.router"));
    }

    /**
     * Reads stubs/backend.properties; a system property of the same name overrides a setting.
     */
    public static Properties loadSettings() throws IOException
    {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream("stubs/backend.properties"))
        {
            settings.load(in);
        }
        for (String name : settings.stringPropertyNames())
        {
            settings.setProperty(name, System.getProperty(name, settings.getProperty(name)));
        }
        return settings;
    }

    public BackEndServer(Properties settings) throws Exception
    {
        this.settings = settings;
        char[] password = settings.getProperty("backend.keystore.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(settings.getProperty("backend.keystore")))
        {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("localhost", Integer.parseInt(settings.getProperty("backend.port"))), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this::handle);
    }

    public void start()
    {
        server.start();
    }

    public void stop()
    {
        server.stop(0);
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        long requestTime = System.currentTimeMillis();
        String path = exchange.getRequestURI().getPath();
        try
        {
            // The whole body is read before any answer: a body left unread would be drained after
            // the answer, and could swallow the client's next request on the same connection.
            byte[] request = exchange.getRequestBody().readAllBytes();
            if (path.equals(settings.getProperty("backend.router")))
            {
                route(exchange, request, requestTime);
            }
            else if (path.equals(sibling("bolusercheckerservlet")))
            {
                checkUser(exchange, request, requestTime);
            }
            else if (path.equals(sibling("preauthentication")))
            {
                preAuthenticate(exchange, request, requestTime);
            }
            else
            {
                respond(exchange, 404, new byte[0], requestTime);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            respond(exchange, 500, new byte[0], requestTime);
        }
        finally
        {
            exchange.close();
        }
    }

    /**
     * The router: a request without a live session is sent to the login page; one with a session
     * runs its module data.
     */
    private void route(HttpExchange exchange, byte[] request, long requestTime) throws Exception
    {
        String sessionId = sessionId(exchange);
        Session session = (sessionId == null) ? null : sessions.remove(sessionId);
        if ("SEC_LOGOUT".equals(exchange.getRequestHeaders().getFirst("NBOL_FUNCTION")))
        {
            respond(exchange, 200, new byte[0], requestTime);
            return;
        }
        if (session != null && requestTime - session.created > millis("backend.session.max.seconds"))
        {
            exchange.getResponseHeaders().set("NBOL_SESSION_EXPIRED_REASON", "AccessPolicy");
            session = null;
        }
        else if (session != null && requestTime - session.lastUsed > millis("backend.session.idle.seconds"))
        {
            session = null;
        }
        if (session == null)
        {
            redirect(exchange, sibling("login.html"), requestTime);
            return;
        }
        session.lastUsed = requestTime;
        sessions.put(sessionId, session);

        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        ModuleData moduleData = readModuleData(request, contentType);
        if (DOWNLOAD_FUNCTION.equals(moduleData.getFunction()))
        {
            byte[] stream = moduleData.getSerializedTransferObject();
            exchange.getResponseHeaders().set("NBOL_STREAM_LENGTH", Integer.toString(stream.length));
            respond(exchange, 200, stream, requestTime);
            return;
        }
        answer(exchange, contentType, run(moduleData, session.user, SerializationUtil.getSerializationType(contentType)), requestTime);
    }

    /**
     * The user checker servlet: signs the posted form's user in against the user table.
     */
    private void checkUser(HttpExchange exchange, byte[] request, long requestTime) throws IOException
    {
        Map<String, String> form = new HashMap<>();
        for (String field : new String(request, StandardCharsets.UTF_8).split("&"))
        {
            String[] pair = field.split("=", 2);
            form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                    (pair.length > 1) ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
        }
        String user = form.get("j_username");
        String[] row = settings.getProperty("user." + user, "").split(",");
        String loginError = (row.length < 2 || !row[0].equals(form.get("j_password")))
                ? "login.error.IncorrectCredential" : LOGIN_ERRORS.get(row[1]);
        if (loginError != null)
        {
            exchange.getResponseHeaders().set("nbol.login.error.code", loginError);
            redirect(exchange, sibling("loginError.html"), requestTime);
        }
        else if ("C".equals(row[1]))
        {
            respond(exchange, 412, new byte[0], requestTime);
        }
        else
        {
            String sessionId = UUID.randomUUID().toString();
            sessions.put(sessionId, new Session(user));
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sessionId + "; Path=/; Secure; HttpOnly");
            redirect(exchange, settings.getProperty("backend.router"), requestTime);
        }
    }

    /**
     * The pre-authentication resource: runs without a session, for the server's own app version.
     */
    private void preAuthenticate(HttpExchange exchange, byte[] request, long requestTime) throws Exception
    {
        if (!settings.getProperty("backend.version").equals(exchange.getRequestHeaders().getFirst("NBOL_APP_VERSION")))
        {
            respond(exchange, 409, new byte[0], requestTime);
            return;
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        ModuleData moduleData = readModuleData(request, contentType);
        answer(exchange, contentType, run(moduleData, null, SerializationUtil.getSerializationType(contentType)), requestTime);
    }

    private ModuleReturnDataImpl run(ModuleData moduleData, String user, SerializationType type) throws IOException
    {
        if (moduleData instanceof ModuleDataAggregatedImpl)
        {
            HashMap<String, ModuleReturnData> results = new HashMap<>();
            for (Map.Entry<String, ModuleData> entry : ((ModuleDataAggregatedImpl) moduleData).getModuleMap().entrySet())
            {
                results.put(entry.getKey(), run(entry.getValue(), user, type));
            }
            ModuleReturnDataAggregatedImpl aggregated = new ModuleReturnDataAggregatedImpl();
            aggregated.setSerializationType(type);
            aggregated.setResponseMap(results);
            return aggregated;
        }
        if ("LoginBean".equals(moduleData.getFunction()) && "getUserList".equals(moduleData.getMethod()))
        {
            String state = settings.getProperty("user." + user).split(",")[1];
            CredentialListTO userList = new CredentialListTO(user, List.of(new CredentialTO("PASSWORD", null, state)));
            return new ModuleReturnDataImpl(new TransferObjectSerializer().serialize(userList, type), type,
                    CredentialListTO.class.getName());
        }
        if (ECHO_FUNCTIONS.contains(moduleData.getFunction()))
        {
            return new ModuleReturnDataImpl(moduleData.getSerializedTransferObject(), type,
                    moduleData.getTransferObjectClassName());
        }
        UnsupportedOperationException failure = new UnsupportedOperationException("No function " + moduleData.getFunction());
        String[] stack = Arrays.stream(failure.getStackTrace()).map(String::valueOf).toArray(String[]::new);
        return new ModuleReturnDataImpl(new ErrorImpl("stub", "ERRUnknownFunction", new String[] { moduleData.getFunction() },
                "The function is not known.", failure.getMessage(), stack), type);
    }

    /**
     * Reads the gzip'ed request body as a module data, in the format of its content type.
     */
    private ModuleData readModuleData(byte[] request, String contentType) throws Exception
    {
        InputStream body = new GZIPInputStream(new ByteArrayInputStream(request));
        if (SerializationUtil.getSerializationType(contentType) == SerializationType.BINARY)
        {
            return (ModuleData) new ObjectInputStream(body).readObject();
        }
        Map<String, Object> map = ObjectSerializer.getObjectMapper().readValue(body, new TypeReference<HashMap<String, Object>>()
        {
        });
        return (ModuleData) map.get("SDataModule");
    }

    /**
     * Answers with the gzip'ed return data in the request's content type: Java-serialized for
     * binary, or for JSON a map of the transfer object (RSTO), the error (RERR) or the results of
     * an aggregated request (AggregatedResult).
     */
    private void answer(HttpExchange exchange, String contentType, ModuleReturnDataImpl returnData, long requestTime)
            throws IOException
    {
        byte[] content;
        if (SerializationUtil.getSerializationType(contentType) == SerializationType.BINARY)
        {
            content = new TransferObjectSerializer().serialize(returnData, SerializationType.BINARY);
        }
        else
        {
            Map<String, Object> map = new HashMap<>();
            if (returnData instanceof ModuleReturnDataAggregatedImpl)
            {
                map.put("AggregatedResult", ((ModuleReturnDataAggregatedImpl) returnData).getResponseMap());
            }
            else if (returnData.isInError())
            {
                map.put("RERR", ErrorObjectSerializer.getInstance().serialize(returnData.getError(), SerializationType.JSON));
            }
            else
            {
                map.put("RSTO", returnData.getSerializedTransferObject());
                map.put("SerializedClass", returnData.getTransferObjectClassName());
            }
            content = ObjectSerializer.getObjectMapper().writeValueAsBytes(map);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(body))
        {
            gzip.write(content);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        respond(exchange, 200, body.toByteArray(), requestTime);
    }

    private void redirect(HttpExchange exchange, String path, long requestTime) throws IOException
    {
        exchange.getResponseHeaders().set("Location", "https://" + exchange.getRequestHeaders().getFirst("Host") + path);
        respond(exchange, 302, new byte[0], requestTime);
    }

    /**
     * Sends the status and body with the timing headers, the echoed request token and the body's
     * length, which packet transfers read.
     */
    private void respond(HttpExchange exchange, int status, byte[] body, long requestTime) throws IOException
    {
        Headers headers = exchange.getResponseHeaders();
        String token = exchange.getRequestHeaders().getFirst("NBOL_REQUEST_TOKEN");
        if (token != null)
        {
            headers.set("NBOL_REQUEST_TOKEN", token);
        }
        headers.set("HTTP_REQ_TIME", Long.toString(requestTime));
        headers.set("HTTP_RESP_TIME", Long.toString(System.currentTimeMillis()));
        headers.set("Response-Length", Integer.toString(body.length));
        exchange.sendResponseHeaders(status, (body.length == 0) ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    /** The path of a resource beside the router, e.g. /bank/login.html. */
    private String sibling(String name)
    {
        String router = settings.getProperty("backend.router");
        return router.substring(0, router.lastIndexOf('/') + 1) + name;
    }

    private long millis(String setting)
    {
        return Long.parseLong(settings.getProperty(setting)) * 1000;
    }

    private static String sessionId(HttpExchange exchange)
    {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        for (String cookie : (cookies == null) ? new String[0] : cookies.split(";"))
        {
            if (cookie.trim().startsWith("JSESSIONID="))
            {
                return cookie.trim().substring("JSESSIONID=".length());
            }
        }
        return null;
    }
}
