/*
 * Shows the images the player has unlocked in two linked galleries and saves the selected one as a
 * PNG. execute reads the cleared-stage count from preferences and builds imageIds, one array that
 * backs both galleries. The main gallery is drawn at 1/1.2 of the screen and the sub gallery at
 * 1/3. A selection in either gallery is copied to the other. The download button writes the main
 * gallery's current image to storage and reports the result in a toast.
 */
package jp.co.ralsabex.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jp.co.ralsabex.R;
import jp.co.ralsabex.util.Constants;
import jp.co.ralsabex.util.PhoneUtil;
import jp.co.ralsabex.util.StringUtil;

public class AlbumActivity extends AbstractActivity {

	/**
	 * Button text that starts the save of the image currently selected in the main gallery.
	 */
	private TextView downLoadView;
	
	/** 画像ID */
	private Integer[] imageIds;
	
	/** ギャラリー */
	private Gallery mainGallery;
	
	@Override
	public void execute(Bundle savedInstanceState) {
		
		// 初期化
		init();
		// View
		setContentView(R.layout.album);
		
		// ダウンロードView
		downLoadView = (TextView) findViewById(R.id.download);
		
		// ギャラリーのエレメント画像 IDの配列
		String stageNo = PhoneUtil.getPref(this, Constants.prefNames.CLEAR_STAGE_NO, "0");
		// 画像抽出
		findClearImage(Integer.parseInt(stageNo));
		
		// ギャラリー取得
		mainGallery = (Gallery) findViewById(R.id.main_gallery);
		Gallery subGallery = (Gallery) findViewById(R.id.sub_gallery);
		
		// 表示領域取得
		int width = PhoneUtil.getDisplayWidth(this);
		int height = PhoneUtil.getDisplayHeight(this);
		
		// ギャラリー設定
		setGallery(mainGallery, subGallery, R.layout.album_main_gallery_item, (int) (width / 1.2), (int) (height / 1.2));
		// Each gallery gets the other as its linked target, so the two galleries always show the
		// same position.
		setGallery(subGallery, mainGallery, R.layout.album_sub_gallery_item, (int) (width / 3.0), (int) (height / 3.0));
		
		downLoadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text starts as the failure message and becomes the success message only when
				// download() returns true.
				String message = "画像のダウンロードに失敗しました。";
				try {
					// If nothing is selected the position is -1, and indexing imageIds with it
					// throws inside download; the catch there returns false and the failure
					// message is shown.
					if (download(mainGallery.getSelectedItemPosition())) {
						message = "画像のダウンロードに成功しました。";
					}
				} catch (IOException e) {
				}
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * クリアした画像を取得します。
	 */
	private void findClearImage(int stageNo) {
		// リスト確保
		imageIds = new Integer[stageNo * 2 + 1];
		
		// 最初に画像追加
		imageIds[0] = getResourceIdByFileName("main_background");
		
		String imageStr;
		// Slot 0 holds the background image, so stage images start at 1. For stageNo 2 the array
		// has 5 slots: main_background, stage01_album, stage01, stage02_album, stage02.
		int setCount = 1;
		
		// これまでクリアした写真の一覧
		for(int i = 1; i <= stageNo; i++) {
			// ステージ名を取得
			imageStr = "stage0" + i;
			// 元画像追加
			imageIds[setCount++]  = getResourceIdByFileName(imageStr + "_album");
			// 風景追加
			imageIds[setCount++]  = getResourceIdByFileName(imageStr);
		}
	}
	
	/**
	 * ファイル名から、ResourceIdを取得します。
	 * @param fileName
	 * @return
	 */
	private int getResourceIdByFileName(String fileName) {
		// getIdentifier returns 0 when no drawable has this name.
		return getResources().getIdentifier(fileName, "drawable", getPackageName());
	}
	
	/**
     * ギャラリーの設定
     * @param target
     * @param linked
     * @param itemLayoutId
     */
    public void setGallery(Gallery target, final Gallery linked, int itemLayoutId, int width, int height) {
    	// アダプター作成
    	target.setAdapter(new ImageAdapter(this, imageIds, itemLayoutId, width, height));
    	
    	// ギャラリーの動き定義
    	target.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			/** 選択された画像 */
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// 親であるgallery
				Gallery selected = (Gallery) parent;
				
				// 選択された画像位置を設定
				linked.setSelection(selected.getSelectedItemPosition());
			}
			
			/** 未選択 */
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
    }
    
    /**
     * 画像のダウンロードを行います。
     * @param position
     * @throws IOException
     */
    public boolean download(int position) throws IOException {
    	
    	String folderName = "/RalsaBex/jp/co/moeani/";
    	String extenstion = ".png";
    	
		// The external storage root plus the fixed folder name gives the save path; it is used
		// only when external storage is mounted.
		String folderPath = Environment.getExternalStorageDirectory().getPath();
		
		folderPath = StringUtil.addString(folderPath, folderName);
    	
		File saveDirectory;
		// 外部ストレージが存在しない場合、内部ストレージに保存する
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			// When external storage is not mounted, the image goes to the app's private files
			// directory.
			saveDirectory = getFilesDir();
		}
		// 外部ストレージが存在する場合、外部ストレージに保存する
		else{
			saveDirectory = new File(folderPath);
			
			if(!saveDirectory.exists()) {
				if (!saveDirectory.mkdirs()) {
					// A folder that cannot be created counts as a failed download.
					return false;
				}
			}
		}

		// The file name comes from the gallery position; for example position 3 becomes
		// moeani_3.png.
		String filePath = StringUtil.addString(saveDirectory.getPath(), "/", "moeani_", Integer.toString(position), extenstion);

		File file = new File(filePath);
		
		if (file.exists()) {
			// A file that already exists counts as success and is not written again.
			return true;
		}
		
		FileOutputStream out = null;
	    try {
	    	out = new FileOutputStream(file.getPath());
	        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageIds[position]);
	        // PNG is lossless, so the quality value 100 has no effect.
	        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
	        out.flush();
	        return true;
	    } catch (IOException e) {
	        e.printStackTrace();
            return false;
	    } catch (Exception e) {
	        e.printStackTrace();
	        return false;
	    } finally {
			// If close throws here, that IOException replaces any return value and reaches the
			// click handler, which shows the failure message.
			outStreamClose(out);
	    }
    }
    
    /**
     * OutputStreamを閉じます。
     * @param out
     * @throws IOException
     */
    protected static void outStreamClose(OutputStream out) throws IOException{
        // out is null when opening the stream failed, so there is nothing to close.
        if(out != null) {
            try {
            	out.close();
			} catch (IOException e) {
				throw e;
			}
        }
    }
}
