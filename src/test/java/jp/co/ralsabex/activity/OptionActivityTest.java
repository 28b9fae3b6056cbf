/*
 * Robolectric tests for the option screen, where each setting has an ON and an OFF button with
 * cover views over them. assertCovers checks which cover is visible for a given state. tap sends a
 * down/up pair through the window's decor view at a view's centre, so whatever view sits on top
 * receives it, and then drains the main looper. The tests cover stored settings, sound switching
 * and its effect on the music, push switching that leaves the music alone, and sound off
 * persisting across screens.
 */
package jp.co.ralsabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import jp.co.ralsabex.Phone;
import jp.co.ralsabex.R;
import jp.co.ralsabex.util.CmnPram;
import jp.co.ralsabex.util.PhoneUtil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionActivityTest {

	@Before
	public void setUp() {
		Phone.boot();
	}

	@Test
	public void showsTheStoredSettings() {
		OptionActivity option = Robolectric.buildActivity(OptionActivity.class).setup().get();
		assertCovers(option, R.id.sound_on_cover_button, R.id.sound_off_cover_button, true);
		assertCovers(option, R.id.push_n_on_cover_button, R.id.push_n_off_cover_button, true);

		// A stored "1" means off for both settings, as the assertions below show, and the activity
		// is rebuilt so it reads the new values.
		PhoneUtil.setPref(option, "SOUND_FLG", "1");
		PhoneUtil.setPref(option, "PUSH_NOTIFICATION_FLG", "1");
		option = Robolectric.buildActivity(OptionActivity.class).setup().get();
		assertCovers(option, R.id.sound_on_cover_button, R.id.sound_off_cover_button, false);
		assertCovers(option, R.id.push_n_on_cover_button, R.id.push_n_off_cover_button, false);
		assertFalse(CmnPram.bgm.isPlaying());
	}

	@Test
	public void soundTapsSwitchTheSettingAndTheBgm() {
		OptionActivity option = Robolectric.buildActivity(OptionActivity.class).setup().get();
		assertTrue(CmnPram.bgm.isPlaying());
		// 隠れた OFF ボタンへのタップはカバーが受け止める
		tap(option, R.id.sound_off);
		// The default "?" coming back shows nothing was written, because the visible OFF cover
		// took the tap.
		assertEquals("?", PhoneUtil.getPref(option, "SOUND_FLG", "?"));
		assertTrue(CmnPram.bgm.isPlaying());

		tap(option, R.id.sound_on);
		assertEquals("1", PhoneUtil.getPref(option, "SOUND_FLG", "?"));
		assertCovers(option, R.id.sound_on_cover_button, R.id.sound_off_cover_button, false);
		assertFalse(CmnPram.bgm.isPlaying());

		tap(option, R.id.sound_off);
		assertEquals("0", PhoneUtil.getPref(option, "SOUND_FLG", "?"));
		assertCovers(option, R.id.sound_on_cover_button, R.id.sound_off_cover_button, true);
		assertTrue(CmnPram.bgm.isPlaying());
	}

	@Test
	public void pushTapsStoreTheSettingOnly() {
		OptionActivity option = Robolectric.buildActivity(OptionActivity.class).setup().get();
		tap(option, R.id.push_n_on);
		assertEquals("1", PhoneUtil.getPref(option, "PUSH_NOTIFICATION_FLG", "?"));
		assertCovers(option, R.id.push_n_on_cover_button, R.id.push_n_off_cover_button, false);
		assertTrue(CmnPram.bgm.isPlaying());

		tap(option, R.id.push_n_off);
		assertEquals("0", PhoneUtil.getPref(option, "PUSH_NOTIFICATION_FLG", "?"));
		assertCovers(option, R.id.push_n_on_cover_button, R.id.push_n_off_cover_button, true);
	}

	@Test
	public void soundSwitchedOffStaysOffOnReturnAndOnOtherScreens() {
		ActivityController<MainMenu> menu = Robolectric.buildActivity(MainMenu.class).setup();
		ActivityController<OptionActivity> option = Robolectric.buildActivity(OptionActivity.class).setup();
		// The menu is stopped first, so the option screen runs as if opened on top of it.
		menu.pause().stop();
		tap(option.get(), R.id.sound_on);

		// ホームで離れて戻る
		option.userLeaving().pause().stop().restart().start().resume();
		assertFalse(CmnPram.bgm.isPlaying());
		// 戻るでメニューへ
		option.pause().stop().destroy();
		menu.restart().start().resume();
		assertFalse(CmnPram.bgm.isPlaying());
		Robolectric.buildActivity(StageSelectActivity.class).setup();
		assertFalse(CmnPram.bgm.isPlaying());
		assertEquals("1", PhoneUtil.getPref(RuntimeEnvironment.getApplication(), "SOUND_FLG", "?"));
	}

	/** ON なら ON のボタンが見え(カバーは隠れ)、OFF のボタンはカバーに隠れる。OFF ならその逆 */
	private static void assertCovers(Activity activity, int onCover, int offCover, boolean on) {
		assertEquals(on ? View.INVISIBLE : View.VISIBLE, activity.findViewById(onCover).getVisibility());
		assertEquals(on ? View.VISIBLE : View.INVISIBLE, activity.findViewById(offCover).getVisibility());
	}

	/** 画面上のそのビューの位置を指でタップする(上に重なったビューが受け取る) */
	private static void tap(Activity activity, int id) {
		View view = activity.findViewById(id);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// getLocationInWindow gives the top-left corner in window coordinates, and adding half the
		// size aims at the centre. For example, a view at x 100 with width 60 is tapped at x 130.
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		View window = activity.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event is stamped 50 ms after the down, a short press.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
