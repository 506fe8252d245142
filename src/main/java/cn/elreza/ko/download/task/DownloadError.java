package cn.elreza.ko.download.task;

/**
 * 下载错误. Thrown inside a download task to leave the transfer, and carried to listeners in
 * DownloadEvent.error.
 * <p>
 * Codes: 200 bad request, 201 illegal url, 202 bad response, 203 network IO error, 204 file write
 * or rename failed, 205 no such task, 208 storage space not enough, 209 storage not writable,
 * 210 network disconnected, 211 mobile network not allowed, 212 file check failed, 299 stopped by
 * the user.
 */
public class DownloadError extends RuntimeException {

    /**
     * 错误码
     */
    public final int code;
    /**
     * 错误信息
     */
    public final String message;

    public DownloadError(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    public DownloadError(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "DownloadError{code=" + code + ", message=" + message + "}";
    }
}
