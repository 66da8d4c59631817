package za.co.sb.core.datamodel;

import java.io.InputStream;

/**
 * A download from the server: its length in bytes (-1 where the server gave none) and the open
 * stream to read it from, which the reader closes.
 */
public interface DownloadingData
{
    public Long getSize();

    public InputStream getInputStream();
}
