package com.obbeto.tnguide.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout holding a ViewPager child (declared in the layout), over which overlay views
 * such as touch points can be added.
 */
public class ViewPagerContainer extends FrameLayout {

	private ViewPager pager;

	public ViewPagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ViewPager) {
				pager = (ViewPager) getChildAt(i);
				break;
			}
		}
	}

	public ViewPager getViewPager() {
		return pager;
	}
}
