package za.co.sb.core.client.comms.http.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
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
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(body)))
        {
            out.writeObject(new File("statement.pdf"));
        }
        assertThrows(TanzaniteRuntimeException.class, () -> new ByteArrayContentReader().read(connection(body.toByteArray())));

        ByteArrayOutputStream transferObject = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(transferObject))
        {
            out.writeObject(new File("statement.pdf"));
        }
        assertThrows(IOException.class, () -> new TransferObjectSerializer().deserialize(transferObject.toByteArray(), SerializationType.BINARY, File.class.getName()));
    }

    @Test
    void failedPacketWriteThrows()
    {
        PostException failed = assertThrows(PostException.class,
                () -> PacketContentProcessor.setOutPutStreamWithPackets(connection(new byte[0]), new byte[300]));
        assertEquals("gERRIOExceptionOnPost", failed.getMessage());
    }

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
