/*
 * Classifies a URL or file name as video, audio or image from the text after its last dot, checked
 * against three fixed extension lists. Video and audio need the extension as a whole token of that
 * suffix, while image accepts any substring.
 */
package com.bumptech.glide.util;

public class FileTypeUtil {
    //视频文件扩展
    public final static String[] Video_category = new String[]{"wmv", "asf", "asx", "rm", "rmvb", "mpg", "mpeg", "mpe", "3gp", "mov", "mp4", "m4v", "avi", "mkv", "flv", "f4v", "vob", "ts", "xv", "dat", "m2ts", "tp", "swf"};
    public final static String[] AudioExtendion = new String[]{"mp3", "m4a", "wav", "awb", "flac", "mid", "midi", "xmf", "rtttl", "rtx", "ota", "wma", "ra", "mka", "m3u", "pls", "3ga", "a52", "adt", "aif",
            "aiff", "aob", "ape", "caf", "dts", "it", "m4b", "mlp", "mod", "mpa", "mp1", "mp2", "mpc", "mpga", "oga", "ogg", "oma", "opus", "ram", "rmi", "s3m", "spx", "tta", "voc", "vqf", "w64", "wv", "xa", "xm", "aac"};
    public final static String[] ImageExtendion = new String[]{"png", "jpeg", "bmp", "jpg", "gif", "jpe", "jpeg2000"};

    /**
     * Takes the text after the last dot, lowercased and trimmed, and matches when it contains any
     * listed extension as a whole token, so "clip.m2ts" and "a.MP4?x=1" both match. A null url throws
     * NullPointerException.
     */
    public static boolean isVideoUrl(String url) {
        boolean ret = false;
        String dest_name = url;
        // Without a dot lastIndexOf gives -1, so index is 0 and the whole url is tested; a
        // trailing dot makes index equal the length, leaving dest_name as the raw url, lowercased
        // in the loop.
        int index = url.lastIndexOf(".")+1;
        if (index >= 0 && index < url.length()) {
            dest_name = url.substring(index, url.length()).toLowerCase().trim();
        }
        for (int i = 0; i < Video_category.length; i++) {
            if (containsExtension(dest_name.toLowerCase(), Video_category[i])) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    private static boolean containsExtension(String name, String ext) {
        // The extension must be bounded by non-alphanumerics or the string's ends, so "m2ts"
        // matches "m2ts" but not "ts", which "2" precedes. (?s) lets . cross line breaks. ext goes
        // in as regex text, so entries must hold no metacharacters.
        return name.matches("(?s).*(^|[^a-z0-9])" + ext + "([^a-z0-9]|$).*");
    }

    /**
     * Same suffix extraction and whole-token match as isVideoUrl, against AudioExtendion; e.g.
     * "song.OGG" yields "ogg" and matches, while an empty url yields false.
     */
    public static boolean isAudioUrl(String url) {
        boolean ret = false;
        String dest_name = url;
        int index = url.lastIndexOf(".")+1;
        if (index >= 0 && index < url.length()) {
            dest_name = url.substring(index, url.length()).toLowerCase().trim();
        }
        for (int i = 0; i < AudioExtendion.length; i++) {
            if (containsExtension(dest_name.toLowerCase(), AudioExtendion[i])) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public static boolean isImageUrl(String url) {
        boolean ret = false;
        String dest_name = url;
        int index = url.lastIndexOf(".")+1;
        if (index >= 0 && index < url.length()) {
            dest_name = url.substring(index, url.length()).toLowerCase().trim();
        }
        for (int i = 0; i < ImageExtendion.length; i++) {
            // Plain substring test, unlike the other two: "a.jpeg2000" already matches at "jpeg",
            // and "x.apng" matches through "png".
            if (dest_name.toLowerCase().contains(ImageExtendion[i])) {
                ret = true;
                break;
            }
        }
        return ret;
    }

}
