package app.series;

import cursor.MergedCursor;
import factories.Factories;
import java.util.Iterator;
import point.SeriesPoint;

public final class Series implements Iterable<SeriesPoint> {
    private final SeriesPoint start;
    private final SeriesFactory firstFactory;
    private final SeriesFactory secondFactory;

    /**
     * Factories.DEFAULT supplies the second cursor source.
     */
    public Series(SeriesPoint start, SeriesFactory firstFactory) {
        this(start, firstFactory, Factories.DEFAULT);
    }

    public Series(SeriesPoint start, SeriesFactory firstFactory, SeriesFactory secondFactory) {
        this.start = start;
        this.firstFactory = firstFactory;
        this.secondFactory = secondFactory;
    }

    /**
     * Each call builds new cursors, so every iteration begins again from start.
     */
    @Override
    public Iterator<SeriesPoint> iterator() {
        // Both factories' cursors are combined into one stream of values.
        MergedCursor cursor = new MergedCursor(
                firstFactory.createCursor(this.start),
                secondFactory.createCursor(this.start)
        );

        return new Iterator<SeriesPoint>() {
            @Override
            public boolean hasNext() {
                return cursor.hasNext();
            }

            @Override
            public SeriesPoint next() {
                // Only the long value comes from the cursor, so every point keeps the start's
                // base.
                SeriesPoint value = new SeriesPoint(start.getBase(), cursor.next());

                // Each point follows the start's orientation.
                return start.isReversed() ? value.reversed() : value;
            }
        };
    }
}
