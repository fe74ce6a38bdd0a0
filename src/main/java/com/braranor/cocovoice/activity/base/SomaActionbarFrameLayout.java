/*
 * Hosts a stack of BaseFragment3 pages inside two full-size ContentLayouts that swap roles: the
 * front one shows the top page, and the back one receives an incoming page on push or the page
 * underneath during a swipe. startFragment and pushFragment create or reuse a page, apply
 * key-specific rules that finish or reuse pages already on the stack, place the page in the back
 * layout and swap the layouts, then pause the old top at once or when the push animation ends.
 * popTopFragment, handleBack and a rightward swipe handled in onTouchEvent take the top page off.
 * The flags transitioning, sliding and animating are shared by these paths and by touch
 * interception so that pushes, pops and swipes do not overlap. drawChild clips both layouts at
 * innerTranslationX and paints an edge shadow and a dim overlay while a page is dragged.
 */
package com.braranor.cocovoice.activity.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.PictureViewAllFragment;
import com.braranor.cocovoice.activity.chat.voip.ChatBroadcast;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.MainTabFragment;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.UnProguard;

import java.util.ArrayList;
import java.util.List;

/**
 * 前端fragment的内容显示再frontLayout中,后一个fragment显示在backLayout中,只是两个layout之间互切换,但是只有前台一个fragment保持运行，其他都是停住的
 */
public class SomaActionbarFrameLayout extends FrameLayout {

    /**
     * frontLayout names the layout holding the top page's view and backLayout the spare one; push,
     * pop and a completed swipe swap the two references instead of moving views between fixed
     * containers.
     */
    private ContentLayout frontLayout;
    private ContentLayout backLayout;
    /**
     * Obtained by casting the constructor's Context in init, so this view can only be created with
     * a MainTabActivity; any other context throws ClassCastException.
     */
    private MainTabActivity tabActivity;

    /**
     * Page stack in push order: index 0 is the bottom and the last element is the visible page
     * returned by getCurrentFragment.
     */
    private List<BaseFragment3> fragmentStack = new ArrayList<BaseFragment3>();

    /**
     * Set once per swipe, after the first drag step has hidden the keyboard and called onRestore
     * on the top page, so that work is not repeated; beginSlide clears it.
     */
    private boolean prepared;
    /**
     * tracking is true from ACTION_DOWN until a drag is recognised; sliding is true from
     * beginSlide until finishSlide or a reset through onTouchEvent(null).
     */
    private boolean tracking;
    protected boolean sliding;
    /**
     * True while the settle animation after a swipe release runs; onInterceptTouchEvent refuses
     * touches during it and finishSlide clears it.
     */
    protected boolean animating;
    /**
     * Reference point for the drag distance; beginSlide moves downX to the point where the slide
     * starts, so the page does not jump by the recognition threshold.
     */
    private int downX;
    private int downY;
    private VelocityTracker velocityTracker;
    /**
     * Pointer id at index 0 from ACTION_DOWN; MOVE and UP events are only acted on when index 0
     * still carries this id.
     */
    private int activePointerId;
    /**
     * Shared by all instances and created by the first init call only; the drawable is drawn
     * beside the dragged page's left edge and the paint fills the dim overlay over the page
     * beneath.
     */
    private static Drawable slideShadow;
    private static Paint shadowPaint;
    /**
     * Horizontal offset of the dragged front page in pixels, read by drawChild for clipping and
     * shadows and animated by name through ObjectAnimator when a swipe is released.
     */
    public float innerTranslationX;
    /**
     * One Animation of each kind per instance, reused for every push or pop; each use installs its
     * own listener and removes it when the animation ends.
     */
    private Animation pushAnimation;
    private Animation popAnimation;
    /**
     * True while a push or pop animation runs; it blocks handleBack and popTopFragment, makes
     * onInterceptTouchEvent consume touches and turns off clipping in drawChild.
     */
    private boolean transitioning;
    /**
     * Set when a key 0 page is started or pushed and after handleBack falls back to
     * MainTabFragment; with one page left, handleBack sends the task to the background only when
     * this is true.
     */
    private boolean atRootTab;

    /**
     * Left-edge swipes are blocked only when canLeftSlide is false and emojiVisible is true at the
     * same time; see onInterceptTouchEvent.
     */
    private boolean canLeftSlide = true;
    private boolean emojiVisible = false;

    /**
     * Returns to the page whose key equals type by finishing and removing every page between it
     * and the top, then popping the top through handleBack so the target shows. Example: stack
     * [A(key 5), B, C, D] with type 5 gives temp [B, C], the stack becomes [A, D], and the pop
     * reveals A with animation because two pages remain. Returns false and changes nothing when no
     * page below the top has the key.
     */
    public boolean popToFragmentType(int type) {
        List<BaseFragment3> temp = new ArrayList<BaseFragment3>();
        boolean found = false;
        int size = fragmentStack.size();
        // The loop stops before the top page, so the top is never matched or collected here and is
        // left for handleBack to pop. After the first match, a later page with the same key takes
        // the first branch and is kept.
        for (int i = 0; i < size - 1; i++) {
            BaseFragment3 item = fragmentStack.get(i);
            if (type == item.getFragmentKey()) {
                found = true;
            } else if (found) {
                temp.add(item);
            }
        }

        // Removal runs after the scan, so fragmentStack is not modified while it is being indexed.
        if (found) {
            for (BaseFragment3 item : temp) {
                item.onDestroy();
                item.onRestart();
                item.onFinish();
                item.setContainer(null);
                fragmentStack.remove(item);
            }

            // Passing false skips the top page's own handlesBackPress, so the pop cannot be
            // swallowed by the page.
            handleBack(false);
            return true;
        }

        return false;
    }

    public SomaActionbarFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public SomaActionbarFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SomaActionbarFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Builds the two ContentLayouts and loads the animations; the back layout is added first, so
     * the front one, added second, draws above it in FrameLayout's child order.
     */
    private void init(Context context) {
        if (slideShadow == null) {
            slideShadow = getResources().getDrawable(R.drawable.slidebg_cover);
            shadowPaint = new Paint();
        }
        pushAnimation = AnimationUtils.loadAnimation(BabaApplication.getAppContext(), R.anim.fragment_faderightin);
        popAnimation = AnimationUtils.loadAnimation(BabaApplication.getAppContext(), R.anim.fragment_faderightout);
        tabActivity = (MainTabActivity) context;
        backLayout = new ContentLayout(context);
        addView(backLayout);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) backLayout.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        // Both layouts fill this view and anchor top-left, so translationX alone decides how far
        // the front page is shifted during a swipe.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        backLayout.setLayoutParams(params);

        frontLayout = new ContentLayout(context);
        addView(frontLayout);
        params = (FrameLayout.LayoutParams) frontLayout.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        frontLayout.setLayoutParams(params);

    }

    /**
     * Convenience form that pauses replaced pages and animates whenever a page is already on the
     * stack.
     */
    public void startFragment(Class<? extends BaseFragment3> c, Intent intent, int fragmentType) {
        startFragment(c, intent, fragmentType, true, true);
    }

    /**
     * Creates a page of class c by reflection and shows it on top, after rules that depend on
     * fragmentType: some keys finish existing pages first, keys 0 and 3 can reuse a page already
     * on the stack, and a key 25 start is ignored when the top page already has key 25. The new
     * view goes into backLayout, the layouts swap, and the previous top is paused and detached at
     * once or when pushAnimation ends. onpause only affects the key 0 path; ani has no effect when
     * the stack was empty.
     */
    public void startFragment(Class<? extends BaseFragment3> c, Intent intent, int fragmentType, boolean onpause, boolean ani) {
        BaseFragment3 current = null;

        // current is captured before any key rule runs, so it is the page that was on top when the
        // call began and the one detached after the push.
        if (!fragmentStack.isEmpty()) {
            current = fragmentStack.get(fragmentStack.size() - 1);
        }

        BaseFragment3 f = null;
        boolean found = false;

        // For key 1, the first chat page (key 1) in the stack and everything above it are paused
        // and finished before the new fragment is pushed.
        if (fragmentType == 1) {
            for (BaseFragment3 item : fragmentStack) {
                if (item.getFragmentKey() == 1) {
                    found = true;
                }

                if (found) {
                    item.markPaused();
                    item.destroyFragment();
                    item.onFinish();
                }
            }
        } else if (fragmentType == 36 || fragmentType == 34 || fragmentType == 250) {
            // Same rule as key 1 but matched against the requested key itself, so starting one of
            // these keys finishes its earlier instance and every page above it.
            for (BaseFragment3 item : fragmentStack) {
                if (item.getFragmentKey() == fragmentType) {
                    found = true;
                }

                if (found) {
                    item.markPaused();
                    item.destroyFragment();
                    item.onFinish();
                }
            }
        } else if (fragmentType == 0) {
            // Key 0 is the root tab page: pages above an existing MainTabFragment are finished and
            // that instance is reused instead of creating a new one.
            atRootTab = true;

            if (current instanceof MainTabFragment) {// 栈顶已经是MainTabFragment,直接显示
                ((MainTabFragment) current).onNewIntent(intent);
                return;
            } else {// 合法化,将MainTabFragment之上的所有fragment从栈顶pop
                // The first MainTabFragment found becomes f and gets the intent; every later page
                // is finished, with markPaused only when onpause is true.
                for (BaseFragment3 item : fragmentStack) {
                    if (item instanceof MainTabFragment) {
                        MainTabFragment mainT = (MainTabFragment) item;
                        f = mainT;
                        mainT.onNewIntent(intent);
                        found = true;
                    } else if (found) {
                        if (onpause) {
                            item.markPaused();
                        }
                        item.destroyFragment();
                        item.onFinish();
                    }
                }

                // 如果栈中没有MainTabFragment,直接删除所有的f,相当于pop所有的f
                if (!found) {
                    List<BaseFragment3> temp = new ArrayList<BaseFragment3>(fragmentStack);
                    for (BaseFragment3 item : temp) {
                        removeFragment2(item);
                    }
                }
            }
        } else if (fragmentType == 3) {
            // Key 3 reuses a PictureViewAllFragment when one is on the stack: it receives the
            // intent, the pages above it are finished, and the method returns after the broadcast
            // without creating a page.
            for (BaseFragment3 item : fragmentStack) {
                if (item instanceof PictureViewAllFragment) {
                    PictureViewAllFragment picFragment = ((PictureViewAllFragment) item);
                    picFragment.onNewIntent(intent);
                    found = true;
                } else if (found) {
                    item.markPaused();
                    item.destroyFragment();
                    item.onFinish();
                }
            }
            if (found) {
                ChatBroadcast.broadcastRemoveSelf();
                return;
            }
        } else if (fragmentType == 25) {
            //防止重复启动自己
            BaseFragment3 currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                int currentFragmentKey = currentFragment.getFragmentKey();
                if (currentFragmentKey == 25) {
                    return;
                }
            }
        }

        // The keyboard is hidden from whichever view has focus before the new page covers it.
        if (tabActivity.getCurrentFocus() != null) {
            AppUtils.hideKeyboard(tabActivity.getCurrentFocus());
        }
        // needAdd stays true for a new instance and becomes false when the key 0 path reused a
        // MainTabFragment already in fragmentStack, which prevents a duplicate entry.
        boolean needAdd = true;
        if (f == null) {
            // newInstance needs an accessible no-argument constructor. The page is wired to this
            // container and activity before onCreate2 and createView, which produce contentView.
            try {
                f = c.newInstance();
                if (intent != null) {
                    f.setIntent(intent);
                }
                f.setContainer(this);
                f.setActivity(tabActivity);
                f.onCreate2(null);
                f.createView(null, null, null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The reused MainTabFragment only gets the new intent, container and activity; its
            // existing contentView is shown again.
            needAdd = false;
            if (intent != null) {
                f.setIntent(intent);
            }
            f.setContainer(this);
            f.setActivity(tabActivity);
        }

        View fragmentView = f.contentView;
        if (fragmentView != null) {
            // A view that still has a parent would make addView throw IllegalStateException, so it
            // is first detached from wherever it was, such as the other layout.
            ViewParent parent = fragmentView.getParent();
            if (parent != null) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeView(fragmentView);
            }

            // Evaluated before the add: the first page on an empty stack appears without animation
            // even when ani is true.
            boolean animation = getBackStackSize() > 0 && ani;

            if (needAdd) {
                fragmentStack.add(f);
            }

            f.attachActivity(tabActivity);
            f.onViewCreated(fragmentView, null);

            // backLayout may still hold the view of a page removed by an earlier pop or swipe,
            // which was only hidden; clearing it leaves the new view as its only child.
            backLayout.removeAllViews();
            backLayout.addView(fragmentView);
            ViewGroup.LayoutParams layoutParams = fragmentView.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.MATCH_PARENT;
            fragmentView.setLayoutParams(layoutParams);

            // The page is resumed while still in the back layout; the swap then makes that layout
            // the front, bringChildToFront puts it last in drawing order, and innerTranslationX is
            // reset so the clip line is back at the left edge.
            f.onResume2();
            ContentLayout temp = frontLayout;
            frontLayout = backLayout;
            backLayout = temp;
            frontLayout.setVisibility(View.VISIBLE);
            setInnerTranslationX(0);
            bringChildToFront(frontLayout);

            f.applyOrientationLock();
            // With animation the old top stays visible underneath until pushAnimation ends;
            // transitioning blocks back presses, pops and touches meanwhile.
            if (animation) {
                transitioning = true;
                final BaseFragment3 f2 = current;
                pushAnimation.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Posting moves the cleanup out of the animation callback to a later turn
                        // of the main looper; it then clears transitioning and detaches the former
                        // top, which stays in fragmentStack.
                        new Handler().post(new Runnable() {
                            public void run() {
                                transitioning = false;
                                detachFragment(false, f2);
                                frontLayout.setTranslationX(0);
                            }

                        });
                        // Removed so the shared pushAnimation holds no reference to this push's
                        // pages after it ends.
                        pushAnimation.setAnimationListener(null);
                    }
                });
                fragmentView.startAnimation(pushAnimation);
            } else {
                // Without animation the previous top is paused and its view detached immediately;
                // on an empty stack current is null and detachFragment ignores it.
                detachFragment(false, current);
            }
        }

        // Any key rule that finished pages ends with this broadcast, sent after the new page is
        // shown.
        if (found) {
            ChatBroadcast.broadcastRemoveSelf();
        }
    }

    /**
     * 将一个已经定义好的fragment push到栈中，fragment为null时直接返回
     */
    public void pushFragment(BaseFragment3 fragment, Intent intent, boolean onpause, boolean ani) {
        // Same flow as startFragment for a page the caller already built: fragmentType comes from
        // the page's own getFragmentKey, and the view is created only if the page has no
        // contentView yet, so a page can be pushed again with its existing view.
        if (fragment == null) {
            return;
        }

        BaseFragment3 current = null;

        if (!fragmentStack.isEmpty()) {
            current = fragmentStack.get(fragmentStack.size() - 1);
        }

        BaseFragment3 f = fragment;

        boolean needAdd = true;
        boolean found = false;
        int fragmentType = f.getFragmentKey();
        if (fragmentType == 1) {
            for (BaseFragment3 item : fragmentStack) {
                if (item.getFragmentKey() == 1) {
                    found = true;
                }

                if (found) {
                    item.markPaused();
                    item.destroyFragment();
                    item.onFinish();
                }
            }
        } else if (fragmentType == 34 || fragmentType == 36 || fragmentType == 250) {
            for (BaseFragment3 item : fragmentStack) {
                if (item.getFragmentKey() == fragmentType) {
                    found = true;
                }

                if (found) {
                    item.markPaused();
                    item.destroyFragment();
                    item.onFinish();
                }
            }
        } else if (fragmentType == 0) {
            atRootTab = true;

            if (current instanceof MainTabFragment) {// 栈顶已经是MainTabFragment,直接显示
                ((MainTabFragment) current).onNewIntent(intent);
                return;
            } else {// 合法化,将MainTabFragment之上的所有fragment从栈顶pop
                for (BaseFragment3 item : fragmentStack) {
                    if (item instanceof MainTabFragment) {
                        MainTabFragment mainT = (MainTabFragment) item;
                        f = mainT;
                        // Unlike startFragment, needAdd is cleared here directly, because f is
                        // never null in this method.
                        needAdd = false;
                        mainT.onNewIntent(intent);
                        found = true;
                    } else if (found) {
                        if (onpause) {
                            item.markPaused();
                        }
                        item.destroyFragment();
                        item.onFinish();
                    }
                }

                // 如果栈中没有MainTabFragment,直接删除所有的f,相当于pop所有的f
                if (!found) {
                    List<BaseFragment3> temp = new ArrayList<BaseFragment3>(fragmentStack);
                    for (BaseFragment3 item : temp) {
                        removeFragment2(item);
                    }
                }
            }
        } else if (fragmentType == 3) {
            for (BaseFragment3 item : fragmentStack) {
                if (item instanceof PictureViewAllFragment) {
                    PictureViewAllFragment picFragment = ((PictureViewAllFragment) item);
                    picFragment.onNewIntent(intent);
                    found = true;
                } else if (found) {
                    item.markPaused();
                    item.destroyFragment();
                    item.onFinish();
                }
            }
            if (found) {
                ChatBroadcast.broadcastRemoveSelf();
                return;
            }
        } else if (fragmentType == 25) {
            //防止重复启动自己
            BaseFragment3 currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                int currentFragmentKey = currentFragment.getFragmentKey();
                if (currentFragmentKey == 25) {
                    return;
                }
            }
        }

        if (tabActivity.getCurrentFocus() != null) {
            AppUtils.hideKeyboard(tabActivity.getCurrentFocus());
        }

        f.setContainer(this);
        f.setActivity(tabActivity);

        if (intent != null) {
            f.setIntent(intent);
        }

        View fragmentView = f.contentView;
        if (null == fragmentView) {
            f.onCreate2(null);
            f.createView(null, null, null);
            fragmentView = f.contentView;
        }

        if (fragmentView != null) {
            ViewParent parent = fragmentView.getParent();
            if (parent != null) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeView(fragmentView);
            }

            boolean animation = getBackStackSize() > 0 && ani;

            if (needAdd) {
                fragmentStack.add(f);
            }

            f.attachActivity(tabActivity);
            f.onViewCreated(fragmentView, null);

            backLayout.removeAllViews();
            backLayout.addView(fragmentView);

            ViewGroup.LayoutParams layoutParams = fragmentView.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.MATCH_PARENT;
            fragmentView.setLayoutParams(layoutParams);

            f.onResume2();
            ContentLayout temp = frontLayout;
            frontLayout = backLayout;
            backLayout = temp;
            frontLayout.setVisibility(View.VISIBLE);
            setInnerTranslationX(0);
            bringChildToFront(frontLayout);

            f.applyOrientationLock();
            if (animation) {
                transitioning = true;
                final BaseFragment3 f2 = current;
                pushAnimation.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        new Handler().post(new Runnable() {
                            public void run() {
                                transitioning = false;
                                detachFragment(false, f2);
                                frontLayout.setTranslationX(0);
                            }

                        });
                        pushAnimation.setAnimationListener(null);
                    }
                });
                fragmentView.startAnimation(pushAnimation);
            } else {
                detachFragment(false, current);
            }
        }

        if (found) {
            ChatBroadcast.broadcastRemoveSelf();
        }
    }

    /**
     * backEnable为true时，先交给当前fragment处理返回键
     */
    public void handleBack(boolean backEnable) {
        // Back is ignored while a swipe or push/pop animation runs, and on an empty stack.
        if (sliding || isTransitioning() || fragmentStack.isEmpty()) {
            return;
        }
        BaseFragment3 last = getCurrentFragment();
        // With backEnable the top page may consume the press itself by returning true from
        // handlesBackPress.
        if (last != null && backEnable && last.handlesBackPress()) {
            return;
        }
        // With a single page: at the root the task goes to the background; otherwise the page is
        // popped without animation, emptying the stack, and a MainTabFragment is started under key
        // 0 with the activity's intent, which appears without animation because the stack is
        // empty.
        if (getBackStackSize() == 1) {
            if (atRootTab) {
                tabActivity.moveTaskToBack(true);
            } else {
                popTopFragment(false);
                startFragment(MainTabFragment.class, tabActivity.getIntent(), 0);
                atRootTab = true;
                tabActivity.updateDrawerLock();
            }
        } else {
            // Two or more pages: the top is popped with the pop animation.
            popTopFragment(true);
        }
    }

    /**
     * Removes the top page and shows the one below it. The page below is resumed in the layout
     * that becomes frontLayout, but that layout is not brought to front here, so while
     * popAnimation plays, the departing view, whose layout is now backLayout, can still draw above
     * it; removeFragment2 then hides backLayout and restores the drawing order.
     */
    private void popTopFragment(boolean ani) {
        if (isTransitioning() || fragmentStack.isEmpty()) {
            return;
        }
        if (tabActivity.getCurrentFocus() != null) {
            AppUtils.hideKeyboard(tabActivity.getCurrentFocus());
        }

        // innerTranslationX is reset so no swipe clipping or shadow applies during the pop.
        setInnerTranslationX(0);
        final BaseFragment3 top = fragmentStack.get(fragmentStack.size() - 1);
        BaseFragment3 next = null;
        if (fragmentStack.size() > 1) {
            next = fragmentStack.get(fragmentStack.size() - 2);
        }
        // onPrepared is called on the departing page before anything is moved.
        if (top != null) {
            top.onPrepared();
        }
        if (next != null) {
            ContentLayout temp = frontLayout;
            frontLayout = backLayout;
            backLayout = temp;
            frontLayout.setVisibility(View.VISIBLE);
            View nextFragmentView = next.getContentView();

            if (nextFragmentView != null) {
                ViewParent parent = nextFragmentView.getParent();
                if (parent != null) {
                    ViewGroup viewGroup = (ViewGroup) parent;
                    viewGroup.removeView(nextFragmentView);
                }
            }

            frontLayout.addView(nextFragmentView);
            ViewGroup.LayoutParams layoutParams = nextFragmentView.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.MATCH_PARENT;
            nextFragmentView.setLayoutParams(layoutParams);

            // The revealed page is resumed, given the activity and allowed to apply its
            // orientation lock before the old top is removed.
            next.onResume2();
            next.attachActivity(tabActivity);
            next.applyOrientationLock();
        }
        // transitioning stays true for the whole pop animation; the posted runnable removes the
        // page and clears the flag afterwards.
        if (ani) {
            View topFragmentView = top.getContentView();
            if (topFragmentView != null) {
                transitioning = true;
                popAnimation.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        new Handler().post(new Runnable() {
                            public void run() {
                                removeFragment2(top);
                                transitioning = false;
                            }

                        });
                        popAnimation.setAnimationListener(null);
                    }
                });
                topFragmentView.startAnimation(popAnimation);
            }
        } else {
            // Without animation the top is removed at once; with a single page this empties the
            // stack.
            removeFragment2(top);
        }
    }

    /**
     * Pauses f unless already destroyed. With remove it also runs the full teardown and drops f
     * from fragmentStack; otherwise only its view is detached and onFinish runs while f stays on
     * the stack for a later pop or swipe. Either way backLayout is hidden, since after a push the
     * layout that held f is the back one.
     */
    private void detachFragment(boolean remove, BaseFragment3 f) {
        if (f == null) {
            return;
        }

        if (!f.isDestroyed()) {
            f.markPaused();
        }
        if (remove) {
            f.onDestroy();
            f.onRestart();
            f.onFinish();
            f.setContainer(null);
            fragmentStack.remove(f);
        } else {
            // fragment does not remove
            if (f.contentView != null) {
                ViewParent parent = f.contentView.getParent();
                if (parent != null) {
                    ViewGroup viewGroup = (ViewGroup) parent;
                    viewGroup.removeView(f.contentView);
                }
                f.onFinish();
            }

        }
        backLayout.setVisibility(View.GONE);
    }

    /**
     * Full teardown of one page: pause if needed, then onDestroy, onRestart and onFinish in that
     * order, detach it from this container and drop it from the stack. It also hides backLayout,
     * puts frontLayout last in drawing order, undoing the order popTopFragment leaves, and lets
     * the activity update its drawer lock for the new stack.
     */
    private void removeFragment2(BaseFragment3 f) {
        if (!f.isDestroyed()) {
            f.markPaused();
        }
        f.onDestroy();
        f.onRestart();
        f.onFinish();
        f.setContainer(null);
        fragmentStack.remove(f);

        backLayout.setVisibility(View.GONE);
        bringChildToFront(frontLayout);
        tabActivity.updateDrawerLock();
    }

    /**
     * 清除掉这关的所有fragment
     */
    public void clearStack() {
        // Runs the teardown sequence on every page without pausing them or touching the layouts;
        // the list is replaced after the loop rather than edited during it.
        if (fragmentStack != null) {
            for (BaseFragment3 fm : fragmentStack) {
                fm.onDestroy();
                fm.onRestart();
                fm.onFinish();
                fm.setContainer(null);
            }
            fragmentStack = new ArrayList<BaseFragment3>();
        }

    }

    /**
     * Clears every fragment under the top one, which stays (a chat opened from a notification).
     */
    public void clearStackBelow(BaseFragment3 top) {
        // Iterates a copy because removeFragment edits fragmentStack. Pages are compared by
        // identity, so if top is not on the stack every page is removed.
        for (BaseFragment3 fm : new ArrayList<BaseFragment3>(fragmentStack)) {
            if (fm != top) {
                removeFragment(fm);
            }
        }
    }

    public int getBackStackSize() {
        return fragmentStack.size();
    }

    /**
     * Null on an empty stack.
     */
    public BaseFragment3 getCurrentFragment() {
        if (fragmentStack.isEmpty()) {
            return null;
        }
        return fragmentStack.get(fragmentStack.size() - 1);
    }

    /**
     * Only resumes a page whose view exists and that is not destroyed.
     */
    public void resumeCurrentFragment() {
        BaseFragment3 f = getCurrentFragment();
        if (f != null) {
            if (f.isViewCreated() && !f.isDestroyed()) {
                f.onResume2();
            }
        }
    }

    public void pauseCurrentFragment() {
        BaseFragment3 f = getCurrentFragment();
        if (f != null) {
            if (!f.isDestroyed()) {
                f.markPaused();
            }
        }
    }

    /**
     * Teardown without markPaused and without any layout change in this method; the activity then
     * updates its drawer lock.
     */
    public void removeFragment(BaseFragment3 f) {
        f.onDestroy();
        f.onRestart();
        f.onFinish();
        f.setContainer(null);
        fragmentStack.remove(f);
        tabActivity.updateDrawerLock();
    }

    /**
     * Pushes an older SomaBaseFragment page. With removeLast the page that was on top is taken off
     * the stack once the new one shows.
     */
    public void presentFragment(SomaBaseFragment fragment, Intent intent, boolean removeLast, boolean forceWithoutAnimation) {
        // Wraps the SomaBaseFragment in a SomaFragmentPage and pushes it with onpause true;
        // forceWithoutAnimation is inverted into pushFragment's ani.
        BaseFragment3 last = getCurrentFragment();
        pushFragment(new SomaFragmentPage(fragment), intent, true, !forceWithoutAnimation);
        // The old top is removed only if the push changed the top page; when a key rule returned
        // early, the same page is still on top and is kept.
        if (removeLast && last != null && last != getCurrentFragment()) {
            removeFragment(last);
        }
    }

    /**
     * Takes the page holding this SomaBaseFragment off the stack, like removeFragment(BaseFragment3).
     */
    public void removeFragment(SomaBaseFragment fragment) {
        // A copy is iterated because removeFragment edits the list; every page wrapping this exact
        // fragment instance is removed.
        for (BaseFragment3 item : new ArrayList<BaseFragment3>(fragmentStack)) {
            if (item instanceof SomaFragmentPage && ((SomaFragmentPage) item).getSomaFragment() == fragment) {
                removeFragment(item);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Both conditions must hold: left sliding was disabled and the emoji panel is shown.
        if(!canLeftSlide && emojiVisible){
            return false;
        }
        if (animating) {
            return false;
        }
        // Touches are taken from children for the whole push/pop animation, and otherwise as soon
        // as onTouchEvent reports a slide in progress.
        return isTransitioning() || onTouchEvent(ev);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Passing null resets tracking and sliding and recycles the velocity tracker, so a child
        // that claims the gesture cancels any swipe recognition in progress.
        onTouchEvent(null);
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Swipe-back needs a page beneath the top one; with one page or none every event returns
        // false.
        if (getBackStackSize() > 1) {
            if (ev != null && ev.getAction() == MotionEvent.ACTION_DOWN && !sliding && !tracking) {
                BaseFragment3 fragment = getCurrentFragment();
                // A top page with backEnabled false cannot be swiped away, and tracking does not
                // start.
                if (!fragment.backEnabled) {
                    return false;
                }
                activePointerId = ev.getPointerId(0);
                tracking = true;
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                if (velocityTracker != null) {
                    velocityTracker.clear();
                }
            } else if (ev != null && ev.getAction() == MotionEvent.ACTION_MOVE && ev.getPointerId(0) == activePointerId) {
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                // Only rightward movement counts: x is clamped at 0 and y is the absolute vertical
                // distance.
                int x = (int) (ev.getX() - downX);
                x = Math.max(0, x);
                int y = Math.abs((int) ev.getY() - downY);
                velocityTracker.addMovement(ev);
                // A slide starts once x reaches AppUtils.toPixels(0.4f, true) and a third of x, by
                // integer division, exceeds y. Example: x 60 and y 15 gives 20 > 15 and starts; y
                // 25 does not.
                if (tracking && !sliding && x >= AppUtils.toPixels(0.4f, true) && Math.abs(x) / 3 > y) {
                    beginSlide(ev);
                } else if (sliding) {
                    // The first move after beginSlide hides the keyboard and calls onRestore on
                    // the top page once; each move then shifts the front layout and the clip line
                    // by x.
                    if (!prepared) {
                        if (((Activity) getContext()).getCurrentFocus() != null) {
                            AppUtils.hideKeyboard(((Activity) getContext()).getCurrentFocus());
                        }
                        getCurrentFragment().onRestore();
                        prepared = true;
                    }
                    frontLayout.setTranslationX(x);
                    setInnerTranslationX(x);
                }
            } else if (ev != null && ev.getPointerId(0) == activePointerId && (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_POINTER_UP)) {
                // An up without any earlier move still needs a tracker for computeCurrentVelocity;
                // a fresh one has no movement data.
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                // Units of 1000 give pixels per second, the scale of the 3500 thresholds below.
                velocityTracker.computeCurrentVelocity(1000);
                final BaseFragment3 fragment = getCurrentFragment();
                if (!sliding && fragment.backEnabled) {
                    float velX = velocityTracker.getXVelocity();
                    float velY = velocityTracker.getYVelocity();
                    // A fast rightward fling starts and prepares the slide on release even if the
                    // drag never passed the distance threshold; it then settles like any other
                    // slide.
                    if (velX >= 3500 && velX > Math.abs(velY)) {
                        beginSlide(ev);
                        if (!prepared) {
                            if (((Activity) getContext()).getCurrentFocus() != null) {
                                AppUtils.hideKeyboard(((Activity) getContext()).getCurrentFocus());
                            }
                            fragment.onRestore();
                            prepared = true;
                        }
                    }
                }
                if (sliding) {
                    float distToMove = frontLayout.getX();
                    AnimatorSet animatorSet = new AnimatorSet();
                    boolean cancel = false;
                    float velX = velocityTracker.getXVelocity();
                    float velY = velocityTracker.getYVelocity();
                    // 滑动距离不足且速度不够时，滑回原位
                    final boolean backAnimation = frontLayout.getX() < frontLayout.getMeasuredWidth() / 3.0f && (velX < 3500 || velX < velY || !fragment.interactive);
                    // Example with a 1080 px wide page: released at 300 px and 1000 px/s the page
                    // returns (300 < 360); at 300 px and 4000 px/s, or at 500 px at any speed, it
                    // completes. A page whose interactive flag is false only completes past one
                    // third of the width.
                    if (!backAnimation) {
                        distToMove = frontLayout.getMeasuredWidth() - distToMove;
                        animatorSet.playTogether(ObjectAnimator.ofFloat(frontLayout, "translationX", frontLayout.getMeasuredWidth()), ObjectAnimator.ofFloat(this, "innerTranslationX", frontLayout.getMeasuredWidth()));
                    } else {
                        cancel = true;
                        animatorSet.playTogether(ObjectAnimator.ofFloat(frontLayout, "translationX", 0), ObjectAnimator.ofFloat(this, "innerTranslationX", 0));
                    }
                    // Duration scales with the remaining distance, 200 ms for a full width and at
                    // least 50 ms. Example: 1080 px wide, completing from 500 px moves 580 px, 200
                    // / 1080 * 580 ≈ 107 ms; cancelling from 100 px gives ≈ 18 ms, raised to 50.
                    animatorSet.setDuration(Math.max((int) (200.0f / frontLayout.getMeasuredWidth() * distToMove), 50));
                    final boolean cancelSlide = cancel;
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Both end and cancel post finishSlide, so the flags are reset however
                            // the animator stops.
                            new Handler().post(new Runnable() {
                                public void run() {
                                    finishSlide(cancelSlide);
                                }

                            });
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            new Handler().post(new Runnable() {
                                public void run() {
                                    finishSlide(cancelSlide);
                                }
                            });
                        }
                    });
                    // animating blocks interception until finishSlide runs.
                    animating = true;
                    animatorSet.start();
                } else {
                    tracking = false;
                    sliding = false;
                }
                // The tracker is recycled after every release and obtained again on the next move.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
            } else if (ev == null) {
                // Reset path used by requestDisallowInterceptTouchEvent: both flags are cleared
                // and the tracker is released.
                tracking = false;
                sliding = false;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
            }
            // Returning sliding tells onInterceptTouchEvent to take over the gesture once a slide
            // has begun.
            return sliding;
        }
        return false;
    }

    /**
     * Needs at least two pages, which onTouchEvent's size check ensures. Moves the page under the
     * top into backLayout, makes it visible and resumes it so it shows through the area the
     * dragged front page uncovers.
     */
    private void beginSlide(MotionEvent ev) {
        tracking = false;
        sliding = true;
        downX = (int) ev.getX();
        backLayout.setVisibility(View.VISIBLE);
        prepared = false;
        BaseFragment3 lastFragment = fragmentStack.get(fragmentStack.size() - 2);
        View lastFragmentView = lastFragment.contentView;
        if (lastFragmentView != null) {
            ViewParent parent = lastFragmentView.getParent();
            if (parent != null) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeView(lastFragmentView);
            }
        }
        ViewParent parent = lastFragmentView.getParent();
        if (parent != null) {
            ViewGroup viewGroup = (ViewGroup) parent;
            viewGroup.removeView(lastFragmentView);
        }
        backLayout.addView(lastFragmentView);

        ViewGroup.LayoutParams layoutParams = lastFragmentView.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        lastFragmentView.setLayoutParams(layoutParams);

        lastFragment.attachActivity(tabActivity);
        lastFragment.onResume2();
    }

    /**
     * Ends a swipe after the settle animation. Completed: the top page is torn down and removed,
     * the layouts swap so the revealed page's layout becomes front, and the new top is resumed and
     * applies its orientation lock. Cancelled: the page below is paused again and its view
     * detached from backLayout. Both cases hide backLayout, clear the flags and reset all
     * translations.
     */
    private void finishSlide(boolean cancel) {
        if (!cancel) {
            if (fragmentStack.size() < 2) {
                return;
            }
            BaseFragment3 fragment = fragmentStack.get(fragmentStack.size() - 1);
            fragment.markPaused();
            fragment.onDestroy();
            fragment.onRestart();
            fragment.onFinish();
            fragment.setContainer(null);
            fragmentStack.remove(fragmentStack.size() - 1);
            ContentLayout temp = frontLayout;
            frontLayout = backLayout;
            backLayout = temp;
            bringChildToFront(frontLayout);

            fragment = fragmentStack.get(fragmentStack.size() - 1);
            fragment.onResume2();
            fragment.applyOrientationLock();
        } else {
            BaseFragment3 fragment = fragmentStack.get(fragmentStack.size() - 2);
            fragment.markPaused();
            if (fragment.contentView != null) {
                ViewParent parent = fragment.contentView.getParent();
                if (parent != null) {
                    ViewGroup viewGroup = (ViewGroup) parent;
                    viewGroup.removeView(fragment.contentView);
                }
            }
        }
        backLayout.setVisibility(View.GONE);
        sliding = false;
        animating = false;
        frontLayout.setTranslationX(0);
        backLayout.setTranslationX(0);
        setInnerTranslationX(0);
        tabActivity.updateDrawerLock();
    }

    /**
     * ObjectAnimator finds this setter and the getter below by the property name
     * "innerTranslationX", so renaming either breaks the swipe settle animation; invalidate makes
     * drawChild redraw with the new clip line.
     */
    @UnProguard
    public void setInnerTranslationX(float value) {
        innerTranslationX = value;
        invalidate();
    }

    @UnProguard
    public float getInnerTranslationX() {
        return innerTranslationX;
    }

    public boolean isTransitioning() {
        return transitioning;
    }

    /**
     * Clips the back layout to the strip left of the drag line and the front layout to the part
     * right of it, then draws an edge shadow for the front page and a dim overlay on the back
     * page. Below API 14 the default drawing is used; an exception while drawing a child makes
     * this return false.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {

        try {
            if (android.os.Build.VERSION.SDK_INT < 14) {
                return super.drawChild(canvas, child, drawingTime);
            }
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            // The clip line adds the right padding to the drag offset; with no padding it equals
            // innerTranslationX.
            int translationX = (int) innerTranslationX + getPaddingRight();
            int clipLeft = getPaddingLeft();
            int clipRight = getPaddingLeft() + width;

            if (child == backLayout) {
                clipRight = translationX;
            } else if (child == frontLayout) {
                clipLeft = translationX;
            }

            // save and restoreToCount keep each child's clip from affecting the next child or the
            // shadow drawn after it.
            int restoreCount = canvas.save();
            // Clipping is skipped during push and pop animations so the animated views are not
            // cut.
            if (!transitioning) {
                canvas.clipRect(clipLeft, 0, clipRight, getHeight());
            }
            boolean result = super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(restoreCount);

            // At rest the line is 0 and no shadow or dimming is drawn.
            if (translationX != 0) {
                if (child == frontLayout) {
                    // The shadow is full strength until the line is within 20dp of the right edge
                    // and fades to 0 there. Example: width 1080 and 20dp = 40 px, a line at 1060
                    // gives 20 / 40 = 0.5, alpha 127.
                    float opacity = Math.max(0, Math.min((float) (width - translationX) / (float) AppUtils.dp(20f), 1.0f));
                    slideShadow.setBounds(translationX - slideShadow.getIntrinsicWidth(), child.getTop(), translationX, child.getBottom());
                    slideShadow.setAlpha((int) (opacity * 255));
                    slideShadow.draw(canvas);
                } else if (child == backLayout) {
                    float opacity = Math.min(0.8f, (float) (width - translationX) / width);
                    if (opacity < 0) {
                        opacity = 0;
                    }
                    shadowPaint.setColor(((int) (opacity * 0x99)) << 24);
                    canvas.drawRect(clipLeft, 0, clipRight, getHeight(), shadowPaint);
                }
            }
            return result;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Vertical LinearLayout used for both page slots; page views are added to it with MATCH_PARENT
     * on both axes.
     */
    public class ContentLayout extends LinearLayout {

        public ContentLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }
    }


    public void setCanLeftSlide(boolean canLeftSlide) {
        this.canLeftSlide = canLeftSlide;
    }


    public void setEmojiVisible(boolean visible){
        emojiVisible = visible;
    }
}
