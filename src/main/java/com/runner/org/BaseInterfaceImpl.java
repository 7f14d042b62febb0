/*
 * Talks to an XML-over-HTTP backend and turns its replies into entity objects by reflection. Each
 * getCc method first checks the network. It then runs on the app's executor: it wraps params with
 * createRequestParam, posts them through request, reads the reply bytes and hands them to
 * parseObjectList, parseObject or parseString, and the outcome reaches the caller as a Message on
 * the given handler. The parsers match XML tag names to the entity's declared field names,
 * ignoring case, and call the matching set methods with the tag text. HttpURLConnection_Post and
 * httpPost are a separate form-encoded path that share the urlConn field: the first opens the
 * connection and writes to it, the second reads from it and disconnects.
 */
package com.runner.org;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.runner.org.application.ImageLoaderApp;
import com.runner.org.util.StringUtil;
import com.runner.org.util.mine.CcAppUtil;
import com.runner.org.util.mine.CcHandler;
import com.runner.org.util.mine.CcStreamUtil;
import com.runner.org.util.mine.CcStringUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

@SuppressLint("DefaultLocale")
public class BaseInterfaceImpl implements BaseInterface {

	private static final String TAG = "base Post";
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";
	private static final String CHARSET = "utf-8"; // 设置编码
	/**
	 * Generated once when the class is loaded, so all instances share the same value.
	 */
	private static final String BOUNDARY = UUID.randomUUID().toString();
	private static final String CONTENT_TYPE = "multipart/form-data"; // 内容类型
	/**
	 * Set by HttpURLConnection_Post and read afterwards by httpPost, so httpPost depends on the
	 * post having run first on this same instance.
	 */
	HttpURLConnection urlConn;
	private static int requestTime = 0;
	/**
	 * Its executorService runs the background work of the three getCc methods.
	 */
	private ImageLoaderApp app = ImageLoaderApp.getIns();
	private int readTimeOut = 10 * 1000; // 读取超时
	private int connectTimeout = 10 * 1000; // 超时时间

	/**
	 * 请求参数返回的字符串
	 */
	@Override
	public synchronized String createRequestParam(Map<String, String> condition) {
		// Wraps the caller's already formatted "param" text in a request element. For example,
		// param "<id>7</id>" gives "<request><id>7</id></request>", and a null or empty map gives
		// "<request></request>".
		StringBuilder sb = new StringBuilder();
		sb.append("<request>");
		if (condition != null && condition.size() > 0) {
			// A non-empty map must hold a non-null "param"; otherwise toString throws
			// NullPointerException, which the getCc callers catch and report as a failed result.
			sb.append(condition.get("param").toString());
		}
		sb.append("</request>");
		return sb.toString();
	}

	/**
	 * POST 发送请求数据，成功(200)时返回响应流，否则返回 null
	 */
	@Override
	public synchronized InputStream request(byte[] data, String url,
			int... getOutTimes) {

		// Returns the response content stream only for status 200. Any other status, or any
		// exception during setup or execution, yields null, so callers must null-check.
		InputStream in = null;
		// The optional vararg overrides only the read (socket) timeout, whose default getOut is
		// 15000 ms. The connection-pool wait and connect timeouts stay at 5000 ms.
		int getOutTime = getOut;
		if (getOutTimes.length > 0) {
			getOutTime = getOutTimes[0];
		}
		try {

			// The method is synchronized, but only building and executing the request is
			// serialized; the caller reads the returned stream after the lock is released.
			HttpPost httpRequest = new HttpPost(url);
			// 设置连接超时和读取超时
			HttpParams httpParameters1 = new BasicHttpParams();
			ConnManagerParams.setTimeout(httpParameters1, timeOut);
			HttpConnectionParams.setConnectionTimeout(httpParameters1,
					connectOut);
			HttpConnectionParams.setSoTimeout(httpParameters1, getOutTime);
			httpRequest.setParams(httpParameters1);
			// 设置需要post出去的数据
			ByteArrayEntity bae = new ByteArrayEntity(data);
			httpRequest.setEntity(bae);
			HttpClient client = new DefaultHttpClient(); // 创建一个新的 HttpClient
			HttpResponse httpResponse = client.execute(httpRequest); // 执行这个请求，返回
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				in = httpResponse.getEntity().getContent(); // 获取来自 HttpResponse object
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return in;
	}

	@Override
	public List<String> getField(Object obj) {
		// Collects only fields declared on the object's own class, not inherited ones. These names
		// are the tags the parsers recognise, so fields declared in a superclass are never filled.
		List<String> npList = new ArrayList<String>();
		Field[] f = obj.getClass().getDeclaredFields();
		for (Field field : f) {
			npList.add(field.getName());
		}
		return npList;
	}

	/**
	 * 取服务器处理方法返回的值 处理返回只有一个值的情况
	 */
	@Override
	public String parseString(byte[] xml) throws XmlPullParserException,
			IOException {

		// Returns the text of the first rt element anywhere in the document; for example,
		// <response><rt>0</rt></response> gives "0". Returns null when xml is null or empty, when
		// no rt tag appears, or when advancing the parser fails.
		String data = null;

		if (xml != null && xml.length > 0) {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser pullParser = factory.newPullParser();
			ByteArrayInputStream bai = new ByteArrayInputStream(xml);
			pullParser.setInput(bai, "UTF-8");
			int event = pullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					String tagName = pullParser.getName();
					if ("rt".equals(tagName)) {
						return pullParser.nextText();
					}
				}
				try {
					event = pullParser.next();
				} catch (Exception e) {
					// 解析失败时不再前进，按无结果返回
					return data;
				}
			}
		}

		return data;

	}

	/**
	 * 弹性转换对象 处理结果是单个对象的情况
	 */
	@Override
	public Object parseObject(byte[] xml, Object obj)
			throws XmlPullParserException, IOException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException,
			InstantiationException {

		new String(xml);
		// The class needs a no-argument constructor that newInstance can use; obj only serves as a
		// template for its class.
		Object returnObj = obj.getClass().newInstance();
		List<String> npList = getField(obj);

		// 实体类中的方法定义
		Method[] methods = obj.getClass().getDeclaredMethods();
		// Each start tag whose name equals a field name, ignoring case, triggers every declared
		// method named "set" plus that field, also ignoring case, with the element text, so
		// setters must take one String. For example, field userName with <USERNAME>abc</USERNAME>
		// calls setUserName("abc"). Matching tags anywhere in the document count, and a repeated
		// tag overwrites the earlier value.
		if (xml != null && xml.length > 0) {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser pullParser = factory.newPullParser();
			ByteArrayInputStream bai = new ByteArrayInputStream(xml);
			pullParser.setInput(bai, "UTF-8");
			int event = pullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					String tagName = pullParser.getName();
					for (String np : npList) {
						if (np.toLowerCase().equals(tagName.toLowerCase())) {
							String methodName = "set" + np;
							// 取方法列表
							for (Method m : methods) {
								// 取匹配的方法
								if (m.getName().toLowerCase()
										.equals(methodName.toLowerCase())) {
									// 用如下方法来下安插自动的匹配方法
									m.invoke(returnObj, pullParser.nextText());
								}
							}
						}
					}
					break;
				}
				// nextText leaves the parser on the element's end tag, so next moves past it
				// without skipping sibling elements.
				event = pullParser.next();
			}
		}
		return returnObj;
	}

	/**
	 * 弹性转换对象 处理结果是对象列表的情况
	 */
	@Override
	public List<Object> parseObjectList(byte[] xml, Object obj)
			throws XmlPullParserException, IOException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException,
			InstantiationException {

		new String(xml);
		List<Object> returnObjList = new ArrayList<Object>();
		// Fields are filled into objectBase until an item end tag closes it; the object is then
		// added to the list and a fresh instance is started. Tags after the last </item> fill an
		// instance that is never added.
		Object objectBase = obj.getClass().newInstance();

		List<String> npList = getField(obj);

		// 实体类中的方法定义
		Method[] methods = obj.getClass().getDeclaredMethods();
		if (xml != null && xml.length > 0) {
			XmlPullParserFactory factory = null;
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser pullParser = factory.newPullParser();
			ByteArrayInputStream bai = new ByteArrayInputStream(xml);
			pullParser.setInput(bai, "UTF-8");
			int event = pullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					String tagName = pullParser.getName();
					for (String np : npList) {
						if (np.toLowerCase().equals(tagName.toLowerCase())) {
							String methodName = "set" + np;
							// 取方法列表
							for (Method m : methods) {
								// 取匹配的方法
								if (m.getName().toLowerCase()
										.equals(methodName.toLowerCase())) {
									// 用如下方法来下安插自动的匹配方法
									m.invoke(objectBase, pullParser.nextText());
									// Unlike parseObject, only the first matching setter and the
									// first matching field are used per tag.
									break;
								}
							}
							break;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// The end-tag name is lowercased before the comparison, so </ITEM> also ends a
					// record. Two item blocks give a list of two objects, and a reply without item
					// elements gives an empty list.
					if ("item".equals(pullParser.getName().toLowerCase())) {
						returnObjList.add(objectBase);
						objectBase = obj.getClass().newInstance();
					}
					break;
				}
				event = pullParser.next();
			}
		}
		return returnObjList;
	}

	/**
	 * 发送链接GET
	 * 
	 * @param urlString
	 */
	private void HttpURLConnection_Get(String urlString, Handler handler) {
		try {
			URL url = new URL(urlString);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setDoOutput(true);
			urlConn.setDoInput(true);
			urlConn.disconnect();
		} catch (Exception e) {
			// Failure is reported to the handler as a message whose obj is the timeout text, with
			// what left at 0.
			String resultData = "连接超时";
			Message mg = Message.obtain();
			mg.obj = resultData;
			handler.sendMessage(mg);
			e.printStackTrace();
		}
	}

	/**
	 * 发送链接POST
	 * 
	 * @param URL
	 *            后台请求地址
	 * @param param
	 *            请求参数
	 */
	@Override
	public void HttpURLConnection_Post(String URL, Map<String, String> param,
			Handler handler) {
		try {
			// The request method and headers must be set before connect; the body is written
			// afterwards through getOutputStream.
			URL url = new URL(URL);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setDoOutput(true);
			urlConn.setDoInput(true);
			urlConn.setRequestMethod("POST");

			urlConn.setUseCaches(false);
			urlConn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			urlConn.connect();

			/*
			 * 设置请求数据
			 */
			DataOutputStream out = new DataOutputStream(
					urlConn.getOutputStream());

			// Builds key=value pairs joined by "&", encoding only the values as UTF-8 form data.
			// For example, {a:"x y", b:"1"} gives a=x+y&b=1, with pair order following the map's
			// key iteration. A null or empty map sends an empty body, and a null value makes
			// URLEncoder throw, which is reported as "-1".
			StringBuffer sb = new StringBuffer();
			String str = "";
			if (param != null && param.size() > 0) {
				for (Iterator<String> i = param.keySet().iterator(); i
						.hasNext();) {
					String key = i.next();
					String value = param.get(key);
					sb.append(key + "=" + URLEncoder.encode(value, "utf-8")
							+ "&");
				}
				if (sb.length() == 0) {
					str = "";
				} else {
					// 去掉末尾的 "&"
					str = sb.substring(0, sb.length() - 1);
				}
			}

			System.out.print("HTTP POST: 请求:" + str);
			// writeBytes keeps only the low byte of each char, which loses nothing for the
			// URL-encoded values; keys are written as given.
			out.writeBytes(str);
			out.flush();
			out.close();

		} catch (Exception e) {
			// Failure is signalled to the handler with obj "-1". The response is not read here;
			// httpPost reads it through urlConn.
			String resultData = "-1";
			Message mg = Message.obtain();
			mg.obj = resultData;
			handler.sendMessage(mg);
			e.printStackTrace();
		}
	}

	/**
	 * 发送链接POST
	 * 
	 * @param URL
	 *            后台请求地址
	 * @param param
	 *            请求参数
	 * @param handler
	 *            返回读取参数
	 */
	public void httpPost(String URL, Map<String, String> param, Handler handler) {
		// Finally sends a message with what 0 and the response lines, each followed by a newline,
		// or with what 1 and the timeout text if posting or reading throws. When
		// HttpURLConnection_Post itself fails, its own "-1" message reaches the same handler
		// first.
		String resultData = "";
		Message msg = Message.obtain();
		msg.what = 0;
		try {
			HttpURLConnection_Post(URL, param, handler);
			InputStreamReader in = new InputStreamReader(
					urlConn.getInputStream());
			BufferedReader buffer = new BufferedReader(in);
			String inputLine = null;
			while (((inputLine = buffer.readLine()) != null)) {
				resultData += inputLine + "\n";
			}
			in.close();

		} catch (Exception e) {
			msg.what = 1;
			resultData = "连接超时";
			e.printStackTrace();

		} finally {
			System.out.print("HTTP POST: 返回值:" + resultData);

			try {
				urlConn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			msg.obj = resultData;
			handler.sendMessage(msg);

		}
	}

	@Override
	public void getCcObjectList(final String url, final String params,
			final Object obj, final CcHandler handler) {
		// The no-network case is reported at once on the calling thread, with what -100 and no
		// obj; otherwise the work runs on the executor.
		final Message msg = Message.obtain();
		msg.what = 0;
		if (!CcAppUtil.isNetworkAvailable()) {
			msg.what = -100;
			handler.sendMessage(msg);
		} else {
			app.executorService.execute(new Runnable() {
				@Override
				public void run() {
					Map<String, String> condition = new HashMap<String, String>();
					// A fixed default endpoint replaces url when StringUtil.checkStrNull does not
					// accept it.
					condition.put(
							"url",
							StringUtil.checkStrNull(url) ? url
									: "http://www.app-server.example:8080/api/appFunction");
					condition.put("param", params);
					List<Object> listObject = new ArrayList<Object>();
					try {
						String param = createRequestParam(condition);
						byte[] data = param.getBytes();
						InputStream inputStream = request(data, condition.get(
								"url").toString(), handler.getOutTime);
						System.out.println("baseInterface getObjectList url request: "
								+ condition.get("url") + param);
						// obj ends up as the parsed list, as an empty list when the body is empty,
						// or as null when request returned null or anything threw. The finally
						// block sends the message with what 0 in each of these cases.
						if (inputStream != null) {
							data = CcStreamUtil.stream2bytes(inputStream);
							if (data != null && data.length > 0) {
								System.out.println("baseInterface getObjectList url response: "
										+ new String(data));
								listObject = parseObjectList(data, obj);
							}
						} else {
							listObject = null;
						}
					} catch (Exception e) {
						listObject = null;
						e.printStackTrace();
					} finally {
						condition.clear();
						msg.obj = listObject;
						handler.sendMessage(msg);
					}
				}
			});
		}
	}

	@Override
	public void getCcObjectInfo(final String url, final String params,
			final Object obj, final CcHandler handler) {
		final Message msg = Message.obtain();
		msg.what = 0;
		if (!CcAppUtil.isNetworkAvailable()) {
			msg.what = -100;
			handler.sendMessage(msg);
		} else {
			app.executorService.execute(new Runnable() {
				@Override
				public void run() {
					Map<String, String> condition = new HashMap<String, String>();
					condition.put(
							"url",
							StringUtil.checkStrNull(url) ? url
									: "http://www.app-server.example:8080/api/appFunction");
					condition.put("param", params);
					// obj stays a plain Object when the body is empty, so the handler may receive
					// something that is not an instance of obj's class; null marks failure, as in
					// getCcObjectList.
					Object objectInfo = new Object();
					try {
						String param = createRequestParam(condition);
						byte[] data = param.getBytes();
						InputStream inputStream = request(data, condition.get(
								"url").toString(), handler.getOutTime);
						System.out.println("baseInterface getObjectInfo url request: "
								+ condition.get("url") + param);
						if (inputStream != null) {
							data = CcStreamUtil.stream2bytes(inputStream);
							if (data != null && data.length > 0) {
								System.out.println("baseInterface getObjectInfo url response: "
										+ new String(data));
								objectInfo = parseObject(data, obj);
							}
						} else {
							objectInfo = null;
						}
					} catch (Exception e) {
						objectInfo = null;
						e.printStackTrace();
					} finally {
						condition.clear();
						msg.obj = objectInfo;
						handler.sendMessage(msg);
					}
				}
			});
		}
	}

	@Override
	public void getCcStringResult(final String url, final String params,
			final CcHandler handler) {
		final Message msg = Message.obtain();
		msg.what = 0;
		if (!CcAppUtil.isNetworkAvailable()) {
			msg.what = -100;
			handler.sendMessage(msg);
		} else {
			app.executorService.execute(new Runnable() {
				@Override
				public void run() {
					Map<String, String> condition = new HashMap<String, String>();
					condition.put(
							"url",
							StringUtil.checkStrNull(url) ? url
									: "http://www.app-server.example:8080/api/appFunction");
					condition.put("param", params);
					String objectResult = "";
					try {
						String param = createRequestParam(condition);
						byte[] data = param.getBytes();
						InputStream inputStream = request(data, condition.get(
								"url").toString(), handler.getOutTime);
						System.out.println("baseInterface getObjectResult url request: "
								+ condition.get("url") + param);
						if (inputStream != null) {
							data = CcStreamUtil.stream2bytes(inputStream);
							if (data != null && data.length > 0) {
								System.out.println("baseInterface getObjectResult url response: "
										+ new String(data));
								objectResult = parseString(data);
							}
						} else {
							objectResult = "";
						}
					} catch (Exception e) {
						objectResult = "";
						e.printStackTrace();
					} finally {
						condition.clear();
						msg.obj = objectResult;
						// what is derived from the result text: it starts at 1 and becomes that
						// number when CcStringUtil judges the text numeric. For example,
						// <rt>0</rt> gives obj "0" and what 0, while <rt>ok</rt> gives what 1. A
						// null parse result, from a reply with no rt tag, is treated as the text
						// "1".
						String result = "1"; 
						if (objectResult != null) {
							result = objectResult.toString();
						}
						msg.what = 1; 
						if (CcStringUtil.isNumber(result)) {
						    msg.what = CcStringUtil.toInt(result);
						}
						handler.sendMessage(msg);
					}
				}
			});
		}
	}
}
