package lanretra.com.liangpinhezi.support;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * One image part of a multipart upload, sent as a JPEG file.
 */
public class FormImage {
    /**
     * PostUploadRequest writes these three fields into the part header.
     */
    public final String name = "file";
    public final String fileName = "image.jpg";
    public final String mime = "image/jpeg";
    private final Bitmap bitmap;

    public FormImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public byte[] getValue() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Encoded as JPEG at quality 80, anew on each call. The bitmap must stay valid until the
        // body is built.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        return bos.toByteArray();
    }
}
