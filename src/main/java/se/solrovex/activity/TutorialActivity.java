/*
 * Shows a six-page swipeable tutorial of full-screen images and then hands off to MainActivity.
 * onCreate reads a "tutorial" flag from this activity's private preferences. If the flag is set
 * and no force extra was passed, it starts MainActivity and finishes. Otherwise it picks an image
 * set based on whether the device has a hardware menu key, attaches a pager adapter that builds
 * one fragment per image from the static mImages array, and records the flag. Tapping a page moves
 * forward and back moves backward; past either end the activity finishes, starting MainActivity
 * first unless it was force-shown. Tracker calls run in onCreate, onResume and onPause.
 */
package se.solrovex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import se.solrovex.R;
import se.solrovex.tracking.AdobeTracker;
import se.solrovex.tracking.GATracker;

public class TutorialActivity extends FragmentActivity
{
	/**
	 * The number of tutorial pages.
	 */
	private static final int NUM_PAGES = 6;

	public static final String EXTRA_FORCE_SHOW	= "force_show";
	/**
	 * Static, so it is shared by every instance of this activity. onCreate fills it before the
	 * adapter that reads it is created; it stays null when the tutorial is skipped.
	 */
	private static int[] mImages;

	/**
	 * The pager widget, which handles animation and allows swiping horizontally
	 * to access previous and next wizard steps.
	 */
	private ViewPager mPager;

	/**
	 * Whether the tutorial was opened from MainActivity and should just finish when done.
	 */
	private boolean mStartedFromMainActivity	= false;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AdobeTracker.configureAppMeasurement(this);
		mStartedFromMainActivity = false;

		final Bundle extras = getIntent().getExtras();
		boolean forceShow = false;
		if (extras != null)
		{
			forceShow = extras.getBoolean(EXTRA_FORCE_SHOW, false);
			// A forced showing is treated as coming from MainActivity, so leaving the tutorial
			// just finishes and returns to the screen underneath.
			mStartedFromMainActivity = forceShow;
		}

		// Activity.getPreferences keeps a file private to this activity class, so the "tutorial"
		// flag is not visible under that name to other activities' getPreferences.
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		final boolean tutorialSeen = prefs.getBoolean("tutorial", false);

		// A user who has seen the tutorial goes straight to MainActivity unless the caller passes
		// EXTRA_FORCE_SHOW. This activity is finished, so back in MainActivity leaves the app.
		if (tutorialSeen && !forceShow)
		{
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
		else
		{
			boolean hasMenuHardwareKey = false;
			// Below Honeycomb a menu key is assumed, Honeycomb up to Ice Cream Sandwich assumes
			// none, and later versions ask ViewConfiguration; the last condition is always true
			// when reached.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			{
				hasMenuHardwareKey = true;
			}
			else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				hasMenuHardwareKey = false;
			}
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				//Native-menu key
				hasMenuHardwareKey = ViewConfiguration.get(TutorialActivity.this).hasPermanentMenuKey();
			}

			// The two sets differ only in the third image, which shows either the hardware menu
			// key or the on-screen action menu.
			if (hasMenuHardwareKey)
			{
				mImages = new int[] {
					R.drawable.intro,
					R.drawable.home_screen,
					R.drawable.hardware_menu,
					R.drawable.crosshair,
					R.drawable.hitta,
					R.drawable.left_menu
				};
			}
			else
			{
				mImages = new int[] {
						R.drawable.intro,
						R.drawable.home_screen,
						R.drawable.action_menu,
						R.drawable.crosshair,
						R.drawable.hitta,
						R.drawable.left_menu
				};
			}

			setContentView(R.layout.activity_tutorial);

			mPager = (ViewPager) findViewById(R.id.pager);

			final PagerAdapter pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
			mPager.setAdapter(pagerAdapter);

			// The flag is stored as soon as the tutorial is shown, not when it is finished, so a
			// user who leaves after the first page still skips it on the next launch; commit
			// writes synchronously.
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("tutorial", true);
			editor.commit();
		}
		// Runs on both branches, so the screen is tracked even when the user is sent straight on
		// to MainActivity.
		GATracker.trackScreen(getString(R.string.ga_screen_tutorial));
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		AdobeTracker.startActivity(this);
	}


	@Override
	protected void onPause()
	{
		super.onPause();
		AdobeTracker.stopActivity();
	}


	@Override
	public void onBackPressed()
	{
		// mPager is null when onCreate took the redirect branch; that case and the first page both
		// leave the activity.
		if (mPager == null || mPager.getCurrentItem() == 0)
		{
			if (mStartedFromMainActivity)
			{
				finish();
			}
			else
			{
				// MainActivity takes this activity's place.
				startActivity(new Intent(this, MainActivity.class));
				finish();
			}
		}
		else
		{
			// On any later page back steps one page left instead of leaving.
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);
		}
	}


	/**
	 * A pager adapter that shows one ScreenSlidePageFragment per tutorial image.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter
	{
		public ScreenSlidePagerAdapter(final FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(final int position)
		{
			// The pager asks only for positions 0 to NUM_PAGES - 1, which index the six-entry
			// mImages array.
			return ScreenSlidePageFragment.newInstance(mImages[position]);
		}

		@Override
		public int getCount()
		{
			return NUM_PAGES;
		}
	}


	/**
	 * A fragment showing a single tutorial image; tapping it advances to the next page.
	 */
	public static class ScreenSlidePageFragment extends Fragment
	{
		public static ScreenSlidePageFragment newInstance(final int imageResounce)
		{
			final ScreenSlidePageFragment frag = new ScreenSlidePageFragment();
			final Bundle args = new Bundle();
			// The resource id goes into the fragment arguments, so a fragment that
			// FragmentStatePagerAdapter recreates from saved state still shows its image.
			args.putInt("imgResource", imageResounce);
			frag.setArguments(args);
			return frag;
		}


		private TutorialActivity activity()
		{
			return (TutorialActivity)getActivity();
		}


		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
		{
			final ImageView view = new ImageView(getActivity());
			view.setImageResource(getArguments().getInt("imgResource"));
			view.setBackgroundResource(R.color.black);
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					// 5 is the last index of the six pages and is written separately from
					// NUM_PAGES. On page 3 a tap moves to page 4; on page 5 it leaves the
					// tutorial.
					if (activity().mPager.getCurrentItem() < 5)
					{
						activity().mPager.setCurrentItem(activity().mPager.getCurrentItem()+1);
					}
					else
					{
						if (activity().mStartedFromMainActivity)
						{
							getActivity().finish();
						}
						else
						{
							startActivity(new Intent(getActivity(), MainActivity.class));
							getActivity().finish();
						}
					}
				}
			});

			return view;
		}
	}
}
