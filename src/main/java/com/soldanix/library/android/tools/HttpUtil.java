package com.soldanix.library.android.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * http相关工具类
 * 
 * 
 */
public class HttpUtil {
	private static final LogUtil log = new LogUtil();

	/**
	 * 从指定url获取内容
	 * 
	 * @param url
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String getUrlContent(String url) throws ClientProtocolException, IOException {
		// A non-200 status gives an empty string, the same as an empty body.
		String content = "";

		// 创建与网络资源相关的HttpClient对象
		HttpClient httpclient = new DefaultHttpClient();

		// 创建一个与网络资源相关的HttpGet对象
		HttpGet request = new HttpGet(url);

		// 使用HttpClient向网络发送请求
		HttpResponse response = httpclient.execute(request);

		// 判断网络请求是否成功
		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			// 读取网络资源
			InputStream is = response.getEntity().getContent();
			content = inputStreamToString(is);

			// 关闭request请求
			request.abort();
		} else if (response != null) {
			log.error("http status code:" + response.getStatusLine().getStatusCode());
		}

		return content;
	}

	/**
	 * 利用post方式从指定url获取内容
	 * 
	 * @param url
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String getUrlContentByPost(String url, String postContent)
			throws ClientProtocolException, IOException {
		String content = "";

		// 创建与网络资源相关的HttpClient对象
		HttpClient httpclient = new DefaultHttpClient();

		// 创建一个与网络资源相关的HttpPost对象
		HttpPost request = new HttpPost(url);

		// The body is sent in UTF-8, named as the charset of its content type.
		StringEntity entity = new StringEntity(postContent, "UTF-8");
		request.setEntity(entity);

		// 使用HttpClient向网络发送请求
		HttpResponse response = httpclient.execute(request);

		// 判断网络请求是否成功
		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			// 读取网络资源
			InputStream is = response.getEntity().getContent();
			content = inputStreamToString(is);

			// 关闭request请求
			request.abort();
		} else if (response != null) {
			log.error("http status code:" + response.getStatusLine().getStatusCode());
		}

		return content;
	}

	/**
	 * 利用post方式从指定url获取内容
	 * 
	 * @param url
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String getUrlContentByPost(String url, List<NameValuePair> params)
			throws ClientProtocolException, IOException {
		// 创建HttpPost对象
		HttpPost httpRequest = new HttpPost(url);
		// HttpEntity接口包装POST请求的实体内容
		HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
		// Parameters are sent as a UTF-8 form-encoded body.
		httpRequest.setEntity(httpentity);

		// A new client is created on every call.
		HttpClient httpclient = new DefaultHttpClient();
		// 取得HttpResponse
		HttpResponse httpResponse = httpclient.execute(httpRequest);
		// 状态码200表示连线成功
		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			// 取得返回的字串
			return EntityUtils.toString(httpResponse.getEntity());
		} else {
			// Non-200 statuses return an empty string and, unlike the other methods, are not
			// logged.
			return "";
		}
	}

	/**
	 * 从指定url获取图片数据
	 * 
	 * @param url
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static Bitmap getUrlImage(String url) throws ClientProtocolException, IOException {
		Bitmap bitmap = null;

		// 创建与网络资源相关的HttpClient对象
		HttpClient httpclient = new DefaultHttpClient();

		// 创建一个与网络资源相关的HttpGet对象
		HttpGet request = new HttpGet(url);

		// 使用HttpClient向网络发送请求
		HttpResponse response = httpclient.execute(request);

		// 判断网络请求是否成功
		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			// 读取网络资源
			InputStream is = response.getEntity().getContent();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		}

		// Stays null when the status is not 200 or when BitmapFactory cannot decode the data.
		return bitmap;
	}

	/**
	 * 从指定url获取InputStream对象
	 * 
	 * @param url
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static InputStream getUrlInputStream(String url) throws ClientProtocolException,
			IOException {
		InputStream is = null;

		// 创建与网络资源相关的HttpClient对象
		HttpClient httpclient = new DefaultHttpClient();

		// 创建一个与网络资源相关的HttpGet对象
		HttpGet request = new HttpGet(url);

		// 使用HttpClient向网络发送请求
		HttpResponse response = httpclient.execute(request);

		// 判断网络请求是否成功
		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			// 读取网络资源
			is = response.getEntity().getContent();
		}

		// The caller owns the returned stream and must close it; it is null when the status is not
		// 200.
		return is;
	}

	/**
	 * 从输入流得到内容
	 */
	private static String inputStreamToString(InputStream is) {
		// Without a charset the platform default is used, which is UTF-8 on Android.
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		StringBuffer buffer = new StringBuffer();
		String line = "";
		try {
			// readLine drops line breaks, so lines are joined without separators, e.g. "a\nb"
			// becomes "ab".
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			buffer.setLength(0);
		} finally {
			try {
				is.close();
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// After an IOException nothing is returned, as for a failed request, not a part of the content.
		return buffer.toString();
	}
}
