/*
 * Declares a factory that, given a start DateTime, returns a LongCursor of long values.
 */
package app.series;

import org.dmfs.rfc5545.DateTime;

public interface SeriesFactory {
    LongCursor createCursor(DateTime start);
}
