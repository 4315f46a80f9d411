package ee.fenrenix.myworld;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import ee.fenrenix.App;
import ee.fenrenix.MainApplication;
import ee.fenrenix.R;
import ee.fenrenix.activities.MyWorldActivity;
import ee.fenrenix.activities.myworld.MyWorldMainCategoryAdapter;
import ee.fenrenix.tasks.Host;
import ee.fenrenix.tasks.Task;
import ee.fenrenix.tasks.myworld.MyWorldNotifier;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Test helper: My World as a signed-in set-top-box user reaches it, against the stand-in. */
final class World {
    private World() {
    }

    static MainApplication app() {
        return (MainApplication) App.app();
    }

    /** From the launcher: sign in, then the footer's favourites tab; the root screen once its grid is filled. */
    static MyWorldActivity open() throws Exception {
        App.signedInStarbox().findViewById(R.id.favorites_tab).performClick();
        MyWorldActivity world = (MyWorldActivity) App.next();
        adapter(world, MyWorldMainCategoryAdapter.class);
        return world;
    }

    static GridView grid(Activity screen) {
        return screen.findViewById(R.id.gridView);
    }

    /** Waits until the screen's grid holds an adapter of the given class. */
    static <T> T adapter(Activity screen, Class<T> cls) {
        assertTrue(cls.getSimpleName(), Host.runUntil(app(), () -> cls.isInstance(grid(screen).getAdapter())));
        return cls.cast(grid(screen).getAdapter());
    }

    static View row(Activity screen, int position) {
        return grid(screen).getAdapter().getView(position, null, grid(screen));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static List<String> titles(Activity screen) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid(screen).getAdapter().getCount(); i++) {
            names.add(text(row(screen, i), R.id.title));
        }
        return names;
    }

    /** Taps a row as the user does; returns the screen it opens. */
    static Activity tap(Activity screen, int position) {
        grid(screen).performItemClick(row(screen, position), position, position);
        return App.next();
    }

    static Activity tap(Activity screen, String name) {
        return tap(screen, titles(screen).indexOf(name));
    }

    /** The drawable resource an image view shows, 0 for none, -1 for a loaded bitmap. */
    static int image(View view, int id) {
        ImageView image = view.findViewById(id);
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Counts the My World replies and failures that reach the app, by task. */
    static final class Replies implements MyWorldNotifier.MyWorldChangeListener {
        final Map<Class<?>, Integer> count = new ConcurrentHashMap<>();
        final Set<Class<?>> failed = ConcurrentHashMap.newKeySet();

        Replies() {
            app().myWorldNotifier.addChangeListener(this);
        }

        @Override
        public void onUpdateReceived(Class<? extends Task> task, JsonElement response, long taskId) {
            count.merge(task, 1, Integer::sum);
        }

        @Override
        public void onFail(Class<? extends Task> task, String data, Exception e) {
            failed.add(task);
            count.merge(task, 1, Integer::sum);
        }

        int of(Class<?> task) {
            return count.getOrDefault(task, 0);
        }

        /** Runs the action, then waits for one more reply to the task. */
        void await(Class<?> task, Runnable action) {
            int before = of(task);
            action.run();
            assertTrue(task.getSimpleName(), Host.runUntil(app(), () -> of(task) > before));
        }
    }
}
