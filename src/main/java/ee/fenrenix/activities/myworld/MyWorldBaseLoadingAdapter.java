/*
 * Adds endless paging to the base list adapter. When the list nears its end it asks the subclass
 * to fetch the next page, shows a single progress row at the end while the fetch runs, and appends
 * the page when addItems receives it. The loadingAdditionalItems flag is shared by getView,
 * getCount and addItems. It is set before each request and cleared when a matching page arrives,
 * so getView starts no second request while one is pending.
 */
package ee.fenrenix.activities.myworld;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ee.fenrenix.MainApplication;
import ee.fenrenix.R;
import ee.fenrenix.domain.myworld.entity.BaseMyWorldPagingEntity;
import ee.fenrenix.domain.myworld.entity.BaseResponse;

public abstract class MyWorldBaseLoadingAdapter<M extends BaseResponse<S, C>, S extends BaseMyWorldPagingEntity, C> extends MyWorldBaseAdapter<M, S, C> {
    protected final OnTitlePaginationListener onTitlePaginationListener;
    private String LOADER_TAG = "LOADER_TAG";
    private boolean loadingAdditionalItems;
    private View progressBar;
    /**
     * Running sum of resultCount over every page received, used as the offset for the next
     * request; pages reporting 20 and then 15 give an offset of 35.
     */
    private int totalItemCount;

    public boolean isLoadingAdditionalItems() {
        return loadingAdditionalItems;
    }

    public int getTotalItemCount() {
        return totalItemCount;
    }

    protected int getResponseDataCount(M entity) {
        return entity != null && entity.getData() != null && entity.getData().resultCount != null ? entity.getData().resultCount : 0;
    }

    MyWorldBaseLoadingAdapter(MainApplication application, M response, String childCategoryId, OnTitlePaginationListener onTitlePaginationListener) {
        super(application, response, childCategoryId);
        totalItemCount = getResponseDataCount(response);
        this.onTitlePaginationListener = onTitlePaginationListener;
        // An empty first page that still has more resources shows no item rows, so the getView
        // trigger would never fire; the next page is requested here instead.
        if (!isLoadingAdditionalItems() && response.getDataList().isEmpty() && response.getData().moreResources) {
            requestDataWithOffset();
        }
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        // Prefetches once a position among the last four items is drawn: with 20 items the test is
        // position > 15, so positions 16 to 19 start a request. The flag stops repeats while one
        // is pending.
        if (!loadingAdditionalItems && position > super.getCount() - 5 && response.getData().moreResources) {
            requestDataWithOffset();
        }
        return isLoaderView(position) ? getLoaderView(parent) : super.getView(position, view, parent);
    }


    private void requestDataWithOffset() {
        loadingAdditionalItems = true;
        requestDataWithOffset(getChildCategoryId(), getTotalItemCount());
        // Redraws so that getCount now includes the loader row.
        notifyDataSetChanged();
    }

    protected abstract void requestDataWithOffset(String childCategoryId, int offset);

    @NonNull
    View getCheckedView(@Nullable View view) {
        // A recycled view tagged as the loader must not be bound as an item, so a fresh item view
        // is inflated in its place.
        return view == null || LOADER_TAG.equals(view.getTag()) ? LayoutInflater.from(getContext()).inflate(getItemViewLayout(), null) : view;
    }

    protected View getLoaderView(ViewGroup parent) {
        // One loader view is created on first use and returned for every loader row after that.
        if (progressBar == null) {
            progressBar = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_world_loader_view, null);
            progressBar.setTag(LOADER_TAG);
        }
        return progressBar;
    }

    protected boolean isLoaderView(int position) {
        // The loader row sits just past the last item, and getCount only includes it while
        // loading.
        return position == super.getCount();
    }

    @Override
    public int getCount() {
        return loadingAdditionalItems ? super.getCount() + 1 : super.getCount();
    }

    @Override
    public void addItems(M entity) {
        if (entity.getMTypeClass().equals(response.getMTypeClass())) {
            loadingAdditionalItems = false;
            response = entity;
            totalItemCount += getResponseDataCount(response);
            data.addAll(entity.getDataList());
            // The flag was just cleared, so only the empty page and moreResources decide this. The
            // request sets the flag again, so the loader row shows and getView asks for no
            // second page at the same offset.
            if (!loadingAdditionalItems && response.getDataList().isEmpty() && response.getData().moreResources) {
                requestDataWithOffset();
            }
            notifyDataSetChanged();
        }
    }

    protected void setLoadingAdditionalItems(boolean loadingAdditionalItems) {
        this.loadingAdditionalItems = loadingAdditionalItems;
    }

    protected boolean getLoadingAdditionalItems() {
        return loadingAdditionalItems;
    }
}
