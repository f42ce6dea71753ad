/*
 * First-run flow built on a two-page ViewFlipper. Choosing login or register on page 0 slides to
 * page 1, which holds both forms, and only the chosen form is made visible. Each page change
 * slides horizontally while the nested Indicator moves its dot between progress 0 and 1, with both
 * using the indicator's duration and interpolator. A successful login, a registration that returns
 * a user, skipping, or a resume on which the user manager's started-before check returns true
 * finishes this screen and opens MainActivity. startActivityForResult is routed to the visible
 * form's fragment so that fragment receives the result.
 */
package se.solrovex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import se.solrovex.R;
import se.solrovex.api.model.User;
import se.solrovex.fragment.LoggedOutFragment;
import se.solrovex.fragment.LoginFragment;
import se.solrovex.fragment.RegisterFragment;
import se.solrovex.manager.Manager;
import se.solrovex.tracking.AdobeTracker;

public class ProfileTutorialActivity extends BaseFragmentActivity implements LoggedOutFragment.Callback, LoginFragment.Callback, RegisterFragment.Callback {

    /**
     * Focus is moved onto this view whenever the page or the visible form changes, taking focus
     * away from the fields just left.
     */
    private View mFocusBlocker;
    private Indicator mIndicator;
    private ViewFlipper mFlipper;

    private Animation mInFromLeft;
    private Animation mInFromRight;
    private Animation mOutToLeft;
    private Animation mOutToRight;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_tutorial_activity);

        mFocusBlocker = findViewById(R.id.focus_blocker);
        mIndicator = (Indicator) findViewById(R.id.indicator);
        mFlipper = (ViewFlipper) findViewById(R.id.flipper);

        // Each translation moves one full parent width along X and none along Y. For example,
        // in-from-left starts at -1 (one width to the left) and ends at 0, and out-to-right runs
        // from 0 to +1.
        mInFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.f, Animation.RELATIVE_TO_PARENT, 0.f,
                Animation.RELATIVE_TO_PARENT, 0.f, Animation.RELATIVE_TO_PARENT, 0.f);
        mInFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.f, Animation.RELATIVE_TO_PARENT, 0.f,
                Animation.RELATIVE_TO_PARENT, 0.f, Animation.RELATIVE_TO_PARENT, 0.f);
        mOutToLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.f, Animation.RELATIVE_TO_PARENT, -1.f,
                Animation.RELATIVE_TO_PARENT, 0.f, Animation.RELATIVE_TO_PARENT, 0.f);
        mOutToRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.f, Animation.RELATIVE_TO_PARENT, 1.f,
                Animation.RELATIVE_TO_PARENT, 0.f, Animation.RELATIVE_TO_PARENT, 0.f);

        // Must run after mIndicator is found, because all four slides copy the indicator's
        // duration and interpolator (400 ms, accelerate-decelerate by default). This keeps the
        // page slide and the dot movement in step.
        for (Animation anim : Arrays.asList(
                mInFromLeft, mInFromRight,
                mOutToLeft, mOutToRight
        )) {
            anim.setDuration(mIndicator.getAnimationDuration());
            anim.setInterpolator(mIndicator.getAnimationInterpolator());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the check returns true, the tutorial is replaced by MainActivity; the tracking call
        // below still runs.
        if (Manager.getUserManager().updateHasStartedBefore()) {
            finish();
            startActivity(new Intent(this, MainActivity.class));
        }

        AdobeTracker.trackCustomAppState(getString(R.string.adobe_screen_inloggning));
    }

    @Override
    public void onLoginClicked() {
        // Both forms sit on page 1, and this shows login and hides register. INVISIBLE keeps the
        // hidden form laid out.
        findViewById(R.id.tutorial_fragment_2).setVisibility(View.VISIBLE);
        findViewById(R.id.tutorial_fragment_3).setVisibility(View.INVISIBLE);

        // Slides only from page 0. If page 1 is already showing, only the form visibility changes,
        // with no slide and no indicator move.
        if (mFlipper.getDisplayedChild() == 0) {
            mIndicator.setProgress(1f, true);
            mFlipper.setInAnimation(mInFromRight);
            mFlipper.setOutAnimation(mOutToLeft);
            mFlipper.showNext();
        }
    }

    @Override
    public void onRegisterClicked() {
        findViewById(R.id.tutorial_fragment_2).setVisibility(View.INVISIBLE);
        findViewById(R.id.tutorial_fragment_3).setVisibility(View.VISIBLE);

        if (mFlipper.getDisplayedChild() == 0) {
            mIndicator.setProgress(1f, true);
            mFlipper.setInAnimation(mInFromRight);
            mFlipper.setOutAnimation(mOutToLeft);
            mFlipper.showNext();
        }
    }

    @Override
    public void onBackPressed() {

        // On page 1, back returns to page 0 with the reverse slide and moves the dot back to 0. On
        // page 0 the default back behaviour applies.
        if (mFlipper.getDisplayedChild() != 0) {
            mFocusBlocker.requestFocus();

            mIndicator.setProgress(0, true);

            mFlipper.setInAnimation(mInFromLeft);
            mFlipper.setOutAnimation(mOutToRight);
            mFlipper.showPrevious();
        } else
            super.onBackPressed();
    }

    @Override
    public void onSkipClicked() {
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void onRegisterSuccess(final User loggedInUser, final GraphUser fbUser, final String email) {
        // A non-null user means registration already logged in. Otherwise the page-1 content swaps
        // from the register form to the login form without flipping pages.
        if (loggedInUser != null) {
            finish();
            startActivity(new Intent(this, MainActivity.class));
        } else {
            mFocusBlocker.requestFocus();

            final View loginFragment = findViewById(R.id.tutorial_fragment_2);
            final View registerFragment = findViewById(R.id.tutorial_fragment_3);

            loginFragment.setVisibility(View.VISIBLE);
            registerFragment.setVisibility(View.INVISIBLE);

            // The email prefill and the move to the password field happen only for a non-empty
            // email. With no email, focus stays on the focus blocker requested above.
            if (!TextUtils.isEmpty(email)) {
                // Set email field
                EditText edtLoginEmail = (EditText) findViewById(R.id.tutorial_fragment_2).findViewById(R.id.edt_email);
                if (edtLoginEmail != null) {
                    edtLoginEmail.setText(email);
                }

                // Set focus to password field
                View edtLoginPassword = findViewById(R.id.tutorial_fragment_2).findViewById(R.id.edt_password);
                if (edtLoginPassword != null) {
                    edtLoginPassword.requestFocus();
                } else {
                    mFocusBlocker.requestFocus();
                }
            }

            // The login form slides in from the right while the register form slides out to the
            // left, both within page 1.
            loginFragment.startAnimation(mInFromRight);
            registerFragment.startAnimation(mOutToLeft);
        }
    }

    @Override
    public void onRegisterFailure(final Throwable t) {
    }

    @Override
    public void onLoginSuccess(User user) {
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void onLoginFailure(final Throwable t) {
    }

    /**
     * While page 1 shows, the request goes to the login fragment if its container is shown, or to
     * the register fragment otherwise, so the result reaches that fragment. On page 0 no fragment
     * is chosen and the activity starts the request itself.
     */
    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        Fragment fragment = null;

        if (mFlipper.getDisplayedChild() == 1) {
            final FragmentManager fm = getSupportFragmentManager();
            if (findViewById(R.id.tutorial_fragment_2).isShown()) {
                fragment = fm.findFragmentById(R.id.fragment_login);
            } else {
                fragment = fm.findFragmentById(R.id.fragment_register);
            }
        }

        // fragments can only start activities with request codes in the lower 16 bits
        if (fragment != null && (requestCode >> 16) == 0) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Draws a track with a dot that slides along it according to progress from 0 to 1. Animated
     * changes are stored as targets with start times and resolved on each frame by getProgress.
     * onDraw keeps invalidating until none remain.
     */
    public static class Indicator extends View {

        private Drawable mIndicatorDrawable;
        private Drawable mBgDrawable;

        public static final long DEFAULT_PROGRESS_ANIMATION_TIME_MILLIS = 400;
        private static final Interpolator DEFAULT_PROGRESS_ANIMATION_INTERPOLATOR
                = new AccelerateDecelerateInterpolator();

        /**
         * Maps each animation's target progress to its start uptime, and LinkedHashMap keeps them
         * in the order they were added. Putting the same target again updates its start time but
         * leaves it in its original position.
         */
        private final Map<Float, Long> mProgressAnimationMap = new LinkedHashMap<Float, Long>();

        private long mAnimationDuration = DEFAULT_PROGRESS_ANIMATION_TIME_MILLIS;
        private Interpolator mAnimationInterpolator = DEFAULT_PROGRESS_ANIMATION_INTERPOLATOR;
        private float mProgress = 0.0f;

        public Indicator(final Context context) {
            super(context);
            init(context);
        }

        public Indicator(final Context context, final AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public Indicator(final Context context, final AttributeSet attrs, final int defStyle) {
            super(context, attrs, defStyle);
            init(context);
        }

        /**
         * Called from every constructor, because measuring and drawing read both drawables.
         */
        void init(final Context context) {
            Resources res = context.getResources();
            mIndicatorDrawable = res.getDrawable(R.drawable.tutorial_indicator_circle);
            mBgDrawable = res.getDrawable(R.drawable.bg_tutorial_indicator);
        }

        public long getAnimationDuration() {
            return mAnimationDuration;
        }

        public void setAnimationDuration(long animationDuration) {
            mAnimationDuration = animationDuration;
        }

        public Interpolator getAnimationInterpolator() {
            return mAnimationInterpolator;
        }

        public void setAnimationInterpolator(Interpolator animationInterpolator) {
            mAnimationInterpolator = animationInterpolator;
        }

        @Override
        protected int getSuggestedMinimumWidth() {
            return mBgDrawable.getMinimumWidth();
        }

        @Override
        protected int getSuggestedMinimumHeight() {
            return mBgDrawable.getMinimumHeight();
        }

        /**
         * An EXACTLY spec uses the given size. An AT_MOST spec caps the background's minimum size,
         * so a minimum width of 120 under AT_MOST 100 gives 100. An UNSPECIFIED spec uses 120.
         */
        @Override
        protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
            final int desiredWidth = getSuggestedMinimumWidth();
            final int desiredHeight = getSuggestedMinimumHeight();
            final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            final int width;
            final int height;

            if (widthMode == MeasureSpec.EXACTLY) {
                width = widthSize;
            } else if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(desiredWidth, widthSize);
            } else {
                width = desiredWidth;
            }

            if (heightMode == MeasureSpec.EXACTLY) {
                height = heightSize;
            } else if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(desiredHeight, heightSize);
            } else {
                height = desiredHeight;
            }

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            super.onDraw(canvas);

            // The dot travels the track's minimum width minus its own width, so at progress 1 its
            // right edge meets the track's right end. Example: track 200, dot 20 and view 300 give
            // a path of 180 and ox = 50 + 180 × progress. That is 50 at 0 and 230 at 1, where the
            // dot's right edge is 250, the track's right end.
            final float pathLength = mBgDrawable.getMinimumWidth() - mIndicatorDrawable.getIntrinsicWidth();
            final float progress = getProgress();

            mBgDrawable.setBounds(0, 0, getWidth(), getHeight());

            int ox = Math.round(getWidth() * 0.5f -
                            mBgDrawable.getMinimumWidth() * 0.5f
                                    + pathLength * progress
            );

            // Centres the dot vertically in the view.
            int oy = Math.round(getHeight() * 0.5f - mIndicatorDrawable.getIntrinsicHeight() * 0.5f);

            mIndicatorDrawable.setBounds(ox, oy,
                    ox + mIndicatorDrawable.getIntrinsicWidth(),
                    oy + mIndicatorDrawable.getIntrinsicHeight()
            );

            // The background is drawn first, so the dot shows on top of it.
            mBgDrawable.draw(canvas);
            mIndicatorDrawable.draw(canvas);


            // Redraws every frame while any animation is pending. getProgress drops finished
            // entries, which ends this loop.
            if (!mProgressAnimationMap.isEmpty()) {
                invalidate(); // loop the progress animation
            }
        }

        /**
         * Starts from the settled mProgress and moves toward each pending target in turn by the
         * elapsed fraction of the duration. Example: base 0, target 1, started 100 ms ago,
         * duration 400, gives a fraction of 0.25 and progress 0.25. The linear result is clamped
         * to 0..1 before the interpolator shapes it. Calling this also updates state, because
         * finished animations are settled and removed.
         */
        public float getProgress() {

            final long duration = getAnimationDuration();
            final Interpolator interpolator = getAnimationInterpolator();
            float progress = mProgress;

            for (
                    final Iterator<Map.Entry<Float, Long>> iterator = mProgressAnimationMap.entrySet().iterator();
                    iterator.hasNext(); ) {

                final Map.Entry<Float, Long> entry = iterator.next();
                final double fraction = (double) (SystemClock.uptimeMillis() - entry.getValue()) / duration;
                // A fraction outside 0 to just under 1 counts as finished: progress snaps to the
                // target, that target becomes the new base, and the entry is removed.
                if (fraction < 0 || fraction >= 1) {
                    progress = entry.getKey();
                    mProgress = progress;
                    iterator.remove();
                    continue;
                }
                // With several pending targets, each later one starts from the value the earlier
                // ones produced. For example, while a move to 1 is halfway at 0.5, a queued move
                // to 0 that is 25% done gives 0.5 - 0.5 × 0.25 = 0.375.
                progress += (entry.getKey() - progress) * fraction;
            }

            // Clamping keeps the interpolator's input within 0..1.
            progress = Math.max(Math.min(progress, 1), 0);

            if (interpolator != null) {
                progress = interpolator.getInterpolation(progress);
            }

            return progress;
        }

        public void setProgress(float progress) {
            setProgress(progress, false);
        }

        /**
         * Without animation, progress jumps to the value and every pending animation is dropped.
         * With animation, the target is queued with the current uptime and starts from wherever
         * getProgress stands on the next draw. Both cases invalidate so the change is drawn.
         */
        public void setProgress(float progress, boolean withAnimation) {
            if (!withAnimation) {
                mProgress = progress;
                mProgressAnimationMap.clear();
            } else {
                mProgressAnimationMap.put(progress, SystemClock.uptimeMillis());
            }

            invalidate();
        }
    }
}
