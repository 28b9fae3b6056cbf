/*
 * Robolectric tests that play the block game end to end on a real drawing thread. start launches
 * PlayActivity and creates the shadowed surface, whose per-frame callback watch runs on that
 * thread. watch may pause for idleWhileFrozen, steer the bar through an Autopilot, and drop a
 * pending item on the bar. It then samples pixels into volatile fields: block counts, lives, bar
 * colour, and ball and shield visibility. waitUntil polls these fields while draining the main
 * looper. tearDown ends the activity and surface so no drawing thread outlives a test.
 */
package jp.co.ralsabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import jp.co.ralsabex.Phone;
import jp.co.ralsabex.PhoneSurfaceView;
import jp.co.ralsabex.R;
import jp.co.ralsabex.beans.BallBean;
import jp.co.ralsabex.beans.ItemBean;
import jp.co.ralsabex.util.CmnPram;
import jp.co.ralsabex.util.Constants;
import jp.co.ralsabex.util.PhoneUtil;
import jp.co.ralsabex.view.PlayGameView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhoneSurfaceView.class)
public class PlayActivityTest {

	private PlayActivity play;
	private PlayGameView game;
	private PhoneSurfaceView.Screen screen;
	private ActivityController<PlayActivity> controller;
	private View moveArea;
	/** 最後のフレームに見えたステージ1・ステージ2のブロックの画素数と、残機の数 */
	private volatile int tiles;
	private volatile int stage2Tiles;
	private volatile int lives;
	/**
	 * Set by the test thread and read by watch on the drawing thread; null leaves the bar where it
	 * is.
	 */
	private volatile Autopilot autopilot;
	/** 最後のフレームのバーの色・ボールとシールドが見えたか */
	private volatile int barColour;
	private volatile boolean ballShown;
	private volatile boolean shieldShown;
	/**
	 * An item code waiting for watch to drop it; watch clears it once the item is added, which is
	 * what catchItem waits on.
	 */
	private volatile String pendingItem;
	/**
	 * A latch pair {frozen, thaw} for one frame. watch takes it and sets the field to null, so
	 * only one frame pauses.
	 */
	private volatile CountDownLatch[] hold;

	/**
	 * barColour is left at 0 when no pixel in the sampled row matches one of these constants.
	 */
	private static final int NORMAL_BAR = 0xFF1E1E1E;
	private static final int SMALL_BAR = 0xFF6E6E6E;
	private static final int LARGE_BAR = 0xFF000078;

	@Before
	public void setUp() {
		Phone.boot();
	}

	@After
	public void tearDown() throws InterruptedException {
		// 描画スレッドを止める
		if (play != null && !play.isFinishing()) {
			// Back is sent only while the activity still runs, since some tests have already
			// finished it.
			play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		// 端末と同じく、画面を離れると Surface も消える(描画スレッドを次のテストに残さない)
		if (screen != null && screen.drawer != null) {
			// The drawing thread is expected to end once lockCanvas returns null, and join waits
			// up to 5 seconds for that.
			screen.destroy();
			screen.drawer.join(5000);
		}
	}

	@Test
	public void startedBallBreaksBlocksUntilBackKeyStopsTheGame() throws Exception {
		start(Constants.Stage.STAGE_1);
		int before = tiles;
		assertEquals(2, lives);
		// An ACTION_UP in the move area starts play, and x 240 is only a horizontal position.
		touch(MotionEvent.ACTION_UP, 240);
		waitUntil(() -> tiles < before, 20);
		assertTrue(CmnPram.bgm.isPlaying());

		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertGameStopped();
	}

	@Test
	public void homeStopsTheGameAndTheBgm() throws Exception {
		start(Constants.Stage.STAGE_1);
		controller.userLeaving();
		assertFalse(CmnPram.bgm.isPlaying());
		assertGameStopped();
	}

	@Test
	public void surfaceLostMidFrameEndsTheRenderLoopQuietlyAndPlayResumesOnReturn() throws Exception {
		start(Constants.Stage.STAGE_1);
		touch(MotionEvent.ACTION_UP, 240);
		screen.destroyBeforeNextLock = true;
		// The flag makes the next lockCanvas destroy the surface mid-loop, and the drawing thread
		// must then end with no uncaught error.
		waitUntil(() -> !screen.drawer.isAlive(), 10);
		assertNull(screen.drawerError);

		int frames = screen.frames;
		View setImage = play.findViewById(R.id.set_image);
		// Re-creating the surface at the container's size fires surfaceCreated again. New frames
		// with two lives show that play resumed.
		screen.create(setImage.getWidth(), setImage.getHeight());
		waitUntil(() -> screen.frames > frames && lives == 2, 10);
	}

	/** ステージ1のブロック画像が枠と同じ大きさになる画面(640x1008): 縮めない画像も描ける */
	@Test
	@Config(qualifiers = "w640dp-h1128dp")
	public void stageDrawsOnAScreenThatFitsItsImagesExactly() throws Exception {
		// With these qualifiers the play area height comes out at exactly 1008.
		start(Constants.Stage.STAGE_1);
		assertEquals(1008, CmnPram.play_height);
		assertTrue(tiles > 0);
	}

	@Test
	public void clearedStageIsSavedAndNextStageStarts() throws Exception {
		start(Constants.Stage.STAGE_1);
		// A fixed seed makes the sequence of hit offsets repeat, though timing still follows the
		// drawing thread.
		Random random = new Random(1);
		// バーをボールの下へ運び続ける(当たる位置は毎回ずらす)
		autopilot = ball -> ball.ballX + CmnPram.ball_size / 2f + (random.nextFloat() - 0.5f) * CmnPram.bar_width * 0.9f;
		View menu = play.findViewById(R.id.menu_linear);
		waitUntil(() -> {
			// Touching up again whenever the loop polls restarts a ball that is waiting, and the
			// loop ends once the clear menu shows.
			touch(MotionEvent.ACTION_UP, 240);
			return menu.getVisibility() == View.VISIBLE;
		}, 120);
		// Clearing stage 1 stores "1" as the highest cleared stage.
		assertEquals("1", PhoneUtil.getPref(play, "CLEAR_STAGE_NO", "0"));
		assertEquals(View.INVISIBLE, moveArea.getVisibility());
		assertFalse(CmnPram.bgm.isPlaying());

		autopilot = null;
		View next = play.findViewById(R.id.next_stage);
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		waitUntil(() -> moveArea.getVisibility() == View.VISIBLE && stage2Tiles > 0, 20);
		// No stage 1 block pixels remain, so the frame now shows stage 2 blocks only.
		assertEquals(0, tiles);
		assertEquals(2, lives);
		assertEquals(View.INVISIBLE, menu.getVisibility());
		assertTrue(CmnPram.bgm.isPlaying());
	}

	@Test
	public void lostBallsCostLivesThenGameOverAndRetryRestoresTheStage() throws Exception {
		start(Constants.Stage.STAGE_1);
		int before = tiles;
		// バーをボールから遠ざける
		autopilot = ball -> ball.ballX < CmnPram.play_width / 2 ? CmnPram.play_width - 40 : 40;
		touch(MotionEvent.ACTION_UP, 240);
		waitUntil(() -> lives == 1, 20);
		// 壊したブロックは残る
		assertTrue(tiles < before);
		View menu2 = play.findViewById(R.id.menu_linear2);
		waitUntil(() -> {
			touch(MotionEvent.ACTION_UP, 240);
			return menu2.getVisibility() == View.VISIBLE;
		}, 60);
		assertEquals(0, lives);
		assertEquals(View.INVISIBLE, moveArea.getVisibility());

		autopilot = null;
		play.findViewById(R.id.retry).performClick();
		// Retry must restore the full stage 1 block pixel count and two lives.
		waitUntil(() -> moveArea.getVisibility() == View.VISIBLE && tiles == before && lives == 2, 20);
		assertEquals(View.INVISIBLE, menu2.getVisibility());

		play.findViewById(R.id.stage_select2).performClick();
		assertEquals(StageSelectActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
		assertTrue(play.isFinishing());
	}

	@Test
	public void caughtItemsChangeTheBarAndTheBalls() throws Exception {
		// ブロックの多いステージ2で、途中でクリアしないようにする
		start(Constants.Stage.STAGE_2);
		// The bar centre follows the ball centre, so injected items are caught and the ball keeps
		// bouncing.
		autopilot = ball -> ball.ballX + CmnPram.ball_size / 2f;
		touch(MotionEvent.ACTION_UP, 240);
		waitUntil(() -> barColour == NORMAL_BAR, 10);

		// WIDE and SHRINK each step the size by one level: normal to large and back, then normal
		// to small and back.
		catchItem(Constants.ItemImage.WIDE);
		waitUntil(() -> barColour == LARGE_BAR, 10);
		catchItem(Constants.ItemImage.SHRINK);
		waitUntil(() -> barColour == NORMAL_BAR, 10);
		catchItem(Constants.ItemImage.SHRINK);
		waitUntil(() -> barColour == SMALL_BAR, 10);
		catchItem(Constants.ItemImage.WIDE);
		waitUntil(() -> barColour == NORMAL_BAR, 10);

		catchItem(Constants.ItemImage.FASTER);
		// Ball speed is read from a static in Constants that the game updates.
		waitUntil(() -> Constants.BALL_ROOP == Constants.BALL_ROOP_TYPE.HIGH, 10);
		catchItem(Constants.ItemImage.SLOW);
		waitUntil(() -> Constants.BALL_ROOP == Constants.BALL_ROOP_TYPE.NORMAL, 10);
		catchItem(Constants.ItemImage.SLOW);
		waitUntil(() -> Constants.BALL_ROOP == Constants.BALL_ROOP_TYPE.LOW, 10);

		catchItem(Constants.ItemImage.DIVISION);
		waitUntil(() -> balls().size() == 3, 10);

		// 点滅(ボールが消える)は1分、貫通は30秒で切れる
		catchItem(Constants.ItemImage.FLASHING);
		waitUntil(() -> !ballShown, 10);
		// Main looper time advances while the drawing thread is held, so timers posted there
		// expire without extra frames being drawn.
		idleWhileFrozen(60);
		waitUntil(() -> ballShown, 10);
		catchItem(Constants.ItemImage.PASS);
		assertTrue(CmnPram.isPass);
		idleWhileFrozen(30);
		assertFalse(CmnPram.isPass);
	}

	@Test
	public void shieldSavesOneFallingBall() throws Exception {
		start(Constants.Stage.STAGE_1);
		autopilot = ball -> ball.ballX + CmnPram.ball_size / 2f;
		touch(MotionEvent.ACTION_UP, 240);
		catchItem(Constants.ItemImage.SHIERD);
		waitUntil(() -> shieldShown, 10);
		// Once the shield shows, the bar moves away so the ball falls. The shield vanishing while
		// lives stay at 2 shows it took that fall.
		autopilot = ball -> ball.ballX < CmnPram.play_width / 2 ? CmnPram.play_width - 40 : 40;
		waitUntil(() -> !shieldShown, 20);
		assertEquals(2, lives);
		waitUntil(() -> lives == 1, 20);
	}

	/** 描画スレッドを1フレームの終わりで止めたまま、メインルーパーの時計を進める */
	private void idleWhileFrozen(int seconds) throws InterruptedException {
		CountDownLatch frozen = new CountDownLatch(1);
		CountDownLatch thaw = new CountDownLatch(1);
		hold = new CountDownLatch[] {frozen, thaw};
		// watch counts down frozen on the drawing thread at its next frame, so from here on that
		// thread is parked on thaw.
		assertTrue(frozen.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		// Releasing thaw lets the drawing thread continue the frame it paused in.
		thaw.countDown();
	}

	/** バーの真上にアイテムを落とし、バーが受け取るまで待つ(ブロックからは落とさない) */
	private void catchItem(Constants.ItemImage item) throws InterruptedException {
		pendingItem = item.code;
		// pendingItem becomes null once watch has added the item on the drawing thread.
		waitUntil(() -> pendingItem == null, 10);
		int frames = screen.frames;
		// Waiting for more than two further frames gives the game time to move the item onto the
		// bar and apply it.
		waitUntil(() -> screen.frames > frames + 2, 10);
	}

	private void start(Constants.Stage stage) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtra("SELECT_STAGE", stage);
		controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
		// Window focus is reported as gained, as a device reports after resume.
		controller.windowFocusChanged(true);
		play = controller.get();
		LinearLayout setImage = play.findViewById(R.id.set_image);
		moveArea = play.findViewById(R.id.move_area);
		// The game view is the container's first child, and its shadow yields the Screen that the
		// drawing thread uses.
		game = (PlayGameView) setImage.getChildAt(0);
		screen = ((PhoneSurfaceView) Shadow.extract(game)).getScreen();
		// onFrame is installed before create, so the very first frame is already watched.
		screen.onFrame = this::watch;
		screen.create(setImage.getWidth(), setImage.getHeight());
		waitUntil(() -> screen.frames > 0 && lives == 2, 20);
	}

	/** 描画スレッドで毎フレーム: 見えているものを数え、自動操縦ならバーを動かす */
	private void watch(Bitmap frame) {
		// hold is read once into a local, so both latches come from the same pair.
		CountDownLatch[] freeze = hold;
		if (freeze != null) {
			hold = null;
			freeze[0].countDown();
			try {
				freeze[1].await();
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the drawing thread can still see it.
				Thread.currentThread().interrupt();
			}
		}
		Autopilot pilot = autopilot;
		List<BallBean> balls = balls();
		if (pilot != null && !balls.isEmpty()) {
			// 落ちてくる中で一番低いボールを狙う
			BallBean target = balls.get(0);
			for (BallBean ball : balls) {
				if (ball.ballVY > 0 && (target.ballVY < 0 || ball.ballY > target.ballY)) {
					target = ball;
				}
			}
			// The move event is dispatched from the drawing thread at the x that the autopilot
			// returns.
			touch(MotionEvent.ACTION_MOVE, pilot.barCentre(target));
		}
		String item = pendingItem;
		if (item != null) {
			setField("itemFallPerMap", null);
			dropOnBar(item);
			pendingItem = null;
		}
		// With autopilot on, the whole-frame pixel scan below runs only on every 16th frame.
		// Without autopilot it runs on every frame.
		if (pilot != null && screen.frames % 16 != 0) {
			return;
		}
		int[] pixels = new int[frame.getWidth() * frame.getHeight()];
		frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
		int stage1 = 0;
		int stage2 = 0;
		int bar = 0;
		boolean ball = false;
		// barRow is the pixel index where the sampled row starts, the row 37 px above the move
		// area's bottom. For example, bottom 800 and width 480 give row 763 and index 366240.
		int barRow = (moveArea.getBottom() - 40 + 3) * frame.getWidth();
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			if (p == 0xFFC82828 || p == 0xFF961414) {
				stage1++;
			} else if (p == 0xFFE68200 || p == 0xFFAA5A00) {
				stage2++;
			} else if (p == 0xFFFFFF00) {
				ball = true;
			} else if (i >= barRow && i < barRow + frame.getWidth() && (p == NORMAL_BAR || p == SMALL_BAR || p == LARGE_BAR)) {
				bar = p;
			}
		}
		barColour = bar;
		ballShown = ball;
		// The shield check samples one pixel at x 2, 20 px above the move area's bottom.
		shieldShown = frame.getPixel(2, moveArea.getBottom() - 40 + 20) == 0xFF0000FF;
		int life = 0;
		// Lives are counted left to right in row 2, one per life_width step from x 7, and counting
		// stops at the first mismatch or at 3. For example, life_width 30 checks x 7, 37 and 67.
		while (life < 3 && frame.getPixel(5 + CmnPram.life_width * life + 2, 2) == 0xFFFF0050) {
			life++;
		}
		tiles = stage1;
		stage2Tiles = stage2;
		lives = life;
	}

	/** 画面が終わり、描画スレッドがもうフレームを描かない */
	private void assertGameStopped() throws InterruptedException {
		assertTrue(play.isFinishing());
		int frames = screen.frames;
		// An unchanged frame count after 100 ms shows that the drawing thread no longer draws.
		Thread.sleep(100);
		assertEquals(frames, screen.frames);
	}

	private interface Autopilot {
		float barCentre(BallBean ball);
	}

	/** 描画スレッドから: 落下中のアイテムに、バーの中央に重なる直前の1つを加える */
	@SuppressWarnings("unchecked")
	private void dropOnBar(String code) {
		List<ItemBean> items = (List<ItemBean>) field("itemBeanItems");
		// The list is created and stored in the game when it has none yet.
		if (items == null) {
			items = new ArrayList<ItemBean>();
			setField("itemBeanItems", items);
		}
		ItemBean item = new ItemBean();
		item.code = code;
		// The item is centred on the bar: bar left plus half the bar width minus half the item
		// width. For example, a bar at 100 with width 120 and a 30-wide item gives 145.
		item.x = (Float) field("barX") + CmnPram.bar_width / 2f - CmnPram.item_width / 2f;
		// The item's bottom sits 1 px above the bar top.
		item.y = (Float) field("barY") - CmnPram.item_height - 1;
		items.add(item);
	}

	@SuppressWarnings("unchecked")
	private List<BallBean> balls() {
		return (List<BallBean>) field("ballBeanItems");
	}

	/**
	 * Reflection failures become AssertionErrors, so a renamed game field fails the test at once.
	 */
	private Object field(String name) {
		try {
			return gameField(name).get(game);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private void setField(String name, Object value) {
		try {
			gameField(name).set(game, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Field gameField(String name) {
		try {
			Field field = PlayGameView.class.getDeclaredField(name);
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}

	private void touch(int action, float x) {
		long now = SystemClock.uptimeMillis();
		// The event uses the move area's own coordinates with y fixed at 100.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, 100, 0);
		moveArea.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Polls every 5 ms, draining the main looper each time so posted UI work runs. It fails with
	 * "timed out" once the wall-clock limit passes.
	 */
	private static void waitUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
