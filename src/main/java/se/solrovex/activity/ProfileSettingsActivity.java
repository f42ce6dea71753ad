/*
 * Settings screen for a logged-in user. It shows the user's full name, opens an account settings
 * web page, logs the user out, and binds three checkboxes to the text-size and push preferences
 * held by the user manager. Each checkbox change is written straight to the manager, and there is
 * no separate save step. onResume closes the screen whenever no user is logged in. Adobe activity
 * tracking is started in onResume and stopped in onPause, so the two calls stay paired.
 */
package se.solrovex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import se.solrovex.R;
import se.solrovex.listener.OnCheckedChangeListener;
import se.solrovex.manager.Manager;
import se.solrovex.tracking.AdobeTracker;
import se.solrovex.tracking.GATracker;
import se.solrovex.widget.CustomCheckboxView;
import se.evrato.droidkit.widget.BetterTextView;

public class ProfileSettingsActivity extends SherlockActivity implements OnCheckedChangeListener {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayShowHomeEnabled(false);

        setContentView(R.layout.fragment_profile_settings);

        // The field types must match the widgets declared in the settings layout, or these casts
        // throw at startup.
        BetterTextView txtUsername = (BetterTextView) findViewById(R.id.txt_user_name);
        CustomCheckboxView ckbTextSize = (CustomCheckboxView) findViewById(R.id.ckb_larger_text_size);
        CustomCheckboxView ckbOffers = (CustomCheckboxView) findViewById(R.id.ckb_push_offers);
        CustomCheckboxView ckbNews = (CustomCheckboxView) findViewById(R.id.ckb_push_news);

        // Reads the user directly, while the logged-in check only runs later in onResume.
        txtUsername.setText(Manager.getUserManager().getUser().getFullName());

        findViewById(R.id.btn_change_account_information).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL comes from resources and is opened by whatever app handles ACTION_VIEW
                // for it.
                String url = getString(R.string.spid_account_settings_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        findViewById(R.id.btn_log_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity finishes right after logout and does not wait for any logout
                // callback.
                Manager.getUserManager().logout();
                finish();
            }
        });

        // The text-size box's yes and no labels are replaced with normal and larger, so checked
        // means normal size. That matches isNormalTextSize here and setNormalTextSize in
        // onCheckedChanged, even though the view id says larger.
        ckbTextSize.setChecked(Manager.getUserManager().isNormalTextSize());
        TextView txtYes = (TextView) ckbTextSize.findViewById(R.id.yes);
        txtYes.setText(getString(R.string.profile_settings_text_size_normal));
        TextView txtNo = (TextView) ckbTextSize.findViewById(R.id.no);
        txtNo.setText(getString(R.string.profile_settings_text_size_larger));
        ckbOffers.setChecked(Manager.getUserManager().isPushOffers());
        ckbNews.setChecked(Manager.getUserManager().isPushNews());
        // Listeners are attached only after the saved states are applied, so loading those values
        // doesn't call the setters back.
        ckbTextSize.setOnCheckedChangeListener(this);
        ckbOffers.setOnCheckedChangeListener(this);
        ckbNews.setOnCheckedChangeListener(this);

        GATracker.trackScreen(getString(R.string.ga_screen_settings));

        AdobeTracker.trackCustomAppState(getString(R.string.adobe_screen_installningar));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen after a logout elsewhere closes it.
        // finish does not return early, so AdobeTracker.startActivity still runs and is matched by
        // stopActivity in onPause.
        if (!Manager.getUserManager().isLoggedIn()) {
            finish();
        }
        AdobeTracker.startActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdobeTracker.stopActivity();
    }

    @Override
    public void onCheckedChanged(View v, boolean isChecked) {
        // Dispatches on the view id of the box that changed and passes the checked state through
        // unchanged. For example, checking the offers box calls setPushOffers(true). Any other id
        // is ignored.
        switch (v.getId()) {
            case R.id.ckb_push_offers:
                Manager.getUserManager().setPushOffers(isChecked);
                break;
            case R.id.ckb_push_news:
                Manager.getUserManager().setPushNews(isChecked);
                break;
            case R.id.ckb_larger_text_size:
                // Because the yes label reads normal, checked stores normal text size and
                // unchecked stores larger.
                Manager.getUserManager().setNormalTextSize(isChecked);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the filter menu, whose expanded item holds the title and the done button. Both
        // tapping done and collapsing the item simply finish, since settings are already saved as
        // they change.
        getSupportMenuInflater().inflate(R.menu.menu_filter, menu);

        MenuItem itemDone = menu.findItem(R.id.menu_done);
        itemDone.expandActionView();
        itemDone.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(final MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(final MenuItem item) {
                finish();
                return false;
            }
        });

        View v = itemDone.getActionView();

        TextView txt = (TextView) v.findViewById(R.id.title);
        txt.setText(R.string.title_settings);

        v.findViewById(R.id.action_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                finish();
            }
        });
        return true;
    }
}
