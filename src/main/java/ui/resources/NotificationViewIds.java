/*
 * Exposes two layout resource ids from R.layout as constants holding the same values as the
 * generated fields.
 */
package ui.resources;

import com.cyou.ywzd.gp.R;

/**
 * レイアウトIDの管理
 */
public final class NotificationViewIds {

    public static final int main = R.layout.main;

    public static final int status_bar_ongoing_event_progress_bar = R.layout.status_bar_ongoing_event_progress_bar;
}
