/*
 * Uploads a file to a file server after first asking whether its MD5 hash is already known there.
 * uploadFileToServer hashes the file and calls isExistInServer, which sends a GET with the hash
 * and callback address as JSON in the query and stores the parsed reply in a per-thread holder. If
 * the server reports the file exists, that stored reply is returned as JSON. Otherwise the file is
 * posted as multipart with its upload settings in the query, including a type code from
 * getFileType. setUrl sets a static base shared by all threads and must run before either request.
 */
package com.syvozo.server.filefoxlib.util;

import com.google.gson.Gson;
import com.syvozo.server.filefoxlib.data.ClientCheckHash;
import com.syvozo.server.filefoxlib.data.FeedbackResult;
import com.syvozo.server.filefoxlib.data.ServerCheckHashResp;
import com.syvozo.server.filefoxlib.data.UploadToServer;
import com.syvozo.server.utils.text.StringAndByteUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class FilefoxUpload {
	
	/**
	 * Shared by all threads and empty until setUrl runs; both requests build their URI from it.
	 */
	private static String url = "";
	/**
	 * Holds this thread's last existence-check reply. uploadFileToServer serializes it right after
	 * isExistInServer fills it, so those two steps must stay in that order.
	 */
	private static ThreadLocal<ServerCheckHashResp> serverCheckHashResp = ThreadLocal.withInitial(ServerCheckHashResp::new);
	/**
	 * Raw body of the last existence check on this thread, set only when that check got a 200
	 * reply with a body.
	 */
	private static ThreadLocal<String> responseString = ThreadLocal.withInitial(() -> "");
	
	/**
	 * 设置文件服务器地址
	 * @param urlPath 文件服务器根地址
	 */
	public static void setUrl(String urlPath) {
		// A root R becomes R/client/, and each request then appends "?data=" directly to it.
		url = urlPath + "/client/";
	}
	
	/**
	 * 文件上传
	 * @param file 指定文件
	 * @param statusCallbackUrl 转码状态回调地址
	 * @param fileName 文件名
	 * @param needTransFeedback 是否需要转码结果反馈
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String uploadFileToServer(File file,String statusCallbackUrl,
			String fileName,boolean needTransFeedback){
		// If no exception occurs and the reply is not 200, this stays empty, so the caller gets ""
		// rather than "upload failed".
		String resultString = "";
		UploadToServer uploadData = new UploadToServer();
		Gson gson = new Gson();
		String hash = "";
		
		try {
			 // The MD5 of the file contents is the key the server is asked about; a missing file
			 // ends the call with "upload failed" before any request is sent.
			 hash = StringUtils.streamToMD5(new FileInputStream(file));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return "upload failed";
		}
		
		// A true result means serverCheckHashResp holds the reply parsed during this same call, so
		// its JSON describes the file already stored.
		if (isExistInServer(hash, statusCallbackUrl)) {
			resultString = gson.toJson(serverCheckHashResp.get(), ServerCheckHashResp.class);
		}else{
				uploadData.setHash(hash);
				int type = getFileType(fileName);
				uploadData.setNeedTrans(true);
				uploadData.setStatusCallbackUrl(statusCallbackUrl);
				uploadData.setNeedTransFeedback(needTransFeedback);
				// Example: a fileName of "clip.MP4" gives type 3.
				uploadData.setUsingType(type);
				
			// With redirect handling off, a 3xx reply is returned as is and falls into the non-200
			// case.
			CloseableHttpClient httpClient = HttpClientBuilder.create().disableRedirectHandling().build();
			
			try {
			   MultipartEntityBuilder builder = MultipartEntityBuilder.create();
	           builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE); 
	           builder.addBinaryBody("file", file);  
	           builder.addTextBody("filename", StringAndByteUtils.stringUTFToISO(fileName)); 
	           
	           String sendSuffix = gson.toJson(uploadData);
	           // The query value is the digits 300003 followed at once by the URL-encoded JSON of
	           // uploadData, with no separator.
	           HttpPost httpPost = new HttpPost(url + "?data=" + 300003
	        		   + URLEncoder.encode(sendSuffix, Charset.forName("UTF-8").toString()));
	           HttpEntity entity = builder.build();
	           httpPost.setEntity(entity);
	           HttpResponse response = httpClient.execute(httpPost);	
	           HttpEntity entityRes = response.getEntity();
	           String resp = EntityUtils.toString(entityRes,Charset.forName("UTF-8"));
	           System.out.println("statusCode is " + response.getStatusLine().getStatusCode());
	           	if (response.getStatusLine().getStatusCode() == 200) {
	           		// The first six characters of the body are dropped before use.
	           		resultString = resp.substring(6);
				}
		    }catch (ClientProtocolException e) {
			 System.out.println("连接协议异常");
			 e.printStackTrace();
			 resultString = "upload failed";
		    }catch (ParseException e) {
			  System.out.println("连接解析异常");
			  e.printStackTrace();
			  resultString = "upload failed";
		    }catch (IOException e) {
			  e.printStackTrace();
			  resultString = "upload failed";
		    }finally{
			    try {
				 httpClient.close();
			    }catch (IOException e) {
				 e.printStackTrace();
				 System.out.println("连接未正常释放");
			    }
		    }
	    }
		return resultString; 
	}
	
	/**
	 * 查询文件服务器是否存在
	 * @param hash 需要查询的hash
	 * @param statusCallbackUrl 该文件获取消息的路由
	 * @return true存在，false不存在
	 */
	@SuppressWarnings("deprecation")
	private static boolean isExistInServer(String hash,String statusCallbackUrl){
		  // Stays false for a non-200 status, a missing body or any caught exception, so a failed
		  // check leads the caller to upload the file anyway.
		  boolean isSuccess = false;
		  ClientCheckHash clientCheckHash = new ClientCheckHash();
		  clientCheckHash.setHash(hash);
		  clientCheckHash.setStatusCallbackUrl(statusCallbackUrl);
		  Gson gson = new Gson();
		  String sendSuffix = gson.toJson(clientCheckHash);
		  CloseableHttpClient httpclient = HttpClientBuilder.create().disableRedirectHandling().build();
		  try {
		            // Same query layout as the upload request, with 300002 placed directly before
		            // the encoded JSON.
		            HttpGet httpget = new HttpGet(url + "?data=" + 300002 + 
		  	        		URLEncoder.encode(sendSuffix, Charset.forName("UTF-8").toString()));
		            CloseableHttpResponse response=httpclient.execute(httpget);
		            if(response.getStatusLine().getStatusCode() == 200){
		            	try {
			                HttpEntity entity = response.getEntity();
			                System.out.println("HTTP 状态返回为 "+ response.getStatusLine());
			                if (entity != null) {
			                    System.out.println("返回内容长度："+ entity.getContentLength());
			                    responseString.set(EntityUtils.toString(entity, Charset.forName("UTF-8")));
				                // The first six characters are dropped and only the rest is parsed
				                // as JSON.
				                String curMessageContent = responseString.get().substring(6);
				                serverCheckHashResp.set(gson.fromJson(curMessageContent, ServerCheckHashResp.class));
				                			               
				                if (serverCheckHashResp.get().getIsExist()) {
				                	isSuccess = true;
								}
			                }
				       }finally{
				                System.out.println("连接正常终止");
				                // Runs even if reading or parsing the body throws, so the response
				                // is released before the client is closed.
				                response.close();
	                    }
			        }
		  }catch (ClientProtocolException e) {
			  System.out.println("连接协议异常");
			  e.printStackTrace();
		  }catch (ParseException e) {
			  System.out.println("连接解析异常");
			  e.printStackTrace();
		  }catch (IOException e){
			  System.out.println("连接中断");
			  e.printStackTrace();
		  }finally{
			  try {
				httpclient.close();
			  }catch (IOException e) {
				  System.out.println("连接未正常释放");
				  e.printStackTrace();
			  }
		  }
		  return isSuccess;
		  
	}
	/**
	 * 根据文件扩展名获取文件类型
	 * @param fileName 文件名
	 * @return 1图片，2文档，3音视频，0其他
	 */
	private static int getFileType(String fileName){
		  // 0 is kept when the extension is in none of the three lists.
		  int usingType = 0;
		  HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
		  // The lists are rebuilt on every call.
		  initList(map);
		  // lastIndexOf returns -1 when there is no dot, so the whole name is used. For example,
		  // "README" stays "README" and maps to 0, "photo.jpg" gives "JPG" and 1, and "a.tar.gz"
		  // gives "GZ".
		  String extension=fileName.substring(fileName.lastIndexOf(".")+1);
		  extension = allToUpperCase(extension);
		  
		  // The three lists share no entry, so the order of these checks does not affect the
		  // result.
		  if (map.get("text").contains(extension)) {
			 usingType = 2;
		  }else if (map.get("image").contains(extension)) {
			 usingType = 1;
		  }else if (map.get("media").contains(extension)) {
			 usingType = 3;
		  }
		  
		  return usingType;
	}

	/**
	 * 初始化各类型的后缀名列表
	 * @param map
	 */
	private static void initList(HashMap<String, ArrayList<String>> map){
		// Entries are upper case because getFileType compares them against the upper-cased
		// extension.
		ArrayList<String> textList = new ArrayList<String>();
		ArrayList<String> imageList = new ArrayList<String>();
		ArrayList<String> mediaList = new ArrayList<String>();
		  
		textList.add("TXT");
		textList.add("DOC");
		textList.add("DOCX");
		textList.add("XLS");
		textList.add("XLSX");
		textList.add("PPT");
		textList.add("PPTX");
		textList.add("PDF");
		
		imageList.add("JPEG");
		imageList.add("JPG");
		imageList.add("PNG");
		imageList.add("BMP");
		imageList.add("GIF");
		
		mediaList.add("FLV");
		mediaList.add("MP3");
		mediaList.add("WMA");
		mediaList.add("AAC");
		mediaList.add("MP4");
		mediaList.add("AVI");
		mediaList.add("WMV");
		  
		map.put("text",textList);
		map.put("image",imageList);
		map.put("media",mediaList);
	}
	
	/**
	 * Upper-cases each character in turn; null input gives an empty string.
	 */
	private static String allToUpperCase(String str) {
		StringBuffer sb = new StringBuffer();
		char c;
		if (str != null)
		{
			for (int i = 0; i < str.length(); i++)
			{           	
				// 取出字符
				c = str.charAt(i);
				// 转换为大写后存放
				sb.append(Character.toUpperCase(c));
			}
		}
		return sb.toString();
	}
	
	/**
	 * 获取转码结果
	 * @param feedbackString
	 * @return
	 */
	public static FeedbackResult getFeedbackResult(String feedbackString){
		FeedbackResult feedbackResult = new FeedbackResult();
		Gson gson = new Gson();
		// An empty string yields a default FeedbackResult, while a null argument throws
		// NullPointerException at equals.
		if (!feedbackString.equals("")) {
			feedbackResult = gson.fromJson(feedbackString, FeedbackResult.class);
		}
		return feedbackResult;
	}
}
