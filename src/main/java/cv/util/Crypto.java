/*
 * Encrypts and decrypts UTF-8 text with AES, using a key built once in the constructor from a key
 * string, and carries the ciphertext as Base64. Each call gets and initialises its own Cipher, so
 * the key is the only state shared between calls.
 */
package cv.util;

import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

	/** 暗号方式 */
	private final static String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	/** 暗号・復号化キー（キー文字列のSHA-256の先頭16バイト） */
	private SecretKeySpec key = null;

	/**
	 * コンストラクタ
	 * @param String strKey --- 暗号・復号化キー文字列
	 * @exception Exception
	 */
    public Crypto(String strKey) throws Exception{
	    super();
	    byte[] digest = MessageDigest.getInstance("SHA-256").digest(strKey.getBytes("UTF-8"));
	    // A SHA-256 digest is 32 bytes, and only its first 16 are used, which gives a 128-bit AES
	    // key.
	    key = new SecretKeySpec(digest, 0, 16, "AES");
    }

	/**
	 * 暗号化
	 * @param String text --- 平文
	 * @return String --- 暗号文（Base64、空白なし）
	 * @exception Exception
	 */
	public String encrypt(String text) throws Exception{
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
	}

	/**
	 * 復号化
	 * @param String text --- 暗号文（前後の空白・タブは無視する）
	 * @return String --- 平文
	 * @exception Exception --- 暗号文が正しくない場合
	 */
	public String decrypt(String text) throws Exception{
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Trimming lets text copied with spaces or tabs still decode, while bad Base64 or a failed
        // doFinal throws instead of returning a value.
        return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), "UTF-8");
	}
}
