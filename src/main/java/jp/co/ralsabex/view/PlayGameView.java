/*
 * Runs a brick-breaking game on a SurfaceView. A render thread, started in surfaceCreated, loops
 * for as long as the thread field refers to it. Each frame it applies any pending scene change
 * from init, steps each ball through moveBall and then draws the background, blocks, lives, balls,
 * bar, falling items, shield line and message box. Touch events on the move area move the bar and
 * request scene changes by writing init, which the loop picks up at the start of its next frame.
 * Blocks live in blockMap keyed by grid cell, and a ball hit removes the entry and may drop an
 * item drawn from a ticket table. Flags shared with the rest of the game sit in CmnPram, and
 * Handlers made in the constructor carry menu and dialog work back to the constructing thread.
 */
package jp.co.ralsabex.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.ralsabex.R;
import jp.co.ralsabex.activity.StageSelectActivity;
import jp.co.ralsabex.beans.BallBean;
import jp.co.ralsabex.beans.ItemBean;
import jp.co.ralsabex.util.CmnPram;
import jp.co.ralsabex.util.Constants;
import jp.co.ralsabex.util.Constants.ItemImage;
import jp.co.ralsabex.util.Constants.Stage;
import jp.co.ralsabex.util.ImageUtil;
import jp.co.ralsabex.util.PhoneUtil;
import jp.co.ralsabex.util.StringUtil;

/**
 * Being its own SurfaceHolder callback lets the view start the render loop when the surface
 * appears and stop it when the surface goes away, while run is the body of that loop's thread.
 */
public class PlayGameView extends SurfaceView implements SurfaceHolder.Callback ,Runnable{
	/**
	 * Extra shrink applied to the ball image after metric scaling; a 40 px ball image with
	 * metrics_w 1.0 becomes 40 * 1.0 * 0.7 = 28 px wide, and that width becomes CmnPram.ball_size.
	 */
	private static final double BALL_HIRITSU = 0.7;
	/**
	 * アイテム画像の縮小比率
	 */
	private static final double ITEM_HIRITSU = 0.7;

	/**
	 * Built with new Handler(), so it belongs to the thread that constructs the view;
	 * createStartView sends it a message from the render thread to dismiss the loading dialog, and
	 * menu code posts visibility changes through it.
	 */
	private Handler pdHandler = new Handler() {
        public void handleMessage(Message msg) {
            closeProgressDialog();
        }
    };

	/**
	 * 0：起動時
	 * 1：プレイ中
	 * 2：ステージクリア
	 * 3：ゲームオーバー
	 * 4：リトライ
	 * 5：再開待ち
	 * 6：終了
	 */
	private int scene = Constants.SCENE_START;

	/** プレイ初期化フラグ */
	private int init = Constants.SCENE_START;

	/** 壁内ブロック横最大数 */
	private int MAX_BLOCK_ROW_CNT = 0;

	/** 画面に表示するメッセージ */
	private String message = null;

	/** リトライフラグ */
	private int reTryFl = 0;

	/** 残機数 */
	private int ballNum = Constants.life_ballNum;

	  /**
	   * バーの表示X座標位置
	   */
	  private float barX = 0;

	  /**
	   * バーの表示Y座標位置
	   */
	  private float barY = 0;

    /** シールドの表示Y座標開始位置*/
	private float shierdYFrom = 0;

	/** シールドMAX高さ*/
	private static int shierdHeight = 15;

	  /** ボール情報リスト */
	  private List<BallBean> ballBeanItems;

	  /**
	   * Filled at the end of the constructor; run locks a canvas from it each frame and posts it
	   * back.
	   */
	  private SurfaceHolder holder;
	  /**
	   * The render loop keeps going only while this field is the loop's own thread, so setting it
	   * to null, or to a new thread, ends the old loop after its current frame.
	   */
	  private Thread thread;

	  /**
	   * Non-null only while a flashing effect runs; clearBallFlashTask cancels it and sets it back
	   * to null.
	   */
	  private Timer ballFlashTimer;

	  /**
	   * ダイアログ処理
	   */
	  private ProgressDialog progressDialog;

	  /**
	   * SEボール衝突
	   */
	  private MediaPlayer ballHitMP;

	  /**
	   * SEアイテム取得
	   */
	  private MediaPlayer itemHitMP;

	  /**
	   * finish is called after startActivity, so the game activity leaves the back stack once
	   * stage select opens.
	   */
	  private void goStageSelect(Context context, Activity activity) {
		  Intent intent = new Intent();
		  intent.setClass(context, StageSelectActivity.class);
		  context.startActivity(intent);
		  activity.finish();
	  }

	/**
	 * ゲーム画面を生成する
	 * @param context
	 */
	public PlayGameView(final Context context, final Activity activity, final LinearLayout gameMenuLinear, final LinearLayout gameMenuLinear2, final LinearLayout moveAreaLinear){
		super(context);
		scene = Constants.SCENE_START;
		init = Constants.SCENE_START;

		// Both end menus start hidden and are shown only by clearHandler and gameOverHandler.
		gameMenuLinear.setVisibility(View.INVISIBLE);
		gameMenuLinear2.setVisibility(View.INVISIBLE);

        Rect rect = new Rect();
        // getGlobalVisibleRect fills rect with the area's on-screen bounds, and only its top is
        // used to place the bar.
        moveAreaLinear.getGlobalVisibleRect(rect);

        barY = rect.top +moveAreaLinear.getHeight() - 40;
        // The cast drops the fraction of barY before 20 is added, so barY 760.6 gives a shield
        // line at 780.
        shierdYFrom = (int)barY + 20;

		// 単位比率計算
		setMetrix(context);

		// The background is named from the stage number, so stage 3 loads "stage03". It is scaled
		// by the same metrics as the blocks, so it lines up with the block grid drawn over it.
		Bitmap baseBgBitmap = readBitmap(context, "stage0" + CmnPram.stage.stageNo);
		bgImg = ImageUtil.resize(baseBgBitmap, baseBgBitmap.getWidth() * CmnPram.metrics_w, baseBgBitmap.getHeight() * CmnPram.metrics_h);
		bitmapRecycle(baseBgBitmap);
		// normalBgImg keeps the stage background, so that bgImg can be pointed at completeBgImg
		// for a while and then restored.
		normalBgImg   = bgImg;

		// This dialog closes when createStartView runs and sends its message to pdHandler.
		showLoadProgressDialog(context);

        // This worker thread only installs the touch listener; all movement and scene changes come
        // from that listener writing barX, the first ball's x and init.
        new Thread(new Runnable() {
          public void run() {
            // ACTION_MASK strips the pointer index bits, so the switch sees the plain action for
            // single and multi touch events alike.
            moveAreaLinear.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            if (scene == Constants.SCENE_PLAY) {
                            	// This centres the bar on the finger: with bar_width 100 and a
                            	// touch at x 300, barX becomes 250.
                            	barX = event.getX() - CmnPram.bar_width / 2;
                            } else if (scene == Constants.SCENE_GAMEOVER || scene == Constants.SCENE_COMP) {
                            	// A touch down on the game-over or clear screen requests the wait
                            	// scene, and the touch up that follows is then handled by the
                            	// SCENE_WAIT branch.
                            	init = Constants.SCENE_WAIT;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (scene == Constants.SCENE_START || scene == Constants.SCENE_RETRY) {
                            	// ゲーム開始
                            	init = Constants.SCENE_PLAY;
                            	// scenePlay only plays the launch sound; the ball starts moving
                            	// because the next frame applies SCENE_PLAY from init.
                            	scenePlay();
                            } else if (scene == Constants.SCENE_WAIT) {
                            	init = Constants.SCENE_START;
                            	// Restores the stage background that stageClear switched to the
                            	// completion image.
                            	bgImg   = normalBgImg;
                            }
                            break;
                        // イベントがUPでもDOWNでもない場合
                        case MotionEvent.ACTION_POINTER_DOWN:
                        case MotionEvent.ACTION_POINTER_UP:
                          break;
                        case MotionEvent.ACTION_MOVE:
                            if (scene == Constants.SCENE_START || scene == Constants.SCENE_RETRY) {
                            	// 開始前はボールもバーと一緒に動かす
                            	BallBean ballBean = ballBeanItems.get(0);
                            	// Ball x is set so the ball's centre follows the touch point, in
                            	// the same way barX centres the bar.
                            	ballBean.ballX = (int) (event.getX() - CmnPram.ball_size / 2);
                            	barX  = event.getX() - CmnPram.bar_width / 2;
                            } else if (scene == Constants.SCENE_PLAY) {
                            	barX = event.getX() - CmnPram.bar_width / 2;
                            }
                            break;
                    }
                    // Returning true consumes the event, and that is what makes the platform keep
                    // sending the MOVE and UP events of the same gesture.
                    return true;
                }
            });
          }
        }).start();

        // Loads the completion background, the two bar variants and the life icon off the
        // constructing thread; bgImg has already been set above, so its size can be used here.
        new Thread(new Runnable() {
          public void run() {
              // 壊れたブロックの背景イメージ読み込み
              Bitmap cBgBitmap = readBitmap(context, "stage0" + CmnPram.stage.stageNo + "_03");
              // The completion background is sized to the scaled stage background so the two can
              // be swapped in place without shifting.
              completeBgImg = ImageUtil.resize(cBgBitmap, bgImg.getWidth(), bgImg.getHeight());

	          // バー（縮んだ時）
              Bitmap sBarImg   = readBitmap(context, "game_bar_small");
	          // The small bar is scaled by the same metrics as the normal bar in createStartView,
	          // so the three bar variants stay in proportion.
	          float sbarwd = sBarImg.getWidth() * CmnPram.metrics_w;
	          float sbarhd = sBarImg.getHeight() * CmnPram.metrics_h;
	          smallBarImg = ImageUtil.resize(sBarImg, sbarwd, sbarhd);

	          // バー（伸びた時）
              Bitmap lBarImg   = readBitmap(context, "game_bar_large");
              float lbarwd = lBarImg.getWidth() * CmnPram.metrics_w;
              float lbarhd = lBarImg.getHeight() * CmnPram.metrics_h;
              largeBarImg = ImageUtil.resize(lBarImg, lbarwd, lbarhd);

	          // 残り
              Bitmap normalLifeImg   = readBitmap(context, "game_life");
              float lifewd = normalLifeImg.getWidth() * CmnPram.metrics_w;
              float lifehd = normalLifeImg.getHeight() * CmnPram.metrics_h;
              lifeImg = ImageUtil.resize(normalLifeImg, lifewd, lifehd);

              // The unscaled source bitmaps are recycled once the scaled versions are stored in
              // fields.
              bitmapRecycle(cBgBitmap, sBarImg, lBarImg, normalLifeImg);

              // life_width spaces the remaining-life icons that run draws along the top edge.
              CmnPram.life_width = lifeImg.getWidth();
          }
        }).start();

        // hitBarSound and hitItemSound skip playback while these players are still null, so a hit
        // that happens before loading finishes plays no sound.
        new Thread(new Runnable() {
            public void run() {
                ballHitMP = MediaPlayer.create(getContext(), R.raw.hit);
                itemHitMP = MediaPlayer.create(getContext(), R.raw.atem);
            }
        }).start();

        // Created on the constructing thread and signalled by stageClear from the render thread.
        // It resets the bar and ball, swaps the move area for the clear menu and wires that menu's
        // buttons.
        clearHandler   = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	// createStartView puts the bar and ball back at their start positions and also
            	// sends the message that dismisses any open dialog.
            	createStartView();

            	moveAreaLinear.setVisibility(View.INVISIBLE);
            	gameMenuLinear.setVisibility(View.VISIBLE);

          	  	View nextStageView = gameMenuLinear.findViewById(R.id.next_stage);
          	  	// Stage 8 has no following stage, so its clear menu hides the next-stage button.
          	  	if (CmnPram.stage == Stage.STAGE_8) {
          	  		nextStageView.setVisibility(View.INVISIBLE);
            	} else {
            		nextStageView.setVisibility(View.VISIBLE);
            		// The next stage loads on a worker thread while the loading dialog shows; the
            		// dialog is dismissed later, when the new stage's first frame calls
            		// createStartView.
            		nextStageView.setOnClickListener(new OnClickListener() {
					  public void onClick(View v) {
						  showLoadProgressDialog(context);
						  new Thread(new Runnable() {
							  public void run() {
								  // 次のステージを起動
	                  			  Stage[] stageArray = Stage.values();
	                  			  for(Stage stage : stageArray){
	                  				  	// Finds the stage whose number is one higher; if none
	                  				  	// matches, the loop ends without changing the stage or its
	                  				  	// images.
	                  				  	if(stage.stageNo == CmnPram.stage.stageNo + 1) {
	                  				  		// The old background size is read before the recycle
	                  				  		// below, and the new completion background is sized
	                  				  		// from it.
	                  				  		float bgWidth  = normalBgImg.getWidth();
	                                        float bgHeight = normalBgImg.getHeight();
	                                        bitmapRecycle(normalBgImg, completeBgImg);

	                  				  		// The stage must be switched before setMetrix, because
	                  				  		// setMetrix reads this stage's grid size and first
	                  				  		// block image.
	                  				  		CmnPram.stage = stage;

	      		                      		// 単位比率計算
	                                        setMetrix(context);

		                      		        // The column count has to match the new stage before
		                      		        // the next frame, since block positions are computed
		                      		        // by dividing cell keys by it.
		                      		        MAX_BLOCK_ROW_CNT = CmnPram.stage.maxBlockWidth;

		      		                      	Bitmap bgBitmap   = readBitmap(context, "stage0" + CmnPram.stage.stageNo);
		              		                bgImg = ImageUtil.resize(bgBitmap, bgBitmap.getWidth() * CmnPram.metrics_w, bgBitmap.getHeight() * CmnPram.metrics_h);
		              		                normalBgImg   = bgImg;

		              		                Bitmap cBgBitmap = readBitmap(context, "stage0" + CmnPram.stage.stageNo + "_03");
		              		                completeBgImg = ImageUtil.resize(cBgBitmap, bgWidth, bgHeight);

		              		                bitmapRecycle(bgBitmap, cBgBitmap);

		              		                break;
	                  				  	}
	                  			  }

	                  			  //Item
	                  			  itemConfig();

		                		  // Sets up a fresh stage: the start message, a pending start
		                		  // scene, reTryFl 0 so the next frame reloads every block, and
		                		  // full lives.
		                		  message = Constants.GameMessage.START;
		              	         init = Constants.SCENE_START;
		              	         reTryFl = 0;
		              	         ballNum = Constants.life_ballNum;

		                     	   // BGM
		                     		 CmnPram.bgmStart();

		                     		 // View visibility is changed through pdHandler because views
		                     		 // must be changed on the thread that created them, not on
		                     		 // this worker thread.
		                     		 pdHandler.post(new Runnable() {
		                     			public void run() {
		                     			   gameMenuLinear.setVisibility(View.INVISIBLE);
		                     			   moveAreaLinear.setVisibility(View.VISIBLE);
		                     		   }
		                     	   });
							  }
						  }).start();
					  }
            		});
            	}

          	    //　ステージセレクト
          	    gameMenuLinear.findViewById(R.id.stage_select).setOnClickListener(new OnClickListener() {
					  // Restarts the background music before leaving for stage select.
					  public void onClick(View v) {
						  CmnPram.bgmStart();

                		  goStageSelect(context, activity);
					  }
					});

          	    TextView tv = new TextView(context);
          	    gameMenuLinear.addView(tv);
            }
       };

       // Signalled by gameOver from the render thread; it resets the bar and ball, hides the move
       // area and shows the retry menu.
       gameOverHandler = new Handler() {
           @Override
           public void handleMessage(Message msg) {
        	   createStartView();

        	   moveAreaLinear.setVisibility(View.INVISIBLE);
        	   gameMenuLinear2.setVisibility(View.VISIBLE);

        	   // Retry keeps the current stage and its images; it reloads the item setup and
        	   // resets the counters, with reTryFl 0 so the next frame rebuilds the full block
        	   // set.
        	   gameMenuLinear2.findViewById(R.id.retry).setOnClickListener(new OnClickListener() {
					  public void onClick(View v) {
						  showLoadProgressDialog(context);
						  new Thread(new Runnable() {
							  public void run() {
								  //Item
		                			itemConfig();

			                		  // These resets match those for a new stage, so a retry after
			                		  // game over starts the stage over with full lives.
			                		  message = Constants.GameMessage.START;
			              	         init = Constants.SCENE_START;
			              	         reTryFl = 0;
			              	         ballNum = Constants.life_ballNum;

			              	        	pdHandler.post(new Runnable() {
		                     			public void run() {
		                     			   gameMenuLinear2.setVisibility(View.INVISIBLE);
		                     			   moveAreaLinear.setVisibility(View.VISIBLE);
		                     		   }
		                     	   });
							  }
						  }).start();
					  }
				});

         	      //　ステージセレクト
         	      gameMenuLinear2.findViewById(R.id.stage_select2).setOnClickListener(new OnClickListener() {
					  public void onClick(View v) {
						  CmnPram.bgmStart();
						  goStageSelect(context, activity);
					  }
					});

         	      TextView tv = new TextView(context);
         	      gameMenuLinear2.addView(tv);
           }
        };

      //Item
    	itemConfig();

		// The render thread is not started here; surfaceCreated starts it once the surface exists.
		holder = getHolder();
		holder.addCallback(this);
	  }

	  /**
	   * 背景画像
	   */
	  private Bitmap bgImg;

	  /**
	   * 通常時の背景画像
	   */
	  private Bitmap normalBgImg;

	  /**
	   * バーイメージ
	   * 1:通常
	   * 2:小さい
	   * 3:大きい
	   */
	  private Bitmap barImg;
	  /**
	   * The small, large and normal bar images are kept separately, and barImg points at whichever
	   * one is active.
	   */
	  private Bitmap smallBarImg;
	  private Bitmap largeBarImg;
	  /**
	   * createStartView sets this every time it runs, so WIDE and SHRINK can return the bar to
	   * normal size.
	   */
	  private Bitmap normalBarImg;

	  /**
	   * 生残りバー表示
	   */
	  private Bitmap lifeImg;

	  /**
	   * ブロックイメージMap
	   */
	  private Map<Integer, Bitmap> blockMap;

	  /**
	   * Created on the constructing thread, so the delayed end of flashing runs there rather than
	   * on the timer thread.
	   */
	  private Handler ballFlashHandler = new Handler();
	  /**
	   * Stops the toggle timer and leaves the balls visible. It is run directly by createStartView
	   * and flashingTimer, and after a delay through ballFlashHandler.
	   */
	  final private Runnable clearBallFlashTask = new Runnable() {
	        public void run() {
	        	if(ballFlashTimer != null)
	        	{
	            	ballFlashTimer.cancel();
	            	ballFlashTimer = null;
	        	}

	        	CmnPram.isFlashing = false;
	        }

	    };

	    /**
	     * Holds the delayed ends of PASS effects, one post for each item caught.
	     */
	    private Handler passHandler = new Handler();
		/**
		 * Each PASS catch adds one to isPassCnt and posts one decrement 30 s later, so pass mode
		 * ends only when the last one expires; catches at 0 s and 10 s give a count of 2, then 1
		 * at 30 s, then 0 and pass off at 40 s.
		 */
		final private Runnable clearPassTask = new Runnable() {
			public void run() {
				CmnPram.isPassCnt--;

				// 有効中のPass効果がなくなった場合、Pass状態を解除
				if(CmnPram.isPassCnt == 0)
				{
					CmnPram.isPass = false;
				}
			}
		};

		private Handler bgImgHandler = new Handler();
		/**
		 * Posted 0.5 s after a hit voice swaps in the completion background, to switch back to the
		 * stage background.
		 */
		final private Runnable clearBgImgTask = new Runnable() {
			public void run() {
				bgImg = normalBgImg;
			}
		};

	/**
	 * One shared generator drives the hit-sound draw, the item drop chance and the item choice.
	 */
	Random ran = new Random();

	/**
	 * 壊れたブロックの背景イメージ
	 */
	private Bitmap completeBgImg;

	/**
	 * アイテム抽選用のMap
	 * くじ1枚毎にアイテムコードを登録。
	 */
	private Map<Integer, String> itemFallPerMap;

	  /**
	   * Itemイメージ情報Map
	   */
	  private Map<String, Bitmap> itemBitmapMap;

	  /**
	   * アイテム情報Items
	   */
	  private List<ItemBean> itemBeanItems;

	/**
	 * ブロック打ち音
	 */
	private List<MediaPlayer> hitVoiceMediaItems;

	/**
	 * 一度だけ鳴らす音(発射・クリア)を、鳴り終えたら解放する
	 */
	private final MediaPlayer.OnCompletionListener releaseOnCompletion = new MediaPlayer.OnCompletionListener() {
		// Used only by players created for a single playback (the launch and clear sounds), so
		// each player is released as soon as its sound ends.
		public void onCompletion(MediaPlayer player) {
			player.release();
		}
	};

	private Handler clearHandler;
	private Handler gameOverHandler;

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
      // Clearing the field makes the render loop fail its condition and stop after the current
      // frame.
      thread = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    	// The first frame then runs the start scene, loading blocks when reTryFl is 0 and placing
    	// the ball.
    	init = Constants.SCENE_START;
      thread = new Thread(this);

      // 壁内ブロック横最大数
      MAX_BLOCK_ROW_CNT = CmnPram.stage.maxBlockWidth;

      thread.start();
    }

    @Override
    public void surfaceChanged(
        SurfaceHolder holder,
        int format,
        int w,
        int h) {

    }

    @Override
    public void run() {
      Canvas canvas;
      // The shield line is drawn with a stroke as thick as shierdHeight, matching the band in
      // which moveBall lets the shield catch a ball.
      Paint shierdP = new Paint();
      shierdP.setColor(Color.BLUE);
      shierdP.setStrokeWidth(shierdHeight);

      while (thread == Thread.currentThread()) {
        // A non-negative init is a pending scene. It is copied into scene and then set to -1, so
        // each request triggers its setup exactly once.
        if (init >= 0) {
        	scene = init;
        	init = -1;

        	// 起動時
    		if (scene == Constants.SCENE_START) {
    			message = Constants.GameMessage.START;

    	      // After a retry reTryFl is 1, which keeps the blocks still standing; a new stage or
    	      // a retry from the menu sets it to 0, which reloads the full set.
    	      if (reTryFl == 0) {
    	    	  // ブロック情報ロード
    			    // ブロック数
    		  	  	int length = CmnPram.stage.blockCnt;

    		        Context context = getContext();

    		        // ブロック毎にBitmapを呼んでHashMapに登録
    		        blockMap = new HashMap<Integer, Bitmap>();
    		        // getResources().getIdentifier：プログラムで動的に読み込む
    		        // 1  - ブロック名
    		        // 2  - 種別（フォルダ種別）
    		        // 3  - パッケージ名
    		        // Resource numbers run from readBlockStart to blockCnt inclusive and are
    		        // zero-padded to two digits, so 7 becomes "07". The map key is the number
    		        // minus 1, which is the zero-based grid cell.
    		        for (int i = CmnPram.stage.readBlockStart; i <= length; i++) {
    		          String str = Integer.toString(i);
    		          if (str.length() == 1) {
    		            str = "0" + str;
    		          }
    		          // Block numbers with no drawable of that name are skipped, so their grid
    		          // cells stay empty.
    		          if (context.getResources().getIdentifier(CmnPram.stage.imgFileName + str, "drawable", context.getPackageName()) == 0) {
    		            continue;
    		          }

    		          Bitmap bitmap = readBitmap(context, CmnPram.stage.imgFileName + str);
    		          if (bitmap == null) {
    		            continue;
    		          }
    		          // Each block image is scaled to exactly one grid cell.
    		          blockMap.put(i - 1, ImageUtil.resize(bitmap, CmnPram.block_width, CmnPram.block_height));
    		        }
    	      }
    	      // ボール初期設定
    	      createStartView();
    		} else if (scene == Constants.SCENE_PLAY) {
    			// The start message disappears when the ball is launched.
    			message = null;
    		} else if (scene == Constants.SCENE_RETRY) {
    			// retry takes one life and puts the ball back on the bar.
    			retry();
    		} else if (scene == Constants.SCENE_COMP) {
    			// Shows the clear message and saves the cleared stage number.
    			stageComplete();
            } else if (scene == Constants.SCENE_GAMEOVER) {
            	gameOver();
            }
        }

        // In the clear and end scenes the loop neither moves nor draws. The clear scene is left
        // when a touch down writes SCENE_WAIT to init.
        if (scene == Constants.SCENE_COMP || scene == Constants.SCENE_END) {
        	continue;
        }

    	if (scene == Constants.SCENE_PLAY) {
    		// 全球
    		for (int k = 0; k < ballBeanItems.size(); k++) {
    			BallBean ballBean = ballBeanItems.get(k);

    			// ボールスピードアイテム時の処理
    			for (int j = 0; j < Constants.BALL_ROOP; j++) {
    				// Each ball moves Constants.BALL_ROOP small steps per frame, which is how the
    				// FASTER and SLOW items change speed. A null result means the ball was lost
    				// and true means it hit something, and either one ends this ball's steps for
    				// the frame.
    				Boolean hitResult = moveBall(ballBean);
    				// ボールが落ちた場合
    				if (hitResult == null)
    				{
    					// A lost ball is removed only while another remains, so the list never
    					// empties; k is stepped back so the ball that slides into this index is
    					// not skipped.
    					if(2 <= ballBeanItems.size())
    					{
    						ballBeanItems.remove(k);
    						k--;
    					}
    					break;
    				} else {
    					if(hitResult)
    					{
    						break;
    					}
    				}
    			}
    		}
    	}

          // lockCanvas gives null once the surface is gone, and this frame is then skipped.
          canvas = holder.lockCanvas();
          // 画面が消えた後(裏に回ったとき)は描かない。thread も null なので次の判定でループを抜ける
          if (canvas == null) {
        	  continue;
          }

          canvas.drawARGB(255, 255, 255, 255);

          // 背景Map
          canvas.drawBitmap(
        		  bgImg,
        		  new Rect(0, 0, CmnPram.play_width, CmnPram.play_height),
        		  new Rect(0, 0, CmnPram.play_width, CmnPram.play_height),
        		  null);

          // 壁内ブロック
          int num = 0;
          float amari;
          float wa;
          // num counts the blocks drawn, so when it stays 0 the map is empty and the stage is
          // cleared below.
          for (Entry<Integer, Bitmap> e : blockMap.entrySet()) {
			  Bitmap block = e.getValue();
			  int i = e.getKey();

			  // Keys map to cells row by row: with 11 columns, key 25 is column 25 % 11 = 3 and
			  // row 25 / 11 = 2, and the integer division happens before the float assignment.
			  amari  = i % MAX_BLOCK_ROW_CNT;
			  wa  = i / MAX_BLOCK_ROW_CNT;
			  float left = amari * CmnPram.block_width;
			  float top  = wa * CmnPram.block_height;

			  // 1:出力X座標
			  // 2:出力Y座標
			  canvas.drawBitmap(block, left, top, null);
			  num ++;
          }

          // 残り
          for(int i = 0; i < ballNum; i++)
          {
        	  // Life icons are drawn in a row across the top, starting at x 5 and placed
        	  // life_width apart.
        	  canvas.drawBitmap(lifeImg, CmnPram.life_width * i + 5, 0, null);
          }

          if (scene == Constants.SCENE_PLAY)
          {
              // stageClear only requests SCENE_COMP through init, so the clear setup runs at the
              // start of the next frame.
              if (num == 0) {
            	// ステージクリア
              	stageClear();
              }
          }

          // Balls are hidden whenever isFlashing is true, and the flashing timer flips that flag
          // every 2 s.
          if (!CmnPram.isFlashing)
          {
        	  // ボール
        	  for (BallBean l_ballBean : ballBeanItems){
        		  canvas.drawBitmap(
        				  l_ballBean.ballImg,
        				  l_ballBean.ballX - CmnPram.ball_size / 100 * 50,
        				  l_ballBean.ballY - CmnPram.ball_size / 100 * 50,
        				  null);
              }
          }

          // バー
          canvas.drawBitmap(barImg, barX, barY, null);

          // アイテム
          if (itemBeanItems != null)
          {
        	  ItemBean itemBean;
	   			for (int i = 0; i < itemBeanItems.size(); i++) {
	   				itemBean = itemBeanItems.get(i);
	   				// Items fall 2 px per frame no matter what the ball speed is.
	   				itemBean.y = itemBean.y + 2;

	   				// 画面外
	   				if(CmnPram.play_height < itemBean.y)
	   				{
	   					// An item below the play area is dropped, and i is stepped back so the
	   					// next item is not skipped.
	   					itemBeanItems.remove(i);
	   					i--;
	   					continue;
	   				}

	   				if (itemBean != null) {
	   					if (itemBean.bitmap != null && !itemBean.bitmap.isRecycled()) {
		   					canvas.drawBitmap(
		   		        		  itemBean.bitmap,
		   		        		  itemBean.x, itemBean.y,
		   		        		  null);
	   					}
	   				}

	   				// バーに当たった場合
	   				if (hitLineRect(itemBean.x, itemBean.y,
	   						CmnPram.item_width, CmnPram.item_height,
	 						barX, barY,
	 						CmnPram.bar_width, CmnPram.bar_height, false, true, null)) {
	   					//衝突音
	   					hitItemSound();

	   					// アイテム効果発動
	   					if(scene == Constants.SCENE_PLAY)
	   					{
	   						// Items caught outside the play scene are removed without any effect.
	   						itemExertion(itemBean);
	   					}
	   					// A caught item is removed, and i is stepped back for the same reason as
	   					// above.
	   					itemBeanItems.remove(i);
	   	                i--;
	   				}
	   			}
          }

          // シールド表示
          if(CmnPram.isShierd) {
			// While the shield is active it is drawn as a full-width line at shierdYFrom.
			canvas.drawLine(0, shierdYFrom, CmnPram.play_width, shierdYFrom, shierdP);
		  }

          // 画面に表示するメッセージ
          if (message != null) {
        	  // The box is 160 px each side of centre (400 / 2 - 40) by 200 px tall and raised by
        	  // 150 * metrics_h. On a 480x800 area with metrics_h 1 that gives left 80, top 150,
        	  // right 400 and bottom 350.
        	  float messageWidth = 400;
        	  float messageWidthHalf = messageWidth /2 - 40;
        	  float messageHeight = 200;
        	  float messageHeightHalf = messageHeight /2;
        	  float centerX = CmnPram.play_width / 2;
        	  float centerY = CmnPram.play_height/ 2;

        	  float marginTop = 150 * CmnPram.metrics_h;
              float left = centerX - messageWidthHalf;
              float top = centerY - messageHeightHalf - marginTop;
              float right = centerX + messageWidthHalf;
              float bottom = centerY + messageHeightHalf - marginTop;
              float strokeWidth = 3;
              float roundeRect = 20;

              Paint p1 = new Paint();
              Paint p2 = new Paint();
              Paint p3 = new Paint();

              // Clear and game-over messages get their own outline colours and gradient fill; any
              // other message, such as the start text, is drawn with default paints.
              if (!StringUtil.isEmpty(message) && message.equals(Constants.GameMessage.CLEAR)) {
                  p1.setARGB(255, 255, 255, 255);
                  p1.setStyle(Style.STROKE);
                  p1.setStrokeWidth(strokeWidth);

                  p2.setARGB(255, 255, 190, 230);
                  p2.setStyle(Style.STROKE);
                  p2.setStrokeWidth(strokeWidth);

                  LinearGradient gr = new LinearGradient(0, top, 0, bottom,
            	          new int[]{0xE5EA6CB6, 0xE5FE0887},
            	          null, Shader.TileMode.CLAMP);

                  p3.setShader(gr);
                  p3.setStyle(Style.FILL);
              } else if (!StringUtil.isEmpty(message) && message.equals(Constants.GameMessage.GAME_OVER)) {
            	  p1.setARGB(255, 255, 255, 255);
            	  p1.setStyle(Style.STROKE);
            	  p1.setStrokeWidth(strokeWidth);

            	  p2.setARGB(255, 169, 101, 203);
            	  p2.setStyle(Style.STROKE);
            	  p2.setStrokeWidth(strokeWidth);

            	  LinearGradient gr = new LinearGradient(0, top, 0, bottom,
              	          new int[]{0xE59F6CEB, 0xE56A08FE},
              	          null, Shader.TileMode.CLAMP);

              	  p3.setShader(gr);
              	  p3.setStyle(Style.FILL);
              }

              // Three rounded rectangles are nested: an outer stroke, an inner stroke inset by the
              // stroke width, and a gradient fill inset by stroke + 1 = 4 px with its corner
              // radius reduced to 20 - 3 - 1 = 16.
              RectF rectF = new RectF(left, top, right, bottom);
              canvas.drawRoundRect(rectF, roundeRect, roundeRect, p1);

              RectF rectF1 = new RectF(left + strokeWidth, top + strokeWidth,
            		  right - strokeWidth, bottom - strokeWidth);
              canvas.drawRoundRect(rectF1, roundeRect - strokeWidth, roundeRect - strokeWidth, p2);

              int mar = (int)(strokeWidth) + 1;
              int rec = (int)(roundeRect) - (int)(strokeWidth) - 1;
              RectF rectF2 = new RectF(mar + left, mar + top, right - mar, bottom - mar);
              canvas.drawRoundRect(rectF2, rec, rec, p3);

              Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
              textPaint.setTextSize(35);
              textPaint.setStrokeWidth(8);
              textPaint.setARGB(204, 255, 255, 255);
              textPaint.setTypeface(
            		  Typeface.create(
            		  Typeface.SANS_SERIF, Typeface.BOLD));
              textPaint.setShadowLayer(1.1f, 1.1f, 1.1f, Color.WHITE);

              FontMetrics fontMetrics = textPaint.getFontMetrics();
              // The text is centred by its measured width. ascent is negative, so subtracting half
              // of (ascent + descent) drops the baseline enough to centre the glyphs vertically
              // before the same marginTop lift is applied.
              float baseX = centerX - textPaint.measureText(message) / 2;
              float baseY = centerY - (fontMetrics.ascent + fontMetrics.descent) / 2 - marginTop;

              canvas.drawText(message, baseX, baseY, textPaint);
          }

          // Posting the canvas shows this frame and frees the surface for the next lockCanvas.
          holder.unlockCanvasAndPost(canvas);

      }
    }

	  /**
	   * ゲーム開始時点や、リトライ時に利用
	   *
	   * 初期表示位置（スタート時位置）を設定。
	   */
	  private void createStartView() {
		    // バー
	    	Bitmap nBarImg   = readBitmap(getContext(), "game_bar");
	        // The bar is reloaded at its normal size on every call, which undoes any WIDE or
	        // SHRINK, and its size is copied into CmnPram for the hit tests.
	        float barwd = nBarImg.getWidth() * CmnPram.metrics_w;
	        float barhd = nBarImg.getHeight() * CmnPram.metrics_h;
	        barImg = ImageUtil.resize(nBarImg, barwd, barhd);

	        CmnPram.bar_width = barImg.getWidth();
	        CmnPram.bar_height = barImg.getHeight();
	        normalBarImg = barImg;

	        // The ball list is created only on the first call; later calls reuse the ball at index
	        // 0 and just reset its position and velocity.
	        if (ballBeanItems == null) {
	        	// ボール設定
	        	ballBeanItems = new ArrayList<BallBean>();
	        	BallBean ballBean = new BallBean();
	        	  Bitmap normalBallImg   = readBitmap(getContext(), "game_ball");

	        	  float ballwd = (float) (normalBallImg.getWidth() * CmnPram.metrics_w * BALL_HIRITSU);
	    	          float ballhd = (float) (normalBallImg.getHeight() * CmnPram.metrics_h * BALL_HIRITSU);
	    	          ballBean.ballImg = ImageUtil.resize(normalBallImg, ballwd, ballhd);

	              CmnPram.ball_size = ballBean.ballImg.getWidth();

	              ballBeanItems.add(ballBean);
	          }

	        // アイテム貯めBeanItemをNULL化
	          if (itemBeanItems != null) {
	        	  // Dropping the item list removes every falling item, and fallItem creates a new
	        	  // list on the next drop.
	        	  itemBeanItems = null;
	          }

	        BallBean ballBean = ballBeanItems.get(0);

        	// The ball is centred above the bar: a play width of 480 and a 28 px ball put it at x
        	// 226, with y set to barY - 28 so it rests on top of the bar.
        	ballBean.ballX  = CmnPram.play_width / 2 - CmnPram.ball_size / 2;
    	    ballBean.ballY  = (int)barY - CmnPram.ball_size;
    	    // Every start launches the ball up and to the right at BALL_MOVE on both axes.
    	    ballBean.ballVX = Constants.BALL_MOVE;
    	    ballBean.ballVY = -Constants.BALL_MOVE;

			// バーの表示X座標位置
    	    barX  = CmnPram.play_width / 2 - CmnPram.bar_width / 2;

    	    CmnPram.initGameFlg();

    	    // Running the task directly stops any flashing timer at once and shows the balls
    	    // again.
    	    clearBallFlashTask.run();

    	    // This message makes pdHandler dismiss the loading dialog.
    	    pdHandler.sendEmptyMessage(0);
	  }

	  /**
	   * Moves the ball one step, bounces it off the left, right and top walls, then deals with
	   * falling past the bar, then tests blocks and then the bar. Returns null when the ball is
	   * lost, true when it hits the shield, a block or the bar, and false otherwise.
	   */
	  private Boolean moveBall(BallBean ballBean) {

	        boolean r = false;
	        // ボール移動
	        ballBean.ballX += ballBean.ballVX;
	        ballBean.ballY += ballBean.ballVY;

	        // 左端と右端の衝突判定
	        if (ballBean.ballX < 0) {
	          ballBean.ballX = 0;
	          ballBean.ballVX = -ballBean.ballVX ;
	        }
	        // At the right wall the velocity is flipped and applied once, which moves the ball
	        // back inside; at x 460 with a 28 px ball, vx 4 and width 480, it goes to 456 with vx
	        // -4.
	        if (CmnPram.play_width < ballBean.ballX + CmnPram.ball_size) {
	          ballBean.ballVX = -ballBean.ballVX;
	          ballBean.ballX += ballBean.ballVX;
	        }

	        // 上端の衝突判定
	        if (ballBean.ballY < 0) {
	          ballBean.ballY = 0;
	          ballBean.ballVY = -ballBean.ballVY;
	        }

	        // 下に落ちた場合
	        if (ballBean.ballY > barY + barImg.getHeight()) {
	        	// シールド
	        	if (CmnPram.isShierd
	        			&& (shierdYFrom <= ballBean.ballY && ballBean.ballY <= shierdYFrom + shierdHeight)) {
	        		// シールドがボールを守る
	        		CmnPram.isShierd = false;
	        			// The shield catches one ball and is then used up; the ball keeps its x
	        			// and bounces upward.
	        			ballBean.ballVY = -ballBean.ballVY;

	          		return true;
			    } else {
			    	// シールドが開始されている位置を超えた場合はボールを失う
			    	if (shierdYFrom + shierdHeight< ballBean.ballY) {
						// ballCnt counts balls in play; a life is lost only once it reaches 0.
						CmnPram.ballCnt--;

			    		// ボールが0個
			    		if (CmnPram.ballCnt == 0) {
			    			// With no spare lives the game ends; otherwise retry runs and takes
			    			// one life.
			    			if (ballNum == 0) {
								// ゲームオーバー
			    				init = Constants.SCENE_GAMEOVER;
						      } else {
						    	  // リトライ処理
				    				init = Constants.SCENE_RETRY;
						      }
						}
			    		// Null tells run that this ball is lost, and run removes it from the list
			    		// unless it is the last ball.
			    		return null;
			    	}
			    }
	        }

	      // r is still false here, so the block test always runs and the bar is tested only if no
	      // block was hit.
	      if (!r) {
	    	  	// ブロック当たり判定
	    	  	for (Entry<Integer, Bitmap> e : blockMap.entrySet()) {
				  Bitmap block = e.getValue();
				  int i = e.getKey();
	    	  	  if(block == null) {
	    	  		  continue;
	    	  	  }

	    	  	  // The block's pixel rectangle comes from its cell key in the same way as in run.
	    	  	  float left = (i % MAX_BLOCK_ROW_CNT) * CmnPram.block_width;
	    	  	  float top  = (i / MAX_BLOCK_ROW_CNT) * CmnPram.block_height;
	    	  	  // ブロック当たり判定
	            if (hitLineRect(
	                ballBean.ballX, ballBean.ballY,
	                CmnPram.ball_size, CmnPram.ball_size,
	                left, top,
	                CmnPram.block_width, CmnPram.block_height, false, false, ballBean)) {
	              // ブロック壊す
	              blockMap.remove(e.getKey());

	              r = true;

	              // 打音抽選
	              choiceAndPlay();

	              // アイテムを落とす
	              if (itemBeanItems == null || itemBeanItems.size() <= Constants.ITEM_FALL_LIMIT) {
	            	  // A drop is tried at the broken block's top-left corner, but only while the
	            	  // falling-item list is no longer than ITEM_FALL_LIMIT.
	            	  fallItem(left, top);
	              }

	              // The break must stay: after the remove above, going on through this entrySet
	              // would throw ConcurrentModificationException. It also limits each step to one
	              // block.
	              break;
	            }
	    	  	}
	      }

	      // バーにあたった場合
	      if(!r) {
		        // This passes isItem true, so hitLineRect only tests overlap here; the new
		        // direction is set below from where the ball hit the bar.
		        if (hitLineRect(ballBean.ballX, ballBean.ballY, CmnPram.ball_size, CmnPram.ball_size,
		          barX, barY, CmnPram.bar_width, CmnPram.bar_height, false, true, ballBean)) {
		          r = true;

		          // 打音
		          hitBarSound();

		            // ボール目標中心位置
		          int ball = CmnPram.ball_size / 2 + (int)ballBean.ballX;
		          int barHalf = CmnPram.bar_width / 2;
		          int bar = barHalf + (int)barX;

		          int div = 0;
		          if(ball == bar)
		        	{
		        	  	ballBean.ballVY = -Constants.BALL_MOVE;
		        	  	if(ballBean.ballVX < 0)
		        	  	{
		        	  		ballBean.ballVX = -Constants.BALL_MOVE;
		        	  	} else {
		        	  		ballBean.ballVX = Constants.BALL_MOVE;
		        	  	}
		        	} else if (ball < bar) {
		        		div = barHalf / 3;
		        		if(bar - ball < div)
		    		  	{
		        			//もっとも内部
		        			ballBean.ballVY = -Constants.BALL_MOVE;
		        			if(ballBean.ballVX < 0)
		        			{
		        				ballBean.ballVX = -Constants.BALL_MOVE;
		        			} else {
		        				ballBean.ballVX = Constants.BALL_MOVE;
		        			}
		        		} else if (bar - ball < div + div) {
		        			// 少し外側
		        			ballBean.ballVY = -(Constants.BALL_MOVE - 1f);
		        			ballBean.ballVX = -(Constants.BALL_MOVE + 1);
		        		} else {
		        			// さらに、外側
		        			ballBean.ballVY = -(Constants.BALL_MOVE - 2f);
		        			ballBean.ballVX = -(Constants.BALL_MOVE + 2);
		        		}
		        	} else {
		        		div = barHalf / 3;
		        		if(ball - bar < div)
	        			{
		        			//もっとも内部
		        			ballBean.ballVY = -Constants.BALL_MOVE;
		        			if(ballBean.ballVX < 0) {
		        				ballBean.ballVX = -Constants.BALL_MOVE;
		        			} else {
		        				ballBean.ballVX = Constants.BALL_MOVE;
		        			}
	        			} else if (ball - bar < div + div) {
	        				// 少し外側
	        				ballBean.ballVY = -(Constants.BALL_MOVE - 1f);
	        				ballBean.ballVX = Constants.BALL_MOVE + 1;
	        			} else {
	        				// さらに、外側
	        				ballBean.ballVY = -(Constants.BALL_MOVE - 2f);
	        				ballBean.ballVX = Constants.BALL_MOVE + 2;
	        			}
		        	}
		        }
	      }
	      // true when a block or the bar was hit this step.
	      return r;
	  }

	  /**
	   * ブロック打音抽選
	   */
	  private void choiceAndPlay() {
		  // Four draws in five play the normal hit sound. The fifth plays a random stage voice, if
		  // any are loaded, and shows the completion background for 0.5 s.
		  int hitVoice = ran.nextInt(5);
			if (hitVoice != 4) {
			    hitBarSound();
			} else {
			    if (hitVoiceMediaItems == null
			    		|| hitVoiceMediaItems.size() == 0) {
			    	return;
		    	}

		    	int cnt = ran.nextInt(hitVoiceMediaItems.size());
		    	MediaPlayer mp = hitVoiceMediaItems.get(cnt);
			    	if(mp != null
			    			&& Constants.SoundFlg.ON.code.equals(CmnPram.soundFl)) {
			    		mp.start();
			    	}
		    	// The background flash happens even when sound is off or the chosen player is
		    	// null, as long as the voice list is not empty.
		    	bgImg = completeBgImg;
		    	switchBgImg();
			}
	  }

	  /**
	   *
	   * @param sendX 移動物開始位置x軸
	   * @param sendY 移動物開始位置y軸
	   * @param sendSizeX 移動物幅
	   * @param sendSizeY 移動物高さ
	   * @param resvX 当接物開始位置x軸
	   * @param resvY 当接物開始位置y軸
	   * @param resvSizeX 当接物幅
	   * @param resvSizeY 当接物高さ
	   * @param isBar バー判定
	   * @param isItem アイテム判定
	   * @param ballBean 判定対象ボール（反射させる場合に利用）
	   * @return 衝突した場合true
	   */
	  private boolean hitLineRect(
	      float sendX, float sendY, float sendSizeX, float sendSizeY,
	      float resvX, float resvY, float resvSizeX, float resvSizeY,
	      boolean isBar, boolean isItem, BallBean ballBean) {

	    // Each axis counts as a hit when either edge of the mover lies inside the target's span,
	    // so a mover that covers the target without either edge inside it is not counted.
	    float sendHitXFrom = sendX;
	    float sendHitXTo = sendX + sendSizeX;
	    float sendHitYFrom = sendY;
	    float sendHitYTo = sendY + sendSizeY;

	    float resvHitXFrom = resvX;
	    float resvHitXTo = resvX + resvSizeX;
	    float resvHitYFrom = resvY;
	    float resvHitYTo = resvY + resvSizeY;

	    // 範囲判定X軸
	    boolean isHitAreaX = false;
	    if ((resvHitXFrom <= sendHitXFrom && sendHitXFrom <= resvHitXTo)
	        || (resvHitXFrom <= sendHitXTo && sendHitXTo <= resvHitXTo)) {
	    	isHitAreaX = true;
	    }

	    // 範囲判定Y軸
	    boolean isHitAreaY = false;
	    if ((resvHitYFrom <= sendHitYFrom && sendHitYFrom <= resvHitYTo)
	            || (resvHitYFrom <= sendHitYTo && sendHitYTo <= resvHitYTo)) {
	    	isHitAreaY = true;
	    }

	    // For a block, a hit counts only if an edge was crossed during this step. Moving up, the
	    // ball's top must lie in (bottom + vy, bottom]: with a block bottom of 200, vy -4 and ball
	    // top 198, 196 < 198 <= 200, so vy becomes 4 and x steps back by vx.
	    if (!isBar && !isItem) {
			if (isHitAreaX) {
				// ボールが下から上へ（速度 < 0）
				if (ballBean.ballVY < 0) {
					// 今回の移動で当接物の下辺を越えたか
					if ((ballBean.ballVY + resvHitYTo < sendHitYFrom
							&& sendHitYFrom <= resvHitYTo)) {
						// 貫通状態でなければ反射
						if (!CmnPram.isPass) {
							ballBean.ballVY = -ballBean.ballVY;
				            ballBean.ballX -= ballBean.ballVX;
						}
						// true is returned even in pass mode, so the block is still removed; the
						// ball just keeps going without bouncing.
						return true;
					}
				// ボールが上から下へ
				} else if (resvHitYFrom <= sendHitYTo
						// 今回の移動で当接物の上辺を越えたか
						&& sendHitYTo < ballBean.ballVY + resvHitYFrom){
					// 貫通状態でなければ反射
					if (!CmnPram.isPass) {
						ballBean.ballVY = -ballBean.ballVY;
						ballBean.ballX -= ballBean.ballVX;
					}
	                return true;
				}
			}

			// Side hits use the same crossing test on the x axis, flipping vx and stepping y back
			// by vy.
			if (isHitAreaY){
				// ボールが右から左へ（速度 < 0）
				if (ballBean.ballVX < 0) {
					// 今回の移動で当接物の右辺を越えたか
					if ((ballBean.ballVX + resvHitXTo < sendHitXFrom
							&& sendHitXFrom <= resvHitXTo)){
						// 貫通状態でなければ反射
						if (!CmnPram.isPass){
							ballBean.ballVX = -ballBean.ballVX ;
			                ballBean.ballY -= ballBean.ballVY;
						}
						return true;
					}
				// ボールが左から右へ
				} else if (resvHitXFrom <= sendHitXTo
						// 今回の移動で当接物の左辺を越えたか
						&& sendHitXTo < ballBean.ballVX + resvHitXFrom) {
					// 貫通状態でなければ反射
					if (!CmnPram.isPass)
					{
						ballBean.ballVX = -ballBean.ballVX;
	                	ballBean.ballY -= ballBean.ballVY;
					}
			            return true;
				}
			}
		} else if (isBar) {
			// バー衝突判定（下向きのボールのみ）
		    if (isHitAreaX
		    		&& 0 < ballBean.ballVY
		    		&& isHitAreaY){

		    	ballBean.ballVY = -ballBean.ballVY;
		        ballBean.ballX -= ballBean.ballVX;
		        return true;
		    }
		} else if (isItem) {
			// Item	衝突判定
			if (isHitAreaX
			        	&& isHitAreaY){
		    	// Items only need their rectangle to overlap the bar's; nothing is reflected.
		    	return true;
		    }
		}
		return false;
	  }

	/**
	 * Finds a drawable by name and first decodes only its size. It then picks a power-of-two style
	 * sample size from how many times the image fits in the play area, so a 1600 px wide image on
	 * a 480 px area gives 1600 / 480 = 3; images smaller than the area give 0, which BitmapFactory
	 * treats as full size.
	 */
	private static Bitmap readBitmap(Context context, String name) {

	    // getResources().getIdentifier：プログラムで動的に読み込む
	    // 1  - ブロック名
	    // 2  - 種別（フォルダ種別）
	    // 3  - パッケージ名
	    int resID = context.getResources().getIdentifier(
	        name,
	        "drawable",
	        context.getPackageName());

	    BitmapFactory.Options options = new BitmapFactory.Options();

	    options.inJustDecodeBounds = true;
	    // With inJustDecodeBounds set, no bitmap is returned; only outWidth and outHeight are
	    // filled in.
	    BitmapFactory.decodeResource(context.getResources(), resID, options);

	    int w = options.outWidth / CmnPram.play_width;
	    int h = options.outHeight / CmnPram.play_height;
	    int scale = Math.max(w, h);

	    options.inJustDecodeBounds = false;
	    options.inSampleSize = scale;
	    return BitmapFactory.decodeResource(
	        context.getResources(), resID, options);
	  }

	  /**
	   * A new player is created for each launch and is released by releaseOnCompletion when the
	   * sound ends.
	   */
	  private void scenePlay() {
		  if (Constants.SoundFlg.ON.code.equals(CmnPram.soundFl)) {
			  // 発射
			  MediaPlayer barShotMP = MediaPlayer.create(getContext(), R.raw.shot);
			  barShotMP.setOnCompletionListener(releaseOnCompletion);
			  barShotMP.start();
		  }
	  }

	  /**
	   * Runs on the render thread once no blocks remain. It requests the clear scene, shows the
	   * completion background and replaces all balls with a single fresh one, so extra balls from
	   * DIVISION do not carry over.
	   */
	  private void stageClear() {
		  init = Constants.SCENE_COMP;

		  bgImg = completeBgImg;

		  ballBeanItems = new ArrayList<BallBean>();
		  BallBean ballBean = new BallBean();
		  Bitmap normalBallImg  = readBitmap(getContext(), "game_ball");

		  float ballwd = (float) (normalBallImg.getWidth() * CmnPram.metrics_w * BALL_HIRITSU);
	      float ballhd = (float) (normalBallImg.getHeight() * CmnPram.metrics_h * BALL_HIRITSU);
	      ballBean.ballImg = ImageUtil.resize(normalBallImg, ballwd, ballhd);

	      // ball_size is set again from the new image for the next stage's hit tests and
	      // positions.
	      CmnPram.ball_size = ballBean.ballImg.getWidth();

	      ballBeanItems.add(ballBean);

	      if (Constants.SoundFlg.ON.code.equals(CmnPram.soundFl)) {
	    	  // BGM
	    	  CmnPram.bgmStop();

	    	  // クリア音
	    	  MediaPlayer mp = MediaPlayer.create(getContext(), R.raw.clear);

	    	  // The clear sound is played only if the player could be created, and it releases
	    	  // itself when done.
	    	  if(mp != null)
	    	  {
	    		  mp.setOnCompletionListener(releaseOnCompletion);
	    		  mp.start();
	    	  }
	      }
	      if(clearHandler != null)
		      {
		    	  // clearHandler runs on the constructing thread and shows the clear menu.
		    	  clearHandler.sendEmptyMessage(0);
		      }
	  }

	  private void gameOver() {

			// The game-over message stays on screen behind the retry menu.
			message = Constants.GameMessage.GAME_OVER;

			if(gameOverHandler != null)
			{
				gameOverHandler.sendEmptyMessage(0);
			}

	  }

	  private void retry() {
		  message = Constants.GameMessage.START;

	      // reTryFl 1 makes the next start scene keep the blocks that are still standing.
	      reTryFl = 1;
	      ballNum--;

	      createStartView();
	  }

	  private void stageComplete() {
		  // Sets the clear message that shows once a touch moves the game out of the clear scene.
		  message = Constants.GameMessage.CLEAR;

		  // クリアステージ書き込み
		  Context context = getContext();
		  String stageNo = PhoneUtil.getPref(context, Constants.prefNames.CLEAR_STAGE_NO, "0");
		  // Only a higher stage is saved, so with "3" stored, clearing stage 2 leaves the saved
		  // value unchanged.
		  if (stageNo == null || Integer.parseInt(stageNo) < CmnPram.stage.stageNo) {
			  PhoneUtil.setPref(context, Constants.prefNames.CLEAR_STAGE_NO, Integer.toString(CmnPram.stage.stageNo));
		  }
	  }

	  private void hitBarSound() {
          // 衝突音
		  if (ballHitMP != null
				  && Constants.SoundFlg.ON.code.equals(CmnPram.soundFl)) {
			  // One player is reused for every hit; seekTo(0) restarts the sound even while it is
			  // still playing.
			  ballHitMP.seekTo(0);
			  ballHitMP.start();
		  }
	  }

	  private void hitItemSound() {
		  if (itemHitMP != null
				  && Constants.SoundFlg.ON.code.equals(CmnPram.soundFl)) {
			  itemHitMP.seekTo(0);
			  itemHitMP.start();
	      }
	  }

	  /**
	   * アイテム初期化処理
	   */
	  private void itemConfig() {
		  // アイテムイメージ設定
          new Thread(new Runnable() {
              // Item icons are loaded once and kept across stages. Their size comes from the first
              // ItemImage scaled by the metrics and 0.7, every icon is resized to it, and
              // item_width and item_height are used for the catch test.
              public void run() {
            	  Context context = getContext();

            	  if(itemBitmapMap == null)
            	  {
            		  itemBitmapMap = new HashMap<String, Bitmap>();

        			  ItemImage[] itemImageArray = Constants.ItemImage.values();
              		  Bitmap normalItemImg  = readBitmap(context, itemImageArray[0].fileName);
          	          float itemwd = (float) (normalItemImg.getWidth() * CmnPram.metrics_w * ITEM_HIRITSU);
        	          float itemhd = (float) (normalItemImg.getHeight() * CmnPram.metrics_h * ITEM_HIRITSU);

        	          CmnPram.item_width = (int)itemwd;
        	          CmnPram.item_height = (int)itemhd;

              		  for (ItemImage itemImage : itemImageArray){
              			  Bitmap bImg  = readBitmap(context, itemImage.fileName);
              			  itemBitmapMap.put(itemImage.code, ImageUtil.resize(bImg, itemwd, itemhd));
                	  }
            	  }

            	  // The ticket table and the hit voices are rebuilt unless the game is in the
            	  // game-over scene; a retry from the game-over menu keeps the ones already
            	  // loaded.
            	  if(scene != Constants.SCENE_GAMEOVER)
            	  {
                      // アイテム出現率と打音の読み込み
            		  Map<Constants.ItemImage, Integer> map = getItemPer();

            		  itemFallPerMap = new HashMap<Integer, String>();
            		  int cnt = 0;
            		  for(Entry<Constants.ItemImage, Integer> ent :map.entrySet())
            		  {
            			  ItemImage key = ent.getKey();
            			  int value = ent.getValue();
            			  for(int i = 0; i < value; i++)
            			  {
            				  // Each item code gets as many consecutive tickets as its weight. The
            				  // stage weights add up to 100, so the keys run 0 to 99; which
            				  // numbers go to which item follows HashMap order, but the share for
            				  // each item is fixed.
            				  itemFallPerMap.put(cnt, key.code);
            				  cnt++;
            			  }
            		  }
            	  }
              }
          }).start();
	  }

	  /**
	   * アイテム％ 取得
	   * @return
	   */
	  private Map<Constants.ItemImage, Integer> getItemPer() {
		  // Returns the item weights for the current stage and, as a side effect, replaces
		  // hitVoiceMediaItems with players for that stage's sound files. Stages 5 to 8 use the
		  // same folders and files as stages 1 to 4.
		  Context context = getContext();
		  String[] assetPathArray = null;

		  Map<ItemImage, Integer> map = new HashMap<ItemImage, Integer>();

		  if(CmnPram.stage.equals(Stage.STAGE_1)) {
			  // The stage 1 weights add up to 100: 20 + 10 + 10 + 15 + 20 + 5 + 10 + 10. fallItem
			  // relies on a total of exactly 100.
			  map.put(ItemImage.WIDE, 20);
			  map.put(ItemImage.SHRINK, 10);
			  map.put(ItemImage.FASTER, 10);
			  map.put(ItemImage.SLOW, 15);
			  map.put(ItemImage.DIVISION, 20);
			  map.put(ItemImage.FLASHING, 5);
			  map.put(ItemImage.PASS, 10);
			  map.put(ItemImage.SHIERD, 10);

			  String[] fileNameArray = new String[]{
					     "007_sozai.wav",
					     "015_sozai.wav",
					     "023_sozai.wav",
					     "033_sozai.wav",
					     "039_sozai.wav",
					     "043_sozai.wav",
					     "045_sozai.wav"};

			  assetPathArray = new String[fileNameArray.length];

			  int i = 0;
			  String folderUri = "stage01/";

			  for(String file :fileNameArray)
			  {
				  assetPathArray[i] = folderUri + file;
				  i++;
			  }
		  } else if(CmnPram.stage.equals(Stage.STAGE_2)) {
			  map.put(ItemImage.WIDE, 20);
			  map.put(ItemImage.SHRINK, 15);
			  map.put(ItemImage.FASTER, 15);
			  map.put(ItemImage.SLOW, 10);
			  map.put(ItemImage.DIVISION, 15);
			  map.put(ItemImage.FLASHING, 10);
			  map.put(ItemImage.PASS, 5);
			  map.put(ItemImage.SHIERD, 10);
			  String[] fileNameArray = new String[]{
					     "001_sozai.wav",
					     "005_sozai.wav",
					     "011_sozai.wav",
					     "013_sozai.wav",
					     "017_sozai.wav",
					     "025_sozai.wav",
					     "035_sozai.wav",
					     "047_sozai.wav"};

			  assetPathArray = new String[fileNameArray.length];

			  int i = 0;
			  String folderUri = "stage02/";

			  for(String file :fileNameArray)
			  {
				  assetPathArray[i] = folderUri + file;
				  i++;
			  }
		  } else if(CmnPram.stage.equals(Stage.STAGE_3)) {
			  map.put(ItemImage.WIDE, 15);
			  map.put(ItemImage.SHRINK, 17);
			  map.put(ItemImage.FASTER, 20);
			  map.put(ItemImage.SLOW, 10);
			  map.put(ItemImage.DIVISION, 12);
			  map.put(ItemImage.FLASHING, 15);
			  map.put(ItemImage.PASS, 3);
			  map.put(ItemImage.SHIERD, 8);
			  String[] fileNameArray = new String[]{
					     "009_sozai.wav",
					     "027_sozai.wav",
					     "037_sozai.wav",
					     "045_sozai.wav"};

			  assetPathArray = new String[fileNameArray.length];

			  int i = 0;
			  String folderUri = "stage03/";

			  for(String file :fileNameArray)
			  {
				  assetPathArray[i] = folderUri + file;
				  i++;
			  }
		  } else if(CmnPram.stage.equals(Stage.STAGE_4)) {
			  map.put(ItemImage.WIDE, 10);
			  map.put(ItemImage.SHRINK, 23);
			  map.put(ItemImage.FASTER, 27);
			  map.put(ItemImage.SLOW, 5);
			  map.put(ItemImage.DIVISION, 8);
			  map.put(ItemImage.FLASHING, 17);
			  map.put(ItemImage.PASS, 3);
			  map.put(ItemImage.SHIERD, 7);

			  String[] fileNameArray = new String[]{
					     "003_sozai.wav",
					     "019_sozai.wav",
					     "021_sozai.wav",
					     "029_sozai.wav",
					     "031_sozai.wav",
					     "041_sozai.wav",
					     "047_sozai.wav"};

			  assetPathArray = new String[fileNameArray.length];

			  int i = 0;
			  String folderUri = "stage04/";

			  for(String file :fileNameArray)
			  {
				  assetPathArray[i] = folderUri + file;
				  i++;
			  }
		  } else if(CmnPram.stage.equals(Stage.STAGE_5)) {
			  map.put(ItemImage.WIDE, 10);
			  map.put(ItemImage.SHRINK, 25);
			  map.put(ItemImage.FASTER, 30);
			  map.put(ItemImage.SLOW, 4);
			  map.put(ItemImage.DIVISION, 5);
			  map.put(ItemImage.FLASHING, 19);
			  map.put(ItemImage.PASS, 2);
			  map.put(ItemImage.SHIERD, 5);
			  String[] fileNameArray = new String[]{
					     "007_sozai.wav",
					     "015_sozai.wav",
					     "023_sozai.wav",
					     "033_sozai.wav",
					     "039_sozai.wav",
					     "043_sozai.wav",
					     "045_sozai.wav"};

			  assetPathArray = new String[fileNameArray.length];

			  int i = 0;
			  String folderUri = "stage01/";

			  for(String file :fileNameArray)
			  {
				  assetPathArray[i] = folderUri + file;
				  i++;
			  }
		  } else if(CmnPram.stage.equals(Stage.STAGE_6)) {
			  map.put(ItemImage.WIDE, 5);
			  map.put(ItemImage.SHRINK, 25);
			  map.put(ItemImage.FASTER, 35);
			  map.put(ItemImage.SLOW, 3);
			  map.put(ItemImage.DIVISION, 4);
			  map.put(ItemImage.FLASHING, 22);
			  map.put(ItemImage.PASS, 1);
			  map.put(ItemImage.SHIERD, 5);
			  String[] fileNameArray = new String[]{
					     "001_sozai.wav",
					     "005_sozai.wav",
					     "011_sozai.wav",
					     "013_sozai.wav",
					     "017_sozai.wav",
					     "025_sozai.wav",
					     "035_sozai.wav",
					     "047_sozai.wav"};

			  assetPathArray = new String[fileNameArray.length];

			  int i = 0;
			  String folderUri = "stage02/";

			  for(String file :fileNameArray)
			  {
				  assetPathArray[i] = folderUri + file;
				  i++;
			  }
		  } else if(CmnPram.stage.equals(Stage.STAGE_7)) {
			  map.put(ItemImage.WIDE, 5);
			  map.put(ItemImage.SHRINK, 27);
			  map.put(ItemImage.FASTER, 35);
			  map.put(ItemImage.SLOW, 2);
			  map.put(ItemImage.DIVISION, 3);
			  map.put(ItemImage.FLASHING, 25);
			  map.put(ItemImage.PASS, 1);
			  map.put(ItemImage.SHIERD, 2);
			  String[] fileNameArray = new String[]{
					     "009_sozai.wav",
					     "027_sozai.wav",
					     "037_sozai.wav",
					     "045_sozai.wav"};

			  assetPathArray = new String[fileNameArray.length];

			  int i = 0;
			  String folderUri = "stage03/";

			  for(String file :fileNameArray)
			  {
				  assetPathArray[i] = folderUri + file;
				  i++;
			  }
		  } else if(CmnPram.stage.equals(Stage.STAGE_8)) {
			  map.put(ItemImage.WIDE, 3);
			  map.put(ItemImage.SHRINK, 30);
			  map.put(ItemImage.FASTER, 35);
			  map.put(ItemImage.SLOW, 1);
			  map.put(ItemImage.DIVISION, 3);
			  map.put(ItemImage.FLASHING, 25);
			  map.put(ItemImage.PASS, 1);
			  map.put(ItemImage.SHIERD, 2);
			  String[] fileNameArray = new String[]{
					     "003_sozai.wav",
					     "019_sozai.wav",
					     "021_sozai.wav",
					     "029_sozai.wav",
					     "031_sozai.wav",
					     "041_sozai.wav",
					     "047_sozai.wav"};

			  assetPathArray = new String[fileNameArray.length];

			  int i = 0;
			  String folderUri = "stage04/";

			  for(String file :fileNameArray)
			  {
				  assetPathArray[i] = folderUri + file;
				  i++;
			  }
		  }

		  // The old voice players are stopped and released before new ones replace them.
		  if(hitVoiceMediaItems != null)
		  {
			  for(MediaPlayer mp :hitVoiceMediaItems)
			  {
				  mp.stop();
				  mp.release();
			  }
		  }

		  hitVoiceMediaItems = new ArrayList<MediaPlayer>();

		  for(String fileName :assetPathArray)
		  {
			  // Each voice is read from the APK assets by file descriptor, offset and length.
			  // Exceptions are only printed, and the player is added to the list whatever the
			  // outcome.
			  MediaPlayer mp = new MediaPlayer();

			  mp.reset();

		        AssetFileDescriptor afd;
		        try {
		        	afd = context.getAssets().openFd(fileName);
		        	mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		        	// The descriptor can be closed once setDataSource has taken the data range.
		        	afd.close();
		        } catch (IllegalArgumentException e) {
		        	e.printStackTrace();
		        } catch (IllegalStateException e) {
		        	e.printStackTrace();
		        } catch (IOException e) {
		        	e.printStackTrace();
		        }

		        try {
		        	// prepare is synchronous, so choiceAndPlay can call start directly later.
		        	mp.prepare();
		        } catch (IllegalStateException e) {
		        	e.printStackTrace();
		        } catch (IOException e) {
		        	e.printStackTrace();
		        }

				  hitVoiceMediaItems.add(mp);
		  }
		  return map;
	  }

	  private void fallItem(float x, float y) {
		  int per = ran.nextInt(CmnPram.stage.itemFallPer);

		  // itemFallPer is the 1-in-N drop rate (アイテム落下率(1/XX)). At 15, one draw in 15 drops an item.
		  if(per != 0)
		  {
			  return;
		  }

		  if(itemFallPerMap == null)
		  {
			  return;
		  }

		  // A drop needs the full 100-ticket table; while itemConfig is still building it on its
		  // worker thread, the table is smaller and no item drops.
		  if(itemFallPerMap.size() != 100)
		  {
			  return;
		  }

		  // One of 100 tickets is drawn, so an item holding 20 tickets, like WIDE on stage 1,
		  // drops 20% of the time.
		  int cnt = ran.nextInt(100);
		  String key = itemFallPerMap.get(cnt);

		  Bitmap itemBitmap = itemBitmapMap.get(key);

		  if(itemBeanItems == null)
		  {
			  itemBeanItems = new ArrayList<ItemBean>();
		  }

		  ItemBean itemBean = new ItemBean();
		  itemBean.bitmap = itemBitmap;
		  itemBean.x = x;
		  itemBean.y = y;
		  itemBean.code = key;

		  // The item starts at the broken block's corner and falls 2 px per frame in run.
		  itemBeanItems.add(itemBean);
	  }

	  /**
	   * アイテムを使う
	   * @param itemBean
	   */
	  private void itemExertion(ItemBean itemBean) {
		  // [WIDE]
		  if(itemBean.code.equals(ItemImage.WIDE.code)) {
			// 既にワイドでない場合のみ
			if (!CmnPram.isWide) {
				// シュリンクされていない場合は、大きくする
				if(!CmnPram.isShrink) {
					// WIDE and SHRINK cancel each other: catching WIDE while shrunk brings the bar
					// back to normal instead of making it large.
					CmnPram.isWide = true;
					barImg = largeBarImg;
				} else {
				// シュリンクされている場合は、画像を元に戻す
					CmnPram.isShrink = false;
					barImg = normalBarImg;
				}
				// The bar size is copied into CmnPram so the hit tests use the new width.
				CmnPram.bar_width = barImg.getWidth();
				CmnPram.bar_height = barImg.getHeight();
			}
		  // [SHRINK]
		  } else if (itemBean.code.equals(ItemImage.SHRINK.code)) {
			// 既にシュリンクされていない場合のみ
		    if (!CmnPram.isShrink) {
		    	// wideされていない場合は、小さくする
				if(!CmnPram.isWide) {
					CmnPram.isShrink = true;
					barImg = smallBarImg;
				} else {
				// wideされている場合は、画像を元に戻す
					CmnPram.isWide = false;
					barImg = normalBarImg;
				}
				CmnPram.bar_width = barImg.getWidth();
		  		CmnPram.bar_height = barImg.getHeight();
		    }
		  // [FASTER]
		  } else if (itemBean.code.equals(ItemImage.FASTER.code)) {
			  // 等速の場合は2倍速
			  if(Constants.BALL_ROOP == Constants.BALL_ROOP_TYPE.LOW)
			  {
				  // BALL_ROOP is the number of move steps per frame: FASTER raises it from LOW to
				  // NORMAL, and from anything else to HIGH.
				  Constants.BALL_ROOP = Constants.BALL_ROOP_TYPE.NORMAL;
			  // それ以外は3倍速
			  } else {
				  Constants.BALL_ROOP = Constants.BALL_ROOP_TYPE.HIGH;
			  }
		  //  [SLOW]
		  } else if (itemBean.code.equals(ItemImage.SLOW.code)) {
			  // 3倍速の場合は2倍速
			  if(Constants.BALL_ROOP == Constants.BALL_ROOP_TYPE.HIGH)
			  {
				  // SLOW lowers HIGH to NORMAL and anything else to LOW.
				  Constants.BALL_ROOP = Constants.BALL_ROOP_TYPE.NORMAL;
			  // それ以外は等速
			  } else {
				  Constants.BALL_ROOP = Constants.BALL_ROOP_TYPE.LOW;
			  }
		  // [DIVISION]
		  } else if (itemBean.code.equals(ItemImage.DIVISION.code)) {
			  // ボールが無い場合は何もしない
			  if(CmnPram.ballCnt == 0)
			  {
				  return;
			  // 3球未満の場合は3球に
			  } else if (CmnPram.ballCnt < 3) {
				  // New balls start at the first ball's position. The first added ball mirrors vx
				  // and the rest mirror vy; with ballCnt 1, the new ball at index 1 gets (-vx,
				  // vy), the one at index 2 gets (vx, -vy), and the count becomes 3.
				  BallBean baseBallBean = ballBeanItems.get(0);
				  float vx = baseBallBean.ballVX;
				  float vy = baseBallBean.ballVY;
				  for(int i = CmnPram.ballCnt; i < 3; i++)
				  {
					  BallBean ballBean = new BallBean();

					  ballBean.ballImg = baseBallBean.ballImg;
					  ballBean.ballX = baseBallBean.ballX;
					  ballBean.ballY = baseBallBean.ballY;

					  if(i == CmnPram.ballCnt)
					  {
						  ballBean.ballVX = -vx;
						  ballBean.ballVY = vy;
					  } else {
						  ballBean.ballVX = vx;
						  ballBean.ballVY = -vy;
					  }

					  ballBeanItems.add(ballBean);
				  }
				  CmnPram.ballCnt = 3;
				  return;
			  // それ以外は6球に
			  } else {
				  BallBean baseBallBean = ballBeanItems.get(0);
				  float vx = baseBallBean.ballVX;
				  float vy = baseBallBean.ballVY;
				  // From 3 to 5 balls the list is filled up to 6; with 6 already in play no ball
				  // is added.
				  for(int i = CmnPram.ballCnt; i < 6; i++)
				  {
					  BallBean ballBean = new BallBean();

					  ballBean.ballImg = baseBallBean.ballImg;
					  ballBean.ballX = baseBallBean.ballX;
					  ballBean.ballY = baseBallBean.ballY;

					  if(i == CmnPram.ballCnt)
					  {
						  ballBean.ballVX = -vx;
						  ballBean.ballVY = vy;
					  } else {
						  ballBean.ballVX = vx;
						  ballBean.ballVY = -vy;
					  }

					  ballBeanItems.add(ballBean);
				  }

			      CmnPram.ballCnt = 6;
			      return;
			  }
		  // [FLASHING]
		  } else if (itemBean.code.equals(ItemImage.FLASHING.code)) {
			  // flashingTimer then starts the toggling and schedules the end.
			  CmnPram.isFlashing = true;
			  flashingTimer();
		  // [PASS]
		  } else if (itemBean.code.equals(ItemImage.PASS.code)) {
			  // Pass mode stays on while any PASS catch is still counted in isPassCnt.
			  CmnPram.isPass = true;
			  CmnPram.isPassCnt++;
			  clearBallPass();
		  // [SHIERD]
		  } else if (itemBean.code.equals(ItemImage.SHIERD.code)) {
			  // The shield stays up until it catches one ball in moveBall.
			  CmnPram.isShierd = true;
		  }
	  }

	  /**
	   * 2秒毎に点滅を切り替え、1分後に解除。
	   */
	  private void flashingTimer() {

		  // A running timer is stopped first, and that also sets isFlashing to false before the
		  // new timer begins.
		  if(ballFlashTimer != null)
		  {
			  clearBallFlashTask.run();
		  }

		  ballFlashTimer = new Timer();
		  // The Timer runs on its own thread, flipping isFlashing at once and then every 2000 ms.
		  ballFlashTimer.scheduleAtFixedRate(new TimerTask() {
	            @Override
	            public void run() {
	            	if(CmnPram.isFlashing)
	            	{
	            		CmnPram.isFlashing = false;
	            	}else{
	            		CmnPram.isFlashing = true;
	            	}
	            }
	        }, 0, 2000);
		  // 1分後、タイマーを解除(前の取得で予約した解除は取り消す)
	    ballFlashHandler.removeCallbacks(this.clearBallFlashTask);
	    // Removing the pending end first means a new catch moves the end to 60 s after the latest
	    // catch.
	    ballFlashHandler.postDelayed(this.clearBallFlashTask, 60000L);
	  }

	  /**
	   * Each call posts its own decrement without removing earlier ones, which is what the count
	   * in clearPassTask depends on.
	   */
	  private void clearBallPass() {
		  // 30秒後、Pass効果を無効化
		  passHandler.postDelayed(this.clearPassTask, 30000L);
	  }

	  /**
	   * Earlier pending restores are not removed, so the background comes back 0.5 s after the
	   * earliest swap that is still pending.
	   */
	  private void switchBgImg() {
		  // 0.5秒後、背景を復旧
		  bgImgHandler.postDelayed(this.clearBgImgTask, 500L);
	  }

	/**
	 * Bitmapを解放する
	 *
	 * @param bitmaps
	 */
	private void bitmapRecycle(Bitmap ... bitmaps) {
		// Null and already-recycled bitmaps are skipped, so this can be called with fields that
		// were never loaded.
		if(bitmaps == null || bitmaps.length == 0)
		{
		  return;
		}

	  for(Bitmap bitmap :bitmaps)
	  {
		  if(bitmap != null
				  && !bitmap.isRecycled())
		  {
			  bitmap.recycle();
		  }
	  }
	}

	/**
	 * 全イメージを解放
	 */
	public void clearAllBitmap() {
		// 描画を停止
		scene = Constants.SCENE_END;

		// Clearing the thread field ends the render loop. The 300 ms sleep gives the loop time to
		// finish its frame before the bitmaps it draws are recycled.
		thread = null;

		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Bitmaps can share references (barImg with one bar variant, bgImg with a background),
		// which is why the recycled check in bitmapRecycle matters.
		bitmapRecycle(barImg, normalBarImg, smallBarImg, largeBarImg, lifeImg, bgImg, normalBgImg, completeBgImg);

	}

	  /**
	   * ダイアログ
	   * @param context
	   */
	private void showLoadProgressDialog(Context context) {
		// Shows the spinner dialog with a fixed title and message while images load.
		showProgressDialog(context, "\u5c11\u3005\u304a\u5f85\u3061\u4e0b\u3055\u3044\u3002",
			"\u753b\u50cf\u8aad\u307f\u8fbc\u307f\u4e2d\u3002\u3002\u3002");
	}
	  private void showProgressDialog(Context context, String title,
		      String message) {
		    // An existing dialog is reused; closeProgressDialog clears the field, so the next show
		    // builds a new one.
		    if (progressDialog == null) {
		      progressDialog = new ProgressDialog(context);
		    }
		    progressDialog.setTitle(title);
		    progressDialog.setMessage(message);
		    progressDialog.setIndeterminate(false);
		    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    progressDialog.show();
	  }
	  /**
	   * キャンセル
	   */
	  private void closeProgressDialog() {
		  // Does nothing when no dialog is open, so extra dismiss messages are harmless.
		  if (progressDialog != null) {
	          progressDialog.dismiss();
	          progressDialog = null;
	      }
	  }

	  /**
	   * メトリクス設定
	   * @param context
	   */
	private void setMetrix(Context context) {
		/** ブロック幅 */
		BigDecimal bIWidth = new BigDecimal(CmnPram.play_width);
		// Rounds half-up at the dividend's scale of 0, so the block width is rounded to a whole
		// pixel: 480 / 11 = 43.6 gives 44.
		CmnPram.block_width = bIWidth.divide(new BigDecimal(CmnPram.stage.maxBlockWidth), RoundingMode.HALF_UP).floatValue();

		/** ブロック高さ */
		BigDecimal bIHeight = new BigDecimal(CmnPram.play_height);
		// The height is rounded to a whole pixel in the same way: 800 / 17 = 47.06 gives 47.
		CmnPram.block_height = bIHeight.divide(new BigDecimal(CmnPram.stage.maxBlockHeight), RoundingMode.HALF_UP).floatValue();

		// The stage's first block image sets the scale. A 40 px wide block image with a 44 px cell
		// gives metrics_w 1.1, and every image scaled by metrics then keeps the same proportion to
		// the grid.
		Bitmap dummy = readBitmap(context, CmnPram.stage.imgFileName + "01");

		/** 単位比率幅 */
		CmnPram.metrics_w = CmnPram.block_width / dummy.getWidth();
		/** 単位比率高さ */
        CmnPram.metrics_h = CmnPram.block_height / dummy.getHeight();
	}
}
