/*
 * Downloads a document asset and returns its pages as files in a PagedResult. When the asset lists
 * page keys, each page is downloaded separately. Otherwise the whole document is downloaded and
 * rendered locally with PdfRenderer into one PNG per page. Both paths poll the shared emitter and
 * report through the base listener, which also gets onPageStart before each page is rendered.
 */
package download;

import io.reactivex.rxjava3.core.SingleEmitter;

import android.content.Context;
import android.graphics.Bitmap;

import com.melrizo.player.App;
import com.melrizo.player.util.PdfRenderer;
import com.melrizo.player.vo.Assets;

import api.ApiService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DocumentAssetTask extends AssetTask {
    private final Context context;
    private final ApiService documentCache;

    public DocumentAssetTask(Assets assets,
                             SingleEmitter token,
                             boolean trackUsage,
                             TaskListener listener) {
        super(token, trackUsage, listener, assets);
        // The Context and ApiService come from the App singleton and are only handed to
        // PdfRenderer.
        this.context = App.getInstance().getApplicationContext();
        this.documentCache = App.getInstance().apiService;
    }

    /**
     * A cached or freshly downloaded file is rendered. The status becomes 2 when every page is
     * written and 3 otherwise, so a cached result (1) is reported as 2. With no file on disk, the
     * download's own status is passed on and pages is null.
     */
    private PagedResult loadDownloaded() {
        final DownloadResult result = downloadAsset();
        final File file = result.file;
        if (file != null && file.exists()) {
            final PageFiles pages = renderPages(file);
            return new PagedResult(pages.complete ? 2 : 3, pages.files, file);
        } else {
            return new PagedResult(result.status, null, null);
        }
    }

    /**
     * Downloads the page keys in order from the asset's bucket. The status starts at 2 and each
     * page ending in 3 or 4 overwrites it, so the last such failure wins; statuses 2, 4, 3 give 3.
     * Failed pages still add their null file, which keeps list positions aligned with page
     * numbers.
     */
    private PagedResult downloadPages(List awss3Pages) {
        final List pages = new ArrayList();
        int status = 2;

        for (Object obj : awss3Pages) {
            final String awss3Page = (String) obj;
            final DownloadResult result = downloadFromBucket(awss3Page, assets.bucket);

            if (result.status == 4 || result.status == 3) {
                status = result.status;
            }

            pages.add(result.file);
        }

        return new PagedResult(status, pages, null);
    }

    private PageFiles renderPages(File file) {
        final List files = new ArrayList();
        PdfRenderer renderer = null;
        boolean isComplete = false;

        try {
            renderer = new PdfRenderer(context, documentCache, file.getAbsolutePath());
            final int count = renderer.getPageCount();
            // Set only after the page count is read, so a failure opening the document leaves it
            // false.
            isComplete = true;

            for (int i = 0; i < count; i++) {
                // Cancellation stops rendering early and returns the pages handled so far.
                if (token.isDisposed()) {
                    break;
                }
                // Page i is stored beside the document as its path plus "_i"; an existing page
                // file is reused without rendering.
                final String pagePath = file.getAbsolutePath() + "_" + i;
                final File pageFile = new File(pagePath);
                boolean isSuccess = false;

                if (pageFile.exists()) {
                    isSuccess = true;
                } else {
                    if (listener != null) {
                        listener.onPageStart();
                    }

                    Bitmap bitmap = null;

                    try {
                        bitmap = renderer.renderPage(i);

                        if (bitmap != null) {
                            // Writing to a "_temp" file and then renaming keeps a partly written
                            // PNG from appearing under the page's final name.
                            File tempFile = new File(pagePath + "_temp");

                            try (FileOutputStream out = new FileOutputStream(tempFile)) {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.flush();
                                out.close();

                                final File finalFile = new File(pagePath);
                                isSuccess = finalFile.exists() || tempFile.renameTo(finalFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } finally {
                        try {
                            if (bitmap != null) {
                                // Recycling frees the bitmap's pixel memory after each page, so
                                // only one page bitmap is held at a time.
                                bitmap.recycle();
                            }
                        } catch (Exception e2) {
                            // Recycle error
                        }
                    }
                }

                // The page file is listed even when rendering failed; isComplete records the
                // failure.
                files.add(pageFile);

                if (!isSuccess) {
                    isComplete = false;
                }
            }
        } catch (Exception e) {
            isComplete = false;
        } finally {
            try {
                if (renderer != null) {
                    renderer.close();
                }
            } catch (Exception e2) {
                // Renderer close error
            }
        }

        return new PageFiles(files, isComplete);
    }

    @Override
    public PagedResult execute() {
        if (assets.docPages != null && assets.docPages.size() > 0) {
            return downloadPages(assets.docPages);
        } else {
            return loadDownloaded();
        }
    }

    private static class PageFiles {
        final List files;
        final boolean complete;

        private PageFiles(List files, boolean complete) {
            this.files = files;
            this.complete = complete;
        }
    }
}
