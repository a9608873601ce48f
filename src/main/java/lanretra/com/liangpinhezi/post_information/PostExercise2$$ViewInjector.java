package lanretra.com.liangpinhezi.post_information;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import lanretra.com.liangpinhezi.R;

public class PostExercise2$$ViewInjector<T extends PostExercise2> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The message names both the field and the method, because one view supplies both.
    view = finder.findRequiredView(source, R.id.enrollStartDate, "field 'enrollStartDate' and method 'datePickr'");
    target.enrollStartDate = finder.castView(view, R.id.enrollStartDate, "field 'enrollStartDate'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // castParam casts the clicked view to EditText for datePickr's parameter.
          target.datePickr(
            finder.<EditText>castParam(p0, "doClick", 0, "datePickr", 0)
          );
        }
      });
    view = finder.findRequiredView(source, R.id.startDate, "field 'startDate' and method 'datePickr'");
    target.startDate = finder.castView(view, R.id.startDate, "field 'startDate'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.datePickr(
            finder.<EditText>castParam(p0, "doClick", 0, "datePickr", 0)
          );
        }
      });
    view = finder.findRequiredView(source, R.id.endDate, "field 'endDate' and method 'datePickr'");
    target.endDate = finder.castView(view, R.id.endDate, "field 'endDate'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.datePickr(
            finder.<EditText>castParam(p0, "doClick", 0, "datePickr", 0)
          );
        }
      });
    // Capacity gets no listener because it is typed directly, not picked.
    view = finder.findRequiredView(source, R.id.capacity, "field 'capacity'");
    target.capacity = finder.castView(view, R.id.capacity, "field 'capacity'");
  }
  /**
   * Nulling enrollStartDate is what sends processExercise to the saved-values branch.
   */
  @Override public void reset(T target) {
    target.enrollStartDate = null;
    target.startDate = null;
    target.endDate = null;
    target.capacity = null;
  }
}
