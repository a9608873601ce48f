/*
 * Connects a PostExerciseFragment to its inflated layout. inject looks up the title text, the
 * content pager and the four step images by id and stores each in the matching field. It also
 * routes taps on the back arrow and the right arrow to the fragment's back and post methods. Each
 * lookup is required, so a layout lacking one of these ids fails during inject instead of leaving
 * a null field. reset nulls the six view fields, which the fragment uses to tell that its view is
 * gone.
 */
package lanretra.com.liangpinhezi.post_information;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import lanretra.com.liangpinhezi.R;

public class PostExerciseFragment$$ViewInjector<T extends PostExerciseFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_text, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.title_text, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.contentViewPager, "field 'contentViewPager'");
    target.contentViewPager = finder.castView(view, R.id.contentViewPager, "field 'contentViewPager'");
    view = finder.findRequiredView(source, R.id.firstStepImage, "field 'firstStepImage'");
    target.firstStepImage = finder.castView(view, R.id.firstStepImage, "field 'firstStepImage'");
    view = finder.findRequiredView(source, R.id.secondStepImage, "field 'secondStepImage'");
    target.secondStepImage = finder.castView(view, R.id.secondStepImage, "field 'secondStepImage'");
    view = finder.findRequiredView(source, R.id.threeStepImage, "field 'threeStepImage'");
    target.threeStepImage = finder.castView(view, R.id.threeStepImage, "field 'threeStepImage'");
    view = finder.findRequiredView(source, R.id.fourStepImage, "field 'fourStepImage'");
    target.fourStepImage = finder.castView(view, R.id.fourStepImage, "field 'fourStepImage'");
    // The click handlers debounce repeated taps, so a quick double tap on an arrow runs back or
    // post once; reset does not remove these listeners from the views.
    view = finder.findRequiredView(source, R.id.back_arrow, "method 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.back();
        }
      });
    view = finder.findRequiredView(source, R.id.right_arrow, "method 'post'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.post();
        }
      });
  }

  @Override public void reset(T target) {
    target.titleText = null;
    target.contentViewPager = null;
    target.firstStepImage = null;
    target.secondStepImage = null;
    target.threeStepImage = null;
    target.fourStepImage = null;
  }
}
