package cn.elreza.ko.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import cn.elreza.android.volley.VolleyUtil;
import cn.elreza.ko.data.CompressedImage;
import cn.elreza.ko.data.MultipartItem;
import cn.elreza.ko.data.ResourceInfo;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.MultipartRequest;
import cn.elreza.ko.net.ServerConfigsManager;

import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 头像图片的处理与上传: decoding at a reduced size, EXIF rotation, scaling, saving and the
 * multipart upload of the result.
 */
public class ImageUploadUtils {

    private static final Logger LOG = Logger.getLogger(ImageUploadUtils.class);

    /**
     * 上传接口, under ServerConfig.uploadServer. The reply's "data" is a ResourceInfo.
     */
    private static final String UPLOAD_RES_PATH = "/upload/uploadRes.do";

    /**
     * Form field that carries the image in the multipart body.
     */
    private static final String UPLOAD_FIELD_NAME = "file";

    private static final String UPLOAD_CONTENT_TYPE = "image/jpeg";

    /**
     * 按目标尺寸解码图片: the sample size is the largest power of two that keeps both sides at
     * least the requested size. Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromFile(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0 && (height > reqHeight || width > reqWidth)) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 压缩为 JPEG 数据, lowering the quality in steps of 10 from 100 until the data is at most
     * maxSizeKb kilobytes (or the quality reaches 10). Returns null for a null bitmap.
     */
    public static byte[] compressBitmap(Bitmap bitmap, float maxSizeKb) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() / 1024f > maxSizeKb && quality > 10) {
            quality -= 10;
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return baos.toByteArray();
    }

    /**
     * 缩放图片 to exactly width x height.
     */
    public static Bitmap picZoom(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 保存图片为 JPEG at the given quality (0-100); missing folders are made.
     *
     * @param overwrite when false an existing file is kept and false is returned
     * @return true when the file was written
     */
    public static boolean savePhoto(File file, Bitmap bitmap, boolean overwrite, int quality) {
        if (file.exists()) {
            if (!overwrite || !file.delete()) {
                return false;
            }
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            LOG.e("savePhoto.error " + file.getPath(), e);
            return false;
        } finally {
            FileSystemBasicUtils.close(out);
        }
    }

    /**
     * 读取图片的 EXIF 旋转角度: 0, 90, 180 or 270.
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            LOG.w("readPictureDegree.error " + e.toString());
            return 0;
        }
    }

    /**
     * 旋转图片 clockwise by degree.
     */
    public static Bitmap rotaingImageBitmap(int degree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 上传头像图片: posts the image at filePath, compressed, as a multipart request. listener
     * gets the new resource, errorListener the failure (its message is the server's code).
     */
    public static void upLoadUserAvatar(Context context, Response.Listener<ResourceInfo> listener,
                                        Response.ErrorListener errorListener, String filePath) {
        String url = ServerConfigsManager.getServerConfigs().uploadServer + UPLOAD_RES_PATH;
        List<MultipartItem> items = new ArrayList<MultipartItem>();
        items.add(new CompressedImage(UPLOAD_FIELD_NAME, new File(filePath).getName(), UPLOAD_CONTENT_TYPE, filePath));
        MultipartRequest<ResourceInfo> request = new MultipartRequest<ResourceInfo>(url, ResourceInfo.class, items,
                listener, errorListener);
        VolleyUtil.getQueue(context).add(request);
    }
}
