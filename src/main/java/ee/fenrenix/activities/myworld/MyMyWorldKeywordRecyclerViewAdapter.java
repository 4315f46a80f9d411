/*
 * Shows a list of keyword values with a heart icon whose colour comes from the listener rather
 * than the adapter. Each bind asks the listener whether the value is checked for this adapter's
 * keyword type. A tap reports the value and type to the listener and then rebinds the row, so the
 * heart reflects whatever the listener now answers.
 */
package ee.fenrenix.activities.myworld;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ee.fenrenix.R;
import ee.fenrenix.domain.myworld.entity.keywordandname.KeyWordValue;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays a list of {@link KeyWordValue}s.
 */
public class MyMyWorldKeywordRecyclerViewAdapter extends RecyclerView.Adapter<MyMyWorldKeywordRecyclerViewAdapter.ViewHolder> {

    /**
     * Holds the caller's list reference as given, so the item count and later binds read that same
     * list.
     */
    private final List<KeyWordValue> mValues;
    private final MyWorldKeywordFragment.OnListFragmentInteractionListener mListener;
    /**
     * Passed unchanged to both isChecked and onListFragmentInteraction, telling the listener which
     * kind of keyword each call concerns.
     */
    private final int keywordType;

    public MyMyWorldKeywordRecyclerViewAdapter(ArrayList<KeyWordValue> myWorldFoundKeywordAndNames, int keywordType, MyWorldKeywordFragment.OnListFragmentInteractionListener mListener) {
        mValues = myWorldFoundKeywordAndNames;
        this.mListener = mListener;
        this.keywordType = keywordType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_world_keyword, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.titleView.setText(holder.mItem.getName());
        if (mListener.isChecked(holder.mItem, keywordType)) {
            holder.heartView.setImageResource(R.drawable.icon_heart_blue);
        } else {
            holder.heartView.setImageResource(R.drawable.icon_heart_grey);
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rebind happens only after the listener has handled the tap, so isChecked is
                // asked again after that update.
                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.mItem, keywordType);
                    notifyItemChanged(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView titleView;
        public final ImageView heartView;
        public KeyWordValue mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            titleView = (TextView) view.findViewById(R.id.content);
            heartView = (ImageView) view.findViewById(R.id.item_heart);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }
}
