/*
 * Downloads the body at a URL with a plain GET and returns it as a byte array, reading it 1 KB at
 * a time into memory; any network or HTTP failure is thrown to the caller.
 */
package com.obdezo.student.share;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 类 名 : ImageService
 功 能 : 获取网络图片数据
 */
public class ImageService {

	/**
	 * 获取网络图片的字节数据
	 * 
	 * @param path 图片地址
	 * @return 图片数据
	 * @throws Exception
	 */
	public static byte[] getImage(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path)
				.openConnection();
		// The 5 s limit covers connecting only, not reading.
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		InputStream inStream = conn.getInputStream();
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		conn.disconnect();
		return outStream.toByteArray();
	}
}
