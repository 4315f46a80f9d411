/*
 * Shows category tiles sized to half the parent width, followed by one full-width footer row for
 * managing keywords, all using the same item layout. getCount reports one more than the item
 * count. getTypedView sends that extra last position to the footer and every other position to the
 * tile binder.
 */
package ee.fenrenix.activities.myworld;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ee.fenrenix.MainApplication;
import ee.fenrenix.R;
import ee.fenrenix.domain.myworld.entity.categories.Category;
import ee.fenrenix.domain.myworld.entity.categories.CategoryResponse;
import ee.fenrenix.domain.myworld.entity.categories.ChildCategory;
import ee.fenrenix.tasks.ImageLoader;

public class MyWorldMainCategoryAdapter extends MyWorldBaseAdapter<CategoryResponse, Category, ChildCategory> {

    public MyWorldMainCategoryAdapter(final MainApplication application, final CategoryResponse entity) {
        super(application, entity);
    }

    @NonNull
    protected View getMainCategoryView(ViewGroup parent, @NonNull final View view, final ChildCategory item) {
        ((TextView) view.findViewById(R.id.title)).setText(item.name);

        ImageView image = view.findViewById(R.id.image);
        // Visibility is reset because a recycled footer view has its image hidden.
        image.setVisibility(View.VISIBLE);
        if (item.pictures != null) {
            // The context is the application, since the base constructor passes it to
            // ArrayAdapter.
            new ImageLoader((MainApplication) getContext()).load(getImageForType(item), image);
        }
        // Tile width is half of the parent width less its left padding, minus that padding again:
        // a 1000 px parent with 20 px left padding gives (1000 - 20) / 2 - 20 = 470 px.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                (parent.getWidth() - parent.getPaddingLeft()) / 2 - parent.getPaddingLeft(), 
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(new AbsListView.LayoutParams(layoutParams));

        return view;
    }

    @Override
    protected View getTypedView(final int position, @NonNull View view, @NonNull final ViewGroup parent) {
        if (position < getSuperCount()) {
            return getMainCategoryView(parent, view, getItem(position));
        } else {
            return getMainCategoryFooter(view, parent);
        }
    }

    protected int getSuperCount() {
        return super.getCount();
    }

    protected View getMainCategoryFooter(final View view, final ViewGroup parent) {
        ((TextView) view.findViewById(R.id.title)).setText(R.string.my_world_manage_keywords);
        view.findViewById(R.id.image).setVisibility(View.GONE);
        // The footer spans the parent less twice its left padding: a 1000 px parent with 20 px
        // padding gives 960 px.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(parent.getWidth() - parent.getPaddingLeft() * 2,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(new AbsListView.LayoutParams(layoutParams));
        return view;
    }

    @Override
    public int getCount() {
        return getSuperCount() + 1;
    }

    @Override
    protected int getItemViewLayout() {
        return R.layout.item_my_world_main_category;
    }
}
