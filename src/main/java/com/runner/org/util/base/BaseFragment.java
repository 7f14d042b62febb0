package com.runner.org.util.base;

import android.support.v4.app.Fragment;

/**
 * Lazy-loading page: lazyLoad() runs once, when the view is prepared and the page is visible to
 * the user. A ViewPager's adapter reports visibility through setUserVisibleHint; a fragment
 * outside a pager is visible by default.
 */
public abstract class BaseFragment extends Fragment {

	/** Set by subclasses in onCreateView once their view exists. */
	protected boolean isPrepared;
	/** True after lazyLoad() has run. */
	protected boolean mHasLoadedOnce;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		lazyLoads();
	}

	/**
	 * Loads the page if it is prepared, visible and not yet loaded.
	 */
	protected void lazyLoads() {
		if (!isPrepared || !getUserVisibleHint() || mHasLoadedOnce) {
			return;
		}
		mHasLoadedOnce = true;
		lazyLoad();
	}

	protected abstract void lazyLoad();
}
