/*
 * Lets the user review the favorite keywords of a world, shown in a pager grouped by keyword type,
 * and unmark the ones to remove. Every loaded value starts checked in a map from keyword type to
 * value to checked flag. Fragments read that map through isChecked and flip entries through
 * onListFragmentInteraction. Leaving with any value unchecked asks for confirmation, and
 * confirming turns the unchecked values into a removal request before the screen closes. The map
 * and the current page survive recreation through the saved instance state.
 */
package ee.fenrenix.activities;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import ee.fenrenix.MainApplication;
import ee.fenrenix.R;
import ee.fenrenix.activities.myworld.MyWorldKeywordFragment;
import ee.fenrenix.activities.myworld.MyWorldKeywordViewModel;
import ee.fenrenix.activities.myworld.MyWorldKeywordsPagingAdapter;
import ee.fenrenix.activities.myworld.MyWorldLoaderState;
import ee.fenrenix.domain.myworld.entity.MyWorldFavoritesModifyKeywords;
import ee.fenrenix.domain.myworld.entity.keywordandname.KeyWordValue;
import ee.fenrenix.domain.myworld.entity.keywordandname.MyWorldKeywordsAndName;
import ee.fenrenix.tasks.myworld.MyWorldKeywordsAndNamesTask;
import ee.fenrenix.tasks.myworld.MyWorldService;
import ee.fenrenix.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener that the keyword fragments call to read and toggle checked states.
 */
public class MyWorldFavoriteListActivity extends ActivityWithBack implements MyWorldKeywordFragment.OnListFragmentInteractionListener {
    private final String ARG_CHECKED_KEYWORDS_AND_NAMES = "checkedKeywordsAndNamesMap";
    private static final String ARG_CURRENT_PAGE = "pagerCurrentItem";
    /**
     * Maps keyword type to a map of keyword value to checked flag. True means keep and false means
     * the user wants the value removed. It stays null until the first list arrives or a saved map
     * is restored.
     */
    private HashMap<Integer, HashMap<String,Boolean>> checkedKeywordsAndNamesMap;
    /**
     * -1 means no saved page. Any other value is reapplied each time a list is delivered.
     */
    private int savedPageNumber = -1;

    ViewPager keywordsPager;
    LiveData<List<MyWorldKeywordsAndName>> favoritesKeywordsAndNamesLiveData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_world_keywords_manage_activity);

        // Only the page index is read here. The checked map is restored in onRestoreInstanceState.
        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_CURRENT_PAGE)) {
            savedPageNumber = savedInstanceState.getInt(ARG_CURRENT_PAGE);
        }

        keywordsPager = (ViewPager) findViewById(R.id.keywords_pager);

        String worldId = null;
        // The world id comes from the intent first, then from the repository. With neither, the
        // screen closes and the return stops the rest of onCreate from running.
        if (getIntent().hasExtra("worldId")) {
            worldId = getIntent().getStringExtra("worldId");
        } else if(getMainApplication().myWorldRepository.getWorldId() != null){
            worldId = getMainApplication().myWorldRepository.getWorldId();
        }
        if (worldId == null) {
            finish();
            return;
        }

        final MyWorldKeywordViewModel viewModel = ViewModelProviders.of(this)
                .get(MyWorldKeywordViewModel.class);
        viewModel.init(getMainApplication().myWorldKeywordRepository);

        // The LiveData is kept in a field because isAnyChangeInKeywordsRemovalAttemptByUser and
        // makeKeywordsModification read its current value later.
        favoritesKeywordsAndNamesLiveData = viewModel.getMyWorldFavoritesKeywordsAndNames(worldId);
        favoritesKeywordsAndNamesLiveData.observe(this, new Observer<List<MyWorldKeywordsAndName>>() {
            @Override
            public void onChanged(@Nullable List<MyWorldKeywordsAndName> keywordsAndNames) {
                Logger.d(getClass().getSimpleName(), "viewModel.favoritesKeywordsAndNamesLiveData.observe(): checkedKeywordsAndNamesMap == null:" + (checkedKeywordsAndNamesMap == null));

                if (keywordsAndNames == null || keywordsAndNames.isEmpty()) {
                    findViewById(R.id.nothing_to_show).setVisibility(View.VISIBLE);
                    keywordsPager.setVisibility(View.GONE);
                    return;
                }
                // An earlier empty list may have hidden the pager.
                findViewById(R.id.nothing_to_show).setVisibility(View.GONE);
                keywordsPager.setVisibility(View.VISIBLE);

                // Only a missing or empty map is rebuilt with every value checked. States already
                // held, such as a restored map, are not reset when the list is delivered again.
                if (checkedKeywordsAndNamesMap == null || checkedKeywordsAndNamesMap.isEmpty()) {
                    checkedKeywordsAndNamesMap = convertToMap(keywordsAndNames, true);
                }

                keywordsPager.setAdapter(new MyWorldKeywordsPagingAdapter(getSupportFragmentManager(), keywordsAndNames));

                // The saved page is reapplied after the new adapter is set, since the index only
                // means something once the pages exist.
                if (savedPageNumber != -1) {
                    keywordsPager.setCurrentItem(savedPageNumber);
                }
            }
        });

        viewModel.getMyWorldLoaderState().observe(this, new Observer<MyWorldLoaderState>() {
            @Override
            public void onChanged(@Nullable MyWorldLoaderState myWorldLoaderState) {
                // A null state hides the spinner, as do done and fail. Only loading shows it.
                if (myWorldLoaderState == null) {
                    findViewById(R.id.loader).setVisibility(View.GONE);
                    return;
                }

                switch (myWorldLoaderState) {
                    case LOADER_DONE:
                        Logger.d(getClass().getSimpleName(), "viewModel.getMyWorldLoaderState().observe: LOADER_DONE");
                        findViewById(R.id.loader).setVisibility(View.GONE);
                        break;
                    case LOADER_LOADING:
                        Logger.d(getClass().getSimpleName(), "viewModel.getMyWorldLoaderState().observe: LOADER_LOADING");
                        findViewById(R.id.loader).setVisibility(View.VISIBLE);

                        break;
                    case LOADER_FAIL:
                        Logger.d(getClass().getSimpleName(), "viewModel.getMyWorldLoaderState().observe: LOADER_FAIL");
                        findViewById(R.id.loader).setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    /**
     * Entries that share a keyword type merge into one inner map, and a value repeated within a
     * type keeps a single entry set to isChecked. Example: a type 1 entry with values a and b plus
     * another type 1 entry with b and c gives {1: {a, b, c}}, all set to isChecked.
     */
    protected HashMap<Integer, HashMap<String, Boolean>> convertToMap(List<MyWorldKeywordsAndName> keywordsAndNames, boolean isChecked) {
        HashMap<Integer, HashMap<String, Boolean>> result = new HashMap<Integer, HashMap<String, Boolean>>();
        for(MyWorldKeywordsAndName item : keywordsAndNames) {
            HashMap<String, Boolean> itemMap = result.get(item.getKeyWordType());
            if (itemMap == null) {
                itemMap = new HashMap<String, Boolean>();
            }
            for (KeyWordValue keyWordValue : item.getKeyWordValues()) {
                itemMap.put(keyWordValue.getValue(), isChecked);
            }

            result.put(item.getKeyWordType(), itemMap);
        }
        return result;
    }

    @Override
    public MainApplication getMainApplication() {
        return (MainApplication)getApplication();
    }

    private void showConfirmDialog() {
        // Negative discards the changes and closes the screen. Positive sends the removals and
        // then closes. Any other button leaves the screen open.
        new MyWorldModifyKeywordsAlert(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.d("DIALOG-TEST", "which: " + which);
                switch (which){
                    case DialogInterface.BUTTON_NEGATIVE:
                        finish();
                        break;

                    case DialogInterface.BUTTON_POSITIVE:
                        makeKeywordsModification();
                        break;

                    default:
                        break;
                }
            }
        }).show();
    }

    private void makeKeywordsModification() {
        // 1. convert map of checked + favorite keywords to deactivated keywords
        List<MyWorldKeywordsAndName> favoriteItems = favoritesKeywordsAndNamesLiveData.getValue();
        MyWorldKeywordsAndNamesTask task = new MyWorldKeywordsAndNamesTask();
        // Pairs the checked map with the loaded favorites to work out which values to remove.
        MyWorldFavoritesModifyKeywords favoritesModifyKeyword = task.convertToRemovedKeywords(checkedKeywordsAndNamesMap, favoriteItems);

        // 2. make http request
        MyWorldService myWorldService = new MyWorldService(getMainApplication());
        myWorldService.getMyWorldModifyKeywords(favoritesModifyKeyword);

        // 3. close current screen
        finish();
    }

    @Override
    public void onListFragmentInteraction(KeyWordValue item, int keywordType) {
        // Taps on a keyword type that is not in the map are ignored.
        if (!checkedKeywordsAndNamesMap.containsKey(keywordType)) {
            return;
        }
        HashMap<String, Boolean> valueMap = checkedKeywordsAndNamesMap.get(keywordType);
        // A value that a later list brought in has no entry yet and counts as unchecked, as in
        // isChecked.
        boolean currentState = Boolean.TRUE.equals(valueMap.get(item.getValue()));
        // Flips the state, so a checked value becomes unchecked and is marked for removal, and an
        // unchecked value becomes checked again.
        valueMap.put(item.getValue(), !currentState);
        Logger.d(getClass().getSimpleName(), "Item: " + item.getValue() + " current: " + valueMap.get(item.getValue()));
    }

    @Override
    public boolean isChecked(KeyWordValue item, int keywordType) {
        Logger.d(getClass().getSimpleName(), String.format("keyWordValue: %s, type: %d", item, keywordType));
        HashMap<String, Boolean> valueMap = checkedKeywordsAndNamesMap.get(keywordType);
        if (valueMap == null || !valueMap.containsKey(item.getValue())) {
            return false;
        }
        return valueMap.get(item.getValue()).booleanValue();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The map is a HashMap of HashMaps, so it can be stored as a Serializable. The page index
        // lets onCreate restore the pager position.
        outState.putSerializable(ARG_CHECKED_KEYWORDS_AND_NAMES, checkedKeywordsAndNamesMap);
        outState.putInt(ARG_CURRENT_PAGE, keywordsPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Logger.d(getClass().getSimpleName(), "savedInstanceState.containsKey(): " + savedInstanceState.containsKey(ARG_CHECKED_KEYWORDS_AND_NAMES));
        if (savedInstanceState.containsKey(ARG_CHECKED_KEYWORDS_AND_NAMES)) {
            // Replaces the current map with the saved one, which brings back the user's toggles.
            checkedKeywordsAndNamesMap = (HashMap<Integer, HashMap<String,Boolean>>)savedInstanceState.getSerializable(ARG_CHECKED_KEYWORDS_AND_NAMES);
            Logger.d(getClass().getSimpleName(), "checkedKeywordsAndNamesMap: " + checkedKeywordsAndNamesMap);
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home: {
                onBack();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void onBack() {
        if (isAnyChangeInKeywordsRemovalAttemptByUser()) {
            showConfirmDialog();
        } else {
            finish();
        }
    }

    /**
     * Example: {1: {a: true, b: false}} returns true because b is unchecked. A map whose inner
     * maps hold only true returns false.
     */
    private boolean isAnyChangeInKeywordsRemovalAttemptByUser() {
        // no keywords loaded -> nothing to do
        if (favoritesKeywordsAndNamesLiveData == null || favoritesKeywordsAndNamesLiveData.getValue() == null) {
            return false;
        }

        // no checked states tracked -> nothing to do
        if (checkedKeywordsAndNamesMap == null) {
            return false;
        }

        // if ALL items are checked -> nothing to do about it -> do nothing
        // if any item is not checked -> it is change in keywords removal attempt -> show dialog
        for (Map.Entry<Integer, HashMap<String, Boolean>> itemByType  : checkedKeywordsAndNamesMap.entrySet()) {
            if (itemByType.getValue().values().contains(false)) {
                return true;
            }
        }

        return false;
    }
}
