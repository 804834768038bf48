/*
 * Feeds test-download callbacks into the view model: onStart stamps transferStart and each
 * onProgress publishes a TransferProgress timed from it.
 */
package app.connectivity;

class TestDownloadListener implements download.ProgressListener {
    final ConnectivityViewModel viewModel;
    TestDownloadListener(ConnectivityViewModel vm) {
        viewModel = vm;
    }

    @Override
    public void onProgress(float progress, long downloadedBytes, long totalBytes) {
        // Example: start at 1000 ms and a callback at 3500 ms give elapsedMillis 2500.
        TransferProgress pr = new TransferProgress(
                System.currentTimeMillis() - viewModel.getTransferStart(), progress, totalBytes);
        viewModel.downloadProgress.set(pr);
    }

    @Override
    public void onStart() {
        viewModel.setTransferStart(System.currentTimeMillis());
    }
}
