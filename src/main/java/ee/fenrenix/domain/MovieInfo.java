/*
 * Holds film facts and formats them as one info line.
 */
package ee.fenrenix.domain;

public class MovieInfo {
    public String id;
    public String title;
    public String country;
    public String year;
    public int durationInSeconds;

    public MovieInfo(String id, String title, String country, String year, int durationInSeconds) {
        this.id = id;
        this.title = title;
        this.country = country;
        this.year = year;
        this.durationInSeconds = durationInSeconds;
    }

    public String infoString() {
        // Rounded minutes: 5430 seconds gives 90.5 and prints as "91 min".
        double min = durationInSeconds / 60.0;
        return country + " " + year + "   " + (Math.round(min)) + " min";
    }
}
