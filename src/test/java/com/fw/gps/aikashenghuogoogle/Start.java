package com.fw.gps.aikashenghuogoogle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fw.gps.aikashenghuogoogle.activity.Loading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.StandInServer;

/**
 * The start runner (mvn -q test -Dtest=Start): starts the stand-in server on a loopback port,
 * launches Loading as Android would, lets the splash pass and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer();
		System.out.println("Stand-in server: " + server.start() + " (type it in the server field)");
		Activity loading = Robolectric.buildActivity(Loading.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// Advances the main looper by one second past the splash. If the splash hands over later,
		// next is null and the following lines throw.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(loading).getNextStartedActivity();
		// Builds the next screen from the same intent, so its extras reach it.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
		server.stop();
	}

	/** Prints the visible texts of a view tree, an empty field as its hint in brackets. */
	private static void print(View view) {
		// INVISIBLE and GONE views are skipped along with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof EditText) {
			EditText field = (EditText) view;
			System.out.println("  [" + (field.getText().length() > 0 ? field.getText() : field.getHint()) + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
