/*
 * The start command's device part, as Robolectric (the app's host) stands in for the device: it
 * serves the NDFD stand-in, launches NDFDActivity as the launcher would, lets the map draw its
 * first frames and saves the screen as target/screen.png.
 * Run: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.evrotro.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.evrotro.ndfd.NDFDActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		NdfdServer ndfd = NdfdServer.start();
		try {
			NDFDActivity activity = Robolectric.buildActivity(NDFDActivity.class).setup().visible().get();
			View screen = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			for (int frame = 0; frame < 3; frame++) {
				screen.draw(new Canvas(bitmap));
				shadowOf(Looper.getMainLooper()).idle();
			}
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Main screen saved as target/screen.png");
		} finally {
			ndfd.stop();
		}
	}
}
