/*
 * Converts frames to NV21 byte buffers. toByteBuffer switches on the frame format: frames carrying
 * a Bitmap (format -1) are converted pixel by pixel from RGB to YUV, format 17 buffers pass
 * through, the YV12 format is reinterleaved by rearrangeNv21, and format 35 plane sets are
 * assembled by yuv420ToNv21, which falls back to copyPlane for strided planes.
 * useArrayWhenPossible chooses a heap buffer over a direct one where a new buffer is made. The
 * singleton holds no state.
 */
package app.vision.frame;

import android.graphics.Bitmap;
import android.media.Image;
import android.os.Build;

import com.google.mlkit.common.MlKitException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.mlkit.vision.common.InputImage;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class FrameConverter {
    private static final FrameConverter INSTANCE = new FrameConverter();

    private FrameConverter() {
    }

    /**
     * Returns the same buffer when it already has a backing array; otherwise the rewind and get
     * move the caller's buffer position to its limit while copying every byte up to the limit into
     * a new heap buffer.
     */
    public static ByteBuffer ensureArray(ByteBuffer buffer) {
        if (buffer.hasArray()) {
            return buffer;
        }
        ((Buffer) buffer).rewind();
        byte[] array = new byte[buffer.limit()];
        buffer.get(array);
        return ByteBuffer.wrap(array);
    }

    public static FrameConverter getInstance() {
        return INSTANCE;
    }

    public static ByteBuffer rearrangeNv21(ByteBuffer buffer, boolean useArrayWhenPossible) {
        ((Buffer) buffer).rewind();
        int byteCount = buffer.limit();
        // The input is treated as Y followed by two quarter-size chroma planes, so byteCount is 6
        // chroma units; for 4x4 pixels, 24 bytes give chromaSize 4 and 16 luma bytes. A remainder
        // from the division leaves trailing output bytes zero.
        int chromaSize = byteCount / 6;
        // Absolute puts are used throughout, so the returned buffer's position stays 0.
        ByteBuffer output = !useArrayWhenPossible ? ByteBuffer.allocateDirect(byteCount) : ByteBuffer.allocate(byteCount);
        for (int offset = 0; offset < chromaSize * 4; offset++) {
            output.put(offset, buffer.get(offset));
        }
        int lumaSize = chromaSize * 4;
        // Interleaves the two planar chroma planes sample by sample.
        for (int index = 0; index < chromaSize + chromaSize; index++) {
            // Even indices read the first chroma plane and odd ones the second: with chromaSize 4
            // and lumaSize 16, output 16, 17, 18, 19 take input 16, 20, 17, 21.
            output.put(index + lumaSize, buffer.get(lumaSize + ((index % 2) * chromaSize) + (index / 2)));
        }
        return output;
    }

    // Copies one plane row by row into output, advancing outputStride bytes per sample.
    private static final void copyPlane(Image.Plane plane, int width, int height, byte[] output, int outputOffset, int outputStride) {
        ByteBuffer buffer = plane.getBuffer();
        ((Buffer) buffer).rewind();
        // Row count is the buffer length divided by rowStride, rounded up so a last row without
        // padding still counts; an empty buffer gives 0 rows and nothing is copied.
        int limit = ((buffer.limit() + plane.getRowStride()) - 1) / plane.getRowStride();
        if (limit == 0) {
            return;
        }
        // Samples per row follow from the row count: a full-height Y plane of 480 rows at height
        // 480 gives width columns, a 240-row chroma plane gives width / 2.
        int columns = width / (height / limit);
        int rowStart = 0;
        for (int row = 0; row < limit; row++) {
            int inputIndex = rowStart;
            for (int column = 0; column < columns; column++) {
                output[outputOffset] = buffer.get(inputIndex);
                outputOffset += outputStride;
                inputIndex += plane.getPixelStride();
            }
            // Each row starts a full rowStride past the previous one, so padding at row ends is
            // skipped while pixelStride steps between samples inside a row.
            rowStart += plane.getRowStride();
        }
    }

    public ByteBuffer toByteBuffer(InputImage frameData, boolean useArrayWhenPossible) throws MlKitException {
        ByteBuffer byteBuffer;
        Bitmap bitmap;
        int format = frameData.getFormat();
        if (format == -1) {
            Bitmap sourceBitmap = (Bitmap) Preconditions.checkNotNull(frameData.getBitmapInternal());
            // From API 26, hardware bitmaps cannot be read with getPixels, so they are first
            // copied to ARGB_8888.
            if (Build.VERSION.SDK_INT < 26 || sourceBitmap.getConfig() != Bitmap.Config.HARDWARE) {
                bitmap = sourceBitmap;
            } else {
                bitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, sourceBitmap.isMutable());
            }
            int[] pixels = new int[(bitmap.getWidth() * bitmap.getHeight())];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            int halfHeight = (int) Math.ceil(((double) bitmap.getHeight()) / 2.0d);
            int chromaSize = halfHeight * ((int) Math.ceil(((double) bitmap.getWidth()) / 2.0d));
            // Y takes one byte per pixel and V and U one byte each per 2x2 block, with odd sizes
            // rounded up: a 3x3 bitmap needs 9 + 4 + 4 = 17 bytes.
            int bufferSize = (bitmap.getHeight() * bitmap.getWidth()) + chromaSize + chromaSize;
            if (useArrayWhenPossible) {
                byteBuffer = ByteBuffer.allocate(bufferSize);
            } else {
                byteBuffer = ByteBuffer.allocateDirect(bufferSize);
            }
            // NV21 layout: the Y plane first, then interleaved V and U samples
            int chromaIndex = bitmap.getWidth() * bitmap.getHeight();
            int pixelIndex = 0;
            int lumaIndex = 0;
            for (int row = 0; row < bitmap.getHeight(); row++) {
                for (int column = 0; column < bitmap.getWidth(); column++) {
                    int pixel = pixels[pixelIndex];
                    int red = (pixel >> 16) & 255;
                    int green = (pixel >> 8) & 255;
                    int blue = pixel & 255;
                    // Fixed-point RGB to YUV with alpha ignored: white (255, 255, 255) gives Y 235
                    // and U and V 128, black gives Y 16 and U and V 128, so the min clamps are not
                    // reached for 8-bit input.
                    int u = (((((red * -38) - (green * 74)) + (blue * 112)) + 128) >> 8) + 128;
                    int v = (((((red * 112) - (green * 94)) - (blue * 18)) + 128) >> 8) + 128;
                    int nextLumaIndex = lumaIndex + 1;
                    byteBuffer.put(lumaIndex, (byte) Math.min(255, ((((((red * 66) + (green * 129)) + (blue * 25)) + 128) >> 8) + 16)));
                    // pixelIndex runs over the whole image, but on even rows it has the same
                    // parity as the column, so one VU pair is written per even row and even
                    // column, exactly filling the chroma area.
                    if (row % 2 == 0 && pixelIndex % 2 == 0) {
                        byteBuffer.put(chromaIndex, (byte) Math.min(255, v));
                        byteBuffer.put(chromaIndex + 1, (byte) Math.min(255, u));
                        chromaIndex += 2;
                    }
                    pixelIndex++;
                    lumaIndex = nextLumaIndex;
                }
            }
            return byteBuffer;
        } else if (format != 17) {
            if (format != 35) {
                // YV12
                if (format == 842094169) {
                    return rearrangeNv21((ByteBuffer) Preconditions.checkNotNull(frameData.getByteBuffer()), useArrayWhenPossible);
                }
                // Any format outside the four handled ones fails with this exception instead of
                // returning a buffer.
                throw new MlKitException("Unsupported image format", 13);
            } else {
                return yuv420ToNv21((Image.Plane[]) Preconditions.checkNotNull(frameData.getPlanes()), frameData.getWidth(), frameData.getHeight());
            }
        } else {
            if (useArrayWhenPossible) {
                // Format 17 data is returned unchanged, only copied when an array-backed buffer is
                // wanted and the original has none.
                return ensureArray((ByteBuffer) Preconditions.checkNotNull(frameData.getByteBuffer()));
            }
            return (ByteBuffer) Preconditions.checkNotNull(frameData.getByteBuffer());
        }
    }

    public ByteBuffer yuv420ToNv21(Image.Plane[] planes, int width, int height) {
        boolean vuInterleaved;
        int lumaSize = width * height;
        // Output is Y plus two quarter-size chroma planes: 640x480 gives 307200 + 76800 + 76800 =
        // 460800 bytes.
        byte[] nv21 = new byte[((lumaSize / 4) + (lumaSize / 4) + lumaSize)];
        ByteBuffer uBuffer = planes[1].getBuffer();
        ByteBuffer vBuffer = planes[2].getBuffer();
        int position = vBuffer.position();
        int limit = uBuffer.limit();
        // The V plane shifted by one matches the U plane when both view one interleaved VU buffer.
        ((Buffer) vBuffer).position(position + 1);
        ((Buffer) uBuffer).limit(limit - 1);
        // An interleaved VU buffer holds 2 * chroma - 1 bytes, so after the one-byte shift V has
        // lumaSize / 2 - 2 remaining (153598 at 640x480) and, when both views cover the same
        // bytes, compares equal to U.
        if (vBuffer.remaining() == ((lumaSize + lumaSize) / 4) - 2 && vBuffer.compareTo(uBuffer) == 0) {
            vuInterleaved = true;
        } else {
            vuInterleaved = false;
        }
        ((Buffer) vBuffer).position(position);
        ((Buffer) uBuffer).limit(limit);
        // The position and limit were restored first, because the shifted values would drop the
        // first V byte and the last U byte from the copies below.
        if (vuInterleaved) {
            planes[0].getBuffer().get(nv21, 0, lumaSize);
            ByteBuffer uPlaneBuffer = planes[1].getBuffer();
            // The first V byte, followed by the U buffer, which starts at the second V byte,
            // writes the whole VU sequence in one pass; these relative gets advance the plane
            // buffers' positions.
            planes[2].getBuffer().get(nv21, lumaSize, 1);
            uPlaneBuffer.get(nv21, lumaSize + 1, ((lumaSize + lumaSize) / 4) - 1);
        } else {
            // Strided planes are copied sample by sample, V at even chroma offsets and U at odd
            // ones, giving NV21's VU order.
            copyPlane(planes[0], width, height, nv21, 0, 1);
            copyPlane(planes[1], width, height, nv21, lumaSize + 1, 2);
            copyPlane(planes[2], width, height, nv21, lumaSize, 2);
        }
        return ByteBuffer.wrap(nv21);
    }
}
