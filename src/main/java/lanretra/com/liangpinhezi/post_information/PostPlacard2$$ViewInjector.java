/*
 * Binds the second placard page: super.inject first binds the fields inherited from
 * PostAuthSupportFragment, then the description editor. reset clears in the same order, the base
 * fields before description.
 */
package lanretra.com.liangpinhezi.post_information;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import lanretra.com.liangpinhezi.R;

public class PostPlacard2$$ViewInjector<T extends lanretra.com.liangpinhezi.post_information.PostPlacard2> extends PostAuthSupportFragment$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = finder.castView(view, R.id.description, "field 'description'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.description = null;
  }
}
