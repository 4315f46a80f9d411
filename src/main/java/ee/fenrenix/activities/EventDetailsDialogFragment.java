/*
 * Lets the user choose favorite keywords for one event or title and save them to My World.
 * getInstance stores a single id under EVENT_ID or TITLE_ID. Building the dialog view starts a
 * chain of loads: My World id, then favorite keywords and names, then the title's keywords by
 * title id or event id, which together fill the list adapter. A null result or a failed loader
 * state shows an API error toast and dismisses. OK starts disabled and is enabled through
 * onChange; it sends the adapter's modified keywords and dismisses.
 */
package ee.fenrenix.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import ee.fenrenix.MainApplication;
import ee.fenrenix.R;
import ee.fenrenix.activities.myworld.EventDetailDialogKeywordsAdapter;
import ee.fenrenix.activities.myworld.MyWorldKeywordViewModel;
import ee.fenrenix.activities.myworld.MyWorldLoaderState;
import ee.fenrenix.activities.myworld.MyWorldViewModel;
import ee.fenrenix.activities.myworld.OnStateChangeListener;
import ee.fenrenix.domain.myworld.entity.keywordandname.MyWorldKeywordsAndName;
import ee.fenrenix.notifications.Toast;
import ee.fenrenix.tasks.myworld.MyWorldService;
import ee.fenrenix.tasks.myworld.TitleKeywordsByEventIdTask;
import ee.fenrenix.utils.Logger;

import java.util.List;

public class EventDetailsDialogFragment extends DialogFragment implements OnStateChangeListener {
    /**
     * Argument keys; getInstance stores the id under whichever key it is given, so callers pass
     * one of these two.
     */
    public static final String EVENT_ID = "EventId";
    public static final String TITLE_ID = "TitleId";


    /**
     * Holds whichever id was passed, even a title id.
     */
    String eventId;
    private MyWorldKeywordViewModel myWorldKeywordViewModel;
    private RecyclerView recyclerView;
    private List<MyWorldKeywordsAndName> myWorldKeywordsAndNameList;
    private EventDetailDialogKeywordsAdapter adapter;
    private View loaderView;
    private Button positiveButton;
    private MyWorldViewModel myWorldViewModel;
    private AlertDialog alertDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The dialog is created and shown before onResume, so the positive button exists here. It is
     * disabled on the first resume only, so pending changes keep it enabled after a return.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (positiveButton == null) {
            positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setEnabled(false);
        }
    }


    /**
     * The key chooses the lookup: TITLE_ID fetches by title id, any other key falls back to the
     * event id lookup.
     */
    public static EventDetailsDialogFragment getInstance(String id, String key) {
        EventDetailsDialogFragment fragment = new EventDetailsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(key, id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.my_world_add_to_favorites)
                .setPositiveButton(R.string.my_world_manage_keywords_action_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onOkClicked();
                    }
                }).setNegativeButton(R.string.my_world_manage_keywords_action_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onCancelClicked();
                    }
                });
        // Building the view also starts the loading chain, before the dialog is created.
        builder.setView(getDialogView());
        alertDialog = builder.create();
        return alertDialog;
    }

    private View getDialogView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.event_details_dialog_fragment, null);
        loaderView = view.findViewById(R.id.progress_indicator);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // EVENT_ID wins when both keys are present; with neither, the dialog is dismissed but
        // setup still continues below.
        if (getArguments() != null && getArguments().containsKey(EVENT_ID)) {
            eventId = getArguments().getString(EVENT_ID);
        } else if (getArguments() != null && getArguments().containsKey(TITLE_ID)) {
            eventId = getArguments().getString(TITLE_ID);
        } else {
            dismiss();
        }
        // Both view models are scoped to this fragment, not the activity.
        myWorldKeywordViewModel = ViewModelProviders.of(this).get(MyWorldKeywordViewModel.class);
        myWorldKeywordViewModel.init(getMainApplication().myWorldKeywordRepository);
        myWorldViewModel = ViewModelProviders.of(this).get(MyWorldViewModel.class);
        myWorldViewModel.init(getMainApplication().myWorldRepository);
        // Each emitted My World id requests the favorites again, which restarts the rest of the
        // chain.
        myWorldViewModel.getMyWorldId().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String myWorldId) {
                getMyWorldFavoritesKeywords(myWorldId);
            }
        });
        return view;
    }

    private MainApplication getMainApplication() {
        return (MainApplication) getActivity().getApplication();
    }

    private void getMyWorldFavoritesKeywords(@Nullable String myWorldId) {
        myWorldKeywordViewModel.getMyWorldFavoritesKeywordsAndNames(myWorldId)
                .observe(this, new Observer<List<MyWorldKeywordsAndName>>() {
                    @Override
                    public void onChanged(@Nullable List<MyWorldKeywordsAndName> myWorldKeywordsAndNameList) {
                        // A null list is treated as a load failure.
                        if (myWorldKeywordsAndNameList == null) {
                            onError();
                            return;
                        }
                        EventDetailsDialogFragment.this.myWorldKeywordsAndNameList = myWorldKeywordsAndNameList;
                        // Title keywords are requested only after the favorites are stored,
                        // because the adapter needs both.
                        getTitleKeywordsByEventId();
                    }
                });
    }

    private void getTitleKeywordsByEventId() {
        final Observer<TitleKeywordsByEventIdTask.TitleKeywords> titleKeywordsObserver = new Observer<TitleKeywordsByEventIdTask.TitleKeywords>() {
            @Override
            public void onChanged(@Nullable TitleKeywordsByEventIdTask.TitleKeywords titleKeywords) {
                if (titleKeywords == null) {
                    onError();
                    return;
                }
                // This fragment is the adapter's OnStateChangeListener; each emission rebuilds the
                // adapter and drops earlier selections.
                adapter = new EventDetailDialogKeywordsAdapter(titleKeywords, myWorldKeywordsAndNameList, EventDetailsDialogFragment.this);
                recyclerView.setAdapter(adapter);
                loaderView.setVisibility(View.GONE);
                Logger.d(this.getClass().getSimpleName(), "getTitleKeywordsByEventId - name: " + titleKeywords.getTitle().name);
            }
        };

        // The title path reads the id straight from the arguments; otherwise eventId is used.
        if (getArguments() != null && getArguments().containsKey(TITLE_ID)) {
            myWorldViewModel.getTitleKeywordsByTitleId(getArguments().getString(TITLE_ID)).observe(this, titleKeywordsObserver);
        }else {
            myWorldViewModel.getTitleKeywordsByEventId(eventId).observe(this, titleKeywordsObserver);
        }
        // Observed once this dialog's request has set the shared state to loading, so a failure
        // that an earlier My World request left there is not taken for this dialog's own.
        myWorldViewModel.getLoaderState()
                .observe(this, new Observer<MyWorldLoaderState>() {
                    @Override
                    public void onChanged(@Nullable MyWorldLoaderState myWorldLoaderState) {
                        if (myWorldLoaderState == MyWorldLoaderState.LOADER_FAIL) {
                            onError();
                        }
                    }
                });
    }


    private void onError() {
        // Can run more than once, since the null checks and the loader state each report failures.
        Toast toast = new Toast();
        toast.show(getContext(), R.string.api_error);
        dismiss();
    }

    public void onCancelClicked() {
        dismiss();
    }

    public void onOkClicked() {
        // OK is enabled only through onChange, after the disable in onResume, so the adapter
        // normally exists when this runs.
        new MyWorldService(getMainApplication()).getMyWorldModifyKeywords(adapter.getMyWorldFavoritesModifyKeywords());
        dismiss();
    }

    @Override
    public void onChange() {
        // Relies on onResume having fetched the positive button.
        positiveButton.setEnabled(true);
    }
}
