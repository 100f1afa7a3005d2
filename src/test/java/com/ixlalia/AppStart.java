package com.ixlalia;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The start: runs the program in Robolectric as Android does (the manifest's Application, then its
 * LAUNCHER activity), follows each activity it starts, and saves a PNG of each screen under
 * target/screens/. Run by name: {@code mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeerApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
		intent.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
		File dir = new File("target/screens");
		dir.mkdirs();
		for (int screen = 1; intent != null && screen <= 5; screen++) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			Activity activity = controller.get();
			intent = null;
			// Run the main looper a while, as the device would, until the screen starts another one.
			for (int i = 0; i < 50 && intent == null; i++) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
				intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			File png = new File(dir, screen + "-" + cls.getSimpleName() + ".png");
			save(activity.getWindow().getDecorView(), png);
			System.out.println("Screen " + screen + ": " + cls.getName() + " -> " + png.getPath());
			if (intent != null && intent.getComponent() == null) {
				intent = null;
			}
		}
	}

	static void save(View view, File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
