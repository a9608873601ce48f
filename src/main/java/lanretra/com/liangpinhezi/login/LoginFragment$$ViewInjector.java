/*
 * Binds LoginFragment's layout views into its fields and routes clicks to its handlers. inject
 * resolves each id in source, casting the typed fields while login, sendLayout and authLayout stay
 * plain views. It gives btn_login, send, back_arrow, btn_lookup and btn_register debounced
 * listeners. reset clears the eight bound fields; scrollView is not among them because the
 * fragment assigns it itself.
 */
package lanretra.com.liangpinhezi.login;

import android.view.View;

import butterknife.ButterKnife;

import lanretra.com.liangpinhezi.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class LoginFragment$$ViewInjector<T extends lanretra.com.liangpinhezi.login.LoginFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_account, "field 'accountEditor'");
    target.accountEditor = finder.castView(view, R.id.edit_account, "field 'accountEditor'");
    view = finder.findRequiredView(source, R.id.edit_password, "field 'passwordEditor'");
    target.passwordEditor = finder.castView(view, R.id.edit_password, "field 'passwordEditor'");
    view = finder.findRequiredView(source, R.id.title_text, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.title_text, "field 'titleText'");
    // btn_login is looked up as required, so the layout must contain it; the view is both stored
    // in login and wired to loginButtonClicked.
    view = finder.findRequiredView(source, R.id.btn_login, "field 'login'");
    target.login = view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.loginButtonClicked();
        }
      });
    // sendLayout and authLayout get no listener; the fragment only reads and changes their
    // visibility.
    view = finder.findRequiredView(source, R.id.sendLayout, "field 'sendLayout'");
    target.sendLayout = view;
    view = finder.findRequiredView(source, R.id.authLayout, "field 'authLayout'");
    target.authLayout = view;
    view = finder.findRequiredView(source, R.id.auth, "field 'auth'");
    target.auth = finder.castView(view, R.id.auth, "field 'auth'");
    // send serves both as a field, which the fragment disables and re-enables, and as the trigger
    // for the code request.
    view = finder.findRequiredView(source, R.id.send, "field 'send' and method 'send'");
    target.send = finder.castView(view, R.id.send, "field 'send'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.send();
        }
      });
    // The remaining three views get listeners only and no field, so reset leaves them alone.
    view = finder.findRequiredView(source, R.id.back_arrow, "method 'closeImageClicked'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.closeImageClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_lookup, "method 'findPassword'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.findPassword();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_register, "method 'register'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.register();
        }
      });
  }

  @Override public void reset(T target) {
    target.accountEditor = null;
    target.passwordEditor = null;
    target.titleText = null;
    target.login = null;
    target.sendLayout = null;
    target.authLayout = null;
    target.auth = null;
    target.send = null;
  }
}
