/*
 * Gives a ViewPager one BasePageFragment per title, passes the page index as the page type
 * argument and attaches the plus and snippet click listeners. The listeners are set in getItem and
 * again in instantiateItem. FragmentPagerAdapter calls getItem only when no fragment with that tag
 * exists, so a fragment the FragmentManager restores or reuses would otherwise lack them.
 */
package com.ixvoza.smhs.components;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoza.smhs.fragments.BasePageFragment;

public class ICSPagerAdapter extends FragmentPagerAdapter {

    private int mNumberOfPages;
    private String mPageTitles[];
    private View.OnClickListener mOnPlusClickListener;
    private SnippetAdapter.OnClickListener mOnSnippetClickListener;

    public ICSPagerAdapter(FragmentManager fm, String[] pageTitles, View.OnClickListener onPlusClickListener, SnippetAdapter.OnClickListener onSnippetClickListener) {
        super(fm);
        // Null titles give an adapter with zero pages.
        mNumberOfPages = pageTitles == null ? 0 : pageTitles.length;
        mPageTitles = pageTitles;
        mOnPlusClickListener = onPlusClickListener;
        mOnSnippetClickListener = onSnippetClickListener;
    }

    @Override
    public Fragment getItem(int i) {
        BasePageFragment fragment = new BasePageFragment();
        fragment.setArguments(getPageBundle(i));
        fragment.setOnPlusClickListener(mOnPlusClickListener);
        fragment.setOnSnippetClickListener(mOnSnippetClickListener);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        if (fragment instanceof BasePageFragment) {
            ((BasePageFragment) fragment).setOnPlusClickListener(mOnPlusClickListener);
            ((BasePageFragment) fragment).setOnSnippetClickListener(mOnSnippetClickListener);
        }
        return fragment;
    }

    private Bundle getPageBundle(int pageType) {
        Bundle bundle = new Bundle();
        bundle.putInt(BasePageFragment.PAGE_TYPE, pageType);
        return bundle;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions outside the titles array have no title, so null is returned.
        return (mPageTitles != null && position < mPageTitles.length) ? mPageTitles[position] : null;
    }

    @Override
    public int getCount() {
        return mNumberOfPages;
    }
}
