/*
 * Base activity that adds a navigation drawer, an action bar date and authentication awareness.
 * onCreate finishes the activity when the user is not authenticated. onPostCreate runs after
 * onCreate, so the layout holding drawer_layout must already be set; it registers for
 * authentication events, builds the drawer toggle and fills the drawer list from a
 * DrawerMenuAdapter that also subscribes to data changes. onDestroy removes both registrations,
 * and the authentication callbacks push the stored state to the adapter. Subclasses customise the
 * action bar through prepareActionBar when the options menu is created.
 */
package ee.fenrenix.activities;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import ee.fenrenix.R;
import ee.fenrenix.utils.DateUtil;

import java.util.Date;

public class ActivityWithDrawer extends BaseActivity {

    protected ActionBarDrawerToggle drawerToggle;
    protected DrawerLayout drawerLayout;
    protected DrawerMenuAdapter drawerMenuAdapter;
    protected TextView currentDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish does not return out of onCreate, so code in a subclass that runs after
        // super.onCreate still executes.
        if (!getPreferences().isAuthenticated()) {
            finish();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getMainApplication().addAuthenticationListener(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        prepareDrawer();
    }

    @Override
    protected void onDestroy() {
        // Removing both listeners added in onPostCreate stops the application from keeping
        // references to this destroyed activity and its adapter.
        getMainApplication().removeAuthenticationListener(this);
        getMainApplication().dataChangeNotifier.removeChangeListener(drawerMenuAdapter);
        super.onDestroy();
    }

    @Override
    public void authenticationSuccess() {
        super.authenticationSuccess();
        // The adapter gets the state read back from preferences, both after success and after
        // failure.
        drawerMenuAdapter.setAuthenticated(getPreferences().isAuthenticated());
    }

    @Override
    public void authenticationFailed() {
        super.authenticationFailed();
        drawerMenuAdapter.setAuthenticated(getPreferences().isAuthenticated());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The drawer toggle must see configuration changes to keep its indicator in step with the
        // drawer.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes home-button taps to open or close the drawer, and other items fall
        // through to the superclass.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    void prepareDrawer() {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer,
                R.string.drawer_open, R.string.drawer_close) {};
        drawerLayout.setDrawerListener(drawerToggle);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        ListView drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerMenuAdapter = new DrawerMenuAdapter(this, getEPGProvider(), getPreferences().isAuthenticated());
        getMainApplication().dataChangeNotifier.addChangeListener(drawerMenuAdapter);
        drawerList.setAdapter(drawerMenuAdapter);
        drawerList.setOnItemClickListener(drawerMenuAdapter);

        // The drawer starts closed, and syncState then aligns the toggle icon with that state.
        drawerLayout.closeDrawer(drawerList);
        drawerToggle.syncState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        prepareActionBar(actionBar);

        // currentDate is only looked up while the menu is created, so the null check makes earlier
        // setCurrentDate calls do nothing.
        currentDate = (TextView) findViewById(R.id.current_date);
        setCurrentDate(new Date());

        // Search activities get no items from the base action bar menu.
        if (!(this instanceof Search)) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.base_actionbar_menu, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    public void setCurrentDate(Date date) {
        if (currentDate != null) {
            String formattedDate = DateUtil.shortFormat(date);
            // Upper-cases only the first character, so "tuesday" becomes "Tuesday"; substring(0,
            // 1) needs a non-empty formatted date.
            String dateWithFirstLetterUpperCase = formattedDate.substring(0, 1).toUpperCase() +
                    formattedDate.substring(1);
            currentDate.setText(dateWithFirstLetterUpperCase);
        }
    }

    /**
     * Hook that does nothing by default and is called from onCreateOptionsMenu before the date
     * view is looked up.
     */
    protected void prepareActionBar(ActionBar actionBar) {}
}
