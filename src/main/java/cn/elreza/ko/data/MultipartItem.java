package cn.elreza.ko.data;

import cn.elreza.ko.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 上传表单中的一个文件项, written by MultipartRequest as one part of a multipart/form-data body.
 */
public class MultipartItem {

    private static final Logger LOG = Logger.getLogger(MultipartItem.class);

    /**
     * 表单字段名
     */
    public String name;
    /**
     * 文件名
     */
    public String fileName;
    /**
     * 内容类型, for example image/jpeg
     */
    public String contentType;
    /**
     * 本地文件路径
     */
    public String filePath;

    public MultipartItem(String name, String fileName, String contentType, String filePath) {
        this.name = name;
        this.fileName = fileName;
        this.contentType = contentType;
        this.filePath = filePath;
    }

    /**
     * 上传的内容. This base item sends the file as it is; subclasses may compress it first.
     *
     * @return 文件内容，读取失败时为null
     */
    public byte[] compressImage() {
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            LOG.e("read " + filePath + " failed", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取上传的内容
     */
    public final byte[] getContent() {
        return compressImage();
    }
}
