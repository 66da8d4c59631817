/*
 * Turns a gzip-compressed JSON response into a ModuleReturnData. read chooses packet or stream
 * input from COMMUNICATION_TYPE. toModuleReturnData then parses the body into a map and builds the
 * result from its keys. RERR yields an error result, AggregatedResult an aggregated result that
 * holds the response map, and RSTO a result that holds the serialized transfer object and its
 * class name. Every decode uses the serialization type named by the DEFAULT_CONTENT_TYPE system
 * property. IO and encoding failures are logged and rethrown as PostException.
 */
package za.co.sb.core.client.comms.http.content;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import za.co.sb.core.client.comms.JNLPValues;
import za.co.sb.core.client.comms.PostException;
import za.co.sb.core.client.logging.factory.LoggerFactory;
import za.co.sb.core.client.logging.util.CommonLogUtil;
import za.co.sb.core.datamodel.ErrorImpl;
import za.co.sb.core.datamodel.ModuleReturnData;
import za.co.sb.core.datamodel.ModuleReturnDataAggregatedImpl;
import za.co.sb.core.datamodel.ModuleReturnDataImpl;
import za.co.sb.core.to.ErrorObjectSerializer;
import za.co.sb.core.to.ObjectSerializer;
import za.co.sb.core.to.SerializationType;
import za.co.sb.core.to.SerializationUtil;
import za.co.sb.core.to.TransferObject;

/**
 * This class is used to process the content in JSON format
 */
public class JSONContentReader implements ContentReader {

	/**
	 * Starts as "Streaming" and is overwritten by COMMUNICATION_TYPE whenever that property is
	 * set; the change persists on this instance.
	 */
	private String communicationType = "Streaming";

	/** The cls name. */
	private static String clsName = JSONContentReader.class.getName();

	/** The log. */
	private static Logger log = LoggerFactory.getLoggerComponent().getLogger(clsName);

	/** {@inheritDoc} */

	@Override
	public ModuleReturnData read(final HttpURLConnection connection) {
		// read returns null when the response map holds none of RERR, AggregatedResult or RSTO.
		ModuleReturnData moduleReturnData = null;
		try {
			if (System.getProperty("COMMUNICATION_TYPE") != null)
				communicationType = System.getProperty("COMMUNICATION_TYPE");
			GZIPInputStream gzipInputStream;
			if ("Packets".equals(communicationType))
				gzipInputStream = PacketContentProcessor.getInputStreamWithPackets(connection);
			else
				gzipInputStream = new GZIPInputStream(connection.getInputStream());

			moduleReturnData = toModuleReturnData(gzipInputStream);

		} catch (final IOException ioEx) {
			log.logp(Level.WARNING, clsName, "write()", "IOException:" + CommonLogUtil.stack2string(ioEx));
			// The PostException carries the caught exception's stack trace and an empty payload,
			// since no request bytes are kept here.
			throw new PostException("gERRIOExceptionOnPost", ioEx.getStackTrace(), new byte[0]);

		} catch (final MessageEncodingException msgEx) {
			log.logp(Level.WARNING, clsName, "write()", "MessageEncodingException:" + CommonLogUtil.stack2string(msgEx));
			throw new PostException("gERRIOExceptionOnPost", msgEx.getStackTrace(), new byte[0]);
		}
		return moduleReturnData;
	}

	private ModuleReturnData toModuleReturnData(final InputStream is) throws MessageEncodingException, IOException {

		byte[] serialized = null;
		ModuleReturnData moduleReturnData = null;
		// The type comes from a client system property, not from the response, and is applied to
		// every decode below.
		final SerializationType serializationType = SerializationUtil
				.getSerializationType(System.getProperty(JNLPValues.DEFAULT_CONTENT_TYPE.toString()));

		final ObjectMapper mapper = ObjectSerializer.getObjectMapper();

		// The whole body is read into a generic map; the anonymous TypeReference keeps the
		// HashMap<String, Object> target type at runtime. The byte[] casts below require the
		// shared mapper to yield byte arrays for those entries.
		final Map<String, Object> map = mapper.readValue(is, new TypeReference<HashMap<String, Object>>() {
		});

		// The error entry is decoded first. If AggregatedResult or RSTO is also present, the later
		// branch replaces this error result.
		if (map.containsKey("RERR")) {
			serialized = (byte[]) map.get("RERR");
			final za.co.sb.core.datamodel.Error error = (za.co.sb.core.datamodel.Error) ErrorObjectSerializer.getInstance()
					.deserialize(serialized, serializationType, ErrorImpl.class.getName());
			moduleReturnData = new ModuleReturnDataImpl(error, serializationType);

		}
		String transferObjectClass = null;

		// AggregatedResult is checked before RSTO, so a response with both keys becomes an
		// aggregated result.
		if (map.containsKey("AggregatedResult")) {
			transferObjectClass = (String) map.get("SerializedClass");
			// Without SerializedClass the TransferObject class name is used, so the result always
			// carries a class name.
			if (transferObjectClass == null) {
				transferObjectClass = TransferObject.class.getName();
			}
			moduleReturnData = new ModuleReturnDataAggregatedImpl();
			// In this branch serialized holds the RERR bytes when they are present, otherwise
			// null, and that value is stored as the aggregated result's serialized transfer
			// object.
			moduleReturnData.setTransferObjectClassName(transferObjectClass);
			((ModuleReturnDataAggregatedImpl) moduleReturnData).setSerializedTransferObject(serialized);
			((ModuleReturnDataAggregatedImpl) moduleReturnData).setSerializationType(serializationType);
			((ModuleReturnDataAggregatedImpl) moduleReturnData).setResponseMap((HashMap) map.get("AggregatedResult"));

		} else if (map.containsKey("RSTO")) {
			serialized = (byte[]) map.get("RSTO");
			transferObjectClass = (String) map.get("SerializedClass");
			// Same fallback as the aggregated branch: a missing class name becomes
			// TransferObject's.
			if (transferObjectClass == null) {
				transferObjectClass = TransferObject.class.getName();
			}
			moduleReturnData = new ModuleReturnDataImpl(serialized, serializationType, transferObjectClass);
		}

		return moduleReturnData;

	}

}
