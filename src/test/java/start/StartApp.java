package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import trackerserver.TrackerServer;

// The start: the server's replacement on a free port, the app pointed at it through the proxy
// setting, and the manifest's launcher activity started under Robolectric, the app's host here.
// Its first screen is saved to target/first-screen.png. Run: mvn -q test -Dtest=StartApp
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, which is then read back through port().
		TrackerServer server = new TrackerServer(0, TrackerServer.DATA_FILE);
		// These are set before the activity starts, so its first requests already go to the local
		// server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity first = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
					.setup().get();
			// Runs the work posted on the main thread before the screen is drawn.
			shadowOf(Looper.getMainLooper()).idle();
			View screen = first.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Started " + launch.getComponent().getClassName() + ", first screen: target/first-screen.png");
		} finally {
			// Stops the server even if the launch or the drawing throws.
			server.stop();
		}
	}
}
