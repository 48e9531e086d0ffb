/*
 * Connects ServerListActivity's four annotated fields to views found by id under a root view.
 * Clicks on the floating action button go to onFabClicked through a debouncing listener. unbind
 * clears that listener and drops the target; only the fab view is retained, because it is the only
 * view given a listener here.
 */
package com.welvetix.dns.android.app;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvetix.dns.android.widget.ServerListView;
import com.welvetix.dns.android.widget.StatusBar;
import com.welvetix.dns.free.R;

public class ServerListActivity_ViewBinding<T extends ServerListActivity> implements Unbinder {
  protected T target;

  private View viewFab;

  public ServerListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mServerListView = Utils.findRequiredViewAsType(source, R.id.server_list, "field 'mServerListView'", ServerListView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.fab, "field 'mFab' and method 'onFabClicked'");
    target.mFab = Utils.castView(view, R.id.fab, "field 'mFab'", FloatingActionButton.class);
    // Retained only so that unbind can remove the click listener.
    viewFab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFabClicked();
      }
    });
    target.mStatusBar = Utils.findRequiredViewAsType(source, R.id.status_bar, "field 'mStatusBar'", StatusBar.class);
  }

  @Override
  public void unbind() {
    viewFab.setOnClickListener(null);
    target = null;
  }
}
