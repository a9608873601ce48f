// Stand-in for GalleryFinal (cn.finalteam.galleryfinal): only the members this app calls.
package cn.finalteam.galleryfinal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import cn.finalteam.galleryfinal.model.PhotoInfo;

/**
 * Stands in for the device's album and camera. Both hand back the newest image file (.jpg, .jpeg
 * or .png, by modification time) in the folder named by the system property
 * {@code galleryfinal.dir}, or report a failure when there is none. {@link #openCrop} really crops.
 * Every result reaches the callback on the main looper. {@link #init} must be called first (an
 * Application does it); before that every call reports a failure.
 */
public class GalleryFinal {

    /** System property: the folder whose newest image the album and the camera hand back. */
    public static final String DIR_PROPERTY = "galleryfinal.dir";

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    private static volatile CoreConfig coreConfig;

    private GalleryFinal() {
    }

    public static void init(CoreConfig config) {
        coreConfig = config;
    }

    /** Picks one photo from the album: the newest image in {@code galleryfinal.dir}. */
    public static void openGallerySingle(int requestCode, OnHanlderResultCallback callback) {
        handBackNewestImage(requestCode, callback, "album");
    }

    /** Takes a photo with the camera: the newest image in {@code galleryfinal.dir}. */
    public static void openCamera(int requestCode, OnHanlderResultCallback callback) {
        handBackNewestImage(requestCode, callback, "camera");
    }

    /**
     * Crops the image at {@code photoPath}. With crop and square both on, the centred square of
     * the image is written to a new file in the system temp dir, whose path is handed back;
     * otherwise there is nothing to crop and the path is handed back unchanged.
     */
    public static void openCrop(int requestCode, FunctionConfig config, String photoPath,
                                OnHanlderResultCallback callback) {
        if (!checkInit(requestCode, callback)) return;
        if (photoPath == null || !new File(photoPath).isFile()) {
            fail(requestCode, callback, "No image file at " + photoPath);
            return;
        }
        if (config == null || !config.isEnableCrop() || !config.isCropSquare()) {
            succeed(requestCode, callback, photoPath);
            return;
        }
        try {
            succeed(requestCode, callback, cropToSquare(photoPath));
        } catch (IOException e) {
            fail(requestCode, callback, "Crop failed: " + e.getMessage());
        }
    }

    private static String cropToSquare(String photoPath) throws IOException {
        Bitmap source = BitmapFactory.decodeFile(photoPath);
        if (source == null) throw new IOException("not a readable image: " + photoPath);
        int side = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - side) / 2;
        int y = (source.getHeight() - side) / 2;
        Bitmap square = Bitmap.createBitmap(source, x, y, side, side);

        boolean png = photoPath.toLowerCase(Locale.ROOT).endsWith(".png");
        File out = File.createTempFile("galleryfinal-crop-", png ? ".png" : ".jpg",
                new File(System.getProperty("java.io.tmpdir")));
        OutputStream stream = new FileOutputStream(out);
        try {
            if (!square.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, stream)) {
                throw new IOException("could not write " + out);
            }
        } finally {
            stream.close();
        }
        return out.getAbsolutePath();
    }

    private static void handBackNewestImage(int requestCode, OnHanlderResultCallback callback, String source) {
        if (!checkInit(requestCode, callback)) return;
        String dirName = System.getProperty(DIR_PROPERTY);
        File dir = dirName == null ? null : new File(dirName);
        File[] files = dir == null ? null : dir.listFiles();
        File newest = null;
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase(Locale.ROOT);
                boolean image = name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
                if (file.isFile() && image && (newest == null || file.lastModified() > newest.lastModified())) {
                    newest = file;
                }
            }
        }
        if (newest == null) {
            fail(requestCode, callback, "No image in the " + source
                    + " (folder " + DIR_PROPERTY + "=" + dirName + ")");
        } else {
            succeed(requestCode, callback, newest.getAbsolutePath());
        }
    }

    private static boolean checkInit(int requestCode, OnHanlderResultCallback callback) {
        if (coreConfig != null) return true;
        fail(requestCode, callback, "GalleryFinal is not initialised: call GalleryFinal.init(CoreConfig) first");
        return false;
    }

    private static void succeed(final int requestCode, final OnHanlderResultCallback callback, String path) {
        final List<PhotoInfo> result = new ArrayList<PhotoInfo>(Collections.singletonList(new PhotoInfo(path)));
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onHanlderSuccess(requestCode, result);
            }
        });
    }

    private static void fail(final int requestCode, final OnHanlderResultCallback callback, final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onHanlderFailure(requestCode, message);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
