/*
 * Supplies a ViewPager with three fixed banner pages, each built once in the constructor from the
 * same layout and given its own image and text. instantiateItem attaches the prebuilt view and
 * returns it as the page key, so isViewFromObject only needs an identity check. destroyItem
 * detaches the view but keeps it in the list, so the same instance is re-added when the pager
 * returns to that position.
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

public class VipBannerAdapter extends PagerAdapter {

    private List<View> pages;
    private ViewPager viewPager;

    public VipBannerAdapter(ViewPager viewPager) {
        this.viewPager = viewPager;
        initPages();
    }

    void initPages() {
        pages = new ArrayList<>();

        // attachToRoot is false so the page is only inflated here; it joins the pager later, in
        // instantiateItem.
        View page0 = LayoutInflater.from(viewPager.getContext()).inflate(R.layout.item_vip_common_banner_page, viewPager, false);
        bindPage(page0, R.drawable.ic_banner_recognition, R.string.baba_vipbanner_viprec);
        pages.add(page0);

        View page1 = LayoutInflater.from(viewPager.getContext()).inflate(R.layout.item_vip_common_banner_page, viewPager, false);
        bindPage(page1, R.drawable.ic_banner_noads, R.string.baba_vipbanner_noads);
        pages.add(page1);

        View page2 = LayoutInflater.from(viewPager.getContext()).inflate(R.layout.item_vip_common_banner_page, viewPager, false);
        bindPage(page2, R.drawable.ic_banner_greetings, R.string.baba_vipbanner_greeting);
        pages.add(page2);
    }

    private void bindPage(View view, int imgRes, int textRes) {
        ImageView img = (ImageView) view.findViewById(R.id.vip_banner_page_img);
        img.setImageResource(imgRes);

        TextView text = (TextView) view.findViewById(R.id.vip_banner_page_text);
        text.setText(textRes);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // position runs 0 to 2, matching getCount.
        View view = pages.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = pages.get(position);
        // The check skips removal when the view is no longer a child of the container.
        if (container.indexOfChild(view) != -1) {
            container.removeView(view);
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each key returned by instantiateItem is the page view itself, so plain reference
        // equality matches them.
        return view == object;
    }
}
