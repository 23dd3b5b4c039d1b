/*
 * Shows a keyword search over news: the search box starts a request, and scrolling to the bottom
 * asks for the next page of results for the same keyword. Both requests run on an AjaxThread that
 * reports back through the shared handler. The handler parses the JSON reply, appends each item to
 * newsList and refreshes the adapter bound to the list view. newsList is shared by the adapter,
 * the handler and the click listener, so list positions index it directly. The loading flag is set
 * by the scroll path and cleared by the handler, so a second page request cannot start before a
 * reply arrives.
 */
package com.pelridex.newsapp;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelridex.newsapp.adapter.NewslistAdapter;
import com.pelridex.newsapp.config.Config;
import com.pelridex.newsapp.entity.News;
import com.pelridex.newsapp.tools.AjaxThread;
import com.pelridex.newsapp.tools.MyUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索
 */
public class SearchActivity extends AppCompatActivity implements
        AbsListView.OnScrollListener {

    /**
     * Backs the adapter as the same list object. It is changed in place and only assigned in
     * onCreate, so the adapter sees each change after notifyDataSetChanged.
     */
    List<News> newsList;
    NewslistAdapter adapter;

    ListView ls;

    /**
     * Keyword of the latest search, reused by every load-more request so that later pages match
     * the first.
     */
    String querycase;

    /**
     * Created on the main thread, so messages are handled there, where the adapter may be changed.
     * The first search and each load-more reply both arrive here, and their items are appended to
     * what is shown rather than replacing it.
     */
    Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // Cleared before parsing, so even a failed or empty reply lets the next scroll to the
            // bottom ask again.
            loading = false;
            JSONObject obj = null;
            try {
                obj = new JSONObject(msg.getData().getString(
                        "result"));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // If the reply was not valid JSON, obj is still null and the exception thrown here is
            // caught below, leaving the list unchanged. The reply must hold an array named newss
            // whose objects carry id, title, titleimg, shortcontent, type and date.
            try {
                JSONArray array = obj.getJSONArray("newss");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = (JSONObject) array.get(i);
                    newsList.add(new News(jo.getInt("id"), jo
                            .getString("title"), jo.getString("titleimg"), jo
                            .getString("shortcontent"), jo.getInt("type"), jo
                            .getString("date")));
                }
                adapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setCustomView(R.layout.title_leftbutton);
        // Elevation is set only from Lollipop on; zero removes the shadow under the action bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        ((TextView) findViewById(R.id.newsltitle)).setText("新闻搜索");

        // 输入框显示放大镜
        EditText edtSearch = (EditText) findViewById(R.id.searchView);
        Drawable drawable = getResources().getDrawable(R.drawable.search_btn);
        System.out.println(edtSearch.getHeight());

        // setCompoundDrawables draws a drawable only within bounds set beforehand. Here left 5dp
        // and right 30dp give an icon 25dp wide and 25dp tall.
        drawable.setBounds(MyUtil.dip2px(this, 5), 0,
                MyUtil.dip2px(this, 30),
                MyUtil.dip2px(this, 25));

        edtSearch.setCompoundDrawables(drawable, null, null, null);
        // 输入框点击搜索按钮就搜索
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Searches only when the action comes with a KeyEvent and the box is not empty.
                // Returning false leaves the event to the default handling.
                if (event != null) {
                    EditText txt = (EditText) findViewById(R.id.searchView);
                    if (!txt.getText().toString().equals("")) {
                        // Cleared first so the new results replace the previous ones instead of
                        // following them; the list is told at once, as it may lay out before the reply.
                        newsList.clear();
                        adapter.notifyDataSetChanged();
                        querycase = txt.getText().toString();
                        searchNews();
                    }
                }
                return false;
            }
        });
        // 搜索结果列表
        newsList = new ArrayList<News>();
        adapter = new NewslistAdapter(this, newsList);
        ls = (ListView) findViewById(R.id.searchlist);
        ls.setAdapter(adapter);
        // 点击后跳转新闻详情页面

        ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Passes the tapped item's type and id to the detail screen. The right-to-left
                // slide is reversed by the left slides used when this screen closes.
                Intent it = new Intent(SearchActivity.this,
                        DetailActivity.class);
                it.putExtra("type", newsList.get(position).getType());
                it.putExtra("id", newsList.get(position).getId());
                startActivity(it);
                overridePendingTransition(R.animator.slide_in_right,
                        R.animator.slide_out_left);
            }

        });
        // 滚动到底部加载更多
        ls.setOnScrollListener(this);

    }

    /**
     * 搜索功能
     * <p/>
     * 采用GET请求，请求参数 maxdate 最大时间，limit 数量限制，keyword 搜索内容
     * /searchnews?maxdate=&limit=6&keyword=
     */
    public void searchNews() {

        try {
            // With maxdate left empty this asks for the first page of matches, and the keyword
            // goes through URLEncoder twice, as on the load-more path.
            AjaxThread.getInstance(
                    handler,
                    Config.server_ajaxurl
                            + "/searchnews?maxdate=&limit=6&keyword="
                            + URLEncoder.encode(URLEncoder
                            .encode(querycase), "UTF-8")).start();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item, including the up button enabled in onCreate, closes the screen with
        // the same slide used for the back key.
        finish();
        overridePendingTransition(R.animator.slide_in_left,
                R.animator.slide_out_right);
        return true;
    }

    // 返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.animator.slide_in_left,
                    R.animator.slide_out_right);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 滚动加载更多

    int lastindex;
    // Set while a load-more request waits for its reply, so the same page is not asked for twice.
    boolean loading;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // The idle scroll state together with lastindex equal to the item count means scrolling
        // stopped with the last row on screen.
        if (!loading && lastindex == adapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Set before the request starts, so later idle events are ignored until the handler
            // clears it.
            loading = true;
            try {
                // With no results yet, maxdate stays empty as in the first search; otherwise it is
                // the date of the last item shown, sent as the maximum time.
                String maxdate = "";
                if (newsList.size() > 0) {
                    maxdate = newsList.get(newsList.size() - 1).getDate();
                }
                // Each parameter is URL-encoded twice. For example, the keyword "a b" becomes
                // "a+b" and then "a%2Bb". limit=6 matches the first page size.
                AjaxThread.getInstance(
                        handler,
                        Config.server_ajaxurl
                                + "/searchnews?maxdate="
                                + URLEncoder.encode(URLEncoder.encode(maxdate),
                                "UTF-8") + "&limit=6&keyword="
                                + URLEncoder.encode(URLEncoder
                                .encode(querycase), "UTF-8")).start();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Gives the index just past the last visible data row. For example, first row 4 with 3
        // rows visible and no footers gives 7, which equals an adapter count of 7 when the last
        // row is on screen.
        lastindex = firstVisibleItem + visibleItemCount
                - ls.getFooterViewsCount();
    }

}
