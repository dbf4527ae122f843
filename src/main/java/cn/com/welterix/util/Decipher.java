package cn.com.welterix.util;

/**
 * 广告文件解密
 * <p>
 * The reverse of {@link Encipher#encrypt}: each byte on its own.
 */
public class Decipher {

	/**
	 * 解密
	 * 
	 * @param buffer 密文
	 * @return 明文，长度与密文相同
	 */
	public static byte[] decipher(byte[] buffer) {
		byte[] result = new byte[buffer.length];
		for (int i = 0; i < buffer.length; i++) {
			result[i] = (byte) (buffer[i] ^ Encipher.KEY);
		}
		return result;
	}
}
