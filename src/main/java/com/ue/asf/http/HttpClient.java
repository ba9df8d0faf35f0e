/*
 * Wraps HTTP GET, form POST, raw-body POST, multipart upload and file download, opening a new
 * connection on each call and returning the reply body as a string, or null or false on failure.
 * doGet, doPost and the multipart postFile use the Apache DefaultHttpClient. The stream posts,
 * downFile and test use HttpURLConnection with 5-second connect and read timeouts. Many paths add
 * byte counts to the instance field dataSize: replies go through readString, and uploaded or
 * downloaded chunks are added directly. A caller can read this running traffic total and reset it
 * between operations.
 */
package com.ue.asf.http;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.Log;
import com.ue.asf.util.StreamHelper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import xsf.Result;
import xsf.util.StringHelper;

/**
 * 网络访问类
 */
public class HttpClient {
	/**
	 * Public key name that callers can use when they pass the traffic total along; nothing in this
	 * class reads it.
	 */
	public static final String DATA_SIZE="DATA_SIZE";
	/**
	 * Running byte count kept by this instance. It grows across calls until resetDataSize sets it
	 * back to zero.
	 */
	private long dataSize=0;
	public long getDataSize() {
		return dataSize;
	}
	public void resetDataSize(){
		dataSize=0;
	}
	
	/**
	 * 通过get方式获取返回数据
	 * @param url 请求地址
	 * @return null或string
	 */
	public String doGet(String url){
		// Stays null when execute or reading throws, so the caller sees null instead of an
		// exception.
		String result= null;
		Log.i("url:"+url);
		HttpResponse httpResponse; 
		DefaultHttpClient httpclient=new DefaultHttpClient(); 		
		 
		InputStream mInputStream = null;
		try {
		httpResponse = httpclient.execute(new HttpGet(url)); 
		mInputStream = httpResponse.getEntity().getContent();  
		// readString also adds the size of the decoded reply to dataSize.
		result=readString(mInputStream);
		} catch (IllegalStateException e) {
		e.printStackTrace();
		} catch (IOException e) {
		e.printStackTrace();
		}finally{
			if(mInputStream!=null)
				try {mInputStream.close();} catch (Exception e) {}
		}
		return result;
	}
	
	/**
	 * 通过Post方式获取返回数据
	 * @param url 访问地址
	 * @param params post参数
	 * @return null或string
	 */
	public String doPost(String url, Map<String,String> params) { 
		InputStream mInputStream= null;
		Log.i("url:"+url);
		try { 
			DefaultHttpClient httpClient = new DefaultHttpClient(); 
			HttpPost httpPost = new HttpPost(url); 
			//设置请求参数 
			List<NameValuePair> parl = new ArrayList<NameValuePair>(); 
			// A null map still sends a POST, with an empty url-encoded body.
			if(params!=null)
				for(String key:params.keySet())
					parl.add(new BasicNameValuePair(key, params.get(key)));
			// Form values are url-encoded as UTF-8; with a map {a=1, b=x y} the body becomes
			// a=1&b=x+y.
			httpPost.setEntity(new UrlEncodedFormEntity(parl, "utf-8")); 
			//发送请求 
			HttpResponse httpResponse = httpClient.execute(httpPost); 
			//获取返回数据 
				mInputStream = httpResponse.getEntity().getContent();  
				String result= readString(mInputStream);  
		        return result;
		} catch (Exception e) { 
			  e.printStackTrace(); 
		}finally{
			if(mInputStream!=null)
				try {mInputStream.close();} catch (Exception e2) {}
		}
		return null;
 } 
	
	/**
	 * 通过流方式获取返回数据
	 * @param url 访问地址
	 * @return String
	 */
	public String postStream(String url){
		// Delegates with an empty body, so no output stream is opened and the request carries no
		// body.
		return postStream(url,"");
	}
	/**
	 * 通过流方式获取返回数据
	 * @param url 访问地址
	 * @param data 参数
	 * @return String
	 */
	public String postStream(String url,String data) {
		Log.i("url:"+url);
		Log.i("data:"+data);
		
		// 统计要提交给服务器的数据量
		if(data==null)return null;		
		// Counts the request bytes in the platform default charset before connecting, so they are
		// added even if the request then fails.
		dataSize+=data.getBytes().length;
		
		OutputStream outs= null;
		InputStream mInputStream=null;
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection)new URL(url).openConnection();
			con.setDoInput(true);
			// setDoOutput must be set before connect(). Leaving it false for an empty string keeps
			// the connection's default GET method, while setting it true makes HttpURLConnection
			// send a POST.
			if(data!=null && !"".equals(data))
				con.setDoOutput(true);
			con.setUseCaches(false);
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			
			con.connect();
			if(data!=null && !"".equals(data)){
				outs = con.getOutputStream();
				// The PrintWriter encodes the text with the platform default charset. Closing it
				// also closes outs, so the close in finally meets an already closed stream.
				PrintWriter pw= new PrintWriter(outs);
				pw.write(data);
				pw.flush();
				pw.close();
			}
			// Reading the input stream is what completes the exchange and gets the server reply;
			// an HTTP error status surfaces here as an IOException and ends in null.
			mInputStream = con.getInputStream();
			String result= readString(mInputStream);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(outs!=null) outs.close();
			} catch (IOException e2) {
				
			}
			try {
				if(mInputStream!=null) mInputStream.close();
			} catch (IOException e2) {
				
			}
			if(con!=null)
				con.disconnect();
		}
		return null;
	}
	/**
	 * 通过流方式获取返回数据
	 * @param url 访问地址
	 * @param data 参数
	 * @return String
	 */
	public String postStream(String url,byte[] data) {
		// Unlike the String overload, the bytes sent here are not added to dataSize; only the
		// reply is counted, through readString.
		if(data==null)return null;
		
		OutputStream outs=null;
		InputStream mInputStream=null;
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection)new URL(url).openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			
			con.connect();			
			outs = con.getOutputStream();
			outs.write(data);
			outs.flush();			
			mInputStream = con.getInputStream();
			String result= readString(mInputStream);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(outs!=null) outs.close();
			} catch (IOException e2) {
				
			}
			try {
				if(mInputStream!=null) mInputStream.close();
			} catch (IOException e2) {
				
			}
			if(con!=null)
				con.disconnect();
		}
		return null;
	}
	/**
	 * 通过流方式获取返回数据
	 * @param url 访问地址
	 * @param data 参数
	 * @return String
	 */
	public String postStream(String url,InputStream data) {
		// The caller keeps ownership of data: this method reads it to its end but never closes it.
		if(data==null)return null;		
		
		OutputStream mOutputStream= null;
		InputStream mInputStream=null;
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection)new URL(url).openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			
			con.connect();			
			mOutputStream = con.getOutputStream();
			// Copies in 1024-byte chunks and adds each chunk length to dataSize, so a 2500-byte
			// source adds 1024, 1024 and 452.
			byte[] b= new byte[1024];
			int len;
			while((len=data.read(b))>0){
				mOutputStream.write(b, 0, len);
				dataSize+=len;
			}
			mOutputStream.flush();		
			mInputStream = con.getInputStream();
			String result= readString(mInputStream);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(mOutputStream!=null) mOutputStream.close();
			} catch (IOException e2) {
				
			}
			try {
				if(mInputStream!=null) mInputStream.close();
			} catch (IOException e2) {
				
			}
			if(con!=null)
				con.disconnect();
		}
		return null;
	}
	/**
	 * 上传文件
	 * @param url
	 *            上传地址
	 * @param fileName
	 *            文件名称（地址）
	 * @return null或result
	 */
	public String postFile(String url, String fileName) {
		return postFile(url,new File(fileName));
	}
	/**
	 * 上传文件
	 * @param url
	 *            上传地址
	 * @param file
	 *            文件
	 * @return null或result
	 */
	public String postFile(String url, File file) {
		String result=null;
		// A null or missing file returns null without opening any connection.
		if(file==null||!file.exists())
			return result;
		FileInputStream fs=null;
		
    	try {
			fs= new FileInputStream(file);
			// This upload sends the raw file bytes as the request body, not a multipart form;
			// postFile(String, File[]) is the multipart form.
			result= postStream(url,fs);
		} catch (FileNotFoundException e) {
		}
	    	
    	// The stream is closed here because postStream(String, InputStream) leaves it open.
    	if(fs!=null)
    		try {fs.close();} catch (IOException e) {}
		return result;
	}
	/**
	 * 上传文件,返回结果对象
	 * @param url
	 *            上传地址
	 * @param files
	 *            文件数据
	 * @return result
	 */
	public Result postFileForResult(String url, File[] files){
		String msg=postFile(url,files);
		// The reply text goes to Result's String constructor; if that throws, the result becomes a
		// failed Result carrying the exception message.
		Result mRResult=new Result(false);
		try {
			mRResult=new Result(msg);
		} catch (Exception e) {
			mRResult=new Result(false, e.getMessage());
			e.printStackTrace();
		}
		return mRResult;
	}
	
	/**
	 * 上传文件
	 * @param url
	 *            上传地址
	 * @param files
	 *            文件数据
	 * @return null或result
	 */
	public String postFile(String url, File[] files) {
		String rString= null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		InputStream mInputStream = null;
		try {
			// Each file becomes a part named by its index, so three files are sent as file0, file1
			// and file2.
			MultipartEntity entitys = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,         
					Charset.forName("UTF-8"));
			for(int i=0;i<files.length;i++){
				FileBody fb = new FileBody(files[i]);
				entitys.addPart("file"+i, fb);
			}
			httpPost.setEntity(entitys);
			HttpResponse resp = httpClient.execute(httpPost);
			mInputStream = resp.getEntity().getContent();
			rString=readString(mInputStream);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(mInputStream!=null)
				try {mInputStream.close();} catch (Exception e2) {}
			// Shutting down the connection manager releases the connections of the
			// DefaultHttpClient made for this one call.
			httpClient.getConnectionManager().shutdown();
		}
		return rString;
		
	}
	
	/**
	 * fileName is used as the URL to fetch, and writeFileName is the local target path. The method
	 * returns false when the target is null or the copy fails.
	 */
	public boolean downFile(String fileName,String writeFileName){
		InputStream mInputStream= null;
		HttpURLConnection con = null;
		boolean r=true;
		if(writeFileName!=null){
			try {
				con = (HttpURLConnection)new URL(fileName).openConnection();
				con.setDoInput(true);
				con.setDoOutput(false);
				con.setUseCaches(false);
				con.setConnectTimeout(5000);
				con.setReadTimeout(5000);
				
				con.connect();
				mInputStream = con.getInputStream();
				// A negative length from streamToFile2 marks failure; a positive one is added to
				// dataSize. A length of zero still returns true.
				long len= StreamHelper.streamToFile2(mInputStream, writeFileName);
				if(len>0) dataSize+=len;
				if(len<0){
					r=false;
				}
			} catch (Exception  e) {
				r=false;
				e.printStackTrace();
			} finally{
				try {
					if(mInputStream!=null) mInputStream.close();
				} catch (IOException e2) {
					
				}
				if(con!=null) con.disconnect();
			}
		}else{
			r=false;
		}
		return r;
	}
	/**
	 * 下载文件
	 * @param url
	 * @param fileDir
	 *            要保存的路径，相对于ASFApplication的workdir
	 */
	public boolean downloadFile(String url,String fileDir) {
		return downloadFile(url, fileDir,null,false);
	}
	
	/**
	 * 下载文件
	 * @param url
	 * @param fileDir
	 *            要保存的路径，相对于ASFApplication的workdir
	 * @param fileName 文件名称，null时，则自动以地址的文件名称为准
	 */
	public boolean downloadFile(String url,String fileDir, String fileName) {
		return downloadFile(url, fileDir,fileName,false);
	}
	/**
	 * 下载文件
	 * @param url
	 * @param fileDir
	 *            要保存的路径，相对于ASFApplication的workdir
	 * @param fileName 文件名称，null时，则自动以地址的文件名称为准
	 * @param overwrite 是否覆盖
	 */
	public boolean downloadFile(String url,String fileDir, String fileName,boolean overwrite) {
		InputStream urlStream = null;
		DataInputStream dis = null;
		if(fileName == null)
			fileName = url.substring(url.lastIndexOf("/")+1);
		
		// The path is built by plain string joining, so fileDir must bring its own separators, for
		// example "cache/" and not "cache".
		File file = new File( ASFApplication.getWorkDir()+ fileDir + fileName);
		FileOutputStream fos = null;
		// An existing file counts as success when overwrite is false, and nothing is fetched or
		// counted.
		if(!overwrite&&file.exists())return true;
		try {
			URL mURL = new URL(url);
			Object context = mURL.getContent();
			// The URL content is cast to InputStream; if the content handler returns another type,
			// the ClassCastException falls into the catch and the method returns false.
			urlStream = (InputStream)context;
			dis = new DataInputStream(urlStream);
			fos = new FileOutputStream(file);
			byte[] bt = new byte[1024];
			int len = 0;
			while ((len = dis.read(bt)) != -1) {
				fos.write(bt, 0, len);
				dataSize+=len;
			}
			
		} catch (Exception e) {
			// On any failure the partly written file is closed and deleted, so a later call does
			// not take it for a finished download.
			if(fos!=null){
				try {fos.close();} catch (IOException e2) {}
				file.delete();
			}
			return false;
		}finally{
			try {
				if(urlStream!=null) urlStream.close();
			} catch (IOException e2) {
			}
			try {
				if(dis!=null) dis.close();
			} catch (IOException e2) {
			}
			try {
				if(fos!=null) fos.close();
			} catch (IOException e2) {
			}
		}
		return true;
	}
	private String readString(InputStream inputstream) {
		String s = StreamHelper.streamToString(inputstream);
		// Measures the decoded string re-encoded in the default charset, which can differ from the
		// bytes received on the wire.
		dataSize+=(s==null?0:s.getBytes().length);
		
		return s;
	}
	/**
	 * 测试地址能否连通
	 * @param url 测试地址
	 * @return 有响应时返回true
	 */
	public static boolean test(String url){
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection)new URL(url).openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			// Any HTTP status, even 404 or 500, counts as reachable; getResponseCode returns -1
			// when the reply is not valid HTTP.
			return con.getResponseCode() > 0;
		} catch (Exception e) {
			return false;
		} finally{
			if(con!=null) con.disconnect();
		}
	}
	/**
	 * Manual check that runs a single doGet and tests the reply for null or empty; the outcome is
	 * not printed or used.
	 */
	public static void main(String[] args){
		HttpClient hc=new HttpClient();
		String msg=hc.doGet("http://ws2.gs1cn.org/anccService.asmx/getProductDataByBarCode?clientID=YOUR_CLIENT_ID&barcode=6907260166061");
		
		StringHelper.isNotNullAndEmpty(msg);
	}
}
