/*
 * Background thread that sends one HTTP request through HttpUtil and passes the response string to
 * a Handler. Callers create it with getInstance, can chain setMethod and setParams, then call
 * start. run picks GET or POST, puts the result in a Bundle under the key "result", and sends a
 * Message whose what value tells the handler which request finished.
 */
package com.pelridex.newsapp.tools;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

public class AjaxThread extends Thread{

	public static final boolean POST = true;
	public static final boolean GET = false;
	
	//请求地址
	String url;
	
	/**
	 * Only sent with POST requests.
	 */
	Map params;
	
	//线程工作结束的消息头
	int what = 1;
	
	Handler handler;
	
	//请求方式
	boolean method=GET;
	
	public AjaxThread(Handler handler,String url,int what){
		this.handler=handler;
		this.url=url;
		this.what=what;
	}
	
	public static AjaxThread getInstance(Handler handler,String url,int what){
		return new AjaxThread(handler,url,what);
	}
	
	public static AjaxThread getInstance(Handler handler,String url){
		// Uses 1 as the message what value.
		return new AjaxThread(handler,url,1);
	}
	
	/**
	 * 设置请求方式
	 * @param method true 为 post false 为 get
	 */
	public AjaxThread setMethod(boolean method){
		this.method=method;
		// Returning this lets the setters be chained before start().
		return this;
	}
	
	public AjaxThread setParams(Map params){
		this.params=params;
		return this;
	}

	@Override
	public void run() {
		String result;
		// GET is false, so a thread that never calls setMethod(POST) sends GET and ignores params.
		if(method==GET){
			result=HttpUtil.sendGet(url);
		}else{
			result=HttpUtil.sendPost(url, params);
		}
		Message msg=new Message();
		Bundle bundle=new Bundle();
		bundle.putString("result", result);
		msg.setData(bundle);
		msg.what=what;
		// The handler processes the message on its own looper's thread, not on this worker thread.
		handler.sendMessage(msg);
		System.out.println("请求结束:"+System.currentTimeMillis());
	}
}
