package jp.co.ralsabex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.co.ralsabex.R;
import jp.co.ralsabex.util.Constants;
import jp.co.ralsabex.util.PhoneUtil;

/**
 * オプション
 *
 */
public class OptionActivity extends AbstractActivity {
	
	@Override
	public void execute(Bundle savedInstanceState) {
		// 初期化
		init();
		// Viewを設定します。
		setContentView(R.layout.option);
		// 音のOn Off
		soundOnOffSwitch();
		// pushのOn Off
		pushNotificationOnOffSwitch();
	}
	
	/**
	 * サウンドのOn Off切り替え
	 */
	private void soundOnOffSwitch() {
		
    	final TextView soundOnCover = (TextView) findViewById(R.id.sound_on_cover_button);
    	final TextView soundOffCover = (TextView) findViewById(R.id.sound_off_cover_button);
		
    	String soundFlg = PhoneUtil.getPref(this, Constants.prefNames.SOUND_FLG ,Constants.SoundFlg.ON.code);
		// With sound ON the "on" cover is hidden and the "off" cover shown; the covers mark the
		// option that is not selected.
		if (soundFlg.equals(Constants.SoundFlg.ON.code)) {
			soundOnCover.setVisibility(View.INVISIBLE);	// 隠す
			soundOffCover.setVisibility(View.VISIBLE);	// 表示
		} else {
			soundOnCover.setVisibility(View.VISIBLE);	// 表示
			soundOffCover.setVisibility(View.INVISIBLE);	// 隠す
		}
		
		// Tapping sound_on stores OFF and stops the music, and the covers flip to match.
		// sound() reads the setting just saved as OFF, so CmnPram.soundFl follows it and
		// bgmStart keeps the music off on return.
		findViewById(R.id.sound_on).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				soundOnCover.setVisibility(View.VISIBLE);	// 表示
				soundOffCover.setVisibility(View.INVISIBLE);	// 隠す
				PhoneUtil.setPref(getApplicationContext(), Constants.prefNames.SOUND_FLG, Constants.SoundFlg.OFF.code);	// オフ
				sound();
			}
		});
		
		findViewById(R.id.sound_off).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				soundOnCover.setVisibility(View.INVISIBLE);	// 隠す
				soundOffCover.setVisibility(View.VISIBLE);	// 表示
				PhoneUtil.setPref(getApplicationContext(), Constants.prefNames.SOUND_FLG, Constants.SoundFlg.ON.code);	// オン
				// sound() reads the setting just saved as ON and starts the player.
				sound();
			}
		});
	}
	
	/**
	 * PushのOn Off切り替え
	 */
	private void pushNotificationOnOffSwitch() {
		
		final TextView pushNOnCover = (TextView) findViewById(R.id.push_n_on_cover_button);
		final TextView pushNOffCover = (TextView) findViewById(R.id.push_n_off_cover_button);
		
		String pushNotoficationFlg = PhoneUtil.getPref(this, Constants.prefNames.PUSH_NOTIFICATION_FLG, Constants.PushNotificationFlg.ON.code);
		// Push covers follow the same rule as the sound covers: with ON stored the "on" cover is
		// hidden.
		if (pushNotoficationFlg.equals(Constants.PushNotificationFlg.ON.code)) {
			pushNOnCover.setVisibility(View.INVISIBLE);			// 隠す
			pushNOffCover.setVisibility(View.VISIBLE);	// 表示
		} else {
			pushNOnCover.setVisibility(View.VISIBLE);			// 表示
			pushNOffCover.setVisibility(View.INVISIBLE);	// 隠す
		}
		
		// Only the preference is changed here; nothing else reacts to the push setting on this
		// screen.
		findViewById(R.id.push_n_on).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				pushNOnCover.setVisibility(View.VISIBLE);	// 表示
				pushNOffCover.setVisibility(View.INVISIBLE);	// 隠す
				PhoneUtil.setPref(getApplicationContext(), Constants.prefNames.PUSH_NOTIFICATION_FLG, Constants.PushNotificationFlg.OFF.code);	// オフ
			}
		});
		
		findViewById(R.id.push_n_off).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				pushNOnCover.setVisibility(View.INVISIBLE);	// 隠す
				pushNOffCover.setVisibility(View.VISIBLE);	// 表示
				PhoneUtil.setPref(getApplicationContext(), Constants.prefNames.PUSH_NOTIFICATION_FLG, Constants.PushNotificationFlg.ON.code);	// オン
			}
		});
	}
}
