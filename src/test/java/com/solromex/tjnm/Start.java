package com.solromex.tjnm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as a phone would, under Robolectric: `mvn -q test -Dtest=Start`. The replacement portal
 * runs on a free port of 127.0.0.1; the launcher activity opens, the texts it shows are printed and a
 * screenshot is saved to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// The launcher activity comes from the manifest, as a phone's home screen would find it.
		Activity activity = start(launch);
		View screen = activity.getWindow().getDecorView();
		System.out.println("portal: " + portal.url());
		System.out.println("screen: " + activity.getClass().getSimpleName());
		for (String text : texts(screen)) {
			System.out.println("  " + text);
		}
		// 360 × 640 dp at xhdpi is 720 × 1280 pixels; the bitmap takes the decor view's size.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// Native graphics mode is what makes this draw real pixels.
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, the module root when run through mvn.
		try (OutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}
}
