/*
 * Robolectric tests for the album screen, run with stage 2 stored as cleared and external storage
 * reported as mounted. They check that both galleries hold five pictures and follow each other's
 * selection. They check that download writes the selected picture once and reports success, and
 * that a file blocking the folder gives the failure toast. select moves a gallery and drains the
 * main looper so selection listeners run before any assertion.
 */
package jp.co.ralsabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.widget.Gallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import jp.co.ralsabex.Phone;
import jp.co.ralsabex.R;
import jp.co.ralsabex.util.PhoneUtil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumActivityTest {

	private static final String SAVED = "画像のダウンロードに成功しました。";
	private static final String FAILED = "画像のダウンロードに失敗しました。";

	private AlbumActivity album;
	private Gallery main;
	private Gallery sub;

	@Before
	public void setUp() {
		Phone.boot();
		// CLEAR_STAGE_NO is stored as a string, and "2" is the value that yields the five pictures
		// counted below.
		PhoneUtil.setPref(RuntimeEnvironment.getApplication(), "CLEAR_STAGE_NO", "2");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
		main = album.findViewById(R.id.main_gallery);
		sub = album.findViewById(R.id.sub_gallery);
	}

	@Test
	public void galleriesHoldClearedPicturesAndFollowEachOther() {
		assertEquals(5, main.getCount());
		assertEquals(5, sub.getCount());
		select(main, 3);
		assertEquals(3, sub.getSelectedItemPosition());
		select(sub, 1);
		assertEquals(1, main.getSelectedItemPosition());
	}

	@Test
	public void downloadSavesTheSelectedPictureOnceAndSaysSo() throws Exception {
		select(main, 3);
		album.findViewById(R.id.download).performClick();
		assertEquals(SAVED, ShadowToast.getTextOfLatestToast());
		// Position 3 is saved as moeani_3.png, so the file name carries the selected position.
		File file = new File(Environment.getExternalStorageDirectory(), "RalsaBex/jp/co/moeani/moeani_3.png");
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		// 位置3はステージ2のアルバム画像(main_background, stage01_album, stage01, stage02_album, …)
		Bitmap picture = BitmapFactory.decodeResource(album.getResources(), album.getResources().getIdentifier("stage02_album", "drawable", album.getPackageName()));
		assertEquals(picture.getWidth(), saved.getWidth());
		// Checking the width and one pixel ties the saved file to that drawable without comparing
		// whole images.
		assertEquals(picture.getPixel(5, 5), saved.getPixel(5, 5));

		// 既にあるファイルはそのまま
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		album.findViewById(R.id.download).performClick();
		assertEquals(SAVED, ShadowToast.getTextOfLatestToast());
		// A length of 3 shows that the second click left the hand-written bytes in place while
		// still reporting success.
		assertEquals(3, file.length());
	}

	@Test
	public void failedSaveSaysItFailed() throws Exception {
		// フォルダを作れないように、同じ名前のファイルを置く
		assertTrue(new File(Environment.getExternalStorageDirectory(), "RalsaBex").createNewFile());
		album.findViewById(R.id.download).performClick();
		assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
	}

	private static void select(Gallery gallery, int position) {
		gallery.setSelection(position);
		// Idling the main looper runs any posted selection callbacks, so the other gallery has
		// followed before the assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
