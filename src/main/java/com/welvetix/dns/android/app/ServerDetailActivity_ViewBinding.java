/*
 * Connects ServerDetailActivity's annotated fields and click methods to the views under a given
 * root view. The constructor looks up each required view by id, casts it to the field's type and
 * stores it on the target. For the three buttons it also keeps the view and installs a debouncing
 * click listener that calls the target's matching method. unbind removes those listeners and drops
 * the target reference.
 */
package com.welvetix.dns.android.app;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvetix.dns.free.R;

public class ServerDetailActivity_ViewBinding<T extends ServerDetailActivity> implements Unbinder {
  protected T target;

  private View viewActivateButton;

  private View viewDeactivateButton;

  private View viewReadMoreButton;

  public ServerDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field in the error raised when the id is missing from the layout
    // or the view has another type.
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescription'", TextView.class);
    target.mDisplayNameTextView = Utils.findRequiredViewAsType(source, R.id.display_name_text_view, "field 'mDisplayNameTextView'", TextView.class);
    target.mDns1TextView = Utils.findRequiredViewAsType(source, R.id.dns1_text_view, "field 'mDns1TextView'", TextView.class);
    target.mDns2TextView = Utils.findRequiredViewAsType(source, R.id.dns2_text_view, "field 'mDns2TextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.activate_button, "field 'mActivateButton' and method 'onActivateServerRequested'");
    target.mActivateButton = Utils.castView(view, R.id.activate_button, "field 'mActivateButton'", Button.class);
    // One lookup serves both the field and the click method; the view is kept so unbind can clear
    // its listener later.
    viewActivateButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onActivateServerRequested();
      }
    });
    view = Utils.findRequiredView(source, R.id.deactivate_button, "field 'mDeactivateButton' and method 'onDeactivateServerRequested'");
    target.mDeactivateButton = Utils.castView(view, R.id.deactivate_button, "field 'mDeactivateButton'", Button.class);
    viewDeactivateButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeactivateServerRequested();
      }
    });
    view = Utils.findRequiredView(source, R.id.read_more_button, "field 'mReadMoreButton' and method 'onReadMoreClick'");
    target.mReadMoreButton = Utils.castView(view, R.id.read_more_button, "field 'mReadMoreButton'", Button.class);
    viewReadMoreButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReadMoreClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing the listeners stops clicks from reaching a target that is being released.
    viewActivateButton.setOnClickListener(null);
    viewDeactivateButton.setOnClickListener(null);
    viewReadMoreButton.setOnClickListener(null);
    target = null;
  }
}
