/*
 * Binds the title and description EditTexts of PostLost1 after the parent injector has bound the
 * views of PostImageSupportFragment. On reset it clears both fields after the parent has cleared
 * its own, so the fragment keeps no reference to a destroyed view.
 */
package lanretra.com.liangpinhezi.post_information;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import lanretra.com.liangpinhezi.R;

public class PostLost1$$ViewInjector<T extends PostLost1>
    extends PostImageSupportFragment$$ViewInjector<T> {
  public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.<EditText>castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = finder.<EditText>castView(view, R.id.description, "field 'description'");
  }

  public void reset(T target) {
    super.reset(target);
    target.title = null;
    target.description = null;
  }
}
