package com.welvetix.dns.android.app;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvetix.dns.free.R;

/**
 * Binds ServerDetailActivity's views to its annotated fields and wires the three buttons to their
 * handlers. Every id must exist in the activity layout with a matching view type.
 */
public class ServerDetailActivity_ViewBinding<T extends ServerDetailActivity> implements Unbinder {
  protected T target;

  private View viewActivateButton;

  private View viewDeactivateButton;

  private View viewReadMoreButton;

  public ServerDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mDescription = Utils.b(source, R.id.description, "field 'mDescription'", TextView.class);
    target.mDisplayNameTextView = Utils.b(source, R.id.display_name_text_view, "field 'mDisplayNameTextView'", TextView.class);
    target.mDns1TextView = Utils.b(source, R.id.dns1_text_view, "field 'mDns1TextView'", TextView.class);
    target.mDns2TextView = Utils.b(source, R.id.dns2_text_view, "field 'mDns2TextView'", TextView.class);
    view = Utils.a(source, R.id.activate_button, "field 'mActivateButton' and method 'onActivateServerRequested'");
    target.mActivateButton = Utils.c(view, R.id.activate_button, "field 'mActivateButton'", Button.class);
    viewActivateButton = view;
    // The debouncing listener drops taps that come in quick succession, so a double tap requests
    // activation once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void a(View v) {
        target.onActivateServerRequested();
      }
    });
    view = Utils.a(source, R.id.deactivate_button, "field 'mDeactivateButton' and method 'onDeactivateServerRequested'");
    target.mDeactivateButton = Utils.c(view, R.id.deactivate_button, "field 'mDeactivateButton'", Button.class);
    viewDeactivateButton = view;
    // The same debouncing applies to deactivation.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void a(View v) {
        target.onDeactivateServerRequested();
      }
    });
    view = Utils.a(source, R.id.read_more_button, "field 'mReadMoreButton' and method 'onReadMoreClick'");
    target.mReadMoreButton = Utils.c(view, R.id.read_more_button, "field 'mReadMoreButton'", Button.class);
    viewReadMoreButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void a(View v) {
        target.onReadMoreClick();
      }
    });
  }
}
