/*
 * Binds an EnrollFragment's views once its layout is inflated. It looks up the title text and the
 * enroll container by id and stores them in the fragment's fields. It also wires the enroll and
 * back-arrow views to the fragment's enrollClick and back methods through debouncing click
 * listeners, and reset clears the two fields again.
 */
package lanretra.com.liangpinhezi.information;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import lanretra.com.liangpinhezi.R;

public class EnrollFragment$$ViewInjector<T extends lanretra.com.liangpinhezi.information.EnrollFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout and names the field in its
    // message; castView then casts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.title_text, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.title_text, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.enrollContainer, "field 'enrollContainer'");
    target.enrollContainer = finder.castView(view, R.id.enrollContainer, "field 'enrollContainer'");
    view = finder.findRequiredView(source, R.id.enroll, "method 'enrollClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.enrollClick();
        }
      });
    view = finder.findRequiredView(source, R.id.back_arrow, "method 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.back();
        }
      });
  }

  /**
   * Only the two field references are cleared. EnrollFragment's network callbacks test titleText
   * for null to tell whether its view still exists.
   */
  @Override public void reset(T target) {
    target.titleText = null;
    target.enrollContainer = null;
  }
}
