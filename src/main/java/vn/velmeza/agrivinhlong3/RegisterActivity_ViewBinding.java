/*
 * Connects RegisterActivity to its layout: the constructor finds each view, stores it in the
 * activity's fields, attaches a TextWatcher whose onTextChanged calls the matching handler, and
 * routes button clicks to signup. The views and watchers are also kept here so unbind can detach
 * exactly the listeners it added. unbind may run only once; it clears the activity's fields and
 * listeners and marks the binding as cleared.
 */
package vn.velmeza.agrivinhlong3;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null, and a second unbind then fails on that check.
   */
  private RegisterActivity target;

  private View fullnameView;
  private TextWatcher fullnameTextWatcher;
  private View emailView;
  private TextWatcher emailTextWatcher;
  private View phoneView;
  private TextWatcher phoneTextWatcher;
  private View passView;
  private TextWatcher passTextWatcher;
  private View signupView;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's window can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent; the text names the method or field that needs
    // the view and is used in that error message.
    view = Utils.findRequiredView(source, R.id.full_name_edittext, "method 'onTextChangedFullName'");
    target.fullnameEditText = Utils.castView(view, R.id.full_name_edittext, "field 'fullnameEditText'", EditText.class);
    fullnameView = view;
    // Only onTextChanged forwards, passing just the new text; the other two callbacks do nothing.
    fullnameTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChangedFullName(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(fullnameTextWatcher);
    view = Utils.findRequiredView(source, R.id.email_edittext, "method 'onTextChangedEmail'");
    target.emailEditText = Utils.castView(view, R.id.email_edittext, "field 'emailEditText'", EditText.class);
    emailView = view;
    emailTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChangedEmail(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(emailTextWatcher);
    // Optional lookup: the field is null when the layout has no such view, and no watcher is
    // attached to it.
    target.addressEditText = Utils.findOptionalViewAsType(source, R.id.address_edittext, "field 'addressEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.phone_edittext, "method 'onTextChangedPhone'");
    target.phoneEditText = Utils.castView(view, R.id.phone_edittext, "field 'phoneEditText'", EditText.class);
    phoneView = view;
    phoneTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChangedPhone(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(phoneTextWatcher);
    view = Utils.findRequiredView(source, R.id.password_edittext, "method 'onTextChangedPass'");
    target.passEditText = Utils.castView(view, R.id.password_edittext, "field 'passEditText'", EditText.class);
    passView = view;
    passTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChangedPass(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(passTextWatcher);
    // The button is kept only in signupView for unbind; the activity gets no field for it.
    view = Utils.findRequiredView(source, R.id.login_email_button, "method 'signup'");
    signupView = view;
    // DebouncingOnClickListener collapses rapid repeat taps, so a quick double tap does not run
    // signup twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signup(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references to the bound views.
    target.fullnameEditText = null;
    target.emailEditText = null;
    target.addressEditText = null;
    target.phoneEditText = null;
    target.passEditText = null;

    ((TextView) fullnameView).removeTextChangedListener(fullnameTextWatcher);
    // The watcher has just been removed from the same view it was added to; only then are both
    // references dropped.
    fullnameTextWatcher = null;
    fullnameView = null;
    ((TextView) emailView).removeTextChangedListener(emailTextWatcher);
    emailTextWatcher = null;
    emailView = null;
    ((TextView) phoneView).removeTextChangedListener(phoneTextWatcher);
    phoneTextWatcher = null;
    phoneView = null;
    ((TextView) passView).removeTextChangedListener(passTextWatcher);
    passTextWatcher = null;
    passView = null;

    // Removing the click listener stops the button from reaching the activity through the
    // anonymous listener.
    signupView.setOnClickListener(null);
    signupView = null;
  }
}
