package za.co.sb.core.client.comms.http;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import za.co.sb.core.authentication.to.CredentialListTO;
import za.co.sb.core.authentication.to.CredentialTO;
import za.co.sb.core.client.authentication.UserSingleton;
import za.co.sb.core.client.comms.ContentType;
import za.co.sb.core.client.comms.JNLPValues;
import za.co.sb.core.client.comms.LoginException;
import za.co.sb.core.client.comms.LoginExceptionFactory;
import za.co.sb.core.client.comms.PostException;
import za.co.sb.core.client.comms.SessionExpiredError;
import za.co.sb.core.client.comms.http.content.ContentFactory;
import za.co.sb.core.client.comms.http.content.ContentReader;
import za.co.sb.core.client.comms.http.content.ContentWriter;
import za.co.sb.core.client.comms.http.content.UnsupportedContentTypeException;
import za.co.sb.core.client.logging.factory.LoggerFactory;
import za.co.sb.core.datamodel.BaseDownloadingData;
import za.co.sb.core.datamodel.DownloadingData;
import za.co.sb.core.datamodel.KeyNotFoundException;
import za.co.sb.core.datamodel.ModuleData;
import za.co.sb.core.datamodel.ModuleDataAggregatedImpl;
import za.co.sb.core.datamodel.ModuleReturnData;
import za.co.sb.core.to.SerializationType;
import za.co.sb.core.to.SerializationUtil;
import za.co.sb.core.to.TransferObject;
import za.co.sb.core.to.TransferObjectSerializer;
import za.co.sb.core.translator.DataTranslator;
import za.co.sb.core.translator.FunctionActionException;

public class DefaultHttpConnectionManagerExtn implements HttpConnectionManager {
//{{{ Constants...
	private static final String NBOL_METHOD = "NBOL_METHOD";
	private static final String NBOL_BANKNAME = "NBOL_BANKNAME";
	private static final String NBOL_CUSTOMERNAME = "NBOL_CUSTOMERNAME";
	private static final String NBOL_USERNAME = "NBOL_USERNAME";
	private static final String NBOL_APP_TYPE = "NBOL_APP_TYPE";
	private static final String NBOL_MODULE = "NBOL_MODULE";
	private static final String NBOL_FUNCTION = "NBOL_FUNCTION";
	private static final String NBOL_SESSION_EXPIRED_REASON = "NBOL_SESSION_EXPIRED_REASON";
	private static final String LOGIN_ERROR_INCORRECT_CREDENTIAL = "login.error.IncorrectCredential";
	private static CookieManager cookieManager = null;	
	//}}}
	
//{{{ Constants...
	/** The strong authentication function name. */
	private static final String STRONG_AUTH_FUNCTION = "StrongAuth";

	/** The first access function name. */
	private static final String FIRSTACCESS_FUNCTION = "FirstAccess";

	/** The back up re-issue function sof strong authentication name. */
	private static final String BACKUP_REISSUE_STRONGAUTH_FUNCTION = "BackupReissueOTPStrongAuth";

	/** The back up re-issue function name. */
	private static final String BACKUP_REISSUE_FUNCTION = "BackupReissueOTP";

	/** The re-sync function name. */
	private static final String RESYNC_FUNCTION = "ResyncAction";

	/** The first access set password function name. */
	private static final String FIRSTACCESSPWD_FUNCTION = "SetFirstAccessPassword";

	/** The first access set password function's strong auth name. */
	private static final String FIRSTACCESSPWD_STRONGAUTH_FUNCTION = "SetFirstAccessPasswordStrongAuth";

	/** The forgot password function's name. */
	private static final String FORGOT_PASSWORD_FUNCTION = "ForgotPassword";

	/** The forgot password function's strong auth name. */
	private static final String FORGOT_PASSWORD_STRONGAUTH_FUNCTION = "ForgotPasswordStrongAuth";

	/** The resend authentication code function's name. */
	private static final String RESEND_AUTH_CODE_FUNCTION = "ResendAuthCode";

	/** The resend authentication code function's strong auth name. */
	private static final String RESEND_AUTH_CODE_STRONGAUTH_FUNCTION = "ResendAuthCodeStrongAuth";

	/** The password reset function's name. */
	private static final String PASSWORD_RESET_FUNCTION = "PasswordReset";

	/** The password reset function's strong auth name. */
	private static final String PASSWORD_RESET_STRONGAUTH_FUNCTION = "PasswordResetStrongAuth";

	/** The request OTP function's strong auth name. */
	private static final String REQUEST_OTP_STRONGAUTH = "RequestOTPStrongAuth";

	/** Pre auth functions that are posted to the pre-authentication resource. */
	private static final Set<String> PRE_AUTH_FUNCTIONS = Collections.unmodifiableSet(
			new HashSet<>(
					Arrays.asList(
							FORGOT_PASSWORD_FUNCTION, FORGOT_PASSWORD_STRONGAUTH_FUNCTION,
							PASSWORD_RESET_FUNCTION, PASSWORD_RESET_STRONGAUTH_FUNCTION,
							RESEND_AUTH_CODE_FUNCTION, RESEND_AUTH_CODE_STRONGAUTH_FUNCTION,
							REQUEST_OTP_STRONGAUTH
					)
			)
	);
	
	/** The name of the framework's receiver file. */
	private static final String FRAMEWORKRECEIVER_FILE = "core-router";
	
	/** The HTTP success code. */
	private static final int HTTP_SUCCESS = HttpURLConnection.HTTP_OK;
	
	/** A constant denoting just the LOCALHOST. */
	private static final String LOCALHOST = "localhost";
	
	/** The local IP address.. */
	private static final String LOCALHOST_IP = "127.0.0.1";
	//}}}
	
//{{{ Attributes...
	private static DefaultHttpConnectionManagerExtn localInstance = null;
	/** Logger for this class */
	private static Logger log = LoggerFactory.getLoggerComponent().getLogger(DefaultHttpConnectionManager.class.getName());
		
	/** Name of the login function. */
	private static final String LOGIN_FUNCTION = "LoginBean";

	/** Name of the login method. */
	private static final String LOGIN_METHOD = "getUserList";
	
	/** the name of first access resource. */
	private static final String PREAUTHENTICATION_FILE = "preauthentication";

	/** The name of the set password file. */
	private static final String SETFIRSTACCESS_FILE = PREAUTHENTICATION_FILE;
	
	private static final String NBOL_APP_VERSION = "NBOL_APP_VERSION";
	private static final String ACCESS_POLICY_REASON = "AccessPolicy";
	private static final String ERROR_SESSION_EXPIRED_WITH_THANKYOU = "ERRHTTPSessionExpiredThankYou";
	
	private static final String LOGIN_ERROR_LOCKED = "login.error.PasswordLocked";
	private static final String LOGIN_ERROR_CREDENTIAL_LOCKED = "login.error.CredentialLocked";
	//}}}
	
//{{{ Instance variables and Initializer
	/** the IP address of the machine running the application. */
	private static String ipAddress = LOCALHOST_IP;

	/** the MAC address of the machine running the application. */
	private static String macAddresses = null;
	
	/**
	 * Client-side duration in milliseconds of the most recent post, aggregated post or download.
	 * Each call overwrites it.
	 */
	private Long roundTripTime = 0L;	

	/** The Request Token used to determine the unique request. */
	private static final String NBOL_REQUEST_TOKEN = "NBOL_REQUEST_TOKEN";
	/** Map to store RTT parameters of pending requests, keyed by request token */
	private static final ConcurrentHashMap<String, RTTParams> rttMap = new ConcurrentHashMap<>();
//}}}
	
//	{{{ getInstance method
	public static HttpConnectionManager getInstance(String path, int port, String file, String defaultContentType) throws MalformedURLException {
		// Lazy single instance. Arguments are used only on the first call; later calls return the
		// existing instance and ignore them. The static IP and MAC strings are filled once, here.
		if (null == localInstance) {
			localInstance = new DefaultHttpConnectionManagerExtn(path, port, file, defaultContentType);
			ipAddress = localInstance.getIPAddress();
			macAddresses = localInstance.getClientIPAndMACAddresses();
		}
		
		return localInstance;
	}
	//}}}
	
//{{{ Attributes...
	private String contentType = "";
	/** Has the user successfully logged in? */
	private boolean isLoggedIn = false;
	
	/** the login moduleData object. */
	private ModuleData loginModuleData = null;
	private URL serverPathURL = null;

	/** Whether a missing server time header has already been logged. */
	private boolean calculateRttRequestWarningLogged = false;
	/**
	 * Set after the first warning so a missing server time header is logged only once per
	 * instance.
	 */
	private boolean calculateRttResponseWarningLogged = false;	
//}}}
	
//{{{ Constructors...
	private DefaultHttpConnectionManagerExtn(String path, int port, String file, String defaultContentType) throws MalformedURLException {
		String protocol = "";
		if (path.indexOf(LOCALHOST) >= 0 || path.indexOf(LOCALHOST_IP) >= 0) {
			protocol = "http";
		} else {
			protocol = "https";
		}
		// The scheme chosen above is overwritten, so every URL built here uses https.
		protocol = "https";
		if(port == 80 || port == 443){
			port = -1;
		}
		
		serverPathURL = new URL(protocol, path, port, file);
		contentType = defaultContentType;
		
		/* Get the cookie manager and set it to default. */
		cookieManager = new CookieManager();
		CookieHandler.setDefault(cookieManager);
	}
	//}}}
	
//{{{ doFirstAccessSetPassword method
	/**
	 * Invoke set password functionality.
	 * @param moduleData the data for <b>SetFirstAccess</b> method.
	 * @return <b>ModuleReturnData</b> object returned by the server.
	 * @throws PostException in case of any server side or network errors.
	 */
	private ModuleReturnData doFirstAccessSetPassword(ModuleData moduleData) {
		ModuleReturnData returnData = null;
		try {
			moduleData.setClientIPAddress(ipAddress);
			// Both a malformed URL and any other I/O failure are reported with the same message
			// key.
			returnData = invokeAlternateFile(moduleData, PREAUTHENTICATION_FILE);
		} catch (MalformedURLException e) {
			throw new PostException("gERRIOExceptionOnPost", e.getStackTrace(), moduleData.getSerializedTransferObject());
		} catch (IOException e) {
			throw new PostException("gERRIOExceptionOnPost", e.getStackTrace(), moduleData.getSerializedTransferObject());
		}
		return returnData;
	}
	
	 /**
     * Get the IP address of client.
     * @return ip Address of client, or "127.0.0.1" if it cannot be determined
     */

    private String getIPAddress() {
        String ipAddress = LOCALHOST_IP;
        try {
            Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces();

            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = (NetworkInterface) networkInterfaces.nextElement();
                Enumeration addresses = networkInterface.getInetAddresses();

                while (addresses.hasMoreElements()) {
                    InetAddress inetAddr = (InetAddress) addresses.nextElement();
                    if (!inetAddr.isLoopbackAddress() && !inetAddr.isLinkLocalAddress()) {
                        return inetAddr.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            log.log(Level.WARNING, "SocketException", e);
        }

        return ipAddress;
    }
 
    /**
	 * Invoke alternate file.
	 * 
	 * @param moduleData the data for method.
	 * @param file the file.
	 * @return <b>ModuleReturnData</b> object returned by server.
	 * @throws IOException if an error occurs when recovering data from server..
	 */
	private ModuleReturnData invokeAlternateFile(ModuleData moduleData,
			String file) throws IOException {
		ModuleReturnData returnData = null;
		URL firstAccessURL = null;
		// Recovering the username from module data.
		TransferObject transferObject =  (TransferObject) new TransferObjectSerializer().deserialize(moduleData.getSerializedTransferObject(),getSerializationType() ,  moduleData.getTransferObjectClassName());
		// The alternate resource shares host, port and path with the router URL; only the first
		// "core-router" in the path is replaced, e.g. /app/core-router becomes
		// /app/preauthentication.
		firstAccessURL = new URL(serverPathURL.getProtocol(), serverPathURL.getHost(), serverPathURL.getPort(), serverPathURL.getFile().replaceFirst(FRAMEWORKRECEIVER_FILE, file));

		long openConnStart = System.nanoTime();
		HttpURLConnection urlConnection = (HttpURLConnection) firstAccessURL.openConnection();
		// The transfer object must expose getUsername with a non-null result, since toString is
		// called on it.
		setSpecificURLRequestProperties(urlConnection, file, TransferObjectSerializer.invokeMethod("getUsername", transferObject).toString());
		log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "invokeAlternateFile", "ReadTimeout set to " + urlConnection.getReadTimeout());
		log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "invokeAlternateFile", "ConnectTimeout set to " + urlConnection.getConnectTimeout());
		log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "invokeAlternateFile", "Took " + (System.nanoTime()-openConnStart) + " to open connection");

		ContentWriter writer = ContentFactory.getInstance().getContentWriter(contentType);
		writer.write(urlConnection, moduleData);
		// 412 and 409 get their own message keys and must be tested before the generic check for
		// anything other than 200.
		if (urlConnection.getResponseCode() == 412) {
			throw new PostException("gERR412CallCenter", new String[] { Integer.toString(urlConnection.getResponseCode()) }, moduleData.getSerializedTransferObject());
		}else if (urlConnection.getResponseCode() == 409){
			throw new PostException("gERR409InvalidVersion", new String[] { Integer.toString(urlConnection.getResponseCode()) }, moduleData.getSerializedTransferObject());
		} else if (HTTP_SUCCESS != urlConnection.getResponseCode()) {
			throw new PostException("ERRInvalidHTTPResponseCode", new String[] { Integer.toString(urlConnection.getResponseCode()) }, moduleData.getSerializedTransferObject());
		} else {
			ContentType theContentType = ContentType.toContentType(urlConnection.getContentType());
			ContentReader reader = ContentFactory.getInstance().getContentReader(theContentType);
			returnData = reader.read(urlConnection);
			// An error carried in a 200 response is rethrown as FunctionActionException with the
			// server's domain, code and messages.
			if (returnData.isInError()) {
				throw new FunctionActionException(returnData.getError().getDomain(), returnData.getError().getErrorCode(), returnData.getError().getParameters(), returnData.getError()
						.getUserMessage(), returnData.getError().getErrorMessage(), returnData.getError().getStackTrace());
			}
		}
		
		RTTParams params = calculateRTT(urlConnection);
		if(null != params){
			returnData.setRoundTripTime(params.getRoundTripTime());
			returnData.setServerProcessingTime(params.getServerProcessingTime());
			returnData.setRequestTime(params.getRequestTime());
			returnData.setResponseTime(params.getResponseTime());
			returnData.setServerRequestTime(params.getServerRequestTime());
			returnData.setServerResponseTime(params.getServerResponseTime());
		}
		
		return returnData;
	}
	//}}}
	
	//{{{ login method
	private ModuleReturnData login(HttpURLConnection loginUrl, ModuleData moduleData) throws PostException, FunctionActionException, LoginException {
		if (moduleData.getFunction().equalsIgnoreCase("LOGIN")) {
			loginModuleData = moduleData;
		}
		
		try {
			String url = loginUrl.getHeaderField("Location").replaceFirst("login.html", "bolusercheckerservlet");
			long openConnStart = System.nanoTime();
			HttpURLConnection loginConnection = (HttpURLConnection) new URL(url).openConnection();
			log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "login", "Took " + (System.nanoTime()-openConnStart) + " to open connection");
			
			TransferObject tranObj = DataTranslator.getTransferObjectFromModuleData(moduleData, getSerializationType());
			String content = "";
			if ((tranObj instanceof CredentialListTO)) {
				List<CredentialTO> credentialTOList = ((CredentialListTO) tranObj).getCredentialTOList();
				// A locked credential (state "L") is rejected here before anything is posted. A
				// locked password is checked before a locked second credential within each entry.
				for (CredentialTO credentialTO : credentialTOList) {
					if ("PASSWORD".equalsIgnoreCase(credentialTO.getName()) && "L".equals(credentialTO.getState())){
						throw  LoginExceptionFactory.getInstance().getException(LOGIN_ERROR_LOCKED);
					}
					if ("VASCOGO3".equalsIgnoreCase(credentialTO.getName()) && "L".equals(credentialTO.getState())){
						throw  LoginExceptionFactory.getInstance().getException(LOGIN_ERROR_CREDENTIAL_LOCKED);
					}
				}
    			// A CredentialListTO supplies its own form string. "j_password=none" is appended
    			// when the string has no password field, so the form always carries one.
    			content = ((CredentialListTO) tranObj).getAuthString() + "&buttonLogin=Login";
    			if (content.indexOf("j_password") == -1){
    				content = content + "&j_password=none";
    			}
			} else {
    			// Username and password are URL-encoded as UTF-8 so that "&" or "=" in them cannot
    			// break the form. Both getters must return non-null, since toString is called on
    			// the result.
    			content  = "j_username=" + URLEncoder.encode(TransferObjectSerializer .invokeMethod("getUsername", tranObj).toString(), "UTF-8") +
    			"&j_password=" + URLEncoder.encode(TransferObjectSerializer .invokeMethod("getPassword", tranObj).toString(), "UTF-8") + "&buttonLogin=Login";
			}
			setupConnection(loginConnection, "application/x-www-form-urlencoded");
			// loginModuleData must already be set, either by the LOGIN check above or by post()
			// recording a LoginBean/getUserList call. Its username goes into the SEC_LOGIN headers
			// even when moduleData is a different request.
			TransferObject loginModuleTO =  (TransferObject) new TransferObjectSerializer().deserialize(loginModuleData.getSerializedTransferObject(),getSerializationType() ,  loginModuleData.getTransferObjectClassName());
			setSpecificURLRequestProperties(loginConnection, "SEC_LOGIN", TransferObjectSerializer.invokeMethod("getUsername", loginModuleTO).toString());
			
			// Posting the form sends the request. calculateRTT is called only to drop the pending
			// timing entry for this connection's token; its result is not used.
			postLoginData(loginConnection, content);
			calculateRTT(loginConnection);		
			BufferedInputStream ipStream = new BufferedInputStream((loginConnection.getResponseCode() < 400) ? loginConnection.getInputStream() : loginConnection.getErrorStream());
			log.fine("login Connection IOS: " + ipStream);
			String loginError = loginConnection.getHeaderField("nbol.login.error.code");
			if(null == loginError){
				loginError = "";
			}
			// The outcome depends on the 302 target and on the nbol.login.error.code header. A
			// redirect that is neither to loginError.html nor carries an error code means the
			// credentials were accepted, and the original moduleData is re-posted to that
			// Location. An error code from the server wins over the generic incorrect-credential
			// key, whatever the Location.
			if ((302 == loginConnection.getResponseCode()) && (!loginConnection.getHeaderField("Location").contains("loginError.html")) && !loginError.contains("login.error")) {
				log.fine("Redirect URL: " + loginConnection.getHeaderField("Location"));
				return postData(loginConnection.getHeaderField("Location"), moduleData);
			} else if ((302 == loginConnection.getResponseCode()) && (loginConnection.getHeaderField("Location").contains("loginError.html")) && loginError.contains("login.error")) {
				throw LoginExceptionFactory.getInstance().getException(loginError);
			}else if((loginConnection.getResponseCode() == 302)&& (!loginConnection.getHeaderField("Location").contains("loginError.html")) && (loginError.contains("login.error"))){
				throw LoginExceptionFactory.getInstance().getException(loginError);
			}else if(loginConnection.getResponseCode() == 302 && loginConnection.getHeaderField("Location").contains("loginError.html")){
				throw LoginExceptionFactory.getInstance().getException(LOGIN_ERROR_INCORRECT_CREDENTIAL);
			}else if(loginConnection.getResponseCode() == 403){
				throw new PostException("ERRAuthorisationFailure", new Exception("Authentication Failure"), moduleData.getSerializedTransferObject());
			}else if(loginConnection.getResponseCode() == 412){
				throw new PostException("gERR412CallCenter", new String[] { Integer.toString(loginConnection.getResponseCode()) }, moduleData.getSerializedTransferObject());
			} 
			else {
				throw new PostException("ERRAuthenticationFailure", new String[] { Integer.toString(loginConnection.getResponseCode()), loginConnection.getResponseMessage() }, new Exception("Authentication Failure"), moduleData.getSerializedTransferObject());
			}
		} catch (MalformedURLException malURLEx) {
			throw new PostException("ERRMalFormedURL", malURLEx.getStackTrace(), moduleData.getSerializedTransferObject());
		} catch (IOException ioEx) {
			throw new PostException("gERRIOExceptionOnPost", ioEx.getStackTrace(), moduleData.getSerializedTransferObject());
		} catch(KeyNotFoundException knfEx){
			throw new PostException("ERRKeyNotFound", knfEx.getStackTrace(), moduleData.getSerializedTransferObject());
		}
	}
	//}}}
	
		//{{{logout method
//Add the fixed parameters to the URL connection to be used by server to validate the context whether is rreal app version and real user name
private void setSpecificURLRequestProperties(HttpURLConnection loginConnection , String functionName,String username){
	// Each call generates a fresh token and registers a timing entry for it. A connection set up
	// through both this method and setupURLConnectionWith therefore carries more than one token
	// value. addRequestProperty appends values rather than replacing them.
	loginConnection.addRequestProperty(NBOL_FUNCTION , functionName == null?"":functionName); //The function name
	loginConnection.addRequestProperty(NBOL_APP_TYPE , System.getProperty(JNLPValues.LOGIN_TYPE.toString())); //The application type
	loginConnection.addRequestProperty(NBOL_USERNAME , UserSingleton.getUserName() == null ? "" : UserSingleton.getUserName()); //Application user name
	String version = System.getProperty(JNLPValues.BOL_APP_VERSION.toString());
	loginConnection.addRequestProperty(NBOL_APP_VERSION , version == null ? "" : version); //Application version
	String token = getNewRequestToken();
	createRttMap(token);
	loginConnection.addRequestProperty(NBOL_REQUEST_TOKEN,token); //The request token
}

	private void logout(ModuleData moduleData) throws PostException {
		log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "logout", "Logging out");
		try {
			// Logout posts to the router URL with function SEC_LOGOUT. The response content is not
			// inspected.
			URL logoutURL = serverPathURL;
			log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "logout", "[ServerURL]" + logoutURL.toURI());

			long openConnStart = System.nanoTime();
			HttpURLConnection urlConnection = (HttpURLConnection) logoutURL.openConnection();
			setupConnection(urlConnection, "application/x-www-form-urlencoded");
			setSpecificURLRequestProperties(urlConnection , "SEC_LOGOUT" , UserSingleton.getUserName());
			postLogoutData(urlConnection, moduleData);
			log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "logout", "Took " + (System.nanoTime()-openConnStart) + " to open connection");
			log.fine("Response Message=" + urlConnection.getResponseMessage());
			log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "logout", "Logged Out");

		} catch (IOException ioEx) {
			throw new PostException("ERRLoggingOut", ioEx, moduleData.getSerializedTransferObject());
		} catch(URISyntaxException usEx){
			throw new PostException("ERRLoggingOut", usEx, moduleData.getSerializedTransferObject());
		}
	}
	//}}}
	
//{{{ post method
	/**
	 * HTTP post implementation of post interface.
	 */
	@Override
	public ModuleReturnData post(ModuleData moduleData) throws PostException, FunctionActionException, LoginException {
		long requestTime = 0;
		long responseTime = 0;
		ModuleReturnData responseData = null;
		// Routing by function: the first-access password functions and the pre-auth functions go
		// to the pre-authentication resource. Everything else goes to the router URL and through
		// the redirect and login handling.
		if(FIRSTACCESSPWD_FUNCTION.equals(moduleData.getFunction()) || FIRSTACCESSPWD_STRONGAUTH_FUNCTION.equals(moduleData.getFunction())){
			requestTime = System.currentTimeMillis();
			responseData = doFirstAccessSetPassword(moduleData);
			responseTime = System.currentTimeMillis();
			roundTripTime = (responseTime-requestTime);
			log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "doFirstAccessSetPassword", "Took "+roundTripTime + "round Trip Time");
			return responseData;
		} else if (STRONG_AUTH_FUNCTION.equals(moduleData.getFunction()) ||
				BACKUP_REISSUE_FUNCTION.equals(moduleData.getFunction()) ||
				RESYNC_FUNCTION.equals(moduleData.getFunction()) ||
				FIRSTACCESS_FUNCTION.equals(moduleData.getFunction()) ||
				BACKUP_REISSUE_STRONGAUTH_FUNCTION.equals(moduleData.getFunction()) ||
				PRE_AUTH_FUNCTIONS.contains(moduleData.getFunction())) {
			requestTime = System.currentTimeMillis();
			responseData = doPreAuthPost(moduleData);
			responseTime = System.currentTimeMillis();
			roundTripTime = (responseTime-requestTime);
			log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "doPreAuthPost", "Took "+roundTripTime + "round Trip Time");
			return responseData;
		} else {
			
			// Remembered so that a later login redirect, including one met during an aggregated
			// post, can run the login exchange with these credentials.
			if (isLogin(moduleData)) {
				loginModuleData = moduleData;
			} 
			
			try {
				long openConnStart = System.nanoTime();
				HttpURLConnection urlConnection = (HttpURLConnection) serverPathURL.openConnection();
				log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "post", "Took " + (System.nanoTime()-openConnStart) + " to open connection");
				setupConnection(urlConnection, contentType);
				requestTime = System.currentTimeMillis();
				responseData = postData(urlConnection, moduleData);
				responseTime = System.currentTimeMillis();
				roundTripTime = (responseTime-requestTime);
				log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "postData", "Took "+roundTripTime + "round Trip Time");
			} catch (IOException ioEx) {
				throw new PostException("gERRIOExceptionOnPost", ioEx.getStackTrace(), moduleData.getSerializedTransferObject());
			}			
			return responseData;
		}
	}
	//}}}
	
	//{{{ postAggregated method
	/**
	 * HTTP postAggregated implementation of post interface.
	 */
	@Override
	public ModuleReturnData postAggregated(ModuleData moduleData) throws PostException, FunctionActionException, LoginException {
		long requestTime = 0;
		long responseTime = 0;
		ModuleReturnData responseData = null;
			try {
				long openConnStart = System.nanoTime();
				HttpURLConnection urlConnection = (HttpURLConnection) serverPathURL.openConnection();
				log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "post", "Took " + (System.nanoTime()-openConnStart) + " to open connection");
				setupConnection(urlConnection, contentType);
				requestTime = System.currentTimeMillis();
				responseData = postAggregatedData(urlConnection, moduleData);
				responseTime = System.currentTimeMillis();
				roundTripTime = (responseTime-requestTime);
				log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "postData", "Took "+roundTripTime + "round Trip Time");
			} catch (IOException ioEx) {
				// An aggregate has no single serialized transfer object, so the error carries an
				// empty payload.
				throw new PostException("gERRIOExceptionOnPost", ioEx.getStackTrace(), new byte[0]);
			}			
			return responseData;
	}
	//}}}
	
//{{{ download method(s)
	/**
	 * HTTP download implementation of post interface.
	 */
	@Override
	public DownloadingData download(ModuleData moduleData) throws PostException {
		try {
			long openConnStart = System.nanoTime();
			HttpURLConnection urlConnection = (HttpURLConnection) serverPathURL.openConnection();
			log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "post", "Took " + (System.nanoTime()-openConnStart) + " to open connection");
			setupConnection(urlConnection, contentType);
			long requestTime = System.currentTimeMillis();
			DownloadingData downloadingData = download(urlConnection, moduleData);
			roundTripTime = (System.currentTimeMillis()-requestTime);
			log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "postData", "Took "+roundTripTime + "round Trip Time");
			return downloadingData;
		} catch (IOException ioEx) {
			throw new PostException("gERRIOExceptionOnPost", ioEx.getStackTrace(), moduleData.getSerializedTransferObject());
		}
	}

	
	/**
	 * Post the download request and return the response stream.
	 * @param urlConnection the http connection to the server.
	 * @param moduleData the data of the download request.
	 * @return <b>DownloadingData</b> wrapping the response stream and its announced length.
	 * @throws PostException in case of any server side or network errors.
	 */
	private DownloadingData download(HttpURLConnection urlConnection, ModuleData moduleData) {
		DownloadingData returnData = null;

		try {
			moduleData.setClientIPAddress(ipAddress);
			setupURLConnectionWith(moduleData, urlConnection);
			ContentWriter writer = ContentFactory.getInstance().getContentWriter(contentType);
			writer.write(urlConnection, moduleData);
			
			log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "download", "HTTP Response Code: " + urlConnection.getResponseCode());
			log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "download", "HTTP Redirect Url: " + urlConnection.getHeaderField("Location"));
			
			// TODO: Handle redirect?
			String sizeHeader = urlConnection.getHeaderField("NBOL_STREAM_LENGTH");
			// NBOL_STREAM_LENGTH announces the body length. When it is absent the length is -1. A
			// non-numeric value throws NumberFormatException, which is not caught here.
			Long size = null == sizeHeader ? null : Long.valueOf(sizeHeader);
			if (null == size) {
				size = Long.valueOf(-1);
			}
			// The response stream is handed over open; whoever consumes the DownloadingData is
			// responsible for reading and closing it.
			returnData = new BaseDownloadingData(size, urlConnection.getInputStream());
		} catch (UnsupportedContentTypeException ex) {
			throw new PostException("ERRUnsupportedContentTypeException", ex, moduleData.getSerializedTransferObject());
		} catch (IOException ioEx) {
			throw new PostException("gERRIOExceptionOnPost", ioEx, moduleData.getSerializedTransferObject());
		}

		return returnData;
	}
	
	//}}}
	
//	{{{ isLogin method
	/**
	 * Is the user logging in?
	 * 
	 * @param moduleData the data containing, among other things, the HTTP method to be invoked.
	 * @return <b>true</b> if tye user is logging in.
	 */
	private boolean isLogin(ModuleData moduleData) {
		// True only for function "LoginBean" with a method ending in "getUserList". A null
		// function or method gives false.
		return null != moduleData.getFunction() && moduleData.getFunction().equals(LOGIN_FUNCTION) &&
				null != moduleData.getMethod() && moduleData.getMethod().endsWith(LOGIN_METHOD);
	}
	//}}}
	
//{{{ doPreAuthPost method
	/**
	 * Post a pre-authentication function to the pre-authentication resource.
	 * @param moduleData the moduleData object containing data required to execute the function.
	 * @return <b>ModuleReturnData</b>
	 * @throws PostException in case of network errors.
	 */
	private ModuleReturnData doPreAuthPost(ModuleData moduleData) 
	{
		ModuleReturnData returnData = null;
		try {
			returnData = invokeAlternateFile(moduleData, PREAUTHENTICATION_FILE);
		} catch (MalformedURLException e) {
			throw new PostException("gERRIOExceptionOnPost", e.getStackTrace(), moduleData.getSerializedTransferObject());
		} catch (IOException e) {
			throw new PostException("gERRIOExceptionOnPost", e.getStackTrace(), moduleData.getSerializedTransferObject());
		}
		return returnData;
	}	
	//}}}
	
//{{{ postData methods
	/**
	 * HTTP post data to the server for the <b>UrlConnnection</b> object passed in.
	 * @param urlConnection the <b>UrlConnnection</b> object.
	 * @param moduleData the object containing the bytes that need to be posted.
	 * @return the object containing the bytes returned from the server.
	 * @throws PostException in case of problems communicating with server.
	 * @throws UnsupportedContentTypeException in case the received data is in a format unknown by the system.
	 * @throws FunctionActionException in case the function could not process or execute the accompanying method.
	 * @throws IOException in case the system fails to read or write data to the server.
	 */
	private ModuleReturnData postData(HttpURLConnection urlConnection, ModuleData moduleData) throws UnsupportedContentTypeException, PostException, FunctionActionException, LoginException, IOException {
		ModuleReturnData returnData = null;

		try {
			moduleData.setClientIPAddress(ipAddress);
			// A new login while already logged in first logs out and clears every cookie, so the
			// login starts from a fresh session. An explicit "Logout" does the same, sends nothing
			// else and returns null to the caller.
			if (isLogin(moduleData) && isLoggedIn) {
				logout(moduleData);
				removeAllCookies();
				isLoggedIn = false;			
			}else if("Logout".equals(moduleData.getFunction())){
				logout(moduleData);
				removeAllCookies();
				isLoggedIn = false;
				return null;
			}

			setupURLConnectionWith(moduleData, urlConnection);
			ContentWriter writer = ContentFactory.getInstance().getContentWriter(contentType);
			writer.write(urlConnection, moduleData);
			log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "postData", "HTTP Response Code: " + urlConnection.getResponseCode());
			log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "postData", "HTTP Redirect Url: " + urlConnection.getHeaderField("Location"));
			
			// A 302 whose Location contains "login." after its first character means the server
			// wants authentication. If a session was already established this is a session expiry.
			// Otherwise this redirect starts the login exchange. "loginError.htm" does not contain
			// "login." and so never matches here.
			if ((null != urlConnection.getHeaderField("Location")) && (urlConnection.getHeaderField("Location").indexOf("login.") > 0) && (urlConnection.getResponseCode() == 302)) {
				if (isLoggedIn) {
					String messageKey = "ERRHTTPSessionExpired";
					// The AccessPolicy reason, compared ignoring case, selects the thank-you
					// variant of the session-expired message.
					if(urlConnection.getHeaderField(NBOL_SESSION_EXPIRED_REASON) != null && urlConnection.getHeaderField(NBOL_SESSION_EXPIRED_REASON).equalsIgnoreCase(ACCESS_POLICY_REASON)){
						messageKey = ERROR_SESSION_EXPIRED_WITH_THANKYOU;
					}
					throw new SessionExpiredError(messageKey);
				} else {
					returnData = login(urlConnection, moduleData);
					return returnData;
				}
			} else if ((null != urlConnection.getHeaderField("Location")) && (urlConnection.getHeaderField("Location").indexOf("login.") < 0) && (urlConnection.getHeaderField("Location").indexOf("loginError.htm") < 0) && (urlConnection.getResponseCode() == 302)) {
				if (!isLoggedIn) {
					isLoggedIn = true;
				}
				returnData = postData(urlConnection.getHeaderField("Location"), moduleData);
				return returnData;
			} else if (urlConnection.getResponseCode() == 412) {
				throw new PostException("gERR412CallCenter", new String[] { Integer.toString(urlConnection.getResponseCode()) }, moduleData.getSerializedTransferObject());
			} else if (urlConnection.getResponseCode() == 403) {
				throw new PostException("gERR403NoPermissions", new String[] { Integer.toString(urlConnection.getResponseCode()) }, moduleData.getSerializedTransferObject());
			} else if (HTTP_SUCCESS != urlConnection.getResponseCode()) {
				throw new PostException("ERRInvalidHTTPResponseCode", new String[] { Integer.toString(urlConnection.getResponseCode()) }, moduleData.getSerializedTransferObject());
			} else {
				// A 200 on the router URL also counts as an established session.
				if (!isLoggedIn) {
					isLoggedIn = true;
				}
				ContentType theContentType = ContentType.toContentType(urlConnection.getContentType());
				ContentReader reader = ContentFactory.getInstance().getContentReader(theContentType);
				returnData = reader.read(urlConnection);
				if (returnData.isInError()) {
					throw new FunctionActionException(returnData.getError().getDomain(), returnData.getError().getErrorCode(), returnData.getError().getParameters(), returnData.getError()
							.getUserMessage(), returnData.getError().getErrorMessage(), returnData.getError().getStackTrace());
				}
			}
			// Timing is attached only on the 200 path; every other path has already returned or
			// thrown.
			RTTParams params=calculateRTT(urlConnection);
			if(null!=params){
				returnData.setRoundTripTime(params.getRoundTripTime());
				returnData.setServerProcessingTime(params.getServerProcessingTime());
				returnData.setRequestTime(params.getRequestTime());
				returnData.setResponseTime(params.getResponseTime());
				returnData.setServerRequestTime(params.getServerRequestTime());
				returnData.setServerResponseTime(params.getServerResponseTime());
			}
		} catch (UnsupportedContentTypeException ex) {
			throw new PostException("ERRUnsupportedContentTypeException", ex, moduleData.getSerializedTransferObject());
		} catch (IOException ioEx) {
			throw new PostException("gERRIOExceptionOnPost", ioEx, moduleData.getSerializedTransferObject());
		}

		return returnData;
	}

	/**
	 * HTTP post data to the server for the <b>UrlConnnection</b> object passed in.
	 * @param urlConnection the <b>UrlConnnection</b> object.
	 * @param moduleData the object containing the bytes that need to be posted.
	 * @return the object containing the bytes returned from the server.
	 * @throws PostException in case of problems communicating with server.
	 * @throws UnsupportedContentTypeException in case the received data is in a format unknown by the system.
	 * @throws FunctionActionException in case the function could not process or execute the accompanying method.
	 * @throws IOException in case the system fails to read or write data to the server.
	 */
	private ModuleReturnData postAggregatedData(HttpURLConnection urlConnection, ModuleData moduleData)
			throws UnsupportedContentTypeException, PostException, FunctionActionException, LoginException, IOException {
		ModuleReturnData returnData = null;

		if (null == moduleData) {
			throw new PostException("gERRMultipleModuleDataNoModuleData", new String[] { "Unknown function" }, new byte[0]);
		}

		if (!(moduleData instanceof ModuleDataAggregatedImpl)) {
			throw new PostException("gERRMultipleModuleDataNonAggregateModuleData", new String[] { moduleData.getFunction() }, new byte[0]);
		}

		ModuleDataAggregatedImpl aggregatedModuleData = (ModuleDataAggregatedImpl) moduleData;

		Map<String, ModuleData> moduleDataMap = aggregatedModuleData.getModuleMap();
		if (null == moduleDataMap) {
			throw new PostException("gERRMultipleModuleDataInvalidFunction", new String[] { moduleData.getFunction() }, new byte[0]);
		}

		ModuleData nestedModuleData = null;
		// Every nested request is checked before anything is sent. One function that needs its own
		// resource, session handling or login/logout treatment rejects the whole batch. Each
		// nested function must be non-null. An empty map passes the check.
		for (String key : moduleDataMap.keySet()) {
			nestedModuleData = moduleDataMap.get(key);
			nestedModuleData.setClientIPAddress(ipAddress);
			// Functions that must not be sent as part of an aggregated request
			if (nestedModuleData.getFunction().equals(FIRSTACCESSPWD_FUNCTION) ||
					nestedModuleData.getFunction().equals(BACKUP_REISSUE_FUNCTION) ||
					nestedModuleData.getFunction().equals(BACKUP_REISSUE_STRONGAUTH_FUNCTION) ||
					nestedModuleData.getFunction().equals(RESYNC_FUNCTION) ||
					PRE_AUTH_FUNCTIONS.contains(nestedModuleData.getFunction()) ||
					nestedModuleData.getFunction().equals(FIRSTACCESS_FUNCTION) ||
					isLogin(nestedModuleData) || "Logout".equals(nestedModuleData.getFunction())) {
				
				throw new PostException("gERRMultipleModuleDataInvalidFunction", new String[] { nestedModuleData.getFunction() }, new byte[0]);
			}
		}

		setupURLConnectionWith(moduleData, urlConnection);
		ContentWriter writer = ContentFactory.getInstance().getContentWriter(contentType);
		writer.write(urlConnection, moduleData);
		log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "postData", "HTTP Response Code: " + urlConnection.getResponseCode());
		log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "postData", "HTTP Redirect Url: " + urlConnection.getHeaderField("Location"));

		if ((null != urlConnection.getHeaderField("Location")) && (urlConnection.getHeaderField("Location").indexOf("login.") > 0) && (urlConnection.getResponseCode() == 302)) {
			if (isLoggedIn || null == loginModuleData) {
				String messageKey = "ERRHTTPSessionExpired";
				if(urlConnection.getHeaderField(NBOL_SESSION_EXPIRED_REASON) != null && urlConnection.getHeaderField(NBOL_SESSION_EXPIRED_REASON).equalsIgnoreCase(ACCESS_POLICY_REASON)){
					messageKey = ERROR_SESSION_EXPIRED_WITH_THANKYOU;
				 }
				throw new SessionExpiredError(messageKey);
			} else {
				// The login exchange runs with the recorded single login request, not with the
				// aggregate, which is posted again once signed in. Without a recorded login
				// request the session is reported as expired above.
				login(urlConnection, loginModuleData);
				return postAggregated(moduleData);
			}
		} else if ((null != urlConnection.getHeaderField("Location")) && (urlConnection.getHeaderField("Location").indexOf("login.") < 0) && (urlConnection.getHeaderField("Location").indexOf("loginError.htm") < 0) && (urlConnection.getResponseCode() == 302)) {
			if (!isLoggedIn) {
				isLoggedIn = true;
			}
			// The redirect goes back through postAggregatedData, which validates the nested
			// requests again before re-posting.
			returnData = redirectAggregatedData(urlConnection.getHeaderField("Location"), moduleData);
			return returnData;
		} else if (urlConnection.getResponseCode() == 412) {
			throw new PostException("gERR412CallCenter", new String[] { Integer.toString(urlConnection.getResponseCode()) }, moduleData.getSerializedTransferObject());
		} else if (urlConnection.getResponseCode() == 403) {
			throw new PostException("gERR403NoPermissions", new String[] { Integer.toString(urlConnection.getResponseCode()) }, moduleData.getSerializedTransferObject());
		} else if (HTTP_SUCCESS != urlConnection.getResponseCode()) {
			throw new PostException("ERRInvalidHTTPResponseCode", new String[] { Integer.toString(urlConnection.getResponseCode()) }, moduleData.getSerializedTransferObject());
		} else {
			if (!isLoggedIn) {
				isLoggedIn = true;
			}
			ContentType theContentType = ContentType.toContentType(urlConnection.getContentType());
			ContentReader reader = ContentFactory.getInstance().getContentReader(theContentType);
			returnData = reader.read(urlConnection);
			if (returnData.isInError()) {
				throw new FunctionActionException(returnData.getError().getDomain(), returnData.getError().getErrorCode(), returnData.getError().getParameters(), returnData.getError().getUserMessage(), returnData.getError().getErrorMessage(),
						returnData.getError().getStackTrace());
			}
		}

		RTTParams params = calculateRTT(urlConnection);
		if (null != params) {
			returnData.setRoundTripTime(params.getRoundTripTime());
			returnData.setServerProcessingTime(params.getServerProcessingTime());
			returnData.setRequestTime(params.getRequestTime());
			returnData.setResponseTime(params.getResponseTime());
			returnData.setServerRequestTime(params.getServerRequestTime());
			returnData.setServerResponseTime(params.getServerResponseTime());
		}

		return returnData;
	}

	
	/**
	 * HTTP post data to the server for the given redirect URL.
	 * @param moduleData the object containing the bytes that need to be posted.
	 * @param redirectURL the redirect URL to which data should be posted.
	 * @return the object containing the bytes returned from the server.
	 * @throws PostException in case of problems communicating with server.
	 * @throws FunctionActionException in case the function could not process or execute the accompanying method.
	 */
	private ModuleReturnData postData(String redirectURL, ModuleData moduleData) throws PostException, FunctionActionException, LoginException {
		ModuleReturnData returnData;
		URL url = null;
		
		try {
			url = new URL(redirectURL);
			long openConnStart = System.nanoTime();
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "postData", "Took " + (System.nanoTime()-openConnStart) + " to open connection");
			setupConnection(urlConnection, contentType);
			setupURLConnectionWith(moduleData, urlConnection);
			// PostException and FunctionActionException are rethrown unchanged so that they keep
			// their own message keys.
			returnData = postData(urlConnection, moduleData);
		} catch (PostException pEx) {
			throw pEx;
		} catch (FunctionActionException faEx) {
			throw faEx;
		} catch (MalformedURLException malURLEx) {
			throw new PostException("ERRMalformedURLExceptionOnPost", malURLEx.getStackTrace(), moduleData.getSerializedTransferObject());
		} catch (IOException ioEx) {
			throw new PostException("gERRIOExceptionOnPost", ioEx.getStackTrace(), moduleData.getSerializedTransferObject());
		}
		return returnData;
	}

	private ModuleReturnData redirectAggregatedData(String redirectURL, ModuleData moduleData) throws PostException, FunctionActionException, LoginException {
		ModuleReturnData returnData;
		URL url = null;

		try {
			url = new URL(redirectURL);
			long openConnStart = System.nanoTime();
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "postData", "Took " + (System.nanoTime()-openConnStart) + " to open connection");
			setupConnection(urlConnection, contentType);
			setupURLConnectionWith(moduleData, urlConnection);
			returnData = postAggregatedData(urlConnection, moduleData);
		} catch (MalformedURLException malURLEx) {
			throw new PostException("ERRMalformedURLExceptionOnPost", malURLEx.getStackTrace(), moduleData.getSerializedTransferObject());
		} catch (IOException ioEx) {
			throw new PostException("gERRIOExceptionOnPost", ioEx.getStackTrace(), moduleData.getSerializedTransferObject());
		}
		return returnData;
	}

	/**
	 * Setup the passed in <b>urlConnection</b> with information from the passed in <b>moduleData</b>
	 * @param moduleData the data whose function, module and method are sent as headers.
	 * @param urlConnection the connection to add the headers to.
	 */
	private void setupURLConnectionWith(ModuleData moduleData, HttpURLConnection urlConnection) {
		//Add the function and method token of the caller.
		urlConnection.addRequestProperty(NBOL_FUNCTION , moduleData.getFunction() == null ? "" : moduleData.getFunction());
		urlConnection.addRequestProperty(NBOL_MODULE , moduleData.getModule()  == null ? "" : moduleData.getModule());
		urlConnection.addRequestProperty(NBOL_APP_TYPE,System.getProperty(JNLPValues.LOGIN_TYPE.toString()));
		urlConnection.addRequestProperty(NBOL_METHOD , moduleData.getMethod() == null ? "" : moduleData.getMethod());
		urlConnection.addRequestProperty(NBOL_USERNAME , UserSingleton.getUserName() == null ? "" : UserSingleton.getUserName());
		String token = getNewRequestToken();
		createRttMap(token);
		urlConnection.addRequestProperty(NBOL_REQUEST_TOKEN , token);
		// The login-type property must be set, since toUpperCase is called on it. "bank" in any
		// case sends the bank name; every other type sends the customer name.
		if(System.getProperty(JNLPValues.LOGIN_TYPE.toString()).toUpperCase().equals("BANK")){
			urlConnection.addRequestProperty(NBOL_BANKNAME ,UserSingleton.getBankName() == null ? "" : UserSingleton.getBankName());
		}else{
			urlConnection.addRequestProperty(NBOL_CUSTOMERNAME,UserSingleton.getCustomerName() == null ? "" : UserSingleton.getCustomerName());
		}
	}	
	
	/**
	 * HTTP post data to the server for the <b>UrlConnnection</b> object passed in for a login attempt.
	 * This is a BOL specific login, details may differ for other applications.
	 * @param loginConnection the <b>UrlConnnection</b> object.
	 * @param content the object containing the bytes that need to be posted.
	 * @throws <b>IOException</b> in case there is a problem communicating with server.
	 */
	private void postLoginData(HttpURLConnection loginConnection, String content) throws IOException {
		// Closing the writer completes the body. getResponseCode then sends the request and waits
		// for the reply, so the status and Location can be read.
		OutputStreamWriter osw = new OutputStreamWriter(loginConnection.getOutputStream());
		osw.write(content);
		osw.flush();
		osw.close();
		log.logp(Level.FINE, getClass().getName(), "postLoginData", "HTTP Response Code: " + loginConnection.getResponseCode());
		log.logp(Level.FINE, getClass().getName(), "postLoginData", "HTTP Redirect Url: " + loginConnection.getHeaderField("Location"));
		
	}

	/**
	 * HTTP post data to the server for the <b>UrlConnnection</b> object passed in for a logout attempt.
	 * This is a BOL specific logout, details may differ for other applications.
	 * @param logoutConnection the <b>UrlConnnection</b> object.
	 * @param content the object containing the bytes that need to be posted.
	 * @throws <b>IOException</b> in case there is a problem communicating with server.
	 */
	private void postLogoutData(HttpURLConnection logoutConnection, ModuleData content) throws IOException {
		ContentWriter writer = ContentFactory.getInstance().getContentWriter(contentType);
		writer.write(logoutConnection, content);
		// Reading the response code forces the logout request to be sent; the reply is only
		// logged.
		log.logp(Level.FINE, getClass().getName(), "postLoginData", "HTTP Response Code: " + logoutConnection.getResponseCode());
		log.logp(Level.FINE, getClass().getName(), "postLoginData", "HTTP Redirect Url: " + logoutConnection.getHeaderField("Location"));
	}
	
	/**
	 * Remove all the cookies from the CookieStore.
	 */
	private void removeAllCookies() {
		// remove all cookies
		cookieManager.getCookieStore().removeAll();
	}

	/**
	 * Setup the given <b>urlConnection</b> with the various configured headers.
	 * @param urlConnection the url connection to be set up.
	 * @param contentType the content type for the connection.
	 * @throws ProtocolException in case setting of the <b>urlConnection</b> fails in a log in context.
	 */
	private void setupConnection(HttpURLConnection urlConnection, String contentType) throws ProtocolException {
		urlConnection.setRequestMethod("POST"); // Post
		// setFollowRedirects is static and turns off automatic redirects for every
		// HttpURLConnection created afterwards in the JVM; the instance flag below covers this
		// connection. Redirects must reach this class unfollowed because the Location header of
		// each 302 decides between login, session expiry and re-posting.
		HttpURLConnection.setFollowRedirects(false); // Ensure that redirects are not automatically followed, do it manually
		urlConnection.setInstanceFollowRedirects(false);
		urlConnection.setDoInput(true); // Enable input
		urlConnection.setDoOutput(true); // Enable output
		urlConnection.setRequestProperty("Content-Type", contentType);
		// Declares the request body as gzip-compressed and asks for a gzip-compressed reply.
		urlConnection.setRequestProperty("Content-Encoding", "gzip");
		urlConnection.setRequestProperty("Accept-Encoding","gzip");
	}
	//}}}
	
	 /*Get the IP and MAC Addresses of Client*/
	private String getClientIPAndMACAddresses(){
		if(null == macAddresses){
			try{
				InetAddress[] addr=InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
				String returnAddresses="";
				for (InetAddress inetAddress : addr) {
					NetworkInterface networkInterface = NetworkInterface.getByInetAddress(inetAddress);
					byte[] mac = networkInterface.getHardwareAddress();
					String macAddr="";
					for (int i = 0; i < mac.length; i++) {
						// %02X prints each byte as two upper-case hex digits, with negative bytes
						// as their unsigned value, e.g. (byte) -1 gives "FF". A dash separates all
						// but the last byte.
						macAddr+=String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : "");		
					}	
					returnAddresses+=inetAddress.getHostAddress()+":"+macAddr+";";		
				}
				macAddresses=returnAddresses;
			}catch(Exception hostException){
				macAddresses="Error retrieving MAC address";
			}
		}
		return macAddresses;		
	}
	
	 /**
		 * Create a new request token used in this session.
		 * @return token
		 */

	   private String getNewRequestToken()
	   {
	      // A random UUID per request keeps concurrent requests apart as keys in rttMap.
	      String token = UUID.randomUUID().toString();
	      return token;
	   }
	  
	 	   private SerializationType getSerializationType() {
	 	    	return SerializationUtil.getSerializationType(System.getProperty(JNLPValues.DEFAULT_CONTENT_TYPE.toString()));
	 	    }
	   
	   /**
	    * Class to hold RTT parameters
	    *
	    */
	   private class RTTParams{
		   private String token = null;
		   private long requestTime = -1;
		   private long responseTime = -1;
		   private long roundTripTime = -1;
		   private long serverRequestTime = -1;
		   private long serverResponseTime = -1;

		 
		public long getRequestTime() {
			return requestTime;
		}
		public void setRequestTime(long requestTime) {
			this.requestTime = requestTime;
		}
		public long getResponseTime() {
			return responseTime;
		}
		public void setResponseTime(long responseTime) {
			this.responseTime = responseTime;
		}
		public long getRoundTripTime() {
			return roundTripTime;
		}
		public void setRoundTripTime(long roundTripTime) {
			this.roundTripTime = roundTripTime;
		}
		public String getToken() {
			return token;
		}
		public void setToken(String token) {
			this.token = token;
		}
		public long getServerRequestTime() {
			return serverRequestTime;
		}
		public void setServerRequestTime(long serverRequestTime) {
			this.serverRequestTime = serverRequestTime;
		}
		public long getServerResponseTime() {
			return serverResponseTime;
		}
		public void setServerResponseTime(long serverResponseTime) {
			this.serverResponseTime = serverResponseTime;
		}
		public long getServerProcessingTime(){
			// The result is -1 unless both server times are known, e.g. server request 5000 and
			// server response 5040 give 40.
			if(getServerResponseTime() != -1 && getServerRequestTime() != -1){
				return getServerResponseTime() - getServerRequestTime();
			}else
				return -1;
		}
		
		   
	   }
	   /**
	    * Method to calculate RTT
	    * @param urlConnection the connection whose response headers are read.
	    * @return the RTT parameters of the request, or <b>null</b> if unknown.
	    */
	   private RTTParams calculateRTT(HttpURLConnection urlConnection){
		 // TODO look URLConnection header value
		   String token = urlConnection.getHeaderField(NBOL_REQUEST_TOKEN);
		   // Timing is measured only when the server echoes NBOL_REQUEST_TOKEN. Without it the
		   // method returns null and the caller leaves the timing fields of the return data
		   // untouched.
		   if(null != token){
			   String serverRequestTimeText = urlConnection.getHeaderField("HTTP_REQ_TIME");
			   String serverResponseTimeText = urlConnection.getHeaderField("HTTP_RESP_TIME");
			   long serverRequestTime = -1;
			   long serverResponseTime = -1;
			   // A missing or empty server time header is warned about once per instance. A value
			   // that cannot be parsed is warned about on every response and left at -1, so it
			   // never overwrites the stored value.
			   if ((null != serverRequestTimeText) && (!serverRequestTimeText.isEmpty())){
				   try {
					   serverRequestTime = Long.parseLong(serverRequestTimeText);
				   } catch (NumberFormatException e) {
					   log.logp(Level.WARNING, this.getClass().getName(), "calculateRTT", "Invalid server request time header: " + serverRequestTimeText);
				   }
			   } else {
				   if (!calculateRttRequestWarningLogged){
					   log.logp(Level.WARNING, this.getClass().getName(), "calculateRTT", "Server request time header not present");
					   calculateRttRequestWarningLogged = true;
				   }
			   }
			   if ((null != serverResponseTimeText) && (!serverResponseTimeText.isEmpty())){
				   try {
					   serverResponseTime = Long.parseLong(serverResponseTimeText);
				   } catch (NumberFormatException e) {
					   log.logp(Level.WARNING, this.getClass().getName(), "calculateRTT", "Invalid server response time header: " + serverResponseTimeText);
				   }
			   } else {
				   if (!calculateRttResponseWarningLogged){
					   log.logp(Level.WARNING, this.getClass().getName(), "calculateRTT", "Server response time header not present");
					   calculateRttResponseWarningLogged = true;
				   }
			   }
			   
			   // The entry is removed once measured, so each token is timed at most once. A token
			   // that is not in the map (never registered, or already consumed) gives null. The
			   // response time is taken now, after the body has been read by the caller, so the
			   // round trip includes reading the body. Example: registered at 1000 ms and
			   // processed at 1180 ms gives 180.
			   RTTParams params=rttMap.get(token);
			   if(null!=params){
				   params.setResponseTime(System.currentTimeMillis());
				   params.setRoundTripTime(params.getResponseTime()-params.getRequestTime());
				   if (serverRequestTime != -1){
					   params.setServerRequestTime(serverRequestTime);
				   }
				   if (serverResponseTime != -1){
					   params.setServerResponseTime(serverResponseTime);
				   }
				   rttMap.remove(token);
			   }
			   return params;
		   }
		   return null;
	   }
	   /**
	    * Creates new RTT params for the given request token
	    * @param token the request token.
	    */
	   private void createRttMap(String token){
		   RTTParams params=new RTTParams();
		   params.setToken(token);
		   params.setRequestTime(System.currentTimeMillis());
		   // The timing entry is stored before the request is sent, so the request time includes
		   // connecting and writing the body.
		   rttMap.put(token, params);
	   }

		
}
