/*
 * Builds Universal Image Loader display options for list images: disk cache only, a loading
 * placeholder, EXIF orientation, reduced RGB_565 decoding and a fade-in.
 */
package com.pelridex.newsapp.tools;

import android.graphics.Bitmap;

import com.pelridex.newsapp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ImageOptions {
	
		/**
		 * Returns a new options object on each call.
		 */
		public static DisplayImageOptions getListOptions(){
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// With memory caching off, each rebind reloads the image from the disk cache or the
		// network.
		builder.cacheInMemory(false)
		.cacheOnDisc(true)
		.showImageOnLoading(R.drawable.loading1)//加载图片时显示的图片
		.considerExifParams(true)//考虑EXIF参数
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)//这个选项是用来设置减少内存的图片
		.bitmapConfig(Bitmap.Config.RGB_565)////设置图片的解码类型
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(100));//淡入显示图片
		return builder.build();
	}
}
