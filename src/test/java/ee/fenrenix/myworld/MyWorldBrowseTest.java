/*
 * Checks the My World screens against the server's world data: main category tiles, sub-category
 * and title lists, title rows with their marks and bookmarks, paging, and the cached main
 * categories. Helpers called without a qualifier come from World by static import. Each test
 * starts at open() and moves down by tapping tiles by name or position. Waits go through
 * Host.runUntil because pictures, pages and details arrive asynchronously. The last test builds a
 * fresh MyWorldRepository and records the grid as a screen starts, to catch the cached list before
 * the server's reply.
 */
package ee.fenrenix.myworld;

import static ee.fenrenix.myworld.World.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import ee.fenrenix.App;
import ee.fenrenix.R;
import ee.fenrenix.activities.EventDetails;
import ee.fenrenix.activities.MyWorldActivity;
import ee.fenrenix.activities.MyWorldFavoriteListActivity;
import ee.fenrenix.activities.Preferences;
import ee.fenrenix.activities.myworld.MyWorldRepository;
import ee.fenrenix.activities.myworld.MyWorldSubCategoryAdapter;
import ee.fenrenix.activities.myworld.MyWorldTitleAdapter;
import ee.fenrenix.activities.myworld.TitleHelper;
import ee.fenrenix.domain.myworld.entity.titles.Title;
import ee.fenrenix.multiscreen.StreamSession;
import ee.fenrenix.tasks.Host;
import ee.fenrenix.tasks.bookmark.BookmarkSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** My World's categories and titles (stubs/server/StandIn.java: world W1, its category tree, titles). */
@RunWith(RobolectricTestRunner.class)
public class MyWorldBrowseTest {
    /**
     * The main categories' names, in the order their tiles must appear, ahead of the
     * manage-keywords tile.
     */
    static final List<String> MAIN = Arrays.asList("My favourites", "TV shows", "Films", "Sport", "Kids", "Last 7 days");

    @Test
    public void favouritesTabShowsTheWorldsMainCategories() throws Exception {
        MyWorldActivity world = open();
        List<String> tiles = titles(world);
        assertEquals(MAIN, tiles.subList(0, MAIN.size()));
        assertEquals(world.getString(R.string.my_world_manage_keywords), tiles.get(MAIN.size()));
        View tile = row(world, 0);
        assertTrue("the category's picture is loaded", Host.runUntil(app(), () -> image(tile, R.id.image) == -1));
        // the loader stays up until every request of the screen is answered
        assertTrue(Host.runUntil(app(), () -> world.findViewById(R.id.my_world_loader).getVisibility() == View.GONE));
        // The tile right after the main categories is manage keywords, and tapping it opens the
        // favourites list screen.
        assertEquals(MyWorldFavoriteListActivity.class, tap(world, MAIN.size()).getClass());
    }

    @Test
    public void subCategoryShowsItsSubCategoriesOrElseItsTitles() throws Exception {
        Activity tv = tap(open(), "TV shows");
        // TV shows has sub-categories, so its list uses the sub-category adapter; Series, one
        // level down, lists titles through the title adapter.
        adapter(tv, MyWorldSubCategoryAdapter.class);
        assertEquals(Arrays.asList("News", "Series", "Documentaries"), titles(tv));
        Activity series = tap(tv, "Series");
        adapter(series, MyWorldTitleAdapter.class);
        assertFalse(titles(series).isEmpty());
        for (String name : titles(series)) {
            // Every series title ends in a space, E and an episode number.
            assertTrue(name, name.matches(".+ E\\d+"));
        }
    }

    @Test
    public void titleRowsShowBookmarkPlayMarkAiringAndOpenTheDetails() throws Exception {
        MyWorldActivity world = open();
        Activity last7 = tap(world, "Last 7 days");
        Title first = adapter(last7, MyWorldTitleAdapter.class).getItem(0);
        // the player keeps the position on the server; the list shows it as a bar
        new BookmarkSave(StreamSession.ContentType.EVENT, first.id, first.durationInSeconds / 2, app()).run();
        last7 = tap(world, "Last 7 days");
        MyWorldTitleAdapter titles = adapter(last7, MyWorldTitleAdapter.class);
        int marked = 0;
        for (int i = 0, shown = titles.getCount(); i < shown; i++) {
            // ids are t-<channel>-<minutes>: HLS on 101-106, set-top-box catch-up on the first ten channels
            String id = titles.getItem(i).id;
            // The middle part of the id is the channel number, so an id t-105-... gives channel
            // 105.
            int channel = Integer.parseInt(id.split("-")[1]);
            View row = row(last7, i);
            // Channels up to 106 get the multiscreen play icon, 107 to 110 the plain play icon,
            // and later ones none, in which case the image is INVISIBLE rather than GONE.
            int mark = channel <= 106 ? R.drawable.ic_play_multiscreen : channel <= 110 ? R.drawable.ic_play : 0;
            assertEquals(id, mark != 0 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.image).getVisibility());
            if (mark != 0) {
                assertEquals(id, mark, image(row, R.id.image));
            }
            // duration, channel, date and time of the airing
            int minutes = titles.getItem(i).durationInSeconds / 60;
            // An hour or more is shown in whole hours, so 90 minutes reads 1h and 45 reads 45min.
            String duration = minutes >= 60 ? minutes / 60 + "h" : minutes + "min";
            // The last id part, in minutes, is multiplied by 60000 to give milliseconds and
            // formatted as HH:mm in the default time zone; the subtitle must end with it.
            String airing = String.format(" %tH:%<tM", Long.parseLong(id.split("-")[2]) * 60000);
            String line = text(row, R.id.subTitle);
            assertTrue(line, line.startsWith(duration) && line.endsWith(airing)
                    && line.contains(" " + app().epgProvider.getChannel(String.valueOf(channel)).name + " "));
            if (id.equals(first.id)) {
                // The halfway bookmark shows as 50 on the row's bar.
                assertEquals(50, ((android.widget.ProgressBar) row.findViewById(R.id.bookmark)).getProgress());
                marked++;
            }
        }
        // Exactly one row carries the saved bookmark.
        assertEquals(1, marked);
        EventDetails details = (EventDetails) tap(last7, 0);
        // The details screen receives the title as JSON in the title extra, and decoding it gives
        // the tapped title's id.
        assertEquals(titles.getItem(0).id, TitleHelper.titleFromJson(details.getIntent().getStringExtra("title")).id);
        String name = text(row(last7, 0), R.id.title);
        // the details come in once the title's airings are answered
        assertTrue(Host.runUntil(app(), () -> name.equals(text(details.getWindow().getDecorView(), R.id.event_title))));
    }

    @Test
    public void pagesFollowResultCountWithVodTitlesLeftOut() throws Exception {
        Activity last7 = tap(open(), "Last 7 days");
        MyWorldTitleAdapter titles = adapter(last7, MyWorldTitleAdapter.class);
        // the first page has 20 titles; the video-library one is not shown
        assertEquals(19, titles.getCount());
        row(last7, titles.getCount() - 1); // the list nears its end
        // Waits until the next page has finished loading.
        assertTrue(Host.runUntil(app(), () -> !titles.isLoadingAdditionalItems()));
        assertTrue(titles.getCount() > 19);
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < titles.getCount(); i++) {
            String id = titles.getItem(i).id;
            // Set.add returns false for a repeat, so a title shown on two pages fails here.
            assertTrue("shown twice: " + id, ids.add(id));
            // No page may show a title whose id starts with t-vod-.
            assertFalse(id, id.startsWith("t-vod-"));
        }
    }

    @Test
    public void mainCategoriesAreShownFromTheCacheThenRefreshed() throws Exception {
        MyWorldActivity world = open();
        SharedPreferences prefs = app().getSharedPreferences(Preferences.KEY, 0);
        // After the first visit, the main categories are kept as JSON text in the app's shared
        // preferences.
        String cached = prefs.getString(Preferences.MY_WORLD_MAIN_CATEGORIES, null);
        assertTrue(cached, cached.contains("\"Last 7 days\""));
        // the next start: a fresh repository, with a cached list that differs from the server's
        prefs.edit().putString(Preferences.MY_WORLD_MAIN_CATEGORIES, cached.replace("\"Last 7 days\"", "\"Cached\"")).commit();
        // Unhooks the old repository from the notifier and hooks in a new one, so the new
        // repository, which must read the altered cache, is the one that reacts to changes.
        app().myWorldNotifier.removeChangeListener(app().myWorldRepository);
        app().myWorldRepository = new MyWorldRepository(app());
        app().myWorldNotifier.addChangeListener(app().myWorldRepository);
        // what the grid shows as the screen starts, before any reply can come in
        List<String> onStart = new ArrayList<>();
        app().registerActivityLifecycleCallbacks(new Started() {
            @Override
            public void onActivityPostStarted(Activity activity) {
                if (activity instanceof MyWorldActivity && grid(activity).getAdapter() != null) {
                    onStart.addAll(titles(activity));
                }
            }
        });
        world.startActivity(new Intent(world, MyWorldActivity.class));
        Activity again = App.next();
        // The altered name shows first, so the grid was filled from the cache.
        assertTrue(onStart.toString(), onStart.contains("Cached"));
        assertTrue(Host.runUntil(app(), () -> titles(again).contains("Last 7 days")));
        // After the refresh, the server's list is written back and equals the first cached copy.
        assertEquals(cached, prefs.getString(Preferences.MY_WORLD_MAIN_CATEGORIES, null));
    }

    /**
     * Gives every abstract callback an empty body, so the anonymous subclass above overrides only
     * onActivityPostStarted, a default method of the interface.
     */
    abstract static class Started implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity a, Bundle b) { }
        public void onActivityStarted(Activity a) { }
        public void onActivityResumed(Activity a) { }
        public void onActivityPaused(Activity a) { }
        public void onActivityStopped(Activity a) { }
        public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        public void onActivityDestroyed(Activity a) { }
    }
}
