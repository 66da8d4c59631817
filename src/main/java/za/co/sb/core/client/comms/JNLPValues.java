package za.co.sb.core.client.comms;

/**
 * <p>This enum holds all the params that need to be passed to the client from jsp. This
 * enum relates to values used by <code>MindCentreClient</code> to helpful in getting
 * the required information</p>
 * 
 */
public enum JNLPValues
{
	// This value is used to keep the server location.
	SERVER_LOCATION
	,
	// This value is used to keep the server port.
	SERVER_PORT
	,
	// This value is used to keep the server file.
	SERVER_FILE
	,
	// This value is used to keep the default content type.
	DEFAULT_CONTENT_TYPE
	,
	// This value is used to keep the server link class.
	SERVER_LINK_CLASS
	,
	// This value is used to keep the opsdoc needed to to a specific operation.
	OPSDOC
	,
	// This value is processed to keep the contact details file location.
	CONTACT_DETAILS_LOCATION
	,
	// This value is used to keep the login type.
	LOGIN_TYPE
	,
	// This value is used to keep the bol app version.
	BOL_APP_VERSION
    ,
    // Keeps the failure URI to be invoked when an app version is different from the server version
    APP_VERSIONCHECK_FAILURE_URI
    ,
    IPFY_ENDPOINT
    ,
    AWS_LATENCY_METRICS_ENDPOINT
    ,
    AWS_CALL_METRICS_ENDPOINT
    ,
    TWENTY_MEGABYTE_SPEED_TEST_FILE_URL
    ,
    AWS_RTT_METRICS_ENDPOINT
    ,
    ENABLE_LOCAL_RTT_LOGGING
    ,
    ENABLE_LOCAL_FINIDATA_LOGGING
    ,
    /**
     * Used to specify the client type to the backend.
     */
    CLIENT_TYPE
    ,
    AWS_REPORTS_ENDPOINT
}
