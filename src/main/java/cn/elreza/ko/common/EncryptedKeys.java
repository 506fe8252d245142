package cn.elreza.ko.common;

/**
 * 加密保存的密钥。
 * <p>
 * APP_SIGNATURE_MD5 是发布签名证书的 MD5。它的值不在本源码中，这里留空：空串不等于任何证书摘要，
 * 所以 KOApplicationImpl.restartIfNeeded 中的签名校验仍然有效。
 */
public final class EncryptedKeys {

    public static final String APP_SIGNATURE_MD5 = "";

    private EncryptedKeys() {
    }
}
