/*
 * Loads remote images through a Volley ImageLoader into ImageViews, view backgrounds or plain
 * callbacks, and supplies a byte-bounded bitmap memory cache for that loader. The single shared
 * instance starts empty: imageLoader, requestQueue, memoryCache and context are public fields that
 * callers must fill in before loading. While imageLoader is null, every load only logs a warning.
 * Each load tags the target view with its URL, and the listener applies a bitmap only if the tag
 * still equals the response's request URL. This keeps a view reused for another URL from being
 * overwritten by an older response.
 */
package cn.elreza.ko.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import android.util.LruCache;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import cn.elreza.ko.log.Logger;

public class ImageManager {
    public static final Logger LOGGER = Logger.getLogger(ImageManager.class);
    /**
     * Created eagerly when the class loads; the private constructor leaves every field null.
     */
    private static ImageManager INSTANCE = new ImageManager();
    public ImageLoader imageLoader;
    public RequestQueue requestQueue;

    public BitmapLruCache memoryCache;

    public Context context;

    private ImageManager() {
    }

    public static ImageManager getInstance() {
        return INSTANCE;
    }

    /**
     * Shared by loadImage, loadImageWithPlaceholder and loadImageWithCallback. A maxWidth and
     * maxHeight of 0 ask Volley for the image without a size limit.
     */
    private void loadImageInternal(final String url, final ImageView imageView, final int defaultImageResId, final int errorImageResId, final ImageCallback callback, int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {


        if (imageLoader != null) {
            ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
                // Volley may call this at once with a null bitmap while the request is still in
                // flight, and that is when the default resource is shown; a later call carries the
                // bitmap.
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response.getBitmap() != null) {
                        // A null or different tag means a newer load for this view, or an
                        // empty-URL call, has taken over, so the bitmap is not applied; the
                        // callback below still runs.
                        if (imageView != null && imageView.getTag() != null && !TextUtils.isEmpty(response.getRequestUrl()) && imageView.getTag().equals(response.getRequestUrl())) {
                            imageView.setImageBitmap(response.getBitmap());

                        }
                    } else {
                        if (defaultImageResId != 0 && imageView != null) {
                            imageView.setImageResource(defaultImageResId);
                        }
                    }
                    if (callback != null) {
                        callback.onResponse(response, isImmediate);
                    }

                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    LOGGER.d("loadImage:onErrorResponse" + error.getMessage());
                    if (errorImageResId != 0 && imageView != null) {
                        imageView.setImageResource(errorImageResId);
                    }
                    if (callback != null) {
                        callback.onErrorResponse(error);
                    }
                }
            };
            // For an empty URL nothing is requested and no callback fires, so the view keeps
            // whatever image it had; its tag is cleared so an earlier pending load is dropped.
            if (TextUtils.isEmpty(url)) {
                LOGGER.w("loadImage:url is Empty");
                if (imageView != null) {
                    imageView.setTag(null);
                }
            } else {
                if (imageView != null) {
                    imageView.setTag(url);
                }
                imageLoader.get(url, listener, maxWidth, maxHeight, scaleType);// 加入请求队列
            }

        } else {
            LOGGER.w("ImageLoader not init");
        }

    }

    public static interface ImageCallback {
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate);

        public void onErrorResponse(VolleyError error);

    }

    /**
     * Follows the same flow as loadImageInternal but sets the bitmap as the view's background,
     * wrapped in a BitmapDrawable that needs context for its resources.
     */
    public final void loadImageAsBackground(final String url, final View view, final int defaultImageResId, final ImageCallback callback) {

        ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
        // With these fixed at 0, an error leaves the background unchanged and only the callback is
        // told.
        final int errorImageResId = 0;
        final int maxHeight = 0;
        final int maxWidth = 0;
        if (imageLoader != null) {
            ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Without a context, neither the view nor the callback is updated.
                    if (context == null) {
                        return;
                    }
                    if (response.getBitmap() != null) {

                        BitmapDrawable bd = new BitmapDrawable(context.getResources(), response.getBitmap());
                        if (view != null && view.getTag() != null && !TextUtils.isEmpty(response.getRequestUrl()) && view.getTag().equals(response.getRequestUrl())) {
                            view.setBackgroundDrawable(bd);
                        }
                    } else {
                        if (defaultImageResId != 0 && view != null) {

                            view.setBackgroundResource(defaultImageResId);

                        }
                    }
                    if (callback != null) {
                        callback.onResponse(response, isImmediate);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    LOGGER.d("loadImageAsBackground onErrorResponse:" + error.getMessage());
                    if (errorImageResId != 0 && view != null) {
                        view.setBackgroundResource(errorImageResId);

                    }
                    if (callback != null) {
                        callback.onErrorResponse(error);

                    }
                }
            };
            if (TextUtils.isEmpty(url)) {
                LOGGER.w("loadImageAsBackground:url is Empty");
                if (view != null) {
                    view.setTag(null);
                }
            } else {
                if (view != null) {
                    view.setTag(url);
                }
                imageLoader.get(url, listener, maxWidth, maxHeight, scaleType);// 加入请求队列

            }

        } else {

            LOGGER.w("ImageLoader not init");

        }

    }

    public final void loadImage(final String url, final ImageView imageView, final int defaultImageResId, final int errorImageResId, final ImageCallback callback, int maxWidth, int maxHeight) {

        loadImageInternal(url, imageView, defaultImageResId, errorImageResId, callback, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE);

    }

    public final void loadImageWithPlaceholder(final String url, final ImageView imageView, final int defaultImageResId, final ImageCallback callback) {

        loadImage(url, imageView, defaultImageResId, 0, callback, 0, 0);

    }

    /**
     * With no view, results reach only the callback; an empty URL gives no callback at all.
     */
    public final void loadImageWithCallback(String url, ImageCallback callback) {

        loadImageInternal(url, null, 0, 0, callback, 0, 0, ImageView.ScaleType.CENTER_INSIDE);


    }


    public static final class BitmapLruCache extends LruCache implements ImageLoader.ImageCache {

        public BitmapLruCache(int maxSize) {
            super(maxSize);
        }

        /**
         * 通过屏幕尺寸计算MemoryCache大小
         */
        public static int computeCacheSize(Context context) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            int cacheSize = width * height * 3 * 4;
            return cacheSize;
        }

        /**
         * Weighs each entry by its bitmap's bytes, rowBytes times height, so the limit passed to
         * the constructor is in bytes, matching computeCacheSize.
         */
        @Override
        protected int sizeOf(Object key, Object value) {
            Bitmap bitmap = (Bitmap) value;
            int rowBytes = bitmap.getRowBytes();
            int height = bitmap.getHeight();
            return rowBytes * height;
        }

        /**
         * The key is whatever string Volley's ImageLoader passes as its cache key. A miss returns
         * null, which makes the loader issue a network request.
         */
        @Override
        public Bitmap getBitmap(String url) {
            return (Bitmap) get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }

    }
}
