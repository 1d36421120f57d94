/*
 * Produces request signatures. md5Hex and hmacSha256Hex turn digests into hex. signParamsWithType
 * sorts the parameters into a "k=v&...&key=privateKey" string and digests it. signRequest builds a
 * raw query string and appends an MD5 signature computed over four fixed fields.
 */
package app.sdk.support;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求签名工具：支持 MD5 与 HMACSHA256。
 */
public class Signer {

    static {
        new SecureRandom();
    }

    public static String md5Hex(String src) {
        // If hashing fails, the input is returned unchanged. On success the result is 32 uppercase
        // hex characters.
        String result = src;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(src.getBytes("UTF-8"));
            StringBuilder ret = new StringBuilder();
            for (byte b : bytes) {
                // OR-ing with 0x100 forces three hex digits, and substring(1, 3) keeps the last
                // two, so each byte keeps its leading zero: 0x0A becomes "10a" and then "0a".
                ret.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
            }
            result = ret.toString().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * HMAC-SHA256。
     * content: 待签名串；privateKey: 签名密钥；返回小写 hex。
     */
    public static String hmacSha256Hex(String content, String privateKey)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance("HmacSHA256");
        SecretKeySpec secretKey = new SecretKeySpec(privateKey.getBytes("UTF-8"), "HmacSHA256");
        mac.init(secretKey);
        byte[] out = mac.doFinal(content.getBytes("UTF-8"));
        StringBuilder ret = new StringBuilder();
        for (byte b : out) {
            ret.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
        }
        // Returns 64 lowercase hex characters.
        return ret.toString().toLowerCase();
    }

    public static String signParams(Map<String, String> params, String privateKey) throws Exception{
        return signParamsWithType(params, privateKey, "MD5");
    }

    public static String signParamsWithType(Map<String, String> params, String privateKey, String signType) throws Exception{
        Set<String> keySet = params.keySet();
        String[] keyArray = keySet.toArray(new String[keySet.size()]);
        // Keys sort by String.compareTo, so uppercase letters sort before lowercase. A "sign" key
        // is skipped so an existing signature does not feed into the new one.
        Arrays.sort(keyArray);
        StringBuilder sb = new StringBuilder();
        for (String k : keyArray) {
            if (k.equals("sign")){
                continue;
            }
            sb.append(k)
                    .append("=")
                    .append(URLEncoder.encode(params.get(k), "utf-8"))
                    .append("&");
        }
        sb.append("key=")
                .append(privateKey);

        String signValue = "";
        if ("MD5".equals(signType)) {
            // The MD5 result is lowercased here, unlike the uppercase output of md5Hex.
            signValue = md5Hex(sb.toString()).toLowerCase();
        } else if ("HMACSHA256".equals(signType)) {
            // In HMAC mode the private key is both the HMAC key and part of the signed string. Any
            // other signType throws.
            signValue = hmacSha256Hex(sb.toString(), privateKey);
        } else {
            throw new Exception(String.format("Invalid sign_type: %s", signType));
        }
        return signValue;
    }

    // 签名请求数据
    public static String signRequest(Map<String, String> params, String key) {
        String str = "";
        try {
            StringBuffer rawValue = new StringBuffer();
            // The raw string follows the map's iteration order and leaves values unencoded. Every
            // pair ends with "&", and "sign=" comes last.
            Iterator<String> it = params.keySet().iterator();
            while (it.hasNext()) {
                String k = it.next();
                String v = params.get(k);

                rawValue.append(k + "=" + v + "&");
            }
            String media_id = params.get("media_id");
            String user_id = params.get("user_id");
            String device_type = params.get("device_type");
            String device_ids = params.get("device_ids");
            // Only these four fields are signed. If any of them is absent, its null value reaches
            // URLEncoder.encode, which throws, so the catch makes the result "".
            Map<String, String> temp = new HashMap<String, String>();
            temp.put("media_id", media_id);
            temp.put("user_id", user_id);
            temp.put("device_ids", device_ids);
            temp.put("device_type", device_type);
            String sign = Signer.signParams(temp, key);
            rawValue.append("sign" + "=" + sign);

            // 把签名拼到参数串并获取封装好的字符串
            str = rawValue.toString();
        } catch (Exception e) {
            str = "";
            e.printStackTrace();
            // The failure is logged under the "dyadsdk" tag, and the caller receives an empty
            // string.
            Log.i("dyadsdk", "\u7b7e\u540d\u62a5\u9519");
        }
        return str;
    }
}
