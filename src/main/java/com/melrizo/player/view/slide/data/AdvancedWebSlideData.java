package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

/**
 * Web slide for the advanced web view, with an optional script and 2FA secret.
 */
public class AdvancedWebSlideData extends WebSlideData {
    public AdvancedWebSlideData(DisplayData displayData, Assets item, String js, String secretTwoFADecrypt) {
        super(displayData, item, js, secretTwoFADecrypt, null);
    }
}
