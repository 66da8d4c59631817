/*
 * Checks that Java deserialization refuses a class outside the allowed transfer objects, both
 * directly and inside a gzip body read by ByteArrayContentReader, and that a failed packet write
 * raises PostException. The connection helper builds an HttpURLConnection that serves a fixed body
 * and fails every write, so no network is used.
 */
package za.co.sb.core.client.comms.http.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;

import za.co.sb.core.client.comms.PostException;
import za.co.sb.core.client.coreexceptions.TanzaniteRuntimeException;
import za.co.sb.core.to.SerializationType;
import za.co.sb.core.to.TransferObjectSerializer;

/**
 * Java-serialized bodies and packet writes, on a connection that stands in for the server's.
 */
class BinaryContentTest
{
    @Test
    void javaSerializationReadsOnlyTheAllowedClasses() throws Exception
    {
        // File is serializable but not an allowed transfer object class, so reading it back must
        // fail even though its class name is passed.
        byte[] file = new TransferObjectSerializer().serialize(new File("statement.pdf"), SerializationType.BINARY);
        assertThrows(IOException.class, () -> new TransferObjectSerializer().deserialize(file, SerializationType.BINARY, File.class.getName()));

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The reader expects a gzip body; closing the gzip stream writes its trailer before the
        // bytes are taken below.
        try (GZIPOutputStream gzip = new GZIPOutputStream(body))
        {
            gzip.write(file);
        }
        // Through the reader, the same refusal arrives as TanzaniteRuntimeException instead of
        // IOException.
        assertThrows(TanzaniteRuntimeException.class, () -> new ByteArrayContentReader().read(connection(body.toByteArray())));
    }

    @Test
    void failedPacketWriteThrows()
    {
        PostException failed = assertThrows(PostException.class,
                () -> PacketContentProcessor.setOutPutStreamWithPackets(connection(new byte[0]), new byte[300]));
        assertEquals("gERRIOExceptionOnPost", failed.getMessage());
    }

    /**
     * connect and disconnect do nothing, getInputStream replays body on every call, and
     * getOutputStream always throws IOException.
     */
    private static HttpURLConnection connection(byte[] body) throws MalformedURLException
    {
        return new HttpURLConnection(new URL("https://localhost/bank/core-router"))
        {
            @Override
            public InputStream getInputStream()
            {
                return new ByteArrayInputStream(body);
            }

            @Override
            public OutputStream getOutputStream() throws IOException
            {
                throw new IOException("Connection reset");
            }

            @Override
            public void connect()
            {
            }

            @Override
            public void disconnect()
            {
            }

            @Override
            public boolean usingProxy()
            {
                return false;
            }
        };
    }
}
