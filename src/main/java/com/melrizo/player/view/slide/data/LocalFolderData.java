/*
 * Folder slide that stands for a list of child items: expand returns that list in place of the
 * slide itself, and its own base duration is zero.
 */
package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import java.util.List;

public class LocalFolderData extends SlideData {
    private final List folderItems;

    public LocalFolderData(DisplayData displayData, Assets assets, List items) {
        super(displayData, assets);
        this.folderItems = items;
    }

    @Override
    public List expand() {
        return folderItems;
    }

    @Override
    protected long getBaseDuration() {
        return 0;
    }
}
