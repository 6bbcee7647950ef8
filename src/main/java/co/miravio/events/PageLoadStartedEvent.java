/*
 * Event carrying one URL string, set in the constructor and read through getUrl.
 */
package co.miravio.events;

public class PageLoadStartedEvent
{
    private String url;

    public PageLoadStartedEvent(String url)
    {
        this.url = url;
    }

    public String getUrl()
    {
        return url;
    }
}
