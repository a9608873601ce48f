/*
 * Binds a PostSecondGood1's four text fields to the views with matching ids under the given
 * source, and clears them again on reset. inject does one required lookup and cast per field, so a
 * layout missing any of these ids fails during binding rather than leaving a field null.
 */
package lanretra.com.liangpinhezi.post_information;

import android.view.View;

import butterknife.ButterKnife;

import lanretra.com.liangpinhezi.R;

public class PostSecondGood1$$ViewInjector<T extends PostSecondGood1> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = finder.castView(view, R.id.description, "field 'description'");
    view = finder.findRequiredView(source, R.id.originPrice, "field 'originPrice'");
    target.originPrice = finder.castView(view, R.id.originPrice, "field 'originPrice'");
    view = finder.findRequiredView(source, R.id.price, "field 'price'");
    target.price = finder.castView(view, R.id.price, "field 'price'");
  }

  /**
   * Nulls exactly the fields inject set, so the target no longer holds views from a destroyed
   * layout.
   */
  @Override public void reset(T target) {
    target.title = null;
    target.description = null;
    target.originPrice = null;
    target.price = null;
  }
}
