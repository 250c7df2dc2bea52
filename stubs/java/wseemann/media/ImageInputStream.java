// Stand-in for the patched FFmpegMediaMetadataRetriever fork's ImageInputStream: an encoded picture
// and whether one was found.
package wseemann.media;

import java.io.InputStream;

public class ImageInputStream {
    public boolean ret;
    public InputStream inputStream;
}
