/*
 * Feeds a ViewPager with banner images that seem to loop: it reports a large page count when
 * banners exist and maps each position by modulo onto a banner and onto a reused ImageView. The
 * constructor configures and initialises the shared ImageLoader and builds the view pool.
 * instantiateItem fills a pooled view with its banner's image from the server and with a click
 * handler that reports the banner index to the hosting context. As the pager's page-change
 * listener, it also writes the selected banner's title into the footer text view.
 */
package com.pelridex.newsapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelridex.newsapp.config.Config;
import com.pelridex.newsapp.entity.News;
import com.pelridex.newsapp.tools.ImageOptions;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.LinkedList;
import java.util.List;

/**
 * 循环
 */
public class CyclePagerAdapter extends PagerAdapter implements
        ViewPager.OnPageChangeListener {

    /**
     * Holds one ImageView per banner, and at least three, so that a page and its two neighbours
     * never share a view.
     */
    private LinkedList<View> mViews;

    /**
     * Banner items whose image names are appended to the banner image path; getCount needs this to
     * be non-null.
     */
    private List<News> banners;

    private ViewPager mViewPager;
    private TextView mfooter;

    /**
     * This is the page count reported to the ViewPager when there are banners. Positions map onto
     * banners by modulo, so swiping appears to loop.
     */
    public static final int MAX_PAGE = 2000;

    private Context mContext;

    DisplayImageOptions options;
    ImageLoader imageload;

    public CyclePagerAdapter(Context context, ViewPager pager, TextView footer,
                             List<News> banners) {
        mContext = context;
        this.banners = banners;
        mViewPager = pager;
        mfooter = footer;

        options = ImageOptions.getListOptions();
        imageload = ImageLoader.getInstance();

        // Images are decoded at most 480 by 800 in memory, the disk cache holds up to 100 files,
        // and LIFO ordering loads the most recently requested image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .memoryCacheExtraOptions(480, 800)
                .discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75,
                        null)
                .threadPoolSize(2)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCache(
                        new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .discCacheSize(50 * 1024 * 1024)
                // 50 Mb
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCacheFileCount(100).writeDebugLogs().build();

        imageload.init(config);

        // With null banners no views are created. With one or two banners the pool still holds
        // three views, which show those banners by modulo.
        if (banners != null) {
            mViews = new LinkedList<View>();
            for (int i = 0; i < Math.max(banners.size(), 3); i++) {
                ImageView imgView = new ImageView(context);
                imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mViews.add(imgView);
            }
        }

    }

    /**
     * Builds a center-cropped ImageView for a drawable resource.
     */
    private ImageView getImageView(int resId) {
        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(resId);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public int getCount() {
        // No banners means zero pages, so the pager shows nothing.
        return banners.size() > 0 ? MAX_PAGE : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Views are left in the container; instantiateItem detaches a view from its old parent before
     * adding it again.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // A position maps to a banner and a view by modulo. For example, position 7 with 3 banners
        // gives index 1, and positions 1, 4 and 7 share one view.
        View view = mViews.get(position % mViews.size());
        // Read before reuse, since a pooled view may still be attached from an earlier position.
        ViewGroup viewparent = (ViewGroup) view.getParent();

        // The banner index uses the banner count, not the pool size. With 2 banners and 3 views,
        // position 4 uses view 1 but banner 0.
        String url = Config.server_url + "/images/banner/"
                + banners.get(position % banners.size()).getImage();
        ImageView imageView = (ImageView) view;
        imageload.displayImage(url, imageView, options);
        // Each page instantiation empties the loader's memory cache and asks for garbage
        // collection.
        imageload.clearMemoryCache();
        System.gc();

        final int index = position % banners.size();

        // The hosting context must implement ViewpagerClick, or a click fails with a
        // ClassCastException. index is the banner's position in the list.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewpagerClick) mContext).onItemClick(index);
            }
        });
        if (viewparent != null) viewparent.removeView(view);
        container.addView(view);
        return view;
    }

    @Override
    public void onPageSelected(int position) {
        // Runs only once this adapter is registered as the pager's page-change listener. The title
        // comes from the same modulo mapping as the image.
        mfooter.setText(banners.get(position % banners.size()).getTitle());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

}
