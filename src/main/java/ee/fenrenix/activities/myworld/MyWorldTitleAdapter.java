/*
 * Binds MyWorld titles to list rows and asks for further pages through the pagination listener.
 * For each row it picks the title's nearest past or future TSTV event, which drives the progress
 * bar and the channel shown in the subtitle. It also chooses a play icon from entitlement,
 * catch-up period and catch-up channel checks. The catch-up period and catch-up channel ids are
 * read on each bind from the application's MyWorldRepository, so a row reflects whatever those
 * LiveData values hold at that moment.
 */
package ee.fenrenix.activities.myworld;

import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ee.fenrenix.MainApplication;
import ee.fenrenix.R;
import ee.fenrenix.domain.Channel;
import ee.fenrenix.domain.EPGProvider;
import ee.fenrenix.domain.myworld.entity.titles.Title;
import ee.fenrenix.domain.myworld.entity.titles.TitleResponse;
import ee.fenrenix.domain.myworld.entity.titles.Titles;
import ee.fenrenix.domain.myworld.entity.titles.TstvEvent;
import ee.fenrenix.utils.Logger;
import ee.fenrenix.utils.TimeFormatHelper;

import java.util.Collection;
import java.util.List;

public class MyWorldTitleAdapter extends MyWorldBaseLoadingAdapter<TitleResponse, Titles, Title> {
    private final MainApplication mainApplication;
    /**
     * Fetched once in the constructor and reused for every row's playability check.
     */
    private final List<String> availableChannelIdList;

    public MyWorldTitleAdapter(MainApplication mainApplication, TitleResponse response, String indexName, OnTitlePaginationListener onTitlePaginationListener) {
        super(mainApplication, response, indexName, onTitlePaginationListener);
        this.mainApplication = mainApplication;
        availableChannelIdList = mainApplication.getAvailableChannelIdList();
    }

    /**
     * Current LiveData value; the repository seeds it in its constructor, so before any period
     * arrives this is the default product's period.
     */
    protected Integer getCatchupPeriod() {
        return mainApplication.myWorldRepository.getMyWorldCatchUpPeriod().getValue();
    }

    @Override
    View getTypedView(int position, @NonNull View convertView, @NonNull ViewGroup parent) {
        return getTitleView(convertView, getItem(position));
    }

    protected TstvEvent getTstvNearestPastOrFutureEvent(Title title) {
        return TitleHelper.getTstvNearestPastOrFutureEvent(title, getHdChannelIdList());
    }

    protected List<TstvEvent> filterContentByEntitlementAndEncodingAndAvailableChannels(Title title, List<String> availableChannelIdList) {
        return TitleHelper.filterContentByEntitlementAndEncodingAndAvailableChannels(title, true, "MPEG2", availableChannelIdList);
    }

    protected boolean hasHLSRTContent(Title title) {
        return TitleHelper.hasHLSRTContent(title);
    }

    /**
     * Rows are recycled, so every branch sets the image visibility explicitly; a skipped branch
     * would leave the previous row's icon showing. The HLSRT check comes first: for example, a
     * title with HLSRT content inside the catch-up period gets the multiscreen icon even when its
     * nearest event would also pass the plain catch-up test.
     */
    protected View getTitleView(@NonNull View view, Title title) {
        TstvEvent tstvEvent = getTstvNearestPastOrFutureEvent(title);

        TextView titleTextView = view.findViewById(R.id.title);
        titleTextView.setText(title.getNameWithEpisodesIfAvailable());

        ProgressBar progressBar = view.findViewById(R.id.bookmark);
        progressBar.setProgress(TitleHelper.getProgress(title, tstvEvent));

        List<TstvEvent> playableTstvList = filterContentByEntitlementAndEncodingAndAvailableChannels(title, availableChannelIdList);

        // No icon is shown unless the title has an event id and at least one TSTV event survives
        // the entitlement, MPEG2 encoding and available-channel filter.
        if (title.getEventId() != null && playableTstvList.size() != 0) {
            ImageView imageView = view.findViewById(R.id.image);
            if (hasHLSRTContent(title) && isCatchUpEventByTitleInMyWorld(title, true)) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.ic_play_multiscreen);
            } else if (isCatchUpEventByTitleInMyWorld(title, false) && isCatchupChannelsAvailable(title)) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.ic_play);
            } else {
                // INVISIBLE rather than GONE keeps the row layout the same with or without an
                // icon.
                imageView.setVisibility(View.INVISIBLE);
            }
        } else {
            view.findViewById(R.id.image).setVisibility(View.INVISIBLE);
        }

        TextView subTitleTextView = view.findViewById(R.id.subTitle);
        subTitleTextView.setText(getTitlePlayInfo(title, tstvEvent));
        return view;
    }

    protected boolean isCatchupChannelsAvailable(Title title) {
        return TitleHelper.isCatchupChannelsAvailable(title, getStbCatchUpChannelIds());
    }

    protected boolean isCatchUpEventByTitleInMyWorld(Title title, boolean hlsrt) {
        // The HLSRT case tests the title's HLSRT event; otherwise the nearest past or future event
        // is tested. Both use the current catch-up period.
        return hlsrt ?
                TitleHelper.isCatchUpEventInMyWorld(TitleHelper.getHLSRTTstvEvent(title), getCatchupPeriod()) :
                TitleHelper.isCatchUpEventInMyWorld(getTstvNearestPastOrFutureEvent(title), getCatchupPeriod());
    }

    protected Collection<String> getStbCatchUpChannelIds() {
        return mainApplication.myWorldRepository.getMyWorldCatchupChannelIdsLiveData().getValue();
    }

    /**
     * The cast requires the adapter's context to be a MainApplication.
     */
    protected List<String> getHdChannelIdList() {
        return ((MainApplication) getContext()).getHdChannelIdList();
    }

    @Deprecated
    private EPGProvider getEpgProvider() {
        return ((MainApplication) getContext()).epgProvider;
    }

    @NonNull
    protected SpannableStringBuilder getTitlePlayInfo(Title item, TstvEvent tstvEvent) {
        SpannableStringBuilder out = new SpannableStringBuilder();
        int durationInMinutes = (int) (TitleHelper.getDurationInSeconds(item) / 60.0);

        out.append(String.valueOf(TimeFormatHelper.toHoursAndMinutes(durationInMinutes)))
                .append(" ").append(getChannelName(tstvEvent))
                .append(getTitleRentalInfo(item)).append(" ")
                .append(TitleHelper.getFormattedStartDateOfEvent(item));
        Logger.d(getClass().getSimpleName(), "titleName:" + item.name + ", id:" + item.id);
        TitleHelper.printTstvEventsWithFilter(item, false);
        TitleHelper.printTstvEventsWithFilter(item, true);
        return out;
    }

    protected String getTitleRentalInfo(Title item) {
        return TitleHelper.getRentalInfo(item);
    }

    /**
     * Looks the channel up in the EPG provider by the event's channel id, and falls back to an
     * empty string when none is found.
     */
    protected String getChannelName(@NonNull TstvEvent tstvEvent) {
        Channel channel = getEpgProvider().getChannel(TstvEvent.getChannelId(tstvEvent));
        return channel != null ? channel.name : "";
    }

    @Override
    protected void requestDataWithOffset(String indexName, int offset) {
        onTitlePaginationListener.requestDataWithOffset(indexName, offset);
    }

    @Override
    protected int getItemViewLayout() {
        return R.layout.item_my_world_broadcasts_series;
    }
}
