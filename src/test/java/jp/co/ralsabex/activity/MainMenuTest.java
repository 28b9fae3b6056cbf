/*
 * Robolectric tests for the main menu. Background music starts unless the stored SOUND_FLG is "1".
 * Each footer button starts its screen, which builds with a visible footer while the music keeps
 * playing. The back key stops the music and finishes the menu. A footer icon shows a different
 * image while pressed, returns to the plain one on release, and that release clicks through to
 * stage select.
 */
package jp.co.ralsabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import jp.co.ralsabex.Phone;
import jp.co.ralsabex.R;
import jp.co.ralsabex.util.CmnPram;
import jp.co.ralsabex.util.PhoneUtil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMenuTest {

	@Before
	public void setUp() {
		Phone.boot();
	}

	@Test
	public void startsWithBgmAndFooterOpensEachScreen() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		assertTrue(CmnPram.bgm.isPlaying());

		// ids and screens are parallel arrays, so index i pairs a footer button with the activity
		// it must start.
		int[] ids = {R.id.top_page, R.id.game, R.id.album, R.id.option};
		Class<?>[] screens = {MainMenu.class, StageSelectActivity.class, AlbumActivity.class, OptionActivity.class};
		for (int i = 0; i < ids.length; i++) {
			menu.findViewById(ids[i]).performClick();
			Intent intent = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// 開いた画面も組み立てられ、BGM は鳴り続ける
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
			assertTrue(screen.findViewById(R.id.footer).isShown());
			assertTrue(CmnPram.bgm.isPlaying());
		}
	}

	@Test
	public void storedSoundOffStartsSilent() {
		PhoneUtil.setPref(RuntimeEnvironment.getApplication(), "SOUND_FLG", "1");
		Robolectric.buildActivity(MainMenu.class).setup();
		assertFalse(CmnPram.bgm.isPlaying());
	}

	@Test
	public void backKeyStopsBgmAndEndsMenu() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(CmnPram.bgm.isPlaying());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void footerIconShowsPressedImageWhileTouched() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		View game = menu.findViewById(R.id.game);
		ImageView icon = (ImageView) game.findViewWithTag(menu.getString(R.string.footer_image_tag));
		int plain = iconColor(icon);
		game.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		int pressed = iconColor(icon);
		game.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pressed != plain);
		assertEquals(plain, iconColor(icon));
		// 指を離すとクリックとなり、画面が開く
		assertEquals(StageSelectActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	private static int iconColor(ImageView icon) {
		// OR-ing with Color.BLACK forces the alpha byte to 0xFF, so only colour counts at the
		// sampled pixel (1,1). The cast requires the icon drawable to be a BitmapDrawable.
		return ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(1, 1) | Color.BLACK;
	}

	private static MotionEvent touch(int action) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are equal, and the coordinates are local to the receiving view,
		// 10 px from its top-left corner.
		return MotionEvent.obtain(now, now, action, 10, 10, 0);
	}
}
