/*
 * Fetches title details for one content id and passes them to a Remote activity. The constructor
 * takes the application from the remote and stores the id in data. run lets the task be handed to
 * a thread and calls doExecute. executeAuthenticated requests the name, duration, production date
 * and locations, builds a MovieInfo from the first title, and delivers it through setMovieInfo on
 * the UI thread.
 */
package ee.fenrenix.tasks;

import android.util.Log;

import com.google.gson.JsonObject;

import ee.fenrenix.MainApplication;
import ee.fenrenix.activities.Remote;
import ee.fenrenix.domain.MovieInfo;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class LoadMovieInfo extends AuthenticatedTask implements Runnable {

    private Remote remote;

    public LoadMovieInfo(Remote remote, String contentId) {
        this.remote = remote;
        this.application = (MainApplication)remote.getApplication();
        this.data = contentId;
    }

    @Override
    public void run() {
        doExecute();
    }

    @Override
    protected void executeAuthenticated() throws UnsupportedEncodingException {
        Log.i("Acme TV", "Loading movie info for " + data);

        HttpPost request = new HttpPost(createUri("/Content/" + data));
        request.setEntity(new StringEntity("<SubQueryOptions><QueryOption path=\"Titles\">/Props/Name,DurationInSeconds,ProductionDate,ProductionLocations</QueryOption></SubQueryOptions>"));

        JsonObject result = executeHttpRequest(request);

        // Only the first Title is used; a missing Content or Titles object, or an empty Title
        // array, makes this line throw.
        JsonObject title = result.getAsJsonObject("Content").getAsJsonObject("Titles").getAsJsonArray("Title").get(0).getAsJsonObject();
        String name = title.get("Name").getAsString();
        int duration = title.get("DurationInSeconds").getAsInt();
        JsonObject locations = title.getAsJsonObject("ProductionLocations");
        // Without ProductionLocations the country is empty; otherwise only the first location is
        // kept.
        String country = locations != null ? locations.getAsJsonArray("ProductionLocation").get(0).getAsString() : "";
        // A missing ProductionDate gives an empty year string.
        String year = title.has("ProductionDate") ? title.get("ProductionDate").getAsString() : "";
        final MovieInfo movie = new MovieInfo(data, name, country, year, duration);
        sendMovieToRemote(movie);
    }

    private void sendMovieToRemote(final MovieInfo movie) {
        application.runInUIThread(new Runnable() {
            @Override
            public void run() {
                remote.setMovieInfo(movie);
            }
        });
    }
}
