/*
 * Binds the title, description and address text fields of a PostIntern1 layout by id, failing
 * during inject if any is missing. reset nulls all three, and PostIntern1 then falls back to its
 * cached strings.
 */
package lanretra.com.liangpinhezi.post_information;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import lanretra.com.liangpinhezi.R;

public class PostIntern1$$ViewInjector<T extends PostIntern1> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = finder.castView(view, R.id.description, "field 'description'");
    view = finder.findRequiredView(source, R.id.address, "field 'address'");
    target.address = finder.castView(view, R.id.address, "field 'address'");
  }

  @Override public void reset(T target) {
    target.title = null;
    target.description = null;
    target.address = null;
  }
}
