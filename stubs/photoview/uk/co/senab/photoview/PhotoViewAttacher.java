// Stand-in for PhotoView (uk.co.senab.photoview): only the members this app calls (taps; no zooming).
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Watches single taps on an ImageView. A tap on the area where the image is drawn is reported
 * with {@link OnPhotoTapListener#onPhotoTap} and its position relative to that area (0..1 on each
 * axis, from the left/top edge); a tap beside it, or on a view without an image, with
 * {@link OnPhotoTapListener#onOutsidePhotoTap()}. Zooming is not offered.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }

    private final ImageView imageView;
    private final GestureDetector gestureDetector;
    private OnPhotoTapListener onPhotoTapListener;

    /**
     * The zoomable argument is ignored here, and so is the scale type. PhotoView sets the view to
     * a matrix scale type and zooms when zoomable is true.
     */
    public PhotoViewAttacher(ImageView imageView, boolean zoomable) {
        this.imageView = imageView;
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
        gestureDetector.setIsLongpressEnabled(false);
        imageView.setOnTouchListener(this);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        onPhotoTapListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private void onTap(float x, float y) {
        if (onPhotoTapListener == null) return;
        RectF drawn = getDisplayRect();
        if (drawn != null && drawn.width() > 0 && drawn.height() > 0 && drawn.contains(x, y)) {
            onPhotoTapListener.onPhotoTap(imageView, (x - drawn.left) / drawn.width(),
                    (y - drawn.top) / drawn.height());
        } else {
            onPhotoTapListener.onOutsidePhotoTap();
        }
    }

    /** Where the image is drawn, in the view's coordinates; null without an image. */
    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) return null;
        RectF rect = new RectF(drawable.getBounds());
        if (rect.isEmpty()) {
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        Matrix matrix = imageView.getImageMatrix();
        if (matrix != null) matrix.mapRect(rect);
        rect.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
        return rect;
    }
}
