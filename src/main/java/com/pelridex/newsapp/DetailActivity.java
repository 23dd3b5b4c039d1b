/*
 * Shows one news item as a server-rendered page in a WebView, built from the "type" and "id"
 * intent extras, and swaps in a bundled error page when loading fails. The up button and the Back
 * key both close it with the reverse slide animation.
 */
package com.pelridex.newsapp;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelridex.newsapp.config.Config;

public class DetailActivity extends AppCompatActivity {

	WebView wv;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
		
		//设置 自定义title
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setCustomView(R.layout.title_leftbutton);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getSupportActionBar().setElevation(0);
		}
		TextView tv = (TextView) findViewById(R.id.newsltitle);
		tv.setText("新闻内容");
		
		wv = (WebView) findViewById(R.id.webView);
		
		// On any load error the client loads the local asset page, so the user sees error.html in
		// place of the failed request.
		wv.setWebViewClient( new WebViewClient() {
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						wv.loadUrl("file:///android_asset/error.html");
					}
				});
		// Missing extras default to 0, so type 2 and id 15 give
		// ".../clientshow/requiredetail?type=2&id=15". MainActivity sends 0 for list items and 2
		// for banners, and NewslistActivity sends 1 for channel 4.
		wv.loadUrl(Config.server_url + "/clientshow/requiredetail?type="+ getIntent().getIntExtra("type", 0)+"&id="
				+getIntent().getIntExtra("id", 0));
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, including the up arrow enabled in onCreate, finishes the activity.
		this.finish();
		overridePendingTransition(R.animator.slide_in_left, R.animator.slide_out_right);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here so it plays the same reverse slide as the up button. Returning true
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.animator.slide_in_left, R.animator.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
