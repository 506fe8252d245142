package cn.elreza.ko.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import cn.elreza.ko.common.ImageLoader2;
import cn.elreza.ko.image.ImageManager;
import cn.elreza.ko.log.Logger;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * 图片显示工具类.
 * <p>
 * Network images go through ImageManager (Volley's ImageLoader with a memory cache sized from the
 * screen, and Volley's disk cache); getInstance sets ImageManager up from the application context
 * the first time it is available. Until then loads only log a warning.
 * <p>
 * A default resource of 0 means no placeholder. Rounded and circular images are cut from the
 * loaded bitmap before it is shown. UI images are read from assets; lazy resources through
 * ImageLoader2.
 */
public class ImageUtils {

    private static final Logger LOG = Logger.getLogger(ImageUtils.class);

    private static final int FADE_IN_DURATION = 300;

    /**
     * Longest wait of loadImageBitmapAsyn for one image.
     */
    private static final long LOAD_TIMEOUT_SECONDS = 30;

    private static ImageUtils instance;

    private final ImageManager imageManager = ImageManager.getInstance();

    private ImageUtils() {
    }

    public static synchronized ImageUtils getInstance() {
        if (instance == null) {
            instance = new ImageUtils();
        }
        instance.initIfNeeded();
        return instance;
    }

    private void initIfNeeded() {
        if (imageManager.imageLoader != null) {
            return;
        }
        Context context = UIUtils.getContext();
        if (context == null) {
            return;
        }
        imageManager.context = context;
        imageManager.requestQueue = Volley.newRequestQueue(context);
        imageManager.memoryCache = new ImageManager.BitmapLruCache(ImageManager.BitmapLruCache.computeCacheSize(context));
        imageManager.imageLoader = new ImageLoader(imageManager.requestQueue, imageManager.memoryCache);
    }

    public void showImage(String url, ImageView imageView) {
        showImage(url, imageView, 0);
    }

    public void showImage(String url, ImageView imageView, int defaultResId) {
        imageManager.loadImageWithPlaceholder(url, imageView, defaultResId, null);
    }

    public void showImage(ImageView imageView, String url, int defaultResId) {
        showImage(url, imageView, defaultResId);
    }

    /**
     * @param isCircle     true shows the image cut to a circle
     * @param cornerRadius corner radius in pixels for a rounded image; 0 keeps the corners
     * @param callback     told of the result after the view is updated; may be null
     */
    public void showImage(String url, ImageView imageView, int defaultResId, boolean isCircle, int cornerRadius,
                          ImageManager.ImageCallback callback) {
        if (!isCircle && cornerRadius <= 0) {
            imageManager.loadImageWithPlaceholder(url, imageView, defaultResId, callback);
        } else {
            loadInto(url, imageView, defaultResId, isCircle, cornerRadius, false, false, callback);
        }
    }

    /**
     * 显示圆角图片
     */
    public void showImageRounded(String url, ImageView imageView, int defaultResId, int cornerRadius) {
        showImage(url, imageView, defaultResId, false, cornerRadius, null);
    }

    /**
     * 渐显图片: an image that arrives from the network fades in; one from the memory cache shows at
     * once.
     */
    public void showImageFadeIn(String url, ImageView imageView, int defaultResId, boolean isCircle) {
        loadInto(url, imageView, defaultResId, isCircle, 0, true, false, null);
    }

    public void showImageAsBackground(String url, View view) {
        imageManager.loadImageAsBackground(url, view, 0, null);
    }

    /**
     * 作为背景显示
     *
     * @param isCircle true shows the image cut to a circle
     */
    public void showImageAsBackground(String url, View view, int defaultResId, boolean isCircle,
                                      ImageManager.ImageCallback callback) {
        if (!isCircle) {
            imageManager.loadImageAsBackground(url, view, defaultResId, callback);
        } else {
            loadInto(url, view, defaultResId, true, 0, false, true, callback);
        }
    }

    /**
     * 加载图片, with the result only given to callback (which may be null, to warm the cache).
     */
    public void loadImage(String url, ImageManager.ImageCallback callback) {
        imageManager.loadImageWithCallback(url, callback);
    }

    /**
     * 同步加载图片, blocking until it is downloaded (or read from Volley's disk cache). Must not
     * be called on the main thread. Returns null on failure.
     */
    public Bitmap loadImageBitmapAsyn(String url) {
        if (TextUtils.isEmpty(url) || imageManager.requestQueue == null) {
            LOG.w("loadImageBitmapAsyn: empty url or ImageLoader not init");
            return null;
        }
        RequestFuture<Bitmap> future = RequestFuture.newFuture();
        ImageRequest request = new ImageRequest(url, future, 0, 0, ImageView.ScaleType.CENTER_INSIDE,
                Bitmap.Config.ARGB_8888, future);
        future.setRequest(request);
        imageManager.requestQueue.add(request);
        try {
            return future.get(LOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } catch (Exception e) {
            LOG.e("loadImageBitmapAsyn.error " + url, e);
            return null;
        }
    }

    /**
     * 显示 assets 中的界面图片
     */
    public void showUiImage(String fileName, ImageView imageView) {
        Bitmap bitmap = decodeAsset(imageView.getContext(), fileName, 0, 0);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 将 assets 中的界面图片设为背景
     *
     * @param fitScreen true decodes the image no larger than needed for the screen
     */
    public void showUiImageAsBackground(String fileName, ImageView imageView, boolean fitScreen) {
        int reqWidth = 0;
        int reqHeight = 0;
        if (fitScreen) {
            DisplayMetrics dm = imageView.getResources().getDisplayMetrics();
            reqWidth = dm.widthPixels;
            reqHeight = dm.heightPixels;
        }
        Bitmap bitmap = decodeAsset(imageView.getContext(), fileName, reqWidth, reqHeight);
        if (bitmap != null) {
            ApiVersionUtils.setBackground(imageView, new BitmapDrawable(imageView.getResources(), bitmap));
        }
    }

    /**
     * 显示懒加载资源图片 (a packaged drawable of the same name wins, see ImageLoader2)
     */
    public void showImageFromLazyRes(String fileName, ImageView imageView) {
        Drawable drawable = ImageLoader2.getDrawable2(imageView.getContext(), fileName);
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        } else {
            LOG.w("lazy res not found: " + fileName);
        }
    }

    /**
     * 清除内存缓存
     */
    public void clearMemoryCache() {
        if (imageManager.memoryCache != null) {
            imageManager.memoryCache.evictAll();
        }
    }

    /**
     * 清除内存缓存与磁盘缓存
     */
    public void clearCache() {
        clearMemoryCache();
        if (imageManager.requestQueue != null) {
            imageManager.requestQueue.getCache().clear();
        }
    }

    /**
     * Loads url through ImageManager without a view, then shows the (cut) bitmap on view if it is
     * still the view's latest request, as ImageManager does for plain images.
     */
    private void loadInto(final String url, final View view, final int defaultResId, final boolean isCircle,
                          final int cornerRadius, final boolean fadeIn, final boolean asBackground,
                          final ImageManager.ImageCallback callback) {
        if (view != null) {
            view.setTag(url);
        }
        imageManager.loadImageWithCallback(url, new ImageManager.ImageCallback() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                if (view != null) {
                    if (bitmap != null) {
                        if (url.equals(view.getTag())) {
                            Bitmap shown = isCircle ? toCircle(bitmap)
                                    : (cornerRadius > 0 ? toRounded(bitmap, cornerRadius) : bitmap);
                            if (asBackground) {
                                ApiVersionUtils.setBackground(view, new BitmapDrawable(view.getResources(), shown));
                            } else {
                                ((ImageView) view).setImageBitmap(shown);
                            }
                            if (fadeIn && !isImmediate) {
                                AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                                animation.setDuration(FADE_IN_DURATION);
                                view.startAnimation(animation);
                            }
                        }
                    } else if (defaultResId != 0) {
                        if (asBackground) {
                            view.setBackgroundResource(defaultResId);
                        } else {
                            ((ImageView) view).setImageResource(defaultResId);
                        }
                    }
                }
                if (callback != null) {
                    callback.onResponse(response, isImmediate);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onErrorResponse(error);
                }
            }
        });
    }

    private static Bitmap toRounded(Bitmap source, float radius) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return output;
    }

    /**
     * The largest centred circle of the source.
     */
    private static Bitmap toCircle(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.translate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float center = size / 2f;
        canvas.drawCircle(center + (source.getWidth() - size) / 2f, center + (source.getHeight() - size) / 2f,
                center, paint);
        return output;
    }

    /**
     * Decodes an asset, sampled down by powers of two while both sides stay at least the
     * requested size (0 decodes it whole). Returns null when it is missing.
     */
    private static Bitmap decodeAsset(Context context, String fileName, int reqWidth, int reqHeight) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (reqWidth > 0 && reqHeight > 0) {
                options.inJustDecodeBounds = true;
                in = context.getAssets().open(fileName);
                BitmapFactory.decodeStream(in, null, options);
                in.close();
                int sample = 1;
                while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
                    sample *= 2;
                }
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
            }
            in = context.getAssets().open(fileName);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            LOG.w("asset image not found: " + fileName);
            return null;
        } finally {
            FileSystemBasicUtils.close(in);
        }
    }
}
