/*
 * Binds the price, contact and end date text fields of a PostIntern2 layout by id, failing during
 * inject if any is missing. reset nulls all three, after which PostIntern2 uses its cached values
 * in place of the fields.
 */
package lanretra.com.liangpinhezi.post_information;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import lanretra.com.liangpinhezi.R;

public class PostIntern2$$ViewInjector<T extends PostIntern2> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.price, "field 'price'");
    target.price = finder.castView(view, R.id.price, "field 'price'");
    view = finder.findRequiredView(source, R.id.contact, "field 'contact'");
    target.contact = finder.castView(view, R.id.contact, "field 'contact'");
    view = finder.findRequiredView(source, R.id.endDate, "field 'endDate'");
    target.endDate = finder.castView(view, R.id.endDate, "field 'endDate'");
  }

  @Override public void reset(T target) {
    target.price = null;
    target.contact = null;
    target.endDate = null;
  }
}
