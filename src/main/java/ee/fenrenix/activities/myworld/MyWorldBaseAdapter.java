/*
 * Backs a list widget with items copied from a paged response, and leaves item layout and binding
 * to subclasses. getView first gets a row view from getCheckedView, which inflates the layout from
 * getItemViewLayout when no view is offered for reuse. It then hands that view and the position to
 * getTypedView. The response is kept next to the copied list so subclasses can read its paging
 * data; addItems does nothing at this level.
 */
package ee.fenrenix.activities.myworld;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ee.fenrenix.MainApplication;
import ee.fenrenix.domain.myworld.entity.BaseMyWorldPagingEntity;
import ee.fenrenix.domain.myworld.entity.BaseResponse;
import ee.fenrenix.domain.myworld.entity.categories.ChildCategory;

import java.util.ArrayList;
import java.util.List;

public abstract class MyWorldBaseAdapter<M extends BaseResponse<S, C>, S extends BaseMyWorldPagingEntity, C> extends ArrayAdapter<C> {
    /**
     * Own copy of the response's items; getItem and getCount read only this list, and pages added
     * later go here rather than into the response's list.
     */
    protected final List<C> data;
    final String childCategoryId;
    protected M response;

    MyWorldBaseAdapter(MainApplication application, M response, String childCategoryId) {
        super(application, 0);
        this.response = response;
        data = new ArrayList<>(response.getDataList());
        this.childCategoryId = childCategoryId;
    }

    MyWorldBaseAdapter(MainApplication application, M response) {
        this(application, response, null);
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        return getTypedView(position, getCheckedView(view), parent);
    }

    public String getChildCategoryId() {
        return childCategoryId;
    }

    @Override
    @NonNull
    public C getItem(int position) {
        return data.get(position);
    }


    @Override
    public int getCount() {
        return data.size();
    }

    String getImageForType(ChildCategory category) {
        if (category != null && category.pictures != null && category.pictures.pictureList != null && !category.pictures.pictureList.isEmpty()) {
            return category.pictures.pictureList.get(0).value;
        }
        return null;
    }

    public void addItems(M response) {
        //to be extended
    }

    @NonNull
    View getCheckedView(@Nullable View view) {
        // Inflated with no parent, so the root's layout parameters are not applied;
        // MyWorldMainCategoryAdapter sets its own on each row.
        return view == null ? LayoutInflater.from(getContext()).inflate(getItemViewLayout(), null) : view;
    }

    @LayoutRes
    protected abstract int getItemViewLayout();

    abstract View getTypedView(int position, @NonNull View view, @NonNull ViewGroup parent);
}
