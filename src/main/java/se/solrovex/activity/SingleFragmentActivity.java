/*
 * Hosts one fragment, named by class in the starting intent, inside a container built in code. The
 * static helpers put the class name, and optionally a title, into the intent. onCreate reads them
 * back and builds the fragment only on a fresh start, and setFragment records it and swaps it in.
 * Activity results are passed on to whichever fragment getFragment finds.
 */
package se.solrovex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import se.solrovex.R;

/**
 * Shows one fragment. Started for a fragment class, it creates that fragment with the intent's
 * extras as its arguments, outside tutorial mode, and shows EXTRA_TITLE as its title.
 */
public class SingleFragmentActivity extends BaseFragmentActivity {

    public static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_FRAGMENT_CLASS = "extra_fragment_class";

    private Fragment mFragment;

    /**
     * The class travels by name because an intent cannot carry a Class. Fragment.instantiate later
     * recreates it by reflection, so the class needs a public no-argument constructor.
     */
    public static Intent getIntentForFragment(Context context, Class<? extends Fragment> fragmentClass) {
        return new Intent(context, SingleFragmentActivity.class)
                .putExtra(EXTRA_FRAGMENT_CLASS, fragmentClass.getName());
    }

    public static void startActivityForFragment(Context context, Class<? extends Fragment> fragmentClass,
            CharSequence title) {
        context.startActivity(getIntentForFragment(context, fragmentClass).putExtra(EXTRA_TITLE, title));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FrameLayout container = new FrameLayout(this);
        // The id lets the fragment manager place the fragment here and find it again after the
        // activity is recreated.
        container.setId(R.id.fragment_container);
        setContentView(container);

        final CharSequence title = getIntent().getCharSequenceExtra(EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }

        final String fragmentClass = getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS);
        // On recreation the fragment manager restores the old fragment into the container itself,
        // so a new one is built only on a fresh start. Without a class name nothing is shown.
        if (savedInstanceState == null && fragmentClass != null) {
            // A non-null class name means the extras exist. The copied arguments also carry the
            // title and the class name.
            final Bundle args = new Bundle(getIntent().getExtras());
            args.putBoolean("STATE_TUTORIAL_MODE", false);
            setFragment(Fragment.instantiate(this, fragmentClass, args));
        }
    }

    public Fragment getFragment() {
        return mFragment != null ? mFragment
                : getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /** Results of activities that the fragment's Facebook login started from this activity. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final Fragment fragment = getFragment();
        // The support library marks results for requests a fragment started itself by putting an
        // index in the upper 16 bits, and super already routes those. Only results of requests
        // started directly from this activity are forwarded, so none arrives twice.
        if ((requestCode >> 16) == 0 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
