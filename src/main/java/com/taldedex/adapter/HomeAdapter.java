/*
 * Pages through fragments. On first display each fragment is added to the FragmentManager, tagged
 * with its position, and its root view is put into the pager. That view is the page key, so
 * isViewFromObject compares identity. destroyItem only removes the view and leaves the fragment
 * added.
 */
package com.taldedex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.taldedex.fragment.EventFragment;
import com.taldedex.fragment.GroupFragment;
import com.taldedex.fragment.MessageFragment;
import com.taldedex.fragment.UserFragment;

import java.util.ArrayList;

public class HomeAdapter extends PagerAdapter {
	/**
	 * Page order follows insertion order; getFragments hands out this same list.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentManager fragmentManager;

	public HomeAdapter(FragmentManager fm) {
		this.fragmentManager = fm;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(fragments.get(position).getView());
	}

	public void addTab(Fragment fragment) {
		fragments.add(fragment);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
	
	public void Clear() {
		fragments.clear();
	}

	public ArrayList<Fragment> getFragments() {
		return fragments;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = fragments.get(position);
		if (!fragment.isAdded()) { // 如果fragment还没有被添加
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(fragment, position + ""); // 添加fragment
			ft.commit();
			// Runs the commit at once so the fragment's view exists before getView is read below.
			fragmentManager.executePendingTransactions();
		}
		// A page shown again after destroyItem still has its fragment added, so only its view is
		// put back.
		if (fragment.getView().getParent() == null) {
			container.addView(fragment.getView()); // 为viewpager增加布局
		}
		return fragment.getView();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void addFragment(){ //增加Tab内容
    	addTab(new UserFragment()); //用户中心
		addTab(new MessageFragment());//消息
		addTab(new GroupFragment()); //群组
		addTab(new EventFragment()); //活动
    }
}
