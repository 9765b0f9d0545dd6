/*
 * Re-exports view ids from the generated R.id class as static final constants, so other code can
 * refer to the downloader and notification views through this class.
 */
package ui.resources;

import com.cyou.ywzd.gp.R;

/**
 * IDの振り分け管理
 */
public final class DownloaderViewIds {

    /**
     * Each constant holds the same int as the R.id field of the same name, so the values follow
     * the resources on every rebuild.
     */
    public static final int downloaderDashboard = R.id.downloaderDashboard;

    public static final int statusText = R.id.statusText;

    public static final int approveCellular = R.id.approveCellular;

    public static final int resumeOverCellular = R.id.resumeOverCellular;

    public static final int progressAsFraction = R.id.progressAsFraction;

    public static final int progressAsPercentage = R.id.progressAsPercentage;

    public static final int progressAverageSpeed = R.id.progressAverageSpeed;

    public static final int progressTimeRemaining = R.id.progressTimeRemaining;

    public static final int progressBar = R.id.progressBar;

    public static final int appIcon = R.id.appIcon;

    public static final int buttonRow = R.id.buttonRow;

    public static final int wifiSettingsButton = R.id.wifiSettingsButton;

    public static final int title = R.id.title;

    public static final int description = R.id.description;

    public static final int notificationLayout = R.id.notificationLayout;

    /**
     * These snake_case names copy the resource id names as declared; renaming a constant here does
     * not rename the resource, and renaming the resource breaks this line.
     */
    public static final int progress_text = R.id.progress_text;

    public static final int progress_bar_frame = R.id.progress_bar_frame;

    public static final int progress_bar = R.id.progress_bar;

    public static final int time_remaining = R.id.time_remaining;

    /**
     * The two paragraph ids are separate views, each needing its own constant.
     */
    public static final int textPausedParagraph1 = R.id.textPausedParagraph1;

    public static final int textPausedParagraph2 = R.id.textPausedParagraph2;
}
