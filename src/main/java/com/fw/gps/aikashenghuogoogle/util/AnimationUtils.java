package com.fw.gps.aikashenghuogoogle.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import com.fw.gps.aikashenghuogoogle.R;

/**
 * Builds the animations that R.anim names. Debian's aapt cannot give the anim type the id that
 * R.java holds (its first type must be attr), so they are not resources but made here, in place of
 * android.view.animation.AnimationUtils.loadAnimation.
 */
public class AnimationUtils {

	public static Animation loadAnimation(Context context, int id) {
		Animation animation;
		// One full turn per second about the view's centre, at constant speed, repeated without
		// end.
		if (id == R.anim.rotate) {
			animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setInterpolator(new LinearInterpolator());
			animation.setRepeatCount(Animation.INFINITE);
			animation.setDuration(1000);
			return animation;
		}
		// push_left_*: the new page comes in from the right; push_right_*: from the left.
		float from = id == R.anim.push_left_in ? 1 : id == R.anim.push_right_in ? -1 : 0;
		// Any other id gives 0 for both values, so the view does not move. push_left_in goes from
		// one parent width to the right to 0; push_left_out goes from 0 to one width to the left.
		float to = id == R.anim.push_left_out ? -1 : id == R.anim.push_right_out ? 1 : 0;
		animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, from, Animation.RELATIVE_TO_PARENT, to,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
		// 300 ms for every slide.
		animation.setDuration(300);
		return animation;
	}
}
