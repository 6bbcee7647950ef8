/*
 * Models one browser download: the fields that are stored, transient progress values, and a status
 * enum. Rows read from the database arrive through the String-status constructor, which parses the
 * stored name. BrowserDownloadBuilder assembles new downloads and fills in a random id when none
 * is set.
 */
package co.miravio.database.model;

import java.io.File;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@Getter
public class BrowserDownload {
  private String id;
  private long timestamp;
  private String url;
  private String downloadFolder;
  private String downloadFilename;
  private String mimeType;
  private long size;
  private BrowserDownloadStatus status;

  // Ephemeral state
  @Setter private long downloadedBytes = -1;
  /**
   * The constructors never set these two fields and DownloadsDatabase never writes them, so they
   * hold -1 and NaN until a setter runs.
   */
  @Setter private double bytesPerSecond = Double.NaN;

  /**
   * Parses status with valueOf, so it must exactly match a constant name such as "COMPLETE"; null
   * or any other text throws.
   */
  public BrowserDownload(
      String id,
      long timestamp,
      String url,
      String downloadFolder,
      String downloadFilename,
      String mimeType,
      long size,
      String status) {
    this(
        id, timestamp, url, downloadFolder, downloadFilename, mimeType, size,
        BrowserDownloadStatus.valueOf(status)
    );
  }

  public BrowserDownload(
      String id,
      long timestamp,
      String url,
      String downloadFolder,
      String downloadFilename,
      String mimeType,
      long size,
      BrowserDownloadStatus status) {
    this.id = id;
    this.timestamp = timestamp;
    this.url = url;
    this.downloadFolder = downloadFolder;
    this.downloadFilename = downloadFilename;
    this.mimeType = mimeType;
    this.size = size;
    this.status = status;
  }

  /**
   * Joins folder and filename as parent and child, so folder "/sdcard/Download" and filename
   * "a.pdf" give "/sdcard/Download/a.pdf".
   */
  public File getLocalFile() {
    return new File(getDownloadFolder(), getDownloadFilename());
  }

  public void setSize(long size) {
    this.size = size;
  }

  public void setStatus(BrowserDownloadStatus status) {
    this.status = status;
  }

  public void setMimetype(String mimetype) {
    this.mimeType = mimetype;
  }

  public boolean isComplete() {
    return this.status == BrowserDownloadStatus.COMPLETE;
  }

  /**
   * DownloadsDatabase stores these by name, so renaming a constant stops rows already stored under
   * the old name from parsing; clearHistory treats CANCELLED, COMPLETE and ERROR as finished.
   */
  public enum BrowserDownloadStatus {
    PENDING,
    RUNNING,
    PAUSED,
    CANCELLED,
    COMPLETE,
    ERROR
  }

  /**
   * Unset fields keep Java defaults: null for the strings and the status, zero for timestamp and
   * size.
   */
  public static class BrowserDownloadBuilder {
    private String id;
    private long timestamp;
    private String url;
    private String downloadFolder;
    private String downloadFilename;
    private String mimeType;
    private long size;
    private BrowserDownloadStatus downloadStatus;

    public BrowserDownloadBuilder setId(String id) {
      this.id = id;
      return this;
    }

    public BrowserDownloadBuilder setTimestamp(long timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    public BrowserDownloadBuilder setUrl(String url) {
      this.url = url;
      return this;
    }

    public BrowserDownloadBuilder setDownloadFolder(String downloadFolder) {
      this.downloadFolder = downloadFolder;
      return this;
    }

    public BrowserDownloadBuilder setDownloadFilename(String downloadFilename) {
      this.downloadFilename = downloadFilename;
      return this;
    }

    public BrowserDownloadBuilder setMimeType(String mimeType) {
      this.mimeType = mimeType;
      return this;
    }

    public BrowserDownloadBuilder setSize(long size) {
      this.size = size;
      return this;
    }

    public BrowserDownloadBuilder setDownloadStatus(BrowserDownloadStatus downloadStatus) {
      this.downloadStatus = downloadStatus;
      return this;
    }

    /**
     * A null id becomes a random UUID string, so every built download has an id.
     */
    public BrowserDownload build() {
      return new BrowserDownload(
          this.id == null ? UUID.randomUUID().toString() : this.id,
          this.timestamp,
          this.url,
          this.downloadFolder,
          this.downloadFilename,
          this.mimeType,
          this.size,
          this.downloadStatus
      );
    }
  }


}
