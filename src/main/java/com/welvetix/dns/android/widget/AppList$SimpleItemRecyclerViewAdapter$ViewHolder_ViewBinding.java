/*
 * Looks up the four required child views of one row_app item and assigns them to the holder's
 * fields, failing if an id is missing or its view has the wrong type. No listeners are attached,
 * so unbind only clears the target reference.
 */
package com.welvetix.dns.android.widget;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvetix.dns.free.R;

public class AppList$SimpleItemRecyclerViewAdapter$ViewHolder_ViewBinding<T extends AppList.SimpleItemRecyclerViewAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public AppList$SimpleItemRecyclerViewAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mFirstTextView = Utils.findRequiredViewAsType(source, R.id.first_text_view, "field 'mFirstTextView'", TextView.class);
    target.mSecondTextView = Utils.findRequiredViewAsType(source, R.id.second_text_view, "field 'mSecondTextView'", TextView.class);
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIcon'", ImageView.class);
    // The checkbox is found under the id included, not under a checkbox id.
    target.mCheckbox = Utils.findRequiredViewAsType(source, R.id.included, "field 'mCheckbox'", AppCompatCheckBox.class);
  }

  @Override
  public void unbind() {
    target = null;
  }
}
