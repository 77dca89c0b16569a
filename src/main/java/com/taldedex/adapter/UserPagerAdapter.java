/*
 * Pages a ViewPager through fragments kept in its own list, attaching each one to the
 * FragmentManager itself. addFragment queues the user's group fragment and then the event
 * fragment, with one shared argument Bundle holding "userid". instantiateItem adds a fragment that
 * is not yet added, tagged with its position, runs the pending transaction so that its view
 * exists, and places that view in the container. destroyItem only detaches the view, so the
 * fragment stays added and its view is reused. Pages are the fragments' views, which is why
 * isViewFromObject compares by identity.
 */
package com.taldedex.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.taldedex.fragment.UserEventFragment;
import com.taldedex.fragment.UserGroupFragment;

import java.util.ArrayList;

public class UserPagerAdapter extends PagerAdapter {
	   private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	   private FragmentManager fragmentManager;

	   public UserPagerAdapter(FragmentManager fm) {
	        this.fragmentManager = fm;
	    }
	   
	   /**
	    * Empties only this adapter's list; fragments already added to the FragmentManager stay
	    * there, and the pager is not notified.
	    */
	   public void Clear(){
		   fragments.clear();
	   }
	   
	   /**
	    * Page 0 is the group fragment and page 1 the event fragment; both receive the same Bundle
	    * object.
	    */
	   public void addFragment(String uid){
			 UserGroupFragment groupFragment = new UserGroupFragment();
			 Bundle args = new Bundle();
			 args.putString("userid", uid);
			 groupFragment.setArguments(args);
			 addTab(groupFragment);
			 
			 UserEventFragment eventFragment = new UserEventFragment();
			 eventFragment.setArguments(args);
		     addTab(eventFragment);
	   }

	   public ArrayList<Fragment> getFragments(){
		   return fragments;
	   }
	   
	    /**
	     * 使用此功能向viewPager中添加fragment，而不是其他什么add之类！
	     * @param fragment  添加的fragment
	     */
	    public void addTab(Fragment fragment){
	        fragments.add(fragment);
	        //注意：一定要调用此方法，否则ViewPager中找不到要添加的fragment，也就无法向里面添加View
	    }
	     
	    @Override
	    public int getCount() {
	        return fragments.size();
	    }
	 
	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        return view == object;
	    }
	 
	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        Fragment fragment = fragments.get(position);
	         
	        //这里需要加上fragment是否已经存在于fragmentManager中的判断，否则会抛出已经存在的异常
	        if(!fragment.isAdded()){//如果fragment还没有added
	            FragmentTransaction ft = fragmentManager.beginTransaction();
	            // The fragment is added without a container, with its position as the tag, for
	            // example "0".
	            ft.add(fragment,position + "");
	            ft.commit();
	            /*
	             * 在用FragmentTransaction.commit()方法提交FragmentTransaction对象后
	             * 会在进程的主线程中，用异步的方式来执行。
	             * 如果想要立即执行这个等待中的操作，就要调用这个方法（只能在主线程中调用）。
	             * 要注意的是，所有的回调和相关的行为都会在这个调用中被执行完成，因此要仔细确认这个方法的调用位置。
	             */
	            fragmentManager.executePendingTransactions();
	        }
	 
	        // fragment.getView() is expected to exist here because the pending transaction has
	        // just run; a view that already has a parent is not added a second time.
	        if(fragment.getView().getParent() == null){
	            container.addView(fragment.getView());//为viewpager增加布局
	        }
	         
	        return fragment.getView();
	    }
	 
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        // Only the view is removed; the fragment stays added, so the next instantiateItem for
	        // this position skips the transaction and re-attaches the same view.
	        container.removeView(fragments.get(position).getView());
	    }
	}
