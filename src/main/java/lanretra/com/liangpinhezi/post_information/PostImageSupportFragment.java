package lanretra.com.liangpinhezi.post_information;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;

import java.util.List;

import butterknife.InjectView;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import lanretra.com.liangpinhezi.R;
import lanretra.com.liangpinhezi.ui_view.UploadImageLayout;
import lanretra.com.liangpinhezi.util.BitmapUtil;
import lanretra.com.liangpinhezi.util.TakePhotoUtil;

/**
 * Base of the posting pages that carry images: the upload icon of uploadLayout asks for 拍照 or
 * 相册, and the picked photo is added (and uploaded) as a small bitmap.
 */
public class PostImageSupportFragment extends Fragment {
    /**
     * Null until the view is injected; the picker callback checks it before use.
     */
    @InjectView(R.id.uploadLayout)
    UploadImageLayout uploadLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tapping the upload icon opens the 拍照/相册 sheet.
        uploadLayout.setOnUploadIconClicked(new Runnable() {
            @Override
            public void run() {
                choosePhoto();
            }
        });
    }

    void choosePhoto() {
        final GalleryFinal.OnHanlderResultCallback callback = new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                // Only the first photo of the result list is used, scaled down by getSmallBitmap
                // before it is shown or uploaded.
                Bitmap bitmap = BitmapUtil.INSTANCE.getSmallBitmap(resultList.get(0).getPhotoPath(), 1000f);
                // If the photo cannot be decoded or the layout is gone by the time the picker
                // answers, the photo is dropped without a message.
                if (bitmap != null && uploadLayout != null) uploadLayout.addImage(bitmap);
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
            }
        };
        choosePhoto(getActivity(), callback);
    }

    /** Asks for 拍照 or 相册 and hands the picked photo to the callback; the chat screen picks its pictures this way too. */
    public static void choosePhoto(final Activity activity, final GalleryFinal.OnHanlderResultCallback callback) {
        new AlertView(null, null, "取消", null, new String[]{"拍照", "相册"}, activity, AlertView.Style.ActionSheet,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Position 0 is 拍照 and 1 is 相册; 取消 is not an item. The camera opens only
                        // when requestCameraPermission returns true; otherwise nothing opens here.
                        if (position == 0 && TakePhotoUtil.INSTANCE.requestCameraPermission(activity)) {
                            // Both pickers use request code 0, so callers can't tell camera from
                            // album by the code.
                            GalleryFinal.openCamera(0, callback);
                        } else if (position == 1) {
                            GalleryFinal.openGallerySingle(0, callback);
                        }
                    }
                }).setCancelable(true).show();
    }
}
