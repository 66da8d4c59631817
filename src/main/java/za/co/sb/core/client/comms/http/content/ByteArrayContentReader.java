/*
 * Reads the server's response as a gzip-compressed, Java-serialized ModuleReturnData. read picks
 * the input source from the COMMUNICATION_TYPE system property: packet reading through
 * PacketContentProcessor, or a GZIPInputStream over the raw response. decodeModuleReturnData then
 * deserializes the object through a filtered ObjectInputStream. IO and class-loading failures are
 * rethrown as TanzaniteRuntimeException, and closing the input stream is attempted on every exit.
 */
package za.co.sb.core.client.comms.http.content;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import za.co.sb.core.client.coreexceptions.TanzaniteRuntimeException;
import za.co.sb.core.datamodel.ModuleReturnData;
import za.co.sb.core.to.ObjectSerializer;

/**
 * This class reads the response content in byte array format, either streamed or in packets
 */
public class ByteArrayContentReader implements ContentReader {

	private static final Logger log = Logger.getLogger(ByteArrayContentReader.class.getName());
	/**
	 * Starts as "Streaming" and is replaced whenever COMMUNICATION_TYPE is set; the replaced value
	 * stays for later calls on this instance.
	 */
	private String communicationType = "Streaming";

	@Override
	public ModuleReturnData read(final HttpURLConnection connection) {
		try {

			if (System.getProperty("COMMUNICATION_TYPE") != null)
				communicationType = System.getProperty("COMMUNICATION_TYPE");
			GZIPInputStream gzipInputStream;
			// Only the exact value "Packets" selects packet reading; any other value streams the
			// response through GZIP.
			if ("Packets".equals(communicationType))
				gzipInputStream = PacketContentProcessor.getInputStreamWithPackets(connection);
			else
				gzipInputStream = new GZIPInputStream(connection.getInputStream());
			return decodeModuleReturnData(gzipInputStream);

		} catch (final IOException ioException) {
			throw new TanzaniteRuntimeException("ByteArrayIOException", ioException);
		} catch (final ClassNotFoundException classNotFoundException) {
			throw new TanzaniteRuntimeException("ByteArrayClassNotFoundException", classNotFoundException);
		} finally {
			try {
				// Runs after success or failure; a close error is only logged, so it neither hides
				// the original exception nor replaces the result.
				connection.getInputStream().close();
			} catch (final IOException ex) {
				log.logp(Level.WARNING, ByteArrayContentReader.class.getName(), "read(HttpURLConnection)", "IOException", ex);
			}
		}
	}

	private ModuleReturnData decodeModuleReturnData(final GZIPInputStream gzIS) throws IOException, ClassNotFoundException {
		final ObjectInputStream oistream = new ObjectInputStream(gzIS);
		// The filter is applied before readObject, so blocked classes are rejected during
		// deserialization. A top-level object that is not a ModuleReturnData fails the cast with
		// an unchecked exception that read does not wrap.
		oistream.setObjectInputFilter(ObjectSerializer.JAVA_SERIALIZATION_FILTER);
		return (ModuleReturnData) oistream.readObject();
	}
}
