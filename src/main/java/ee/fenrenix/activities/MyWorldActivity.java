/*
 * Shows one level of a category browser, either as a spaced grid of top-level categories or, when
 * started with a child category extra, as a single-column list of that category's subcategories or
 * titles. Each request goes through the view model and returns its result to a LiveData observer,
 * which replaces or extends the grid's adapter and toggles the empty view. A separate loader-state
 * stream shows and hides the spinner. Tapping a category starts another instance of this screen
 * one level deeper, and tapping a title opens event details. The title adapter fetches further
 * pages by calling back through requestDataWithOffset.
 */
package ee.fenrenix.activities;

import android.app.ActionBar;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import ee.fenrenix.R;
import ee.fenrenix.activities.myworld.MyWorldBaseAdapter;
import ee.fenrenix.activities.myworld.MyWorldLoaderState;
import ee.fenrenix.activities.myworld.MyWorldMainCategoryAdapter;
import ee.fenrenix.activities.myworld.MyWorldSubCategoryAdapter;
import ee.fenrenix.activities.myworld.MyWorldTitleAdapter;
import ee.fenrenix.activities.myworld.MyWorldViewModel;
import ee.fenrenix.activities.myworld.OnTitlePaginationListener;
import ee.fenrenix.activities.myworld.TitleHelper;
import ee.fenrenix.domain.myworld.entity.EntitledChannel;
import ee.fenrenix.domain.myworld.entity.categories.CategoryResponse;
import ee.fenrenix.domain.myworld.entity.categories.ChildCategory;
import ee.fenrenix.domain.myworld.entity.titles.Event;
import ee.fenrenix.domain.myworld.entity.titles.Title;
import ee.fenrenix.domain.myworld.entity.titles.TitleResponse;
import ee.fenrenix.domain.myworld.entity.titles.TstvEvent;
import ee.fenrenix.utils.Logger;
import ee.fenrenix.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The activity is its own grid click listener, and it is also the pagination callback that the
 * title adapter receives in its constructor.
 */
public class MyWorldActivity extends ActivityWithDrawer implements AdapterView.OnItemClickListener, OnTitlePaginationListener {
    /**
     * Intent extra key for the parcelable ChildCategory. Its presence selects the nested list mode
     * here, in prepareActionBar and in onMyWorldCategoriesByIdReceived.
     */
    public static final String CHILD_CATEGORY = "CHILD_CATEGORY";
    private GridView gridView;
    MyWorldViewModel viewModel;
    String childCategoryId;
    /**
     * Time in milliseconds of the last accepted favorites tap, used to ignore repeat taps within
     * one second.
     */
    private long lastKeywordsMenuClick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_world_with_drawer);

        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setOnItemClickListener(this);

        // The view model must be initialised with the repository before any of the LiveData
        // getters below are called.
        viewModel = ViewModelProviders.of(this).get(MyWorldViewModel.class);
        viewModel.init(getMainApplication().myWorldRepository);

        if (getIntent().hasExtra(CHILD_CATEGORY)) {
            // Nested levels show one item per row with no padding, unlike the spaced multi-column
            // grid of the top level.
            gridView.setNumColumns(1);
            gridView.setPadding(0, 0, 0, 0);

            ChildCategory childCategory = getIntent().getParcelableExtra(CHILD_CATEGORY);
            Logger.d(getClass().getSimpleName(), "onCreate() - childCategoryCount: " + childCategory.childCategoryCount + " titleCount: " + childCategory.titleCount);

            if (getActionBar() != null) {
                getActionBar().setTitle(childCategory.name);
            }

            childCategoryId = childCategory.id;

            // Subcategories take priority over titles. A category with neither still asks for
            // titles, so the empty view can appear. The inner else is reached only when a count is
            // negative: for example, childCategoryCount -1 and titleCount 0 requests categories.
            if (childCategory.childCategoryCount > 0) {
                getCategoriesByWorldId(childCategoryId);
            } else if (childCategory.titleCount > 0) {
                getMyWorldTitles(childCategoryId, 0);
            } else {
                if (childCategory.titleCount == 0 && childCategory.childCategoryCount == 0) {
                    getMyWorldTitles(childCategoryId, 0);
                } else {
                    getCategoriesByWorldId(childCategoryId);
                }
            }

        } else {
            // At the top level the world id arrives asynchronously, and each id delivered triggers
            // a new main-category request.
            viewModel.getMyWorldId().observe(this, new Observer<String>() {
                @Override
                public void onChanged(@Nullable String myWorldId) {
                    Logger.d("MyWorld", "getMyWorldId().observe: " + myWorldId);
                    getMainCategoriesByWorldId(myWorldId);
                }
            });

            // Converts 10 dp to pixels for the current display density, so the tile gaps keep the
            // same physical size across densities.
            gridView.setVerticalSpacing(Util.dpToPx(getBaseContext(), 10));
            gridView.setHorizontalSpacing(Util.dpToPx(getBaseContext(), 10));
            gridView.requestLayout();
        }

        viewModel.getLoaderState().observe(this, new Observer<MyWorldLoaderState>() {
            @Override
            public void onChanged(@Nullable MyWorldLoaderState myWorldLoaderState) {
                Logger.d(MyWorldActivity.this.getClass().getSimpleName(), "getLoaderState() == " + myWorldLoaderState.name());
                // Done and fail both hide the spinner and loading shows it. Any other state leaves
                // the spinner unchanged.
                if (myWorldLoaderState == MyWorldLoaderState.LOADER_DONE) {
                    hideLoader();
                } else if (myWorldLoaderState == MyWorldLoaderState.LOADER_FAIL) {
                    hideLoader();
                } else if (myWorldLoaderState == MyWorldLoaderState.LOADER_LOADING) {
                    showLoader();
                }
            }
        });

        // The entitled channel list is only logged here, and a null list is skipped.
        viewModel.getEntitledChannels().observe(this, new Observer<List<EntitledChannel>>() {
            @Override
            public void onChanged(@Nullable List<EntitledChannel> channelList) {
                if (channelList == null) {
                    return;
                }
                Logger.d("TEST", "entitledChannels.Size(): " + channelList.size());
            }
        });
    }

    /**
     * Used for nested levels. The response goes to the same handler as the main categories, which
     * picks the sub-category adapter because the child extra is present.
     */
    private void getCategoriesByWorldId(String worldId) {
        viewModel.getMyWorldCategoriesById(worldId).observe(this, new Observer<CategoryResponse>() {
            @Override
            public void onChanged(@Nullable CategoryResponse myWorldCategoriesById) {
                Logger.d("MyWorld", "getMyWorldCategoriesById().observe: " + myWorldCategoriesById);
                onMyWorldCategoriesByIdReceived(myWorldCategoriesById);
            }
        });
    }

    /**
     * Fetches the top-level categories of the given world. The handler then builds a main-category
     * adapter, whose last position onItemClick treats as the favorites tile.
     */
    private void getMainCategoriesByWorldId(String myWorldId) {
        viewModel.getMyWorldMainCategoriesById(myWorldId).observe(this, new Observer<CategoryResponse>() {
            @Override
            public void onChanged(@Nullable CategoryResponse myWorldCategoriesById) {
                Logger.d("MyWorld", "getMainCategoriesByWorldId().observe: " + myWorldCategoriesById);
                onMyWorldCategoriesByIdReceived(myWorldCategoriesById);
            }
        });
    }

    /**
     * Called with offset 0 for the first page and by the title adapter with later offsets. The
     * first non-empty page creates the adapter and each later page is appended to it. Whenever an
     * adapter already exists it must be a MyWorldTitleAdapter, since it is cast to one.
     */
    public void getMyWorldTitles(final String childCategoryId, int offset) {
        viewModel.getMyWorldTitles(childCategoryId, offset).observe(this, new Observer<TitleResponse>() {
            @Override
            public void onChanged(@Nullable TitleResponse titleResponse) {

                // A response with no titles, or a resultCount of zero or less, leaves the adapter
                // untouched. It shows the empty view only when no earlier page is shown.
                if (titleResponse == null || titleResponse.titles == null || titleResponse.getData().resultCount <= 0) {
                    if (gridView.getAdapter() == null) {
                        showEmptyView(true);
                    }
                    return;
                }

                // Filtering runs before the adapter sees the page, so titles that
                // TitleHelper.isVODTitle accepts never reach the grid. A page can be left empty
                // after filtering.
                filterVODout(titleResponse);

                MyWorldTitleAdapter adapter = (MyWorldTitleAdapter) gridView.getAdapter();

                if (adapter == null) {
                    adapter = new MyWorldTitleAdapter(getMainApplication(), titleResponse, childCategoryId, MyWorldActivity.this);
                    gridView.setAdapter(adapter);
                } else {
                    adapter.addItems(titleResponse);
                }

                // The list stays visible while the server reports more pages, even if everything
                // so far was filtered out. The empty view shows only when the adapter is empty and
                // no further pages exist. Example: a first page of 20 titles, all filtered out,
                // with moreResources false gives an adapter count of 0 and shows the empty view.
                if (titleResponse.getData().moreResources || adapter.getCount() > 0) {
                    showEmptyView(false);
                } else {
                    if (adapter.getCount() == 0) {
                        showEmptyView(true);
                    }
                }
            }
        });
    }

    /**
     * Switches between the grid and the nothing_to_show placeholder, so exactly one of the two is
     * visible after the call.
     */
    private void showEmptyView(boolean visible) {
        if (visible) {
            gridView.setVisibility(View.GONE);
            findViewById(R.id.nothing_to_show).setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            findViewById(R.id.nothing_to_show).setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the response's title list in place with only the non-VOD titles, keeping their
     * order. The caller therefore sees the filtered list through the same object.
     */
    private TitleResponse filterVODout(TitleResponse titleResponse) {
        List<Title> titleList = titleResponse.getDataList();
        ArrayList<Title> titles = new ArrayList();
        for (Title title : titleList) {
            if (!TitleHelper.isVODTitle(title)) {
                titles.add(title);
            }
        }
        titleResponse.titles.title = titles;

        return titleResponse;
    }

    @Override
    protected void prepareActionBar(ActionBar actionBar) {
        // The action bar uses a custom layout. On nested levels its title view gets the child
        // category name, while the top level leaves the text untouched.
        actionBar.setCustomView(R.layout.my_world_action_bar);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.title);

        if (getIntent().hasExtra(CHILD_CATEGORY) && title != null) {
            ChildCategory childCategory = getIntent().getParcelableExtra(CHILD_CATEGORY);
            title.setText(childCategory.name);
        }
    }

    @Deprecated
    @NonNull
    protected SpannableStringBuilder getTitlePlayInfo(Title title, TstvEvent tstvEvent) {
        SpannableStringBuilder eventContentSpan = new SpannableStringBuilder();

        eventContentSpan.append(getMainApplication().epgProvider.getChannel(TstvEvent.getChannelId(tstvEvent)).name)
                .append(TitleHelper.getRentalInfo(title)).append(" ")
                .append(TitleHelper.getFormattedStartDateOfEventForList(tstvEvent));

        String titleName = title.name;
        String titleId = title.id;
        Logger.d(getClass().getSimpleName(), "titleName:" + titleName + ", id:" + titleId);

        return eventContentSpan;
    }

    @NonNull
    protected SpannableStringBuilder getDialogTitlePlayInfo(Title title, TstvEvent tstvEvent) {
        SpannableStringBuilder eventContentSpan = new SpannableStringBuilder();

        eventContentSpan.append(getMainApplication().epgProvider.getChannel(TstvEvent.getChannelId(tstvEvent)).name);

        String titleName = title.name;
        String titleId = title.id;
        Logger.d(getClass().getSimpleName(), "titleName:" + titleName + ", id:" + titleId);

        return eventContentSpan;
    }

    private void onEventByTstvEventIdReceived(Event firstEvent) {
        Logger.d(getClass().getSimpleName(), "onEventByTstvEventIdReceived: firstEvent.id = " + firstEvent.id);

        // Opens event details with only the event id, passed under the "event" extra.
        Intent intent = new Intent(getBaseContext(), EventDetails.class);
        intent.putExtra("event", firstEvent.id);

        startActivity(intent);
    }

    private void hideLoader() {
        findViewById(R.id.my_world_loader).setVisibility(View.GONE);
    }

    private void showLoader() {
        findViewById(R.id.my_world_loader).setVisibility(View.VISIBLE);
    }

    /**
     * A missing response, category or child list, or an empty list, shows the placeholder.
     * Otherwise the adapter is replaced rather than extended, so each response redraws the whole
     * grid.
     */
    protected void onMyWorldCategoriesByIdReceived(CategoryResponse categoryResponse) {
        if (categoryResponse == null || categoryResponse.category == null || categoryResponse.category.childCategories == null || categoryResponse.category.childCategories.categoryList.isEmpty()) {
            gridView.setVisibility(View.GONE);
            findViewById(R.id.nothing_to_show).setVisibility(View.VISIBLE);
            return;
        }
        // An earlier empty response may have hidden the grid.
        showEmptyView(false);

        // The top level uses the main-category adapter, whose last position onItemClick treats as
        // the favorites tile. Nested levels use the sub-category adapter.
        if (!getIntent().hasExtra(CHILD_CATEGORY)) {
            gridView.setAdapter(new MyWorldMainCategoryAdapter(getMainApplication(), categoryResponse));
        } else {
            gridView.setAdapter(new MyWorldSubCategoryAdapter(getMainApplication(), categoryResponse));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyWorldBaseAdapter adapter = (MyWorldBaseAdapter) parent.getAdapter();

        // the last tile of the main category grid opens the favorites list
        if (parent.getAdapter() instanceof MyWorldMainCategoryAdapter && position >= adapter.getCount() - 1) {
            showFavoriteListDialog();
            return;
        }

        // A category opens another instance of this screen one level deeper, and a title opens
        // event details. Any other item type is ignored.
        Object object = adapter.getItem(position);
        if (object instanceof ChildCategory) {
            Intent intentMyWorld = new Intent(getApplicationContext(), MyWorldActivity.class);
            intentMyWorld.putExtra(CHILD_CATEGORY, (ChildCategory) object);
            startActivity(intentMyWorld);

        } else if (object instanceof Title) {
            onTitleClick((Title) object);
        }
    }

    private void onTitleClick(Title title) {
        Intent intent = new Intent(getBaseContext(), EventDetails.class);
        // The title is passed as a JSON string built by TitleHelper, under the "title" extra.
        intent.putExtra("title", TitleHelper.titleToJson(title));
        startActivity(intent);
    }

    private void showFavoriteListDialog() {
        // Debounces repeated taps. With the last accepted tap at 5000 ms, a tap at 5800 ms fails
        // the check (4800 > 5000 is false), while a tap at 6001 ms passes. The field starts at 0,
        // so the first tap passes.
        if (System.currentTimeMillis() - 1000L > lastKeywordsMenuClick) {
            lastKeywordsMenuClick = System.currentTimeMillis();
            startActivity(new Intent(getApplicationContext(), MyWorldFavoriteListActivity.class));
        }
    }

    @Deprecated
    public void onGetEventByTstvEventId(String tstvEventId) {
        viewModel.getEventByTstvEventId(tstvEventId).observe(this, new Observer<Event>() {
            @Override
            public void onChanged(@Nullable Event event) {
                if (event == null) {
                    return;
                }

                Logger.d(MyWorldActivity.this.getClass().getSimpleName(), "onGetEventByTstvEventId: " + event.id);
                onEventByTstvEventIdReceived(event);
            }
        });
    }

    @Deprecated
    public void onGetHLSRTEventByTstvEventId(String tstvEventIdRequest, final Title title) {
        viewModel.getHLSRTEventByTstvEventId(tstvEventIdRequest).observe(this, new Observer<Event>() {
            @Override
            public void onChanged(@Nullable Event event) {
                if (event == null) {
                    return;
                }

                Logger.d(MyWorldActivity.this.getClass().getSimpleName(), "onGetHLSRTEventByTstvEventId: " + event.id);

                Intent intent = new Intent(MyWorldActivity.this.getBaseContext(), EventDetails.class);

                List<TstvEvent> filteredList = TitleHelper.filterContentByEntitlementAndEncodingAndAvailableChannels(
                        title, true, "MPEG2", MyWorldActivity.this.getMainApplication().getAvailableChannelIdList());

                Collections.sort(filteredList, new Comparator<TstvEvent>() {
                    @Override
                    public int compare(TstvEvent event1, TstvEvent event2) {
                        // Events without a start time go last.
                        if (event1.getStartTime() == null || event2.getStartTime() == null) {
                            // Example: a null first start time gives 1, a null second gives -1 and
                            // both null give 0, so every event with a start time sorts ahead of
                            // those without one.
                            return event1.getStartTime() == null ? (event2.getStartTime() == null ? 0 : 1) : -1;
                        }
                        return event1.getStartTime().compareTo(event2.getStartTime());
                    }
                });

                // Two index-aligned lists are built: the dialog labels, and the event id that
                // belongs to each label. Because the list was sorted first, the earliest event for
                // each channel label is the one kept.
                ArrayList<String> eventChannelSelectionList = new ArrayList<>();
                ArrayList<String> tstvEventIdList = new ArrayList<>();
                for (TstvEvent event1 : filteredList) {
                    String channelContent = MyWorldActivity.this.getDialogTitlePlayInfo(title, event1).toString();
                    if (!eventChannelSelectionList.contains(channelContent)) {
                        eventChannelSelectionList.add(channelContent);
                        tstvEventIdList.add(event1.id);
                    }
                }

                intent.putExtra("event", event.id);
                intent.putStringArrayListExtra("dialog.eventChannelSelectionList", eventChannelSelectionList);
                intent.putStringArrayListExtra("dialog.tstvEventIdList", tstvEventIdList);

                MyWorldActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public void requestDataWithOffset(String childCategoryId, int offset) {
        getMyWorldTitles(childCategoryId, offset);
    }
}
