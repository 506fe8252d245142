package cn.elreza.ko.download.task;

/**
 * 下载请求, handed to DownloadManager.requestDownload.
 */
public final class DownloadRequest {

    /**
     * 下载地址
     */
    public String url;
    /**
     * 保存的文件名
     */
    public String fileName;
    /**
     * 保存的目录
     */
    public String filePath;
    /**
     * 文件的md5, empty when the file is not checked
     */
    public String md5;
    /**
     * 预期的文件大小, 0 when unknown
     */
    public long size;

    public DownloadRequest(String url, String fileName, String filePath, String md5, long size) {
        this.url = url;
        this.fileName = fileName;
        this.filePath = filePath;
        this.md5 = md5;
        this.size = size;
    }

    @Override
    public String toString() {
        return "url:" + url + ";fileName:" + fileName + ";filePath:" + filePath + ";md5:" + md5 + ";size:" + size;
    }
}
