/*
 * Binds the company EditText of PostIntern3 after the parent injector has bound its own views. On
 * reset it clears that field again, after the parent has cleared its fields, so the fragment holds
 * no reference to the destroyed view.
 */
package lanretra.com.liangpinhezi.post_information;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import lanretra.com.liangpinhezi.R;

public class PostIntern3$$ViewInjector<T extends PostIntern3>
    extends PostAuthSupportFragment$$ViewInjector<T> {
  public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.company, "field 'company'");
    target.company = finder.<EditText>castView(view, R.id.company, "field 'company'");
  }

  public void reset(T target) {
    super.reset(target);
    target.company = null;
  }
}
