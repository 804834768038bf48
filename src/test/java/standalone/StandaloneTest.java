/*
 * Runs the standalone fragment through the base test's activity, with a shadow context whose
 * getExternalFilesDirs gives the test's own folder list. The first entry stands for the primary
 * storage and any further entries for cards. The single test steps the list through no card, two
 * cards, one empty card and one card with two images. After each failed look it moves the clock on
 * by lookAgain and checks the message view, then checks the slides alternate every 10 s.
 */
package standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.melrizo.player.R;
import com.melrizo.player.view.display.DisplayTestBase;
import com.melrizo.player.vo.DisplayStandaloneData;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Standalone mode: the files of the one storage card play in turn; without a card, with
 * several cards or without a file, the mode says so and looks again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi", shadows = StandaloneTest.StorageCards.class)
public class StandaloneTest extends DisplayTestBase {

    /**
     * The app's folders on the primary storage and on each inserted card.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class StorageCards extends ShadowContextImpl {
        /**
         * Static so that the shadow, created by Robolectric, sees what the test sets; while null,
         * the default folders are used.
         */
        static File[] dirs;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            return dirs != null ? dirs : super.getExternalFilesDirs(type);
        }
    }

    /**
     * Builds the app's files folder under a volume root base/name and creates it so the folder
     * exists.
     */
    private static File card(File base, String name) {
        File dir = new File(base, name + "/Android/data/com.melrizo.player/files");
        dir.mkdirs();
        return dir;
    }

    @Test
    public void playsTheFilesOfTheCardOrSaysWhyNot() throws Exception {
        File base = Files.createTempDirectory("storage").toFile();
        File primary = card(base, "emulated");
        // Only the primary storage is present, so no card is found.
        StorageCards.dirs = new File[]{primary};
        activity.showContent(false, new DisplayStandaloneData(), null);
        idle();
        StandaloneFragment standalone = (StandaloneFragment) activity.getSupportFragmentManager().findFragmentByTag("MainPlayerTag");
        // The message is the third child of the fragment's root view, so this depends on the
        // layout's child order.
        TextView message = (TextView) ((android.view.ViewGroup) standalone.getView()).getChildAt(2);
        advance(100);
        assertEquals(activity.getString(R.string.NO_SD_CARD), message.getText().toString());
        assertTrue(message.isShown());

        File card = card(base, "card");
        // The primary storage and two cards give the several-cards message.
        StorageCards.dirs = new File[]{primary, card, card(base, "card2")};
        lookAgain();
        assertEquals(activity.getString(R.string.MULTIPLE_SD_CARDS), message.getText().toString());

        // One card whose folders hold no file gives the file-not-found message.
        StorageCards.dirs = new File[]{primary, card};
        lookAgain();
        assertEquals(activity.getString(R.string.FILE_NOT_FOUND), message.getText().toString());

        // The images go in the card's volume root base/card, not in its app folder.
        File root = new File(base, "card");
        Files.copy(new File("stubs/server/data/files/sample.png").toPath(), new File(root, "1.png").toPath());
        Files.copy(new File("stubs/server/data/files/sample.png").toPath(), new File(root, "2.png").toPath());
        lookAgain();
        // Waits instead of advancing a fixed time, since the first slide may take longer to come
        // up.
        waitFor(() -> "1.png".equals(title(standalone)));
        assertTrue(!message.isShown());
        // Each image shows for 10 s, so after two steps the list wraps back to 1.png.
        advance(10_000);
        assertEquals("2.png", title(standalone));
        advance(10_000);
        assertEquals("1.png", title(standalone));
    }

    /**
     * The mode looks again 4 s after a failed look.
     */
    private void lookAgain() {
        // 4 s for the next look to start, and 100 ms more for it to finish.
        advance(4_000);
        advance(100);
    }

    private static String title(StandaloneFragment standalone) {
        // The player name is "Standalone: " followed by the file name, so cutting the prefix
        // leaves the name.
        return standalone.getPlayerName().substring("Standalone: ".length());
    }
}
