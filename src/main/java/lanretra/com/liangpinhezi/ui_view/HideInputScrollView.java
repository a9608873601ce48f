/*
 * A scroll view that closes the soft keyboard when the user taps, rather than drags, inside it.
 * onTouchEvent remembers where a touch went down. If the touch lifts within 10 pixels on both
 * axes, hideInput walks the content tree and hides the keyboard for each EditText it finds. The
 * event is still handed to ScrollView afterwards, so scrolling works as usual.
 */
package lanretra.com.liangpinhezi.ui_view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;

/**
 * 关闭键盘的ScrollView.
 */
public class HideInputScrollView extends ScrollView {
	Activity mContext;
	
	public HideInputScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException, and the same holds for every constructor.
		mContext = (Activity)context;
	}

	public HideInputScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = (Activity)context;
	}

	public HideInputScrollView(Context context) {
		super(context);
		mContext = (Activity)context;
	}

	/**
	 * Position of the last ACTION_DOWN, in pixels relative to this view.
	 */
	float x, y;
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			x = ev.getX();
			y = ev.getY();
		}
		if(ev.getAction() == MotionEvent.ACTION_UP){
			float dx = ev.getX();
			float dy = ev.getY();
			// A down at (100, 200) and an up at (105, 208) count as a tap; a move of 10 or more
			// pixels on either axis does not.
			if(Math.abs(x - dx) < 10 && Math.abs(y - dy) < 10){
				hideInput();
			}
		}
		return super.onTouchEvent(ev);
	}

    public void hideInput(){
        InputMethodManager im = ((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
        // Starts from the ScrollView's single child, which must be a ViewGroup for this cast to
        // succeed.
        dfs(im, (ViewGroup)getChildAt(0));
    }
    void dfs(InputMethodManager im, ViewGroup vg){
        for(int i = 0 ; i < vg.getChildCount() ; i++){
            View view = vg.getChildAt(i);
            if(view instanceof EditText){
                im.hideSoftInputFromWindow(
                        view.getWindowToken(), 0);
            }else if(view instanceof ViewGroup){
                // Recurses into nested containers, so an EditText at any depth is reached.
                dfs(im, (ViewGroup)view);
            }
        }
    }
}
