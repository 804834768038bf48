/*
 * Builds a small floating navigation bar for the kiosk player: a main button and, when in-page
 * navigation is on, left and right arrow buttons. A NavConfig taken from an asset or a player
 * drives all of it. render needs the ConstraintLayout that holds this view, because it rewrites
 * this view's constraints there, sets a rounded, translucent background and padding, and rebuilds
 * the buttons. Every size scales from sizeType and fontSize. Clicks go to the listeners passed to
 * setListeners, and setEnabledStates dims the arrows after a render.
 */
package com.melrizo.player.view.kioskplayer;

import app.ui.BorderedImageView;

import com.melrizo.player.util.AppUtils;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.vo.KioskAsset;
import com.melrizo.player.vo.KioskPlayer;
import com.melrizo.player.vo.NavigationConfig;

import static AppResources.DrawableIds.LEFT_ICON;
import static AppResources.DrawableIds.LEFT_SOLID;
import static AppResources.DrawableIds.MAIN_ICON;
import static AppResources.DrawableIds.MAIN_ICON_ALT;
import static AppResources.DrawableIds.MAIN_ROUND_ALT;
import static AppResources.DrawableIds.MAIN_SOLID;
import static AppResources.DrawableIds.MAIN_SOLID_ALT;
import static AppResources.DrawableIds.NO_BACKGROUND;
import static AppResources.DrawableIds.RIGHT_ICON;
import static AppResources.DrawableIds.RIGHT_SOLID;
import static AppResources.StringIds.LEFT_NAV_LABEL;
import static AppResources.StringIds.MAIN_NAV_LABEL;
import static AppResources.StringIds.RIGHT_NAV_LABEL;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

public class KioskNavLayout extends LinearLayout {
    /**
     * Either listener may be null. The click handlers check for it, so a click before setListeners
     * is ignored.
     */
    private NavListener navListener;
    private SideNavListener sideNavListener;
    /**
     * These views are kept so that setEnabledStates can change them after render. Each render
     * replaces them, and leftNavView and rightNavView are null when inPageNav is false.
     */
    private View mainNavView;
    private View leftNavView;
    private View rightNavView;

    public interface NavListener {
        void onMainClick();
    }

    public interface SideNavListener {
        void onLeftClick();
        void onRightClick();
    }

    public KioskNavLayout(Context context) {
        super(context);
        init();
    }

    public KioskNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * A fixed snapshot of the navigation settings. render reads nothing else, so an asset and a
     * player share the same drawing path.
     */
    public static class NavConfig {
        public final String iconPos;
        public final String iconBgType;
        public final String iconBgColor;
        public final String style;
        public final String sizeType;
        public final float fontSize;
        public final String bgColor;
        public final float opacity;
        public final boolean inPageNav;
        public final boolean melrizoApp;

        /**
         * A missing navigationConfig leaves opacity at -1, so getOpacity falls back to 0.3.
         * fontSize 0 turns off custom sizing. melrizoApp is always false for assets.
         */
        public static NavConfig fromAsset(KioskAsset asset) {
            NavigationConfig nav = asset.navigationConfig;
            String iconPos = null, iconBgType = null, iconBgColor = null, style = null, sizeType = null, bgColor = null;
            float fontSize = 0, opacity = -1;
            boolean inPageNav = false;
            if (nav != null) {
                iconPos = nav.iconPos; iconBgType = nav.iconBackgroundColorType;
                iconBgColor = nav.iconBackgroundColor; style = nav.style;
                sizeType = nav.fontSizeType; fontSize = nav.fontSize;
                bgColor = nav.backgroundColor; opacity = nav.opacity;
                inPageNav = Boolean.TRUE.equals(nav.inPageNav);
            }
            return new NavConfig(iconPos, iconBgType, iconBgColor, style, sizeType, fontSize, bgColor, opacity, inPageNav, false);
        }

        /**
         * Unlike fromAsset, inPageNav here comes from isShowNavigation, and melrizoApp comes from
         * the player.
         */
        public static NavConfig fromPlayer(KioskPlayer player) {
            return new NavConfig(player.iconPos, player.iconBackgroundColorType, player.iconBackgroundColor,
                player.style, player.fontSizeType, player.fontSize, player.backgroundColor, player.opacity,
                player.isShowNavigation(), player.isMelrizoApp());
        }

        private NavConfig(String iconPos, String iconBgType, String iconBgColor, String style,
                          String sizeType, float fontSize, String bgColor, float opacity,
                          boolean inPageNav, boolean melrizoApp) {
            this.iconPos = iconPos; this.iconBgType = iconBgType; this.iconBgColor = iconBgColor; this.style = style;
            this.sizeType = sizeType; this.fontSize = fontSize; this.bgColor = bgColor; this.opacity = opacity;
            this.inPageNav = inPageNav; this.melrizoApp = melrizoApp;
        }
    }

    private void init() { setGravity(Gravity.CENTER); }

    /**
     * A negative value means unset and becomes 0.3. Values above 1 are clamped, so 1.7 becomes 1.
     * An opacity of 0 passes through and makes setBackgroundNav drop the background entirely.
     */
    private float getOpacity(NavConfig c) {
        float o = c.opacity;
        if (o < 0) return 0.3f;
        return o > 1 ? 1f : o;
    }

    /**
     * Falls back to light gray when parseColorString returns null.
     */
    private int getBackgroundColor(NavConfig c) {
        Integer parsed = DeviceUtils.parseColorString(c.bgColor);
        return parsed != null ? parsed : Color.parseColor("#dddddd");
    }

    /**
     * The configured icon color is used only when iconBgType is "custom" and the color parses.
     * Every other case gives black.
     */
    private int getTextColor(NavConfig c) {
        if ("custom".equals(c.iconBgType)) {
            Integer parsed = DeviceUtils.parseColorString(c.iconBgColor);
            if (parsed != null) return parsed;
        }
        return Color.parseColor("#000000");
    }

    /**
     * Scales a dp value and converts it to pixels, truncating to whole dp first. For baseDp 8:
     * small gives (int) 5.33 = 5 dp, large gives (int) 11.2 = 11 dp, and custom with fontSize 20
     * gives 8 × 20/40 = 4 dp. A custom fontSize of 40 equals the default, and a fontSize of 0 or
     * less falls back to the base.
     */
    private int scaleSize(int baseDp, NavConfig c) {
        int base = AppUtils.dpToPx(baseDp);
        if ("small".equals(c.sizeType)) return AppUtils.dpToPx((int) (baseDp / 1.5));
        if ("large".equals(c.sizeType)) return AppUtils.dpToPx((int) (baseDp * 1.4));
        if ("custom".equals(c.sizeType) && c.fontSize > 0) return AppUtils.dpToPx((int) (baseDp * (c.fontSize / 40f)));
        return base;
    }

    /**
     * Custom mode uses fontSize directly as the icon edge in dp. The other modes use fixed values
     * of 28, 52 or the default 40.
     */
    private int getIconSize(NavConfig c) {
        if ("small".equals(c.sizeType)) return AppUtils.dpToPx(28);
        if ("large".equals(c.sizeType)) return AppUtils.dpToPx(52);
        if ("custom".equals(c.sizeType) && c.fontSize > 0) return AppUtils.dpToPx((int) c.fontSize);
        return AppUtils.dpToPx(40);
    }

    /**
     * In custom mode the padding is a quarter of fontSize. For example, fontSize 40 gives 10 dp,
     * which matches the default ratio of 10 to 40.
     */
    private int getIconPadding(NavConfig c) {
        if ("small".equals(c.sizeType)) return AppUtils.dpToPx(7);
        if ("large".equals(c.sizeType)) return AppUtils.dpToPx(13);
        if ("custom".equals(c.sizeType) && c.fontSize > 0) return AppUtils.dpToPx((int) (c.fontSize / 4f));
        return AppUtils.dpToPx(10);
    }

    /**
     * Fill alpha is the opacity, and the 1 dp stroke is made more opaque by 0.5, capped at 1. For
     * example, 0.3 gives a 0.8 stroke. The padding is applied even when there is no background.
     */
    private void setBackgroundNav(NavConfig cfg) {
        float op = getOpacity(cfg);
        GradientDrawable d = null;
        if (op > 0) {
            int bg = getBackgroundColor(cfg);
            int stroke = DeviceUtils.applyAlpha(bg, Math.min(op + 0.5f, 1f));
            int color = DeviceUtils.applyAlpha(bg, op);
            d = new GradientDrawable();
            d.setColor(color);
            d.setCornerRadius(scaleSize(8, cfg));
            d.setStroke(AppUtils.dpToPx(1), stroke);
        }
        // When opacity is 0, d stays null, which also removes a background left by an earlier
        // render.
        setBackground(d);
        setPadding(scaleSize(8, cfg), scaleSize(4, cfg), scaleSize(8, cfg), scaleSize(4, cfg));
    }

    /**
     * A plain tinted icon with no background, used by the solid style and the default style.
     */
    private BorderedImageView createIcon(int size, int res, int color, int pad) {
        return createIconView(size, res, color, pad, NO_BACKGROUND);
    }

    /**
     * The stroke and corner radius go to setBorderedImage, and the color both draws the border and
     * tints the image.
     */
    private BorderedImageView createRoundIcon(int size, int res, int color, int pad, int stroke, int radius) {
        BorderedImageView v = new BorderedImageView(getContext(), pad);
        v.setBorderedImage(res, color, stroke, radius);
        v.setColorFilter(color);
        v.setLayoutParams(new LayoutParams(size, size));
        return v;
    }

    /**
     * The label styles pass 0 as bg, which leaves the inner icon with no background resource.
     */
    private BorderedImageView createIconView(int size, int res, int color, int pad, int bg) {
        BorderedImageView v = new BorderedImageView(getContext(), pad);
        v.setImageResource(res); v.setColorFilter(color);
        v.setLayoutParams(new LayoutParams(size, size));
        v.setBackgroundResource(bg);
        return v;
    }

    /**
     * Wraps a text view and an icon in a centered row. iconFirst true puts the text before the
     * icon, so the right arrow follows its label; false puts the icon first.
     */
    private LinearLayout createLabel(String text, int color, int fontSize, int pad, View icon, boolean iconFirst) {
        LinearLayout lay = new LinearLayout(getContext());
        lay.setPadding(pad, pad, pad, pad);
        lay.setBackgroundResource(NO_BACKGROUND);
        lay.setGravity(Gravity.CENTER);

        TextView tv = new TextView(getContext());
        // The font is loaded from the app assets again each time a label is built.
        tv.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "roboto_regular.ttf"));
        tv.setTextColor(color); tv.setTextSize(fontSize); tv.setText(text);

        // -2 is WRAP_CONTENT, so the text and the row take only the size they need.
        if (iconFirst) { lay.addView(tv, new ViewGroup.LayoutParams(-2,-2)); lay.addView(icon); }
        else { lay.addView(icon); lay.addView(tv, new ViewGroup.LayoutParams(-2,-2)); }
        lay.setLayoutParams(new LayoutParams(-2,-2));
        return lay;
    }

    /**
     * style picks the drawable and shape. A null or unknown style falls through to the plain icon.
     * Every variant gets a new view id and sends clicks to the side listener.
     */
    private View createLeftNav(NavConfig c, int color, int iconSize, int pad) {
        View v;
        if ("solid".equals(c.style))
            v = createIcon(iconSize, LEFT_SOLID, color, scaleSize(6, c));
        else if ("round".equals(c.style))
            v = createRoundIcon(iconSize, LEFT_ICON, color, scaleSize(6, c), scaleSize(2, c), scaleSize(10, c));
        else if ("label".equals(c.style))
            v = createLabel(getContext().getString(LEFT_NAV_LABEL), color, pad, scaleSize(4, c),
                createIconView(iconSize, LEFT_ICON, color, scaleSize(6, c), 0), false);
        else
            v = createIcon(iconSize, LEFT_ICON, color, scaleSize(6, c));
        // A fresh id is generated for each view, because render builds new views every time.
        v.setId(View.generateViewId());
        v.setOnClickListener(this::onLeftNavClick);
        return v;
    }

    private View createRightNav(NavConfig c, int color, int iconSize, int pad) {
        View v;
        if ("solid".equals(c.style))
            v = createIcon(iconSize, RIGHT_SOLID, color, scaleSize(6, c));
        else if ("round".equals(c.style))
            v = createRoundIcon(iconSize, RIGHT_ICON, color, scaleSize(6, c), scaleSize(2, c), scaleSize(10, c));
        else if ("label".equals(c.style))
            v = createLabel(getContext().getString(RIGHT_NAV_LABEL), color, pad, scaleSize(4, c),
                createIconView(iconSize, RIGHT_ICON, color, scaleSize(6, c), 0), true);
        else
            v = createIcon(iconSize, RIGHT_ICON, color, scaleSize(6, c));
        v.setId(View.generateViewId());
        v.setOnClickListener(this::onRightNavClick);
        return v;
    }

    /**
     * Without melrizoApp, the default style pads the main icon by 8 instead of 6, and the label
     * style pads its inner icon by 8.
     */
    private View createMainNav(NavConfig c, int color, int iconSize, int pad) {
        View v;
        // melrizoApp swaps in the ALT drawables. Its "round" style uses a plain icon, and its
        // "label" style uses a round icon with no text.
        if ("solid".equals(c.style))
            v = c.melrizoApp ? createIcon(iconSize, MAIN_SOLID_ALT, color, scaleSize(6, c))
                    : createIcon(iconSize, MAIN_SOLID, color, scaleSize(6, c));
        else if ("round".equals(c.style))
            v = c.melrizoApp ? createIcon(iconSize, MAIN_ROUND_ALT, color, scaleSize(6, c))
                    : createRoundIcon(iconSize, MAIN_ICON, color, scaleSize(6, c), scaleSize(2, c), scaleSize(12, c));
        else if ("label".equals(c.style))
            v = c.melrizoApp ? createRoundIcon(iconSize, MAIN_ICON_ALT, color, scaleSize(6, c), scaleSize(2, c), scaleSize(10, c))
                    : createLabel(getContext().getString(MAIN_NAV_LABEL), color, pad, scaleSize(4, c),
                        createIconView(iconSize, MAIN_ICON, color, scaleSize(8, c), 0), false);
        else
            v = createIcon(iconSize, c.melrizoApp ? MAIN_ICON_ALT : MAIN_ICON, color, c.melrizoApp ? scaleSize(6, c) : scaleSize(8, c));
        v.setId(View.generateViewId());
        v.setOnClickListener(this::onMainNavClick);
        return v;
    }

    /**
     * Each handler ignores the clicked view and only checks whether its listener is present.
     */
    private void onLeftNavClick(View v) { if (sideNavListener != null) sideNavListener.onLeftClick(); }
    private void onRightNavClick(View v) { if (sideNavListener != null) sideNavListener.onRightClick(); }
    private void onMainNavClick(View v) { if (navListener != null) navListener.onMainClick(); }

    /**
     * The ConstraintSet side codes are 3 top, 4 bottom, 6 start and 7 end. The code connects two
     * sides to the parent with a 10 dp margin and clears the opposite sides, so a position left
     * over from an earlier render cannot pin the view in place. The center positions connect both
     * start and end, which centers the bar horizontally. A null or unknown position acts as
     * top-right. This view needs an id and must be a direct child of parent.
     */
    private void applyPosition(String pos, ConstraintLayout parent) {
        ConstraintSet s = new ConstraintSet();
        // Cloning first keeps the parent's constraints for its other children when applyTo
        // rewrites the layout.
        s.clone(parent);
        int m = AppUtils.dpToPx(10);
        if ("top-left".equals(pos)) {
            s.connect(getId(), 6, parent.getId(), 6, m); s.connect(getId(), 3, parent.getId(), 3, m);
            s.clear(getId(), 7); s.clear(getId(), 4);
        } else if ("top-right".equals(pos)) {
            s.connect(getId(), 7, parent.getId(), 7, m); s.connect(getId(), 3, parent.getId(), 3, m);
            s.clear(getId(), 6); s.clear(getId(), 4);
        } else if ("bottom-left".equals(pos)) {
            s.connect(getId(), 6, parent.getId(), 6, m); s.connect(getId(), 4, parent.getId(), 4, m);
            s.clear(getId(), 7); s.clear(getId(), 3);
        } else if ("bottom-right".equals(pos)) {
            s.connect(getId(), 7, parent.getId(), 7, m); s.connect(getId(), 4, parent.getId(), 4, m);
            s.clear(getId(), 6); s.clear(getId(), 3);
        } else if ("top-center".equals(pos)) {
            s.connect(getId(), 6, parent.getId(), 6, m); s.connect(getId(), 7, parent.getId(), 7, m);
            s.connect(getId(), 3, parent.getId(), 3, m); s.clear(getId(), 4);
        } else if ("bottom-center".equals(pos)) {
            s.connect(getId(), 6, parent.getId(), 6, m); s.connect(getId(), 7, parent.getId(), 7, m);
            s.connect(getId(), 4, parent.getId(), 4, m); s.clear(getId(), 3);
        } else {
            s.connect(getId(), 7, parent.getId(), 7, m); s.connect(getId(), 3, parent.getId(), 3, m);
            s.clear(getId(), 6); s.clear(getId(), 4);
        }
        s.applyTo(parent);
    }

    /**
     * The steps run in this order: clear the old children, move the bar, restyle it, then build
     * fresh buttons. That makes it safe to call again with a new config.
     */
    public void render(NavConfig config, ConstraintLayout parent) {
        removeAllViews();
        String pos = config.iconPos;
        applyPosition(pos, parent);
        setBackgroundNav(config);

        int color = getTextColor(config);
        // in-page navigation decides whether the left and right arrows are created at all.
        boolean singleNav = config.inPageNav;
        int iconSize = getIconSize(config);
        int iconPad = getIconPadding(config);

        mainNavView = createMainNav(config, color, iconSize, iconPad);
        leftNavView = singleNav ? createLeftNav(config, color, iconSize, iconPad) : null;
        rightNavView = singleNav ? createRightNav(config, color, iconSize, iconPad) : null;

        // In the left corners the main button sits at the outer edge, followed by left and right.
        // Everywhere else the order is left, right, then main, so main ends up on the outer right
        // edge. The middle arrow gets horizontal margins to space the buttons. The cast holds
        // because every create helper sets LinearLayout params.
        if ("top-left".equals(pos) || "bottom-left".equals(pos)) {
            addView(mainNavView);
            if (leftNavView != null) {
                android.view.ViewGroup.MarginLayoutParams lp = (LayoutParams) leftNavView.getLayoutParams();
                lp.setMargins(scaleSize(6, config), 0, scaleSize(6, config), 0);
                addView(leftNavView, lp);
            }
            if (rightNavView != null) addView(rightNavView);
        } else {
            if (leftNavView != null) addView(leftNavView);
            if (rightNavView != null) {
                android.view.ViewGroup.MarginLayoutParams lp = (LayoutParams) rightNavView.getLayoutParams();
                lp.setMargins(scaleSize(6, config), 0, scaleSize(6, config), 0);
                addView(rightNavView, lp);
            }
            addView(mainNavView);
        }
    }

    public void setListeners(NavListener nl, SideNavListener snl) { navListener = nl; sideNavListener = snl; }

    /**
     * A disabled arrow ignores clicks and is drawn at half alpha. Calls before render, or when
     * in-page navigation is off, change nothing. The main button is never disabled here.
     */
    public void setEnabledStates(boolean leftEnabled, boolean rightEnabled) {
        if (rightNavView != null) { rightNavView.setEnabled(rightEnabled); rightNavView.setAlpha(rightEnabled ? 1f : 0.5f); }
        if (leftNavView != null) { leftNavView.setEnabled(leftEnabled); leftNavView.setAlpha(leftEnabled ? 1f : 0.5f); }
    }
}
