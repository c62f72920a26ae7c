/*
 * Reads an input stream to its end into a byte array and closes it.
 */
package com.miralin.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读出输入流的全部字节
 */
public class StreamTool {

	private StreamTool() {
	}

	public static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			// Reads in 1024-byte chunks until read returns -1, writing only the bytes actually
			// read each time.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// The stream is closed even when reading throws, so the caller's stream is always
			// closed after this call.
			in.close();
		}
		return out.toByteArray();
	}
}
