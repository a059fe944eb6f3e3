/*
 * Glide helpers for loading images behind a token header, and for loading avatars whose cache
 * entry depends on a version value from AppConfig.
 */
package com.zentenix.sharelibrary.utils.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.signature.StringSignature;
import com.zentenix.sharelibrary.R;
import com.zentenix.sharelibrary.config.AppConfig;

import java.io.File;

/**
 * Glide加载图片
 */
public class GlideUtils {

    /** 带token请求头的图片地址 */
    public static GlideUrl getLoadHeader(String url) {
        // The token is read once, when this GlideUrl is built, and is not re-read for each
        // request.
        return new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("token", AppConfig.getInstance().getToken()).build());
    }

    /** 加载头像 */
    public static void loadHeaderByGlideUrl(Context context, GlideUrl url, ImageView imageView) {
        // Changing AppConfig's avatar sign changes the cache key, so a new avatar is fetched
        // instead of the cached one. The placeholder shows until the image loads.
        Glide.with(context).load(url).signature(new StringSignature(String.valueOf(AppConfig.getInstance().getAvatarSign())))
                .placeholder(R.drawable.ic_person_background).into(imageView);
    }

    public static void load(Context context, File file, ImageView imageView) {
        Glide.with(context).load(file).into(imageView);
    }
}
