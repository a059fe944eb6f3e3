/*
 * URL form-encodes and decodes strings as UTF-8. For example, "a b&c" encodes to "a+b%26c", and
 * decoding turns "+" back into a space.
 */
package com.zentenix.sharelibrary.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL编码/解码（UTF-8）
 */
public class EncodeUtil {
    private static final String CHARSET = "UTF-8";

    public static String encode(String str) {
        try {
            return URLEncoder.encode(str, CHARSET);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available in Java, so the checked exception is rethrown unchecked
            // instead of being declared.
            throw new IllegalStateException(e);
        }
    }

    public static String decode(String str) {
        try {
            return URLDecoder.decode(str, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
