/*
 * Game screen. execute only sets the layout, because view sizes are known only after layout. The
 * game view is built on the first focus gain: the play area size, the footer height and the chosen
 * stage are stored in CmnPram fields first, and then PlayGameView is created and added. Back and
 * Home both free the view's bitmaps and finish the screen.
 */
package jp.co.ralsabex.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import jp.co.ralsabex.R;
import jp.co.ralsabex.util.CmnPram;
import jp.co.ralsabex.util.Constants;
import jp.co.ralsabex.view.PlayGameView;

/**
 * ゲームをプレイするクラス
 *
 */
public class PlayActivity extends AbstractActivity {

	/** ゲーム画面を保持する */
	private PlayGameView pgv;
	
	/** 
	 * 初回表示時
	 */
	@Override
	public void execute(Bundle savedInstanceState) {
		// 初期化
		init();
		// View
		setContentView(R.layout.play);
	}
	
	/** 
	 * ウィンドウのフォーカスイベント発生時(ウィンドウのサイズが発生時)
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// View入力
		LinearLayout setImageLinear = (LinearLayout) findViewById(R.id.set_image);
		
    	// The pgv null check builds the game view only once; later focus changes do not rebuild
    	// it.
    	if (hasFocus && pgv == null) {		// 表示された場合のみ処理 & 再生成しない
    		// メニューView
    		LinearLayout menuLinear = (LinearLayout) findViewById(R.id.menu_linear);
    		LinearLayout menuLinear2 = (LinearLayout) findViewById(R.id.menu_linear2);
    		// 移動イベントを設定するView
    		LinearLayout moveArea = (LinearLayout) findViewById(R.id.move_area);
    		
    		// フッターのView
    		LinearLayout footerLinear = (LinearLayout) findViewById(R.id.footer);
			
			// プレイ画面サイズを取得 (フッター分を除く)
			CmnPram.play_width = setImageLinear.getWidth();
			// Play height leaves out the footer; for example a 1280-pixel container with a
			// 160-pixel footer gives 1120.
			CmnPram.play_height = setImageLinear.getHeight() - footerLinear.getHeight();
			// フッターの高さを設定
			CmnPram.footer_height = footerLinear.getHeight();
			// ステージの設定
			CmnPram.stage = (Constants.Stage) getIntent().getExtras().get(Constants.putExstra.SELECT_STAGE);
    		
			// ゲームViewの設定
			pgv = new PlayGameView(this, this, menuLinear, menuLinear2, moveArea);
			
			// 画面上に設定
			setImageLinear.addView(pgv);
    	}
    }
	
	/** 
	 * 端末ボタン押下
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		// Back frees the game bitmaps before the screen finishes.
		switch (keyEvent.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// リソースの破棄
				pgv.clearAllBitmap();
				// 終了
				finish();
				break;
		}
		return super.dispatchKeyEvent(keyEvent);
	}
	
	/** 
	 * HOMEボタン押下
	 */
	@Override
	public void onUserLeaveHint() {
		// 音停止
		CmnPram.bgmStop();
		
    	// リソースの破棄
		pgv.clearAllBitmap();
		
		// Leaving with Home closes the game instead of pausing it.
		finish();
	}
}
