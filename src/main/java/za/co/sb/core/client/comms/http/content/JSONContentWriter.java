/*
 * Posts a ModuleData to the server as gzip-compressed JSON. write first applies the shared POST
 * and header setup with a text/json type. It then wraps the module data and its transfer object
 * class name in a map under SDataModule and SerializedClass. With low total JVM memory and a large
 * serialized transfer object, the map is streamed straight into gzip on the connection. Otherwise,
 * or if that streaming fails, toJSON builds the JSON in memory and writeAsBytes sends it through
 * the packet or stream processor chosen by COMMUNICATION_TYPE. JSON and IO failures become
 * PostException.
 */
package za.co.sb.core.client.comms.http.content;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

import za.co.sb.core.client.comms.PostException;
import za.co.sb.core.client.comms.common.CommsLayerCommonUtil;
import za.co.sb.core.client.logging.factory.LoggerFactory;
import za.co.sb.core.client.logging.util.CommonLogUtil;
import za.co.sb.core.datamodel.ModuleData;
import za.co.sb.core.to.ObjectSerializer;

/**
 * This class is used to process the content in JSON format
 */
public class JSONContentWriter implements ContentWriter {

	/** The Constant TRANSFER_OBJECT_SIZE_THRESHOLD. */
	private static final int TRANSFER_OBJECT_SIZE_THRESHOLD = 500000;

	/** The Constant RUNTIME_MEMORY_THRESHOLD. */
	private static final int RUNTIME_MEMORY_THRESHOLD = 300000000;

	/**
	 * Starts as "Streaming" and is overwritten by COMMUNICATION_TYPE whenever that property is
	 * set, before either write path runs.
	 */
	private String communicationType = "Streaming";

	/** The cls name. */
	private static String clsName = JSONContentWriter.class.getName();

	/** The log. */
	private static Logger log = LoggerFactory.getLoggerComponent().getLogger(clsName);

	/** {@inheritDoc} */

	@Override
	public void write(final HttpURLConnection urlConnection, final ModuleData moduleData) {
		try {
			// Must come before any getOutputStream call, because the method and headers cannot
			// change once the connection is open.
			CommsLayerCommonUtil.initConnection(urlConnection, "text/json");
			if (System.getProperty("COMMUNICATION_TYPE") != null)
				communicationType = System.getProperty("COMMUNICATION_TYPE");
			// With little memory and a large transfer object, stream the JSON directly to the connection
			final byte[] serializedTo = moduleData.getSerializedTransferObject();
			// Both limits must hold. A 268,435,456-byte total memory with a 600,000-byte transfer
			// object streams directly, while 512 MB of memory or a 400,000-byte object takes the
			// in-memory path. A null transfer object always takes the in-memory path.
			if (Runtime.getRuntime().totalMemory() < RUNTIME_MEMORY_THRESHOLD && serializedTo != null
					&& serializedTo.length > TRANSFER_OBJECT_SIZE_THRESHOLD) {
				try {
					final BufferedOutputStream bufout = new BufferedOutputStream(urlConnection.getOutputStream());
					// Buffering under gzip lets compressed output go out in chunks instead of
					// holding the full JSON in memory.
					final GZIPOutputStream gzout = new GZIPOutputStream(bufout);
					// Prepare the Map
					final Map<String, Object> dataObj = new HashMap<String, Object>();
					dataObj.put("SDataModule", moduleData);
					dataObj.put("SerializedClass", moduleData.getTransferObjectClassName());
					ObjectSerializer.getObjectMapper().writeValue(gzout, dataObj);
					gzout.flush();
					// close writes the gzip trailer and closes the connection's output stream.
					gzout.close();
				} catch (final IOException ioex) {
					// Any IO error while streaming falls back to the in-memory path on the same
					// connection; errors from toJSON then reach the outer handlers.
					writeAsBytes(urlConnection, toJSON(moduleData));

				}
			} else {
				writeAsBytes(urlConnection, toJSON(moduleData));
			}
		}

		catch (final JsonProcessingException jsonEx) {
			log.logp(Level.WARNING, clsName, "write()", "JsonProcessingException:" + CommonLogUtil.stack2string(jsonEx));
			// Unlike the readers, this PostException carries the request's serialized transfer
			// object.
			throw new PostException("gERRIOExceptionOnPost", jsonEx.getStackTrace(), moduleData.getSerializedTransferObject());
		} catch (final IOException ioEx) {
			log.logp(Level.WARNING, clsName, "write()", "IOException:" + CommonLogUtil.stack2string(ioEx));
			throw new PostException("gERRIOExceptionOnPost", ioEx.getStackTrace(), moduleData.getSerializedTransferObject());
		}

	}

	private void writeAsBytes(final HttpURLConnection urlConnection, final byte[] dataToWrite) {
		// Only the exact value "Packets" selects packets; anything else streams.
		if ("Packets".equals(communicationType))
			PacketContentProcessor.setOutPutStreamWithPackets(urlConnection, dataToWrite);
		else
			StreamContentProcessor.setOutPutStream(urlConnection, dataToWrite);

	}

	/**
	 * To json.
	 *
	 * @param moduleData
	 *            the module data
	 * @return the byte[]
	 * @throws JsonProcessingException
	 *             the json processing exception
	 * @throws UnsupportedEncodingException
	 *             the unsupported encoding exception
	 */
	private byte[] toJSON(final ModuleData moduleData) throws JsonProcessingException, UnsupportedEncodingException {
		final ObjectMapper mapper = ObjectSerializer.getObjectMapper();
		// Prepare the Map
		final Map<String, Object> dataObj = new HashMap<String, Object>();
		dataObj.put("SDataModule", moduleData);
		dataObj.put("SerializedClass", moduleData.getTransferObjectClassName());
		// Uses the same two map keys as the streaming path, so the server receives one JSON layout
		// either way.
		return mapper.writeValueAsBytes(dataObj);
	}
}
