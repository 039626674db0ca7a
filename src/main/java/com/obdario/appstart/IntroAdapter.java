/*
 * A PagerAdapter over a fixed list of pre-built views. instantiateItem adds the view at a position
 * to the pager and returns that view as its key, and isViewFromObject matches the two by identity.
 * The list size sets the page count.
 */
package com.obdario.appstart;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class IntroAdapter extends PagerAdapter {

	public IntroAdapter(ArrayList<View> list, ArrayList<String> title){
		this.viewList=list;
		this.titleList=title;
	}

	private ArrayList<View> viewList;
	private ArrayList<String> titleList;

	@Override
	public int getCount(){
		return viewList.size();
	}
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
	/**
	 * Removes the view stored at the position, which is the same object instantiateItem returned
	 * for it.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(viewList.get(position));
	}
	@Override
	public Object instantiateItem(View container, int position){
		((ViewPager) container).addView(viewList.get(position));
		return viewList.get(position);
	}

}
