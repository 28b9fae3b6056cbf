/*
 * Robolectric tests for stage selection. open stores a CLEAR_STAGE_NO value and builds the screen,
 * and playableRows counts the clickable rows in the list. With N stages cleared, N plus one rows
 * are playable, up to all eight. Tapping a playable row starts play for that stage, and tapping a
 * locked row starts nothing.
 */
package jp.co.ralsabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import jp.co.ralsabex.Phone;
import jp.co.ralsabex.R;
import jp.co.ralsabex.util.Constants;
import jp.co.ralsabex.util.PhoneUtil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StageSelectActivityTest {

	@Before
	public void setUp() {
		Phone.boot();
	}

	@Test
	public void listsClearedStagesAndTheNextAsPlayableAndOpensTappedOne() {
		StageSelectActivity select = open("2");
		LinearLayout list = select.findViewById(R.id.set_stage);
		// All eight rows are listed even though only three are playable here.
		assertEquals(8, list.getChildCount());
		assertEquals(3, playableRows(list));
		assertEquals("Stage03", ((TextView) list.getChildAt(2).findViewById(R.id.stage_name)).getText().toString());
		assertEquals("Momo", ((TextView) list.getChildAt(2).findViewById(R.id.char_name)).getText().toString());

		list.getChildAt(2).performClick();
		Intent intent = shadowOf(select).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
		// The stage travels as a serializable extra under SELECT_STAGE, the same key
		// PlayActivityTest passes.
		assertEquals(Constants.Stage.STAGE_3, intent.getSerializableExtra("SELECT_STAGE"));

		// 未解放のステージは何もしない
		list.getChildAt(3).performClick();
		// Row 3, the fourth stage, is locked when two stages are cleared, so no intent is queued.
		assertNull(shadowOf(select).getNextStartedActivity());
	}

	@Test
	public void allEightStagesArePlayableOnceTheLastIsCleared() {
		assertEquals(1, playableRows((LinearLayout) open("0").findViewById(R.id.set_stage)));
		assertEquals(8, playableRows((LinearLayout) open("7").findViewById(R.id.set_stage)));
		assertEquals(8, playableRows((LinearLayout) open("8").findViewById(R.id.set_stage)));
	}

	private static StageSelectActivity open(String clearStageNo) {
		PhoneUtil.setPref(RuntimeEnvironment.getApplication(), "CLEAR_STAGE_NO", clearStageNo);
		return Robolectric.buildActivity(StageSelectActivity.class).setup().get();
	}

	private static int playableRows(LinearLayout list) {
		int playable = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			// Locked rows are told apart only by not being clickable.
			if (list.getChildAt(i).isClickable()) {
				playable++;
			}
		}
		return playable;
	}
}
