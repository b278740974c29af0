/*
 * Runs one HTTP request off the main thread and returns the response body through a
 * JSMasterHttpCallBack. doPost or doGET stores the callback and starts the task, and the number of
 * arguments given to execute picks the method: two for a POST with a form-encoded body, three for
 * a GET with a query string. doInBackground makes up to three attempts, and after a 200 from the
 * login-verify URL it saves the cookies to preferences. onPostExecute or onCancelled then calls
 * the callback at most once and clears it. Because retryCount is never reset, each request needs a
 * new instance from newInstance.
 */
package com.midevio.master.http;

import android.os.AsyncTask;
import android.util.Log;

import com.midevio.master.callback.JSMasterHttpCallBack;
import com.midevio.master.utils.AppPreference;
import com.midevio.master.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 网络请求类
 * 
 * @ClassName JSMasterAsyTask
 * @Package com.midevio.master.http
 */
public class JSMasterAsyTask extends AsyncTask<Object, Void, String> {

	/**
	 * 请求重试:3
	 */
	private static final int MAX_RETRY_TIME = 3;
	/**
	 * POST请求:POST
	 */
	private static final String SERVLET_POST = "POST";
	/**
	 * 时间超时:15秒
	 */
	private static final int TIME_OUT = 15 * 1000;

	/**
	 * Network_Request;
	 */
	private static final String TAG = "Network_Request";
	/**
	 * 循环次数
	 */
	private int retryCount;
	/**
	 * callBack 回调函数
	 */
	private JSMasterHttpCallBack callBack;

	public static JSMasterAsyTask newInstance() {
		return new JSMasterAsyTask();
	}

	/**
	 * A null map is replaced with an empty one so that prepareParam never receives null; the two
	 * arguments select the POST branch.
	 */
	public void doPost(String strurl, Map<String, Object> map, JSMasterHttpCallBack callBack) {
		this.callBack = callBack;
		execute(strurl, map == null ? new HashMap<String, Object>() : map);
	}
	/**
	 * get 请求
	 * */
	public void doGET(String strurl, Map<String, Object> map, JSMasterHttpCallBack callBack) {
		this.callBack = callBack;
		// The third argument is what doInBackground checks, through params.length > 2, to choose
		// GET; its value is not read.
		execute(strurl, map == null ? new HashMap<String, Object>() : map,"GET");
	}

	@Override
	protected String doInBackground(Object... params) {
		String strResponse = null;
		int urlCode = 0;
		// The loop stops on the first attempt that returns a body, on any 200 status, or after
		// three attempts. A 200 whose body then fails to read therefore ends the loop with null.
		while ((strResponse == null) && (urlCode != HttpURLConnection.HTTP_OK) && (retryCount < MAX_RETRY_TIME)) {
			// A cancelled task returns null right away, and onCancelled then tells the callback.
			if (isCancelled())
				return null;
			try {
				// 该代码用于保存程序运行的Cookie
				CookieManager cookieManager = new CookieManager();
				// Each attempt installs a new accept-all manager as the process-wide default, so
				// the cookies read after a 200 are only those set during this attempt.
				cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
				CookieHandler.setDefault(cookieManager);

				String strurl = (String) params[0];
				// GET sends its parameters as the URL's query.
				if (params.length > 2 && !((Map<String, Object>) params[1]).isEmpty()) {
					strurl += "?" + prepareParam((Map<String, Object>) params[1]);
				}
				URL url = new URL(strurl);
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				setCookie(urlConn);
				urlConn.setConnectTimeout(TIME_OUT);
				urlConn.setReadTimeout(TIME_OUT);
				// POST writes the same encoded parameters as the request body. For example, {a=1}
				// is sent as the body "a=1".
				if (params.length <= 2) {
					urlConn.setDoOutput(true);
					urlConn.setUseCaches(false);
					urlConn.setRequestMethod(SERVLET_POST);
					urlConn.setInstanceFollowRedirects(true);
					// 设置发送数据的格式
					urlConn.setRequestProperty("Charset", "UTF-8");
					urlConn.connect();
					// 转换发送的参数
					String strParam = prepareParam((Map<String, Object>) params[1]);
					// 将要发送的数据写入连接
					Log.e(TAG, "第" + retryCount + "次请求");
					Log.e(TAG, "请求URL：" + url);
					Log.e(TAG, "请求参数：" + strParam);
					DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());
					dos.write(strParam.getBytes("UTF-8"));
					dos.flush();
					dos.close();
				} else {
				    urlConn.setUseCaches(false);
					urlConn.setRequestMethod("GET");
					urlConn.setRequestProperty("Charset", "UTF-8");
					urlConn.connect();
					
					// The query was already appended to the URL above, so in this branch the
					// encoded string is only logged.
					String strParam = prepareParam((Map<String, Object>) params[1]);
					Log.e(TAG, "第" + retryCount + "次请求");
					Log.e(TAG, "请求URL：" + url);
					Log.e(TAG, "请求参数：" + strParam);
				}

				urlCode = urlConn.getResponseCode();
				if (urlCode == HttpURLConnection.HTTP_OK) {
					/**cookie update*/
					CookieStore cookiestore = cookieManager.getCookieStore();
					responseUpdateCookieHttpURL(cookiestore, (String) params[0]);
					// The body is read in full and decoded as UTF-8, whatever charset the server
					// declares.
					byte[] bt = readStream(urlConn.getInputStream());
					strResponse = new String(bt, "UTF-8");
					Log.e(TAG, "请求成功，返回数据如下：" + strResponse);
				} else {
					LogUtil.e("请求失败:" + urlCode);
				}
			} catch (ProtocolException e) {
				strResponse = null;
				Log.e("mengwan libMaster", "JSMasterAsyTask-ProtocolException");
			} catch (IOException e) {
				Log.e("mengwan libMaster", "JSMasterAsyTask-IOException:"+e.toString());
			} catch (Exception e) {
				strResponse = null;
				Log.e("mengwan libMaster", "JSMasterAsyTask-Exception"+e.toString());
			}
			retryCount++;
		}
		return strResponse;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A null result, whether from failed retries or an early return, reaches the caller as
		// onCancel rather than as an error.
		if (callBack != null && !isCancelled()) {
			LogUtil.i("Execute：" + result);
			if (result != null) {
				callBack.onResponse(result);
			} else {
				callBack.onCancel();
			}
			// The callback is cleared so that it cannot fire a second time through onCancelled.
			callBack = null;
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (callBack != null) {
			Log.e("mengwan libMaster", "网络请求:onCancelled()");
			callBack.onCancel();
			callBack = null;
		}
	}

	/**
	 * deal with the parameters
	 * 
	 * @param params
	 *            :the parameter will be dealed with
	 * @return the format string
	 */
	private static String prepareParam(Map<String, Object> params) throws UnsupportedEncodingException {

		if (params.isEmpty()) {
			return "";
		} else {
			StringBuffer param = new StringBuffer();
			// Keys and values are appended URL-encoded as UTF-8, in the map's iteration order. For
			// example, {a=1, b=x y} gives "a=1&b=x+y" or "b=x+y&a=1".
			for (String key : params.keySet()) {
				Object value = params.get(key);
				// The first pair is appended without a leading "&", and each later pair gets one.
				if (param.length() < 1) {
					param.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
				} else {
					param.append("&").append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
				}
			}
			return param.toString();
		}
	}

	/**
	 * 从输入流中读取数据
	 * 
	 * @throws IOException
	 */
	private static byte[] readStream(InputStream inStream) throws IOException {
		// The stream is read in 1024-byte chunks until read returns -1, then the input stream is
		// closed.
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		inStream.close();
		outStream.close();
		return data;
	}

	/**
	 * 登录验证请求成功后保存返回的Cookie
	 */
	private void responseUpdateCookieHttpURL(CookieStore cookiestore, String url_path) {
		List<HttpCookie> cookies = cookiestore.getCookies();
		StringBuffer sb = null;
		// Cookies are saved only for URLs that start with the login-verify address; any other URL
		// leaves the stored value unchanged.
		if (url_path.startsWith(JSMasterHttp.URL_LOGIN_VERIFY)) {
			if (sb == null) {
				sb = new StringBuffer();
			}
			for (HttpCookie cookie : cookies) {
				String key = cookie.getName();
				String value = cookie.getValue();
				// Cookies are joined as name=value; pairs. For example, cookies a=1 and b=2 give
				// "a=1;b=2;", which is stored under login_verify.
				sb.append(key + "=" + value + ";");
			}
		}
		if (sb != null)
			AppPreference.instance().putString("login_verify", sb.toString());
	}

	// 不向请求中设置Cookie
	private void setCookie(HttpURLConnection urlConn) {
	}

}
