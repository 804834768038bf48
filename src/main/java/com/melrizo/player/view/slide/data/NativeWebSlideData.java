/*
 * Web slide with two construction paths: one passes only a Vimeo web value, the other passes
 * script text and a secret, and each leaves the other inputs null in the base.
 */
package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

public class NativeWebSlideData extends WebSlideData {
    public NativeWebSlideData(DisplayData displayData, Assets item, String vimeoVideoWeb) {
        super(displayData, item, null, null, vimeoVideoWeb);
    }

    public NativeWebSlideData(DisplayData displayData, Assets item, String js, String secretTwoFADecrypt) {
        super(displayData, item, js, secretTwoFADecrypt, null);
    }
}
