/*
 * Shows the user's saved items as two swipeable pages, articles at position 0 and haiyou at 1,
 * kept in step with a two-button group and two underline views. A button tap moves the pager
 * without animation, and a swipe selects the matching button. Both paths call setTabLine, so
 * exactly one underline shows.
 */
package com.norvefen.xysj.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.common.ButtonGroupManager;
import com.norvefen.xysj.android.net.DLog;

/** 收藏 */
public class MyCollectActivity extends BaseActivity  implements ButtonGroupManager.OnSelectedListener,ViewPager.OnPageChangeListener {

	private ButtonGroupManager<View> manager;
	private ViewPager viewPager;
	private View tab_line1,tab_line2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我的收藏");
		rightAction.setVisibility(View.GONE);
		setContentView(R.layout.my_collect);

		tab_line1 = findViewById(R.id.tab_line1);
		tab_line2 = findViewById(R.id.tab_line2);
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new ViewAdapter(getSupportFragmentManager()));

		
		ViewGroup buttonGroup = (ViewGroup) findViewById(R.id.groupbtn);
		// Starts on button 0 to match the pager's first page.
		manager = new ButtonGroupManager<View>(buttonGroup, 0, this);
		// Registered only after manager exists, because onPageSelected uses it.
		viewPager.setOnPageChangeListener(this);
	}
	
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	@Override
	public void onPageSelected(int position) {
		manager.setCurrentTabByPosi(position);
		setTabLine(position);
	}
	
	class ViewAdapter extends FragmentPagerAdapter {

		public ViewAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int posi) {
			Fragment fragment = null;
			// getCount is 2, so posi is always 0 or 1 and picks articles or haiyou.
			switch (posi%2) {
			case 0:
				fragment = new CollectArticleragment();
				break;
			case 1:
				fragment = new CollectHaiyouFragment();
				break;
			}
			return fragment;
		}
		
		@Override
		public int getCount() {
			return 2;
		}
		
	}
	
	private void setTabLine(int position) {
		// Any position other than 0 is treated as the second tab.
		if (position == 0) {
			tab_line1.setVisibility(View.VISIBLE);
			tab_line2.setVisibility(View.INVISIBLE);
		} else {
			tab_line1.setVisibility(View.INVISIBLE);
			tab_line2.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onSelectedItem(int position, Object obj) {
		// false jumps straight to the page instead of scrolling to it.
		viewPager.setCurrentItem(position, false);
		setTabLine(position);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DLog.d("MyCollectActivity", "onActivityResult ....");
	}

}
