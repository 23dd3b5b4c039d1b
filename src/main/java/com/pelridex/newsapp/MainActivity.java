/*
 * Builds the home screen: a banner carousel and a short hot-news list, each filled by its own
 * asynchronous AjaxThread request. Each reply reaches the handleajax Handler under its message
 * code, is parsed into a News list, and only then is the ViewPager or ListView built, so banners
 * and hotnews stay null until their reply lands. When there are several banners, a Timer posts
 * VIEWPAGERAUTO every 3 seconds to advance the carousel unless pause is set. The options menu
 * opens a message dialog that submitmessage validates and POSTs, and Back asks for confirmation
 * before finishing.
 */
package com.pelridex.newsapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelridex.newsapp.adapter.CyclePagerAdapter;
import com.pelridex.newsapp.adapter.NewslistAdapter;
import com.pelridex.newsapp.adapter.ViewpagerClick;
import com.pelridex.newsapp.config.Config;
import com.pelridex.newsapp.entity.News;
import com.pelridex.newsapp.tools.AjaxThread;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements ViewpagerClick {

	
	CyclePagerAdapter myadapter;
	ViewPager vp;
	/**
	 * Null until the AjaxBanner reply is parsed; onItemClick indexes it by page position.
	 */
	List<News> banners;
	List<News> hotnews;
	
	int[] newsimgid;
	String[] articlestitle;
	String[] articlesdesc;
	TextView tvtitle;
	
	private List<ImageView> imageViews ;
	Timer timer;
	/**
	 * Set by a banner tap so the timer stops advancing pages while the detail page is open.
	 * onResume clears it.
	 */
	boolean pause = false;
	
	/**
	 * Message codes for handleajax. Each AjaxThread request carries one so its reply reaches the
	 * matching branch, while VIEWPAGERAUTO comes from the timer.
	 */
	static final int  VIEWPAGERAUTO = 4;
	static final int  AjaxBanner = 5;
	static final int  AjaxNews = 6;
	static final int  SENDMESSAGE = 7;
	
	/**
	 * Kept so that a successful SENDMESSAGE reply can close the dialog that sent it.
	 */
	AlertDialog leavedlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		//设置 自定义title
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.title_layout);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getSupportActionBar().setElevation(0);
		}
		initUI();
	}

	private void initUI() {  
		vp = (ViewPager)findViewById( R.id.headerview);
		tvtitle = (TextView) findViewById(R.id.acticle_title);
		TextView tvtoday = (TextView) findViewById(R.id.todaydesc);
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7, hence the -1. A Wednesday gives 4 and
		// reads weekname[3], and the array starts with Sunday.
		String[] weekname = {"日","一","二","三","四","五","六"};

		tvtoday.setText(new SimpleDateFormat("MM月dd日 星期").format(new Date()) + weekname[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1]);
		// The two requests run concurrently and may reply in either order. Each reply builds only
		// its own view.
		AjaxThread.getInstance(handleajax, Config.server_ajaxurl+"/requirebanners",AjaxBanner).start();
		
		AjaxThread.getInstance(handleajax, Config.server_ajaxurl+"/requirehotnewss",AjaxNews).start();
	}

	public void initViewPager(){
		// Must run after banners is filled, so it is called only from the AjaxBanner branch.
		myadapter = new CyclePagerAdapter(this,vp,tvtitle,banners);
		vp.setAdapter(myadapter);
		vp.setOnPageChangeListener(myadapter);
		// With one banner or none the pager is left as it is and no timer is created. Otherwise it
		// jumps to item 999, as onResume also does.
		if (banners.size()>1) {  //有多张图片
			vp.setCurrentItem(999);
			
			timer = new Timer();
			// First tick at 0 ms, then every 3000 ms. The task runs on the Timer thread, so it
			// only posts a message, and the page change happens on the main thread in handleajax.
			timer.schedule(new TimerTask(){
				public void run() {
					if(!pause)
						handleajax.sendEmptyMessage(VIEWPAGERAUTO);					
				}
			},0, 3000);
		}
	}
	
	public void initListView(){
		NewslistAdapter adapter = new NewslistAdapter(this,hotnews);
        ListView ls = (ListView) findViewById(R.id.newslilst);
        ls.setAdapter(adapter);
        ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        		Intent intent = new Intent(MainActivity.this,DetailActivity.class);
        		intent.putExtra("type", 0);
        		// Type 0 tells DetailActivity the id is a list item.
        		intent.putExtra("id",hotnews.get(position).getId());
    	    	startActivity(intent);
    	    	overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });
        
        ls.setFocusable(false);  //当scrollview,listiew同时存在时，初始化默认所有的子view聚焦

	}
	

	
	@Override
	protected void onResume() {
		// Coming back from a detail page resets the carousel to item 999 and lets auto-advance run
		// again after onItemClick paused it.
		if(vp!=null) vp.setCurrentItem(999);
		pause = false;
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
		
	}
	
	
	View messageview;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// A new dialog and view are inflated on each menu selection. messageview is replaced, so
		// submitmessage reads the fields of the latest dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		messageview = LayoutInflater.from(this).inflate(R.layout.message_layout, null);
		builder.setView(messageview);
		builder.setTitle("给编辑留言");
		leavedlg = builder.create();
		leavedlg.show();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation and consumes the key, so only the positive button finishes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle("提示");
        	builder.setMessage("确定要退出示例资讯平台么?");
   	
        	// Only this button finishes the activity; the negative button just cancels the dialog.
        	builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainActivity.this.finish();
					}
			
        			});
        	builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}		
			});
        	builder.create().show();
        	return true;
        }
        return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called with the tapped view. Each of the six button ids maps to channel 1 to 6. Any other
	 * view starts NewslistActivity with no extra, and that activity then defaults to channel 1.
	 */
	public void enternewslist(View view) { 
		Intent intent = new Intent(this,NewslistActivity.class);
		switch (view.getId()) {
		case R.id.imageButton:
			intent.putExtra("channelid", 1);
			break;
		case R.id.imageButton2:
			intent.putExtra("channelid", 2);
			break;
		case R.id.imageButton3:
			intent.putExtra("channelid", 3);
			break;
		case R.id.imageButton4:
			intent.putExtra("channelid", 4);
			break;
		case R.id.imageButton5:
			intent.putExtra("channelid", 5);
			break;
		case R.id.imageButton6:
			intent.putExtra("channelid", 6);
			break;
		default:
			break;
		}
    	startActivity(intent);
    	overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
	}
	
	public void entersearch(View view) {
		Intent intent = new Intent(this,SearchActivity.class);
    	startActivity(intent);
    	overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
	}
	
	/**
	 * Checks run in order: message, mobile, then email. The first failure shows a toast and
	 * returns without sending. Mobile only needs at least 11 characters, so a 10-digit entry is
	 * rejected, and email only needs an "@".
	 */
	public void submitmessage(View view){
		
		String message = getEditTextById(R.id.edit_message).getText().toString();
		if(message==null ||"".equals(message)){Toast.makeText(this, "请输入留言内容", Toast.LENGTH_LONG).show(); return;}
		String mobile = getEditTextById(R.id.edit_mobile).getText().toString();
		if(mobile==null ||"".equals(mobile) || mobile.length()<11){Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show(); return;}
		String email = getEditTextById(R.id.edit_email).getText().toString();
		if(email==null||"".equals(email)||!email.contains("@")){Toast.makeText(this, "请输入正确的邮箱", Toast.LENGTH_LONG).show(); return;}
		
		 Map<String,String> map = new HashMap<String,String>();
		 map.put("question.content", message);
		 map.put("question.contact", mobile);
		 map.put("question.email", email);
		// Sent as a POST with SENDMESSAGE, so the reply is handled by the branch that closes the
		// dialog.
		AjaxThread.getInstance(handleajax,Config.server_ajaxurl+"/saveQuestion",SENDMESSAGE).setMethod(AjaxThread.POST).setParams(map).start();
   	    
	}
	
	private EditText getEditTextById(int id){
		
		return (EditText)messageview.findViewById(id);
	}
	
	/**
	 * Created as a field of the activity, so its messages are handled on the main thread, where
	 * views may be touched. Each reply carries its body as the "result" string in the message
	 * data. If the JSON does not parse, the stack trace is printed and that branch does nothing.
	 */
	private Handler handleajax = new Handler() {
		public void handleMessage(Message msg) {
			
			if(msg.what==AjaxBanner){
				JSONObject json = null;
				
				try {
					json = new JSONObject(msg.getData().getString("result"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(json!=null){
					try {
						banners = new ArrayList<News>();
				        // getJSONArray throws if "banners" is absent. That skips the rest of the
				        // block, so the carousel is never built.
				        JSONArray array = json.getJSONArray("banners");  //getjsonarray为空报错
				        JSONObject obj;
				        for(int i=0;i<array.length();i++){
				            obj=(JSONObject)array.get(i);
				            banners.add(new News(obj.getInt("id"), obj.getString("title"), obj.getString("titleimg")));  
				        }
				        // Shows the first banner's title at once, before any page change.
				        if (banners.size()>0) tvtitle.setText(banners.get(0).getTitle());
				        initViewPager();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else if(msg.what==AjaxNews){
				JSONObject json = null;
				try {json = new JSONObject(msg.getData().getString("result"));} catch (JSONException e) {e.printStackTrace();}
				if(json!=null){
					try {
						hotnews = new ArrayList<News>();
				        JSONArray array = json.getJSONArray("newss");  //getjsonarray为空报错
				        JSONObject obj;
				        for(int i=0;i<array.length()&&i<2;i++){ //总共展示两条新闻
				            obj=(JSONObject)array.get(i);
				            hotnews.add(new News(obj.getInt("id"), obj.getString("title"), obj.getString("titleimg"), obj.getString("shortcontent")));
				        }
				        initListView();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}			
			}else if(msg.what==VIEWPAGERAUTO){
				// Moves forward one page per tick; no wrap-around is done here.
				vp.setCurrentItem(vp.getCurrentItem()+1);  
			}else if(msg.what==SENDMESSAGE){
				
				JSONObject json = null;
				try {json = new JSONObject(msg.getData().getString("result"));} catch (JSONException e) {e.printStackTrace();}
				if(json!=null){
					try {
				        // An errorcode of 0 or more counts as success and closes the dialog. A
				        // negative code leaves the dialog open and shows nothing.
				        int error = json.getInt("errorcode");
				        if(error>=0){
				        	Toast.makeText(MainActivity.this, "留言成功", Toast.LENGTH_LONG).show();
				        	leavedlg.cancel();
				        }
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
	
			super.handleMessage(msg);
		}
	};
	@Override
	public void onItemClick(int position) {
		// Pauses auto-advance while the detail page is shown. Type 2 tells DetailActivity the id
		// is a banner.
		pause = true;
		Intent intent = new Intent(this,DetailActivity.class);
		intent.putExtra("type", 2);
		intent.putExtra("id", banners.get(position).getId());
    	startActivity(intent);
    	overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
	}
	
	@Override
	  protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further VIEWPAGERAUTO messages once the activity is gone.
		if(timer!=null) timer.cancel();
		timer=null;
		System.gc();
	}
	
	/**
	 * Pages are taken from imageViews. Each page's key object is the view itself, so
	 * isViewFromObject matches by identity.
	 */
	private class MyAdapter extends PagerAdapter{

		public int getCount() {
			return imageViews.size()+1;
		}

		
		public Object instantiateItem(ViewGroup container, int position) {
			
			container.addView(imageViews.get(position));
			return  imageViews.get(position);
		}
		
		// 从container中销毁指定位置的页面view。
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		
	}
	
}
