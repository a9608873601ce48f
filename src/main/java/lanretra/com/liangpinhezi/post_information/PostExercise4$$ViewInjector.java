/*
 * Extends the auth binder: the parent binds the two auth layouts and the two click handlers, then
 * enrollContainer is added; reset clears in the same parent-first order.
 */
package lanretra.com.liangpinhezi.post_information;

import android.view.View;

import butterknife.ButterKnife;

import lanretra.com.liangpinhezi.R;

public class PostExercise4$$ViewInjector<T extends PostExercise4> extends PostAuthSupportFragment$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.enrollContainer, "field 'enrollContainer'");
    target.enrollContainer = finder.castView(view, R.id.enrollContainer, "field 'enrollContainer'");
  }
  @Override public void reset(T target) {
    super.reset(target);

    target.enrollContainer = null;
  }
}
