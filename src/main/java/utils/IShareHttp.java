/*
 * Static helpers that send GET and POST requests through OkHttpUtils and pass the results to
 * HttpCallback or IShareCallback2, plus helpers that load and shrink images. Most request methods
 * build the URL by joining the given url, Url.PARAMDEFAULT and a param string with
 * ShareUtils.plusString. They send the shared static headers map unless the caller passes its own.
 * String variants parse the JSON body and report success only when its status field is "1",
 * otherwise calling onMoreError with the activity stored by setContext, while Response variants
 * pass the raw response through.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.peltebex.ishare.R;
import com.peltebex.ishare.http.HttpCallback;
import com.zentenix.sharelibrary.config.AppConfig;
import com.zentenix.sharelibrary.okhttp.OkHttpUtils;
import com.zentenix.sharelibrary.okhttp.callback.Callback;
import com.zentenix.sharelibrary.okhttp.callback.IShareCallback2;
import com.zentenix.sharelibrary.parsejson.ParseJsonData;
import com.zentenix.sharelibrary.utils.Debug;
import com.zentenix.sharelibrary.utils.ShareUtils;
import com.zentenix.sharelibrary.utils.glide.GlideUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class IShareHttp {
    public static final String Tag = IShareHttp.class.getSimpleName();
    /**
     * Shared, mutable default headers used by every overload that takes no headers argument;
     * getmemberHeaderImage adds a token entry here, so each later default-header request also
     * sends it.
     */
    public static Map<String, String> headers = new HashMap<>();
    /**
     * Handed to onMoreError on failed status checks; it stays null until setContext is called.
     */
    private static Activity mContext;
    /**
     * Rebuilt on each getmemberHeaderImage call; the local newUrl variables in the request methods
     * shadow it.
     */
    private static StringBuffer newUrl;

    static {
        // Filled once when the class loads, before any request method can read the map.
        headers.put("Accept-Encoding", "gzip");
        headers.put("Content-Type", "text/json;charset=UTF-8");
        headers.put("charset", "UTF-8");
    }

    public static void setContext(Activity context) {
        mContext = context;
    }

    public static void postString(String url, String param, final HttpCallback<String> callback) {
        postString(url, headers, param, callback);
    }

    public static void postString(String url, Map<String, String> headers, String param, final HttpCallback<String> callback) {
        // The param string goes into the URL, not the request body, so each POST here carries no
        // form fields of its own.
        String newUrl = ShareUtils.plusString(url, Url.PARAMDEFAULT, param);
        OkHttpUtils.post().url(newUrl).headers(headers).build().execute(new Callback<String>() {
            public String parseNetworkResponse(Response response) throws Exception {
                return response.body().string();
            }

            // The first argument is null here, while the getResponse overloads pass the exception
            // message instead.
            public void onError(Call call, Exception e) {
                Debug.log(" onError is called and exception " + e.toString());
                if (callback != null) {
                    callback.onError(null, call, e);
                }
            }

            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("rt");
                    Debug.log(" postString is called and response is " + response + " and result is" + result);
                    // Success is only the string "1" in "rt". If "rt" is missing, getString throws
                    // and the catch below hands the error to onMoreError.
                    if (!"1".equals(result)) {
                        if (callback != null) {
                            callback.onMoreError(IShareHttp.mContext, result);
                        }
                    } else if (callback != null) {
                        callback.onSuccess(response);
                    }
                } catch (Exception e) {
                    Debug.log(" onResponse and exception is " + e.toString());
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onMoreError(IShareHttp.mContext, e.toString());
                    }
                }
            }
        });
    }

    /**
     * The url is used as given, without Url.PARAMDEFAULT, and the file is sent as a part named
     * "file". Callback is called without a null check, so a callback must be supplied.
     */
    public static void postFile(String url, Map<String, String> headers, File file, final IShareCallback2 callback) {
        OkHttpUtils.post().addFile("file", file.getName(), file).url(url).headers(headers).build().execute(new Callback<String>() {
            public String parseNetworkResponse(Response response) throws Exception {
                return response.body().string();
            }

            public void onError(Call call, Exception e) {
                callback.onError(call, e);
            }

            public void onResponse(String response) {
                callback.onSuccess(response);
            }
        });
    }

    public static void postResponse(String url, String param, final HttpCallback<Response> callback) {
        postResponse(url, headers, param, callback);
    }

    /**
     * The raw Response is handed over without reading its body or checking any status field;
     * reading it is up to the callback.
     */
    public static void postResponse(String url, Map<String, String> headers, String param, final HttpCallback<Response> callback) {
        OkHttpUtils.post().url(ShareUtils.plusString(url, Url.PARAMDEFAULT, param)).headers(headers).build().execute(new Callback<Response>() {
            public Response parseNetworkResponse(Response response) throws Exception {
                return response;
            }

            public void onError(Call call, Exception e) {
                if (callback != null) {
                    callback.onError(null, call, e);
                }
            }

            public void onResponse(Response response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        });
    }

    public static void postZip(String url, String param, boolean zip, final HttpCallback<String> callback) {
        postZip(url, headers, param, zip, callback);
    }

    /**
     * The zip flag decides whether getinput un-gzips the body before it is parsed as JSON.
     */
    public static void postZip(String url, Map<String, String> headers, String param, boolean zip, final HttpCallback<String> callback) {
        String newUrl = ShareUtils.plusString(url, Url.PARAMDEFAULT, param);
        Debug.log(" login Url = " + newUrl);
        OkHttpUtils.post().url(newUrl).headers(headers).build().execute(new Callback<String>() {
            public String parseNetworkResponse(Response response) throws Exception {
                // When getinput fails it returns an empty string, which makes the JSONObject
                // constructor below throw and so routes the failure to onMoreError.
                return IShareHttp.getinput(response.body().byteStream(), zip);
            }

            public void onResponse(String response) {
                try {
                    Debug.log("IShareHttp and postZip is called onResponse and response " + response);
                    String result = new JSONObject(response).getString("rt");
                    if (!"1".equals(result)) {
                        if (callback != null) {
                            callback.onMoreError(IShareHttp.mContext, result);
                        }
                    } else if (callback != null) {
                        callback.onSuccess(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onMoreError(IShareHttp.mContext, e.toString());
                    }
                }
            }

            public void onError(Call call, Exception e) {
                if (callback != null) {
                    callback.onError(null, call, e);
                }
            }
        });
    }

    public static void getResponseString(String url, String param, final HttpCallback<String> callback) {
        String newUrl = ShareUtils.plusString(url, Url.PARAMDEFAULT, param);
        Debug.log(" getResponseString is called and newUrl is " + newUrl);
        OkHttpUtils.get().url(newUrl).headers(headers).build().execute(new Callback<String>() {
            public String parseNetworkResponse(Response response) throws Exception {
                return response.body().string();
            }

            public void onError(Call call, Exception e) {
                Debug.log(" onError is called and exception " + e.toString());
                if (callback != null) {
                    callback.onError(null, call, e);
                }
            }

            // The status comes from "code", but "rt" overrides it when both are present. For
            // example, {"code":"0","rt":"1"} counts as success, and a body with neither field
            // leaves result null, which reaches onMoreError as null.
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = null;
                    if (!jsonObject.isNull("code")) {
                        result = jsonObject.getString("code");
                    }
                    if (!jsonObject.isNull("rt")) {
                        result = jsonObject.getString("rt");
                    }
                    Debug.log(" postString is called and response is " + response + " and result is" + result);
                    if (!"1".equals(result)) {
                        if (callback != null) {
                            callback.onMoreError(IShareHttp.mContext, result);
                        }
                    } else if (callback != null) {
                        callback.onSuccess(response);
                    }
                } catch (Exception e) {
                    Debug.log(" onResponse and exception is " + e.toString());
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onMoreError(IShareHttp.mContext, e.toString());
                    }
                }
            }
        });
    }

    /**
     * Only Url.PARAMDEFAULT is appended, and the body string goes to onSuccess without any status
     * check.
     */
    public static void getResponse(String url, Map<String, String> headers, final HttpCallback<String> callback) {
        OkHttpUtils.get().url(ShareUtils.plusString(url, Url.PARAMDEFAULT)).headers(headers).build().execute(new Callback<String>() {
            public String parseNetworkResponse(Response response) throws Exception {
                return response.body().string();
            }

            public void onError(Call call, Exception e) {
                if (callback != null) {
                    callback.onError(e.getMessage(), call, e);
                }
            }

            public void onResponse(String response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        });
    }

    /**
     * Uses the shared default headers and passes the raw Response through, like postResponse but
     * as a GET.
     */
    public static void getResponse(String url, String param, final HttpCallback<Response> callback) {
        String newUrl = ShareUtils.plusString(url, Url.PARAMDEFAULT, param);
        Debug.log(" getResponse is called and newUrl is " + newUrl);
        OkHttpUtils.get().url(newUrl).headers(headers).build().execute(new Callback<Response>() {
            public Response parseNetworkResponse(Response response) throws Exception {
                return response;
            }

            public void onError(Call call, Exception e) {
                if (callback != null) {
                    callback.onError(e.getMessage(), call, e);
                }
            }

            public void onResponse(Response response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        });
    }

    public static void getResponse(String url, Map<String, String> headers, String param, final HttpCallback<Response> callback) {
        // Unlike the other builders, Url.PARAMDEFAULT is not used; the param comes right after
        // url, followed by the appkey and Url.SIGN query fields.
        String newUrl = ShareUtils.plusString(url, param, "&appkey=YOUR_APP_KEY&sign=" + Url.SIGN);
        Log.i("0711", "getResponse is called and newUrl is " + newUrl);
        OkHttpUtils.get().url(newUrl).headers(headers).build().execute(new Callback<Response>() {
            public Response parseNetworkResponse(Response response) throws Exception {
                return response;
            }

            public void onError(Call call, Exception e) {
                if (callback != null) {
                    Log.i("MainActivity", " getResponse is called and onError exception " + e.toString());
                    callback.onError(e.getMessage(), call, e);
                }
            }

            public void onResponse(Response response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        });
    }

    public static void getResponse(String url, Map<String, String> headers, String param, final HttpCallback<Response> callback, int timeOut) {
        String newUrl = ShareUtils.plusString(url, param, "&appkey=YOUR_APP_KEY&sign=" + Url.SIGN);
        Log.i("0711", "getResponse is called and newUrl is " + newUrl);
        // A positive timeOut sets write, connect and read timeouts to the same value; zero or less
        // keeps the library defaults.
        if (timeOut > 0) {
            OkHttpUtils.get().url(newUrl).headers(headers).build().writeTimeOut(timeOut).connTimeOut(timeOut).readTimeOut(timeOut).execute(new Callback<Response>() {
                public Response parseNetworkResponse(Response response) throws Exception {
                    return response;
                }

                public void onError(Call call, Exception e) {
                    if (callback != null) {
                        Log.i("MainActivity", " getResponse is called and onError exception " + e.toString());
                        callback.onError(e.getMessage(), call, e);
                    }
                }

                public void onResponse(Response response) {
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                }
            });
            // Without this return the request would be sent a second time by the default-timeout
            // branch below.
            return;
        }
        OkHttpUtils.get().url(newUrl).headers(headers).build().execute(new Callback<Response>() {
            public Response parseNetworkResponse(Response response) throws Exception {
                return response;
            }

            public void onError(Call call, Exception e) {
                if (callback != null) {
                    Log.i("MainActivity", " getResponse is called and onError exception " + e.toString());
                    callback.onError(e.getMessage(), call, e);
                }
            }

            public void onResponse(Response response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        });
    }

    // Reads the whole stream into a string, un-gzipping it first when zip is set.
    private static String getinput(InputStream inputStream, boolean zip) {
        String s;
        try {
            byte[] bb = new byte[1024];
            // With zip false the stream is passed to ParseJsonData.ungzipInputStream as well,
            // which decides whether to wrap it.
            inputStream = ParseJsonData.ungzipInputStream(inputStream, zip);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while (true) {
                int len = inputStream.read(bb);
                if (len == -1) {
                    break;
                }
                baos.write(bb, 0, len);
            }
            baos.close();
            bb.clone();
            // Bytes are turned into text with the platform default charset.
            return baos.toString();
        } catch (Exception e) {
            e.printStackTrace();
            s = "";
        }
        return s;
    }

    public static void getmemberHeaderImage(Context context, ImageView imageview, String imageurl) {
        String token = AppConfig.getInstance().getToken();
        // With no token stored, nothing is loaded and the view keeps whatever it already shows.
        if (!TextUtils.isEmpty(token)) {
            headers.put("token", token);
            newUrl = new StringBuffer();
            // The image URL is Url.BASE_URL, then the given relative path, then Url.PARAMDEFAULTS.
            newUrl.append(Url.BASE_URL + imageurl + Url.PARAMDEFAULTS);
            // GlideUtils.getLoadHeader wraps the URL for the request, and the placeholder shows
            // until the image arrives.
            Glide.with(context).load(GlideUtils.getLoadHeader(newUrl.toString())).placeholder(R.drawable.ic_person_background).into(imageview);
            Log.d("IShareHttp", newUrl.toString());
        }
    }

    public Bitmap inScaled(InputStream in, int w) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds are read first, then the stream is read again from its start.
        in = new BufferedInputStream(in);
        // The mark limit lets the buffer grow to hold everything read by the bounds pass, so the
        // reset below can return to the start.
        in.mark(Integer.MAX_VALUE);
        BitmapFactory.decodeStream(in, null, options);
        try {
            in.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        // The sample size is the longer side divided by w, truncated; for a 3000x2000 image and w
        // of 800 that is 3.75, so 3, which BitmapFactory rounds down to the power of two 2. An
        // image whose longer side is under w gives 0, which the decoder treats as 1.
        options.inSampleSize = (int) (Math.max(imageHeight, imageWidth) * 1.0f / w);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeStream(in, null, options);
    }

    public static Bitmap compressImage(Bitmap image) {
        int options;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // This first encode at quality 100 only gives the loop a size to test.
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Quality drops by 10 per pass until the size in whole KiB is at most 200, or quality 0
        // was tried. Integer division lets up to 205,823 bytes pass: 205,823 / 1024 = 200. The
        // first pass re-encodes at quality 100.
        for (options = 100; baos.toByteArray().length / 1024 > 200 && options >= 0; options -= 10) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        // The result is decoded from the last JPEG bytes, so it carries JPEG loss and no alpha
        // channel.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
    }
}
