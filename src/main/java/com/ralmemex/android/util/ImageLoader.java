/*
 * Wraps the library's singleton loader behind static methods. The class shares its simple name
 * with the library's loader, so the library type is always written in full. The loader is
 * initialised once per process; later init calls find it initialised and return.
 */
package com.ralmemex.android.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Static front for Universal-Image-Loader. If init was not called yet, the first load initialises
 * it with the view's context.
 */
public class ImageLoader {

    public static void init(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader loader =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            // The application context is used so the loader keeps no reference to an Activity.
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public static void load(String url, ImageView imageView) {
        displayImage(url, imageView, 0, 0);
    }

    /**
     * loadingRes shows while loading, errorRes when the url is empty or the load fails; 0 means
     * none.
     */
    public static void displayImage(String url, ImageView imageView, int loadingRes, int errorRes) {
        init(imageView.getContext());
        // Built on every call; images are cached both in memory and on disk, so a repeated url can
        // be served from cache.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingRes)
                .showImageForEmptyUri(errorRes)
                .showImageOnFail(errorRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
