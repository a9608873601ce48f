/*
 * Binds the contact EditText of PostLost2 after the parent injector has bound the views of
 * PostAuthSupportFragment. On reset it clears that field after the parent has cleared its own.
 */
package lanretra.com.liangpinhezi.post_information;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import lanretra.com.liangpinhezi.R;

public class PostLost2$$ViewInjector<T extends PostLost2>
    extends PostAuthSupportFragment$$ViewInjector<T> {
  public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.contact, "field 'contact'");
    target.contact = finder.<EditText>castView(view, R.id.contact, "field 'contact'");
  }

  public void reset(T target) {
    super.reset(target);
    target.contact = null;
  }
}
