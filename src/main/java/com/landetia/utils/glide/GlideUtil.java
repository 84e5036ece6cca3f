/*
 * Loads images into views with Glide by pairing one RequestOptions set with a source, which is a
 * URL string, a resource id or a MyGlideUrl. Each set holds a placeholder and error drawable,
 * scaling, an optional transformation or size, and disk caching of ALL. Most methods start from
 * the context returned by DNJApplication.getContext(), and several cast it to Activity, so that
 * context must be an Activity when they are called. getOptions and getTarget are shared by
 * glideTarget and glideTokenUrl, and getTarget writes into a GlideFrameLayout. glideBitmap instead
 * hands the decoded Bitmap to a BitmapCallBack.
 */
package com.landetia.utils.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.landetia.DNJApplication;
import com.landetia.dutils.R;
import com.landetia.utils.glide.transformation.CircleTransformation;
import com.landetia.utils.glide.transformation.RadiusTransformation;
import com.landetia.views.GlideFrameLayout;

/**
 * 图片工具类
 */
public class GlideUtil {
    /**
     * Receives the outcome of glideBitmap: success with the decoded Bitmap, or fail with the error
     * drawable.
     */
    public interface BitmapCallBack {
        /**
         * errorDrawable can be null, because glideBitmap sets no error image.
         */
        void fail(Drawable errorDrawable);

        void success(Bitmap bitmap, Transition<? super Bitmap> transition);
    }

    /**
     * Builds a new instance on each call, using the default avatar for both placeholder and error;
     * DiskCacheStrategy.ALL keeps both the source data and the transformed result on disk.
     */
    private static RequestOptions getOptions() {
        return new RequestOptions()
                .placeholder(R.mipmap.icon_default_avatar)
                .error(R.mipmap.icon_default_avatar)
                .centerCrop()
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    /**
     * Wraps a GlideFrameLayout so that a finished, failed or cleared load sets its inner ImageView
     * and hides its bar with GONE.
     */
    private static CustomViewTarget<GlideFrameLayout, Drawable> getTarget(final GlideFrameLayout target) {
        return new CustomViewTarget<GlideFrameLayout, Drawable>(target) {
            @Override
            protected void onResourceCleared(Drawable placeholder) {
                // A null placeholder returns early, leaving both the bar and the current image as
                // they were.
                if (placeholder == null) return;
                view.setBarVisible(View.GONE);
                view.getImageView().setImageDrawable(placeholder);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // Uses the same null guard: with no error drawable, the bar stays in its current
                // state.
                if (errorDrawable == null) return;
                view.setBarVisible(View.GONE);
                view.getImageView().setImageDrawable(errorDrawable);
            }

            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                view.setBarVisible(View.GONE);
                view.getImageView()
                        .setImageDrawable(resource);
            }
        };
    }
    /**
     * glide的默认设置用申请库
     *
     * @param imageView
     * @param url
     */
    public static void glideContext(ImageView imageView, String url) {
        // Uses the same values as getOptions, built inline.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.icon_default_avatar)
                .error(R.mipmap.icon_default_avatar)
                .centerCrop()
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // Glide.with ties the request to the lifecycle of the context it is given, here whatever
        // DNJApplication.getContext() returns.
        Glide.with(DNJApplication.getContext())
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * glide的默认设置用与透传的activity
     *
     * @param imageView
     * @param url
     */
    public static void glideActivity(ImageView imageView, String url) {
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.icon_default_avatar)
                .error(R.mipmap.icon_default_avatar)
                .centerCrop()
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // The cast throws ClassCastException unless DNJApplication.getContext() returns an
        // Activity at this point.
        Glide.with((Activity) DNJApplication.getContext())
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * 自定义占位符
     *
     * @param imageView
     * @param url
     */
    public static void glide(int resourceId, ImageView imageView, String url) {
        // resourceId serves as both the placeholder and the error image, so the same picture stays
        // shown when the URL fails to load.
        RequestOptions options = new RequestOptions()
                .placeholder(resourceId)
                .error(resourceId)
                .centerCrop()
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(DNJApplication.getContext())
                .load(url)
                .apply(options)
                .into(imageView);
    }


    /**
     * 加载资源文件
     *
     * @param imageView
     */
    public static void glideResource(ImageView imageView, int source) {
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.icon_default_avatar)
                .error(R.mipmap.icon_default_avatar)
                .centerCrop()
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // source is a resource id, and Glide loads an int as an app resource.
        Glide.with(DNJApplication.getContext())
                .load(source)
                .apply(options)
                .into(imageView);
    }


    public static void glideAvatar(ImageView imageView, String url) {
        // Matches glideContext except that the doctor avatar is the placeholder and error image.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.icon_doctor_avatar)
                .error(R.mipmap.icon_doctor_avatar)
                .centerCrop()
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(DNJApplication.getContext())
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * 图片
     *
     * @param imageView
     * @param url
     */
    public static void glideImg(ImageView imageView, String url) {
        // Uses the general picture drawable instead of an avatar, with centerInside added after
        // centerCrop and fitCenter.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.img_common_pic)
                .error(R.drawable.img_common_pic)
                .centerCrop()
                .fitCenter()
                .centerInside()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(DNJApplication.getContext())
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * 图片
     *
     * @param imageView
     * @param url
     */
    public static void glideBigImg(ImageView imageView, String url) {
        // SIZE_ORIGINAL decodes at the image's own pixel size rather than the view's, and
        // PREFER_RGB_565 uses 2 bytes per pixel instead of 4, so a 4000x3000 picture takes about
        // 24 MB rather than 48 MB, with no alpha channel.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.img_common_pic)
                .error(R.drawable.img_common_pic)
                .centerCrop()
                .fitCenter()
                .centerInside()
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(DNJApplication.getContext())
                .load(url)
                .apply(options)
                .into(imageView);
    }


    /**
     * 加载圆形图片 传入url
     *
     * @param imageView
     * @param url
     */
    public static void glideCircle(ImageView imageView, String url) {
        // CircleTransformation is passed through transforms, the varargs form; the resource
        // overload below uses transform with a single one.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.icon_default_avatar)
                .error(R.mipmap.icon_default_avatar)
                .centerCrop()
                .fitCenter()
                .transforms(new CircleTransformation())
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with((Activity) DNJApplication.getContext())
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * 加载圆形图片 传入资源文件
     *
     * @param imageView
     */
    public static void glideCircle(ImageView imageView, int source) {
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.icon_default_avatar)
                .error(R.mipmap.icon_default_avatar)
                .centerCrop()
                .fitCenter()
                .transform(new CircleTransformation())
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(DNJApplication.getContext())
                .load(source)
                .apply(options)
                .into(imageView);
    }


    /**
     * 圆角处理 传入url
     *
     * @param imageView
     * @param url
     */
    public static void glideRadius(ImageView imageView, String url, int radius) {
        // radius is passed straight to RadiusTransformation, which sets its unit and range.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.icon_default_avatar)
                .error(R.mipmap.icon_default_avatar)
                .centerCrop()
                .fitCenter()
                .transforms(new RadiusTransformation(radius))
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with((Activity) DNJApplication.getContext())
                .load(url)
                .apply(options)
                .into(imageView);
    }


    /**
     * 圆角处理 传入资源文件
     *
     * @param imageView
     * @param souce
     */
    public static void glideRadius(ImageView imageView, int souce, int radius) {
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.icon_default_avatar)
                .error(R.mipmap.icon_default_avatar)
                .centerCrop()
                .fitCenter()
                .transform(new RadiusTransformation(radius))
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(DNJApplication.getContext())
                .load(souce)
                .apply(options)
                .into(imageView);
    }

    /**
     * 固定大小
     *
     * @param img
     * @param url
     * @param width
     * @param heigth
     */
    public static void glideSize(ImageView img, String url, int width, int heigth) {
        // override makes Glide decode to width by heigth pixels instead of measuring the
        // ImageView, so a 200 by 100 request decodes to that size.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.icon_default_avatar)
                .error(R.mipmap.icon_default_avatar)
                .centerCrop()
                .fitCenter()
                .override(width, heigth)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(DNJApplication.getContext())
                .load(url)
                .apply(options)
                .into(img);
    }


    /**
     * 自定义target
     *
     * @param target
     * @param resid
     */
    public static void glideTarget(GlideFrameLayout target, int resid) {
        // Loading through getTarget means the frame layout's bar is hidden once the resource or
        // error drawable is set.
        Glide.with(DNJApplication.getContext())
                .load(resid)
                .apply(getOptions())
                .into(getTarget(target));
    }

    /**
     * 加载带token的url，缓存时忽略token
     * @param img
     * @param url
     */
    public static void glideTokenUrl(ImageView img, String url) {
        // MyGlideUrl sends the full URL, token included, but drops the token from its cache key,
        // so one image fetched with different tokens maps to a single cache entry; this method
        // also needs the context to be an Activity.
        Glide.with((Activity) DNJApplication.getContext())
                .load(new MyGlideUrl(url))
                .apply(getOptions())
                .into(img);
    }

    /**
     * 缓存key中去掉token参数的GlideUrl
     */
    private static class MyGlideUrl extends GlideUrl {
        private String mUrl;

        /**
         * super(url) keeps the full URL, token included, for the actual request.
         */
        MyGlideUrl(String url) {
            super(url);
            mUrl = url;
        }

        @Override
        public String getCacheKey() {
            // With no token, findTokenParam returns an empty string, and replacing an empty string
            // with an empty string leaves the key as the whole URL.
            return mUrl.replace(findTokenParam(), "");
        }

        // 去掉token参数
        private String findTokenParam() {
            String tokenParam = "";
            // "?token=" is tried first, and "&token=" only when there is no "?token="; either
            // index points at the separator before "token".
            int tokenKeyIndex = mUrl.indexOf("?token=") >= 0 ? mUrl.indexOf("?token=")
                    : mUrl.indexOf("&token=");
            if (tokenKeyIndex != -1) {
                int nextAndIndex = mUrl.indexOf("&", tokenKeyIndex + 1);
                if (nextAndIndex != -1) {
                    tokenParam = mUrl.substring(tokenKeyIndex + 1, nextAndIndex + 1);
                } else {
                    tokenParam = mUrl.substring(tokenKeyIndex);
                }
            }
            return tokenParam;
        }
    }

    /**
     * 获取到bitmap
     * @param context
     * @param url
     * @param callBack
     */
    public static void glideBitmap(Context context, String url, BitmapCallBack callBack) {
        // Uses the caller's context rather than DNJApplication's, and asBitmap so the result is a
        // Bitmap rather than a Drawable; no options are applied, so there is no placeholder or
        // error image.
        Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // With a null callBack the load still runs, but its result is ignored.
                if (callBack != null)
                    callBack.success(resource, transition);
            }


            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // super runs first, then the failure is passed on to the callback.
                super.onLoadFailed(errorDrawable);
                if (callBack != null)
                    callBack.fail(errorDrawable);
            }
        });
    }
}
