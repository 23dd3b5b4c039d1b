/*
 * Static server base URL, with the ajax URL derived from it.
 */
package com.pelridex.newsapp.config;

public class Config {
	
	public static String server_url = "http://203.0.113.10";
	/**
	 * Built once when the class loads, so later changes to server_url do not update this value.
	 */
	public static String server_ajaxurl = server_url+"/ajax";
}
