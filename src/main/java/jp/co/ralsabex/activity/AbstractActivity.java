/*
 * Base class for the app's screens. onCreate first sets up the shared background music, which is
 * kept in static CmnPram fields so every screen uses one player; it then runs the subclass's
 * execute, and last wires the four footer buttons. The footer wiring must come after execute,
 * because it looks up views in the layout that execute sets. Music is resumed through
 * CmnPram.bgmStart when a screen restarts and stopped through CmnPram.bgmStop when the user leaves
 * with Home.
 */
package jp.co.ralsabex.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import jp.co.ralsabex.R;
import jp.co.ralsabex.util.CmnPram;
import jp.co.ralsabex.util.Constants;
import jp.co.ralsabex.util.Constants.SoundFlg;
import jp.co.ralsabex.util.PhoneUtil;

/**
 * 共通クラス
 *
 */
public abstract class  AbstractActivity extends Activity {
	
	@Override
    /* 作成時 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// サウンド
		sound();
		// 実行
		execute(savedInstanceState);
		// メニュー画像
		setOnClickFooterMenu();
	}
	
	/**
	 * 初期化処理
	 */
	protected void init() {
		// 全画面表示にする
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// Subclasses must call init before setContentView, because Android rejects
		// requestWindowFeature once content has been added.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// タイトル表示無くす
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	/**
	 * BGMのInit
	 */
	protected void sound() {
    	// 初期化
    	initSoundConf();
    	// 設定
    	String soundFl = loadSoundConfig();
    	// 再生
    	playSound(soundFl);
	}
	
	/**
	 * サウンド等初期化 
	 */
	private void initSoundConf() {
		// The player is created only once per process and then reused by every screen; initSoundFl
		// set to ON marks that music has not yet been started.
		if(CmnPram.bgm == null) {
    		CmnPram.bgm = MediaPlayer.create(this, R.raw.bgm);
    		CmnPram.initSoundFl = SoundFlg.ON.code;
    	}
	}
	
	/**
	 * 音楽再生
	 * @param playFl
	 */
	public void playSound(String playFl) {
    	// Any other value, null included, takes the stop branch, because equals is called on the
    	// ON code.
    	if(SoundFlg.ON.code.equals(playFl)) {
    		// リピート
    		CmnPram.bgm.setLooping(true);
    		// 初回起動フラグを落とす
    		if(CmnPram.initSoundFl == SoundFlg.ON.code) {
    			// Music has now been started once, so the first-start mark is cleared.
    			CmnPram.initSoundFl = SoundFlg.OFF.code;
    		}
    		// 開始
    		CmnPram.bgm.start();
		} else {
			// 停止
			CmnPram.bgm.stop();
		    try {
				// A stopped MediaPlayer cannot start again until it is prepared, so preparing here
				// lets a later playSound(ON) or bgmStart work; failures are ignored.
				CmnPram.bgm.prepare();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * メニューイベントの設定
	 */
	protected void setOnClickFooterMenu() {
		// Every id must exist in the layout set by execute; otherwise findViewById returns null
		// and movePage fails at setOnClickListener.
		movePage(R.id.top_page, MainMenu.class, R.drawable.foot_icon_index_select, R.drawable.foot_icon_index);
		movePage(R.id.game, StageSelectActivity.class, R.drawable.foot_icon_game_select, R.drawable.foot_icon_game);
		movePage(R.id.album, AlbumActivity.class, R.drawable.foot_icon_album_select, R.drawable.foot_icon_album);
		movePage(R.id.option, OptionActivity.class, R.drawable.foot_icon_option_select, R.drawable.foot_icon_option);
	}
	
	/**
	 * メニューボタンのイベント
	 */
	protected void movePage(int id, final Class<?> goClass, final int downImageId, final int upImageId) {
		
		// クリックイベント
		View view = findViewById(id);
		// Each tap starts a new instance of the target screen, even when it is the current one.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// インテントのインスタンス生成
            	Intent intent = new Intent(getApplicationContext(), goClass);
            	// 画面遷移
            	startActivity(intent);
			}
		});
		
		// タッチイベント
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 当てられたビューからみてボタンとなるイメージビュー取得
				ImageView imageView = (ImageView) v.findViewWithTag(getString(R.string.footer_image_tag));
				// ボタンの見た目に関して処理
		         switch (event.getAction()) {
		             case MotionEvent.ACTION_DOWN:
		                 // イベント時、イメージを変更する
		            	 imageView.setImageResource(downImageId);
		                 break;
		             case MotionEvent.ACTION_UP:
		                 // イベント後、元に戻す
		            	 imageView.setImageResource(upImageId);
		                 break;
		         }
				// Returning false leaves the event unconsumed, so the click listener still gets
				// the tap after the image swap.
				return false;
			}
		});
	}
	
	/**
	 * 復帰時
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// BgmStart
		CmnPram.bgmStart();
	}
	
	/**
	 * ホームボタン押下時
	 */
	@Override
	public void onUserLeaveHint() {
		// 停止
		CmnPram.bgmStop();
	}
	
	/**
	 * 音のオンオフ設定読み込み
	 * @return
	 */
	public String loadSoundConfig() {
		// The preference defaults to ON, so music plays on first launch; the value read is also
		// cached in CmnPram.soundFl.
		CmnPram.soundFl = PhoneUtil.getPref(this, Constants.prefNames.SOUND_FLG, SoundFlg.ON.code);
		return CmnPram.soundFl;
	}
	
	// 各種ページの個別処理(共通処理)
	protected abstract void execute(Bundle savedInstanceState);
	
}
