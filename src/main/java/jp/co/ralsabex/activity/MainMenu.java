/*
 * Top screen. On Back it stops the shared music if it is playing, prepares it again so a later
 * start works, and then finishes.
 */
package jp.co.ralsabex.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import jp.co.ralsabex.R;
import jp.co.ralsabex.util.CmnPram;

/**
 * メイン
 *
 */
public class MainMenu extends AbstractActivity {
	
	@Override
	public void execute(Bundle savedInstanceState) {
		// 初期化
		init();
		// Viewを設定します。
		setContentView(R.layout.main);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {

		switch (keyEvent.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				if(CmnPram.bgm.isPlaying()) {
					// 停止
					CmnPram.bgm.stop();
					
					try {
						// 再生準備
						CmnPram.bgm.prepare();
					} catch (Exception e) {
					}
				}
				// 終了
				finish();
				break;
		}
		// The key event still goes to the default handling after finish.
		return super.dispatchKeyEvent(keyEvent);
	}
}
