/*
 * Reports the byte size of a frame and wraps its underlying image object. Both methods branch on
 * the same format codes: -1 for Bitmap frames, 17 and the YV12 code for ByteBuffer frames, 35 for
 * frames carrying planes and a media image.
 */
package app.vision.frame;

import android.graphics.Bitmap;
import android.media.Image;

import com.google.mlkit.common.MlKitException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.GmsLogger;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;

public class ImageUtils {
    private static ImageUtils INSTANCE = new ImageUtils();
    private static final GmsLogger LOGGER = new GmsLogger("MLKitImageUtils", "");

    private ImageUtils() {
    }

    public static ImageUtils getInstance() {
        return INSTANCE;
    }

    public int getByteCount(InputImage frameData) {
        if (frameData.getFormat() == -1) {
            // A bitmap's size is its allocation, which can exceed the bytes its pixels need.
            return ((Bitmap) Preconditions.checkNotNull(frameData.getBitmapInternal())).getAllocationByteCount();
        }
        if (frameData.getFormat() == 17 || frameData.getFormat() == 842094169) {
            return ((ByteBuffer) Preconditions.checkNotNull(frameData.getByteBuffer())).limit();
        }
        if (frameData.getFormat() != 35) {
            // Formats not handled here report 0 rather than failing.
            return 0;
        }
        // Y plane size plus half as much again for chroma: a 307200-byte Y plane gives 460800.
        return (((Image.Plane[]) Preconditions.checkNotNull(frameData.getPlanes()))[0].getBuffer().limit() * 3) / 2;
    }

    public int getFormat(InputImage frameData) {
        return frameData.getFormat();
    }

    public IObjectWrapper toProcessingImage(InputImage frameData) throws MlKitException {
        Object image;
        if (frameData.getFormat() == -1) {
            image = (Bitmap) Preconditions.checkNotNull(frameData.getBitmapInternal());
        } else if (frameData.getFormat() != 17 && frameData.getFormat() != 842094169) {
            if (frameData.getFormat() == 35) {
                image = frameData.getMediaImage();
            } else {
                // Unlike getByteCount, an unknown format here throws with its code in the message.
                throw new MlKitException(new StringBuilder(37).append("Unsupported image format: ").append(frameData.getFormat()).toString(), 3);
            }
        } else {
            image = (ByteBuffer) Preconditions.checkNotNull(frameData.getByteBuffer());
        }
        // The wrapper holds whichever object the frame carries: a Bitmap, a ByteBuffer or a media
        // image.
        return ObjectWrapper.wrap(image);
    }
}
