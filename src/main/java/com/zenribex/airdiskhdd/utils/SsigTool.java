/*
 * Builds a short request signature. getSsig joins the request fields with newlines in a fixed
 * order and passes the text to HmacSHA1Encrypt, which signs it with a static key. getSsig then
 * Base64-encodes the result and keeps only ten characters.
 */
package com.zenribex.airdiskhdd.utils;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import me.yokeyword.fragmentation.kit.Codec;

public class SsigTool {
    /**
     * MAC算法可选以下多种算法
     * <p>
     * <pre>
     * HmacMD5
     * HmacSHA1
     * HmacSHA256
     * </pre>
     */
    private static final String MAC_NAME = "HmacSHA1";

    /**
     * 编码格式
     */
    private static final String ENCODING = "UTF-8";

    /**
     * The UTF-8 bytes of this string are the HMAC key for every signature, so equal fields give
     * equal signatures.
     */
    private static String licence = "YOUR_LICENCE_KEY";
    /**
     * 此算法对待签名的字段按固定顺序拼接后进行HmacSHA1签名，并不是真正的加密；
     *
     * @param reqMethod
     * @param reqContent 未参与签名，对应位置为空行
     * @param reqType
     * @param date
     * @param resource
     * @return 签名的base64字符串第5到15位，出错时为null
     */
    public static String getSsig(String reqMethod, String reqContent, String reqType, String date, String resource) {
        // A null field is appended as the text null rather than failing.
        StringBuilder sb = new StringBuilder();

        sb.append(reqMethod).append("\n");
        sb.append("").append("\n");
        sb.append(reqType).append("\n");
        sb.append(date).append("\n");
        sb.append(resource);
        String sourceStr = sb.toString();

        String base64Str = null;
        try {
            byte[] signData = HmacSHA1Encrypt(sourceStr, licence);
            base64Str = Codec.BASE64.encodeToString(signData);

            //取base64字符串的子串
            base64Str = base64Str.substring(5, 15);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return base64Str;
    }

    private static byte[] HmacSHA1Encrypt(String encryptText, String encryptKey)
            throws Exception {
        byte[] data = encryptKey.getBytes(ENCODING);
        // 根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称
        SecretKey secretKey = new SecretKeySpec(data, MAC_NAME);
        // 生成一个指定 Mac 算法 的 Mac 对象
        Mac mac = Mac.getInstance(MAC_NAME);
        // 用给定密钥初始化 Mac 对象
        mac.init(secretKey);

        byte[] text = encryptText.getBytes(ENCODING);
        // 完成 Mac 操作
        return mac.doFinal(text);
    }
}
