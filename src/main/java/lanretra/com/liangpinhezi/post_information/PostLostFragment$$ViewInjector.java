/*
 * Binds the lost-item posting screen's views to the fields of a PostLostFragment and connects its
 * two arrow buttons. inject looks up each view by id in source and stores the cast result in the
 * matching target field. It then attaches click listeners that call back() or post() on the
 * target. reset nulls the four view fields, which is how the fragment's network callbacks later
 * tell that its view is gone; the click listeners stay attached to the views.
 */
package lanretra.com.liangpinhezi.post_information;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import lanretra.com.liangpinhezi.R;

public class PostLostFragment$$ViewInjector<T extends lanretra.com.liangpinhezi.post_information.PostLostFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an exception naming the quoted field when the id is absent from
    // source, so every one of these ids must exist in the layout.
    view = finder.findRequiredView(source, R.id.title_text, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.title_text, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.contentViewPager, "field 'contentViewPager'");
    target.contentViewPager = finder.castView(view, R.id.contentViewPager, "field 'contentViewPager'");
    view = finder.findRequiredView(source, R.id.firstStepImage, "field 'firstStepImage'");
    target.firstStepImage = finder.castView(view, R.id.firstStepImage, "field 'firstStepImage'");
    view = finder.findRequiredView(source, R.id.secondStepImage, "field 'secondStepImage'");
    target.secondStepImage = finder.castView(view, R.id.secondStepImage, "field 'secondStepImage'");
    view = finder.findRequiredView(source, R.id.back_arrow, "method 'back'");
    // The debouncing listener drops a repeated click that arrives before the previous one has been
    // handled, so a double tap on the back arrow does not call back() twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view
        ) {
          target.back();
        }
      });
    view = finder.findRequiredView(source, R.id.right_arrow, "method 'post'");
    // Same debouncing for the right arrow, so one quick double tap cannot open two share dialogs
    // from post().
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view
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
  }
}
