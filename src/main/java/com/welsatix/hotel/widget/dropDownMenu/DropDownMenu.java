/*
 * Builds a vertical menu: a row of tabs above a detail area whose height is animated between 0 and
 * the chosen page's measured height. setAdapter fills the tab row and resets state, and each tab
 * click goes to toggle, which opens, switches or closes. close and toggle both go through
 * animateHeight, which shares one animator so that a new animation cancels the running one.
 * current holds the open index or -1 and is the only open or closed flag; detail pages are created
 * on first use and cached per position.
 */
package com.welsatix.hotel.widget.dropDownMenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welsatix.hotel.widget.dropDownMenu.adapter.SimpleDropDownAdapter;

/**
 * 下拉菜单：一排菜单头，点击某一项在下方展开它的详情页，再点一次（或 closeDetail）收起。
 * 展开/收起的高度动画用 openAndCloseInterpolator，展开状态下切换到另一项用 updateInterpolator。
 */
public class DropDownMenu extends LinearLayout {
    private final LinearLayout tabBar;
    private final FrameLayout detailContainer;
    private SimpleDropDownAdapter<?> adapter;
    private Interpolator openAndCloseInterpolator;
    private Interpolator updateInterpolator;
    /**
     * Detail pages indexed like the adapter; an entry stays null until its tab is first opened.
     */
    private View[] detailViews = new View[0];
    /**
     * Index of the open item, or -1 when closed.
     */
    private int current = -1;
    /**
     * Kept so the next height animation can cancel this one.
     */
    private ValueAnimator animator;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabBar = new LinearLayout(context);
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        detailContainer = new FrameLayout(context);
        detailContainer.setVisibility(GONE);
        // Starts at height 0 and GONE; animateHeight drives this layout height.
        addView(detailContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setOpenAndCloseInterpolator(Interpolator interpolator) {
        openAndCloseInterpolator = interpolator;
    }

    public void setUpdateInterpolator(Interpolator interpolator) {
        updateInterpolator = interpolator;
    }

    /**
     * toggle and close call the adapter without checking it, so an adapter must be set before any
     * tab is clicked.
     */
    public void setAdapter(SimpleDropDownAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.setMenu(this);
        tabBar.removeAllViews();
        detailContainer.removeAllViews();
        current = -1;
        // Replacing the adapter drops every cached page; the array length bounds the positions
        // that toggle may index.
        detailViews = new View[adapter.getCount()];
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tab = adapter.getMenuView(i, tabBar);
            // The loop index is copied to a final local so each listener keeps its own position.
            tab.setOnClickListener(v -> toggle(position));
            // Width 0 with weight 1 splits the row equally among the tabs.
            tabBar.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public boolean isOpen() {
        return current >= 0;
    }

    private void toggle(int position) {
        // Clicking the open tab closes it.
        if (position == current) {
            close();
            return;
        }
        if (detailViews[position] == null) {
            detailViews[position] = adapter.getDetailView(position, detailContainer);
        }
        View detail = detailViews[position];
        // If the adapter returns null, the click does nothing and the cache entry stays null, so
        // the next click asks the adapter again.
        if (detail == null) {
            return;
        }
        boolean wasOpen = isOpen();
        // When switching, the old tab is reported closed before current moves to the new one.
        if (wasOpen) {
            adapter.onMenuClose(tabBar.getChildAt(current));
        }
        current = position;
        detailContainer.removeAllViews();
        detailContainer.addView(detail);
        detailContainer.setVisibility(VISIBLE);
        // Before the first layout the width is 0, so the page is measured unbounded in width;
        // afterwards at exactly the menu's width.
        int width = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Unbounded height gives the page's full natural height, which becomes the animation
        // target.
        detailContainer.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Opening from closed uses openAndCloseInterpolator; switching between open tabs uses
        // updateInterpolator, starting from the previous page's height.
        animateHeight(detailContainer.getMeasuredHeight(), wasOpen ? updateInterpolator : openAndCloseInterpolator, false);
        adapter.onMenuOpen(tabBar.getChildAt(position));
    }

    /** 收起详情页 */
    public void close() {
        if (!isOpen()) {
            return;
        }
        adapter.onMenuClose(tabBar.getChildAt(current));
        // current is cleared before animating so the end listener finds the menu closed; if a tab
        // reopens meanwhile, its page is not removed.
        current = -1;
        animateHeight(0, openAndCloseInterpolator, true);
    }

    /**
     * Animates the container's layout height from its current LayoutParams height to the target
     * over 250 ms; a null interpolator keeps the ValueAnimator default.
     */
    private void animateHeight(int to, Interpolator interpolator, final boolean hideAtEnd) {
        if (animator != null) {
            // Cancelling also fires the old animator's onAnimationEnd, whose isOpen check stops a
            // closing animation from hiding a page that has just been reopened.
            animator.cancel();
        }
        final ViewGroup.LayoutParams params = detailContainer.getLayoutParams();
        animator = ValueAnimator.ofInt(params.height, to).setDuration(250);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(animation -> {
            // Each frame writes the shared params object and sets it again so the container is
            // laid out anew.
            params.height = (int) animation.getAnimatedValue();
            detailContainer.setLayoutParams(params);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a closing animation that still finds the menu closed empties and hides the
                // container.
                if (hideAtEnd && !isOpen()) {
                    detailContainer.removeAllViews();
                    detailContainer.setVisibility(GONE);
                }
            }
        });
        animator.start();
    }
}
