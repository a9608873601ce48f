/*
 * Binds the views of a FindPasswordFragment layout into its fields and routes clicks to its
 * methods. inject looks up each id in source, casts the view into the matching target field, and
 * attaches listeners that call sendAuth, changePassword and back. reset nulls the same five fields
 * so the fragment stops referencing a destroyed view hierarchy. inject has to run before any bound
 * field is read.
 */
package lanretra.com.liangpinhezi.login;

import android.view.View;

import butterknife.ButterKnife;

import lanretra.com.liangpinhezi.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class FindPasswordFragment$$ViewInjector<T extends lanretra.com.liangpinhezi.login.FindPasswordFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_text, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.title_text, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.edit_email, "field 'editPhone'");
    target.editPhone = finder.castView(view, R.id.edit_email, "field 'editPhone'");
    view = finder.findRequiredView(source, R.id.edit_auth, "field 'editAuth'");
    target.editAuth = finder.castView(view, R.id.edit_auth, "field 'editAuth'");
    view = finder.findRequiredView(source, R.id.edit_password, "field 'editPassword'");
    target.editPassword = finder.castView(view, R.id.edit_password, "field 'editPassword'");
    view = finder.findRequiredView(source, R.id.send_auth, "field 'sendAuth' and method 'sendAuth'");
    target.sendAuth = finder.castView(view, R.id.send_auth, "field 'sendAuth'");
    // Debounced listener, so a burst of rapid taps triggers the handler once rather than
    // repeatedly.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sendAuth();
        }
      });
    // btn_finish and back_arrow are looked up only to attach listeners; no field keeps them, so
    // reset has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.btn_finish, "method 'changePassword'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.changePassword();
        }
      });
    view = finder.findRequiredView(source, R.id.back_arrow, "method 'back'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.back();
        }
      });
  }

  @Override public void reset(T target) {
    target.titleText = null;
    target.editPhone = null;
    target.editAuth = null;
    target.editPassword = null;
    target.sendAuth = null;
  }
}
