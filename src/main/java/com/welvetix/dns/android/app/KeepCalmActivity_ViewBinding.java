/*
 * Binds the WebView with id html into the activity's mHtml field, failing with that field name if
 * it is missing or of another type; unbind clears only the target.
 */
package com.welvetix.dns.android.app;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvetix.dns.free.R;

public class KeepCalmActivity_ViewBinding<T extends KeepCalmActivity> implements Unbinder {
  protected T target;

  public KeepCalmActivity_ViewBinding(T target, View view) {
    this.target = target;

    target.mHtml = Utils.findRequiredViewAsType(view, R.id.html, "field 'mHtml'", WebView.class);
  }

  @Override
  public void unbind() {
    target = null;
  }
}
