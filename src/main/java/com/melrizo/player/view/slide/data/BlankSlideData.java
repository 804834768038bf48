/*
 * Slide with no asset content: it passes an empty Assets to the base and always lasts a fixed 4000
 * ms.
 */
package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

public class BlankSlideData extends SlideData {
    public BlankSlideData(DisplayData displayData) {
        super(displayData, Assets.empty());
    }

    @Override
    protected long getBaseDuration() {
        return 4000;
    }
}
