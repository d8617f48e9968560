/*
 * Reads a URL's whole body as UTF-8 text, returning "" on any I/O failure.
 */
package com.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

//网络工具
public class NetworkTool {
	//获取网址内容（UTF-8），请求失败时为空字符串
	public static String getContent(String url) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(new URL(url).openStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops line terminators, so each line gets '\n' back. CRLF becomes LF,
				// and the result always ends with '\n'.
				sb.append(line).append('\n');
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return sb.toString();
	}
}
