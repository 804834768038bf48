package app.vision;

import tensorops.ImageTensorMapper;
import preconditions.Preconditions;
import imageops.ImageOperator;
import tensorbuffer.TensorBuffer;

import org.tensorflow.lite.support.image.ColorSpaceType;
import org.tensorflow.lite.support.image.TensorImage;

/**
 * Lets a tensor operation run on a TensorImage by applying it to the image's buffer.
 */
public class ImageOpAdapter implements ImageOperator {
    private final ImageTensorMapper tensorOps;

    public ImageOpAdapter(final ImageTensorMapper tensorOps) {
        this.tensorOps = tensorOps;
    }

    @Override
    public Object apply(Object input) {
        // Any input that is not a TensorImage fails with ClassCastException.
        return process((TensorImage) input);
    }

    /**
     * Null input is rejected before its buffer is read.
     */
    public TensorImage process(TensorImage input) {
        Preconditions.checkNotNull(input, "Op cannot apply on null image.");
        TensorBuffer tensorBuffer = tensorOps.apply(input.getTensorBuffer());
        // The result keeps the input's color space type.
        ColorSpaceType colorSpaceType = input.getColorSpaceType();
        // The output takes its data type from the op's result buffer, not from the input image.
        TensorImage output = new TensorImage(tensorBuffer.getDataType());
        output.load(tensorBuffer, colorSpaceType);
        return output;
    }
}
