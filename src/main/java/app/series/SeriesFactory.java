package app.series;

import point.SeriesPoint;

public interface SeriesFactory {
    /**
     * Series calls this twice per iterator, once per factory, with the same start.
     */
    LongCursor createCursor(SeriesPoint start);
}
