/*
 * Mutable holder describing one file upload: local path, server name, charset defaulting to UTF-8,
 * parameters, boundary, headers and content type, all public without checks.
 */
package com.alterel.bean;

import java.util.Map;

public class XMgerFormFile {
	/*
	 * 本地文件名称
	 */
	public String filePath;
	/*
	 * 服务器端文件名称
	 */
	public String serverFileName;
	/*
	 * 字符集
	 */
	public String encoding = "UTF-8";
	/*
	 * 参数
	 */
	public Map<String, String> params;
	/*
	 * 请求头分割字段
	 */
	public String boundary;
	/*
	 * 请求头
	 */
	public Map<String, String> requestProperty;
	/*
	 * 文件类型
	 */
	public String contentType;
	/*
	 * 文件名字
	 */
	public String fileName;

}
