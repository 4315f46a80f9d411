package ee.fenrenix.activities.myworld;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ee.fenrenix.R;
import ee.fenrenix.domain.myworld.entity.keywordandname.KeyWordValue;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class MyWorldKeywordFragment extends Fragment {

    /**
     * Bundle keys for the arguments, which survive when the fragment is recreated.
     */
    private static final String ARG_KEYWORDS_AND_NAMES_LIST = "keywords-and-names-list";
    private static final String ARG_KEYWORD_TYPE = "keyword-type";
    private ArrayList<KeyWordValue> keyWordValues = null;
    private int keyWordType;
    private OnListFragmentInteractionListener mListener;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MyWorldKeywordFragment() {
    }

    /**
     * keyWordType is unboxed by putInt, so a null type throws NullPointerException.
     */
    public static MyWorldKeywordFragment newInstance(ArrayList<KeyWordValue> keyWordValues, Integer keyWordType) {
        MyWorldKeywordFragment fragment = new MyWorldKeywordFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_KEYWORDS_AND_NAMES_LIST, keyWordValues);
        args.putInt(ARG_KEYWORD_TYPE, keyWordType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, the list stays null and the type stays 0.
        if (getArguments() != null) {
            keyWordValues = getArguments().getParcelableArrayList(ARG_KEYWORDS_AND_NAMES_LIST);
            keyWordType = getArguments().getInt(ARG_KEYWORD_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_world_keyword_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            // An adapter is set only when the layout root is a RecyclerView. Any other root is
            // returned without one.
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(),
                    DividerItemDecoration.VERTICAL));
            // onAttach runs before onCreateView, so mListener already holds the host activity
            // here.
            recyclerView.setAdapter(new MyMyWorldKeywordRecyclerViewAdapter(keyWordValues, keyWordType, mListener));
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; otherwise attaching fails with a RuntimeException.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the detached host is no longer referenced from here.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(final KeyWordValue item, final int keyWordType);

        boolean isChecked(final KeyWordValue item, final int keyWordType);
    }
}
