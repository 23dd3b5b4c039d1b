/*
 * Binds a list of news items to rows that show a title, a description and a thumbnail fetched from
 * the server through the shared ImageLoader. Rows are recycled through a ViewHolder, and the
 * folder in the image URL is picked from the image name and the channel id.
 */
package com.pelridex.newsapp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelridex.newsapp.R;
import com.pelridex.newsapp.config.Config;
import com.pelridex.newsapp.entity.News;
import com.pelridex.newsapp.tools.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表
 */
public class NewslistAdapter extends BaseAdapter {

    List<News> newslist;

    LayoutInflater inflater;
    Activity activity;

    int channelid;
    DisplayImageOptions options;
    ImageLoader imageload;

    /**
     * channelid 4 selects the tank image folder for names without their own folder. A
     * null list is replaced by an empty one that the caller cannot reach.
     */
    public NewslistAdapter(Activity activity, List<News> newslist, int channelid) {
        this.activity = activity;
        this.newslist = newslist;
        this.channelid = channelid;

        if (this.newslist == null) {
            this.newslist = new ArrayList<News>();
        }

        inflater = LayoutInflater.from(activity);

        options = ImageOptions.getListOptions();
        imageload = ImageLoader.getInstance();
        imageload.init(ImageLoaderConfiguration.createDefault(activity));
    }

    /**
     * Uses channel 0, so image names without a folder load from the news image folder.
     */
    public NewslistAdapter(Activity activity, List<News> newslist) {
        this.activity = activity;
        this.newslist = newslist;
        channelid = 0;

        if (this.newslist == null) {
            this.newslist = new ArrayList<>();
        }

        inflater = LayoutInflater.from(activity);

        options = ImageOptions.getListOptions();
        imageload = ImageLoader.getInstance();
        imageload.init(ImageLoaderConfiguration.createDefault(activity));
    }

    @Override
    public int getCount() {
        return newslist.size();
    }

    @Override
    public Object getItem(int position) {
        return newslist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the row position as the id, so ids do not stay with an item when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row keeps its ViewHolder in its tag, so lookups by id happen only when a row
        // is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_layout, null);
            holder = new ViewHolder();

            holder.imageView = (ImageView) convertView.findViewById(R.id.newsimage);
            holder.tvtitle = (TextView) convertView.findViewById(R.id.txttitle);
            holder.tvdesc = (TextView) convertView.findViewById(R.id.txtdesc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvtitle.setText(newslist.get(position).getTitle());
        holder.tvdesc.setText(newslist.get(position).getDescription());

        String folderpath;
        // Names containing tank or news are taken as already holding their folder. For example,
        // news/a.jpg loads from /images/news/a.jpg, while a.jpg loads from /images/tank/a.jpg on
        // channel 4 and from /images/news/a.jpg otherwise.
        if (this.newslist.get(position).getImage().contains("tank") || this.newslist.get(position).getImage().contains("news")) {
            folderpath = "/images/";
        } else {
            if (this.channelid == 4) {
                folderpath = "/images/tank/";
            } else {
                folderpath = "/images/news/";
            }
        }

        String url = Config.server_url + folderpath + newslist.get(position).getImage();
        // A recycled row's ImageView gets a new request for this row's image. The loader's memory
        // cache is then emptied and garbage collection requested.
        imageload.displayImage(url, holder.imageView, options);
        imageload.clearMemoryCache();
        System.gc();

        return convertView;
    }

    /**
     * Holds a row's three child views so that getView can reuse them without searching the layout.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView tvtitle;
        TextView tvdesc;

    }

}
