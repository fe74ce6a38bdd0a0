/*
 * Supplies a fixed three-page banner for a ViewPager, each page using the same layout filled with
 * its own image and text. The constructor inflates all pages once and keeps them in a list. The
 * pager then adds and removes those same views as it scrolls, so no page is rebuilt and each
 * page's view also serves as its key object.
 */
package com.braranor.cocovoice.activity.vip;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.R;

import java.util.ArrayList;
import java.util.List;

public class VipCommonBannerAdapter extends PagerAdapter {

	private ViewPager pager;
	private List<View> pages;

	public VipCommonBannerAdapter(ViewPager pager) {
		this.pager = pager;

		initPages();
	}

	private void initPages() {
		pages = new ArrayList<View>();

		// Inflating against the pager without attaching gives the page the pager's layout params
		// and leaves the adding to instantiateItem.
		View page1 = LayoutInflater.from(pager.getContext()).inflate(R.layout.item_vip_common_banner_page, pager, /*attachToRoot*/false);
		bindPage(page1, R.drawable.ic_banner_recognition, R.string.baba_vipbanner_viprec);
		pages.add(page1);

		View page2 = LayoutInflater.from(pager.getContext()).inflate(R.layout.item_vip_common_banner_page, pager, /*attachToRoot*/false);
		bindPage(page2, R.drawable.ic_banner_noads, R.string.baba_vipbanner_noads);
		pages.add(page2);

		View page3 = LayoutInflater.from(pager.getContext()).inflate(R.layout.item_vip_common_banner_page, pager, /*attachToRoot*/false);
		bindPage(page3, R.drawable.ic_banner_greetings, R.string.baba_vipbanner_greeting);
		pages.add(page3);
	}

	private void bindPage(View rootView, int imgId, int txtResId) {
		ImageView img = (ImageView) rootView.findViewById(R.id.vip_banner_page_img);
		img.setImageResource(imgId);
		TextView text = (TextView) rootView.findViewById(R.id.vip_banner_page_text);
		text.setText(txtResId);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View pageView = pages.get(position);
		container.addView(pageView);
		return pageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View pageView = pages.get(position);
		// A page is detached only if it is still a child of the container, so a removal for a view
		// that is already gone is skipped.
		if (container.indexOfChild(pageView) != -1) {
			container.removeView(pageView);
		}
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the page view itself as its
		// key.
		return view == object;
	}

}
