/*
 * Reversibly scrambles strings into lowercase hex and back. encode swaps the nibbles of each UTF-8
 * byte and XORs the new low nibble with a key that cycles 1 to 7 by position; decode undoes both
 * steps.
 */
package com.free.base.action;

public class HexCodec {
	/**
	 * 加密，加密后的数据转换为16进制字符串
	 *
	 * @param data 要加密的字符串
	 * @return 加密后的字符串
	 */
	public static String encode(String data) {
		String str = "";
		try {
			StringBuffer buf = new StringBuffer();
			byte[] source = data.getBytes("utf-8");
			int length = source.length;
			int cur;
			byte converted;
			for (int i = 0; i < length; i++) {
				// Worked example: 'A' (0x41) at index 0 has key 1; its high nibble 4 becomes 4^1=5
				// in the low half and its low nibble 1 moves up, giving 0x15, written "15".
				converted = (byte) (i % 7 + 1);
				converted ^= ((source[i] >> 4) & 0x0f);
				converted ^= (byte) ((source[i] << 4) & 0xf0);
				cur = converted & 0xFF;
				// 高4位为0时补一个0，保证每个字节两位
				if ((converted & 0xf0) == 0) {
					buf.append("0");
					buf.append(Integer.toHexString(cur));
				} else {
					buf.append(Integer.toHexString(cur));
				}
			}
			str = buf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 解密
	 *
	 * @param data 要解析的字符串
	 * @return 解析后的字符串
	 */
	public static String decode(String data) {
		try {
			byte[] buf = data.getBytes();
			int length = buf.length;
			int i, j;
			byte tmp, tmp2;
			byte[] ret = new byte[length >> 1];
			for (i = 0, j = 0; j < length; i++) {
				tmp = (byte) (i % 7 + 1);
				// 1stchar
				byte low = (byte) ((buf[j] >= '0' && buf[j] <= '9') ? (buf[j] - '0') : (buf[j] - 'a' + 10));

				j++;
				tmp2 = (byte) ((buf[j] >= '0' && buf[j] <= '9') ? (buf[j] - '0') : (buf[j] - 'a' + 10));
				// The second digit XOR the position key restores the original high nibble: for
				// "15" at index 0, 5^1=4, shifted to 0x40 and joined with 1, gives 0x41.
				tmp2 ^= (byte) (tmp & 0x0f);
				tmp2 <<= 4;
				tmp2 ^= low;
				ret[i] = tmp2;
				j++;
			}
			return new String(ret, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
