package net.obravel.lib;

/**
 * Http访问代理
 *
 */
public interface SQHttpTaskDelegate
{
	/**
	 * 取消成功
	 */
	void onCancelled();
	
	/**
	 * http访问完成
	 * @param response 服务器响应字符串
	 */
	void onResponse(String response);
}
