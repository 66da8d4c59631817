/*
 * Sends module requests from the client to a server as HTTP POSTs and handles the form-login
 * handshake, logout and session-expiry redirects along the way. One instance, made by getInstance,
 * holds the server URL, the content type, the login flag and the last login request, while a
 * JVM-wide CookieManager carries the session cookie between calls. post routes by function name
 * either to the pre-authentication file through invokeAlternateFile or to the main URL through
 * postData, which follows 302 redirects, starts login when sent to a login page, and turns bad
 * statuses or in-error replies into exceptions. postAggregated and download use the same path for
 * bundled and streamed requests. Outgoing requests carry a fresh token whose send time sits in
 * rttMap until calculateRTT reads the echoed token and fills the reply's timing fields.
 */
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
import java.util.Enumeration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import za.co.sb.core.authentication.to.CredentialListTO;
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

public class DefaultHttpConnectionManager implements HttpConnectionManager {
	
	/**
	 * Message key for SessionExpiredError when a request is redirected while a session was
	 * expected; the code swaps it for ERROR_SESSION_EXPIRED_WITH_THANKYOU when the reason header
	 * equals AccessPolicy, ignoring case.
	 */
	private static final String ERR_HTTP_SESSION_EXPIRED_KEY = "ERRHTTPSessionExpired";
	private static final int HTTP_CODE_302 = 302;
	/**
	 * Request header names set by setupURLConnectionWith and setSpecificURLRequestProperties;
	 * NBOL_SESSION_EXPIRED_REASON is the exception, as it is read from responses instead.
	 */
	private static final String NBOL_METHOD = "NBOL_METHOD";
	private static final String NBOL_BANKNAME = "NBOL_BANKNAME";
	private static final String NBOL_CUSTOMERNAME = "NBOL_CUSTOMERNAME";
	private static final String NBOL_USERNAME = "NBOL_USERNAME";
	private static final String NBOL_APP_TYPE = "NBOL_APP_TYPE";
	private static final String NBOL_MODULE = "NBOL_MODULE";
	private static final String NBOL_FUNCTION = "NBOL_FUNCTION";
	private static final String NBOL_SESSION_EXPIRED_REASON = "NBOL_SESSION_EXPIRED_REASON";
	/**
	 * Error key used when the login reply redirects to loginError.html but carries no
	 * nbol.login.error.code header naming a more specific error.
	 */
	private static final String LOGIN_ERROR_INCORRECT_CREDENTIAL = "login.error.IncorrectCredential";
	/**
	 * Static and replaced by each constructor run, then installed as the JVM default
	 * CookieHandler, so every HttpURLConnection in the process stores and sends cookies through
	 * it; removeAllCookies empties it on logout.
	 */
	private static CookieManager cookieManager = null;
	/**
	 * These four function names, plus SetFirstAccessPassword, make post skip the main URL and are
	 * refused inside an aggregated request.
	 */
	private static final String FIRSTACCESS_FUNCTION = "FirstAccess";
	private static final String BACKUP_REISSUE_FUNCTION = "BackupReissueOTP";
	private static final String RESYNC_FUNCTION = "ResyncAction";
	private static final String FIRSTACCESSPWD_FUNCTION = "SetFirstAccessPassword";
	/**
	 * Text in the server file that invokeAlternateFile replaces with the target file name; for a
	 * file "/app/core-router", PREAUTHENTICATION_FILE gives "/app/preauthentication".
	 */
	private static final String FRAMEWORKRECEIVER_FILE = "core-router";
	private static final int HTTP_SUCCESS = 200;
	private static final String LOCALHOST = "localhost";
	private static final String LOCALHOST_IP = "127.0.0.1";
	private static final String ACCESS_POLICY_REASON = "AccessPolicy";
	private static final String ERROR_SESSION_EXPIRED_WITH_THANKYOU = "ERRHTTPSessionExpiredThankYou";
    /**
     * Single shared instance; getInstance creates it on first use and returns it afterwards
     * regardless of arguments.
     */
    private static DefaultHttpConnectionManager localInstance = null;
    private static Logger log = LoggerFactory.getLoggerComponent().getLogger(DefaultHttpConnectionManager.class.getName());
    private static final String LOGIN_FUNCTION = "LoginBean";
    private static final String LOGIN_METHOD = "getUserList";
    /**
     * Both file constants hold the same value, so first-access password setting and the other
     * pre-authentication functions reach one endpoint; they differ only in that the password path
     * stamps the client IP first.
     */
    private static final String PREAUTHENTICATION_FILE = "preauthentication";
    private static final String SETFIRSTACCESS_FILE = "preauthentication";
    private static final String NBOL_APP_VERSION = "NBOL_APP_VERSION";
	private static String ipAddress = LOCALHOST_IP;
	/**
	 * Cache of "ip:MAC;" pairs built by getClientIPAndMACAddresses; once set it is never
	 * recomputed.
	 */
	private static String macAddresses = null;
	/**
	 * Wall-clock millis of the most recent post, postAggregated or download call, overwritten by
	 * each; it spans redirects and any login done inside that call.
	 */
	private Long roundTripTime = 0L;
	
	private static final String NBOL_REQUEST_TOKEN = "NBOL_REQUEST_TOKEN";
	/**
	 * Maps each request token to its timing record; createRttMap adds an entry just before a
	 * request is sent and calculateRTT removes it when the reply echoes the token. Static, so all
	 * instances share it, and concurrent-safe for requests on several threads.
	 */
	private static final ConcurrentHashMap<String, RTTParams> rttMap = new ConcurrentHashMap<>();
	
	/**
	 * Creates the manager on the first call, then caches the local IP and IP/MAC list in the
	 * static fields; every later call returns the same object and ignores its arguments, so the
	 * first caller fixes the server host, port, file and content type.
	 */
	public static DefaultHttpConnectionManager getInstance(String path, int port, String file, String defaultContentType) throws MalformedURLException{
    	if(localInstance == null){
    		localInstance = new DefaultHttpConnectionManager(path, port, file, defaultContentType);
    		ipAddress = localInstance.getIPAddress();
			macAddresses = localInstance.getClientIPAndMACAddresses();
    	}
    	return localInstance;
    }
    
    /**
     * Content type sent on main and redirect requests and used to pick the ContentWriter that
     * serialises the ModuleData body.
     */
    private String contentType = "";
    /**
     * Becomes true after a 200 reply or a redirect that is not to a login page, and false after
     * logout; postData uses it to tell a first login from an expired session when redirected to a
     * login page.
     */
    private boolean isLoggedIn = false;
    /**
     * Last request recognised as a login; login reads its username for headers, and
     * postAggregatedData replays it when an aggregate is redirected to login before any session
     * exists.
     */
    private ModuleData loginModuleData = null;
    private URL serverPathURL = null;
    /**
     * Per-instance flags so the warning about a missing server timing header is logged only the
     * first time it is missing.
     */
    private boolean calculateRttRequestWarningLogged = false;
	private boolean calculateRttResponseWarningLogged = false;
    
    /**
     * Builds the server URL from host, port and file, stores the default content type, and
     * installs a new CookieManager as the JVM default so the cookies set during login are sent
     * with later requests.
     */
    private DefaultHttpConnectionManager(String path, int port, String file, String defaultContentType) throws MalformedURLException{
    	String protocol = "";
		if ((path.indexOf(LOCALHOST) < 0) && (path.indexOf(LOCALHOST_IP) < 0)) {
			protocol = "https";
		} else {
		    protocol = "http";
		}
		protocol = "https";
		
		// Port -1 tells URL to use the protocol's default port, so 80 and 443 do not appear in the
		// URL text.
		if (port == 80 || port == 443) port = -1;
		
		serverPathURL = new URL(protocol,path,port,file);
		contentType = defaultContentType;
		
		// Replacing the static manager drops any cookies held by an earlier one; since getInstance
		// builds the object once, this normally runs once.
		cookieManager = new CookieManager();
		CookieHandler.setDefault(cookieManager);  
    }

	/**
	 * Stamps the client IP, then posts to the pre-authentication file; any IOException, including
	 * a malformed URL, becomes PostException with key gERRIOExceptionOnPost and the request's
	 * serialized transfer object.
	 */
	private ModuleReturnData doFirstAccessSetPassword(ModuleData moduleData) {
		try {
			moduleData.setClientIPAddress(ipAddress);
			return invokeAlternateFile(moduleData, SETFIRSTACCESS_FILE);
		} catch(MalformedURLException e) {
			throw new PostException("gERRIOExceptionOnPost", e.getStackTrace(),moduleData.getSerializedTransferObject());
		} catch(IOException e) {
			throw new PostException("gERRIOExceptionOnPost", e.getStackTrace(),moduleData.getSerializedTransferObject());
		}
	}
	
	/**
	 * Walks interfaces and their addresses in the order the platform returns them and picks the
	 * first that is neither loopback nor link-local, which may be IPv4 or IPv6; with none found,
	 * or on SocketException, it returns 127.0.0.1.
	 */
	private String getIPAddress() {
		try {
			for(Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements();) {
				NetworkInterface networkInterface = interfaces.nextElement();
				for(Enumeration<InetAddress> addresses = networkInterface.getInetAddresses(); addresses.hasMoreElements();) {
					InetAddress inetAddr = addresses.nextElement();
					if(!inetAddr.isLoopbackAddress() && !inetAddr.isLinkLocalAddress()) return inetAddr.getHostAddress(); 
				}
			}
		} catch (SocketException e) {
			log.log(Level.WARNING, "SocketException", e);
		}
		return LOCALHOST_IP;
	}
    
    /**
     * Posts a pre-authentication request to a sibling file of the server URL and reads the reply
     * without the redirect and login handling of postData, so a 302 here just fails the status
     * check.
     */
    private ModuleReturnData invokeAlternateFile(ModuleData moduleData, String file) throws IOException 
	{
		
    	URL firstAccessURL = null;
    	// The ModuleData holds only serialized bytes, so the transfer object is rebuilt with the
    	// serialization type from the DEFAULT_CONTENT_TYPE system property in order to call
    	// getUsername on it.
    	TransferObject transferObject = (TransferObject) new TransferObjectSerializer().deserialize(moduleData. getSerializedTransferObject(), getSerializationType(), moduleData.getTransferObjectClassName());
		// Keeps protocol, host and port of the server URL and swaps the first occurrence of
		// core-router in its file for the target file name.
		firstAccessURL = new URL(serverPathURL.getProtocol(), serverPathURL.getHost(), serverPathURL .getPort(), serverPathURL.getFile().replaceFirst(FRAMEWORKRECEIVER_FILE, file));
    	
    	long openConnStart = System.nanoTime();
    	HttpURLConnection urlConnection = (HttpURLConnection) firstAccessURL.openConnection();
    	// Adds the filter headers and a new request token, whose send time is recorded before the
    	// body is written.
    	setSpecificURLRequestProperties(urlConnection, file, TransferObjectSerializer.invokeMethod("getUsername",transferObject).toString());
    	log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "invokeAlternateFile", "ReadTimeout set to " + urlConnection.getReadTimeout());
		log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "invokeAlternateFile", "ConnectTimeout set to " + urlConnection.getConnectTimeout());
    	log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "invokeAlternateFile", "Took " + (System.nanoTime() - openConnStart) + " to open connection");
    	
		

    	ContentWriter writer = ContentFactory.getInstance().getContentWriter(contentType);
    	writer.write(urlConnection, moduleData);
		
    	// The first getResponseCode after writing sends the request and waits for the status line;
    	// the later calls reuse the cached value. 412 and 409 get their own message keys, and any
    	// other status except 200 gets ERRInvalidHTTPResponseCode.
    	if (urlConnection.getResponseCode() == 412) {
			throw new PostException("gERR412CallCenter",new String[] {Integer.toString(urlConnection.getResponseCode()) }, moduleData.getSerializedTransferObject());
		}else if (urlConnection.getResponseCode() == 409) {
			throw new PostException("gERR409InvalidVersion",new String[] {Integer.toString(urlConnection.getResponseCode()) },moduleData.getSerializedTransferObject());
		}

		if (HTTP_SUCCESS != urlConnection.getResponseCode()) { 
			throw new PostException("ERRInvalidHTTPResponseCode",new String[] { Integer.toString(urlConnection.getResponseCode()) }, moduleData.getSerializedTransferObject());
		}

		// The reader is picked from the response's Content-Type header, not from the contentType
		// used for writing.
		ContentType theContentType = ContentType.toContentType(urlConnection.getContentType());
		ContentReader reader = ContentFactory.getInstance().getContentReader(theContentType);
		ModuleReturnData returnData = reader.read(urlConnection);

		// A reply parsed fine but flagged in error is turned into FunctionActionException, copying
		// domain, code, parameters, messages and stack trace from the returned error.
		if(returnData.isInError()) {
			throw new FunctionActionException(returnData.getError().getDomain(), returnData.getError().getErrorCode(), 
															returnData.getError().getParameters(),returnData.getError().getUserMessage(),
															 returnData.getError().getErrorMessage(), returnData.getError().getStackTrace());
		}
		// Timing fields are copied only when the reply echoed the request token and its record was
		// still in rttMap; otherwise returnData keeps whatever timing values it already had.
		RTTParams params = calculateRTT(urlConnection);
		if(params != null) {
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
     * Performs the form login after the server redirected a request to its login page: builds the
     * checker URL from that redirect, posts the credentials, interprets the reply and, on success,
     * re-sends the original request to the redirect target. Needs loginModuleData set beforehand,
     * either by post for a recognised login request or here when the function is LOGIN.
     */
    private ModuleReturnData login(HttpURLConnection loginUrl , ModuleData moduleData) throws PostException,FunctionActionException,LoginException {
    	if(moduleData.getFunction().equalsIgnoreCase("LOGIN")){
    		loginModuleData = moduleData;
    	}
    	try {
    		 String username;
    		String url = loginUrl.getHeaderField("Location").replaceFirst("login.html", "bolusercheckerservlet");
    		long openConnStart = System.nanoTime();
    		HttpURLConnection loginConnection = (HttpURLConnection) new URL(url).openConnection();
    		log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "login",
                    "Took " + (System.nanoTime() - openConnStart) + " to open connection");
    		
			 TransferObject tranObj = DataTranslator.getTransferObjectFromModuleData(moduleData, getSerializationType());
				String content = "";
				// A CredentialListTO already supplies the encoded pairs, and j_password=none is
				// appended when it has no password field; other objects give username and
				// password, each URL-encoded as UTF-8, so "a b" and "x&y" yield
				// "j_username=a+b&j_password=x%26y&buttonLogin=Login".
				if(tranObj instanceof CredentialListTO){
		        	content = ((CredentialListTO) tranObj).getAuthString()+"&buttonLogin=Login";
		        	if(content.indexOf("j_password")==-1)
		        		content += "&j_password=none";
				}else {
					 username = URLEncoder.encode(TransferObjectSerializer.invokeMethod("getUsername",tranObj).toString(), "UTF-8");
					 String password = URLEncoder.encode(TransferObjectSerializer.invokeMethod("getPassword",tranObj).toString(), "UTF-8");
					 content = "j_username="+username+"&j_password="+password+"&buttonLogin=Login";
				}
    
    		setupConnection(loginConnection, "application/x-www-form-urlencoded");
    		
    		// The header username comes from the saved login request, not from moduleData, which
    		// may be an ordinary request that hit the login page.
    		TransferObject loginModuleTO = (TransferObject) new TransferObjectSerializer().deserialize(loginModuleData. getSerializedTransferObject(), getSerializationType(), loginModuleData.getTransferObjectClassName());
    		setSpecificURLRequestProperties(loginConnection, "SEC_LOGIN", TransferObjectSerializer.invokeMethod("getUsername",loginModuleTO).toString());
    		
    		
    		postLoginData(loginConnection,content);
			// Called only to take this token's entry out of rttMap; the timing it returns is not
			// used for login.
			calculateRTT(loginConnection);
			// Error statuses from 400 up have no readable input stream, so the error stream is
			// opened instead; the stream is only logged.
			BufferedInputStream ipStream = new BufferedInputStream((loginConnection.getResponseCode() < 400) ? loginConnection.getInputStream() : loginConnection.getErrorStream());
    		log.fine("login Connection IOS: "+ipStream);
			String loginError = loginConnection.getHeaderField("nbol.login.error.code");
			if(loginError==null) loginError = "";
    		// Success needs a 302 whose Location lacks loginError.html and no login.error code
    		// header. A 302 with a code raises the factory exception for that code; a 302 to
    		// loginError.html without one raises the incorrect-credential error; 403 and 412 have
    		// their own keys; any other status becomes ERRAuthenticationFailure with status and
    		// message.
    		if (loginConnection.getResponseCode() != HTTP_CODE_302 || loginConnection.getHeaderField("Location").contains("loginError.html")||loginError.contains("login.error")) {
        		if ((HTTP_CODE_302 == loginConnection.getResponseCode()) && loginConnection.getHeaderField("Location").contains("loginError.html")&& loginError.contains("login.error")){
        			throw LoginExceptionFactory.getInstance().getException(loginError);
        		}else if((loginConnection.getResponseCode() == HTTP_CODE_302) && !loginConnection.getHeaderField("Location").contains("loginError.html")&&(loginError.contains("login.error"))){
    				throw LoginExceptionFactory.getInstance().getException(loginError);
    			}else if((loginConnection.getResponseCode() == HTTP_CODE_302) && loginConnection.getHeaderField("Location").contains("loginError.html")){
        			throw LoginExceptionFactory.getInstance().getException(LOGIN_ERROR_INCORRECT_CREDENTIAL);
         		}else if(loginConnection.getResponseCode() == 403){
         			throw new PostException("ERRAuthorisationFailure", new Exception("Authentication Failure"),moduleData.getSerializedTransferObject());
         		} else if (loginConnection.getResponseCode() == 412){
         			throw new PostException("gERR412CallCenter",new String[] {  Integer.toString(loginConnection.getResponseCode()) }, moduleData.getSerializedTransferObject());
         			} else {
        			throw new PostException("ERRAuthenticationFailure", new String[]{Integer.toString(loginConnection.getResponseCode()), loginConnection.getResponseMessage()}, 
        										new Exception("Authentication Failure"),moduleData.getSerializedTransferObject());
        		}
        	}
    		log.fine("Redirect URL: "+loginConnection.getHeaderField("Location"));
    		// Follows the post-login redirect with the original request, which passes back through
    		// postData and marks the session as logged in once it succeeds.
    		return postData(loginConnection.getHeaderField("Location"), moduleData);
    	}catch (MalformedURLException malURLEx){
    		throw new PostException("ERRMalFormedURL", malURLEx.getStackTrace(), moduleData.getSerializedTransferObject());
    	}catch (IOException ioEx){
    		throw new PostException("gERRIOExceptionOnPost", ioEx.getStackTrace(),  moduleData.getSerializedTransferObject());
    	}catch (KeyNotFoundException knfEx){
    		throw new PostException("ERRKeyNotFound", knfEx.getStackTrace(),  moduleData.getSerializedTransferObject());
    	}		
    }
    
    //This method will add request properties for the server filters
    private void setSpecificURLRequestProperties(HttpURLConnection loginConnection, String functionName, String username) {
    	// Filter headers for pre-authentication, login and logout: blank function when null,
    	// NBOL_USERNAME from UserSingleton or blank, NBOL_APP_TYPE copied from the LOGIN_TYPE
    	// system property.
    	loginConnection.addRequestProperty(NBOL_FUNCTION, (functionName == null) ? "" : functionName);
    	loginConnection.addRequestProperty(NBOL_APP_TYPE, System.getProperty(JNLPValues.LOGIN_TYPE.toString()));
    	loginConnection.addRequestProperty(NBOL_USERNAME, (UserSingleton.getUserName() == null) ? "" : UserSingleton.getUserName());
    	
    	//request property for NBOL_APP_VERSION
    	String version = System.getProperty(JNLPValues.BOL_APP_VERSION.toString());
    	loginConnection.addRequestProperty(NBOL_APP_VERSION, version == null ? "" : version);
    	
    	// A new token is recorded in rttMap before the request leaves, so the round trip measured
    	// later covers writing, server work and reading the reply.
    	String token = getNewRequestToken();
		createRttMap(token);
		loginConnection.addRequestProperty(NBOL_REQUEST_TOKEN, token);
    }

	/**
	 * Ends the server session by posting the given request to the main URL as SEC_LOGOUT with its
	 * own connection; the reply status is not checked, and IO or URI errors become ERRLoggingOut.
	 */
	private void logout(ModuleData moduleData) throws PostException {

		log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(),
				"logout", "Logging out");
		try {
			URL logoutURL = serverPathURL;
			log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(),
					"logout", "[ServerURL]" + logoutURL.toURI());

			long openConnStart = System.nanoTime();
			HttpURLConnection urlConnection = (HttpURLConnection) logoutURL
					.openConnection();
			setupConnection(urlConnection, "application/x-www-form-urlencoded");
			setSpecificURLRequestProperties(urlConnection, "SEC_LOGOUT",
					UserSingleton.getUserName());
			postLogoutData(urlConnection, moduleData);
			log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(),
					"logout", "Took " + (System.nanoTime() - openConnStart)
							+ " to open connection");
			// Reading the response message makes the logout request complete; the reply body is
			// not read.
			log.fine("Response Message=" + urlConnection.getResponseMessage());
			log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(),
					"logout", "Logged Out");

		} catch (IOException ioEx) {
			throw new PostException("ERRLoggingOut", ioEx,
					moduleData.getSerializedTransferObject());
		} catch (URISyntaxException usEx) {
			throw new PostException("ERRLoggingOut", usEx,
					moduleData.getSerializedTransferObject());
		}
	}
    
	////START OF OVERRIDE METHODS BLOCK (post and download)
    @Override
    public ModuleReturnData post(ModuleData moduleData) throws PostException,FunctionActionException,LoginException {
    	// Routes by function name: SetFirstAccessPassword to doFirstAccessSetPassword,
    	// BackupReissueOTP, ResyncAction and FirstAccess to doPreAuthPost, everything else to the
    	// main URL through postData. getFunction must not return null, since equals is called on
    	// it first.
    	long requestTime = 0L;
		long responseTime = 0L;
    	ModuleReturnData responseData = null;
    	if(moduleData.getFunction().equals(FIRSTACCESSPWD_FUNCTION) ){
    		
    		//Added below lines to measure time taken for round trip
			requestTime = System.currentTimeMillis();
    		
    		responseData = doFirstAccessSetPassword(moduleData) ;
    		
    		//Added below lines to measure time taken for round trip
			responseTime = System.currentTimeMillis();
			// Elapsed wall-clock time of the whole call, for example 1250 − 1000 = 250 ms, kept in
			// the instance field and logged.
			roundTripTime = responseTime-requestTime;
			log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(),	"doFirstAccessSetPassword", "Took " + roundTripTime
							+ "round Trip Time");
    		return responseData;
    	}
    	else if (moduleData.getFunction().equals(BACKUP_REISSUE_FUNCTION) 
				|| (moduleData.getFunction().equals(RESYNC_FUNCTION))||(moduleData.getFunction().equals(FIRSTACCESS_FUNCTION))){
    		//Added below lines to measure time taken for round trip
			requestTime = System.currentTimeMillis();
    		
    		responseData = doPreAuthPost(moduleData) ;
    		
    		//Added below lines to measure time taken for round trip
			responseTime = System.currentTimeMillis();
			roundTripTime = responseTime-requestTime;
			log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(),	"doPreAuthPost", "Took " + roundTripTime
							+ "round Trip Time");
    		return responseData;
    	} else {
			// Saved so that a later redirect to the login page can read the login user's name, and
			// so aggregated requests can replay it.
			if(isLogin(moduleData)){
				loginModuleData = moduleData ;
			}
	    	try{
	    		long openConnStart = System.nanoTime();
			   	HttpURLConnection urlConnection = (HttpURLConnection) serverPathURL.openConnection();
			   	log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "post", "Took " + (System.nanoTime() - openConnStart) + " to open connection");
			   	setupConnection(urlConnection, contentType);
			   	//Added below lines to measure time taken for round trip
				requestTime = System.currentTimeMillis();
				responseData = postData(urlConnection,moduleData);
				//Added below lines to measure time taken for round trip
				responseTime = System.currentTimeMillis();
				roundTripTime = responseTime-requestTime;
				log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(),	"postData", "Took " + roundTripTime
								+ "round Trip Time");
				return responseData;
		    } catch (IOException ioEx){
		    throw new PostException("gERRIOExceptionOnPost", ioEx.getStackTrace(), moduleData.getSerializedTransferObject());}
	   }
    }
    
    /**
     * Sends a ModuleDataAggregatedImpl bundle in one request to the main URL and measures it like
     * post; IO failures use an empty byte array as payload because the aggregate's own serialized
     * object is not attached to its errors.
     */
    @Override
	public ModuleReturnData postAggregated(ModuleData moduleData) throws PostException, FunctionActionException, LoginException {
    	long requestTime = 0L;
		long responseTime = 0L;
    	ModuleReturnData responseData = null;
    	
    	try{
    		long openConnStart = System.nanoTime();
		   	HttpURLConnection urlConnection = (HttpURLConnection) serverPathURL.openConnection();
		   	log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "post", "Took " + (System.nanoTime() - openConnStart) + " to open connection");
		   	setupConnection(urlConnection, contentType);
		   	//Added below lines to measure time taken for round trip
			requestTime = System.currentTimeMillis();
			responseData = postAggregatedData(urlConnection,moduleData);
			//Added below lines to measure time taken for round trip
			responseTime = System.currentTimeMillis();
			roundTripTime = responseTime-requestTime;
			log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(),	"postData", "Took " + roundTripTime
							+ "round Trip Time");
			return responseData;
	    } catch (IOException ioEx){
	    throw new PostException("gERRIOExceptionOnPost", ioEx.getStackTrace(), "".getBytes());}
    }

    /**
     * Sends the request to the main URL and hands back the reply as a stream; roundTripTime here
     * only spans sending and receiving headers, since the body is read later by the caller.
     */
    @Override
	public DownloadingData download(ModuleData moduleData) throws PostException {

    	try{
    		long openConnStart = System.nanoTime();
		   	HttpURLConnection urlConnection = (HttpURLConnection) serverPathURL.openConnection();
		   	log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "post", "Took " + (System.nanoTime() - openConnStart) + " to open connection");
		   	setupConnection(urlConnection, contentType);
		   	
		   	//Added below lines to measure time taken for round trip
			long requestTime = System.currentTimeMillis();
			DownloadingData downloadingData = download(urlConnection,moduleData);
			
			//Added below lines to measure time taken for round trip
			roundTripTime = System.currentTimeMillis() - requestTime;
			log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(),	"postData", "Took " + roundTripTime
							+ "round Trip Time");
			return downloadingData;
	    } catch (IOException ioEx){
	    throw new PostException("gERRIOExceptionOnPost", ioEx.getStackTrace(), moduleData.getSerializedTransferObject());}
    }
    
    
    /////END OF OVERIDE METHODS (post and download) BLOCK
    
    private DownloadingData download(HttpURLConnection urlConnection, ModuleData moduleData) {

		// Writes the request and returns the reply stream unread, with its size taken from the
		// NBOL_STREAM_LENGTH header or -1 when absent. Any 302 counts as session expiry, with no
		// login attempt. A status of 400 or more makes getInputStream throw IOException, which
		// becomes gERRIOExceptionOnPost.
		try {
			moduleData.setClientIPAddress(ipAddress);
			// Add the user info
			setupURLConnectionWith(moduleData, urlConnection);
			//Write the connection
			ContentWriter writer = ContentFactory.getInstance().getContentWriter(contentType);
			writer.write(urlConnection, moduleData);
			//Read the response
			log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "download", "HTTP Response Code: "+ urlConnection.getResponseCode());
	    	log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "download", "HTTP Redirect Url: "+urlConnection.getHeaderField("Location"));
			
			if(urlConnection.getResponseCode() == HTTP_CODE_302){
				String messageKey = ERR_HTTP_SESSION_EXPIRED_KEY;
				if((urlConnection.getHeaderField(NBOL_SESSION_EXPIRED_REASON) != null)
						&& urlConnection.getHeaderField(NBOL_SESSION_EXPIRED_REASON).equalsIgnoreCase(ACCESS_POLICY_REASON)) {
					messageKey = ERROR_SESSION_EXPIRED_WITH_THANKYOU;
				}
				throw new SessionExpiredError(messageKey);
			}
			// use header to read the stream length.
			String streamLength = urlConnection.getHeaderField("NBOL_STREAM_LENGTH");
			Long size = (streamLength == null) ? null : Long.valueOf(streamLength);
			if(size == null) size = -1L;
			// The caller owns the returned stream and the open connection behind it until it reads
			// and closes it.
			return new BaseDownloadingData(size, urlConnection.getInputStream());
		} catch (UnsupportedContentTypeException ex) {
			throw new PostException("ERRUnsupportedContentTypeException", ex,
					moduleData.getSerializedTransferObject());
		} catch (IOException ioEx) {
			throw new PostException("gERRIOExceptionOnPost", ioEx,
					moduleData.getSerializedTransferObject());
		}
	}
    
    /**
     * True only for function exactly LoginBean with a method ending in getUserList, so
     * "svc.getUserList" qualifies while "getUserLists" does not; null checks keep missing values
     * from throwing.
     */
    private boolean isLogin(ModuleData moduleData){
		return (moduleData.getFunction() != null) && 
				moduleData.getFunction().equals(LOGIN_FUNCTION) && 
				(moduleData.getMethod() != null) &&
				moduleData.getMethod().endsWith(LOGIN_METHOD);
	}
    	
	/**
	 * Unlike doFirstAccessSetPassword it does not stamp the client IP before posting to the
	 * pre-authentication file.
	 */
	private ModuleReturnData doPreAuthPost(ModuleData moduleData) {

		try {
			return invokeAlternateFile(moduleData, PREAUTHENTICATION_FILE);
		} catch (MalformedURLException e) {

			throw new PostException("gERRIOExceptionOnPost", e.getStackTrace(), moduleData.getSerializedTransferObject());
		} catch (IOException e) {
			throw new PostException("gERRIOExceptionOnPost", e.getStackTrace(), moduleData.getSerializedTransferObject());
		}

	}

	/**
	 * Core request cycle for the main URL: handles logout and re-login, writes the request, then
	 * acts on the reply. A 302 to a login page starts login or signals expiry, another 302 is
	 * followed with the same request, known error statuses map to message keys, and a 200 is read
	 * into ModuleReturnData with timing. Exceptions other than the two caught types pass through
	 * unchanged.
	 */
	private ModuleReturnData postData(HttpURLConnection urlConnection,
            ModuleData moduleData) throws UnsupportedContentTypeException, PostException, FunctionActionException,LoginException, IOException {
    	try {
    		moduleData.setClientIPAddress(ipAddress);
        	//If its a login single call and its already logged in then logout
    		if (isLogin(moduleData) && isLoggedIn) {
				logout(moduleData);
				removeAllCookies();
				isLoggedIn = false;
				// If user tried to logout
			} else if ("Logout".equals(moduleData.getFunction())) {
				logout(moduleData);
				removeAllCookies();
				isLoggedIn = false;
				return null;
			}
    		
    		//Add the user info
			setupURLConnectionWith(moduleData, urlConnection);
			
			//Write the connection
    		ContentWriter writer = ContentFactory.getInstance().getContentWriter(contentType);
    		writer.write(urlConnection, moduleData);
        	
    		//Read the response
    		log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "postData", "HTTP Response Code: "+urlConnection.getResponseCode());
        	log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "postData", "HTTP Redirect Url: "+urlConnection.getHeaderField("Location"));
        	
    		if ((urlConnection.getHeaderField("Location") != null) &&
    				(urlConnection.getHeaderField("Location").indexOf("login.") > 0) && 
    				(urlConnection.getResponseCode() == HTTP_CODE_302 /* 302 CODE*/ )) {
        		if(isLoggedIn){
        			String messageKey = ERR_HTTP_SESSION_EXPIRED_KEY; //Default to Session Expired
        			if((urlConnection.getHeaderField(NBOL_SESSION_EXPIRED_REASON) != null) &&
        					(urlConnection.getHeaderField(NBOL_SESSION_EXPIRED_REASON).equalsIgnoreCase(ACCESS_POLICY_REASON))) {
        				messageKey = ERROR_SESSION_EXPIRED_WITH_THANKYOU; //Session Expired with Access Policy
        			}
        			throw new SessionExpiredError(messageKey);
        		} 
        		// If not logged in, login
        		return login(urlConnection ,moduleData);
        	} else if ((urlConnection.getHeaderField("Location") != null) &&
    				(urlConnection.getHeaderField("Location").indexOf("login.") < 0) && 
    				(urlConnection.getHeaderField("Location").indexOf("loginError.htm") < 0) && 
    				(urlConnection.getResponseCode() == HTTP_CODE_302/* 302 CODE*/ )) {
        		if(!isLoggedIn){
        			isLoggedIn = true ;
        		}
    			return postData(urlConnection.getHeaderField("Location"), moduleData);
        	}
    		
    		if (urlConnection.getResponseCode() == 412){
     			throw new PostException("gERR412CallCenter",new String[] {  Integer.toString(urlConnection.getResponseCode()) }, moduleData.getSerializedTransferObject());
     		}else if(urlConnection.getResponseCode() == 403){
     			throw new PostException("gERR403NoPermissions",new String[] {  Integer.toString(urlConnection.getResponseCode()) }, moduleData.getSerializedTransferObject());		
             }else if (HTTP_SUCCESS != urlConnection.getResponseCode()) { 
     			throw new PostException("ERRInvalidHTTPResponseCode",new String[] {  Integer.toString(urlConnection.getResponseCode()) }, moduleData.getSerializedTransferObject());
                }

    		// Only a 200 reply reaches this point, which confirms the session.
    		if(!isLoggedIn){
    			isLoggedIn = true ;
    		}
    		
    		ContentType theContentType = ContentType.toContentType(urlConnection.getContentType());
        	//Read the content from input stream
	    	ContentReader reader = ContentFactory.getInstance().getContentReader(theContentType);
	    	ModuleReturnData returnData = reader.read(urlConnection);
	    	if(returnData.isInError()) {
	    		throw new FunctionActionException(returnData.getError().getDomain(), returnData.getError().getErrorCode(), 
	    														returnData.getError().getParameters(),returnData.getError().getUserMessage(),
	    														 returnData.getError().getErrorMessage(), returnData.getError().getStackTrace());
			}
        	
	    	// Runs after the body has been read, so the response time and round trip include
	    	// reading the body.
	    	RTTParams params = calculateRTT(urlConnection);
			if(params != null) {
				returnData.setRoundTripTime(params.getRoundTripTime());
				returnData.setServerProcessingTime(params.getServerProcessingTime());
				returnData.setRequestTime(params.getRequestTime());
				returnData.setResponseTime(params.getResponseTime());
				returnData.setServerRequestTime(params.getServerRequestTime());
				returnData.setServerResponseTime(params.getServerResponseTime());
			}
	    	return returnData;
    	} catch(UnsupportedContentTypeException ex){
    		throw new PostException("ERRUnsupportedContentTypeException", ex,moduleData.getSerializedTransferObject());
    	} catch (IOException ioEx){
    		throw new PostException("gERRIOExceptionOnPost", ioEx, moduleData.getSerializedTransferObject());
    	}
    }
	
	/**
	 * Validates an aggregated request and sends it as one body, with the same reply handling as
	 * postData, except that a login redirect replays the saved login and then resends the whole
	 * aggregate. Errors here carry an empty payload instead of a serialized object.
	 */
	private ModuleReturnData postAggregatedData(HttpURLConnection urlConnection, ModuleData moduleData) throws UnsupportedContentTypeException, PostException, FunctionActionException,LoginException, IOException {
		if (moduleData == null) {
			throw new PostException("gERRMultipleModuleDataNoModuleData", new String[] {"Unknown function"}, "".getBytes());
		}
		if (!(moduleData instanceof ModuleDataAggregatedImpl)) { 	
			throw new PostException("gERRMultipleModuleDataNonAggregateModuleData", new String[] {moduleData.getFunction()}, "".getBytes());
		}
		ModuleDataAggregatedImpl aggregatedModuleData = ((ModuleDataAggregatedImpl)moduleData);
		Map<String, ModuleData> moduleDataMap = aggregatedModuleData.getModuleMap();
		if (moduleDataMap == null) {
			throw new PostException("gERRMultipleModuleDataNoModuleDataMap", new String[] {moduleData.getFunction()}, "".getBytes());
		}
		
		ModuleData nestedModuleData = null;
		//check if any modules are not valid, eg. login modules
		for (String key : moduleDataMap.keySet()) {
			nestedModuleData = moduleDataMap.get(key) ;
			nestedModuleData.setClientIPAddress(ipAddress);
			if (nestedModuleData.getFunction().equals(FIRSTACCESSPWD_FUNCTION) ||
					nestedModuleData.getFunction().equals(BACKUP_REISSUE_FUNCTION) ||
					(nestedModuleData.getFunction().equals(RESYNC_FUNCTION)) || 
					 (nestedModuleData.getFunction().equals(FIRSTACCESS_FUNCTION))||
					 (isLogin(nestedModuleData))||
					("Logout".equals(nestedModuleData.getFunction()))) {
				throw new PostException("gERRMultipleModuleDataInvalidFunction", new String[] { nestedModuleData.getFunction() }, "".getBytes());
			}
		}
		
		//Add the user info
		setupURLConnectionWith(moduleData, urlConnection);	
		//Write the connection
		ContentWriter writer = ContentFactory.getInstance().getContentWriter(contentType);
		writer.write(urlConnection, moduleData);
    	
		//Read the response
		log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "postData", "HTTP Response Code: "+urlConnection.getResponseCode());
    	log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "postData", "HTTP Redirect Url: "+urlConnection.getHeaderField("Location"));
    	
		if ((urlConnection.getHeaderField("Location") != null) &&
				(urlConnection.getHeaderField("Location").indexOf("login.") > 0) && 
				(urlConnection.getResponseCode() == HTTP_CODE_302 /* 302 CODE*/ )) {
    		// Without a saved login request there is nothing to replay, so a login redirect is
    		// reported as expiry just as it is when already logged in.
    		if(isLoggedIn || loginModuleData == null){
    			String messageKey = ERR_HTTP_SESSION_EXPIRED_KEY; //Default to Session Expired
    			if((urlConnection.getHeaderField(NBOL_SESSION_EXPIRED_REASON) != null) &&
    					(urlConnection.getHeaderField(NBOL_SESSION_EXPIRED_REASON).equalsIgnoreCase(ACCESS_POLICY_REASON))) {
    				messageKey = ERROR_SESSION_EXPIRED_WITH_THANKYOU; //Session Expired with Access Policy
    			}
    			throw new SessionExpiredError(messageKey);
    		} 
    		// If not logged in, login with the saved login request, then post the aggregate again
    		login(urlConnection ,loginModuleData);
    		return postAggregated(moduleData);
    	} else if ((urlConnection.getHeaderField("Location") != null) &&
				(urlConnection.getHeaderField("Location").indexOf("login.") < 0) && 
				(urlConnection.getHeaderField("Location").indexOf("loginError.htm") < 0) && 
				(urlConnection.getResponseCode() == HTTP_CODE_302/* 302 CODE*/ )) {
    		if(!isLoggedIn){
    			isLoggedIn = true ;
    		}
			return redirectAggregatedData(urlConnection.getHeaderField("Location"), moduleData);
    	}
		
		if (urlConnection.getResponseCode() == 412){
 			throw new PostException("gERR412CallCenter",new String[] {  Integer.toString(urlConnection.getResponseCode()) }, "".getBytes());
 		}else if(urlConnection.getResponseCode() == 403){
 			throw new PostException("gERR403NoPermissions",new String[] {  Integer.toString(urlConnection.getResponseCode()) }, "".getBytes());		
         }else if (HTTP_SUCCESS != urlConnection.getResponseCode()) { 
 			throw new PostException("ERRInvalidHTTPResponseCode",new String[] {  Integer.toString(urlConnection.getResponseCode()) }, "".getBytes());
            }
		
		if(!isLoggedIn){
			isLoggedIn = true ;
		}
		
		ContentType theContentType = ContentType.toContentType(urlConnection.getContentType());
    	//Read the content from input stream
    	ContentReader reader = ContentFactory.getInstance().getContentReader(theContentType);
    	ModuleReturnData returnData = reader.read(urlConnection);
    	if(returnData.isInError()) {
			// Fully qualified to avoid the clash with java.lang.Error.
			za.co.sb.core.datamodel.Error error = returnData.getError();
    		throw new FunctionActionException(error.getDomain(), error.getErrorCode(), error.getParameters(),error.getUserMessage()
    			,error.getErrorMessage(), error.getStackTrace());
		}
    	
    	RTTParams params = calculateRTT(urlConnection);
		if(params != null) {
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
	 * Follows a redirect by re-sending the full request body as a new POST to the given URL, then
	 * handles the reply through postData; already-mapped PostException and FunctionActionException
	 * pass through unchanged.
	 */
	private ModuleReturnData postData(String redirectURL, ModuleData moduleData) throws PostException, FunctionActionException,LoginException {

        URL url = null;
        
        try{
        	url = new URL(redirectURL);
        	long openConnStart = System.nanoTime();
        	HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	    	log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "postData", "Took " + (System.nanoTime() - openConnStart) + " to open connection");
        	setupConnection(urlConnection, contentType);
        	//Add the user info
        	setupURLConnectionWith(moduleData, urlConnection);
        	return postData(urlConnection, moduleData);
        } catch(PostException pEx){
        	throw pEx;
        } catch(FunctionActionException faEx){
        	throw faEx;
        } catch (MalformedURLException malURLEx){
        	throw new PostException("ERRMalformedURLExceptionOnPost", malURLEx.getStackTrace(), moduleData.getSerializedTransferObject());
        } catch (IOException ioEx){
        	throw new PostException("gERRIOExceptionOnPost", ioEx.getStackTrace(), moduleData.getSerializedTransferObject());
        }
    }
	
	/**
	 * Aggregated counterpart of postData(String): re-posts the bundle to the redirect target and
	 * handles the reply through postAggregatedData.
	 */
	private ModuleReturnData redirectAggregatedData(String redirectURL, ModuleData moduleData) throws PostException, FunctionActionException,LoginException {

		URL url = null;
		
		try{
			url = new URL(redirectURL);
			long openConnStart = System.nanoTime();
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			log.logp(Level.FINE, DefaultHttpConnectionManager.class.getName(), "postData", "Took " + (System.nanoTime() - openConnStart) + " to open connection");
			setupConnection(urlConnection, contentType);
			//Add the user info
			setupURLConnectionWith(moduleData, urlConnection);
			return postAggregatedData(urlConnection, moduleData);
		} catch (MalformedURLException malURLEx){
			throw new PostException("ERRMalformedURLExceptionOnPost", malURLEx.getStackTrace(), "".getBytes());
		} catch (IOException ioEx){
			throw new PostException("gERRIOExceptionOnPost", ioEx.getStackTrace(), "".getBytes());
		}
	}
    
	//Adds values to the property list of this URLConnection, contains values from moduleData 
	private void setupURLConnectionWith(ModuleData moduleData,HttpURLConnection urlConnection){
		
		// Null function, module, method and user name are sent as blank strings; NBOL_APP_TYPE is
		// the raw LOGIN_TYPE system property.
		urlConnection.addRequestProperty(NBOL_FUNCTION, (moduleData.getFunction() == null)?"":moduleData.getFunction());
    	urlConnection.addRequestProperty(NBOL_MODULE, (moduleData.getModule() == null)?"":moduleData.getModule());
    	urlConnection.addRequestProperty(NBOL_APP_TYPE, System.getProperty(JNLPValues.LOGIN_TYPE.toString()));
    	urlConnection.addRequestProperty(NBOL_METHOD, (moduleData.getMethod() == null)?"":moduleData.getMethod());
    	urlConnection.addRequestProperty(NBOL_USERNAME,(UserSingleton.getUserName() == null)?"":UserSingleton.getUserName());
    	
    	String token = getNewRequestToken();
		createRttMap(token);
    	urlConnection.addRequestProperty(NBOL_REQUEST_TOKEN, token);

    	//Check login type based on which BANKNAME or CUSTOMERNAME will be used.
    	if(System.getProperty(JNLPValues.LOGIN_TYPE.toString()).toUpperCase().equals("BANK")){
    		urlConnection.addRequestProperty(NBOL_BANKNAME, (UserSingleton.getBankName() == null)?"":UserSingleton.getBankName());
    	}
    	else{
    		urlConnection.addRequestProperty(NBOL_CUSTOMERNAME, (UserSingleton.getCustomerName() == null)?"":UserSingleton.getCustomerName());
    	}
	}
    
    /**
     * Writes the ready-made form body with the platform default charset and closes the stream,
     * which ends the body; getResponseCode then sends the request and reads the status.
     */
    private void postLoginData(HttpURLConnection loginConnection,String content) throws IOException{
    	
    	OutputStreamWriter osw = new OutputStreamWriter(
        		loginConnection.getOutputStream());
            osw.write(content);
            osw.flush();
            osw.close();
        log.logp(Level.FINE, getClass().getName(), "postLoginData", "HTTP Response Code: "+loginConnection.getResponseCode());
    	log.logp(Level.FINE, getClass().getName(), "postLoginData", "HTTP Redirect Url: "+loginConnection.getHeaderField("Location"));

    }
    
    /*
     * "Cloning" method of postLoginData, used for logout. */
    private void postLogoutData(HttpURLConnection logoutConnection,ModuleData content) throws IOException{
    	
    	// The body is written by the same ContentWriter as normal posts, and reading the status
    	// makes the logout go out; the log entries reuse the postLoginData name.
    	ContentWriter writer = ContentFactory.getInstance().getContentWriter(contentType);
    	writer.write(logoutConnection, content);
    	log.logp(Level.FINE, getClass().getName(), "postLoginData", "HTTP Response Code: "+logoutConnection.getResponseCode());
    	log.logp(Level.FINE, getClass().getName(), "postLoginData", "HTTP Redirect Url: "+logoutConnection.getHeaderField("Location"));

    }
    
	private void removeAllCookies() throws PostException, IOException {
		// Clears every cookie in the JVM-wide store, for any host, so the next request starts with
		// no session.
		cookieManager.getCookieStore().removeAll();
	}
    
    //Set up the request type and content type of the connection.
    private void setupConnection(HttpURLConnection urlConnection, String contentType) throws ProtocolException{
    	
    	 // setFollowRedirects is static and turns off automatic redirects for every
    	 // HttpURLConnection created afterwards in the JVM; the instance call covers this one.
    	 // Redirects must reach this code so postData can spot login pages.
    	 urlConnection.setRequestMethod("POST");
    	 HttpURLConnection.setFollowRedirects(false);
    	 urlConnection.setInstanceFollowRedirects(false);

         urlConnection.setDoInput(true);
         urlConnection.setDoOutput(true);
         // setRequestProperty replaces any earlier value, so each connection carries exactly these
         // three headers.
         urlConnection.setRequestProperty("Content-Type", contentType);
		 urlConnection.setRequestProperty("Content-Encoding", "gzip");
         urlConnection.setRequestProperty("Accept-Encoding","gzip");
    }

    private String getClientIPAndMACAddresses() {
		if (macAddresses == null) {
			try {
				InetAddress[] addr = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
				String returnAddresses = "";
				for (InetAddress address : addr) {
					NetworkInterface networkInterface = NetworkInterface.getByInetAddress(address);
					byte[] mac = networkInterface.getHardwareAddress();
					String macAddr = "";
					for(int i = 0; i < mac.length; i++) {
                		macAddr += String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : "");		
					}
					returnAddresses += address.getHostAddress() + ":" + macAddr + ";";
				}
				macAddresses = returnAddresses;
			} catch (Exception hostException) {
				macAddresses = "Error retrieving MAC address";
			}
		}
		return macAddresses;
	}

	private String getNewRequestToken() {
		// Random UUIDs keep tokens from colliding in the shared rttMap, even across threads.
		return UUID.randomUUID().toString();
	}
    
	//Returns the SerializationType associated with the String contentType
    private SerializationType getSerializationType(){
    	// Reads the DEFAULT_CONTENT_TYPE system property, not the contentType field.
    	return SerializationUtil.getSerializationType(System.getProperty(JNLPValues.DEFAULT_CONTENT_TYPE.toString()));
    }
    
    /**
     * Timing record for one token; -1 marks a value not yet known. Request and response times are
     * client millis, server times are whatever numbers the server sends in its headers.
     */
    private class RTTParams {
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
    	
		public long getServerProcessingTime() {
			// Server processing is response minus request only when both are known; 5000 and 5120
			// give 120, otherwise -1.
			if(getServerResponseTime() == -1 || getServerRequestTime() == -1) {
				return -1;
			}
			
			return getServerResponseTime() - getServerRequestTime();
		}
    }
	
	/**
	 * Matches a reply to its stored record through the echoed NBOL_REQUEST_TOKEN and completes it
	 * with the client response time and any server times. Returns null when the reply has no token
	 * header or the token has no record, for example after a second call on the same reply.
	 */
	private RTTParams calculateRTT(HttpURLConnection urlConnection) {
		String token = urlConnection.getHeaderField(NBOL_REQUEST_TOKEN);
		
		if(token != null) {
			String serverRequestTimeText = urlConnection.getHeaderField("HTTP_REQ_TIME");
			String serverResponseTimeText = urlConnection.getHeaderField("HTTP_RESP_TIME");
			long serverRequestTime = -1L;
			long serverResponseTime = -1L;
			
			// Missing or empty headers leave -1 and warn once per instance; a non-numeric value
			// also leaves -1 but is logged every time.
			if(serverRequestTimeText != null && !serverRequestTimeText.isEmpty()) {
				try {
					serverRequestTime = Long.parseLong(serverRequestTimeText);	
				} catch (NumberFormatException e) {
					log.logp(Level.WARNING, getClass().getName(), "calculateRTT", "Invalid server request time header: " + serverRequestTimeText);
				}
			} else {
				if(!calculateRttRequestWarningLogged) {
					log.logp(Level.WARNING, getClass().getName(), "calculateRTT", "Server request time header not present");
					calculateRttRequestWarningLogged = true;
				}
			}
			
			if(serverResponseTimeText != null && !serverResponseTimeText.isEmpty()) {
				try {
					serverResponseTime = Long.parseLong(serverResponseTimeText);
				} catch (NumberFormatException e) {
					log.logp(Level.WARNING, getClass().getName(), "calculateRTT", "Invalid server response time header: " + serverResponseTimeText);
				}
			} else {
				if(!calculateRttResponseWarningLogged) {
					log.logp(Level.WARNING, getClass().getName(), "calculateRTT", "Server response time header not present");
					calculateRttResponseWarningLogged = true;
				}
			}
				
			RTTParams params = rttMap.get(token);
			
			if(params != null) {
				// Response time is when this method runs, so a record made at 1000 and read at
				// 1300 gets a round trip of 300 ms.
				params.setResponseTime(System.currentTimeMillis());
				params.setRoundTripTime(params.getResponseTime() - params.getRequestTime());
				
				if(serverRequestTime != -1) {
					params.setServerRequestTime(serverRequestTime);
				}
				
				if(serverResponseTime != -1) {
					params.setServerResponseTime(serverResponseTime);
				}
				
				// Removing the entry stops rttMap from growing with answered tokens and makes the
				// record belong to this reply alone.
				rttMap.remove(token);
			}
			
			return params;
		}
				
		return null;
	}
	
	private void createRttMap(String token) {
		// Stores a record holding only the token and the client send time; the other fields stay
		// -1 until calculateRTT fills them.
		RTTParams params = new RTTParams();
		params.setToken(token);
		params.setRequestTime(System.currentTimeMillis());
		
		rttMap.put(token, params);
	}
}
