/*
 * Builds a RecyclerView list of keyword rows for one event and collects which of them the user
 * selected. createTitleItems fills a position-keyed TreeMap once, at construction. Position 0
 * holds the title or its series, followed by an optional actors header and actors, then an
 * optional directors header and directors; each row is marked selected if it already exists in the
 * supplied favourites. Tapping a row flips its selected flag and rebinds it, and
 * getMyWorldFavoritesModifyKeywords later turns the current flags into add and remove lists.
 */
package ee.fenrenix.activities.myworld;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ee.fenrenix.R;
import ee.fenrenix.domain.myworld.entity.MyWorldFavoritesKeywords;
import ee.fenrenix.domain.myworld.entity.MyWorldFavoritesModifyKeywords;
import ee.fenrenix.domain.myworld.entity.keywordandname.KeyWordMappingLocalTypeToExternalApiType;
import ee.fenrenix.domain.myworld.entity.keywordandname.KeyWordValue;
import ee.fenrenix.domain.myworld.entity.keywordandname.MyWorldKeywordsAndName;
import ee.fenrenix.domain.myworld.entity.keywordandname.MyWorldKeywordsAndNamesHelper;
import ee.fenrenix.tasks.myworld.TitleKeywordsByEventIdTask;
import ee.fenrenix.utils.Logger;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * {@link RecyclerView.Adapter} that displays the title, actors and directors of an event as selectable keywords.
 */
public class EventDetailDialogKeywordsAdapter extends RecyclerView.Adapter<EventDetailDialogKeywordsAdapter.ViewHolder> {

    /**
     * Marker names for header rows; onBindViewHolder compares against these to choose the header
     * label, so they are never shown as text.
     */
    private final static String SECTION_ACTORS = "_actors";
    private final static String SECTION_DIRECTORS = "_directors";


    //Map is sorted by position in adapter
    private TreeMap<Integer, TitleItem> positionToValueMap = new TreeMap<Integer, TitleItem>();

    /**
     * Returned by getItem for out-of-range positions instead of null; its type is null, so it
     * would bind as an ordinary row.
     */
    private final TitleItem nullTitleItem = new TitleItem("fixme", null, false, null);

    /**
     * SECTION_HEADER rows are display-only and are skipped when building the modify request.
     */
    protected enum Type {ACTOR, DIRECTOR, TITLE, SERIES, SECTION_HEADER}

    private final OnStateChangeListener onStateChangeListener;

    public EventDetailDialogKeywordsAdapter(TitleKeywordsByEventIdTask.TitleKeywords keywords, List<MyWorldKeywordsAndName> existingMyWorld, OnStateChangeListener changeListener) {
        createTitleItems(keywords, existingMyWorld);
        this.onStateChangeListener = changeListener;
    }

    /**
     * Every non-header row lands in exactly one list: selected rows go to the add list and
     * unselected rows to the remove list, so rows the user left untouched are reported too. Header
     * rows are skipped even if a tap has flipped their flag.
     */
    public MyWorldFavoritesModifyKeywords getMyWorldFavoritesModifyKeywords(){
        MyWorldFavoritesModifyKeywords result = new MyWorldFavoritesModifyKeywords();
        for (Map.Entry<Integer, TitleItem> entry: positionToValueMap.entrySet()){
            TitleItem titleItem = entry.getValue();
            if (titleItem.type!=Type.SECTION_HEADER) {
                MyWorldFavoritesKeywords keywordList = titleItem.selected ? result.add() : result.remove();
                addTitleItemToCorrectList(keywordList, titleItem);
            }
        }
        return result;
    }

    /**
     * Actors and directors are created with a null id, so their KeyWordValue carries only the
     * name. A row of any other type, including a header, adds nothing.
     */
    private void addTitleItemToCorrectList(MyWorldFavoritesKeywords keywordList, TitleItem titleItem) {
        switch (titleItem.type){
            case ACTOR:
                keywordList.addActors(new KeyWordValue(titleItem.name, titleItem.id));
                break;
            case DIRECTOR:
                keywordList.addDirectors(new KeyWordValue(titleItem.name, titleItem.id));
                break;
            case TITLE:
                keywordList.addTitleIds(new KeyWordValue(titleItem.name, titleItem.id));
                break;
            case SERIES:
                keywordList.addParentSeriesIds(new KeyWordValue(titleItem.name, titleItem.id));
                break;
        }
    }

    private void createTitleItems(TitleKeywordsByEventIdTask.TitleKeywords keywords, List<MyWorldKeywordsAndName> existingMyWorld) {
        // The title row counts as selected if either the title id is stored as a TITLE keyword or
        // its parent series id is stored as a SERIES keyword.
        final boolean selected = MyWorldKeywordsAndNamesHelper.exists(existingMyWorld, keywords.getTitle().id, KeyWordMappingLocalTypeToExternalApiType.TITLE)
                || MyWorldKeywordsAndNamesHelper.exists(existingMyWorld, keywords.getTitle().getParentSeriesCollectionId(), KeyWordMappingLocalTypeToExternalApiType.SERIES);
        positionToValueMap.put(0, TitleItem.createTitleSeriesTitleItem(keywords.getTitle(), selected));

        int currentIndex = 1;
        // The header takes position 1 and actors start at 2. For example, two actors and one
        // director give title 0, header 1, actors 2 and 3, header 4 and director 5, for six rows.
        if (!keywords.getTitle().getActors().isEmpty()) {
            ++currentIndex;
            positionToValueMap.put(currentIndex - 1, TitleItem.createHeader(SECTION_ACTORS));
        }
        for (String actorName : keywords.getTitle().getActors()) {
            positionToValueMap.put(currentIndex, new TitleItem(actorName, null, MyWorldKeywordsAndNamesHelper.exists(existingMyWorld, actorName, KeyWordMappingLocalTypeToExternalApiType.ACTORS), Type.ACTOR));
            ++currentIndex;
        }

        if (!keywords.getTitle().getDirectors().isEmpty()) {
            positionToValueMap.put(currentIndex, TitleItem.createHeader(SECTION_DIRECTORS));
            ++currentIndex;
        }
        for (String directorName : keywords.getTitle().getDirectors()) {
            positionToValueMap.put(currentIndex, new TitleItem(directorName, null, MyWorldKeywordsAndNamesHelper.exists(existingMyWorld, directorName, KeyWordMappingLocalTypeToExternalApiType.DIRECTORS), Type.DIRECTOR));
            ++currentIndex;
        }
        Logger.d(getClass().getSimpleName(), "createTitleItems: " + positionToValueMap);
    }


    @Override
    public EventDetailDialogKeywordsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_world_keyword, parent, false);
        return new EventDetailDialogKeywordsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final EventDetailDialogKeywordsAdapter.ViewHolder holder, int position) {
        TitleItem value = getItem(position);
        holder.mItem = value;
        // Holders are recycled, so each branch resets the typeface and heart visibility that the
        // other branch may have changed.
        if (value.type == Type.SECTION_HEADER) {
            holder.heartView.setVisibility(View.GONE);
            holder.titleView.setTypeface(null, Typeface.BOLD);
            if (SECTION_ACTORS.equals(value.name)) {
                holder.titleView.setText(R.string.my_world_category_actors);
            } else if (SECTION_DIRECTORS.equals(value.name)) {
                holder.titleView.setText(R.string.my_world_category_directors);
            }
        } else {
            holder.titleView.setText(value.name);
            holder.titleView.setTypeface(null, Typeface.NORMAL);
            holder.heartView.setVisibility(View.VISIBLE);
            if (value.selected) {
                holder.heartView.setImageResource(R.drawable.icon_heart_blue);
            } else {
                holder.heartView.setImageResource(R.drawable.icon_heart_grey);
            }
        }
        // The listener reads holder.mItem at click time, so a recycled holder toggles the item it
        // is currently bound to. onStateChangeListener is told before the flag flips, and
        // notifyItemChanged then rebinds the row so the heart colour follows the new state.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onStateChangeListener) {
                    onStateChangeListener.onChange();
                }
                holder.mItem.selected = !holder.mItem.selected;
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return positionToValueMap.keySet().size();
    }

    /**
     * Keys run from 0 to size-1 without gaps, so passing this bounds check guarantees the map
     * lookup finds an item.
     */
    protected TitleItem getItem(int position) {
        if (position < 0 || position >= positionToValueMap.keySet().size())
            return nullTitleItem;
        return positionToValueMap.get(position);

    }


    /**
     * Non-static, so each holder keeps a reference to its adapter; mItem is replaced on every
     * bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView titleView;
        public final ImageView heartView;
        public TitleItem mItem;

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


    protected static class TitleItem {
        public String name;
        public String id;
        public boolean selected;
        public Type type;

        TitleItem(String name, String id, boolean selected, Type type) {
            this.name = name;
            this.id = id;
            this.selected = selected;
            this.type = type;
        }

        static TitleItem createHeader(String sectionName) {
            return new TitleItem(sectionName, null, false, Type.SECTION_HEADER);
        }

        /**
         * A title with a parent series becomes a SERIES row that carries the series id but keeps
         * the title's name; otherwise it is a TITLE row with the title id.
         */
        static TitleItem createTitleSeriesTitleItem(TitleKeywordsByEventIdTask.Title title, boolean selected) {
            TitleItem result = new TitleItem(title.name, title.id, selected, Type.TITLE);
            if (title.getParentSeriesCollectionId() != null) {
                result.id = title.getParentSeriesCollectionId();
                result.type = Type.SERIES;
            }
            return result;
        }

        @Override
        public String toString() {
            return "TitleItem{" +
                    "name='" + name + '\'' +
                    ", id='" + id + '\'' +
                    ", selected=" + selected +
                    ", type=" + type +
                    '}';
        }
    }

}
