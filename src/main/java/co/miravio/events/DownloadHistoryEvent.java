/*
 * Event carrying a list of BrowserDownload records; the constructor stores the list reference and
 * the getter returns that same reference.
 */
package co.miravio.events;

import co.miravio.database.model.BrowserDownload;

import java.util.List;

public class DownloadHistoryEvent
{
    private List<BrowserDownload> downloads;

    public DownloadHistoryEvent(List<BrowserDownload> downloads)
    {
        this.downloads = downloads;
    }

    public List<BrowserDownload> getDownloads()
    {
        return downloads;
    }
}
