/*
 * Multipart upload item that produces its bytes from the image at filePath. It decodes the file
 * through ImageUploadUtils with a 600 by 600 bound, then re-encodes the bitmap with the argument
 * 90.0F.
 */
package cn.elreza.ko.data;

import android.graphics.Bitmap;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.util.ImageUploadUtils;

public class CompressedImage extends MultipartItem {

    private static final Logger LOG = Logger.getLogger(CompressedImage.class);

    /**
     * Passes all four arguments unchanged to MultipartItem; compressImage later reads the
     * inherited filePath.
     */
    public CompressedImage(String ownerStr, String fileName, String contentType, String filePath) {
        super(ownerStr, fileName, contentType, filePath);
    }

    @Override
    public final byte[] compressImage() {
        Bitmap image = ImageUploadUtils.decodeSampledBitmapFromFile(filePath, 600, 600);
        byte[] result = ImageUploadUtils.compressBitmap(image, 90.0F);
        return result;
    }
}
