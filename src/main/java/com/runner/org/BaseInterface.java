package com.runner.org;

import android.os.Handler;

import com.runner.org.util.mine.CcHandler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public interface BaseInterface
{
	public static int getOut = 15000;
	public static int timeOut = 5000;
	public static int connectOut = 5000;

	/**
	 * 创建请求字符串
	 * 
	 * @param condition
	 * @return
	 */
	public String createRequestParam(Map<String, String> condition);

	/**
	 * 将请求字符串的byte[]后发送到指定的url[服务器端]
	 * 
	 * @param data
	 * @param url
	 * @return
	 */
	public InputStream request(byte[] data, String url, int... getOutTimes);

	/**
	 * 使用反射实现不同对象的通用解析方法
	 * 
	 * @param xml
	 * @param obj
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws InvocationTargetException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public Object parseObject(byte[] xml, Object obj)
			throws XmlPullParserException, IOException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException,
			InstantiationException;

	/**
	 * 解析服务器返回的单个值
	 * 
	 * @param xml
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public String parseString(byte[] xml) throws XmlPullParserException,
			IOException;

	/**
	 * 使用反射实现不同对象的通用解析方法
	 * 
	 * @param xml
	 * @param obj
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws InvocationTargetException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public List<Object> parseObjectList(byte[] xml, Object obj)
			throws XmlPullParserException, IOException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException,
			InstantiationException;

	/**
	 * 获取实体对象定义的属性名称集合
	 * 
	 * @param obj
	 * @return
	 */
	public List<String> getField(Object obj);

	/**
	 * HTTP POST 发送请求
	 * 
	 * @param URL
	 * @param param
	 * @param handler
	 */
	public void HttpURLConnection_Post(String URL, Map<String, String> param,
			Handler handler);

	/**
	 * 获取实体对象列表
	 * 
	 * @param url
	 * @param params
	 * @param obj
	 * @param handler
	 */
	public void getCcObjectList(final String url, final String params,
			Object obj, CcHandler handler);

	/**
	 * 获取实体对象
	 * 
	 * @param url
	 * @param params
	 * @param obj
	 * @param handler
	 */
	public void getCcObjectInfo(final String url, final String params,
			Object obj, CcHandler handler);

	/**
	 * 通用请求通讯调用
	 * 
	 * @param url
	 * @param params
	 * @param handler
	 */
	public void getCcStringResult(final String url, final String params,
			CcHandler handler);
}
