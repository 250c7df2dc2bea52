/*
 * Glide data fetcher that turns a URL into an InputStream according to the URL's category. Video
 * and audio URLs go through FFmpegMediaMetadataRetriever to get an embedded picture or a video
 * frame. Image URLs are fetched with OkHttp, following redirects by hand, and any other URL fails.
 * loadData drives the load and reports to Glide's callback. cleanup and cancel may run from
 * another thread: they set a volatile flag that the loader checks between blocking steps, close
 * the stored stream, cancel the HTTP call and the retriever, and drop the progress listener. The
 * nested interceptor and response body report download progress to a listener looked up in
 * ProgressManager by URL.
 */
package com.zenribex.airdiskhdd.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.bumptech.glide.util.FileTypeUtil;
import com.bumptech.glide.util.LogTime;
import com.zenribex.airdiskhdd.broadcastreciver.GlobalNetWorkListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import wseemann.media.FFmpegMediaMetadataRetriever;
import wseemann.media.ImageInputStream;

public class ExpandHttpUrlFetcher implements DataFetcher<InputStream> {
    public static final String TAG = "HttpUrlFetcher";
    /**
     * Checked at the start of each hop with the count starting at 0, so the first request plus
     * four redirects are allowed and a fifth redirect fails.
     */
    public static final int MAXIMUM_REDIRECTS = 5;

    public final GlideUrl glideUrl;
    /**
     * Set by the video path and by successful image responses, and closed by cleanup; the audio
     * path returns its stream without storing it here.
     */
    public InputStream stream;
    /**
     * Written by cleanup, possibly from another thread, and read by the loading methods between
     * steps; volatile makes that write visible to them.
     */
    public volatile boolean isCancelled;
    private Call progressCall;
    /**
     * Updated on every redirect hop, so cleanup removes the progress listener of the last URL
     * tried.
     */
    private URL url;
    /**
     * Kept as a field so cleanup can cancel a retriever still working in getVideoInPutream.
     */
    FFmpegMediaMetadataRetriever fmmr;
    OkHttpClient mOkHttpClient;

    public ExpandHttpUrlFetcher(GlideUrl glideUrl, OkHttpClient mOkHttpClient) {
        this.glideUrl = glideUrl;
        this.mOkHttpClient = mOkHttpClient;
    }


    @Override
    public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
        long startTime = LogTime.getLogTime();
        InputStream result;
        try {
            // The redirect count starts at 0 with no previous URL, and the GlideUrl headers are
            // reused on every hop; a cancelled load can return null here, which is still passed to
            // onDataReady.
            result = loadDataWithRedirects(glideUrl.toURL(), 0 /*redirects*/, null /*lastUrl*/,
                    glideUrl.getHeaders());
        } catch (IOException e) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Failed to load data for url", e);
            }
            callback.onLoadFailed(e);
            return;
        }
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "Finished http url fetcher fetch in " + LogTime.getElapsedMillis(startTime) + " ms"
                    + " and loaded " + result);
        }
        callback.onDataReady(result);
    }

    private InputStream loadDataWithRedirects(URL url, int redirects, URL lastUrl,
                                              Map<String, String> headers) throws IOException {
        this.url = url;
        InputStream result;
        if (redirects >= MAXIMUM_REDIRECTS) {
            throw new IOException("Too many (> " + MAXIMUM_REDIRECTS + ") redirects!");
        } else {
            try {
                // Only the immediately previous URL is compared, so a cycle through three or more
                // URLs is stopped by the redirect limit instead; a URL that cannot become a URI
                // skips this check.
                if (lastUrl != null && url.toURI().equals(lastUrl.toURI())) {
                    throw new IOException("In re-direct loop");
                }
            } catch (URISyntaxException e) {
                // Do nothing, this is best effort.
            }
        }

        // The category comes from the URL string alone, tested as video, then audio, then image;
        // video and audio also need GlobalNetWorkListener's connected flag to be set.
        if (FileTypeUtil.isVideoUrl(url.toString())) {
            if (!GlobalNetWorkListener.connected.get()) throw new IOException("Have no connect to wifi");
            result = getVideoInPutream(url.toString());
        } else if (FileTypeUtil.isAudioUrl(url.toString())) {
            if (!GlobalNetWorkListener.connected.get()) throw new IOException("Have no connect to wifi");
            result = getAudioInPutream(url.toString());
        } else if (FileTypeUtil.isImageUrl(url.toString())) {
            Request.Builder bulider = new Request.Builder()
                    .url(url)
                    .tag(url.toString());

            for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
                bulider.addHeader(headerEntry.getKey(), headerEntry.getValue());
            }

            Request request = bulider.build();
            mOkHttpClient.retryOnConnectionFailure();
            progressCall = mOkHttpClient.newCall(request);

            // Checked after the call is created but before it runs, so a cancel arriving later can
            // still stop it through progressCall in cleanup.
            if (isCancelled) {
                return null;
            }

            Response response = progressCall.execute();


            int statusCode = response.code();
            // Integer division groups codes by class: 204 / 100 = 2 streams the body, while 302 /
            // 100 = 3 follows Location.
            if (statusCode / 100 == 2) {
                result = getStreamForSuccessfulRequest(response);
            } else if (statusCode / 100 == 3) {
                String redirectUrlString = response.header("Location");
                // Closed before following the redirect, since its body is never read.
                response.close();
                if (TextUtils.isEmpty(redirectUrlString)) {
                    throw new HttpException("Received empty or null redirect url");
                }
                URL redirectUrl = new URL(url, redirectUrlString);
                // The listener keyed by the old URL is dropped before recursing with the count
                // raised by one and this URL as lastUrl.
                ProgressManager.getInstance().removeProgressListener(url.toString());
                return loadDataWithRedirects(redirectUrl, redirects + 1, url, headers);
            } else {
                response.close();
                if (statusCode == -1) {
                    throw new IOException("Unable to retrieve response code from HttpUrlConnection.");
                }
                throw new IOException("Request failed " + statusCode + ": " + response.message());
            }
        } else {
            throw new IOException("unsupport illegal image");
        }
        return result;
    }

    private InputStream getVideoInPutream(String imageUri) throws IOException {
        if (isCancelled) return null;
        ImageInputStream ret = null;
        try {
            // create a FFmpegMediaMetadataRetriever instance
            fmmr = new FFmpegMediaMetadataRetriever();

            if (isCancelled) return null;


            // set data source to video uri you have
            fmmr.setDataSource(imageUri);

            if (isCancelled) return null;

            // The embedded picture is tried first; a frame is grabbed only when that is missing or
            // fails.
            ret = fmmr.getFirstPictureAndCopyToStream();
            if (ret == null || !ret.ret) {
                long frameTime = -1;
                String duration = fmmr.extractMetadata("duration");
                if (duration != null) {
                    try {
                        frameTime = Integer.parseInt(duration);
                    } catch (NumberFormatException e) {
                    }
                }
                // middle of the video (ms -> us), or 4 s when the duration is unknown
                if (frameTime > 0) {
                    // E.g. a duration of "10000" ms gives 10000 / 2 * 1000 = 5,000,000 µs; a
                    // missing, non-numeric or zero duration leaves -1 and takes the 4,000,000
                    // branch.
                    frameTime = frameTime / 2 * 1000;
                } else {
                    frameTime = 4 * 1000000;
                }

                System.out.println("test frameTime" + frameTime);

                if (isCancelled) return null;


                ret = fmmr.getFrameAtTime(frameTime, 3);

                if (ret == null) {
                    if (isCancelled) return null;

                    // Falls back to time 0 when no frame came back for the computed time.
                    ret = fmmr.getFrameAtTime(0, 1);
                }

                if (ret != null && ret.ret && ret.inputStream != null) {
                    if (isCancelled) return null;
                    String rotateStr = fmmr.extractMetadata("rotate");
                    int degrees = 0;
                    try {
                        // A missing or non-numeric rotate tag leaves degrees at 0, which skips
                        // re-encoding.
                        degrees = Integer.parseInt(rotateStr);
                    } catch (NumberFormatException e) {
                    }

                    if (isCancelled) return null;

                    //如果图像需要转向
                    byte[] tmpByte = new byte[4];
                    // The first four bytes identify the image type; reset rewinds so those bytes
                    // stay at the front for the full read below or for the caller.
                    ret.inputStream.read(tmpByte);
                    ret.inputStream.reset();

                    if (tmpByte != null) {
                        // -1991225785 is the PNG signature 0x89504E47
                        int imageType = convertByteToInt(tmpByte);
                        // Only rotated PNG frames are re-encoded; other formats or zero rotation
                        // pass through unchanged.
                        if (degrees != 0 && imageType == -1991225785) {
                            // The frame is sized by available(), read whole, rotated and
                            // re-wrapped in a byte-array stream.
                            byte[] mByte = new byte[ret.inputStream.available()];
                            ret.inputStream.read(mByte);

                            if (isCancelled) return null;

                            mByte = rotate(mByte, degrees);
                            ret.inputStream = new ByteArrayInputStream(mByte);
                        }
                    }

                }

            }

        } catch (Exception ex) {
            // Any failure, including one caused by a cancel inside the retriever, is only printed;
            // the check after finally turns a missing or failed result into an IOException.
            ex.printStackTrace();
        } finally {
            try {
                if (fmmr != null) {
                    // A Throwable from release is swallowed so it cannot replace the outcome
                    // decided below.
                    fmmr.release();
                }
            } catch (Throwable tt) {
            }
        }

        if (ret != null && ret.ret && ret.inputStream != null) {
            stream = ret.inputStream;
        } else {
            throw new IOException("Request video thumb failed by ffmpeg");
        }

        return stream;
    }

    /**
     * Folds the bytes in order so the first byte ends up highest; four bytes fill the int exactly,
     * as with the header read in getVideoInPutream.
     */
    public static int convertByteToInt(byte[] data) {
        int value = 0;
        //由高位到低位
        for (int i = 0; i < data.length; i++) {
            value = value << 8 | data[i];//往高位游
        }
        return value;
    }

    public static byte[] rotate(byte[] data, int degree) {
        System.currentTimeMillis();
        System.out.println();

        if (data == null) {
            throw new NullPointerException();
        }

        // Output is always JPEG at quality 50 whatever the input format, so a rotated PNG comes
        // back as JPEG bytes; the true filter flag smooths the rotated pixels.
        Bitmap mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        Matrix m = new Matrix();
        m.postRotate(degree);
        Bitmap rotatedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, w, h, m, true);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, buffer);

        if (mBitmap != null) {
            mBitmap.recycle();
        }

        if (rotatedBitmap != null) {
            rotatedBitmap.recycle();
        }

        return buffer.toByteArray();
    }

    private InputStream getAudioInPutream(String imageUri) throws IOException {
        ImageInputStream ret = null;
        // Uses a local retriever released in finally and tries only the embedded picture, with no
        // frame fallback.
        FFmpegMediaMetadataRetriever fmmr = new FFmpegMediaMetadataRetriever();
        try {
            fmmr.setDataSource(imageUri);
            ret = fmmr.getFirstPictureAndCopyToStream();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            fmmr.release();
        }
        if (ret != null && ret.ret && ret.inputStream != null) {
            return ret.inputStream;
        } else {
            throw new IOException("Request video thumb failed by ffmpeg");
        }
    }

    private InputStream getStreamForSuccessfulRequest(Response request)
            throws IOException {

        // Without a content-encoding header the stream is wrapped with the declared length, or -1
        // when that header is missing or not a number; with an encoding the raw body stream is
        // returned, since the header length then counts encoded bytes.
        String contentEncoding = request.header("content-encoding");
        if (TextUtils.isEmpty(contentEncoding)) {
            String contentLengthHeader = request.header("content-length");
            int contentLength = -1;
            try {
                contentLength = Integer.parseInt(contentLengthHeader);
            } catch (NumberFormatException e) {
                // Ignored.
            }
            stream =
                    ContentLengthInputStream.obtain(request.body().byteStream(), contentLength);
        } else {
            stream = request.body().byteStream();
        }
        return stream;
    }

    @Override
    public void cleanup() {
        // Set first so a loader still between steps sees the cancel.
        isCancelled = true;
        if (stream != null) {
            try {
                stream.close();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        if (progressCall != null) {
            try {
                progressCall.cancel();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        // After redirects this is the final hop's URL, since each hop overwrites the field.
        if (url != null) {
            ProgressManager.getInstance().removeProgressListener(url.toString());
        }

        if (fmmr != null) {
            // Interrupts a video retriever that may still be working on the loader thread.
            fmmr.cancel();
        }
    }

    @Override
    public void cancel() {
        // Same teardown as cleanup, including setting the cancel flag.
        cleanup();

    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }


    /**
     * Wraps each response body so reads report progress; the listener is chosen by the request's
     * String tag, which the image branch sets to the URL, and an untagged request passes a null
     * URL to the lookup.
     */
    public static class ProgressInterceptor implements Interceptor {
        private ProgressManager.OnProgressListener progressListener;

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);

            Object tag = request.tag();
            String originUrl = null;
            if (tag != null && tag instanceof String) {
                originUrl = (String) tag;
            }

            return response.newBuilder()
                    .body(new ProgressResponseBody(response.body(), originUrl))
                    .build();
        }
    }

    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody responseBody;
        private final ProgressManager.OnProgressListener progressListener;
        private BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody responseBody, String url) {
            this.responseBody = responseBody;
            // Looked up once when the body is wrapped, so a listener registered later for the same
            // URL is not seen.
            this.progressListener = ProgressManager.getInstance().getProgressListener(url);
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Built lazily and cached so every caller reads through one counting source and the
            // total is never restarted.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    if (progressListener != null) {
                        // read() returns the number of bytes read, or -1 if this source is exhausted.
                        totalBytesRead += bytesRead != -1 ? bytesRead : 0;

                        // E.g. reads of 8192, 8192, then -1 with a length of 16384 report (8192,
                        // 16384, false), (16384, 16384, false), then (16384, 16384, true).
                        progressListener.onProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    }

                    return bytesRead;
                }
            };
        }
    }
}
