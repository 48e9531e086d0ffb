/*
 * Assigns the fragment's list and empty view from the inflated root by id, failing with the quoted
 * field name if either is absent; unbind only clears the target reference.
 */
package com.welvetix.dns.android.app;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvetix.dns.android.widget.AppList;
import com.welvetix.dns.free.R;

public class AppListFragment_ViewBinding<T extends AppListFragment> implements Unbinder {
    protected T target;

    public AppListFragment_ViewBinding(T target, View view) {
        this.target = target;

        target.mAppList = Utils.findRequiredViewAsType(view, R.id.app_list, "field 'mAppList'", AppList.class);
        target.mEmpty = Utils.findRequiredView(view, R.id.empty, "field 'mEmpty'");
    }

    @Override
    public void unbind() {
        target = null;
    }
}
