/*
 * Renders text as a square black-on-white QR code bitmap. zxing encodes the content as UTF-8 with
 * a one-module margin into a bit matrix of the target size, which is then copied pixel by pixel
 * into an ARGB bitmap.
 */
package cn.elreza.ko.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

import cn.elreza.ko.log.Logger;

/**
 * 二维码生成工具类.
 */
public class QRCodeUtil {

    private static final Logger LOG = Logger.getLogger(QRCodeUtil.class);

    private static final int BASE_SIZE = 200;

    /**
     * Draws content as a black-on-white QR code of BASE_SIZE * scale pixels a side; null when it can't be encoded.
     */
    public static Bitmap createImage(String content, int scale) {
        // Example: scale 1 gives a 200 x 200 image, scale 3 gives 600 x 600.
        int size = BASE_SIZE * scale;
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // A margin of 1 keeps a thin quiet zone instead of zxing's default of 4, so the code fills
        // more of the image.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Row-major order: column x of row y sits at index y * size + x, matching the
                    // stride of size passed to setPixels.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (WriterException e) {
            LOG.e("createImage failed", e);
            return null;
        }
    }
}
