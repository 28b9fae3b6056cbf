/*
 * Static helpers that prepare Robolectric to act as a device. boot clears the shared
 * background-music player and makes every MediaPlayer data source report a long duration.
 * screenshot renders an activity's decor view into a bitmap and writes it out as PNG.
 */
package jp.co.ralsabex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.ralsabex.util.CmnPram;

/**
 * Robolectric を端末として使うための準備(端末側の設定で、アプリのものではない)。
 */
public final class Phone {

	private Phone() {
	}

	/**
	 * 新しいプロセスとして起動し、MediaPlayer がどの音源も再生できるようにする
	 * (どの音も10分鳴るものとし、テストの間にループの終わりが来ないようにする)
	 */
	public static void boot() {
		CmnPram.bgm = null;
		// MediaInfo gets a 600000 ms duration and a zero preparation delay for any data source.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	/** 画面を描画して PNG に保存する */
	public static Bitmap screenshot(Activity activity, String path) throws IOException {
		View root = activity.getWindow().getDecorView();
		// The decor view must already be laid out, because its current width and height size the
		// bitmap, and createBitmap rejects a zero size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return bitmap;
	}
}
