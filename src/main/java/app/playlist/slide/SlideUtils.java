/*
 * Static helpers for slide playback: build a fragment per slide data type, pad or cut a slide list
 * to the play-every count, pick the start position from sync time, a resume record or the first
 * slide, work out remaining time for a scheduled page, and reshuffle slides. resolvePosition picks
 * among sync play, resume and the default and calls prepare on its result. positionForSyncPlay
 * serves both resolvePosition and the schedule helpers.
 */
package app.playlist.slide;

import android.view.animation.Interpolator;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.slide.AdvancedWebSlideFragment;
import app.slide.BlankSlideFragment;
import app.slide.ImageSlideFragment;
import app.slide.ImageSlideFragment2;
import app.slide.NativeWebSlideFragment;
import app.slide.PdfSlideFragment;
import app.slide.RtspStreamSlideFragment;
import app.slide.StandaloneVideoSlideFragment;
import app.slide.VideoSlideFragment;
import app.slide.VideoStreamSlideFragment;
import app.slide.VimeoSlideFragment;
import app.slide.YoutubeWebSlideFragment;
import plan.PlayPlan;
import resume.ResumeStore;
import app.splitscreen.SplitScreenFragment;
import com.melrizo.player.App;
import com.melrizo.player.view.slide.data.AdvancedWebSlideData;
import com.melrizo.player.view.slide.data.BlankSlideData;
import com.melrizo.player.view.slide.data.ImageSlideData;
import com.melrizo.player.view.slide.data.NativeWebSlideData;
import com.melrizo.player.view.slide.data.PdfSlideData;
import com.melrizo.player.view.slide.data.RtspStreamSlideData;
import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.view.slide.data.SplitScreenSlideData;
import com.melrizo.player.view.slide.data.StandaloneImageSlideData;
import com.melrizo.player.view.slide.data.StandaloneVideoSlideData;
import com.melrizo.player.view.slide.data.SubPlaylistSlideData;
import com.melrizo.player.view.slide.data.VideoSlideData;
import com.melrizo.player.view.slide.data.VideoStreamSlideData;
import com.melrizo.player.view.slide.data.VimeoSlideData;
import com.melrizo.player.view.slide.data.YoutubeWebSlideData;
import com.melrizo.player.vo.DisplayData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SlideUtils {
    /**
     * Checks run in order and the first matching type wins, so data that is an instance of several
     * listed classes gets the earliest fragment; sub-playlist slides recurse on the slide they
     * wrap, and an unknown type throws.
     */
    public static Fragment createFragment(int playlistPosition, int slideIndex, SlideData data) {
        if (data instanceof StandaloneImageSlideData)
            return ImageSlideFragment2.newInstance((StandaloneImageSlideData) data, playlistPosition, slideIndex);

        if (data instanceof StandaloneVideoSlideData)
            return StandaloneVideoSlideFragment.newInstance((StandaloneVideoSlideData) data, playlistPosition, slideIndex);

        if (data instanceof ImageSlideData)
            return ImageSlideFragment.newInstance((ImageSlideData) data, playlistPosition, slideIndex);

        if (data instanceof VideoSlideData)
            return VideoSlideFragment.newInstance((VideoSlideData) data, playlistPosition, slideIndex);

        if (data instanceof PdfSlideData)
            return PdfSlideFragment.newInstance((PdfSlideData) data, playlistPosition, slideIndex);

        if (data instanceof VimeoSlideData)
            return VimeoSlideFragment.create((VimeoSlideData) data, playlistPosition, slideIndex);

        if (data instanceof NativeWebSlideData)
            return NativeWebSlideFragment.newInstance((NativeWebSlideData) data, playlistPosition, slideIndex);

        if (data instanceof AdvancedWebSlideData)
            return AdvancedWebSlideFragment.newInstance((AdvancedWebSlideData) data, playlistPosition, slideIndex);

        if (data instanceof SplitScreenSlideData)
            return SplitScreenFragment.newInstance(((SplitScreenSlideData) data).splitScreenAsset, false, playlistPosition);

        if (data instanceof VideoStreamSlideData)
            return VideoStreamSlideFragment.newInstance((VideoStreamSlideData) data, playlistPosition, slideIndex);

        if (data instanceof RtspStreamSlideData) {
            return RtspStreamSlideFragment.newInstance((RtspStreamSlideData) data, playlistPosition, slideIndex);
        }

        if (data instanceof YoutubeWebSlideData)
            return YoutubeWebSlideFragment.newInstance((YoutubeWebSlideData) data, playlistPosition, slideIndex);

        if (data instanceof SubPlaylistSlideData) {
            SubPlaylistSlideData subSlideData = (SubPlaylistSlideData) data;
            return createFragment(playlistPosition, slideIndex, subSlideData.wrappedSlide);
        }

        if (data instanceof BlankSlideData) {
            return BlankSlideFragment.newInstance((BlankSlideData) data, playlistPosition, slideIndex);
        }

        throw new RuntimeException("Not support " + data.getClass().getName());
    }

    public static List<SlideData> trimSlides(DisplayData displayData, List<SlideData> originalSlides, int playEveryCount) {
        int size = originalSlides.size();
        // An empty list or one already of the right length is returned as is, not copied.
        if (size == 0 || size == playEveryCount) return originalSlides;

        List<SlideData> trimmed;
        if (size > playEveryCount) {
            // subList is a view over the original list, so later changes to either show in the
            // other.
            trimmed = originalSlides.subList(0, playEveryCount);
        } else {
            trimmed = new ArrayList<>();
            int index = 0;
            while (index < playEveryCount) {
                // Padding: 2 slides and a count of 4 give both slides followed by two blank slides
                // built from displayData.
                SlideData slide = index < size
                        ? originalSlides.get(index)
                        : new BlankSlideData(displayData);
                trimmed.add(slide);
                ++index;
            }
        }
        return trimmed;
    }

    public static SlidePosition defaultPosition(List<SlideData> sl) {
        SlideData first = sl != null && sl.size() > 0 ? sl.get(0) : null;
        // A null or empty list gives index 0 with no slide data.
        return new SlidePosition(0, 0, first);
    }

    // Reads the pager's static scroll interpolator via reflection; returns null when it is not accessible.
    public static Interpolator getScrollInterpolator() {
        Interpolator interpolator = null;
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("sInterpolator");
            scrollerField.setAccessible(true);
            interpolator = (Interpolator) scrollerField.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return interpolator;
    }

    public static SlidePosition resumePosition(ResumeStore resumeStore, DisplayData displayData, List<SlideData> sl) {
        // Looked up by playlist id; no record or an out-of-range index leaves null, so the caller
        // falls back to the default.
        ResumeRecord resumeRecord = resumeStore.getRecord(displayData.playlist._id);
        int size = sl.size();
        SlidePosition resumePos = null;
        if (resumeRecord != null) {
            int slideIndex = resumeRecord.slideIndex;
            if (slideIndex >= 0 && slideIndex < size) {
                long offset = resumeRecord.offset;
                SlideData slide = sl.get(slideIndex);
                // Resumes inside the slide only if at least 4 s remain: with duration 10000,
                // offset 5000 resumes at 5000, offset 500 rounds to 0, and offset 7000 moves to
                // the next slide at 0, or gives null if it was the last.
                if (offset <= slide.getPlayDuration() - 4000) {
                    offset = (offset < 1000) ? 0 : offset;
                    resumePos = new SlidePosition(slideIndex, offset, slide);
                } else {
                    ++slideIndex;
                    if (slideIndex < size) {
                        slide = sl.get(slideIndex);
                        resumePos = new SlidePosition(slideIndex, 0, slide);
                    }
                }
            }
        }
        return resumePos;
    }

    public static SlidePosition resolvePosition(ResumeStore resumeStore,
                                               DisplayData displayData,
                                               long offset,
                                               List<SlideData> slides) {
        SlidePosition position = null;
        if (slides != null && !slides.isEmpty()) {
            // Sync play takes precedence; if it gives null, the default is used and resume is not
            // tried.
            boolean syncPlay = displayData.deviceData.syncPlay;
            if (syncPlay) {
                position = positionForSyncPlay(offset, slides);
            } else if (displayData.isResumeOnNext()) {
                position = resumePosition(resumeStore, displayData, slides);
            }
        }

        if (position == null) {
            position = defaultPosition(slides);
        }

        // prepare runs on every returned position, including the default.
        position.prepare();
        return position;
    }

    // For sync play
    private static SlidePosition positionForSyncPlay(long offset, List<SlideData> sl) {
        if (sl.isEmpty() || offset <= 0) return null;
        // Current time within one cycle of the playlist
        long rolledOffset = App.getInstance().getTrueTimeMillis() % offset;
        int size = sl.size();
        long loc = 0;
        for (int i = 0; i < size; ++i) {
            SlideData dt = sl.get(i);
            long duration = dt.getPlayDuration();
            // Walks cumulative durations: with durations 3000 and 4000 and rolledOffset 5000,
            // slide 0 fails (5000 is not under 3000), then anchor 2000 picks slide 1 at 2000 ms.
            long anchor = rolledOffset - loc;
            anchor = anchor < 0 ? 0 : anchor;
            if (anchor < duration) {
                return new SlidePosition(i, anchor, dt);
            }
            loc += duration;
        }
        // Reached when the durations sum to no more than the rolled offset.
        return null;
    }

    public static SlidePosition positionFromSchedule(PlayPlan schedule) {
        List<SlideData> slides = schedule != null ? schedule.slides : null;
        // The schedule's time serves as the cycle length.
        return slides != null ? positionForSyncPlay(schedule.time, slides) : null;
    }

    public static Long getRemainingDuration(PlayPlan schedule,
                                            int slideCount,
                                            int page,
                                            SlideData slide) {
        SlidePosition initPos = positionFromSchedule(schedule);
        if (initPos == null) return null;

        Long remain;
        long remainTime;
        // On the page holding the sync position, its offset is set as the slide's resume point and
        // the rest of that slide's time is returned.
        if (initPos.index == page) {
            slide.resumePosition = initPos.offset;
            remain = initPos.getRemainingTime();
        } else if (slideCount <= 1) {
            remain = null;
        } else {
            // Page 0's predecessor wraps to the last page.
            int prev = (page == 0) ? slideCount - 1 : page - 1;
            remainTime = initPos.getRemainingTime();
            boolean remainTimeWithAhead = initPos.index == prev && remainTime < 1000;
            // Less than a second left on the previous slide: add it to this slide's duration.
            remain = remainTimeWithAhead ? slide.getPlayDuration() + remainTime : -1;
        }
        // null means no schedule position or a list of one page or fewer; -1 means the sync
        // position is on another page with nothing carried over.
        return remain;
    }

    // Reshuffles up to five times so that the new edge element differs from the old opposite edge.
    public static void shuffleAvoidingEnds(int dir, List<SlideData> ls) {
        int num = ls.size();
        // Two or fewer slides are left as they are.
        if (num <= 2) return;
        SlideData firstElem = ls.get(0);
        SlideData lastElem = ls.get(num - 1);
        boolean secondTheSame;
        int i = 0;
        do {
            Collections.shuffle(ls);
            // Compared by identity: going backward the new last must not be the old first, going
            // forward the new first must not be the old last, so the slide across the seam is not
            // repeated; after five tries the last shuffle stands.
            secondTheSame = (dir == -1 && ls.get(num - 1) == firstElem) ||
                    (dir == 1 && ls.get(0) == lastElem);
            i += 1;
        } while (secondTheSame && i < 5);
    }
}
