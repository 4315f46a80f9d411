/*
 * Shows the child categories of a CategoryResponse as a list, one name per row.
 */
package ee.fenrenix.activities.myworld;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ee.fenrenix.MainApplication;
import ee.fenrenix.R;
import ee.fenrenix.domain.myworld.entity.categories.Category;
import ee.fenrenix.domain.myworld.entity.categories.CategoryResponse;
import ee.fenrenix.domain.myworld.entity.categories.ChildCategory;

public class MyWorldSubCategoryAdapter extends MyWorldBaseAdapter<CategoryResponse, Category, ChildCategory> {

    public MyWorldSubCategoryAdapter(MainApplication mainApplication, CategoryResponse response) {
        super(mainApplication, response);
    }

    @Override
    protected View getTypedView(int position, @NonNull View convertView, @NonNull ViewGroup parent) {
        return getSubCategoryView(convertView, getItem(position));
    }

    @NonNull
    protected View getSubCategoryView(@NonNull View view, ChildCategory item) {
        TextView title = view.findViewById(R.id.title);
        title.setText(item.name);
        view.findViewById(R.id.subTitle).setVisibility(View.GONE);
        view.findViewById(R.id.image).setVisibility(View.GONE);
        view.findViewById(R.id.bookmark).setVisibility(View.GONE);
        return view;
    }

    /**
     * Same layout as MyWorldTitleAdapter, so both lists share one row design.
     */
    @Override
    protected int getItemViewLayout() {
        return R.layout.item_my_world_broadcasts_series;
    }

}
