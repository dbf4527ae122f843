package cn.com.welterix.util;

/**
 * 广告文件加密
 * <p>
 * Protects the ad file that the library saves (ad.pex). DownLoadThread hands over each chunk as
 * read, whose length differs from the 1024-byte chunks that XmlSaxParser deciphers, so every byte
 * is changed on its own, whatever its place in the chunk.
 */
public class Encipher {

	static final int KEY = 0x5A;

	/**
	 * 加密
	 * 
	 * @param buffer 明文
	 * @return 密文，长度与明文相同
	 */
	public static byte[] encrypt(byte[] buffer) {
		byte[] result = new byte[buffer.length];
		for (int i = 0; i < buffer.length; i++) {
			result[i] = (byte) (buffer[i] ^ KEY);
		}
		return result;
	}
}
