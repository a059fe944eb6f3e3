/*
 * Static helpers that turn raw server responses into usable values. ungzipInputStream unwraps one
 * or two gzip layers, getinput reads the resulting stream into a string, and the parse methods map
 * that JSON text onto beans with fastjson. Where a named nested object must be pulled out first,
 * org.json does that step. getRn builds on ParseToObject to reach the page object, and md5Encode
 * pairs MessageDigest with binToHex to produce hex digests. Several helpers catch their own errors
 * and return null or an empty string instead of throwing.
 */
package com.zentenix.sharelibrary.parsejson;

import com.alibaba.fastjson.JSON;
import com.zentenix.sharelibrary.bean.Page;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回数据解析类
 */
public class ParseJsonData {

    public List<Object> getParseData(String data) {
        List<Object> lists = new ArrayList<>();

        return lists;
    }

    /**
     * 得到未压缩的输入流
     *
     * @param inputStream 输入流
     * @param isGzip      是否为gzip压缩流
     * @throws IOException
     */
    public static InputStream ungzipInputStream(InputStream inputStream, boolean isGzip) throws IOException {
        // A null stream is returned as null, untouched.
        if (null != inputStream) {
            if (isGzip) {
                int magic;
                // GZIPInputStream reads and checks the gzip header in its constructor, so a body
                // that is not gzip fails here with an IOException.
                inputStream = new GZIPInputStream(inputStream);
                // Buffering adds mark/reset support, so the next two decompressed bytes can be
                // peeked at and then given back to whichever stream reads next.
                inputStream = new BufferedInputStream(inputStream);
                // 解压后若仍以gzip头开始，再解压一层
                inputStream.mark(2);
                byte[] b = new byte[2];
                int result = inputStream.read(b);
                inputStream.reset();
                // Bytes are combined low byte first to match GZIP_MAGIC, so a payload starting
                // 0x1f 0x8b gives 0x8b1f. If only one byte was read, b[1] stays 0 and the check
                // fails. An empty payload (result -1) is left as is.
                magic = (b[0] & 0xFF) | ((b[1] & 0xFF) << 8);
                if (result != -1 && magic == GZIPInputStream.GZIP_MAGIC) {
                    // Only one extra layer is unwrapped here.
                    inputStream = new GZIPInputStream(inputStream);
                }
            } else {
                // Not gzip: the stream is only buffered, and no bytes are changed.
                inputStream = new BufferedInputStream(inputStream);
            }
        }
        return inputStream;
    }

    /**
     * 读取输入流内容为字符串，失败时返回空字符串
     */
    public static String getinput(InputStream in, boolean isZip) {
        // Platform charset as in IShareCallback.getinput, but an empty string on any failure.
        String str;
        try {
            InputStream inputStream = ungzipInputStream(in, isZip);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int i = -1;
            byte bb[] = new byte[1024];
            while ((i = inputStream.read(bb)) != -1) {
                bos.write(bb, 0, i);
            }
            bos.close();
            bb.clone();

            str = bos.toString();
        } catch (Exception e) {
            str = "";
            e.printStackTrace();
        }
        return str;
    }

    /**
     * md5加密
     *
     * @param inStr 待加密的文本
     * @return 加密后的文本
     */
    public static String md5Encode(String inStr) {
        MessageDigest md5 = null;
        String result = null;
        // A null inStr fails in getBytes and, like any other error, yields an empty string rather
        // than null.
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] byteArray = inStr.getBytes("UTF-8");
            byte[] md5Bytes = md5.digest(byteArray);

            // MD5 gives 16 bytes, so a successful result is 32 lowercase hex characters.
            result = binToHex(md5Bytes);

        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            return "";
        }
        return result;
    }

    /**
     * 将字节数组转换成十六进制字符串
     */
    public static String binToHex(byte[] md) {
        StringBuffer strbuf = new StringBuffer("");
        for (int i = 0; i < md.length; i++) {
            int current_byte = md[i];
            // Java bytes are signed; adding 256 maps -1 to 255, which prints as "ff".
            if (current_byte < 0)
                current_byte = 256 + current_byte;

            // Pads values below 16 so every byte takes exactly two characters: 10 becomes "0a",
            // not "a". An empty array gives "".
            if (current_byte < 16) {
                strbuf.append("0");
            }
            strbuf.append(Integer.toHexString(current_byte));
        }
        return strbuf.toString();
    }

    /**
     * 服务器返回数据中指定字段解析为实体列表
     *
     * @param strs  json数据源
     * @param table json中的对象
     * @param t     泛型
     * @param <T>   泛型
     */
    public static <T> List<T> ParseToArray(String strs, String table, Class<T> t) {
        List<T> list = null;
        try {
            if (null != strs) {
                // Malformed JSON, or a field that is not an array, lands in the catch and the
                // method returns null; a null strs also returns null.
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(strs);
                String strsobj = jsonObject.getString(table);
                list = JSON.parseArray(strsobj, t);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 服务器返回数据解析为实体列表
     *
     * @param strs json数据源
     * @param t    泛型
     * @param <T>  泛型
     */
    public static <T> List<T> ParseToArray(String strs, Class<T> t) {
        List<T> list = null;
        if (null != strs) {
            // There is no try here, so a fastjson parse error reaches the caller; only a null strs
            // gives null.
            list = JSON.parseArray(strs, t);
        }
        return list;
    }

    /**
     * 服务器返回数据解析为JSONObject对象和实体
     *
     * @param strs  json数据源
     * @param table json中的对象
     * @param t     泛型
     * @param <T>   泛型
     */
    public static <T> T ParseToObject(String strs, String table, Class<T> t) {
        T obj = null;
        try {
            if (null != strs) {
                // org.json pulls out the named nested object and re-serializes it, so fastjson can
                // map it onto t. A missing key or a non-object value throws JSONException and
                // leaves obj null.
                JSONObject jsonObject = new JSONObject(strs);
                String strsobj = jsonObject.getJSONObject(table).toString();
                obj = JSON.parseObject(strsobj, t);
            }
        } catch (JSONException jsonerror) {
            jsonerror.printStackTrace();
        }
        return obj;
    }

    /**
     * 获取返回数据中的rt字段
     *
     * @param info 服务器数据源
     */
    public static String getResult(String info) {
        String result = "";
        try {
            // Returns "" when info is not JSON or has no "rt" field.
            result = new JSONObject(info).getString("rt");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取返回数据中page对象的rn字段
     *
     * @param info 服务器数据源
     */
    public static String getRn(String info) {
        // null when info holds no page object, as ParseToObject then returns null.
        Page page = ParseToObject(info, "page", Page.class);
        return page == null ? null : page.rn;
    }
}
