/*
 * Binds the server row's first_text_view into the holder as an optional view, so a layout without
 * that id leaves mFirstTextView null instead of failing. Unbind only clears the target.
 */
package com.welvetix.dns.android.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvetix.dns.free.R;

public class ServerListView$SimpleItemRecyclerViewAdapter$ViewHolder_ViewBinding<T extends ServerListView.SimpleItemRecyclerViewAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public ServerListView$SimpleItemRecyclerViewAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mFirstTextView = Utils.findOptionalViewAsType(source, R.id.first_text_view, "field 'mFirstTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    target = null;
  }
}
