// Stand-in for the MVP kit's Codec: BASE64 encoding (standard alphabet, no line breaks).
package me.yokeyword.fragmentation.kit;

import android.util.Base64;

public class Codec {
    public static final Base64Codec BASE64 = new Base64Codec();

    public static class Base64Codec {
        public String encodeToString(byte[] data) {
            return Base64.encodeToString(data, Base64.NO_WRAP);
        }
    }
}
