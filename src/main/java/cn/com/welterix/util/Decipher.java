package cn.com.welterix.util;

/**
 * 广告文件解密
 * <p>
 * The reverse of {@link Encipher#encrypt}, which is its own reverse: each byte on its own.
 */
public class Decipher {

	/**
	 * 解密
	 * 
	 * @param buffer 密文
	 * @return 明文，长度与密文相同
	 */
	public static byte[] decipher(byte[] buffer) {
		// Changing a byte by the key twice gives it back.
		return Encipher.encrypt(buffer);
	}
}
