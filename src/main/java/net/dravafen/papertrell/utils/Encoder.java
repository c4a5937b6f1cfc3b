package net.dravafen.papertrell.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Encoder {

    /**
     * URL-encodes value as UTF-8, e.g. "a b&c" gives "a+b%26c".
     */
    public static String utf8Encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
