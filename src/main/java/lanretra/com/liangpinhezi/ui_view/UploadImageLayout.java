/*
 * Lays out picked images in a grid of rows with four cells each, followed by an add button, and
 * uploads each local bitmap as soon as it is added. currentViewIndex counts the images and is also
 * the index of the cell that holds the add button. A new row is added when that index starts a new
 * row, and a row is removed when a deletion empties the last one. urlMap records each image item's
 * remote URL, or null while its upload is pending or has failed. Call allImageUpload before
 * getAllImages, since getAllImages returns null for unfinished uploads.
 */
package lanretra.com.liangpinhezi.ui_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lanretra.com.liangpinhezi.R;
import lanretra.com.liangpinhezi.alert.FullScreenImageView;
import lanretra.com.liangpinhezi.singleton.UserBuffer;
import lanretra.com.liangpinhezi.util.DensityUtilKt;
import lanretra.com.liangpinhezi.util.ImageLoaderConfig;
import lanretra.com.liangpinhezi.util.NetworkUtil;
import lanretra.com.liangpinhezi.util.StringUtilKt;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageLayout extends LinearLayout {

    /**
     * 10dp converted to pixels; item sizes are multiples of it: a 70dp add button, 80dp images and
     * a 60dp retry button.
     */
    private int dp10;
    /**
     * Row height in pixels is screen width divided by One_Line, e.g. 1080 / 4 = 270, which gives
     * roughly square cells.
     */
    private int lineHeight;
    /**
     * Cells per row; a flat index maps to row index / 4 and cell index % 4.
     */
    private static final int One_Line = 4;
    /**
     * Number of images shown, which is also the flat index of the cell holding the add button.
     */
    private int currentViewIndex;
    private LayoutInflater inflater;
    /**
     * One add-button view that moves from cell to cell; it must be detached before it is re-added.
     */
    private View uploadIcon;
    private Runnable uploadIconClick;
    /**
     * Keyed by the image item view (the image's parent); a null value means its upload has not
     * succeeded yet.
     */
    private Map<View, String> urlMap;

    public UploadImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        currentViewIndex = 0;
        urlMap = new HashMap<>();
        // Builds the first row and places the add button; the shorter constructors reach this
        // point through this(...).
        initParameter();
    }

    public UploadImageLayout(Context context) {
        this(context, null);
    }

    public UploadImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initParameter(){
        dp10 = DensityUtilKt.dp2px(getContext(), 10);
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = manager.getDefaultDisplay().getWidth();
        lineHeight = screenWidth / One_Line;

        inflater = LayoutInflater.from(getContext());
        // Inflated without a parent, so the XML root's layout params are not applied; they are set
        // explicitly below.
        uploadIcon = inflater.inflate(R.layout.add_image, null);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(7 * dp10, 7 * dp10);
        params.gravity = Gravity.CENTER;
        uploadIcon.setLayoutParams(params);

        uploadIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until setOnUploadIconClicked supplies a runnable.
                if(uploadIconClick != null) uploadIconClick.run();
            }
        });

        setOrientation(VERTICAL);
        addOneLine();
        addUploadIcon();
    }

    private void addOneLine(){
        // Each row layout must contain One_Line cell ViewGroups, because cells are looked up by
        // position inside it.
        View line = inflater.inflate(R.layout.upload_one_line_layout, null);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, lineHeight);
        line.setLayoutParams(params);
        addView(line);
    }

    private ViewGroup getViewGroupByIndex(int index){
        // Index 5 resolves to row 1, cell 1.
        ViewGroup line = (ViewGroup) getChildAt(index / One_Line);
        return (ViewGroup) line.getChildAt(index % One_Line);
    }

    private void addUploadIcon(){
        // A view can have only one parent, so the button is removed from its old cell before it
        // goes into the new one.
        ViewGroup parent = (ViewGroup) uploadIcon.getParent();
        if(parent != null) parent.removeView(uploadIcon);
        parent = getViewGroupByIndex(currentViewIndex);
        parent.removeAllViews();
        parent.addView(uploadIcon);
    }

    //获取一个传递处理完了的image，但是并没有任何图片显示
    private ImageView getImageViewAndProcess(){
        // The item layout must hold the image at child 0 and the close button at child 1.
        final ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.closeable_image_layout, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(8 * dp10, 8 * dp10);
        params.gravity = Gravity.CENTER;
        viewGroup.setLayoutParams(params);

        final ImageView image = (ImageView) viewGroup.getChildAt(0);
        ImageView close = (ImageView) viewGroup.getChildAt(1);

        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除viewGroup
                removeImageLayout(viewGroup);
            }
        });

        // The new item takes over the add button's current cell.
        ViewGroup parent = getViewGroupByIndex(currentViewIndex);
        parent.removeAllViews();
        parent.addView(viewGroup);

        currentViewIndex++;
        // After the fourth image currentViewIndex is 4, so row 1 is created before the button
        // moves to cell 4.
        if(currentViewIndex % One_Line == 0) addOneLine();
        addUploadIcon();

        return image;
    }

    public void addImage(final Bitmap bitmap){
        ImageView image = getImageViewAndProcess();
        image.setImageBitmap(bitmap);

        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-screen preview opens only when the view is hosted in a
                // FragmentActivity; otherwise the click is ignored.
                if(getContext() instanceof FragmentActivity){
                    FullScreenImageView.Companion.newInstance(bitmap).show(
                            ((FragmentActivity)getContext()).getSupportFragmentManager(), null);
                }
            }
        });

        // Uses the item view as the urlMap key, the same view that removeImageLayout and the
        // getters look up.
        startUpload(bitmap, (ViewGroup) image.getParent());
    }

    public void addImage(final String url){
        ImageView image = getImageViewAndProcess();
        ImageLoader.getInstance().displayImage(StringUtilKt.toHttpImageUrl(url),
                image, ImageLoaderConfig.Companion.getDiskCacheConfig());

        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getContext() instanceof FragmentActivity){
                    FullScreenImageView.Companion.newInstance(url).show(
                            ((FragmentActivity)getContext()).getSupportFragmentManager(), null);
                }
            }
        });

        // Remote images count as uploaded at once, so allImageUpload does not wait for them.
        urlMap.put((View) image.getParent(), url);
    }

    private void startUpload(final Bitmap bitmap, final ViewGroup viewGroup){
        // Marks the item pending before posting, so allImageUpload reports false until a success
        // response arrives.
        urlMap.put(viewGroup, null);
        NetworkUtil.BitmapUtil.postBitmap(bitmap, UserBuffer.Companion.getInstance().getUser(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        //获取父亲
                        ViewGroup parent = (ViewGroup) viewGroup.getParent();
                        // A null parent means the item was deleted while the upload ran, so the
                        // result is dropped.
                        if(parent == null) return;

                        //删除多余的失败按钮
                        while(parent.getChildCount() >= 2) parent.removeViewAt(1);

                        try {
                            // A response without a url string is logged and leaves the value null,
                            // so the image still counts as not uploaded.
                            String imageUrl = object.getString("url");
                            urlMap.put(viewGroup, imageUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        final ViewGroup parent = (ViewGroup) viewGroup.getParent();
                        // Two or more children means a retry button is already showing, so each
                        // cell gets at most one.
                        if(parent == null || parent.getChildCount() >= 2) return;

                        View fail = inflater.inflate(R.layout.fail_textview, null);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(6 * dp10, 6 * dp10);
                        params.gravity = Gravity.CENTER;
                        fail.setLayoutParams(params);

                        fail.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //按钮会随图片前移，所以从它现在所在的格子删除
                                ViewGroup cell = (ViewGroup) v.getParent();
                                while(cell.getChildCount() >= 2) cell.removeViewAt(1);
                                // Retries with the same item view, so a later success fills in the
                                // same urlMap entry.
                                startUpload(bitmap, viewGroup);
                            }
                        });

                        parent.addView(fail);
                    }
                });
    }

    /**
     * 删除view，那么后面的所有图片都要依次前移
     */
    private void removeImageLayout(View view){
        View parent = (View) view.getParent();
        // Flat index of the cell holding the closed item, found by scanning the rows.
        int index = findIndex(parent);

        ViewGroup now = getViewGroupByIndex(index);
        // Drops the closed item's URL so that deleted images are no longer reported.
        urlMap.remove(now.getChildAt(0));
        now.removeAllViews();
        // Shifts every later cell back by one, including the add button in cell currentViewIndex.
        // For example, closing index 1 with three images moves index 2 to 1 and the button from 3
        // to 2.
        for(int i = index ; i < currentViewIndex ; i++){
            ViewGroup next = getViewGroupByIndex(i + 1);
            View child = next.getChildAt(0);
            View fail = next.getChildAt(1);
            next.removeAllViews();
            now.addView(child);
            //上传失败的重试按钮随图片一起前移
            if(fail != null) now.addView(fail);
            now = next;
        }

        currentViewIndex--;
        //是否需要删除一行
        if(currentViewIndex % One_Line == 3) removeViewAt(currentViewIndex / One_Line + 1);
    }

    //查找view的位置
    private int findIndex(View view){
        // Compares views by identity and returns -1 if the view is in no row.
        for(int i = 0 ; i < getChildCount() ; i++){
            ViewGroup line = (ViewGroup) getChildAt(i);
            for(int j = 0 ; j < One_Line ; j++) if(line.getChildAt(j) == view)
                return i * One_Line + j;
        }
        return -1;
    }

    public void setOnUploadIconClicked(Runnable runnable){
        uploadIconClick = runnable;
    }

    /**
     * Returns true only when every item has a non-null URL; an empty grid returns true.
     */
    public boolean allImageUpload(){
        for(int i = 0 ; i < currentViewIndex ; i++){
            ViewGroup viewGroup = getViewGroupByIndex(i);
            View view = viewGroup.getChildAt(0);
            if(urlMap.containsKey(view) == false || urlMap.get(view) == null) return false;
        }

        return true;
    }

    public List<String> getAllImages(){
        List<String> urls = new ArrayList<>();
        for(int i = 0 ; i < currentViewIndex ; i++){
            ViewGroup viewGroup = getViewGroupByIndex(i);
            View view = viewGroup.getChildAt(0);
            // URLs come out in display order; an unfinished upload adds null.
            urls.add(urlMap.get(view));
        }

        return urls;
    }
}
