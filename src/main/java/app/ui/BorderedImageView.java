/*
 * Image view that pads itself evenly on all sides over a background drawable. On request, it shows
 * an image drawn inside a transparent oval outline whose stroke colour, stroke width and image
 * inset are supplied with each call.
 */
package app.ui;

import AppResources.DrawableIds;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import androidx.appcompat.widget.AppCompatImageView;

public class BorderedImageView extends AppCompatImageView {

    public BorderedImageView(Context context, int padding) {
        super(context);
        applyPadding(padding);
    }

    private void applyPadding(int padding) {
        setPadding(padding, padding, padding, padding);
        setBackgroundResource(DrawableIds.imageBackground);
    }

    /**
     * Layer 0 is the outline and layer 1 the image, so the inset shrinks only the image. With
     * imagePadding 8, the image sits 8 px in from each edge of the oval.
     */
    public void setBorderedImage(int imageRes, int strokeColor, int strokeWidth, int imagePadding) {
        Drawable image = getContext().getDrawable(imageRes);

        GradientDrawable outlineShape = new GradientDrawable();
        outlineShape.setShape(GradientDrawable.OVAL);
        outlineShape.setColor(Color.TRANSPARENT);
        outlineShape.setStroke(strokeWidth, strokeColor);

        Drawable[] layers = {outlineShape, image};
        LayerDrawable finalDrawable = new LayerDrawable(layers);

        finalDrawable.setLayerInset(1, imagePadding, imagePadding, imagePadding, imagePadding);

        setImageDrawable(finalDrawable);
    }
}
