package cn.elreza.gamepad.sign;

import cn.elreza.gamepad.utils.DesDigest;

/**
 * DES encoding of the gamepad mapping tables: the bundled table (/config.dat) and the mappings
 * exchanged with the mapping collector are DesDigest text under the default key.
 */
public final class SignCrypto {

    /**
     * 默认密钥, the key this build shares with its mapping collector
     */
    private static final String DEFAULT_KEY = "KoGamePd";

    /**
     * 用默认密钥加密
     */
    public static String encryptDes(String plainText) throws Exception {
        return DesDigest.encryptDes(plainText, DEFAULT_KEY);
    }

    /**
     * 用默认密钥解密
     */
    public static String decryptDesWithDefaultKey(String encryptedText) throws Exception {
        return DesDigest.decryptDes(encryptedText, DEFAULT_KEY);
    }
}
