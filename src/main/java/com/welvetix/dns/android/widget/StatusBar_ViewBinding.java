/*
 * Binds the StatusBar's display name TextView and routes clicks on the deactivate button to
 * target.onDeactivateClicked through a DebouncingOnClickListener, which ignores repeat clicks that
 * arrive too quickly. The button reference is kept so unbind can clear its click listener before
 * dropping the target.
 */
package com.welvetix.dns.android.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvetix.dns.free.R;

public class StatusBar_ViewBinding<T extends StatusBar> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the click listener it set.
   */
  private View deactivateButton;

  public StatusBar_ViewBinding(final T target, View source) {
    this.target = target;

    target.mDisplayNameTextView = Utils.findRequiredViewAsType(source, R.id.display_name_text_view, "field 'mDisplayNameTextView'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.deactivate_image_button, "method 'onDeactivateClicked'");
    deactivateButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeactivateClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing the listener stops later clicks from calling into the StatusBar.
    deactivateButton.setOnClickListener(null);
    target = null;
  }
}
