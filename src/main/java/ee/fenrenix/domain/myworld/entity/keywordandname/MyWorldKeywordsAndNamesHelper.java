/*
 * Static helpers for keyword groups: a case-insensitive lookup of a value within groups of one
 * type, and conversion of plain strings into KeyWordValue entries.
 */
package ee.fenrenix.domain.myworld.entity.keywordandname;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MyWorldKeywordsAndNamesHelper {

    public static boolean exists(List<MyWorldKeywordsAndName> list, String searchedValue, KeyWordMappingLocalTypeToExternalApiType searchedType) {
        // Null or empty search text never matches, and the list is not scanned.
        if (searchedValue == null || searchedValue.isEmpty()) {
            return false;
        }

        for (MyWorldKeywordsAndName item : list) {
            // Groups of another type are skipped, so "drama" stored under a different type still
            // yields false. Each item needs a non-null type, or intValue() throws.
            if (item.getKeyWordType().intValue() != searchedType.getType()) {
                continue;
            }

            for (KeyWordValue keyValue : item.getKeyWordValues()) {
                if (searchedValue.equalsIgnoreCase(keyValue.getValue())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Each string is passed as both constructor arguments. Order and duplicates follow the input,
     * and an empty collection gives an empty list.
     */
    public static ArrayList<KeyWordValue> createList(Collection<String> stringList) {
        final ArrayList<KeyWordValue> list = new ArrayList<>();

        for (String keyword : stringList) {
            list.add(new KeyWordValue(keyword, keyword));
        }

        return list;
    }
}
