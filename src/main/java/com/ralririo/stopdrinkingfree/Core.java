package com.ralririo.stopdrinkingfree;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Leadbolt.AdController;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Almost all fields are static, so they outlive this activity instance. Threads stored in them
 * keep running after the activity is recreated, and onCreate only rebuilds the views and the
 * players around them.
 */
public class Core extends Activity{

	//System	
	public static DisplayMetrics metrics;
	/**
	 * This listener drives redrawing. Item threads only change coordinates, and the views are
	 * invalidated here, so the frame rate follows the sensor delay given at registration (GAME in
	 * onCreate, UI after onResume).
	 */
	public final SensorEventListener sensorListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			if(arView!=null){
				arView.invalidate();
			}
			
			// The null and size checks run again on each pass because reInit can swap these lists
			// while this loop runs.
			for(int i=0;flowerItemList!=null&&i<flowerItemList.size();i++){
				if(flowerItemList.get(i).itemView!=null){
					flowerItemList.get(i).itemView.invalidate();
				}
			}
			for(int i=0;bugItemList!=null&&i<bugItemList.size();i++){
				if(bugItemList.get(i).itemView!=null){
					bugItemList.get(i).itemView.invalidate();
				}
			}
			
			for(int i=0;specialItemList!=null&&i<specialItemList.size();i++){
				if(specialItemList.get(i).itemView!=null){
					specialItemList.get(i).itemView.invalidate();
				}
			}
			
			
			// A shake is any single-axis change of more than 2.5 between two readings. For
			// example, y going from 9.8 to 6.9 is a change of 2.9 and counts, while 9.8 to 7.5
			// does not.
			if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){				
				// An all-zero previous reading means no reading has been stored yet, so the first
				// event only records values.
				if(mGravs[0]!=0||mGravs[1]!=0||mGravs[2]!=0){
					if(Math.abs(mGravs[1]-event.values[1])>2.5||Math.abs(mGravs[0]-event.values[0])>2.5||Math.abs(mGravs[2]-event.values[2])>2.5){
						// A shake refills the magazine only when it is empty, so shaking with
						// shots left does nothing.
						if(bulletCount <= 0){
							bulletCount = bulletMax;
							playReloadSound();
						}
					}
				}
				// Keeps the first three axis values to compare with the next event; mGravs holds
				// exactly three.
				System.arraycopy (event.values,0,mGravs, 0 , 3);
			}
		}
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	
	/**
	 * Each sound has one shared player. The play methods rewind it with seekTo(0) before start, so
	 * a repeated sound restarts instead of overlapping.
	 */
	private static MediaPlayer ahMP;
	private static MediaPlayer reloadMP;
	private static MediaPlayer swordMP;
	private static MediaPlayer swordEmptyMP;
	/**
	 * Holds four glass-break players; playGlassBrokeSound picks one at random for each hit.
	 */
	private static ArrayList<MediaPlayer> glassBrokeMPList;
	/**
	 * Shots per magazine. It is also the largest number of bullet icons ARView stacks.
	 */
	private static final int bulletMax = 10;
	/**
	 * Static and created only once in onCreate. onPause releases it and onResume acquires it
	 * again.
	 */
	private static PowerManager.WakeLock wakelock;
	/**
	 * Read by every spawner, item and timer thread to idle. Set to true at the end of onCreate
	 * setup, so nothing moves until start or resume is pressed.
	 */
	public static boolean isGamePaused = false;

	/**
	 * The point of the current shot; -1 means no shot is active. ACTION_DOWN sets it and
	 * ACTION_MOVE/ACTION_UP reset it, and item threads hit-test against it only while it is set.
	 */
	public static float startSwordX = -1;
	public static float startSwordY = -1;
	
	/**
	 * The app-private history directory, ending in a slash.
	 */
	private static String historyDirPath;
	/**
	 * Parsed from the first line of the history score file; 0 when that read fails.
	 */
	private static int historyScore = 0;
	/**
	 * The number of food hits in this stage. Each hit costs three times the new count: the first
	 * costs 3, the second 6, the third 9.
	 */
	private static int penaltyNum = 0;
	private static int bulletCount=0;
	/**
	 * Set by any flower thread hit during the current shot, then read and cleared by the touch
	 * handler to decide combo or miss.
	 */
	private static boolean isThisShotHit = false;
	/**
	 * The stage from 1 to 10. The timer lowers it after a fail and sets it to 0 after the last
	 * stage, so the restart button's increment lands on the right stage.
	 */
	private static int stageNum;
	/**
	 * Seconds left in the stage. Each new TimeThread resets it to 60.
	 */
	public static int remainedTime;
	private static boolean isMute = false;
	
	/**
	 * currentScore is the score of the running stage. gameScore adds up the scores of passed
	 * stages until the last stage or a new start.
	 */
	public static int currentScore;
	public static int gameScore;
	/**
	 * Highest combo in this stage and in the whole game. The touch handler raises them.
	 */
	private static int stageMaxCombo=0;
	private static int gameMaxCombo=0;
	/**
	 * Flags for the bomb sequence, set by SpecialItem. StopMoving freezes flower motion and flower
	 * spawning; SelfExplode makes every moving flower count as hit.
	 */
	private static boolean isFlowerItemStopMoving = false;
	private static boolean isFlowerItemSelfExplode = false;
	
	/**
	 * The overlay for the shot flash and bullets, attached to ar_panel_ll.
	 */
	private static ARView arView;
	private static RelativeLayout opening_panel_ll;
	private static RelativeLayout score_panel_ll;
	private static RelativeLayout closing_panel_ll; 
	private static RelativeLayout ar_panel_ll;
	/**
	 * Each item kind has its own panel, so reInit can clear one kind with removeAllViews.
	 */
	private static RelativeLayout flowerItem_panel_ll;
	private static RelativeLayout bugItem_panel_ll;
	private static RelativeLayout specialItem_panel_ll;
	
	/**
	 * reInit replaces these lists rather than clearing them. Each item keeps the list it was born
	 * with and stops when the field no longer points to it.
	 */
	public static ArrayList<FlowerItem> flowerItemList;
	public static ArrayList<BugItem> bugItemList;
	public static ArrayList<SpecialItem> specialItemList;

	/**
	 * Each spawner is created once and then reused through reInit at each start or restart.
	 */
	public static FlowerBringThread flowerBringThread;
	public static BugBringThread bugBringThread;
	public static SpecialBringThread specialBringThread;	
	/**
	 * The running countdown, or null when no stage is in progress. pauseGame and onCreate use this
	 * to decide whether to show the resume button.
	 */
	public static TimeThread timeThread;
	
	public static Button resume_bt;
	private static Button restart_bt;
	public static TextView currentScore_tv;
	public static TextView remainedTime_tv;
	public static TextView finalResult_tv;
	
	/**
	 * getDrawables decodes every bitmap below once, before ARView or any item can draw.
	 */
	public static Bitmap bulletBitmap;
	public static Bitmap bulletEmptyBitmap;
	public static ArrayList<Bitmap> shootBitmapList;
	public static ArrayList<Bitmap> brokenGlassBitmapList;
	public static ArrayList<Bitmap> brokenFoodBitmapList;
	private static Random rand;
	/**
	 * flowerBitmapList and flowerHitBitmapList are parallel: both have 29 entries, and one
	 * bitmapIdx picks the flying image and its hit image.
	 */
	public static ArrayList<Bitmap> flowerBitmapList;
	public static ArrayList<Bitmap> flowerHitBitmapList;
	
	/**
	 * bugBitmapList and bugHitBitmapList are parallel in the same way, with 15 entries each;
	 * specialBitmapList has one.
	 */
	public static ArrayList<Bitmap> bugBitmapList;
	public static ArrayList<Bitmap> specialBitmapList;
	public static ArrayList<Bitmap> bugHitBitmapList;
	public static SensorManager sensorManager;
	public static Context mContext;
	/**
	 * The last accelerometer reading, compared against the next one for shake detection.
	 */
	private static float[] mGravs = new float[3];
	/**
	 * Consecutive shots that hit at least one flower. A miss or any food hit resets it to 0.
	 */
	private static int comboNum=0;
	
	/**
	 * The banner view is added to ad_layout in onCreate; each start, restart or resume requests a
	 * new ad for it.
	 */
	private static LinearLayout ad_layout;
	private static AdView adView;
	
	
	@Override
	public void onConfigurationChanged(Configuration mConfig) {
		 super.onConfigurationChanged(mConfig);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean super_result = false;
	    if ((keyCode == KeyEvent.KEYCODE_BACK)&&opening_panel_ll.getVisibility() == View.GONE){
			pauseGame();
			super_result=true;
	    }else{
	    	super_result = super.onKeyDown(keyCode, event);
	    }
		return super_result;		
	}
	
	/**
	 * Reuses the opening panel as the pause menu. Resume is offered only while a countdown exists,
	 * that is, while a stage is unfinished.
	 */
	public void pauseGame(){
		isGamePaused=true;
		stopBackgroundSound();
		stopOpeningSound();
		opening_panel_ll.setVisibility(View.VISIBLE);
		if(timeThread!=null){
			resume_bt.setVisibility(View.VISIBLE);		
		}else{
			resume_bt.setVisibility(View.GONE);		
		}
	}
	
	protected boolean isRouteDisplayed() {
		 return false;
	}
	
	/**
	 * Looks up the media DATA column for the uri and returns the first row's value. Returns null
	 * when the query gives no cursor or the cursor has no rows.
	 */
	public String getPath(Uri uri) {
	    String[] projection = { MediaStore.Images.Media.DATA };
	    Cursor cursor = managedQuery(uri, projection, null, null, null);
	    String path = null;
	    if(cursor!=null){
	    	int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		    if(cursor.moveToFirst()){
		    	path = cursor.getString(column_index);
		    }
	    }
	    return path;
	}

	/**
	 * The score needed to pass a stage. A stage outside 1-10 falls back to 20; for example, stage
	 * 5 needs 70.
	 */
	private int getTargetScore(int stage){
		int rtv=20;
		if(stage==1){rtv=20;}
		if(stage==2){rtv=30;}
		if(stage==3){rtv=40;}
		if(stage==4){rtv=50;}
		if(stage==5){rtv=70;}
		if(stage==6){rtv=80;}
		if(stage==7){rtv=90;}
		if(stage==8){rtv=100;}
		if(stage==9){rtv=110;}
		if(stage==10){rtv=120;}
		return rtv;
	}
	
	private static AdController myController;
	/**
	 * When an ad was last loaded, in milliseconds; -1 means never. Being static, the two-minute
	 * spacing holds across activity recreation.
	 */
	private static long adsTime=-1;
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Loads an ad at most once every 120000 ms. For example, an onStart 100 s after the last
		// load skips it, and one 130 s after loads again.
		if(adsTime==-1||(System.currentTimeMillis()-adsTime)>=1000*120){
		    // post queues the load on the UI thread, to run after the current work, with ad_layout
		    // already created by onCreate.
		    ad_layout.post(new Runnable() {
		         @Override
				public void run() {
		              myController = new AdController(Core.this, "YOUR_LEADBOLT_SECTION_ID");
		              adsTime = System.currentTimeMillis();
		              myController.loadAd();
				}
		    });		
		}
		
		
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Set first because item views and sounds created later by other threads use mContext.
		mContext = this;
		rand = new Random();

		// A window feature has to be requested before setContentView, or the framework rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.main);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Creates the banner in code and places it in the ad_layout container from the layout.
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		ad_layout = (LinearLayout)findViewById(R.id.ad_layout);
		ad_layout.addView(adView);
		
		//--------------------------- Setting Dir --------------------------------//
		String settingDirPath = mContext.getDir("setting",Context.MODE_PRIVATE).toString()+"/";
		// If the settings path is missing or is not a directory, it is deleted and made again as a
		// directory. The history directory below gets the same treatment.
		File f = new File(settingDirPath);
		if (!f.exists()||!f.isDirectory()){
			f.delete();
			f.mkdir();
		}
		historyDirPath = mContext.getDir("history",Context.MODE_PRIVATE).toString()+"/";
		
		f = new File(historyDirPath);
		if (!f.exists()||!f.isDirectory()){
			f.delete();
			f.mkdir();
		}
		//--------------------------- Start Opening Sound --------------------------//
		startOpeningSound();
		
		//--------------------------- Load history file --------------------------//
		File hisFile = new File( historyDirPath+"score" );
		// Reads the first line of the history score file, trimmed. A missing file, an empty file
		// (readLine returns null) or a non-number all end in the catch, and the score becomes 0.
		DataInputStream dis;
		try {
			dis = new DataInputStream (new FileInputStream(hisFile) );
			historyScore = Integer.parseInt(dis.readLine().trim());
			dis.close();
		} catch (Exception e1) {
			historyScore=0;
		}
		
		//--------------------------- Prevent sleep mode --------------------------//
		PowerManager pm = (PowerManager)getSystemService( POWER_SERVICE );
	    // FULL_WAKE_LOCK keeps the screen on during play, ACQUIRE_CAUSES_WAKEUP turns it on when
	    // acquired, and ON_AFTER_RELEASE keeps it lit briefly after release.
	    if( wakelock == null ) 
	    {
			wakelock = pm.newWakeLock( PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "FireWork" );
	    }
	    // Acquires only when not held, because a default wake lock is reference counted and a
	    // second acquire would need a second release.
	    if( wakelock != null && !wakelock.isHeld() )
	    {
			wakelock.acquire();
		}
		
		//--------------------------- sensors initialize --------------------------//
		metrics = new DisplayMetrics();
		// Screen size in pixels. Spawn positions, off-screen bounds and the reload corner all use
		// it.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Both sensors go to the same listener; only accelerometer events take part in shake
		// detection, while both kinds trigger redraws.
		sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),SensorManager.SENSOR_DELAY_GAME);
		sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_GAME);
				
		//--------------------------- Main initialize --------------------------//
		opening_panel_ll = (RelativeLayout)findViewById(R.id.openingPanelLL);
		// The opening panel swallows every touch, so taps on the menu never reach ar_panel_ll
		// below and fire shots.
		opening_panel_ll.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// The asset font is shared by every text view set up here.
		Typeface font = Typeface.createFromAsset(getAssets(), "japanese.ttf");
		TextView opening_title_tv = ((TextView)findViewById(R.id.opening_title_tv));
		opening_title_tv.setTypeface(font);
		opening_title_tv.setText("Angry Cowboy\n");
		opening_title_tv.setTextColor(Color.BLACK);
		opening_title_tv.setTextSize(25);
		
		TextView opening_text_tv = ((TextView)findViewById(R.id.opening_desc_tv));
		opening_text_tv.setTypeface(font);
		opening_text_tv.setTextColor(Color.BLACK);
		opening_text_tv.setTextSize(18);
		
		opening_text_tv.setText(
				getResources().getString(R.string.shoot_bottles_and_glasses)+"\n"+
				getResources().getString(R.string.dont_shoot_foods)+"\n"+
				getResources().getString(R.string.shake_it_to_reload_the_gun)+"\n"+
				getResources().getString(R.string.dont_miss_bottles_to_get_combo_points)+"\n"+
				getResources().getString(R.string.if_you_shoot_a_bomb));
	

		// The score and time views are filled later by the start handlers and the threads, always
		// through runOnUiThread.
		score_panel_ll = (RelativeLayout)findViewById(R.id.scorePanelLL);
		remainedTime_tv = ((TextView)findViewById(R.id.remainedTime_tv));
		remainedTime_tv.setTypeface(font);
		remainedTime_tv.setTextColor(Color.RED);
		remainedTime_tv.setTextSize(30);
		currentScore_tv = ((TextView)findViewById(R.id.currentScore_tv));
		currentScore_tv.setTypeface(font);
		currentScore_tv.setTextColor(Color.GREEN);
		currentScore_tv.setTextSize(30);		
		finalResult_tv = ((TextView)findViewById(R.id.final_result_tv));
		finalResult_tv.setTypeface(font);
		finalResult_tv.setTextColor(Color.BLACK);
		finalResult_tv.setTextSize(30);		
		
		// Toggles isGamePaused without showing the opening panel, so every thread idles while the
		// game stays on screen. The icon switches to play_bt while paused.
		final ImageButton in_pause_bt = ((ImageButton)findViewById(R.id.in_pause_bt));
		in_pause_bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.pause_bt));
		
		in_pause_bt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				isGamePaused=!isGamePaused;
				if(isGamePaused){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							in_pause_bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_bt));
						} 
					});
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							in_pause_bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.pause_bt));
						} 
					});
				}
			}
		});
		
		isMute=false;
		// isMute gates every play method. While muted the button shows the soundon drawable,
		// otherwise mute.
		final ImageButton sound_bt =  ((ImageButton)findViewById(R.id.sound_bt));
		sound_bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.mute));
		sound_bt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				isMute = !isMute;
				if(isMute){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {	
							sound_bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.soundon));
						} 
					});
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {	
							sound_bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.mute));
						} 
					});
				}
			}
		});
		
		// Every thread checks this flag, so nothing moves or counts down until start or resume
		// clears it.
		isGamePaused=true;
		closing_panel_ll = (RelativeLayout)findViewById(R.id.closingPanelLL);
		closing_panel_ll.setVisibility(View.GONE);
		restart_bt = ((Button)findViewById(R.id.restartButton));	
		restart_bt.setTypeface(font);
		restart_bt.setTextColor(Color.BLACK);
		restart_bt.setTextSize(30);
		restart_bt.setText(getResources().getString(R.string.next_stage));
		// This one button serves next stage, retry and replay, because the timer adjusts stageNum
		// before this increment runs. Pass stage 3: 3 becomes 4. Fail stage 3: the timer makes it
		// 2, and this makes it 3 again. Pass stage 10: the timer makes it 0, and this gives 1.
		restart_bt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				isGamePaused=false;
				stageNum++;

				// Only stage counters reset here; gameScore and gameMaxCombo carry on to the next
				// stage.
				stageMaxCombo=0;
				
				currentScore=0;
				closing_panel_ll.setVisibility(View.GONE);
				opening_panel_ll.setVisibility(View.GONE);
				
				// Runs after the increment, so the background matches the new stage.
				pickBackground();
				
				// The first time, the constructor calls reInit and the thread starts. After that,
				// reInit alone replaces the list, which ends the old items, clears the panel and
				// sets the new stage's delay.
				if(flowerBringThread==null){
					flowerBringThread = new FlowerBringThread(); 
					flowerBringThread.start();
				}else{
					flowerBringThread.reInit();
				}
				if(bugBringThread==null){
					bugBringThread = new BugBringThread(); 
					bugBringThread.start();
				}else{
					bugBringThread.reInit();
				}
				if(specialBringThread==null){
					specialBringThread = new SpecialBringThread(); 
					specialBringThread.start();
				}else{
					specialBringThread.reInit();
				}
				
				// Each stage starts with a full magazine and no food penalties.
				bulletCount = bulletMax;
				penaltyNum=0;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						restart_bt.setText(getResources().getString(R.string.next_stage));
						currentScore_tv.setText(getResources().getString(R.string.score)+" "+currentScore);
						
					    // Initiate a generic request to load it with an ad
						adView.loadAd(new AdRequest());
					}
				});
				
				stopOpeningSound();
				startBackgroundSound();
				
				// Replacing timeThread ends any older timer, and the constructor resets
				// remainedTime to 60.
				timeThread= new TimeThread();
				timeThread.start();
			}
		});

		
		Button start_bt = ((Button)findViewById(R.id.startButton));
		start_bt.setTypeface(font);
		start_bt.setTextColor(Color.BLACK);
		start_bt.setTextSize(30);
		start_bt.setText(getResources().getString(R.string.start));
		// Starts a new game at stage 1 and clears every game and stage counter before threads
		// resume.
		start_bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				isGamePaused=false;
				stageNum=1;
				bulletCount = bulletMax;
				currentScore=0;
				gameScore=0;
				penaltyNum=0;
				stageMaxCombo=0;
				gameMaxCombo=0;
				
				opening_panel_ll.setVisibility(View.GONE);
				closing_panel_ll.setVisibility(View.GONE);
				
				pickBackground();
				
				if(flowerBringThread==null){
					flowerBringThread = new FlowerBringThread();
					flowerBringThread.start();
				}else{
					flowerBringThread.reInit();
				}
				if(bugBringThread==null){
					bugBringThread = new BugBringThread(); 
					bugBringThread.start();
				}else{
					bugBringThread.reInit();
				}
				if(specialBringThread==null){
					specialBringThread = new SpecialBringThread(); 
					specialBringThread.start();
				}else{
					specialBringThread.reInit();
				}
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {						
						currentScore_tv.setText(getResources().getString(R.string.score)+" "+currentScore);
						
					    // Initiate a generic request to load it with an ad
						adView.loadAd(new AdRequest());
					}
				});
				
				stopOpeningSound();
				startBackgroundSound();
				
				timeThread= new TimeThread();
				timeThread.start();
			}
		});
		
		resume_bt = ((Button)findViewById(R.id.resumeButton));
		resume_bt.setTypeface(font);
		resume_bt.setTextColor(Color.BLACK);
		resume_bt.setTextSize(30);
		resume_bt.setText(getResources().getString(R.string.resume));
		// Resume keeps the items on screen and the time left. It creates only the threads that are
		// missing and never calls reInit; the timer is created only when none is running.
		resume_bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				isGamePaused=false;
				
				opening_panel_ll.setVisibility(View.GONE);
				closing_panel_ll.setVisibility(View.GONE);

				if(flowerBringThread==null){
					flowerBringThread = new FlowerBringThread(); 
					flowerBringThread.start();
				}
				if(bugBringThread==null){
					bugBringThread = new BugBringThread(); 
					bugBringThread.start();
				}
				if(specialBringThread==null){
					specialBringThread = new SpecialBringThread(); 
					specialBringThread.start();
				}
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						currentScore_tv.setText(getResources().getString(R.string.score)+" "+currentScore);
						
					    // Initiate a generic request to load it with an ad
						adView.loadAd(new AdRequest());
					}
				});
				
				
				stopOpeningSound();
				startBackgroundSound();
				
				if(timeThread==null){
					timeThread= new TimeThread();
					timeThread.start();					
				}
			}
		});
		
		// After recreation a static timer may still exist, so resume is offered straight away.
		if(timeThread!=null){
			resume_bt.setVisibility(View.VISIBLE);		
		}else{
			resume_bt.setVisibility(View.GONE);		
		}

		// Must run before ARView and before any spawner, since both read the bitmap lists.
		getDrawables();
		arView = new ARView(mContext);
		ar_panel_ll = (RelativeLayout)findViewById(R.id.arPanelLL);
		flowerItem_panel_ll = (RelativeLayout)findViewById(R.id.FlowerItemPanelLL);
		bugItem_panel_ll = (RelativeLayout)findViewById(R.id.BugItemPanelLL);
		specialItem_panel_ll = (RelativeLayout)findViewById(R.id.SpecialItemPanelLL);
		
		// On first launch stageNum is still 0, which falls to the else branch and shows back10.
		pickBackground();
		
		ar_panel_ll.addView(arView);
		// MediaPlayer.create returns null when it fails; the play methods check for null before
		// starting.
		ahMP = MediaPlayer.create(mContext, R.raw.ah);
		reloadMP = MediaPlayer.create(mContext, R.raw.gunready);
		swordMP = MediaPlayer.create(mContext, R.raw.sword);
		swordEmptyMP = MediaPlayer.create(mContext, R.raw.gunempty);
		glassBrokeMPList = new ArrayList<MediaPlayer>();
		glassBrokeMPList.add(MediaPlayer.create(mContext, R.raw.glassbroke1));
		glassBrokeMPList.add(MediaPlayer.create(mContext, R.raw.glassbroke2));

		glassBrokeMPList.add(MediaPlayer.create(mContext, R.raw.glassbroke3));
		glassBrokeMPList.add(MediaPlayer.create(mContext, R.raw.glassbroke4));
		
		// ACTION_DOWN fires a shot or reloads. ACTION_MOVE and ACTION_UP end the shot and settle
		// the combo. Returning true keeps the gesture's later events coming.
		ar_panel_ll.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch(action){
				case MotionEvent.ACTION_DOWN:
					// With an empty magazine, only a tap within 120 px of the bottom-right corner
					// reloads. On a 1080x1920 screen that means x > 960 and y > 1800; any other
					// tap plays the empty sound.
					if(bulletCount <= 0){
						if(event.getX()>(metrics.widthPixels-120)&&event.getY()>(metrics.heightPixels-120)){
							bulletCount = bulletMax;
							playReloadSound();
						}else{
							playGunEmptySound();
						}						
					}else{
						// Stores the shot point for the item threads, which see it on their next
						// 15 ms tick while it stays set.
						startSwordX = event.getX();
						startSwordY = event.getY();
						bulletCount--;
						playSwordSound();
					}
					break;
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
					// The first move ends the shot, so hits can only happen between the touch-down
					// and that event. Each such event settles the combo from isThisShotHit and
					// then clears it.
					startSwordX = -1;
					startSwordY = -1;
					
					// A hit raises comboNum and, through it, both maximums. For example, hits on
					// three shots in a row give comboNum 3, and stageMaxCombo becomes 3 if it was
					// lower.
					if(isThisShotHit){
						comboNum++;
						if(stageMaxCombo<comboNum){stageMaxCombo=comboNum;}
						if(gameMaxCombo<stageMaxCombo){gameMaxCombo=stageMaxCombo;}
					}else{
						comboNum=0;						
						playGunMissSound();
					}
					isThisShotHit=false;
					break;
				}  
				return true;
			}
		});

	}
	
	/**
	 * Stages 1-9 each have their own background; any other value, including 0 and 10, uses back10.
	 */
	private void pickBackground(){
		RelativeLayout background_panel_ll = (RelativeLayout)findViewById(R.id.backgroundPanelLL);
		if(stageNum==1){background_panel_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.back1));}
		else if(stageNum==2){background_panel_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.back2));}
		else if(stageNum==3){background_panel_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.back3));}
		else if(stageNum==4){background_panel_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.back4));}
		else if(stageNum==5){background_panel_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.back5));}
		else if(stageNum==6){background_panel_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.back6));}
		else if(stageNum==7){background_panel_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.back7));}
		else if(stageNum==8){background_panel_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.back8));}
		else if(stageNum==9){background_panel_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.back9));}
		else{background_panel_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.back10));}
	}
	
	/**
	 * Plays only when not muted and when the notification stream volume is not 0.
	 */
	public void playAhSound() {
		if(!isMute){
			AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			if(volume!=0&&ahMP!=null){
				ahMP.seekTo(0);
				ahMP.start();
			}
		}
	}
	
	public void playGlassBrokeSound() {
		if(!isMute){
			// Picks one of the four glass players at random, so repeated hits vary.
			int rd = rand.nextInt(glassBrokeMPList.size());
			AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			if(volume!=0&&glassBrokeMPList.get(rd)!=null){
				glassBrokeMPList.get(rd).seekTo(0);
				glassBrokeMPList.get(rd).start();			
			}
	
		}
	}
	
	public void playGunMissSound(){
		
	}
	
	public void playReloadSound() {
		if(!isMute){
			AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
	
			// Skipped while already playing, so repeated shake events do not restart the reload
			// sound.
			if(volume!=0&&reloadMP!=null&&!reloadMP.isPlaying()){
				reloadMP.seekTo(0);
				reloadMP.start();
			}
			
		}
	}
	
	public void playSwordSound() {
		if(!isMute){
			AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
	
			if(volume!=0&&swordMP!=null){
				swordMP.seekTo(0);
				swordMP.start();
			}
			
		}
	}
	
	public void playGunEmptySound() {
		if(!isMute){
			AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
	
			if(volume!=0&&swordEmptyMP!=null){
				swordEmptyMP.seekTo(0);
				swordEmptyMP.start();
			}			
		}
	}
	
	public void startBackgroundSound(){
		
	}
	
	public void stopBackgroundSound(){
		
	}
	
	public void startOpeningSound(){
		
	}
	
	public void stopOpeningSound(){
		
	}
	
	/**
	 * Decodes every game bitmap once. The list sizes matter: rand.nextInt on the sizes picks image
	 * indexes, and the burst drawing cycles through the food list with a modulo.
	 */
	private void getDrawables(){
		bulletBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bullet_icon);
		bulletEmptyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bullet_empty);
		shootBitmapList = new ArrayList<Bitmap>();
		shootBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.shoot_icon));
		brokenGlassBitmapList = new ArrayList<Bitmap>();
		brokenGlassBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.glass1));
		brokenGlassBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.glass2));
		brokenGlassBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.glass3));
		brokenGlassBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.glass4));
		brokenGlassBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.glass5));
		brokenGlassBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.glass6));
		brokenFoodBitmapList = new ArrayList<Bitmap>();
		brokenFoodBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.food1));
		brokenFoodBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.food2));
		brokenFoodBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.food3));	
		brokenFoodBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.food4));
		brokenFoodBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.food5));
		brokenFoodBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.food6));
		brokenFoodBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.food7));
		brokenFoodBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.food8));
		brokenFoodBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.food9));
		brokenFoodBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.food10));
		

		flowerBitmapList = new ArrayList<Bitmap>();
		flowerBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b1));
		flowerBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b2));
		flowerBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b3));
		flowerBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b4));
		flowerBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b5));
		flowerBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b6));
		flowerBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b7));
		flowerBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b8));
		flowerBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b9));
		flowerBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b10));
		flowerBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b11));
		flowerBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b12));
		flowerBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b13));
		flowerBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b14));
		flowerBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b15));
		flowerBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b16));
		flowerBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b17));
		flowerBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b18));
		flowerBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b19));
		flowerBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b20));
		flowerBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b21));
		flowerBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b22));
		flowerBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b23));
		flowerBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b24));
		flowerBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b25));
		flowerBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b26));
		flowerBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b27));
		flowerBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b28));
		flowerBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b29));
		
		flowerHitBitmapList = new ArrayList<Bitmap>();	
		flowerHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b1_1));
		flowerHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b2_1));
		flowerHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b3_1));
		flowerHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b4_1));
		flowerHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b5_1));
		flowerHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b6_1));
		flowerHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b7_1));
		flowerHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b8_1));
		flowerHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b9_1));
		flowerHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b10_1));
		flowerHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b11_1));
		flowerHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b12_1));
		flowerHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b13_1));
		flowerHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b14_1));
		flowerHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b15_1));
		flowerHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b16_1));
		flowerHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b17_1));
		flowerHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b18_1));
		flowerHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b19_1));
		flowerHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b20_1));
		flowerHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b21_1));
		flowerHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b22_1));
		flowerHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b23_1));
		flowerHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b24_1));
		flowerHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b25_1));
		flowerHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b26_1));
		flowerHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b27_1));
		flowerHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b28_1));
		flowerHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.b29_1));
		
		specialBitmapList = new ArrayList<Bitmap>();	
		specialBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.bomb));

		
		bugBitmapList = new ArrayList<Bitmap>();	
		bugBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f1));
		bugBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f2));
		bugBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f3));
		bugBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f4));
		bugBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f5));
		bugBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f6));
		bugBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f7));
		bugBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f8));
		bugBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f9));
		bugBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f10));
		bugBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f11));
		bugBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f12));
		bugBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f13));
		bugBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f14));
		bugBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f15));
	
		bugHitBitmapList = new ArrayList<Bitmap>();	
		bugHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f1_1));
		bugHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f2_1));
		bugHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f3_1));
		bugHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f4_1));
		bugHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f5_1));
		bugHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f6_1));
		bugHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f7_1));
		bugHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f8_1));
		bugHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f9_1));
		bugHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f10_1));
		bugHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f11_1));
		bugHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f12_1));
		bugHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f13_1));
		bugHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f14_1));
		bugHitBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f15_1));
		
	}
	
	/**
	 * Stops sensor callbacks, which also stops redraws, and releases the wake lock. pauseGame
	 * makes the threads idle and leaves the opening panel up for the return.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if ( sensorManager != null ){
			sensorManager.unregisterListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
			sensorManager.unregisterListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
		}
		if( wakelock != null && wakelock.isHeld() ){
			wakelock.release();
		}
		pauseGame();
	}
	
	/**
	 * Re-registers at the slower UI rate and takes the wake lock again. The game stays paused
	 * until the player presses resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if ( sensorManager != null && sensorListener != null ){
			sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),SensorManager.SENSOR_DELAY_UI);
			sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_UI);
		}
    	if ( wakelock != null && !wakelock.isHeld() ){
    		wakelock.acquire();
    	}
    	startOpeningSound();
	}
	

	/**
	 * Draws the overlay: the shot flash and combo text at the last shot point, the bullet stack at
	 * the bottom-right, and an empty-gun alert.
	 */
	class ARView extends View{
		private Paint targetPaint 		= new Paint();
		private Paint corePaint 		= new Paint();
		private Paint comboPaint 		= new Paint();
		private Paint alertPaint 		= new Paint();
		private RectF rect				= new RectF();
		private int toggle=0;
		private int shoot_width;
		private int shoot_height;
		private int dejavuTime=0;
		/**
		 * Keeps the last shot point, so the flash stays in place after the touch handler resets
		 * startSwordX to -1.
		 */
		private float dejavuX=-1;
		private float dejavuY=-1;
		
		private int rn;
		
		
		public ARView(Context context) {
			super(context);
			
			corePaint.setColor(Color.WHITE);
			corePaint.setStrokeWidth(0.5f);			 

			comboPaint.setColor(Color.GREEN);
			Typeface font = Typeface.createFromAsset(getAssets(), "japanese.ttf");
			comboPaint.setTypeface(font);
			comboPaint.setTextSize(30);
			
			alertPaint.setColor(Color.RED);
			alertPaint.setTypeface(font);
			alertPaint.setTextSize(45);
			
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			
			final int height = canvas.getHeight();
			final int width = canvas.getWidth();
			
			// dejavuTime keeps the flash and combo text for 10 more frames after the shot ends. It
			// counts frames, which follow the sensor event rate, not time.
			if(startSwordX!=-1||dejavuTime>0){
				// While a shot is active, each frame sets the counter back to 10 and takes the
				// current point.
				if(startSwordX!=-1){
					dejavuTime=10;
					dejavuX = startSwordX;
					dejavuY = startSwordY;
				}
				// Picks a flash image at random and centres it on the shot point by subtracting
				// half its width and height.
				int shoot_rd = rand.nextInt(shootBitmapList.size());
				shoot_width = shootBitmapList.get(shoot_rd).getWidth();
				shoot_height = shootBitmapList.get(shoot_rd).getHeight();
				canvas.drawBitmap(shootBitmapList.get(shoot_rd), dejavuX-shoot_width/2, dejavuY-shoot_height/2, null);
				// Combo text appears only from 2 in a row upward.
				if(comboNum>1){
					canvas.drawText(comboNum+" combo", dejavuX, dejavuY, comboPaint);
				}
				dejavuTime--;
			}
			
			// Each bullet is a 68 px wide, 24 px tall slot, stacked upward from the bottom-right.
			// With 3 bullets the tops are at height-24, height-48 and height-72.
			for(int i=0;i<bulletCount;i++){
				RectF bullet_rect = new RectF();
				bullet_rect.top = height-24-i*24;
				bullet_rect.bottom = height-i*24;
				bullet_rect.right = width;
				bullet_rect.left = width-68;
				canvas.drawBitmap(bulletBitmap, null, bullet_rect, null);
			}
			if(bulletCount==0){
				canvas.drawBitmap(bulletEmptyBitmap, metrics.widthPixels-100, metrics.heightPixels-100, null);
				canvas.drawText("Shake up and down to reload the gun!", 30, height/2, alertPaint);
			}

		}
		
		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
		}
	}
	
	/**
	 * Spawns food items for the current stage. The wait falls from 5000 ms at stage 1 to 400 ms at
	 * stage 10, and a stage outside 1-10 leaves delay as it was.
	 */
	class BugBringThread extends Thread{
		int rd;
		int delay;
		public BugBringThread(){
			reInit();
		}
		
		public void reInit(){
			// Replacing the list ends every food item of the previous stage, since each item
			// compares its own list with this field. removeAllViews clears what they drew; callers
			// run this from button handlers on the UI thread.
			bugItemList = new ArrayList<BugItem>();
			bugItem_panel_ll.removeAllViews();
			if(stageNum==1){delay=5000;}
			else if(stageNum==2){delay=4000;}
			else if(stageNum==3){delay=3000;}
			else if(stageNum==4){delay=2000;}
			else if(stageNum==5){delay=1000;}
			else if(stageNum==6){delay=800;}
			else if(stageNum==7){delay=700;}
			else if(stageNum==8){delay=600;}
			else if(stageNum==9){delay=500;}
			else if(stageNum==10){delay=400;}
		}
		/**
		 * Loops for the life of the process, waking every delay ms. A spawn happens only while
		 * unpaused and while at most 4 food items are listed, so up to 5 can be alive.
		 */
		public void run(){
			while(true){
				try { Thread.sleep(delay); } catch (InterruptedException e) {}
				if(!isGamePaused&&(bugItemList.size()<=4)&&bugItemList!=null){
					final BugItem bugItem = new BugItem();
					// The item thread starts at once, but its view is attached and listed on the
					// UI thread, because views may only be added there.
					bugItem.start();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bugItem_panel_ll.addView(bugItem.itemView);
							bugItemList.add(bugItem);
						}
					});
				}
			}
		}
		
	}
	/**
	 * One thread per food item. It moves the item every 15 ms, hit-tests it against the shot
	 * point, and after a hit animates its burst until a timeout.
	 */
	class BugItem extends Thread{
		/**
		 * Half the side of the square hit box: a shot hits when both |dx| and |dy| are under 40
		 * px.
		 */
		public int diameter = 40;
		public BugItemView itemView = new BugItemView(mContext);
		/**
		 * The heading in degrees. Each tick moves lng by velocity times the sine, and lat by minus
		 * velocity times the cosine, of this angle after MyUtil.translate_setha and
		 * MyUtil.deg2rad.
		 */
		public float setha;
		// The list of the stage this item was made for; the item ends once reInit replaces it.
		final private ArrayList<BugItem> list = bugItemList;
		/**
		 * The number of 15 ms ticks the burst runs after a hit. 100 ticks give at least 1.5 s, not
		 * counting paused time.
		 */
		private int timeOutCountAfterHit;

		public BugItem(){
			initialize();
		}
		
		private void initialize(){
			itemView.isHit = false;

			timeOutCountAfterHit = 100;
			// Draws the index from the hit list's size, and the same index picks from
			// bugBitmapList; both have 15 entries.
			itemView.bitmapIdx = rand.nextInt(bugHitBitmapList.size());
			getType1();
		}
		private void getType1(){
			// Starts on the top edge, in the middle half of the width. On a 1080 px screen that is
			// x from 270 to 809, with a heading of 160 to 199 degrees.
			itemView.lng = metrics.widthPixels/4+rand.nextInt(metrics.widthPixels/2);
			itemView.lat = 0;
			itemView.velocity = 2;
			setha = rand.nextInt(40)+160;
			itemView.spinDegree = rand.nextInt(360);
			// spinUnit is -5 to 5 degrees per step. The helper thread adds 0.5 to velocity and
			// spinUnit to the spin 70 times, 50 ms apart, so the speed grows from 2 to 37 over
			// about 3.5 s.
			final float spinUnit = rand.nextInt(11)-5;
			new Thread(){
				int target = 70;
				public void run(){
					while(target>0){
						itemView.velocity+=0.5f;
						itemView.spinDegree = (itemView.spinDegree+spinUnit)%360;
						target--;
						try { sleep(50); } catch (InterruptedException e) {}
					}
				}
			}.start();
		}

		private void getType2(){
			itemView.lng = metrics.widthPixels;
			itemView.lat = metrics.heightPixels*3/4;
			itemView.velocity = 2;
			setha = 280;
			new Thread(){
				int target = 70;
				public void run(){
					while(target>0){
						setha+=1;
						setha = (setha+360)%360;
						target--;
						try { sleep(50); } catch (InterruptedException e) {}
					}
				}
			}.start();
		}
		
		private void getType3(){
			itemView.lng = rand.nextInt(metrics.widthPixels);
			itemView.lat = 0;
			itemView.velocity = 2;
			new Thread(){
				int target = 50;
				public void run(){
					while(target>0){
						target--;
						try { sleep(50); } catch (InterruptedException e) {}
					}
				}
			}.start();
		}
		
		/**
		 * The loop ends when a new stage replaces the list, when the item moves more than 5 px off
		 * screen, or when the burst times out. While paused, neither motion nor the timeout
		 * advances.
		 */
		public void run(){
			while(list==bugItemList){
				try { Thread.sleep(15); } catch (InterruptedException e) {}
				if(isGamePaused) continue;				
				try{
					if(itemView.isHit==false){
						itemView.lng += itemView.velocity * (float)Math.sin(MyUtil.deg2rad(MyUtil.translate_setha(setha)));
						itemView.lat -= itemView.velocity * (float)Math.cos(MyUtil.deg2rad(MyUtil.translate_setha(setha)));
						if(itemView.lng < -5 || itemView.lng > metrics.widthPixels+5 || itemView.lat < -5 || itemView.lat> metrics.heightPixels+5){						
							break;
						}
						// Hits are tested only while a shot point is set.
						if(startSwordX!=-1){ 
							checkHit();
							if(itemView.isHit){
								// The burst sends 20 fragments out from the hit point at evenly
								// spaced headings (360*i/20, so i=5 gives 90) with random speeds
								// from 0 to 4.
								for(int i=0;i<itemView.hit_lng.length;i++){
									itemView.hit_lng[i] = itemView.lng;
									itemView.hit_lat[i] = itemView.lat;
									itemView.hit_setha[i] = 360*i/itemView.hit_lng.length;
									itemView.hit_velocity[i] = rand.nextInt(5);
								}
							}
						}
					}else{
						for(int i=0;i<itemView.hit_lng.length;i++){
							itemView.hit_lng[i] += itemView.hit_velocity[i] * (float)Math.sin(MyUtil.deg2rad(MyUtil.translate_setha(itemView.hit_setha[i])));
							itemView.hit_lat[i] -= itemView.hit_velocity[i] * (float)Math.cos(MyUtil.deg2rad(MyUtil.translate_setha(itemView.hit_setha[i])));
						}
						timeOutCountAfterHit--;
						if(timeOutCountAfterHit<=0){
							break;
						}
					}
				}catch(Exception e){
					Log.e("SD", e.toString());
				}
			}
			
			// Removal runs on the UI thread. If reInit has already swapped the list, removing this
			// item from the new list changes nothing.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bugItem_panel_ll.removeView(itemView);
		    		bugItemList.remove(BugItem.this);
				}
			});
		}
		/**
		 * A food hit lowers the stage score by three times the running penalty count, never below
		 * 0. From 10: the first hit gives 7, the second 1, and the third would give -8, so it
		 * becomes 0.
		 */
		private void checkHit() {
			float spotX = startSwordX;
			float spotY = startSwordY;
			if(Math.abs(itemView.lng-spotX)<diameter&&Math.abs(itemView.lat-spotY)<diameter){
				// Locks Core.class, the same lock the flower threads use for their score changes.
				synchronized(Core.class){
					penaltyNum++;
					currentScore-=(penaltyNum*3);
					if(currentScore<0){currentScore=0;}
				}
				runOnUiThread(new Runnable() {
				@Override
					public void run() {
						currentScore_tv.setText(getResources().getString(R.string.score)+" "+currentScore);
					}
				});
				// After a hit the item stops moving. The combo is broken, and the device vibrates
				// for 15 ms.
				itemView.isHit=true;
				comboNum=0;
				Vibrator v = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);   // 振動
			    v.vibrate(15);
				playAhSound();
			}
		}
	}
	
	/**
	 * Drawn on the UI thread from fields the BugItem thread writes.
	 */
	class BugItemView extends View{
		public boolean isHit = false;
		public float lng;
		public float lat;
		private float spinDegree;
		public float velocity;
		public int bitmapIdx;
		private Paint alertPaint 		= new Paint();
		
		/**
		 * 20 burst fragments, each with its own position, heading and speed.
		 */
		public float[] hit_lng = new float[20];
		public float[] hit_lat = new float[20];
		public float[] hit_setha = new float[20];
		public float[] hit_velocity = new float[20];
		
		public BugItemView(Context context) {
			super(context);
			Typeface font = Typeface.createFromAsset(getAssets(), "japanese.ttf");
			alertPaint.setColor(Color.RED);
			alertPaint.setTypeface(font);
			alertPaint.setTextSize(40);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			try{
				if(isHit){
					for(int j=0;j<hit_lat.length;j++){
						// Fragments cycle through the food images by index modulo list size;
						// fragment 12 of 10 images uses index 2.
						canvas.drawBitmap(brokenFoodBitmapList.get(j%brokenFoodBitmapList.size()), hit_lng[j], hit_lat[j], null);
					}

					// The hit image and the "No!" text stay centred where the item was struck,
					// because lng and lat stop changing after the hit.
					canvas.drawBitmap(bugHitBitmapList.get(bitmapIdx), lng-bugHitBitmapList.get(bitmapIdx).getWidth()/2,lat-bugHitBitmapList.get(bitmapIdx).getHeight()/2, null);
					canvas.drawText("No!", lng-20, lat-5, alertPaint);
					
				}else{
					// Rotates the canvas about the item's centre, so the image spins in place.
					canvas.rotate(spinDegree, lng, lat);
					canvas.drawBitmap(bugBitmapList.get(bitmapIdx), lng-bugBitmapList.get(bitmapIdx).getWidth()/2,
						lat-bugBitmapList.get(bitmapIdx).getHeight()/2, null);
				}
			}catch(Exception e){
				Log.e("SD", e.toString());
			}
		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
		}
	}
	
	/**
	 * Spawns glass items. The wait falls from 1500 ms at stage 1 to 100 ms from stage 9 on.
	 */
	class FlowerBringThread extends Thread{
		int rd;
		int delay;
		public FlowerBringThread(){
			reInit();
		}
		
		public void reInit(){
			flowerItemList = new ArrayList<FlowerItem>();
			flowerItem_panel_ll.removeAllViews();
			if(stageNum==1){delay=1500;}
			else if(stageNum==2){delay=1000;}
			else if(stageNum==3){delay=800;}
			else if(stageNum==4){delay=600;}
			else if(stageNum==5){delay=500;}
			else if(stageNum==6){delay=400;}
			else if(stageNum==7){delay=300;}
			else if(stageNum==8){delay=200;}
			else if(stageNum>=9){delay=100;}
		}
		public void run(){
			while(true){
				try { Thread.sleep(delay); } catch (InterruptedException e) {}
				// Spawns while unpaused, with at most 20 listed (so up to 21 alive), and never
				// while a bomb has frozen the glass items.
				if(!isGamePaused&&(flowerItemList.size()<=20)&&isFlowerItemStopMoving==false&&flowerItemList!=null){
					final FlowerItem flowerItem = new FlowerItem();
					flowerItem.start();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							flowerItem_panel_ll.addView(flowerItem.itemView);
							flowerItemList.add(flowerItem);
						}
					});
				}
			}
		}
		
	}
	
	/**
	 * One thread per glass item, moving it on the same 15 ms tick as the food items. A hit scores
	 * instead of costing points.
	 */
	class FlowerItem extends Thread{
		/**
		 * A 60 px half-side, so glass items are easier to hit than food or bombs at 40.
		 */
		public int diameter = 60;
		public FlowerItemView itemView = new FlowerItemView(mContext);
		final private ArrayList<FlowerItem> list = flowerItemList;
		private int timeOutCountAfterHit;
		public float setha;
		
		public FlowerItem(){
			initialize();
		}
		
	    public void initialize(){
			itemView.isHit = false;

			// 120 ticks of burst, at least 1.8 s of unpaused time.
			timeOutCountAfterHit = 120;
			itemView.bitmapIdx = rand.nextInt(flowerBitmapList.size());
			// Picks one of two arcs with equal chance: from the bottom-left or from the
			// bottom-right corner.
			int rd = rand.nextInt(2);
			if(rd==0){
				getType1();
			}else if(rd==1){
				getType2();
			}
		}
		/**
		 * Starts at the bottom-left corner with a heading of 20 to 44 degrees. The helper adds 3
		 * degrees per step for 70 steps (210 in total), so the path curves over.
		 */
		private void getType1(){
			itemView.lng = 0;
			itemView.lat = metrics.heightPixels;
			itemView.velocity = 3;
			setha = rand.nextInt(25)+20;
			itemView.spinDegree = rand.nextInt(360);
			final float spinUnit = rand.nextInt(11)-5;
			new Thread(){
				int target = 70;
				public void run(){
					while(target>0){
						setha+=3;
						itemView.spinDegree = (itemView.spinDegree+spinUnit)%360;
						setha = (setha+360)%360;
						// The speed depends on the heading: 3 at 90 degrees and 18 at 0 or 180.
						// For example, a start at 30 reaches 90 after 20 steps, and the speed
						// drops to 3 there.
						itemView.velocity = (Math.abs(90-setha)/90)*15+3;
						target--;
						try { sleep(50); } catch (InterruptedException e) {}
					}
				}
			}.start();
		}

		/**
		 * Mirrors type 1 from the bottom-right corner. The heading starts at 316 to 340 and falls
		 * by 3 per step, so 340 gives a speed of 70/90*15+3, about 14.7.
		 */
		private void getType2(){
			itemView.lng = metrics.widthPixels;
			itemView.lat = metrics.heightPixels;
			itemView.velocity = 3;
			setha = 340-rand.nextInt(25);
			itemView.spinDegree = rand.nextInt(360);
			final float spinUnit = rand.nextInt(11)-5;
			new Thread(){
				int target = 70;
				public void run(){
					while(target>0){
						setha-=3;
						// Adding 360 before % keeps the angle non-negative when the step is
						// negative, since Java's % keeps the sign of its left operand.
						itemView.spinDegree = (itemView.spinDegree+spinUnit+360)%360;
						setha = (setha+360)%360;
						itemView.velocity = (Math.abs(270-setha)/90)*15+3;
						target--;
						try { sleep(50); } catch (InterruptedException e) {}
					}
				}
			}.start();
		}
		
		private void getType3(){
			itemView.lng = rand.nextInt(metrics.widthPixels);
			itemView.lat = metrics.heightPixels;
			float temp = rand.nextInt(10);
			itemView.velocity = 2+(10/(1+temp))/5;
			if(itemView.lng<metrics.widthPixels/2){ 
				setha = 10+temp;
			}else{ 
				setha = 350-temp;
			}
			new Thread(){
				int target = rand.nextInt(70)+30;
				boolean b;
				public void run(){
					if(itemView.lng<metrics.widthPixels/2){
						b = true;
					}else{
						b = false;
					}
					while(target>0){
						if(b){
							setha += 1.5;
						}else{
							setha -= 1.5;
						}
						setha = (setha+360)%360;
						target--;
						try { sleep(50); } catch (InterruptedException e) {}
					}
				}
			}.start();
		}
		
		/**
		 * Also idles while a bomb freezes glass items. The 50 px margin lets items start exactly
		 * on the screen edge without being dropped at once.
		 */
		public void run(){
			while(list==flowerItemList){
				try { Thread.sleep(15); } catch (InterruptedException e) {}
				if(isGamePaused||isFlowerItemStopMoving) continue;			
				try{
					if(itemView.isHit==false){
						itemView.lng += itemView.velocity * (float)Math.sin(MyUtil.deg2rad(MyUtil.translate_setha(setha)));
						itemView.lat -= itemView.velocity * (float)Math.cos(MyUtil.deg2rad(MyUtil.translate_setha(setha)));
						if(itemView.lng < -50 || itemView.lng > metrics.widthPixels+50 || itemView.lat < -50 || itemView.lat> metrics.heightPixels+50){						
							break;
						}
						// While a bomb's self-explode flag is set, every moving glass item runs
						// checkHit, and so bursts, without a shot.
						if(startSwordX!=-1 || isFlowerItemSelfExplode){ 
							checkHit();
							if(itemView.isHit){
								// Marks the current shot as a hit for the combo. It also gets set
								// during a bomb explosion.
								isThisShotHit=true;
								// 30 fragments spread 12 degrees apart (360*i/30), with random
								// speeds from 0 to 4.
								for(int i=0;i<itemView.hit_lng.length;i++){
									itemView.hit_lng[i] = itemView.lng;
									itemView.hit_lat[i] = itemView.lat;
									itemView.hit_setha[i] = 360*i/itemView.hit_lng.length;
									itemView.hit_velocity[i] = rand.nextInt(5);
								}
							}
						}
					}else{
						for(int i=0;i<itemView.hit_lng.length;i++){
							itemView.hit_lng[i] += itemView.hit_velocity[i] * (float)Math.sin(MyUtil.deg2rad(MyUtil.translate_setha(itemView.hit_setha[i])));
							itemView.hit_lat[i] -= itemView.hit_velocity[i] * (float)Math.cos(MyUtil.deg2rad(MyUtil.translate_setha(itemView.hit_setha[i])));
						}
						timeOutCountAfterHit--;
						if(timeOutCountAfterHit<=0){
							break;
						}
					}
				}catch(Exception e){
					Log.e("SD", e.toString());
				}
			}
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					flowerItem_panel_ll.removeView(itemView);
		    		flowerItemList.remove(FlowerItem.this);
				}
			});
		}
		/**
		 * Adds 2 points when at least 3 shots in a row have already hit, otherwise 1. For example,
		 * comboNum 3 gives +2. Hits from a bomb explosion score too.
		 */
		private void checkHit() {
			float spotX = startSwordX;
			float spotY = startSwordY;
			if(isFlowerItemSelfExplode||(Math.abs(itemView.lng-spotX)<diameter&&Math.abs(itemView.lat-spotY)<diameter)){
				itemView.isHit=true;
				synchronized(Core.class){
					if(comboNum>=3){
						currentScore+=2;
					}else{
						currentScore++;
					}
				}
				runOnUiThread(new Runnable() {
				@Override
					public void run() {
						currentScore_tv.setText(getResources().getString(R.string.score)+" "+currentScore);
					}
				});
				playGlassBrokeSound();
			}
		}
		
	}
	
	/**
	 * Shows the spinning item until hit, then only its 30 burst fragments.
	 */
	class FlowerItemView extends View{
		public boolean isHit = false;
		public float lng;
		public float lat;
		public float spinDegree;
		public float velocity;
		public int bitmapIdx;
		public float[] hit_lng = new float[30];
		public float[] hit_lat = new float[30];
		public float[] hit_setha = new float[30];
		public float[] hit_velocity = new float[30];
		
		public FlowerItemView(Context context) {
			super(context);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			try{
				if(isHit==false){
					canvas.rotate(spinDegree, lng, lat);
					canvas.drawBitmap(flowerBitmapList.get(bitmapIdx), lng-flowerBitmapList.get(bitmapIdx).getWidth()/2,
						lat-flowerBitmapList.get(bitmapIdx).getHeight()/2, null);
				}else{
					for(int j=0;j<hit_lat.length;j++){
						// One fragment in three (j = 0, 3, 6 and so on, 10 of 30) shows the item's
						// hit image. The rest show a glass shard picked at random on every frame,
						// so the shards change from frame to frame.
						if(j%3==0){
							canvas.drawBitmap(flowerHitBitmapList.get(bitmapIdx), hit_lng[j], hit_lat[j], null);
						}else{
							canvas.drawBitmap(brokenGlassBitmapList.get(rand.nextInt(brokenGlassBitmapList.size())), hit_lng[j], hit_lat[j], null);
						}
					}
				}
			}catch(Exception e){
				Log.e("SD", e.toString());
			}
		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
		}
	}
	
	/**
	 * Spawns bombs. Stages 1-4 never do; 5-6 wait 20 s, 7-8 wait 10 s, and 9 and above wait 5 s.
	 * At most 1 bomb is listed when a new one is added.
	 */
	class SpecialBringThread extends Thread{
		int rd;
		/**
		 * Until reInit runs, the wait is 30 s.
		 */
		int delay=30000;
		boolean never;
		public SpecialBringThread(){
			reInit();
		}
		
		public void reInit(){
			specialItemList = new ArrayList<SpecialItem>();
			specialItem_panel_ll.removeAllViews();
			if(stageNum==1){never=true;delay=30000;}
			else if(stageNum==2){never=true;delay=30000;}
			else if(stageNum==3){never=true;delay=30000;}
			else if(stageNum==4){never=true;delay=30000;}
			else if(stageNum==5){never=false;delay=20000;}
			else if(stageNum==6){never=false;delay=20000;}
			else if(stageNum==7){never=false;delay=10000;}
			else if(stageNum==8){never=false;delay=10000;}
			else if(stageNum>=9){never=false;delay=5000;}
		}
		public void run(){
			while(true){
				try { Thread.sleep(delay); } catch (InterruptedException e) {}
				// The wait still runs on stages that never spawn, so reInit's new settings take
				// effect within one delay.
				if(!never&&!isGamePaused&&(specialItemList.size()<=1)&&specialItemList!=null){
					final SpecialItem specialItem = new SpecialItem();
					specialItem.start();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							specialItem_panel_ll.addView(specialItem.itemView);
							specialItemList.add(specialItem);
						}
					});
				}
			}
		}
		
	}
	/**
	 * One thread per bomb. It falls from the top like a food item, and a hit starts the
	 * freeze-then-explode sequence for all glass items.
	 */
	class SpecialItem extends Thread{
		public int diameter = 40;
		public SpecialItemView itemView = new SpecialItemView(mContext);
		public float setha;
		final private ArrayList<SpecialItem> list = specialItemList;
		private int timeOutCountAfterHit;

		public SpecialItem(){
			initialize();
		}
		
		private void initialize(){
			itemView.isHit = false;

			timeOutCountAfterHit = 100;
			itemView.bitmapIdx = rand.nextInt(specialBitmapList.size());
			getType1();
		}
		private void getType1(){
			itemView.lng = metrics.widthPixels/4+rand.nextInt(metrics.widthPixels/2);
			itemView.lat = 0;
			itemView.velocity = 2;
			setha = rand.nextInt(40)+160;
			itemView.spinDegree = rand.nextInt(360);
			final float spinUnit = rand.nextInt(11)-5;
			new Thread(){
				int target = 70;
				public void run(){
					while(target>0){
						// Speeds up more slowly than a food item: 0.2 per step for 70 steps takes
						// velocity from 2 to 16.
						itemView.velocity+=0.2f;
						itemView.spinDegree = (itemView.spinDegree+spinUnit)%360;
						target--;
						try { sleep(50); } catch (InterruptedException e) {}
					}
				}
			}.start();
		}

		
		/**
		 * Ends when the list is replaced, the bomb moves more than 5 px off screen, or its hit
		 * sequence finishes.
		 */
		public void run(){
			while(list==specialItemList){
				try { Thread.sleep(15); } catch (InterruptedException e) {}
				if(isGamePaused) continue;				
				try{
					if(itemView.isHit==false){
						itemView.lng += itemView.velocity * (float)Math.sin(MyUtil.deg2rad(MyUtil.translate_setha(setha)));
						itemView.lat -= itemView.velocity * (float)Math.cos(MyUtil.deg2rad(MyUtil.translate_setha(setha)));
						if(itemView.lng < -5 || itemView.lng > metrics.widthPixels+5 || itemView.lat < -5 || itemView.lat> metrics.heightPixels+5){						
							break;
						}
						if(startSwordX!=-1){ 
							checkHit();
							if(itemView.isHit){
								// a bomb hit freezes the bottles, then blows them all up
								isFlowerItemStopMoving = true;
								// These sleeps run on the bomb's own thread, so the sequence lasts
								// 1 s of freeze and then 2 s of explosion. Glass items spawned
								// during those 2 s burst as soon as they move.
								try{ sleep(1000); }catch(InterruptedException e){}
								isFlowerItemSelfExplode = true;
								isFlowerItemStopMoving = false;
								try{ sleep(2000); }catch(InterruptedException e){}
								isFlowerItemSelfExplode = false;
								break;
							}
						}
					}
				}catch(Exception e){
					Log.e("SD", e.toString());
				}
			}
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					specialItem_panel_ll.removeView(itemView);
		    		specialItemList.remove(SpecialItem.this);
				}
			});
		}
		/**
		 * A bomb hit only sets isHit; it changes neither the score nor the combo, and plays no
		 * sound.
		 */
		private void checkHit() {
			float spotX = startSwordX;
			float spotY = startSwordY;
			if(Math.abs(itemView.lng-spotX)<diameter&&Math.abs(itemView.lat-spotY)<diameter){
				itemView.isHit=true;
			}
		}
	}
	
	/**
	 * Draws the bomb only until it is hit, so it disappears as soon as the sequence begins.
	 */
	class SpecialItemView extends View{
		public boolean isHit = false;
		public float lng;
		public float lat;
		private float spinDegree;
		public float velocity;
		public int bitmapIdx;
		public float[] hit_lng = new float[20];
		public float[] hit_lat = new float[20];
		public float[] hit_setha = new float[20];
		public float[] hit_velocity = new float[20];
		
		public SpecialItemView(Context context) {
			super(context);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			try{
				if(isHit==false){
					canvas.rotate(spinDegree, lng, lat);
					canvas.drawBitmap(specialBitmapList.get(bitmapIdx), lng-specialBitmapList.get(bitmapIdx).getWidth()/2,lat-specialBitmapList.get(bitmapIdx).getHeight()/2, null);
				}
			}catch(Exception e){
				Log.e("SD", e.toString());
			}
		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
		}
	}
	
	class SwordTraceItem extends Thread{
		public float lng;
		public float lat;
		public float width=20;
		
		public SwordTraceItem(float lng_p, float lat_p){
			lng=lng_p;
			lat=lat_p;
		}
		
		public void run(){
			while(true){
				if(width<=0){break;}
				try { Thread.sleep(15); } catch (InterruptedException e) {}
				width--;
			}
		}
	}
	
	
	/**
	 * Counts one stage down from 60 seconds and then shows the result panel.
	 */
	class TimeThread extends Thread{
		public TimeThread(){
			// Runs on the creating thread (the UI thread, from the button handlers) and posts the
			// first time text.
			remainedTime=60;
			runOnUiThread(new Runnable() {
			@Override
				public void run() {
					remainedTime_tv.setText(getResources().getString(R.string.time)+" "+remainedTime);
				}
			});
		}
		public void run(){
			// Start and the restart button put a new timer in timeThread; the one it replaces ends.
			while(timeThread==this){
				// Clearing timeThread hides resume on the next pause, and pausing makes every
				// spawner and item idle behind the result panel.
				if(remainedTime<=0){
					timeThread=null;
					isGamePaused=true;				
					stopBackgroundSound();
					startOpeningSound();
					// Pass means reaching the stage target. For example, 52 points on stage 4
					// (target 50) passes and adds 52 to gameScore.
					int targetScore = getTargetScore(stageNum);
					String msg;
					
					if(currentScore>=targetScore){
						gameScore += currentScore;
						msg = "Stage : "+stageNum+"\n";
						msg += "Max combo: "+stageMaxCombo+"\n";
						msg += "Stage score: "+currentScore+"\n";
						msg += "     PASS     ";
						// On stage 10 a summary of the whole game replaces the stage message.
						if(stageNum==10){
							msg = "Congratulation! \n\n";
							msg += "You just finished all stages\n";
							msg += "Total score : "+gameScore+"\n";
							msg += "Max combos : "+gameMaxCombo;
						}
						final String f_msg = msg;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								closing_panel_ll.setVisibility(View.VISIBLE);
								finalResult_tv.setText(f_msg);
								if(stageNum==10){
									restart_bt.setText(getResources().getString(R.string.replay));
									gameMaxCombo = 0;
									// the restart button advances the stage, so replay begins at stage 1
									stageNum = 0;
									// Clears the game totals so the replay starts from zero.
									gameScore = 0;
								}
							}
						});
					}else{
						msg = "Stage : "+stageNum+"\n";
						msg += "Max combo: "+stageMaxCombo+"\n";
						msg+= "Stage score: "+currentScore+"\n";
						msg+= "Target score: "+targetScore+"\n";
						msg+= "     FAIL     ";
						final String f_msg = msg;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								closing_panel_ll.setVisibility(View.VISIBLE);
								finalResult_tv.setText(f_msg);
								restart_bt.setText(getResources().getString(R.string.retry));
								// Lowering the stage here makes the restart button's increment
								// replay the same stage, now labelled retry.
								stageNum--;
							}
						});
					}
					
					break;
				}
				// Sleeps a second, then skips the tick while paused or after being replaced. That
				// keeps a stale timer from counting down a newer stage's remainedTime.
				try { Thread.sleep(1000); } catch (InterruptedException e) {}
				if(isGamePaused||timeThread!=this) continue;
				remainedTime--;				
				runOnUiThread(new Runnable() {
				@Override
					public void run() {
						remainedTime_tv.setText(getResources().getString(R.string.time)+" "+remainedTime);
					} 
				});
			}
		}
	}
		
}
