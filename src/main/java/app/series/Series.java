/*
 * Wraps a recurrence rule and its start so they can be iterated as DateTime occurrences, with each
 * iterator() call building a new rule iterator from the start and adapting it to Iterator.
 */
package app.series;

import java.util.Iterator;

import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.recur.RecurrenceRule;
import org.dmfs.rfc5545.recur.RecurrenceRuleIterator;

/**
 * The occurrences of a recurrence rule from a start, in order.
 */
public final class Series implements Iterable<DateTime> {
    private final DateTime start;
    private final RecurrenceRule rule;

    public Series(DateTime start, RecurrenceRule rule) {
        this.start = start;
        this.rule = rule;
    }

    @Override
    public Iterator<DateTime> iterator() {
        // Created per call, so two iterations over one Series never share a position.
        RecurrenceRuleIterator cursor = rule.iterator(start);

        return new Iterator<DateTime>() {
            @Override
            public boolean hasNext() {
                return cursor.hasNext();
            }

            @Override
            public DateTime next() {
                // The adapter leaves remove unoverridden, so calling it throws
                // UnsupportedOperationException.
                return cursor.nextDateTime();
            }
        };
    }
}
