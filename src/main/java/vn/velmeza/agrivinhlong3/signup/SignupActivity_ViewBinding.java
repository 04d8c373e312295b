/*
 * Connects a SignupActivity's layout to its fields and handlers, and undoes those links later. The
 * constructor finds each view under a root view, stores it in the activity's field, and attaches
 * listeners. Edits to the full name, email, phone, password and area boxes forward the changed
 * text to matching activity methods, and taps on the avatar and the button call avt and signup.
 * The views and listeners are kept here so that unbind can detach them and clear every field it
 * set, and unbind may run only once per binding.
 */
package vn.velmeza.agrivinhlong3.signup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vn.velmeza.agrivinhlong3.R;

public class SignupActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null here means the bindings are already gone.
   */
  private SignupActivity target;

  /**
   * Each view and watcher pair is kept so unbind can remove exactly the listener that was added,
   * since removeTextChangedListener needs the same instance.
   */
  private View fullNameView;

  private TextWatcher fullNameTextWatcher;

  private View emailView;

  private TextWatcher emailTextWatcher;

  private View phoneView;

  private TextWatcher phoneTextWatcher;

  private View passView;

  private TextWatcher passTextWatcher;

  private View areaView;

  private TextWatcher areaTextWatcher;

  private View avatarView;

  private View loginView;

  @UiThread
  public SignupActivity_ViewBinding(SignupActivity target) {
    // Uses the window's decor view as the search root, so every id in the activity's content can
    // be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignupActivity_ViewBinding(final SignupActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with an exception naming the quoted method when the id is absent, so
    // the layout must contain this box; castView likewise fails if the view is not an EditText.
    view = Utils.findRequiredView(source, R.id.full_name_edittext, "method 'onTextChangedFullName'");
    target.fullnameEditText = Utils.castView(view, R.id.full_name_edittext, "field 'fullnameEditText'", EditText.class);
    fullNameView = view;
    // Only onTextChanged does work; it passes the full current text, not the changed range, to the
    // activity.
    fullNameTextWatcher = new TextWatcher() {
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
    ((TextView) view).addTextChangedListener(fullNameTextWatcher);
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
    // Optional lookups leave the field null when the id is not in this layout, so activity code
    // must check addressEditText and the spinners for null. The address box also gets no watcher.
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
    view = Utils.findRequiredView(source, R.id.area_edittext, "method 'onTextChangedArea'");
    target.areaEditText = Utils.castView(view, R.id.area_edittext, "field 'areaEditText'", EditText.class);
    areaView = view;
    areaTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChangedArea(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(areaTextWatcher);
    // The avatar image is both stored as a field and made clickable, with the click sent to avt.
    view = Utils.findRequiredView(source, R.id.imgavt, "method 'avt'");
    target.imgAvatar = Utils.castView(view, R.id.imgavt, "field 'imgAvatar'", ImageView.class);
    avatarView = view;
    // The debouncing listener drops further clicks that arrive before its re-enable runs on the
    // main thread, so a quick double tap calls avt only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.avt(p0);
      }
    });
    // The five spinners are bound without listeners, so their selections must be read or watched
    // by the activity itself.
    target.spinnerGen = Utils.findOptionalViewAsType(source, R.id.spinner_gen, "field 'spinnerGen'", Spinner.class);
    target.spinnerDistrict = Utils.findOptionalViewAsType(source, R.id.spinnerDistrict, "field 'spinnerDistrict'", Spinner.class);
    target.spinnerWard = Utils.findOptionalViewAsType(source, R.id.spinnerWard, "field 'spinnerWard'", Spinner.class);
    target.spinnerVillage = Utils.findOptionalViewAsType(source, R.id.spinnerVillage, "field 'spinnerVillage'", Spinner.class);
    target.spinnerPermission = Utils.findOptionalViewAsType(source, R.id.spinnerPermission, "field 'spinnerPermission'", Spinner.class);
    // The id is login_email_button, but its clicks go to signup and it is stored as btnLogin.
    view = Utils.findRequiredView(source, R.id.login_email_button, "method 'signup'");
    target.btnLogin = Utils.castView(view, R.id.login_email_button, "field 'btnLogin'", Button.class);
    loginView = view;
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
    // Copies the target and clears the field before any other step, so a second unbind call hits
    // the check and throws instead of repeating the cleanup.
    SignupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's view fields stops it from reaching views after unbind, so activity
    // code running later must not assume they are set.
    target.fullnameEditText = null;
    target.emailEditText = null;
    target.addressEditText = null;
    target.phoneEditText = null;
    target.passEditText = null;
    target.areaEditText = null;
    target.imgAvatar = null;
    target.spinnerGen = null;
    target.spinnerDistrict = null;
    target.spinnerWard = null;
    target.spinnerVillage = null;
    target.spinnerPermission = null;
    target.btnLogin = null;

    ((TextView) fullNameView).removeTextChangedListener(fullNameTextWatcher);
    // Removing each watcher before dropping the view keeps later text changes from calling methods
    // on an unbound activity.
    fullNameTextWatcher = null;
    fullNameView = null;
    ((TextView) emailView).removeTextChangedListener(emailTextWatcher);
    emailTextWatcher = null;
    emailView = null;
    ((TextView) phoneView).removeTextChangedListener(phoneTextWatcher);
    phoneTextWatcher = null;
    phoneView = null;
    ((TextView) passView).removeTextChangedListener(passTextWatcher);
    passTextWatcher = null;
    passView = null;
    ((TextView) areaView).removeTextChangedListener(areaTextWatcher);
    areaTextWatcher = null;
    areaView = null;
    // Clearing the click listeners likewise stops avt and signup from being called after unbind.
    avatarView.setOnClickListener(null);
    avatarView = null;
    loginView.setOnClickListener(null);
    loginView = null;
  }
}
