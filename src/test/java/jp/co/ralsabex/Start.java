/*
 * Launches the app as a device would. It resets the environment, asks the package manager for the
 * launcher intent, loads the activity class that intent names, drives it through create, start and
 * resume, and saves a PNG of its window.
 */
package jp.co.ralsabex;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * 起動コマンド(README): Robolectric を端末として、マニフェストのランチャー(MainMenu)を
 * 再開状態まで起動し、画面を target/main_menu.png に保存する。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Phone.boot();
		// getLaunchIntentForPackage gives null when no launcher activity is declared, and then the
		// next line throws.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("jp.co.ralsabex");
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
		Phone.screenshot(activity, "target/main_menu.png");
		System.out.println("started " + activity.getLocalClassName() + ", screen saved to target/main_menu.png");
	}
}
