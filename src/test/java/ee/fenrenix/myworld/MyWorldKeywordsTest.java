/*
 * Drives the My World favourite-keyword flows through real activities under Robolectric. One path
 * is the keyword page, opened from the root grid's last tile. The other is the keywords dialog,
 * opened from a programme's details screen. Tests tick or untick rows by clicking them, then leave
 * or confirm, and wait with Replies.await for one more reply to the modify or list task. Only then
 * do they read back what a reopened dialog or page shows, as maps from keyword name to heart
 * state. The helpers that fetch rows lay them out first, and the lastTile field spaces out taps on
 * the keyword tile across a whole test.
 */
package ee.fenrenix.myworld;

import static ee.fenrenix.myworld.World.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.LiveData;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import ee.fenrenix.App;
import ee.fenrenix.R;
import ee.fenrenix.activities.CurrentEvents;
import ee.fenrenix.activities.EventDetails;
import ee.fenrenix.activities.EventDetailsDialogFragment;
import ee.fenrenix.activities.MyWorldActivity;
import ee.fenrenix.activities.MyWorldFavoriteListActivity;
import ee.fenrenix.activities.myworld.MyWorldTitleAdapter;
import ee.fenrenix.domain.myworld.entity.categories.ChildCategory;
import ee.fenrenix.domain.myworld.entity.keywordandname.KeyWordValue;
import ee.fenrenix.domain.myworld.entity.keywordandname.MyWorldKeywordsAndName;
import ee.fenrenix.tasks.Host;
import ee.fenrenix.tasks.myworld.MyWorldKeywordsAndNamesTask;
import ee.fenrenix.tasks.myworld.MyWorldKeywordsModifyTask;
import ee.fenrenix.tasks.myworld.TitleKeywordsByEventIdTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Favourite keywords kept on the stand-in's My World (keywordsAndNames / keywordsandnames). Its
 * keyword state outlives a test, so each test works from what it finds.
 */
@RunWith(RobolectricTestRunner.class)
public class MyWorldKeywordsTest {
    /**
     * Time in milliseconds of the last keyword-tile tap, read and set by keywordPage. It starts at
     * 0, so on the first call 0 + 1100 - now is negative and Math.max makes the sleep zero.
     */
    private long lastTile;

    @Test
    public void leavingTheKeywordPageWithChangesAsksNoKeepsYesRemoves() throws Exception {
        MyWorldActivity world = open();
        // Created before any change, so replies.of counts only the modify replies caused from here
        // on.
        Replies replies = new Replies();
        MyWorldFavoriteListActivity page = keywordPage(world);
        // Answering no must still close the page. It must also keep the unticked keyword saved,
        // which is checked on a freshly opened page.
        String keyword = untickFirstAndLeave(page, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(page.isFinishing());
        MyWorldFavoriteListActivity again = keywordPage(world);
        assertEquals(Boolean.TRUE, listed(again).get(keyword));
        // The count stays at 0 because Replies was registered before the untick, so any modify
        // reply here would come from the no answer.
        assertEquals("no sends nothing", 0, replies.of(MyWorldKeywordsModifyTask.class));

        // The same first keyword is unticked again because no kept it. This time yes must send one
        // modify, whose reply is awaited before the page is checked.
        replies.await(MyWorldKeywordsModifyTask.class,
                () -> assertEquals(keyword, untickFirstAndLeave(again, DialogInterface.BUTTON_POSITIVE)));
        assertTrue(again.isFinishing());
        assertFalse(listed(keywordPage(world)).containsKey(keyword));
    }

    @Test
    public void detailsKeywordsAddTheTickedRemoveTheUntickedAndShowAsSavedAgain() throws Exception {
        MyWorldActivity world = open();
        Activity last7 = tap(world, "Last 7 days");
        adapter(last7, MyWorldTitleAdapter.class);
        // Opens the first title in the last-7-days list as its details screen.
        EventDetails details = (EventDetails) tap(last7, 0);
        Replies replies = new Replies();
        RecyclerView rows = keywords(details);
        // Snapshot taken before toggling. Clicking a row flips its saved state, so the expected
        // map is this snapshot with only the two names inverted.
        Map<String, Boolean> before = hearts(rows);
        String actor = text(after(rows, R.string.my_world_category_actors), R.id.content);
        String director = text(after(rows, R.string.my_world_category_directors), R.id.content);
        // actors and directors go out by name only; the dialog and the page find them again
        tickAndConfirm(details, replies, rows, actor, director);
        // Worked case: if the actor was blue (true) and the director grey (false), saved maps the
        // actor to false and the director to true, with every other entry unchanged.
        Map<String, Boolean> saved = new LinkedHashMap<>(before);
        saved.put(actor, !before.get(actor));
        saved.put(director, !before.get(director));
        assertEquals(saved, reopened(details));
        Map<String, Boolean> listed = listed(keywordPage(world));
        // The keyword page lists only saved keywords, so containsKey must equal the saved flag for
        // each name.
        assertEquals(saved.get(actor), listed.containsKey(actor));
        assertEquals(saved.get(director), listed.containsKey(director));

        // Ticking the same two names again flips them back, so the reopened dialog must match the
        // original snapshot.
        tickAndConfirm(details, replies, keywords(details), actor, director);
        assertEquals(before, reopened(details));
    }

    @Test
    public void programmeKeywordsAndAnApiErrorReply() throws Exception {
        // Reaches details through the channel guide rather than My World. The dialog's first row
        // is then the programme's title and its second is the actors header.
        View programme = tapProgramme((CurrentEvents) App.signedInStarbox());
        EventDetails details = (EventDetails) App.next();
        RecyclerView rows = keywords(details);
        assertEquals(text(programme, R.id.event_title), text(rows.getChildAt(0), R.id.content));
        assertEquals(details.getString(R.string.my_world_category_actors), text(rows.getChildAt(1), R.id.content));
        // Cancel closes the dialog without sending any change.
        close(details, DialogInterface.BUTTON_NEGATIVE);

        // a title the server does not know: its error reply closes the dialog with a message
        Replies replies = new Replies();
        // Shows the dialog directly with an id the server does not know, under the same tag that
        // dialog() looks up.
        EventDetailsDialogFragment.getInstance("t-unknown", EventDetailsDialogFragment.TITLE_ID)
                .show(details.getSupportFragmentManager(), "EventDetailsDialogFragment");
        idle();
        // The dialog is present before the reply arrives; runUntil then waits for the error to
        // remove it.
        assertNotNull(dialog(details));
        assertTrue(Host.runUntil(app(), () -> dialog(details) == null));
        // Replies.onFail records the failure under the title-keywords task class, and the toast
        // carries the generic API error text.
        assertTrue(replies.failed.contains(TitleKeywordsByEventIdTask.class));
        assertEquals(details.getString(R.string.api_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEarlierMyWorldErrorIsNotTakenForTheKeywordsDialogsOwn() throws Exception {
        MyWorldActivity world = open();
        // a category kept from before that the server no longer has: it is answered 404
        ((ChildCategory) grid(world).getAdapter().getItem(MyWorldBrowseTest.MAIN.indexOf("TV shows"))).id = "cat-gone";
        Replies replies = new Replies();
        Activity gone = tap(world, "TV shows");
        // Waits until the 404 reaches Replies as a failure, so a My World error is already in the
        // notifier before any keywords dialog opens.
        assertTrue(Host.runUntil(app(), () -> !replies.failed.isEmpty()));

        // Switches to the guide tab from the failed category screen.
        gone.findViewById(R.id.epg_tab).performClick();
        tapProgramme((CurrentEvents) App.next());
        EventDetails details = (EventDetails) App.next();
        // The dialog still fills its hearts and stays open, so the earlier failure was not handled
        // as its own.
        assertFalse(hearts(keywords(details)).isEmpty());
        assertNotNull(dialog(details));
    }

    @Test
    public void keywordsSavedWhileTheKeywordPageIsOpenShowWhenItTurnsAndItsChangesStillGoOut() throws Exception {
        MyWorldActivity world = open();
        Replies replies = new Replies();
        MyWorldFavoriteListActivity page = keywordPage(world);
        // Clears keywords left saved by earlier tests. With nothing listed there is nothing to
        // send, so no reply is awaited in that case.
        if (!listed(page).isEmpty()) {
            replies.await(MyWorldKeywordsModifyTask.class, () -> untickAllAndLeave(page));
        }
        MyWorldFavoriteListActivity empty = keywordPage(world);
        // An empty page shows the nothing-to-show view in place of the pager.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.nothing_to_show).getVisibility());

        // from films' details (a film's first keyword is its title), while the page stays open behind them
        Activity films = tap(world, "Films");
        adapter(films, MyWorldTitleAdapter.class);
        String first = tickProgramme(films, 0, replies);
        // Recreating the still-open page makes it ask for the list again, so the keyword saved
        // from details now appears.
        MyWorldFavoriteListActivity turned = turn(empty, replies);
        assertEquals(View.GONE, turned.findViewById(R.id.nothing_to_show).getVisibility());
        assertEquals(View.VISIBLE, turned.findViewById(R.id.keywords_pager).getVisibility());

        // films the page did not have before it turned: unticked, and one may be ticked; with
        // the first unticked, yes removes the first alone
        String second = tickProgramme(films, 1, replies), third = tickProgramme(films, 2, replies);
        MyWorldFavoriteListActivity again = turn(turned, replies);
        Map<String, KeyWordValue> listed = new LinkedHashMap<>();
        // keywordsOf fills the map from the view model's list and returns the single keyword type
        // that isChecked and onListFragmentInteraction take.
        int type = keywordsOf(again, listed);
        assertEquals(Arrays.asList(first, second, third), new ArrayList<>(listed.keySet()));
        assertTrue(again.isChecked(listed.get(first), type));
        assertFalse(again.isChecked(listed.get(second), type));
        assertFalse(again.isChecked(listed.get(third), type));
        // what tapping their rows does (a turned page's rows are out of the test host's reach)
        again.onListFragmentInteraction(listed.get(second), type);
        again.onListFragmentInteraction(listed.get(first), type);
        assertTrue(again.isChecked(listed.get(second), type));
        // Yes sends one modify. Only the first keyword, saved before and now unticked, is removed;
        // the third stays although it was never ticked on this page.
        replies.await(MyWorldKeywordsModifyTask.class, () -> leave(again, DialogInterface.BUTTON_POSITIVE));
        Map<String, Boolean> kept = new LinkedHashMap<>();
        kept.put(second, true);
        kept.put(third, true);
        // A new page lists only saved keywords, each with a blue heart, so kept maps both
        // survivors to true.
        assertEquals(kept, listed(keywordPage(world)));
    }

    /** The page's keywords by name, as its list holds them; their type (the page has one). */
    static int keywordsOf(MyWorldFavoriteListActivity page, Map<String, KeyWordValue> byName) {
        // Read reflectively from the private field because the turned page's rows cannot be
        // reached. The assertion requires exactly one keyword group.
        LiveData<List<MyWorldKeywordsAndName>> list = ReflectionHelpers.getField(page, "favoritesKeywordsAndNamesLiveData");
        assertEquals(1, list.getValue().size());
        for (KeyWordValue value : list.getValue().get(0).getKeyWordValues()) {
            byName.put(value.getName(), value);
        }
        return list.getValue().get(0).getKeyWordType();
    }

    /** Opens the listed programme's details and saves its title as a favourite keyword; its name. */
    static String tickProgramme(Activity titles, int position, Replies replies) {
        EventDetails details = (EventDetails) tap(titles, position);
        RecyclerView rows = keywords(details);
        // A title's first dialog row holds its name, and that is the keyword ticked.
        String name = text(rows.getChildAt(0), R.id.content);
        tickAndConfirm(details, replies, rows, name);
        return name;
    }

    /** The page as the device turns: a new screen on the same view model, which asks for the list again. */
    static MyWorldFavoriteListActivity turn(MyWorldFavoriteListActivity page, Replies replies) {
        List<Activity> created = new ArrayList<>();
        // Collects every activity started while the callback is registered; the first one is the
        // recreated page.
        MyWorldBrowseTest.Started started = new MyWorldBrowseTest.Started() {
            @Override
            public void onActivityPostStarted(Activity activity) {
                created.add(activity);
            }
        };
        app().registerActivityLifecycleCallbacks(started);
        // recreate leads to a fresh list request, whose reply to the names task is awaited.
        replies.await(MyWorldKeywordsAndNamesTask.class, page::recreate);
        idle();
        // Unregistered so that activities started later do not land in created.
        app().unregisterActivityLifecycleCallbacks(started);
        return (MyWorldFavoriteListActivity) created.get(0);
    }

    // ---- the details dialog

    /** The guide's first channel: the programme in the middle of its schedule, tapped. */
    static View tapProgramme(CurrentEvents epg) {
        // Waits for the channel list to fill before opening its first channel.
        assertTrue(Host.runUntil(app(), () -> epg.currentEventsAdapter.getCount() > 0));
        epg.currentEventsAdapter.getView(0, null, epg.eventList).performClick();
        ListView programmes = App.next().findViewById(R.id.channel_event_list);
        // The middle index is count / 2; for example, 7 programmes give index 3.
        View programme = programmes.getAdapter().getView(programmes.getAdapter().getCount() / 2, null, programmes);
        programme.performClick();
        return programme;
    }

    static DialogFragment dialog(EventDetails details) {
        return (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("EventDetailsDialogFragment");
    }

    /** Taps the keywords button; the dialog's rows once loaded. */
    static RecyclerView keywords(EventDetails details) {
        View button = details.findViewById(R.id.keywords_button);
        // The button gets its listener only once the details have loaded, so the helper waits for
        // one.
        assertTrue(Host.runUntil(app(), button::hasOnClickListeners));
        button.performClick();
        idle();
        // Idling first lets the fragment show, so its dialog window holds the recycler view.
        RecyclerView rows = dialog(details).getDialog().findViewById(R.id.recycler_view);
        assertTrue(Host.runUntil(app(), () -> rows.getAdapter() != null));
        // Laid out so the rows exist as children for getChildAt.
        layout(rows);
        return rows;
    }

    static void tickAndConfirm(EventDetails details, Replies replies, RecyclerView rows, String... names) {
        // Only laid-out children are scanned. Each row whose name matches is clicked once,
        // toggling its heart.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Arrays.asList(names).contains(text(rows.getChildAt(i), R.id.content))) {
                rows.getChildAt(i).performClick();
            }
        }
        // The positive button sends the changes, and one modify reply is awaited before returning.
        replies.await(MyWorldKeywordsModifyTask.class, () -> close(details, DialogInterface.BUTTON_POSITIVE));
    }

    /** The dialog's hearts when opened again (then closed with its cancel button). */
    static Map<String, Boolean> reopened(EventDetails details) {
        Map<String, Boolean> hearts = hearts(keywords(details));
        // Closed with cancel so that reading the hearts sends nothing.
        close(details, DialogInterface.BUTTON_NEGATIVE);
        return hearts;
    }

    static void close(EventDetails details, int button) {
        ((AlertDialog) dialog(details).getDialog()).getButton(button).performClick();
        // Waits until the fragment is removed, so the next keywords() call finds a fresh dialog.
        assertTrue(Host.runUntil(app(), () -> dialog(details) == null));
    }

    /** The first row under a section header. */
    static View after(RecyclerView rows, int header) {
        // Stops one row before the end, since a header needs a row after it. A missing header, or
        // one that is the last row, ends in an AssertionError.
        for (int i = 0; i < rows.getChildCount() - 1; i++) {
            if (text(rows.getChildAt(i), R.id.content).equals(rows.getContext().getString(header))) {
                return rows.getChildAt(i + 1);
            }
        }
        throw new AssertionError("no section " + rows.getContext().getString(header));
    }

    /** Keyword name to heart state (blue = saved); section headers have no heart. */
    static Map<String, Boolean> hearts(RecyclerView rows) {
        Map<String, Boolean> hearts = new LinkedHashMap<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Section headers keep their heart hidden, so they are skipped.
            if (row.findViewById(R.id.item_heart).getVisibility() == View.VISIBLE) {
                // Only the blue heart counts as saved; a grey heart or no drawable (0) gives
                // false.
                hearts.put(text(row, R.id.content), image(row, R.id.item_heart) == R.drawable.icon_heart_blue);
            }
        }
        return hearts;
    }

    static void layout(RecyclerView rows) {
        // A fixed 480 by 4000 box keeps a long list's rows on screen.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 4000);
    }

    // ---- the keyword page

    /** The root grid's last tile, as the user taps it (taps within a second are ignored). */
    MyWorldFavoriteListActivity keywordPage(MyWorldActivity world) throws InterruptedException {
        // Example: with the last tap at 10,000 ms and now at 10,300, this sleeps 800 ms.
        Thread.sleep(Math.max(0, lastTile + 1100 - System.currentTimeMillis()));
        lastTile = System.currentTimeMillis();
        MyWorldFavoriteListActivity page = (MyWorldFavoriteListActivity) tap(world, grid(world).getAdapter().getCount() - 1);
        ViewPager pager = page.findViewById(R.id.keywords_pager);
        // Loading ends either with the pager getting an adapter or with the empty view shown.
        assertTrue(Host.runUntil(app(), () -> pager.getAdapter() != null || page.findViewById(R.id.nothing_to_show).getVisibility() == View.VISIBLE));
        idle();
        return page;
    }

    static RecyclerView pageRows(MyWorldFavoriteListActivity page, int position) {
        ViewPager pager = page.findViewById(R.id.keywords_pager);
        pager.setCurrentItem(position, false);
        idle();
        // Picks the page fragment whose view is inside the pager and starts at the pager's scroll
        // position, which is the page just selected. If none matches, it throws an AssertionError.
        RecyclerView rows = (RecyclerView) page.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getView() instanceof RecyclerView && pager.indexOfChild(f.getView()) >= 0
                        && f.getView().getLeft() == pager.getScrollX())
                .findFirst().orElseThrow(AssertionError::new).getView();
        layout(rows);
        return rows;
    }

    /** Every keyword on every page, with its heart (blue = kept). */
    static Map<String, Boolean> listed(MyWorldFavoriteListActivity page) {
        ViewPager pager = page.findViewById(R.id.keywords_pager);
        Map<String, Boolean> all = new LinkedHashMap<>();
        // The null check lets an empty page give an empty map. Names repeated on later pages
        // overwrite earlier entries.
        for (int p = 0; pager.getAdapter() != null && p < pager.getAdapter().getCount(); p++) {
            all.putAll(hearts(pageRows(page, p)));
        }
        return all;
    }

    /** Unticks every keyword on every page, leaves and answers yes. */
    static void untickAllAndLeave(MyWorldFavoriteListActivity page) {
        ViewPager pager = page.findViewById(R.id.keywords_pager);
        // Expects an adapter, so it is only called when listed() found keywords.
        for (int p = 0; p < pager.getAdapter().getCount(); p++) {
            RecyclerView rows = pageRows(page, p);
            for (int i = 0; i < rows.getChildCount(); i++) {
                // Each click toggles one row, unticking every saved keyword.
                rows.getChildAt(i).performClick();
            }
        }
        leave(page, DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps the first keyword of the first page (its heart turns grey), leaves, answers the question. */
    static String untickFirstAndLeave(MyWorldFavoriteListActivity page, int button) {
        RecyclerView rows = pageRows(page, 0);
        String keyword = text(rows.getChildAt(0), R.id.content);
        rows.getChildAt(0).performClick();
        // Idling and laying out again refresh the clicked row's heart before it is read.
        idle();
        layout(rows);
        assertEquals(Boolean.FALSE, hearts(rows).get(keyword));
        leave(page, button);
        return keyword;
    }

    /** Leaves the page with changes made: answers its question with the button. */
    static void leave(MyWorldFavoriteListActivity page, int button) {
        // Back with pending changes raises the alert, whose message is checked to be the
        // manage-keywords question.
        page.onBackPressed();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getString(R.string.my_world_manage_keywords_alert_message), shadowOf(alert).getMessage().toString());
        alert.getButton(button).performClick();
        // Idling lets the chosen button's work, such as finishing the page, run before returning.
        idle();
    }
}
