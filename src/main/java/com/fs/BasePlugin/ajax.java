/*
 * Gives page JavaScript an asynchronous HTTP request. Ajax parses the options JSON and builds a
 * form-encoded string from its data object. It appends that string to the URL for GET or writes it
 * as the body for POST, then reads the whole response on a new thread. The text of a 200 response
 * goes to the success callback, and any other status or exception message goes to the error
 * callback. Each call opens its own connection, so calls share no state.
 */
package com.fs.BasePlugin;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.fs.AppActivity.AppActivity;
import com.fs.AppActivity.BasePlugin;
import com.fs.CallBack.JSCallBack;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class ajax extends BasePlugin {
	

	
	public ajax(AppActivity activity) {
		super(activity);
	}

	@JavascriptInterface
	public void Ajax(final String u,final String options,final String success,final String error) {

		
		new Thread(new Runnable(){

			@Override
			public void run() {
				String url=u;
				HttpURLConnection con=null;
				JSONObject json=null;
				try {
					Log.v("options", options);
					json=new JSONObject(options);
					JSONObject data=null;
					// data must be a JSON object: any other value throws, and the request ends in
					// the error callback.
					if(json.isNull("data")==false)
						data=json.getJSONObject("data");
					
					// Example: data {"a":"x y","b":""} gives "a=x+y&b=". An empty value keeps its
					// key with nothing after '=', and the pair order follows the JSONObject key
					// order.
					String param="";
					if(data!=null){
						Iterator<String> its=data.keys();
						boolean fir=true;
						while(its.hasNext()){
							String key=its.next();
							if(!fir) param+="&";
							fir=false;
							param+=key+"=";
							String v=data.getString(key);
							if(v!=null && v.equals("")==false){
								param+=URLEncoder.encode(data.getString(key),"utf-8");
							}
						}
					}
					String type="GET";
					if(json.isNull("type")==false)
						type=json.getString("type");
					
					// Only GET carries parameters in the URL, and only POST writes a body, so any
					// other type sends no data.
					if(type.equalsIgnoreCase("GET")){
						if(param.equals("")==false)
							url+="?"+param;
					}
					
					
					URL address_url=new URL(url);
					
					con=(HttpURLConnection)address_url.openConnection();
					con.setRequestMethod(type.toUpperCase());//如果是POST,默认是GET
					con.setUseCaches(false);
					// Without a timeout option, 30000 ms is used for both connecting and reading.
					int outTime=30000;
					if(json.isNull("timeout")==false) outTime=json.getInt("timeout");
					con.setConnectTimeout(outTime);//连接超时，单位毫秒
					con.setReadTimeout(outTime);//读取超时 单位毫秒
					con.setInstanceFollowRedirects(true);
					con.setRequestProperty("Accept", "*/*");
					con.setRequestProperty("Connection", "Keep-Alive");
					con.setRequestProperty("X-Requested-With","XMLHttpRequest");
					// The default is text/html and POST switches to form encoding. A recognised
					// dataType then overrides either one, and an unrecognised dataType leaves the
					// earlier value.
					String content="text/html";
					if(type.equalsIgnoreCase("POST"))
						content="application/x-www-form-urlencoded";
					if(json.isNull("dataType")==false){
						String s=json.getString("dataType");
						if(s.equalsIgnoreCase("script")){
							content = "text/javascript, application/javascript, application/x-javascript";
						}else if(s.equalsIgnoreCase("json")){
							content = "application/json";
							// For dataType json the form string is replaced by the data object's
							// JSON text, so a POST sends a JSON body. A GET has already put the
							// form string on the URL before this point.
							if(data!=null)
								param=data.toString();
						}else if(s.equalsIgnoreCase("xml")){
							content = "application/xml, text/xml";
						}else if(s.equalsIgnoreCase("html")){
							content = "text/html";
						}else if(s.equalsIgnoreCase("text")){
							content = "text/plain";
						}
					}
					con.setRequestProperty("Content-Type",content+"; charset=utf-8");

					
					
					
					if(type.equalsIgnoreCase("GET")){
						con.setDoInput(true);
						
						
					}else if(type.equalsIgnoreCase("POST")){
						
						con.setDoInput(true);
						con.setDoOutput(true);
						PrintWriter out=new PrintWriter(con.getOutputStream());
						out.write(param);
						out.flush();
						out.close();
					}
					int code=con.getResponseCode();
					// Every status other than 200, including other 2xx codes, reaches the error
					// callback as "error:" followed by the code.
					if(code!=HttpURLConnection.HTTP_OK){
						throw new Exception("error:"+con.getResponseCode());
					}
					else{
						BufferedReader in=new BufferedReader(new InputStreamReader(con.getInputStream(),"UTF-8"));
						StringBuffer sb=new StringBuffer();
						// readLine strips line terminators, so a multi-line response reaches the
						// callback joined without newlines.
						while(true){
							String l=in.readLine();
							if(l==null) break;
							sb.append(l);
						}
						in.close();
						if(success!=null){
							JSCallBack call=new JSCallBack(success);
							call.call(sb.toString());
							
						}
					}
				}catch(Exception e){
					// If the options string itself fails to parse, json is still null and no
					// callback fires at all.
					if(json!=null){
						if(error!=null){
							JSCallBack call=new JSCallBack(error);
							call.call(e.getMessage());
						}
					}
					
				}finally{
					try{
						con.disconnect();
					}catch(Exception e1){
						
					}
				}
				
				
			}
			
		}).start();
		
	}

	class httpInfo{
		String data;
		String type;
		String url;
		String dataType;
		long outTime;
		JSCallBack success=null;
		JSCallBack error=null;
	}
	

	@Override
	public String getName() {
		return "ajax";
	}

	@Override
	public void destroy() {
		
	}

}
