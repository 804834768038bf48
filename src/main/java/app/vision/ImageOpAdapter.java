package app.vision;

import android.graphics.PointF;

import org.tensorflow.lite.support.common.TensorOperator;
import org.tensorflow.lite.support.common.internal.SupportPreconditions;
import org.tensorflow.lite.support.image.ImageOperator;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

import org.tensorflow.lite.support.image.ColorSpaceType;
import org.tensorflow.lite.support.image.TensorImage;

/**
 * Lets a tensor operation run on a TensorImage by applying it to the image's buffer.
 */
public class ImageOpAdapter implements ImageOperator {
    private final TensorOperator tensorOps;

    public ImageOpAdapter(final TensorOperator tensorOps) {
        this.tensorOps = tensorOps;
    }

    /**
     * Null input is rejected before its buffer is read. ImageOperator's own apply(Object) casts its
     * input to TensorImage and calls this one.
     */
    @Override
    public TensorImage apply(TensorImage input) {
        SupportPreconditions.checkNotNull(input, "Op cannot apply on null image.");
        TensorBuffer tensorBuffer = tensorOps.apply(input.getTensorBuffer());
        // The result keeps the input's color space type.
        ColorSpaceType colorSpaceType = input.getColorSpaceType();
        // The output takes its data type from the op's result buffer, not from the input image.
        TensorImage output = new TensorImage(tensorBuffer.getDataType());
        output.load(tensorBuffer, colorSpaceType);
        return output;
    }

    // A tensor operation keeps the image's size, so points map to themselves.
    @Override
    public int getOutputImageWidth(int inputImageHeight, int inputImageWidth) {
        return inputImageWidth;
    }

    @Override
    public int getOutputImageHeight(int inputImageHeight, int inputImageWidth) {
        return inputImageHeight;
    }

    @Override
    public PointF inverseTransform(PointF point, int inputImageHeight, int inputImageWidth) {
        return point;
    }
}
