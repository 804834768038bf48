/*
 * Queries the Android MediaStore for images or videos whose stored path starts with a folder path.
 * It keeps only files whose parent directory equals that path and asks a subclass to turn each one
 * into slide data. The two nested finders share folderPath and isInFolder: the LIKE prefix query
 * narrows the rows and isInFolder drops files in subfolders. If the query throws, the slides
 * collected so far are returned.
 */
package slide.factory;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.melrizo.player.view.slide.data.SlideData;

import java.io.File;
import java.util.ArrayList;

/**
 * A helper class to find media files from system MediaStore.
 * Only files directly inside the folder are taken.
 */
public abstract class LocalMediaFinder {

    /**
     * The parent path must equal folderPath exactly as strings, so folderPath has to be given
     * without a trailing separator, because File.getParent omits one.
     */
    protected boolean isInFolder(File file) {
        String parent = file.getParent();
        return parent != null && parent.equals(folderPath);
    }

    public static abstract class LocalImageFinder extends LocalMediaFinder {

        public LocalImageFinder(String folderPath) {
            super(folderPath);
        }

        public ArrayList<SlideData> findImages(Context context) {
            ArrayList<SlideData> slides = new ArrayList<>();
            String[] proj = {MediaStore.Images.Media.DATA};
            // The LIKE prefix also matches sibling folders such as "/media/pics2" for
            // "/media/pics", and any '%' or '_' inside folderPath acts as a wildcard; isInFolder
            // removes those extra rows.
            String selection = MediaStore.Images.Media.DATA + " like ?";
            String[] selectionArgs = {folderPath + "%"};

            try {
                Cursor cursor = context.getContentResolver()
                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                proj, selection, selectionArgs, null);
                // A null cursor leaves the list empty.
                if (cursor != null) {
                    try {
                    // getColumnIndexOrThrow throws if the column is absent; the finally block
                    // still closes the cursor, and the outer catch turns the failure into an empty
                    // result.
                    final int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                    while (cursor.moveToNext()) {
                        String absolutePathOfImage = cursor.getString(dataIndex);
                        File file = new File(absolutePathOfImage);
                        // Slides are created in cursor order with no sort order requested; callers
                        // sort them if needed.
                        if (isInFolder(file)) {
                            slides.add(createImageSlide(file));
                        }
                    }

                    } finally {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                // do nothing
            }


            return slides;
        }

        protected abstract SlideData createImageSlide(File file);
    }

    public static abstract class LocalVideoFinder extends LocalMediaFinder {

        public LocalVideoFinder(String folderPath) {
            super(folderPath);
        }

        public ArrayList<SlideData> findVideos(Context context) {
            ArrayList<SlideData> slides = new ArrayList<>();
            // Duration is projected alongside the path so that each video's length comes from the
            // same row.
            String[] proj = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
            String selection = MediaStore.Video.Media.DATA + " like ?";
            String[] selectionArgs = {folderPath + "%"};

            try {
                Cursor cursor = context.getContentResolver()
                        .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                proj, selection, selectionArgs, null);
                if (cursor != null) {
                    try {
                    final int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                    final int durationIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);

                    while (cursor.moveToNext()) {
                        String absolutePathOfVideo = cursor.getString(dataIndex);
                        // The duration is read as a long and passed unchanged to createVideoSlide.
                        long duration = cursor.getLong(durationIndex);

                        File file = new File(absolutePathOfVideo);
                        if (isInFolder(file)) {
                            slides.add(createVideoSlide(file, duration));
                        }
                    }

                    } finally {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                // do nothing
            }


            return slides;
        }

        protected abstract SlideData createVideoSlide(File file, long duration);
    }

    /**
     * Set once in the constructor and used both as the LIKE prefix and for the exact parent match.
     */
    public final String folderPath;

    public LocalMediaFinder(String folderPath) {
        this.folderPath = folderPath;
    }

}
