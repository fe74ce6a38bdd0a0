/*
 * Pages camera mode icons and also transforms those pages. Each list value 0, 1 or 2 selects the
 * picture, GIF or video icon. Pages start half transparent, and transformPage fades and shrinks
 * them by their distance from the centre. The angle stored by setRotation counter-rotates newly
 * created icons. getItemPosition animates an existing icon's rotation whenever the pager
 * re-queries it.
 */
package com.nordeno.android.sdk.adapters;

import android.animation.ObjectAnimator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.helpers.AnimationsHelper;
import com.nordeno.android.sdk.helpers.ResourcesHelper;
import com.nordeno.android.sdk.ui.views.CameraModeIconView;

import java.util.List;

public class CameraModesAdapter extends PagerAdapter implements ViewPager.PageTransformer {
    private CameraModeIconView.ModeIconListener listener;
    private List<Integer> icons;
    /**
     * Angle in degrees. New views get its negative, and rotateImage passes 360 minus it to the
     * animator.
     */
    private int rotation = 0;

    public CameraModesAdapter(CameraModeIconView.ModeIconListener listener, List<Integer> icons) {
        super();
        this.listener = listener;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return icons.size();
    }

    /**
     * Returns the middle index; an empty list also gives 0.
     */
    public int getFirstPage() {
        // Example: 3 icons give 3/2 = 1 and 5 icons give 2. A single icon gives 0.
        return icons.size() > 1 ? (icons.size() / 2) : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CameraModeIconView view = new CameraModeIconView(container.getContext());
        // A value other than 0, 1 or 2 leaves the icon unset, but the view is still added and
        // returned.
        if (icons.get(position) == 0) {
            view.setIcon(R.drawable.nordeno_ic_camera_photo, CameraModeIconView.Mode.PICTURE, position);
        } else if (icons.get(position) == 1) {
            view.setIcon(R.drawable.nordeno_ic_camera_burst, CameraModeIconView.Mode.GIF, position);
        } else if (icons.get(position) == 2) {
            view.setIcon(R.drawable.nordeno_ic_camera_video, CameraModeIconView.Mode.VIDEO, position);
        }
        // Starting alpha; transformPage overrides it when the pager applies the transform.
        view.setAlpha(0.5f);
        view.setModeIconListener(listener);
        view.setRotation(-rotation);

        container.addView(view);

        return view;
    }

    public int getItem(int position) {
        return icons.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // The pager calls this for each item after notifyDataSetChanged, so it serves as the hook
        // that animates every icon to the new rotation. The inherited result leaves the existing
        // views in place.
        rotateImage((View) object);

        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so identity is enough.
        return view == object;
    }


    @Override
    public void transformPage(View view, float pos) {
        // Example: pos 0 gives alpha 1 and scale 1. pos 0.5 gives alpha 0 and scale 1 - 0.333 =
        // 0.667.
        view.setAlpha(1f - Math.abs(pos * 2));
        view.setScaleX(1f - Math.abs(pos / 1.5f));
        view.setScaleY(1f - Math.abs(pos / 1.5f));
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    private void rotateImage(View view) {
        ObjectAnimator objectAnimator = AnimationsHelper.shortRotateAnimator(view, 360 - rotation);
        // The delay uses the platform's medium animation time and the duration its long animation
        // time.
        objectAnimator.setStartDelay(ResourcesHelper.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        objectAnimator.setDuration(ResourcesHelper.getResources().getInteger(android.R.integer.config_longAnimTime));
        objectAnimator.start();
    }
}
