/*
 * Event carrying one BrowserDownload; DownloadHistoryFragment receives it and updates its list
 * when the download passes its filter.
 */
package co.miravio.events;

import co.miravio.database.model.BrowserDownload;

public class DownloadStatusChangeEvent
{
    private BrowserDownload download;

    public DownloadStatusChangeEvent(BrowserDownload download)
    {
        this.download = download;
    }

    public BrowserDownload getDownload()
    {
        return download;
    }
}
