/*
 * Robolectric shadow for SurfaceView whose holder draws into an in-memory bitmap. A caller runs
 * create to allocate the bitmap and fire surfaceCreated. After that, a render thread's lockCanvas
 * returns a canvas on that bitmap, and unlockCanvasAndPost hands the frame to onFrame and counts
 * it. destroy, or the destroyBeforeNextLock flag, fires surfaceDestroyed so that later locks
 * return null. The last drawing thread is recorded so it can be joined.
 */
package jp.co.ralsabex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.function.Consumer;

/**
 * 端末のコンポジターの代わり: SurfaceView に Bitmap の画面を渡し、端末と同じく surfaceCreated を呼ぶ。
 */
@Implements(SurfaceView.class)
public class PhoneSurfaceView extends ShadowSurfaceView {

	/**
	 * There is one holder per shadowed view, and getHolder and getScreen return this same
	 * instance.
	 */
	private final Screen screen = new Screen();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return screen;
	}

	public Screen getScreen() {
		return screen;
	}

	/** Bitmap に描かせる SurfaceHolder */
	public static class Screen extends ShadowSurfaceView.FakeSurfaceHolder {

		private Bitmap frame;

		/** 描画スレッドが1フレーム描くごとに、そのスレッドで呼ばれる */
		public volatile Consumer<Bitmap> onFrame;

		/** 描かれたフレーム数 */
		public volatile int frames;

		/** 消えた画面(端末と同じく lockCanvas は null を返す) */
		private volatile boolean destroyed;

		/** true にすると、次の lockCanvas の直前に画面が消える(描画の途中でアプリが裏に回ったとき) */
		public volatile boolean destroyBeforeNextLock;

		/** 最後に描いたスレッドと、画面を消したときにそのスレッドで捕まえられなかった例外 */
		public volatile Thread drawer;
		public volatile Throwable drawerError;

		/** 画面を作り、登録されたコールバックに surfaceCreated を伝える */
		public void create(int width, int height) {
			frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			destroyed = false;
			for (SurfaceHolder.Callback callback : getCallbacks()) {
				callback.surfaceCreated(this);
			}
		}

		/** 画面を消し、コールバックに surfaceDestroyed を伝える(端末で画面を離れたとき) */
		public void destroy() {
			destroyed = true;
			for (SurfaceHolder.Callback callback : getCallbacks()) {
				callback.surfaceDestroyed(this);
			}
		}

		@Override
		public Canvas lockCanvas() {
			drawer = Thread.currentThread();
			if (destroyBeforeNextLock) {
				destroyBeforeNextLock = false;
				// The handler is installed before destroy runs, so an exception the drawing thread
				// throws once its surface is gone is stored in drawerError instead of escaping.
				drawer.setUncaughtExceptionHandler((thread, error) -> drawerError = error);
				destroy();
			}
			// Each frame gets a new Canvas on the same bitmap, so earlier pixels remain unless the
			// drawer paints over them.
			return destroyed ? null : new Canvas(frame);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			Consumer<Bitmap> action = onFrame;
			if (action != null) {
				action.accept(frame);
			}
			frames++;
		}
	}
}
