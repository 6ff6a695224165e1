/*
 * Signs content by appending a private key, encoding the text in the given charset and returning
 * its MD5 digest as lower-case hex, or null if MD5 is unavailable.
 */
package com.zaltetia.tools;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    
    //签名方法
    public static String getMD5Encoding(String content, String privateKey, String input_charset){
        content = content + privateKey;
        MessageDigest md5;
        String s = null;
        byte[] input = null;
        try {
                 input = content.getBytes(input_charset);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(input);
            byte[] tmp = md5.digest();
            
            StringBuffer sb = new StringBuffer();
            for (byte b : tmp) {
                // For a byte, %x prints its unsigned 8-bit value, so -1 gives "ff". A value below
                // 16, such as 10, gives "a" and is padded to "0a", which makes 32 characters for
                // the 16-byte digest.
                String test = String.format("%x", b);
                if (test.length() < 2) {
                    sb.append("0");
                    sb.append(test);
                } else {
                    sb.append(test);
                }
                
            }
            s = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return s;
    }
}
