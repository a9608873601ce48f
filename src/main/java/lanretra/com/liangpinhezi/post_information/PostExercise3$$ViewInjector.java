/*
 * Extends the image-fragment binder: inject lets the parent bind its views first and then adds the
 * description field; reset clears the parent's fields and then description.
 */
package lanretra.com.liangpinhezi.post_information;

import android.view.View;

import butterknife.ButterKnife;

import lanretra.com.liangpinhezi.R;

public class PostExercise3$$ViewInjector<T extends PostExercise3> extends PostImageSupportFragment$$ViewInjector<T> {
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
