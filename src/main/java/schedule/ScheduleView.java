package schedule;

/**
 * A screen that plays scheduled content.
 */
public interface ScheduleView {
    /**
     * Told when the schedule in force changed, so the content shown is refreshed.
     */
    interface RefreshListener {
        void onRefreshView();
    }
}
