// Stand-in for the patched FFmpegMediaMetadataRetriever fork: metadata, the embedded picture and
// frames of a media file or URL, read through android.media.MediaMetadataRetriever.
package wseemann.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Reads through Android's MediaMetadataRetriever instead of FFmpeg, so only formats the platform
 * parses work; extractMetadata answers just duration and rotate and gives null for any other key,
 * where the library also reads tags such as title or artist.
 */
public class FFmpegMediaMetadataRetriever {
    private volatile MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public void setDataSource(String path) {
        MediaMetadataRetriever r = retriever;
        if (r == null) {
            throw new IllegalStateException("cancelled");
        }
        if (path.contains("://") && !path.startsWith("file://")) {
            r.setDataSource(path, new HashMap<String, String>());
        } else {
            r.setDataSource(path.startsWith("file://") ? path.substring(7) : path);
        }
    }

    public String extractMetadata(String key) {
        MediaMetadataRetriever r = retriever;
        if (r == null) {
            return null;
        }
        switch (key) {
            case "duration":
                return r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            case "rotate":
                return r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            default:
                return null;
        }
    }

    public ImageInputStream getFirstPictureAndCopyToStream() {
        MediaMetadataRetriever r = retriever;
        return stream(r == null ? null : r.getEmbeddedPicture());
    }

    // The frame comes back PNG-encoded; option is one of MediaMetadataRetriever's OPTION_* values.
    public ImageInputStream getFrameAtTime(long timeUs, int option) {
        MediaMetadataRetriever r = retriever;
        Bitmap frame = r == null ? null : r.getFrameAtTime(timeUs, option);
        if (frame == null) {
            return stream(null);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        frame.recycle();
        return stream(out.toByteArray());
    }

    private static ImageInputStream stream(byte[] data) {
        ImageInputStream result = new ImageInputStream();
        result.ret = data != null && data.length > 0;
        result.inputStream = result.ret ? new ByteArrayInputStream(data) : null;
        return result;
    }

    public void release() {
        MediaMetadataRetriever r = retriever;
        retriever = null;
        if (r != null) {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
    }

    public void cancel() {
        release();
    }
}
