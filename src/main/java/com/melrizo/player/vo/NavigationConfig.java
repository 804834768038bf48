/*
 * Serializable holder of navigation display settings, used through its public fields.
 */
package com.melrizo.player.vo;

import java.io.Serializable;

public class NavigationConfig implements Serializable {
    public Boolean inPageNav;
    public String  iconPos;

    public String style;
    public String backgroundColor;
    public String iconBackgroundColorType;
    public String iconBackgroundColor;
    public String fontSizeType;
    public float  fontSize;
    /**
     * Starts at -1, not 0, so an opacity that was never assigned can be told apart from a real 0.
     */
    public float  opacity = -1;
}
