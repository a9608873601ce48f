/*
 * Fills PostExercise1's three text fields from the inflated view, each a required lookup followed
 * by a cast to the field's type; reset nulls them again, and PostExercise1 takes a null title as
 * the sign that no view is live.
 */
package lanretra.com.liangpinhezi.post_information;

import android.view.View;

import butterknife.ButterKnife;

import lanretra.com.liangpinhezi.R;

public class PostExercise1$$ViewInjector<T extends PostExercise1> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.company, "field 'company'");
    target.company = finder.castView(view, R.id.company, "field 'company'");
    view = finder.findRequiredView(source, R.id.address, "field 'address'");
    target.address = finder.castView(view, R.id.address, "field 'address'");
  }
  @Override public void reset(T target) {
    target.title = null;
    target.company = null;
    target.address = null;
  }
}
