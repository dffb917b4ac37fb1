/*
 * Sends form-encoded POST requests to the app server and saves URL bodies to files. Callers call
 * initArrayParams with an action, then addParams for each field, then sendPostRequest. The fields
 * live in one static list shared by every caller, so a request must be fully built and sent before
 * the next initArrayParams. sendPostRequest turns every failure into an Exception whose message is
 * meant for the user.
 */
package com.vallaria.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpHelper {
	public static ArrayList<NameValuePair> arrayParams = new ArrayList<NameValuePair>();

	public static String getPerfixUrl() {
		String url = "http://app.shop.example/HandleMobileTerminate/";
		// The system property pocketbuy.server replaces the default base; GetUrl appends short
		// URLs with no separator, so the base keeps its trailing slash.
		return System.getProperty("pocketbuy.server", url);
	}

	public static String GetUrl(String szShortURL) {
		return getPerfixUrl() + szShortURL;
	}

	public static void initArrayParams(String szAction) {
		// Clearing drops the previous request's fields, so "action" is always the first field
		// sent.
		arrayParams.clear();
		addParams("action", szAction);
	}

	public static void addParams(String szKey, String szValue) {
		arrayParams
				.add(new BasicNameValuePair(szKey, szValue));
	}

	public static String sendPostRequest(String szShortURL) throws Exception
	{
		// Ten seconds is used both as the connect timeout and as the socket read timeout.
		return sendPostRequest(szShortURL, 10 * 1000);
	}
	

	public static String sendPostRequest(String szShortURL, int nTimeout) throws Exception
	{
		String result = "";
		String szRemoteURL = GetUrl(szShortURL);
		HttpClient httpClient = null;
		try {
			HttpPost request = new HttpPost(szRemoteURL);
			// The body is built from whatever arrayParams holds at this moment, UTF-8 encoded.
			request.setEntity(new UrlEncodedFormEntity(arrayParams, HTTP.UTF_8));

		    HttpParams httpParams = new BasicHttpParams();  
	        HttpConnectionParams.setConnectionTimeout(httpParams,nTimeout);
		    HttpConnectionParams.setSoTimeout(httpParams,nTimeout); 
		    
			httpClient = new DefaultHttpClient(httpParams);
			HttpResponse response = httpClient.execute(request);

			// A non-200 status returns an empty string rather than throwing.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity());
			}
			
			return result;
		}
		catch(ConnectTimeoutException e)
		{
			// The specific timeout and connect catches must stay ahead of the general Exception
			// catch, or their messages would never be used.
			throw new Exception("连接超时,请检查网络！");
		}
		catch(SocketTimeoutException e)
		{
			throw new Exception("请求超时,请检查网络！");
		}
		catch(HttpHostConnectException e)
		{
			throw new Exception("服务器无响应");
		}
		catch(Exception e)
		{
			throw new Exception("网络错误,请检查网络是否可用！");
		}
		finally
		{
			// Each call builds its own client and shuts its connection manager down on every path,
			// including the rethrown ones.
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Streams the body straight to the file in 4096-byte chunks with no progress reporting; URL
	 * and I/O errors are only printed and not rethrown.
	 */
	public static void downloadFileFromServer(String szURL, String szSaveFullPath)
	{
		InputStream input = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(szURL);
			URLConnection con = url.openConnection();
			
			input = con.getInputStream();
			
			//将下载的内容保存到文件中
			File fi = new File(szSaveFullPath);
			fos = new FileOutputStream(fi);
			
			int nRead;
			byte bufs[] = new byte[4096];
			while((nRead = input.read(bufs)) != -1)
			{
				fos.write(bufs, 0, nRead);
			}
			
			fos.flush();
			fos.close();
		} 
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(fos != null)
					fos.close();
				if(input != null)
					input.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
