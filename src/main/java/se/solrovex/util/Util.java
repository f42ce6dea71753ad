/*
 * UI helpers. Three of them show a confirm, info or alert crouton with a string resource. The
 * other two load a circle-cropped profile picture into an ImageView through Picasso.
 */
package se.solrovex.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import se.solrovex.R;
import se.solrovex.api.model.User;
import se.evrato.droidkit.transformation.CropCircleTransformation;

public class Util {

	public static void showHappyCrouton(final Context context, final int stringId) {
		// Croutons need an Activity, so any other context, or null, shows nothing; instanceof is
		// already false for null.
		if (context != null && context instanceof Activity) {
			Crouton.showText((Activity) context, stringId, Style.CONFIRM);
		}
	}

	public static void showInformativeCrouton(final Context context, final int stringId) {
		if (context != null && context instanceof Activity) {
			Crouton.showText((Activity) context, stringId, Style.INFO);
		}
	}

	public static void showSadCrouton(final Context context, final int stringId) {
		if (context != null && context instanceof Activity) {
			Crouton.showText((Activity) context, stringId, Style.ALERT);
		}
	}

	public static void loadFacebookPicture(final Context context, final User user, final ImageView iv) {
		// A null user becomes a null id, which falls through to the placeholder image.
		loadFacebookPicture(context, user == null ? null : user.getFbId(), iv);
	}

	public static void loadFacebookPicture(final Context context, final String fbId, final ImageView iv) {
		// A non-empty id is inserted into the fb_profile_picture_string_format resource to build
		// the image address. A null or empty id loads the local placeholder. Both branches crop
		// the image to a circle.
		if (!TextUtils.isEmpty(fbId)) {
			Picasso.with(context)
				.load(String.format(context.getString(R.string.fb_profile_picture_string_format), fbId))
				.transform(new CropCircleTransformation())
				.into(iv);
		}
		else {
			Picasso.with(context)
				.load(R.drawable.ic_profile_placeholder)
				.transform(new CropCircleTransformation())
				.into(iv);
		}
	}

}
