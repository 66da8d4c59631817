/*
 * Holds a download's announced size and its open stream exactly as given. It neither reads nor
 * closes the stream, which stays the caller's to close.
 */
package za.co.sb.core.datamodel;

import java.io.InputStream;

public class BaseDownloadingData implements DownloadingData
{
    private final Long        size;
    private final InputStream inputStream;

    public BaseDownloadingData(Long size, InputStream inputStream)
    {
        this.size = size;
        this.inputStream = inputStream;
    }

    @Override
    public Long getSize()
    {
        return size;
    }

    @Override
    public InputStream getInputStream()
    {
        return inputStream;
    }
}
