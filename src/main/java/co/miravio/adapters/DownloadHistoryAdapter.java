/*
 * Lists browser downloads, newest first, and shows the state of each one: a progress bar while it
 * is pending or running, and an origin or status line otherwise. The adapter owns its own list,
 * which setHistory replaces and updateDownload patches by download id. Each ViewHolder receives
 * the shared selection listener when it is created and, on every bind, sets the file icon, colour,
 * name, date and size. It then reinstalls its click handlers and switches the progress and control
 * views according to the download status. All user actions (open, cancel, pause, resume) go out
 * through DownloadSelectedListener as the download or its id.
 */
package co.miravio.adapters;

import app.logging.Logger;

import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.constants.MimeTypes;
import co.miravio.database.model.BrowserDownload;
import co.miravio.utilities.StringUtils;

import com.ralvonix.apiclient.util.Strings;

import java.util.ArrayList;
import java.util.List;

public class DownloadHistoryAdapter extends RecyclerView.Adapter<DownloadHistoryAdapter.ViewHolder>{
    private static final String TAG = DownloadHistoryAdapter.class.getSimpleName();
    private List<BrowserDownload> downloads;

    public DownloadHistoryAdapter(DownloadSelectedListener listener) {
        this.downloads = new ArrayList<>();
        this.listener = listener;
    }

    private DownloadSelectedListener listener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.widget_download_history_item, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        holder.setSelectionListener(listener);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Guards against a position beyond the current list, so a stale bind request leaves the
        // holder untouched instead of throwing.
        if (position < getItemCount()) {
            holder.setDownload(downloads.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return downloads.size();
    }

    /**
     * Searches the list in order for the first entry whose id equals the given download's id. On a
     * match it replaces that entry and refreshes only that row. Otherwise the download is new, so
     * it is inserted at index 0 and the whole list is refreshed, because every existing row has
     * moved down by one. Ids of stored entries must be non-null, since equals is called on them.
     */
    public void updateDownload(BrowserDownload download) {
        // Find download with matching id and replace it
        final int N = downloads.size();
        for (int i = 0; i < N; i++) {
            if(downloads.get(i).getId().equals(download.getId())) {
                downloads.set(i, download);
                notifyItemChanged(i);
                return;
            }
        }

        // Or add it to the head of list
        downloads.add(0, download);
        notifyDataSetChanged();
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list do
     * not affect what is shown.
     */
    public void setHistory(List<BrowserDownload> downloads) {
        this.downloads.clear();
        this.downloads.addAll(downloads);
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Colour resources for the icon background, picked by the hash of the MIME type in
         * colorOfMimetype.
         */
        private static final int[] DOWNLOAD_COLORS = {
                R.color.md_red_500,
                R.color.md_purple_500,
                R.color.md_indigo_500,
                R.color.md_blue_500,
                R.color.md_cyan_500,
                R.color.md_green_500,
                R.color.md_orange_500,
                R.color.md_amber_500
        };

        private View itemView;
        private ImageView iconView;
        private TextView fileDate, fileSize, fileName, fileOrigin;
        private ProgressBar downloadProgress;
        private View controlsSeparator;
        private View controlsHolder;
        private Button pauseResumeButton, cancelButton;

        private DownloadSelectedListener listener;

        ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.widget_download_history_item_icon);
            fileDate = (TextView) itemView.findViewById(R.id.widget_download_history_date);
            fileSize = (TextView) itemView.findViewById(R.id.widget_download_history_size);
            fileName = (TextView) itemView.findViewById(R.id.widget_download_history_filename);
            fileOrigin = (TextView) itemView.findViewById(R.id.widget_download_history_source_domain);
            downloadProgress = (ProgressBar) itemView.findViewById(R.id.widget_download_history_progress);
            controlsSeparator = itemView.findViewById(R.id.widget_download_history_controls_separator);
            controlsHolder = itemView.findViewById(R.id.widget_download_history_controls_holder);
            cancelButton = (Button) itemView.findViewById(R.id.widget_download_history_button_cancel);
            pauseResumeButton = (Button) itemView.findViewById(R.id.widget_download_history_button_pause_resume);
        }

        public void setSelectionListener(DownloadSelectedListener listener) {
            this.listener = listener;
        }

        /**
         * Rebinds every view and every click handler on each call, so a recycled holder never
         * keeps the previous download's closures. The handlers capture this download object, and
         * the pause/resume handler checks its status at click time. That matches the label that
         * setControlsVisible chose for it.
         */
        public void setDownload(final BrowserDownload download) {
            setIconView(download);
            fileName.setText(download.getDownloadFilename());
            fileDate.setText(DateUtils.formatDateTime(fileDate.getContext(),
                    download.getTimestamp(), DateUtils.FORMAT_ABBREV_ALL));

            // A size of zero or less is treated as unknown and hides the size text.
            if (download.getSize() > 0) {
                fileSize.setVisibility(View.VISIBLE);
                fileSize.setText(StringUtils.formatBytesWithUnit(download.getSize()));
            } else {
                fileSize.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDownloadSelected(download);
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.cancelDownload(download.getId());
                    }
                }
            });

            pauseResumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (download.getStatus() == BrowserDownload.BrowserDownloadStatus.PAUSED) {
                            listener.resumeDownload(download.getId());
                        } else {
                            listener.pauseDownload(download.getId());
                        }
                    }
                }
            });

            // Each case sets progress visibility, the origin text and the controls together. Only
            // pending, running and paused downloads keep the cancel and pause/resume controls.
            switch (download.getStatus()) {
                case PENDING:
                    setProgressVisible(true);
                    downloadProgress.setIndeterminate(true);
                    setControlsVisible(true, download);
                    break;

                case RUNNING:
                    setProgressVisible(true);
                    long bytes = download.getDownloadedBytes();
                    long size = download.getSize();
                    // Falls back to an indeterminate bar unless both counts are positive, which
                    // also avoids dividing by zero. For example, 512 bytes of 2048 gives 512 * 100
                    // / 2048 = 25. Multiplying before dividing in long arithmetic keeps
                    // whole-percent precision without overflow.
                    if (bytes > 0 && size > 0) {
                        downloadProgress.setIndeterminate(false);
                        downloadProgress.setProgress((int) (bytes * 100 / size));
                    } else {
                        downloadProgress.setIndeterminate(true);
                    }
                    setControlsVisible(true, download);
                    break;

                case PAUSED:
                    setProgressVisible(false);
                    fileOrigin.setText(R.string.download_paused);
                    setControlsVisible(true, download);
                    break;
                case CANCELLED:
                    setProgressVisible(false);
                    fileOrigin.setText(R.string.download_cancelled);
                    setControlsVisible(false, download);
                    break;
                case COMPLETE:
                    setProgressVisible(false);
                    // Shows the host of the download URL when one can be parsed; otherwise it
                    // shows a generic "complete" text.
                    String host = Uri.parse(download.getUrl()).getHost();
                    if (!Strings.isEmpty(host)) {
                        fileOrigin.setText(host);
                    } else {
                        fileOrigin.setText(R.string.download_complete);
                    }
                    setControlsVisible(false, download);
                    break;
                case ERROR:
                    setProgressVisible(false);
                    fileOrigin.setText(R.string.download_failed);
                    setControlsVisible(false, download);
                    break;
                default:
                    Logger.d(TAG, "Impossible download staus encountered: "+ download.getStatus());
                    break;
            }
        }

        /**
         * The progress bar and the origin text share one slot: exactly one of them is visible.
         */
        private void setProgressVisible(boolean visible) {
            downloadProgress.setVisibility(visible? View.VISIBLE : View.GONE);
            fileOrigin.setVisibility(visible? View.GONE : View.VISIBLE);
        }

        /**
         * Labels and icons are updated only when the controls are shown; when hidden, the button
         * keeps whatever it showed last.
         */
        private void setControlsVisible(boolean visible, BrowserDownload download) {
            controlsSeparator.setVisibility(visible? View.VISIBLE : View.GONE);
            controlsHolder.setVisibility(visible? View.VISIBLE : View.GONE);

            if (visible) {
                if (download.getStatus() == BrowserDownload.BrowserDownloadStatus.PAUSED) {
                    pauseResumeButton.setText(R.string.resume);
                    pauseResumeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_get_app_grey_700_24dp,
                            0, 0, 0);
                } else {
                    pauseResumeButton.setText(R.string.pause);
                    pauseResumeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pause_grey_700_24dp,
                            0, 0, 0);
                }
            }
        }

        private void setIconView(BrowserDownload download) {
            String mimetype = download.getMimeType();
            // Null is replaced with an empty string, so both hashCode and the icon lookup receive
            // a non-null value.
            if (mimetype == null) mimetype = "";

            iconView.setBackgroundColor(ContextCompat.getColor(iconView.getContext(),
                    colorOfMimetype(mimetype)));
            iconView.setImageResource(MimeTypes.iconForMimetype(mimetype));
        }

        /**
         * Maps a MIME type to a stable palette entry by taking its hash modulo the palette size.
         * Integer.MIN_VALUE is replaced first because Math.abs returns it unchanged and negative,
         * which would produce a negative index. For example, a hash of -13 becomes 13, and 13 % 8
         * = 5 selects the green entry.
         */
        private static int colorOfMimetype(String mimetype) {
            int hash = mimetype.hashCode();
            if (hash == Integer.MIN_VALUE) hash = 0;
            hash = Math.abs(hash);
            int color = DOWNLOAD_COLORS[hash % DOWNLOAD_COLORS.length];
            Logger.log(TAG, "Color of " + mimetype + ": " + hash + ": " + color);
            return color;
        }
    }

    public interface DownloadSelectedListener {
        void onDownloadSelected(BrowserDownload download);
        void cancelDownload(String downloadId);
        void pauseDownload(String downloadId);
        void resumeDownload(String downloadId);
    }
}
