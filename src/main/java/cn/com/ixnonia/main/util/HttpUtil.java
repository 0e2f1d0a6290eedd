/*
 * Sends blocking HTTP requests through one lazily created Apache HttpClient and returns the reply
 * as a string. Each request method builds a GET, a form POST or a multipart POST and runs it
 * through getInstance(). It then gives one of four results: the body on status 200, "" on any
 * other status, the shared timeout JSON on a connect or read timeout, or null on other failures.
 * The client and the timeout JSON are static, so all callers share them, and every method calls
 * getInstance() before a timeout result can be read.
 */
package cn.com.ixnonia.main.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	/**
	 * Shared by every request; null until getInstance() first runs, and never replaced after that.
	 */
	private static HttpClient httpclient = null;
	private String tag = "HttpUtil---------------";
	/**
	 * Handed out by getHttpInstance() and created on its first call.
	 */
	private static HttpUtil httpUtil = null;
	public static IHandleBack iHandleBack;
    public static Context ctx;

    public static HttpUtil getHttpInstance(){
		if(httpUtil == null){
			httpUtil = new HttpUtil(); 
		}
		return httpUtil;
	}

	/**
	 * Result returned on a connect or socket timeout: code -99 with a fixed message. It is built
	 * together with the client in getInstance(), so it is null until that method has run once.
	 */
	public static JSONObject json ;


	/**
	 * Sets 20000 ms (20 s) limits both for opening a connection and for waiting on data; going
	 * over either throws ConnectTimeoutException or SocketTimeoutException, which the request
	 * methods turn into the json result.
	 */
	public static HttpClient getInstance(){
		if(httpclient == null){
			json = new JSONObject();
			json.put("code", -99);
			json.put("desc", "网络请求超时,请检查你的网络状况！");
			httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);  
            httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000); 

		}
		return httpclient;
	}

	/**
	 * Reads out a reply's body, unread on a non-200 status, so that the one shared client connection
	 * is free for the next request.
	 */
	private static void consume(HttpResponse response) throws IOException {
		if (response.getEntity() != null) {
			response.getEntity().consumeContent();
		}
	}

	/**
	 * Get请求<br>
	 *
	 * @param urlStr 请求url
	 * @param param 参数列表
	 */

	public String executeGet(String urlStr,Map<String, String> param){
		HttpResponse response = null;
		String body = null;
		BufferedReader br  = null;
		try{
			String bodyStr = "";
			if(param!=null){
				int i = 0;
				for(String key : param.keySet()){
					if(i == param.keySet().size() - 1){
						bodyStr += key + "=" + param.get(key);
					}else{
						bodyStr += key + "=" + param.get(key) + "&";
						i++;
					}
				}	
			}
			if(!("").equals(bodyStr)){
				urlStr += "?" + bodyStr;
			}

			Log.v(tag, urlStr);
			HttpGet get = new HttpGet(urlStr);
			get.addHeader("Content-Type", "charset=UTF-8;");
			response = getInstance().execute(get);
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){ 
				body = EntityUtils.toString(response.getEntity());
				Log.v("time", "查询事件返回"+body);
				return body;

			}
			// A non-200 status gives "" rather than null, so callers can tell it apart from an
			// exception. Its body is still read out, which frees the client's connection.
			consume(response);
			return "";
		}catch (ConnectTimeoutException e) {
			body = json.toJSONString();
		}catch (SocketTimeoutException e) {
			body = json.toJSONString();;
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
	            if ( br != null )  
	                br.close(); 
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return body;
	}

	/**
	 * Post请求<br>
	 * @param urlStr 请求url
	 * @param param 参数列表
	 */
	public String executePost(String urlStr,Map<String, String> param){
		HttpResponse response = null; 
		String body = null;
		BufferedReader br  = null;
		try{
			HttpPost post = new HttpPost(urlStr);
			post.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8;");
			post.addHeader("Connection", "Keep-Alive");
			// 添加数据到post对象
			String jsonStr  = "";
             int i=0;
			if(param!=null){
			   for(String key : param.keySet()){
					if(i == param.keySet().size() - 1){
						jsonStr += key + "=" + param.get(key);
					}else{
						jsonStr += key + "=" + param.get(key) + "&";
						i++;
					}
			   }
			   
			}
			// With a null map the body is empty, but the POST is still sent.
			post.setEntity(new StringEntity(jsonStr, "UTF-8"));
			Log.v(tag, urlStr+ "?" + jsonStr);
			response = getInstance().execute(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				body = EntityUtils.toString(response.getEntity());
				Log.v("time", "查询事件返回"+body);
				return body;
			} 
			consume(response);
			return "";
		}catch (ConnectTimeoutException e) {
			body = json.toJSONString();
		}catch (SocketTimeoutException e) {
			body = json.toJSONString();;
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {  
			try {  
				if ( br != null )  
					br.close();   
			} catch (IOException e) {  
				e.printStackTrace();  
			}  

		}
		return body;
	}
	
	
	/**
	 * Sends text fields and bitmaps as one multipart POST; both maps must be non-null, or the
	 * throw inside the try ends as a null result. Each bitmap is passed to FileIOUtils.saveEvent
	 * under "test" plus a count that starts at 1, so the second bitmap in key order uses "test2".
	 * The returned path becomes the file part under that bitmap's key.
	 */
	public String upload(String urlStr,Map<String, String> param,Map<String, Bitmap> imgParam){
    	HttpResponse response;
    	BufferedReader br  = null;
		String body = null;
    	try { 
    		HttpPost httppost = new HttpPost(urlStr);
    		int i = 0;
    		//封装请求信息
    		MultipartEntity requestEntity = new MultipartEntity();
    		for(String key :param.keySet() ){
    		   requestEntity.addPart(key, new StringBody(param.get(key), Charset.forName("UTF-8")));
     		   Log.v("time", key+param.get(key));
    		}
    		for(String key :imgParam.keySet() ){
     		    i++;
    	
		       requestEntity.addPart(key, new FileBody(new File(FileIOUtils.saveEvent(imgParam.get(key),"test"+i))));
    		}
    		
    		httppost.setEntity(requestEntity);
    		response = getInstance().execute(httppost);
    		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
    			
    			body = EntityUtils.toString(response.getEntity());
				Log.v("time", "查询事件返回"+body);
    			return body;

    	}
    		consume(response);
    		return "";
    	}catch (ConnectTimeoutException e) {
			body = json.toJSONString();
		}catch (SocketTimeoutException e) {
			body = json.toJSONString();;
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {  
			try {  
				if ( br != null )  
					br.close();   
			} catch (IOException e) {  
				e.printStackTrace();  
			}  

		}
		return body;
     }
	
	
	/**
	 * Same multipart flow as upload, but it attaches ready-made files under their keys without
	 * saving anything first.
	 */
	public String uploadFile(String urlStr,Map<String, String> param,Map<String, File> imgParam){
    	HttpResponse response;
    	BufferedReader br  = null;
		String body = null;
    	try { 
    		HttpPost httppost = new HttpPost(urlStr);
    		//封装请求信息
    		MultipartEntity requestEntity = new MultipartEntity();
    		for(String key :param.keySet() ){
    		   requestEntity.addPart(key, new StringBody(param.get(key), Charset.forName("UTF-8")));
     		   Log.v("time", key+param.get(key));
    		}
    		for(String key :imgParam.keySet() ){
    	
		       requestEntity.addPart(key, new FileBody(imgParam.get(key)));
    		}
    		
    		httppost.setEntity(requestEntity);
    		response = getInstance().execute(httppost);
    		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
    			
    			body = EntityUtils.toString(response.getEntity());
				Log.v("time", "查询事件返回"+body);
    			return body;

    	}
    		consume(response);
    		return "";
    	}catch (ConnectTimeoutException e) {
			body = json.toJSONString();
		}catch (SocketTimeoutException e) {
			body = json.toJSONString();;
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {  
			try {  
				if ( br != null )  
					br.close();   
			} catch (IOException e) {  
				e.printStackTrace();  
			}  

		}
		return body;
     }

}
