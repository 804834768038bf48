/*
 * Holds the outcome of one standalone slide load: either a list of slides or an error. The private
 * constructor leaves ofList and ofError as the only way to build one. The three empty exception
 * types mark the failure kinds that the view model turns into messages.
 */
package com.melrizo.player.view.displaystandalone;

import java.util.List;

public class DisplayStandaloneSlideData {
    public final List dataList;
    public final Exception error;

    public static class NoSDCard extends Exception {}

    public static class MultipleSDCard extends Exception {}

    public static class FileNotFound extends Exception {}

    public static DisplayStandaloneSlideData ofError(Exception e) {
        return new DisplayStandaloneSlideData(null, e);
    }

    public static DisplayStandaloneSlideData ofList(List list) {
        return new DisplayStandaloneSlideData(list, null);
    }

    /**
     * ofList sets only the list and ofError sets only the error. The view model checks the error
     * first.
     */
    private DisplayStandaloneSlideData(List list, Exception e) {
        dataList = list;
        error = e;
    }

    @Override
    public String toString() {
        return "DisplayLocalSlideData{" +
            "dataList=" + dataList +
            ", error=" + error +
            '}';
    }
}
