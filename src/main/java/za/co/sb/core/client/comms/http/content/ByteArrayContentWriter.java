/*
 * Sends a ModuleData to the server as Java-serialized bytes. write sets the binary/gzip content
 * type, the length header and the output flag first. It then either hands the serialized bytes to
 * PacketContentProcessor or gzips them onto the connection's output stream, based on the
 * COMMUNICATION_TYPE system property. encodeModuleData builds the byte array used for both the
 * header and the body. IO failures are logged and rethrown as PostException with the stack trace
 * and an empty payload.
 */
package za.co.sb.core.client.comms.http.content;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

import za.co.sb.core.client.comms.PostException;
import za.co.sb.core.datamodel.ModuleData;

/**
 * This class writes the request content in byte array format, either streamed or in packets
 */
public class ByteArrayContentWriter implements ContentWriter {

    private static final Logger log = Logger.getLogger(ByteArrayContentWriter.class.getName());
    /**
     * Starts as "Streaming" and takes the COMMUNICATION_TYPE property whenever it is set; the
     * value then persists on this instance.
     */
    private String communicationType = "Streaming";

    @Override
    public void write(final HttpURLConnection connection, final ModuleData moduleData) {
        try {
            connection.setRequestProperty("Content-Type", "binary/gzip");
            // The length comes from a separate serialization of the data, measured before any
            // compression.
            connection.setRequestProperty("Content-Length", Integer.toString(encodeModuleData(moduleData).length));
            // Headers and the output flag have to be set before getOutputStream connects, because
            // HttpURLConnection rejects request properties once it is connected.
            connection.setDoOutput(true);

            if (System.getProperty("COMMUNICATION_TYPE") != null)
                communicationType = System.getProperty("COMMUNICATION_TYPE");

            if ("Packets".equals(communicationType)) {
                // Packet mode passes the serialized bytes, as they are, to PacketContentProcessor,
                // which then writes to the connection.
                PacketContentProcessor.setOutPutStreamWithPackets(connection, encodeModuleData(moduleData));
            } else {
                final GZIPOutputStream gzipout = new GZIPOutputStream(connection.getOutputStream());
                gzipout.write(encodeModuleData(moduleData));
                gzipout.flush();
                // finish writes the gzip trailer the server needs to complete decompression; close
                // then also closes the connection's output stream.
                gzipout.finish();
                gzipout.close();
            }
        } catch (final IOException ioException) {
            log.logp(Level.SEVERE, ByteArrayContentWriter.class.getName(), "write(HttpURLConnection)", "Exception", ioException);
            throw new PostException("gERRIOExceptionOnPost", ioException.getStackTrace(), new byte[0]);
        }
    }

    private byte[] encodeModuleData(final ModuleData data) throws IOException {
        // Serializes into memory so the bytes can be measured and written; each call builds a new
        // array.
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final ObjectOutputStream oostream = new ObjectOutputStream(byteArrayOutputStream);
        oostream.writeObject(data);
        return byteArrayOutputStream.toByteArray();
    }
}
