/*
 * Stage list. It reads the cleared-stage count from preferences and inflates one row per Stage
 * value in declaration order. Rows 0 through count are playable and open PlayActivity with their
 * stage; later rows use the locked layout and get no click listener. For example, a count of 2
 * makes three stages playable. A stored 8 is treated as 7, so no more than eight rows are
 * playable. Icons are looked up by the name "stage_icon_0" plus the row number counted from 1.
 */
package jp.co.ralsabex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.ralsabex.R;
import jp.co.ralsabex.util.Constants;
import jp.co.ralsabex.util.PhoneUtil;

/**
 * ステージセレクト
 *
 */
public class StageSelectActivity extends AbstractActivity {

	/**
	 * execute is called only from onCreate, so a stage cleared in PlayActivity appears here only
	 * after this screen is created again.
	 */
	@Override
	public void execute(Bundle savedInstanceState) {
		init();
		
		// View設定
    	setContentView(R.layout.stage_select);
    	
    	// 解放されたステージをチェックする
    	checkPlayStage();
	}
	
	/**
	 * クリアされたステージを調べて、そこまでのステージを表示する
	 */
	@SuppressWarnings("deprecation")
	private void checkPlayStage() {
		
		// 表示するLinearLayout
		LinearLayout layout = (LinearLayout) findViewById(R.id.set_stage);
		
		// ステージ一覧
		Constants.Stage[] stages = Constants.Stage.values();

		//  初期値
		final String def =  "0";
		// クリアしたステージ
		int roopCnt = Integer.parseInt(PhoneUtil.getPref(this, Constants.prefNames.CLEAR_STAGE_NO, def));
		// MAXステージをチェック
		if(roopCnt == 8) roopCnt = 7;
		
		{
			// All クリアしているステージ
			for(int i = 0; i < roopCnt + 1; i++){
				//  ステージ表示
				final Constants.Stage stage = stages[i];
				// プレイ可能ステージのViewを取得
				View view = getLayoutInflater().inflate(R.layout.stage_select_inf_play_target, null);
				
				// アイコン設定
				final int resID
					= getResources().getIdentifier("stage_icon_0" + (i + 1), "drawable", getPackageName());
				((ImageView) view.findViewById(R.id.stage_select_char_image))
					.setImageDrawable(getResources().getDrawable(resID));
				// ステージインフ設定
				((TextView) view.findViewById(R.id.stage_name)).setText(stage.stageName);	// ステージ No
				((TextView) view.findViewById(R.id.char_name)).setText(stage.name);			// キャラ名前
				((TextView) view.findViewById(R.id.char_location)).setText(stage.location);	// キャラ出身地
				((TextView) view.findViewById(R.id.char_painter)).setText(stage.painter);		// ステージ　絵描き
				
				// イベント設定
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),PlayActivity.class);
						// Each row captures its own final stage, so a tap sends the stage for that
						// row.
						intent.putExtra(Constants.putExstra.SELECT_STAGE, stage);
        				// Each tap starts a new game screen.
        				startActivity(intent);
					}
				});
				// 画面上にセット
				layout.addView(view);
			}
			
			// All クリアできないステージ
			for(int i = roopCnt + 1; i < stages.length; i++){
				// ステージ設定
				Constants.Stage stage = stages[i];
				// プレイ不可能ステージ
				View view = getLayoutInflater().inflate(R.layout.stage_select_inf_no_play, null);
				
				// アイコン設定
				final int resID
					= getResources().getIdentifier("stage_icon_0" + (i + 1), "drawable", getPackageName());
				((ImageView) view.findViewById(R.id.stage_select_char_image))
					.setImageDrawable(getResources().getDrawable(resID));
				// ステージインフ設定
				((TextView) view.findViewById(R.id.stage_name)).setText(stage.stageName);	// ステージ No
				((TextView) view.findViewById(R.id.char_name)).setText(stage.name);			// キャラ名前
				((TextView) view.findViewById(R.id.char_location)).setText(stage.location);	// キャラ出身地
				((TextView) view.findViewById(R.id.char_painter)).setText(stage.painter);		// ステージ　絵描き
				// 画面上にセット
				layout.addView(view);
			}
		}
	}
}
