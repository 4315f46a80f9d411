/*
 * Handles the play button for a title that may air on several channels. The constructor sorts the
 * supplied catch-up events newest first and builds two lists with matching indexes: one channel
 * name per distinct channel, and the id of that channel's newest event. On click, VOD titles only
 * get a toast. Otherwise the newest event must fall inside the catch-up period; a single channel
 * then plays at once, while several open a channel picker whose chosen index selects the event id
 * to play.
 */
package ee.fenrenix.activities.handlers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import ee.fenrenix.R;
import ee.fenrenix.activities.EventDetails;
import ee.fenrenix.activities.myworld.TitleHelper;
import ee.fenrenix.domain.myworld.entity.TstvEventWithEventId;
import ee.fenrenix.domain.myworld.entity.titles.Title;
import ee.fenrenix.tasks.StarboxTask;
import ee.fenrenix.utils.DateUtil;
import ee.fenrenix.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PlayButtonDialogHandler implements View.OnClickListener {

    /**
     * Index-aligned with dialogEventIdList: entry i is the channel whose event id sits at index i.
     */
    private final ArrayList<String> eventChannelSelectionList = new ArrayList<String>();
    private final ArrayList<String> dialogEventIdList = new ArrayList<String>();
    private final List<TstvEventWithEventId> tstvEventWithEventIdList;
    private final EventDetails activity;

    private final Title title;

    public PlayButtonDialogHandler(EventDetails activity,
                                   Title title,
                                   List<TstvEventWithEventId> tstvEventWithEventIdList) {
        this.title = title;
        this.tstvEventWithEventIdList = tstvEventWithEventIdList;
        this.activity = activity;

        // The sort is in place, so the caller's list is reordered too. Because events are visited
        // newest first, the first event kept for each channel is its newest one.
        if (tstvEventWithEventIdList != null && !tstvEventWithEventIdList.isEmpty()) {

            // newest events first
            Collections.sort(tstvEventWithEventIdList, new Comparator<TstvEventWithEventId>() {
                // Compares the second argument to the first, which puts later start times first.
                public int compare(TstvEventWithEventId one, TstvEventWithEventId other) {
                    return other.getStartTime().compareTo(one.getStartTime());
                }
            });

            for (TstvEventWithEventId tstvEventWithEventId : tstvEventWithEventIdList) {
                String channelName = activity.getEPGProvider().getChannelName(tstvEventWithEventId.channelId);
                if (!eventChannelSelectionList.contains(channelName)) {
                    eventChannelSelectionList.add(channelName);
                    String eventId = tstvEventWithEventId.events.getFirstEvent().id;
                    dialogEventIdList.add(eventId);
                }
            }

        }

    }

    /**
     * The cutoff is the start of today in the back-office time zone minus the period in days, and
     * an event starting exactly at the cutoff still counts. For example, with a 7-day period any
     * event starting on or after that midnight seven days back qualifies.
     */
    private boolean isEventInCatchUpAvailabilityPeriod(Date eventDate, Integer myWorldCatchupPeriod) {
        Date beforeThirtyDays = DateUtil.addDays(DateUtil.beginningOfTodayInBackOfficeTimeZone(), -myWorldCatchupPeriod);
        return !eventDate.before(beforeThirtyDays);
    }

    @Override
    public void onClick(View v) {


        if (TitleHelper.isVODTitle(title)) {
            activity.showToast(R.string.my_world_channel_selection_dialog_not_available_VOD);
        } else if (tstvEventWithEventIdList != null && !tstvEventWithEventIdList.isEmpty()) {
            // Only index 0, the newest event after the constructor's sort, is checked against the
            // period.
            if (isEventInCatchUpAvailabilityPeriod(tstvEventWithEventIdList.get(0).getStartTime(), getMyWorldCatchupPeriod())) {
                // With one channel there is nothing to choose, so the event plays immediately
                // without a dialog.
                if (dialogEventIdList.size() == 1) {
                    StarboxTask.executeStarboxCommand(activity.getMainApplication(), "PLAY_EVENT", dialogEventIdList.get(0));
                } else {
                    showChannelSelectionDialog();
                }
            } else {
                showNotInCatchupPeriodDialog();
            }
        } else {
            Logger.d("PlayButtonDialogHandler", "Nothing to show or not ready");
        }
    }

    private void showNotInCatchupPeriodDialog() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.my_world_dialog_timemachine_plus_title)
                .setMessage(R.string.my_world_dialog_timemachine_plus_message)
                .setPositiveButton(R.string.my_world_manage_keywords_action_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }


    private Integer getMyWorldCatchupPeriod() {
        return activity.getMainApplication().myWorldRepository.getMyWorldCatchUpPeriod().getValue();
    }

    private boolean showChannelSelectionDialog() {
        return showPlayBackSelectionPopup(activity, activity.getString(R.string.my_world_select_channel),
                eventChannelSelectionList, new DialogInterface.OnClickListener() {
                    // which is the tapped position in eventChannelSelectionList, and the same
                    // index in dialogEventIdList gives that channel's event id.
                    public void onClick(DialogInterface dialog, int which) {
                        StarboxTask.executeStarboxCommand(activity.getMainApplication(), "PLAY_EVENT", dialogEventIdList.get(which));
                        Logger.d("SELECTION DIALOG", "Selected: " + dialogEventIdList.get(which));
                    }
                });
    }

    /**
     * Shows a list dialog of the given elements and returns true, or returns false without showing
     * anything when the list is null or empty.
     */
    private boolean showPlayBackSelectionPopup(Context context, String title, List<String> elements,
                                               DialogInterface.OnClickListener listener) {

        if (elements != null && elements.size() > 0) {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setItems(elements.toArray(new String[0]), listener)
                    .create().show();
            return true;
        }
        return false;


    }


}
