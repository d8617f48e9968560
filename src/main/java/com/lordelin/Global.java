package com.lordelin;

//全局变量
public class Global {
	//全局本地版本信息
	public static int localVersion = 0;
	
    //全局服务端版本信息
	public static int serverVersion = 0;
	
	//全局下载目录信息
	public static String downloadDir = "app/download/";
}
