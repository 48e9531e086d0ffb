/*
 * Binds three EditText fields of a ServerRegistrationActivity from its inflated layout and sends
 * every edit of each field to a matching handler on the activity. The constructor looks up each
 * view, casts it into the activity's field, and attaches an anonymous TextWatcher whose
 * onTextChanged calls that field's handler; the other two watcher callbacks do nothing. Each view
 * and its watcher are kept in fields so that unbind can detach exactly the watchers this binding
 * added and then drop the target.
 */
package com.welvetix.dns.android.app;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvetix.dns.free.R;

public class ServerRegistrationActivity_ViewBinding<T extends ServerRegistrationActivity> implements Unbinder {
  protected T target;

  /**
   * Held as a plain View for unbind; it is the same object assigned to target.mDns1EditText.
   */
  private View dns1View;
  private TextWatcher dns1Watcher;

  private View dns2View;
  private TextWatcher dns2Watcher;

  private View displayNameView;
  private TextWatcher displayNameWatcher;

  public ServerRegistrationActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if source lacks the id, so the layout must contain dns1_edit_text,
    // dns2_edit_text and display_name_edit_text; the string names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.dns1_edit_text, "field 'mDns1EditText' and method 'onDns1TextChange'");
    target.mDns1EditText = Utils.castView(view, R.id.dns1_edit_text, "field 'mDns1EditText'", EditText.class);
    dns1View = view;
    // A TextWatcher cannot tell user typing from a programmatic setText, so onDns1TextChange also
    // runs when the activity fills the field in code.
    dns1Watcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onDns1TextChange();
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    };
    ((TextView) view).addTextChangedListener(dns1Watcher);
    // The second DNS field is wired the same way as the first, with its own view and watcher
    // fields.
    view = Utils.findRequiredView(source, R.id.dns2_edit_text, "field 'mDns2EditText' and method 'onDns2TextChange'");
    target.mDns2EditText = Utils.castView(view, R.id.dns2_edit_text, "field 'mDns2EditText'", EditText.class);
    dns2View = view;
    dns2Watcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onDns2TextChange();
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    };
    ((TextView) view).addTextChangedListener(dns2Watcher);
    // The display name field is wired the same way, ending in onDisplayNameChange.
    view = Utils.findRequiredView(source, R.id.display_name_edit_text, "field 'mDisplayNameEditText' and method 'onDisplayNameChange'");
    target.mDisplayNameEditText = Utils.castView(view, R.id.display_name_edit_text, "field 'mDisplayNameEditText'", EditText.class);
    displayNameView = view;
    displayNameWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onDisplayNameChange();
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    };
    ((TextView) view).addTextChangedListener(displayNameWatcher);
  }

  /**
   * Removes the three watchers so the EditTexts stop calling into the activity, then clears
   * target; it relies on the view and watcher fields the constructor filled.
   */
  @Override
  public void unbind() {
    ((TextView) dns1View).removeTextChangedListener(dns1Watcher);
    ((TextView) dns2View).removeTextChangedListener(dns2Watcher);
    ((TextView) displayNameView).removeTextChangedListener(displayNameWatcher);
    target = null;
  }
}
