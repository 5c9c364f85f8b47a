/*
 * The start: runs the app's launcher under Robolectric (the app's host here) against the
 * stand-in listing server, lets the home screen load its nearby listings, writes a PNG of the
 * screen to target/home.png and prints the texts it shows. Run it with the README's command.
 */
package com.lorranix.stub;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorranix.android.util.ProjectUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.IntBuffer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		// The native graphics library looks up its java.nio buffer classes once, on the first
		// thread that needs them, and two image workers racing there abort the JVM: the main
		// thread does it first.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(IntBuffer.allocate(1));
		Activity home = AppHost.launch(System.getProperty("template", ProjectUtil.APP_CONFIG.getValue("HOME_SCREEN_TEMPLATE")));
		AppHost.locate(37.7790, -122.4190);
		AppHost.idleUntil(() -> home.findViewById(com.lorranix.android.lib.R.id.propGallery).getVisibility() == View.VISIBLE);
		Thread.sleep(1000);
		AppHost.settle(home);
		View screen = home.getWindow().getDecorView();
		Bitmap bm = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bm));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + home.getClass().getSimpleName() + ", written to target/home.png");
		printTexts(screen);
		AppHost.close();
	}

	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText().toString().replace('\n', ' '));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
