/*
 * Turns plan lines into channel ids. Blank lines are skipped, and each other line keeps only the
 * text before its first whitespace character, so "101 News" gives "101".
 */
package ee.fenrenix.tasks.plans;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class PlanChannelIdParser {
    public List<String> parse(Collection<String> lines) {
        List<String> channels = new ArrayList<>();
        for (String line : lines) {
            if (line.trim().isEmpty()){
                continue;
            }
            String[] split = line.split("\\s", 2); //split only on first occurrence
            channels.add(split[0]);    //filter out channel names
        }
        return channels;
    }

    public List<String> parse(String responseBody) {
        // Splits on LF or CRLF, so files with either line ending give the same ids.
        return this.parse(Arrays.asList(responseBody.split("\r?\n")));
    }
}
