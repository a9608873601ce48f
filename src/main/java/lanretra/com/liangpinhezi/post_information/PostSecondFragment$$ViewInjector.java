/*
 * Looks up the second-hand screen's title, pager and both step images in the given root and
 * assigns them to the target, then binds the back and right arrows to back() and post(). Every
 * view goes through findRequiredView, so a missing id makes inject fail at once; reset reverses
 * just the field assignments.
 */
package lanretra.com.liangpinhezi.post_information;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import lanretra.com.liangpinhezi.R;

public class PostSecondFragment$$ViewInjector<T extends lanretra.com.liangpinhezi.post_information.PostSecondFragment> implements ButterKnife.Injector<T> {
  @Override 
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_text, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.title_text, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.contentViewPager, "field 'contentViewPager'");
    target.contentViewPager = finder.castView(view, R.id.contentViewPager, "field 'contentViewPager'");
    view = finder.findRequiredView(source, R.id.firstStepImage, "field 'firstStepImage'");
    target.firstStepImage = finder.castView(view, R.id.firstStepImage, "field 'firstStepImage'");
    view = finder.findRequiredView(source, R.id.secondStepImage, "field 'secondStepImage'");
    target.secondStepImage = finder.castView(view, R.id.secondStepImage, "field 'secondStepImage'");
    view = finder.findRequiredView(source, R.id.back_arrow, "method 'back'");
    // Clicks that come in before the main thread has run again after the first are ignored, so a
    // quick double tap calls back() only once.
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

  /**
   * The arrow listeners are left on their views, which keeps the target reachable after reset for
   * as long as those views exist.
   */
  @Override public void reset(T target) {
    target.titleText = null;
    target.contentViewPager = null;
    target.firstStepImage = null;
    target.secondStepImage = null;
  }
}
