/*
 * Works out how many days of catch-up a profile allows from the names of its products, preferring
 * the product with the longer period.
 */
package ee.fenrenix.activities.myworld;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class MyWorldCatchUpPeriodResolver {
    static final String DEFAULT_CATCHUP_PRODUCT = null;
    static final String TIME_MACHINE = "TimeMachine";
    static final String TIME_MACHINE_PLUS = "TimeMachinePlus";
    /**
     * HashMap accepts the null key, which holds the default period for profiles with neither
     * product.
     */
    private static final HashMap<String, Integer> CATCH_UP_PERIODS_FOR_PRODUCTS = new HashMap<String, Integer>() {{
        put(DEFAULT_CATCHUP_PRODUCT, 7);
        put(TIME_MACHINE, 7);
        put(TIME_MACHINE_PLUS, 30);
    }};

    static Integer getMyWorldCatchUpPeriod(String name) {
        return CATCH_UP_PERIODS_FOR_PRODUCTS.get(name);
    }

    int findMyWorldCatchUpPeriodInDays(JsonObject profile) {
        String productName = findPreferredCatchUpProductName(profile);
        // Every name the finder returns is mapped, so the lookup yields a value before unboxing.
        // Products TimeMachine and TimeMachinePlus give 30, only TimeMachine gives 7, and neither
        // gives 7.
        return CATCH_UP_PERIODS_FOR_PRODUCTS.get(productName);
    }

    private String findPreferredCatchUpProductName(JsonObject profile) {
        JsonArray products = profile.getAsJsonObject("Products").getAsJsonArray("Product");
        List<String> productNames = new ArrayList<>();
        for (JsonElement product : products) {
            productNames.add(product.getAsJsonObject().get("Name").getAsString());
        }
        if (productNames.contains(TIME_MACHINE_PLUS)) {
            return TIME_MACHINE_PLUS;
        }
        if (productNames.contains(TIME_MACHINE)) {
            return TIME_MACHINE;
        }
        return DEFAULT_CATCHUP_PRODUCT;
    }
}
