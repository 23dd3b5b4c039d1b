/*
 * Shows one channel's news list and loads more items as the user reaches the end. channelid comes
 * from the intent (default 1), picks the title and is sent as newstype. The first request
 * (NEWS_INIT, maxid=0, limit=6) builds the list, and later NEWS_LOAD requests send the last loaded
 * id as maxid. Replies arrive on handleajax. The loading flag and lastindex, kept up to date by
 * the scroll callbacks, stop a second load-more request from starting while one is pending.
 */
package com.pelridex.newsapp;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelridex.newsapp.adapter.NewslistAdapter;
import com.pelridex.newsapp.config.Config;
import com.pelridex.newsapp.entity.News;
import com.pelridex.newsapp.tools.AjaxThread;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewslistActivity extends AppCompatActivity implements AbsListView.OnScrollListener {

	 List<News> newsList;
	 private NewslistAdapter adapter;
	 
	 ListView ls;
	 View footerview;
	 /**
	  * Values 1 to 6 set a title. Any other value leaves the title unchanged but is still sent in
	  * every request.
	  */
	 private int channelid;
	 
	 static final int NEWS_INIT = 1;
	 static final int NEWS_LOAD = 2;
	 
	 int lastindex; //listview中最后一项的Index
	 // Set while a load-more request waits for its reply, so the same page is not asked for twice.
	 boolean loading;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newslist);
    	channelid = getIntent().getIntExtra("channelid", 1);
		// 设置 自定义title  
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.title_leftbutton);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getSupportActionBar().setElevation(0);
		}
		
		TextView tv = (TextView) findViewById(R.id.newsltitle);
		switch (channelid) {
		case 1:
			tv.setText("新闻资讯");
			break;
		case 2:
			tv.setText("热点讨论");
			break;
		case 3:
			tv.setText("登记实务");
			break;
		case 4:
			tv.setText("专家智库");
			break;
		case 5:
			tv.setText("自然资源");
			break;
		case 6:
			tv.setText("法律法规");
			break;
		default:
			break;
		}
		
		 // maxid=0 asks for the first page, and the NEWS_INIT branch builds the list from its
		 // reply.
		 AjaxThread.getInstance(handleajax,Config.server_ajaxurl+"/requireupnewsbytype?newstype="+channelid+"&maxid=0&limit=6",NEWS_INIT).start();
		 
	}
	
	public void initListView(){	
        
		adapter = new NewslistAdapter(this,newsList,channelid);
        ls = (ListView) findViewById(R.id.chanelnewslilst);
        ls.setAdapter(adapter);
        ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View view, int position,
		    		long id) {
        		Intent intent = new Intent(NewslistActivity.this,DetailActivity.class);
        		// Channel 4 gets its own detail type.
        		intent.putExtra("type", channelid==4?1:0);   // 频道4的详情使用单独的类型
        		intent.putExtra("id", newsList.get(position).getId());
        	    startActivity(intent);
        	    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                }
            });
        
        ls.setFocusable(false);  //当scrollview,listiew同时存在时，初始化默认所有的子view聚焦
        // Registered only after the adapter exists, because onScrollStateChanged calls
        // adapter.getCount().
        ls.setOnScrollListener(this);
        // Inflated here; the NEWS_LOAD branch removes it from the list if any footer is present.
        footerview = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
	 }
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	  this.finish();
	  overridePendingTransition(R.animator.slide_in_left, R.animator.slide_out_right);
	  return true;
	 }
	 
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	  if (keyCode == KeyEvent.KEYCODE_BACK) {
	   this.finish();
	   overridePendingTransition(R.animator.slide_in_left, R.animator.slide_out_right);
	   return true;
	  }
	  return super.onKeyDown(keyCode, event);
	 }
	 
/**
 * Handles replies on the main thread. NEWS_INIT replaces newsList and builds the list, and
 * NEWS_LOAD appends to the existing list.
 */
private Handler handleajax = new Handler() {
	public void handleMessage(Message msg) {
		if(msg.what==NEWS_INIT){
			JSONObject json = null;
			try {json = new JSONObject(msg.getData().getString("result"));} catch (JSONException e) {e.printStackTrace();}
			if(json!=null){
				try {
					newsList = new ArrayList<News>();
			        JSONArray array = json.getJSONArray("newss");
			        JSONObject obj;
			        for(int i=0;i<array.length();i++){
			            obj=(JSONObject)array.get(i);
			            newsList.add(new News(obj.getInt("id"), obj.getString("title"), obj.getString("titleimg"), obj.getString("shortcontent")));  
			        }
			        initListView();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else if(msg.what==NEWS_LOAD){	
			// Cleared before parsing, so a bad or empty reply still lets the next scroll request a
			// page.
			loading = false;
    		JSONObject json = null;
			try {json = new JSONObject(msg.getData().getString("result"));} catch (JSONException e) {e.printStackTrace();}
			if(json!=null) try {
		        JSONArray array = json.getJSONArray("newss");
		        JSONObject obj;
		        for(int i=0;i<array.length();i++){
		            obj=(JSONObject)array.get(i);
		            newsList.add(new News(obj.getInt("id"), obj.getString("title"), obj.getString("titleimg"), obj.getString("shortcontent")));  
		        }
		        // Appended rows appear only after the adapter is notified.
		        adapter.notifyDataSetChanged();
		        if(ls.getFooterViewsCount()>0){
		    		// Removal is wrapped in its own try, so a failure there does not affect the
		    		// rows already added.
		    		try {ls.removeFooterView(footerview);} catch (Exception e1) { e1.printStackTrace();}
		    	}
			} catch (JSONException e) { e.printStackTrace();}
		
		}
		super.handleMessage(msg);
	}

};
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// All three must hold: no request is pending, the last visible row is the adapter's last
		// item, and scrolling has stopped. With 6 items, first visible 2, 4 visible and no footer,
		// lastindex is 6, which equals getCount, so a page is requested.
		if (!loading && lastindex == adapter.getCount()&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			loading = true;
			int lastid = 0;
			// The last loaded item's id is sent as maxid. An empty list sends 0, as the first
			// request did.
			if(newsList.size()>0)lastid = newsList.get(newsList.size()-1).getId();
			AjaxThread.getInstance(handleajax, Config.server_ajaxurl+"/requireupnewsbytype?newstype="+channelid+"&maxid="+lastid+"&limit=6",NEWS_LOAD).start();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// Footers are subtracted so that a visible footer is not counted as a data row when it is
		// compared with adapter.getCount().
		lastindex = firstVisibleItem+ visibleItemCount-ls.getFooterViewsCount();
		
	}
}
