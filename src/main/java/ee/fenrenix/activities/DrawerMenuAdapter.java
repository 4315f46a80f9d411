/*
 * Backs the navigation drawer list. The constructor builds a fixed list of menu items, filters it
 * into visibleMenu by the authentication flag, and getView renders each entry with icon, label and
 * optional info text. onItemClick passes each click to the item's own handleClick. Activity items
 * close the drawer and start an activity, and the language item also finishes the current
 * activity. The plan item opens a single-choice dialog that saves the chosen plan and starts
 * channel and EPG loading tasks. setAuthenticated, dataChanged and dismissing the plan dialog all
 * call notifyDataSetChanged so labels and info text are redrawn.
 */
package ee.fenrenix.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ee.fenrenix.ApplicationMode;
import ee.fenrenix.R;
import ee.fenrenix.domain.DataChangeNotifier;
import ee.fenrenix.domain.EPGProvider;
import ee.fenrenix.domain.Plan;
import ee.fenrenix.tasks.LoadEPGTask;
import ee.fenrenix.tasks.TaskRunnerService;
import ee.fenrenix.tasks.plans.LoadPlanChannels;
import ee.fenrenix.utils.Logger;

import java.util.ArrayList;
import java.util.List;

class DrawerMenuAdapter extends BaseAdapter implements android.widget.AdapterView.OnItemClickListener, DataChangeNotifier.DataChangeListener {
    /**
     * All items, in display order. visibleMenu is the filtered subset that positions in getView,
     * getItem and onItemClick index into.
     */
    List<MenuItem> menu = new ArrayList<MenuItem>();
    List<MenuItem> visibleMenu = new ArrayList<MenuItem>();
    BaseActivity activity;
    EPGProvider epgProvider;
    private boolean authenticated;
    LayoutInflater inflater;

    DrawerMenuAdapter(BaseActivity activity, EPGProvider epgProvider, boolean authenticated) {
        this.activity = activity;
        this.epgProvider = epgProvider;
        this.authenticated = authenticated;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each of the four items added here has requiresAuthentication false, so the
        // authentication filter leaves every one of them visible.
        menu.add(new ActivityMenuItem(R.string.authentication_menu, activity.getResources().getDrawable(R.drawable.ic_menu_settings), activity.getConfiguration().getAuthenticationActivity(), false));
        menu.add(new LanguageSelectionMenuItem());
        menu.add(new ChoosePlanMenuItem());
        menu.add(new ActivityMenuItem(R.string.contacts_menu, activity.getResources().getDrawable(R.drawable.ic_menu_contact), Contacts.class, false));

        // Must run after the items are added, since it copies from menu.
        prepareVisibleMenu();
    }

    /**
     * Rebuilds from scratch on each call; the clear keeps repeated calls from setAuthenticated
     * from duplicating entries.
     */
    private void prepareVisibleMenu() {
        visibleMenu.clear();
        if (authenticated) {
            visibleMenu.addAll(menu);
        } else {
            for (MenuItem it : menu) {
                if (!it.requiresAuthentication) {
                    visibleMenu.add(it);
                }
            }
        }
    }

    /**
     * Refilters, then notifies the list so the drawer redraws with the new item set.
     */
    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
        prepareVisibleMenu();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visibleMenu.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return visibleMenu.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift whenever visibleMenu is refiltered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItem item = getItem(position);
        final View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.drawer_list_item, parent, false);
        } else {
            view = convertView;
        }
        ((ImageView) view.findViewById(R.id.item_icon)).setImageDrawable(item.icon);

        ((TextView) view.findViewById(R.id.item_name)).setText(activity.getText(item.textId));

        TextView infoText = (TextView) view.findViewById(R.id.item_info);
        setInfoText(item, infoText);
        return view;
    }

    /**
     * An empty info string hides the view. Visibility is set both ways because the view may be
     * recycled.
     */
    void setInfoText(MenuItem item, TextView infoText) {
        String txt = item.getInfoText();
        if (!txt.isEmpty()) {
            infoText.setText(txt);
            infoText.setVisibility(View.VISIBLE);
        } else {
            infoText.setVisibility(View.GONE);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuItem item = getItem(position);
        // parent is the drawer's list view; ActivityMenuItem relies on its parent being the
        // DrawerLayout.
        item.handleClick(parent);
    }

    @Override
    public void dataChanged() {
        // Redraws so info texts, such as the selected plan, read current values.
        notifyDataSetChanged();
    }

    /**
     * Base class for drawer entries. The default empty info text tells setInfoText to hide the
     * info line.
     */
    abstract class MenuItem {
        Drawable icon;
        int textId;
        boolean requiresAuthentication;

        MenuItem(int textId, Drawable icon, boolean requiresAuthentication) {
            this.textId = textId;
            this.requiresAuthentication = requiresAuthentication;
            this.icon = icon;
        }

        public String getInfoText() {
            return "";
        }

        abstract void handleClick(AdapterView<?> parent);
    }



    class ActivityMenuItem extends MenuItem {
        Class<? extends BaseActivity> activityClass;

        ActivityMenuItem(int textId, Drawable icon, Class<? extends BaseActivity> activityClass, boolean requiresAuthentication) {
            super(textId, icon, requiresAuthentication);
            this.activityClass = activityClass;
        }

        @Override
        void handleClick(AdapterView<?> parent) {
            ((DrawerLayout) parent.getParent()).closeDrawer(Gravity.START);
            activity.startActivity(new Intent(activity, activityClass));
        }
    }

    class RecordingsMenuItem extends ActivityMenuItem {
        RecordingsMenuItem() {
            super(R.string.recordings, activity.getResources().getDrawable(R.drawable.ic_menu_recording), Recordings.class, true);
        }

        @Override
        public String getInfoText() {
            int availableRecordingsQuotaPercentage = activity.getMainApplication().getRecordingsQuotaService().getAvailableRecordingsQuotaPercentage();
            // With a quota of 40 this yields "(40% " followed by the is_available text and ")".
            return "(" + availableRecordingsQuotaPercentage + "% " + activity.getText(R.string.is_available)+")";
        }
    }

    private class LanguageSelectionMenuItem extends ActivityMenuItem {
        LanguageSelectionMenuItem() {
            super(R.string.change_language, activity.getResources().getDrawable(R.drawable.ic_menu_language), LanguageSelection.class, false);
        }

        @Override
        void handleClick(AdapterView<?> parent) {
            super.handleClick(parent);
            // Ends the current activity after LanguageSelection is started, so Back does not
            // return to it.
            activity.finish();
        }
    }

    /**
     * The dialog, its plan names and its first checked entry are built once in the constructor
     * from the preferences read at that time. handleClick then reuses that same dialog.
     */
    private class ChoosePlanMenuItem extends MenuItem implements DialogInterface.OnDismissListener {
        Dialog dialog;

        ChoosePlanMenuItem() {
            super(R.string.choose_plan, activity.getResources().getDrawable(R.drawable.ic_menu_plan), false);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final Preferences preferences = new Preferences(activity);
            final ApplicationMode applicationMode = preferences.getApplicationMode();
            builder.setTitle(R.string.plan_selection_title);
            String[] availablePlansNames = getAvailablePlansNames(applicationMode);
            int checkedItem = getCheckedItem(availablePlansNames, preferences.getSelectedPlan());
            builder.setSingleChoiceItems(availablePlansNames, checkedItem, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    Logger.d("DIALOG", "clickedOn: " + item);
                    // The clicked index maps straight into getAvailablePlans, because the names
                    // array was built from the same list in the same order.
                    preferences.setSelectedPlan(applicationMode.getConfiguration().getAvailablePlans().get(item));
                    // Channel loading runs immediately through the application; EPG loading is
                    // started as a separate task through the base context.
                    TaskRunnerService.runTaskImmediately(activity.getMainApplication(), LoadPlanChannels.class, null);
                    TaskRunnerService.startTask(activity.getBaseContext(),LoadEPGTask.class,null);
                    ChoosePlanMenuItem.this.dialog.dismiss();
                }
            });
            dialog = builder.create();
            dialog.setOnDismissListener(this);
        }

        /**
         * Compares display strings, so the ALL plan is matched by its localized label. It falls
         * back to index 0, the first plan, when the selected plan isn't in the list.
         */
        private int getCheckedItem(String[] names, Plan selectedPlan) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(getPlanString(selectedPlan.name()))) {
                    return i;
                }
            }
            return 0;
        }

        private String[] getAvailablePlansNames(ApplicationMode applicationMode) {
            List<Plan> availablePlans = applicationMode.getConfiguration().getAvailablePlans();
            String[] names = new String[availablePlans.size()];
            for (int i = 0; i < availablePlans.size(); i++) {
                names[i] = getPlanString(availablePlans.get(i).name());
            }
            return names;
        }

        @NonNull
        private String getPlanString(String planName) {
            // Only Plan.ALL gets a localized label; every other plan shows its enum name.
            return planName.equals(Plan.ALL.name()) ? activity.getString(R.string.plan_ALL) : planName;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Redraws the drawer so the plan item's info text shows the newly chosen plan.
            notifyDataSetChanged();
        }

        @Override
        void handleClick(AdapterView<?> parent) {
            dialog.show();
        }

        @Override
        public String getInfoText() {
            // Looks up the string resource "plan_" plus the selected plan in package ee.fenrenix.
            // If no such resource exists, getIdentifier returns 0 and getString throws
            // Resources.NotFoundException.
            return activity.getString(activity.getResources().getIdentifier("plan_" + new Preferences(activity).getSelectedPlan(), "string", "ee.fenrenix"));
        }
    }
}
