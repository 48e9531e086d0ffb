/*
 * Fills the activity's bound view fields by looking each one up by id in the given view. A lookup
 * fails with the quoted field description if the layout lacks that id or holds a view of another
 * type. unbind drops only the reference to the activity; the fields already assigned keep their
 * views.
 */
package com.welvetix.dns.android.app;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvetix.dns.free.R;

public class AppAccessActivity_ViewBinding<T extends AppAccessActivity> implements Unbinder {
    protected T target;

    public AppAccessActivity_ViewBinding(T target, View view) {
        this.target = target;

        target.mLoading = Utils.findRequiredView(view, R.id.loading, "field 'mLoading'");
        target.mViewPager = Utils.findRequiredViewAsType(view, R.id.container, "field 'mViewPager'", ViewPager.class);
        target.mToolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mAppBarLayout = Utils.findRequiredViewAsType(view, R.id.appbar, "field 'mAppBarLayout'", AppBarLayout.class);
        target.mTabLayout = Utils.findRequiredViewAsType(view, R.id.tabs, "field 'mTabLayout'", TabLayout.class);
    }

    @Override
    public void unbind() {
        target = null;
    }
}
