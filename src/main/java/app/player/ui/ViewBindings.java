/*
 * Binding helpers for the player's error and status screen. They fill text views with transfer
 * progress, error messages and connection status, and load error images and QR codes into image
 * views. Other helpers arrange a QR image beside or above an error logo depending on orientation.
 * Every method is static and takes the target view plus the value to show. The two private
 * builders serve only bindErrorMessage's admin-connected text. The arranging methods find their
 * children by the image_view_qr_code and image_view_error_logo IDs.
 */
package app.player.ui;

import AppResources.BoolIds;
import AppResources.ColorIds;
import AppResources.StringIds;
import AppResources.ViewIds;

import com.google.android.exoplayer2.util.Util;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.bumptech.glide.request.RequestOptions;

import app.connectivity.TransferProgress;

import com.melrizo.player.util.AppUtils;
import com.melrizo.player.util.ByteFormatUtil;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.util.GlideLoader;
import com.melrizo.player.vo.ErrorObject;

/**
 * Reusable data-binding helpers for the main player layout.
 */
public abstract class ViewBindings {

    /**
     * Builds "Connected to " followed by a bold, white "Display Console". subType 1 adds a note
     * about continuing on the phone, and 2 a note about receiving WiFi data, each as a new
     * paragraph at 0.8 times the text size. Any other subType leaves just the first line.
     */
    private static CharSequence buildConnectedText(Resources resources, int subType) {
        SpannableString adminText = new SpannableString("Display Console");
        // SPAN_EXCLUSIVE_EXCLUSIVE stops the bold and the color from growing over text added at
        // the span's edges, so the notes appended after it keep the default style.
        adminText.setSpan(new StyleSpan(Typeface.BOLD), 0, adminText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        adminText.setSpan(
                new ForegroundColorSpan(resources.getColor(ColorIds.system_white)),
                0,
                adminText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("Connected to ");
        builder.append(adminText);

        switch (subType) {
            case 1: {
                SpannableString connectedText = new SpannableString("\n\nPlease continue on your phone to set up WiFi.");
                connectedText.setSpan(new RelativeSizeSpan(0.8f), 0, connectedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(connectedText);
                break;
            }
            case 2: {
                SpannableString receivingWifiText = new SpannableString("\n\nReceiving WiFi information and setting up WiFi.\nThis may take a moment.");
                receivingWifiText.setSpan(new RelativeSizeSpan(0.8f), 0, receivingWifiText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(receivingWifiText);
                break;
            }
            default:
                break;
        }
        return builder;
    }

    /**
     * Unstyled variant of the same messages. Unlike buildConnectedText, it returns an empty string
     * for any subType other than 1 or 2, so no text at all is shown.
     */
    private static String buildConnectedSubtitle(int subType) {
        switch (subType) {
            case 1:
                return "Connected\n\nPlease continue on your phone to set up WiFi.";
            case 2:
                return "Connected\n\nReceiving WiFi information and setting up WiFi.\nThis may take a moment.";
            default:
                return "";
        }
    }

    /**
     * Formats transfer progress status text.
     */
    public static void bindProgress(TextView view, TransferProgress transferProgress) {
        // Starts empty so that a null progress clears whatever text the view showed before.
        String progressText = "";
        if (transferProgress != null) {
            final String size = ByteFormatUtil.format(transferProgress.totalBytes);
            // progress is read as a fraction, and only an exact 1 counts as finished.
            if (transferProgress.progress == 1) {
                // Integer division drops the remainder, e.g. 2500 ms becomes "2s".
                final String time = (transferProgress.elapsedMillis / 1000) + "s";
                progressText = view.getContext().getString(StringIds.transfer_completed, size, time);
            } else {
                // For example, progress 0.456 gives Math.round(45.6) = 46 and the text "46 (%)".
                final String percentage = Math.round(transferProgress.progress * 100) + " (%)";
                progressText = view.getContext().getString(StringIds.transfer_progress, size, percentage);
            }
        }
        view.setText(progressText);
    }

    /**
     * Displays error illustrations adapted to the current orientation.
     */
    public static void bindErrorImage(
            AppCompatImageView view,
            ErrorObject errorObject,
            String orientation
    ) {
        if (errorObject == null) {
            return;
        }
        final Point displaySize = Util.getCurrentDisplayModeSize(view.getContext());
        final boolean isPortrait = DeviceUtils.isPortrait(orientation);
        // The display size is reordered to the requested orientation, not the current rotation.
        // For a 1920x1080 mode, portrait requests 1080 wide by 1920 high and landscape requests
        // 1920 by 1080.
        final int width = isPortrait ? Math.min(displaySize.x, displaySize.y) : Math.max(displaySize.x, displaySize.y);
        final int height = isPortrait ? Math.max(displaySize.x, displaySize.y) : Math.min(displaySize.x, displaySize.y);
        final RequestOptions requestBuilder = new RequestOptions()
                .override(width, height);
        // The portrait image is used only when it is set (a positive resource ID) and the
        // orientation is portrait; otherwise the default drawable is loaded.
        final int drawable = (errorObject.portraitDrawable > 0 && isPortrait) ? errorObject.portraitDrawable : errorObject.drawable;
        GlideLoader.with(view.getContext())
                .load(drawable)
                .apply(requestBuilder)
                .into(view);
        // Focus moves to the image each time an error is bound.
        view.requestFocus();
    }

    public static void bindQrCode(AppCompatImageView view, String message) {
        // A null or empty message leaves the current image in place.
        if (!TextUtils.isEmpty(message)) {
            try {
                // The 400-pixel encode size must match the bitmap size and both loop bounds, since
                // every matrix cell is copied to exactly one pixel.
                final BitMatrix matrix = new QRCodeWriter().encode(message, BarcodeFormat.QR_CODE, 400, 400);
                // RGB_565 has no alpha channel, which is enough for pure black and white at half
                // the memory of ARGB_8888.
                final Bitmap qrCode = Bitmap.createBitmap(400, 400, Bitmap.Config.RGB_565);
                for (int x = 0; x < 400; x++) {
                    for (int y = 0; y < 400; y++) {
                        qrCode.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                view.setImageBitmap(qrCode);
            } catch (WriterException e) {
                // An encoding failure is only printed; the view keeps its earlier image.
                e.printStackTrace();
            }
        }
    }

    public static void bindErrorMessage(TextView view, ErrorObject errorObject) {
        if (errorObject == null) {
            return;
        }
        Resources resources = view.getContext().getResources();
        final CharSequence text;
        // Admin-connected errors use the highlight color, and a boolean resource picks the plain
        // subtitle or the styled text; all other errors show their own message in white.
        if (errorObject.type == ErrorObject.ADMIN_CONNECTED_TYPE) {
            view.setTextColor(resources.getColor(ColorIds.text_highlight));
            final boolean trimWhenConnected = resources.getBoolean(BoolIds.trim_error_message_when_connected);
            if (trimWhenConnected) {
                text = buildConnectedSubtitle(errorObject.subType);
            } else {
                text = buildConnectedText(resources, errorObject.subType);
            }
        } else {
            view.setTextColor(resources.getColor(ColorIds.system_white));
            text = errorObject.message;
        }
        view.setText(text);
    }

    /**
     * Adjusts two child views inside a [LinearLayout] based on orientation.
     */
    public static void applyLinearLayout(LinearLayout layout, boolean isPortrait) {
        final View qrCodeImage = layout.findViewById(ViewIds.image_view_qr_code);
        final View imageError = layout.findViewById(ViewIds.image_view_error_logo);
        // If either child is missing, the method returns without touching the layout.
        if (qrCodeImage == null || imageError == null) {
            return;
        }
        final LinearLayout.LayoutParams qrCodeImageLp = (LinearLayout.LayoutParams) qrCodeImage.getLayoutParams();
        final LinearLayout.LayoutParams imageErrorLp = (LinearLayout.LayoutParams) imageError.getLayoutParams();
        // Portrait stacks the QR image above the logo, each at full width, with top margins of 5
        // dp and 10 dp.
        if (isPortrait) {
            layout.setOrientation(LinearLayout.VERTICAL);
            qrCodeImageLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            qrCodeImageLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            qrCodeImageLp.setMargins(0, AppUtils.dpToPx(5), 0, 0);

            imageErrorLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            imageErrorLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageErrorLp.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        } else {
            // In landscape both children get width 0 and weight 1, so they split the row equally
            // with 5 dp on each side of the gap. The QR image wraps its height while the logo
            // fills it.
            layout.setOrientation(LinearLayout.HORIZONTAL);
            qrCodeImageLp.width = 0;
            qrCodeImageLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            qrCodeImageLp.setMargins(0, 0, AppUtils.dpToPx(5), 0);
            qrCodeImageLp.weight = 1;

            imageErrorLp.width = 0;
            imageErrorLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            imageErrorLp.setMargins(AppUtils.dpToPx(5), 0, 0, 0);
            imageErrorLp.weight = 1;
        }
        // The changed params are set back so that both views lay out again with the new sizes.
        qrCodeImage.setLayoutParams(qrCodeImageLp);
        imageError.setLayoutParams(imageErrorLp);
    }

    /**
     * Adjusts two child views inside a [LinearLayout] based on orientation.
     */
    public static void applyLinearLayoutCompact(LinearLayout layout, boolean isPortrait) {
        // Same as applyLinearLayout except in landscape, where the heights are swapped: the QR
        // image fills the row height and the logo wraps its content.
        final View qrCodeImage = layout.findViewById(ViewIds.image_view_qr_code);
        final View imageError = layout.findViewById(ViewIds.image_view_error_logo);
        if (qrCodeImage == null || imageError == null) {
            return;
        }
        final LinearLayout.LayoutParams qrCodeImageLp = (LinearLayout.LayoutParams) qrCodeImage.getLayoutParams();
        final LinearLayout.LayoutParams imageErrorLp = (LinearLayout.LayoutParams) imageError.getLayoutParams();
        if (isPortrait) {
            layout.setOrientation(LinearLayout.VERTICAL);
            qrCodeImageLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            qrCodeImageLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            qrCodeImageLp.setMargins(0, AppUtils.dpToPx(5), 0, 0);

            imageErrorLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            imageErrorLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageErrorLp.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        } else {
            layout.setOrientation(LinearLayout.HORIZONTAL);
            qrCodeImageLp.width = 0;
            qrCodeImageLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            qrCodeImageLp.setMargins(0, 0, AppUtils.dpToPx(5), 0);
            qrCodeImageLp.weight = 1;

            imageErrorLp.width = 0;
            imageErrorLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageErrorLp.setMargins(AppUtils.dpToPx(5), 0, 0, 0);
            imageErrorLp.weight = 1;
        }
        qrCodeImage.setLayoutParams(qrCodeImageLp);
        imageError.setLayoutParams(imageErrorLp);
    }

    /**
     * Applies orientation specific constraints when using [ConstraintLayout].
     */
    public static void applyConstraints(ConstraintLayout layout, boolean isPortrait) {
        final View qrCodeImage = layout.findViewById(ViewIds.image_view_qr_code);
        final View imageError = layout.findViewById(ViewIds.image_view_error_logo);
        if (qrCodeImage == null || imageError == null) {
            return;
        }
        final ConstraintSet constraintSet = new ConstraintSet();
        // Cloning starts from the layout's current constraints, so any anchor not connected below
        // keeps its earlier target.
        constraintSet.clone(layout);
        if (isPortrait) {
            // Portrait pins the QR image to the parent's start, top and end, and places the logo 5
            // dp below it.
            constraintSet.connect(qrCodeImage.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            constraintSet.connect(qrCodeImage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            constraintSet.connect(qrCodeImage.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            constraintSet.connect(imageError.getId(), ConstraintSet.TOP, qrCodeImage.getId(), ConstraintSet.BOTTOM, AppUtils.dpToPx(5));
        } else {
            // Landscape pins the QR image to the parent's start, top and bottom, and ends it 5 dp
            // before the logo's start, which puts the two side by side.
            constraintSet.connect(qrCodeImage.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            constraintSet.connect(qrCodeImage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            constraintSet.connect(qrCodeImage.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            constraintSet.connect(qrCodeImage.getId(), ConstraintSet.END, imageError.getId(), ConstraintSet.START, AppUtils.dpToPx(5));
        }
        // In both orientations the logo is tied to the parent's bottom and end.
        constraintSet.connect(imageError.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.connect(imageError.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

        // Nothing changes on screen until the set is applied to the layout.
        constraintSet.applyTo(layout);
    }

    /**
     * States 1 to 3 set a status string and its color. Any other state clears the text and returns
     * before the color step, so the previous color stays.
     */
    public static void setStatusText(TextView view, int connectionState) {
        final int statusTextColor;
        switch (connectionState) {
            case 1:
                statusTextColor = ColorIds.device_status_ok;
                view.setText(StringIds.status_ok);
                break;
            case 2:
                statusTextColor = ColorIds.device_status_pending;
                view.setText(StringIds.status_pending);
                break;
            case 3:
                statusTextColor = ColorIds.device_status_disconnected;
                view.setText(StringIds.status_disconnected);
                break;
            default:
                view.setText("");
                return;
        }
        view.setTextColor(view.getContext().getResources().getColor(statusTextColor));
    }
}
