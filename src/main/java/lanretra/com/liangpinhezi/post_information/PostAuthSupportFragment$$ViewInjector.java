/*
 * Binds the auth fragment's views and clicks: inject looks up the two layouts by id and stores
 * them in the target's fields, then wires the two buttons to the target's gotoAuth and skipAuth
 * through debounced listeners. Each lookup is required, so an id absent from the source makes
 * inject fail.
 */
package lanretra.com.liangpinhezi.post_information;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import lanretra.com.liangpinhezi.R;

public class PostAuthSupportFragment$$ViewInjector<T extends PostAuthSupportFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.un_auth, "field 'unAuth'");
    target.unAuth = finder.castView(view, R.id.un_auth, "field 'unAuth'");
    view = finder.findRequiredView(source, R.id.auth, "field 'auth'");
    target.auth = finder.castView(view, R.id.auth, "field 'auth'");
    // The goto_auth view is not kept in a field; it only gets a listener.
    view = finder.findRequiredView(source, R.id.goto_auth, "method 'gotoAuth'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.gotoAuth();
        }
      });
    view = finder.findRequiredView(source, R.id.skip_auth, "method 'skipAuth'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.skipAuth();
        }
      });
  }
  /**
   * Clears only the two field references; the click listeners stay on the views.
   */
  @Override public void reset(T target) {
    target.unAuth = null;
    target.auth = null;
  }
}
