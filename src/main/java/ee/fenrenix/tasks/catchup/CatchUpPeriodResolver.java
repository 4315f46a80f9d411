/*
 * Turns a purchased-products JSON response into a catch-up period in days. It collects every
 * product Name and picks the best known catch-up product.
 */
package ee.fenrenix.tasks.catchup;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class CatchUpPeriodResolver {
    private static final String TIME_MACHINE = "TimeMachine";
    private static final String TIME_MACHINE_PLUS = "TimeMachinePlus";
    /**
     * null serves as the map key for owning neither product; HashMap accepts a null key, so that
     * lookup gives 0.
     */
    private static final String DEFAULT_CATCHUP_PRODUCT = null;

    private static final HashMap<String, Integer> CATCH_UP_PERIODS_FOR_PRODUCTS = new HashMap<String, Integer>() {{
        put(DEFAULT_CATCHUP_PRODUCT, 0);
        put(TIME_MACHINE, 7);
        put(TIME_MACHINE_PLUS, 14);
    }};

    /**
     * Example: names [TimeMachine, Other] resolve to TimeMachine and give 7. With both products
     * present, TimeMachinePlus wins and gives 14.
     */
    int findCatchUpPeriodInDays(JsonObject body) {
        String productName = findPreferredCatchUpProductName(body);
        return CATCH_UP_PERIODS_FOR_PRODUCTS.get(productName);
    }

    private String findPreferredCatchUpProductName(JsonObject body) {
        // Expects Products.Product to be an array of objects that each carry a Name; a missing
        // member ends in an exception.
        JsonArray products = body.getAsJsonObject("Products").getAsJsonArray("Product");
        List<String> productNames = new ArrayList<>();
        for (JsonElement product : products) {
            productNames.add(product.getAsJsonObject().get("Name").getAsString());
        }
        return productNames.contains(TIME_MACHINE_PLUS) ? TIME_MACHINE_PLUS :
                productNames.contains(TIME_MACHINE) ? TIME_MACHINE :
                        DEFAULT_CATCHUP_PRODUCT;
    }
}
