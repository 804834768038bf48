package resume;

import app.playlist.slide.ResumeRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * Where each playlist stopped (slide index and time into it) and where each of its assets stopped,
 * kept while the app runs, for resume-on-next-play.
 */
public class ResumeStore {
    private final Map<String, ResumeRecord> records = new HashMap<>();
    private final Map<String, Long> positions = new HashMap<>();

    public synchronized void save(String playlistId, int index, long elapsed) {
        records.put(playlistId, new ResumeRecord(index, elapsed));
    }

    public synchronized ResumeRecord getRecord(String playlistId) {
        return records.get(playlistId);
    }

    public synchronized void savePosition(String playlistId, String assetId, long position) {
        positions.put(playlistId + "/" + assetId, position);
    }

    public synchronized Long getPosition(String playlistId, String assetId) {
        return positions.get(playlistId + "/" + assetId);
    }

    public synchronized void clear() {
        records.clear();
        positions.clear();
    }
}
