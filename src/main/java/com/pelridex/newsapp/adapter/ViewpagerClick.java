/*
 * Receives the index of a tapped banner from the banner pager.
 */
package com.pelridex.newsapp.adapter;

public interface ViewpagerClick {
	public void onItemClick(int index);
}
