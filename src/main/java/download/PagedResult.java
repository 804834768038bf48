/*
 * A download result that also carries the list of page files for a document.
 */
package download;

import java.io.File;
import java.util.List;

public class PagedResult extends DownloadResult {
    public final List pages;

    public PagedResult(int status, List pages, File file) {
        super(status, file);
        this.pages = pages;
    }
}
