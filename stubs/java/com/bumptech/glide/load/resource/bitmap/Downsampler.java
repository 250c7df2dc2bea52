// Stand-in replacing Glide 4.4.0's Downsampler: decodes image streams with BitmapFactory, sampled and
// scaled for the requested size and turned upright; with IS_USE_THUMB set, a JPEG that carries an
// EXIF thumbnail is decoded from that thumbnail instead (read by ThumbnailImageJPEG).
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class Downsampler {
    public static final Option<DecodeFormat> DECODE_FORMAT = Option.memory(
            "com.bumptech.glide.load.resource.bitmap.Downsampler.DecodeFormat", DecodeFormat.DEFAULT);
    public static final Option<DownsampleStrategy> DOWNSAMPLE_STRATEGY = Option.memory(
            "com.bumptech.glide.load.resource.bitmap.Downsampler.DownsampleStrategy", DownsampleStrategy.DEFAULT);
    // Accepted for Glide's callers; bitmaps are always decoded to software configs here.
    public static final Option<Boolean> ALLOW_HARDWARE_CONFIG = Option.memory(
            "com.bumptech.glide.load.resource.bitmap.Downsampler.AllowHardwareDecode");
    public static final Option<Boolean> IS_USE_THUMB = Option.memory(
            "com.bumptech.glide.load.resource.bitmap.Downsampler.IsUseThumb", false);
    private static final int MARK_POSITION = 10 * 1024 * 1024;
    private static final DecodeCallbacks EMPTY_CALLBACKS = new DecodeCallbacks() {
        @Override
        public void onObtainBounds() {
        }

        @Override
        public void onDecodeComplete(BitmapPool bitmapPool, Bitmap downsampled) {
        }
    };

    private final List<ImageHeaderParser> parsers;
    private final BitmapPool bitmapPool;
    private final ArrayPool byteArrayPool;

    public Downsampler(List<ImageHeaderParser> parsers, DisplayMetrics displayMetrics, BitmapPool bitmapPool,
            ArrayPool byteArrayPool) {
        this.parsers = parsers;
        this.bitmapPool = bitmapPool;
        this.byteArrayPool = byteArrayPool;
    }

    public boolean handles(InputStream is) {
        return true;
    }

    public boolean handles(ByteBuffer byteBuffer) {
        return true;
    }

    public Resource<Bitmap> decode(InputStream is, int outWidth, int outHeight, Options options) throws IOException {
        return decode(is, outWidth, outHeight, options, EMPTY_CALLBACKS);
    }

    public Resource<Bitmap> decode(InputStream is, int requestedWidth, int requestedHeight, Options options,
            DecodeCallbacks callbacks) throws IOException {
        DecodeFormat format = options.get(DECODE_FORMAT);
        DownsampleStrategy strategy = options.get(DOWNSAMPLE_STRATEGY);
        is.mark(MARK_POSITION);
        ImageHeaderParser.ImageType type = ImageHeaderParserUtils.getType(parsers, is, byteArrayPool);
        is.reset();
        Bitmap.Config config = format == DecodeFormat.PREFER_RGB_565 && !type.hasAlpha()
                ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        Bitmap result = null;
        if (Boolean.TRUE.equals(options.get(IS_USE_THUMB)) && type == ImageHeaderParser.ImageType.JPEG) {
            Pair<byte[], Integer> thumb = ThumbnailImageJPEG.hasThumbnailImage(is)
                    ? ThumbnailImageJPEG.getThumbnailImageAfterCheckWithRotation(is) : null;
            is.reset();
            if (thumb != null && thumb.first != null) {
                Bitmap decoded = decodeSampled(new ByteArrayInputStream(thumb.first), 0, requestedWidth,
                        requestedHeight, strategy, config, EMPTY_CALLBACKS, false);
                result = decoded == null || thumb.second == null || thumb.second == 0
                        ? decoded : TransformationUtils.rotateImage(decoded, thumb.second);
            }
        }
        if (result == null) {
            int orientation = ImageHeaderParserUtils.getOrientation(parsers, is, byteArrayPool);
            is.reset();
            Bitmap decoded = decodeSampled(is, TransformationUtils.getExifOrientationDegrees(orientation),
                    requestedWidth, requestedHeight, strategy, config, callbacks, true);
            if (decoded != null) {
                result = TransformationUtils.rotateImageExif(bitmapPool, decoded, orientation);
                if (result != decoded) {
                    bitmapPool.put(decoded);
                }
            }
        }
        return BitmapResource.obtain(result, bitmapPool);
    }

    // Decodes with the power-of-two sample size the strategy allows, then (when exact) scales to
    // the strategy's size. degrees is the rotation still to come, so 90 and 270 swap the sides.
    private Bitmap decodeSampled(InputStream is, int degrees, int requestedWidth, int requestedHeight,
            DownsampleStrategy strategy, Bitmap.Config config, DecodeCallbacks callbacks, boolean exact)
            throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        is.mark(MARK_POSITION);
        BitmapFactory.decodeStream(is, null, bounds);
        is.reset();
        int srcWidth = bounds.outWidth;
        int srcHeight = bounds.outHeight;
        if (degrees == 90 || degrees == 270) {
            srcWidth = bounds.outHeight;
            srcHeight = bounds.outWidth;
        }
        int targetWidth = requestedWidth == Target.SIZE_ORIGINAL ? srcWidth : requestedWidth;
        int targetHeight = requestedHeight == Target.SIZE_ORIGINAL ? srcHeight : requestedHeight;
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inPreferredConfig = config;
        int outWidth = srcWidth;
        int outHeight = srcHeight;
        if (srcWidth > 0 && srcHeight > 0 && targetWidth > 0 && targetHeight > 0) {
            float scale = strategy.getScaleFactor(srcWidth, srcHeight, targetWidth, targetHeight);
            outWidth = Math.max(1, Math.round(scale * srcWidth));
            outHeight = Math.max(1, Math.round(scale * srcHeight));
            int widthFactor = srcWidth / outWidth;
            int heightFactor = srcHeight / outHeight;
            int factor = strategy.getSampleSizeRounding(srcWidth, srcHeight, targetWidth, targetHeight)
                    == DownsampleStrategy.SampleSizeRounding.MEMORY
                    ? Math.max(widthFactor, heightFactor) : Math.min(widthFactor, heightFactor);
            decode.inSampleSize = Math.max(1, Integer.highestOneBit(factor));
        }
        callbacks.onObtainBounds();
        // No pooled bitmap is passed as inBitmap, so every decode allocates a new bitmap and the
        // pool only receives bitmaps that are given up; Glide's own Downsampler reuses a bitmap
        // from the BitmapPool when it can.
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, decode);
        callbacks.onDecodeComplete(bitmapPool, bitmap);
        boolean swapped = degrees == 90 || degrees == 270;
        int scaledWidth = swapped ? outHeight : outWidth;
        int scaledHeight = swapped ? outWidth : outHeight;
        if (exact && bitmap != null && srcWidth > 0 && (bitmap.getWidth() != scaledWidth || bitmap.getHeight() != scaledHeight)) {
            // Glide reaches the exact size while decoding by setting inDensity and
            // inTargetDensity; this stub decodes at the sampled size and then makes a second,
            // scaled copy with createScaledBitmap.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            if (scaled != bitmap) {
                bitmapPool.put(bitmap);
            }
            return scaled;
        }
        return bitmap;
    }

    public interface DecodeCallbacks {
        void onObtainBounds();

        void onDecodeComplete(BitmapPool bitmapPool, Bitmap downsampled) throws IOException;
    }
}
