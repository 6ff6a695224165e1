/*
 * NO_WRAP puts the whole encoding on one line, with no newlines inserted.
 */
package com.zaltetia.tools;

import android.util.Base64;

/**
 * 将字节数组编码为标准Base64文本
 */
public class BASE64Encoder {

	public String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
