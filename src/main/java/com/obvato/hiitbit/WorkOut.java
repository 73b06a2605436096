/*
 * Runs a timed interval workout screen. The intent gives the number of pods, the work seconds and
 * the rest seconds, and sets per exercise are fixed at two. Each pod shows three exercises from a
 * shared list, at indexes podCounter*3 to podCounter*3+2. Play starts one work countdown, and all
 * four CounterClass timers share the same onTick and onFinish, so each finish reads the shared
 * counters and flags to choose the next phase (work, rest, pod rest or end) and starts its timer.
 * Taps on an exercise go through a GestureDetector to open its detail dialog, an overlay shows
 * instructions, and interstitial ads show at pod rests and at the end.
 */
package com.obvato.hiitbit;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WorkOut extends AppCompatActivity implements GestureDetector.OnGestureListener, ViewExerciseDialog.ViewExerciseDialogListener, WorkoutOver.WorkoutOverListener {
	private static final String DEBUG_TAG = "Gestures";
	GestureDetector gestureScanner;
	Button btPlay, btStop;
	TextView timerTextView;
	TextView podsTextView;
	TextView setsTextView;
	TextView exercise_display_1;
	TextView exercise_display_2;
	TextView exercise_display_3;
	MediaPlayer workout_sound;
	MediaPlayer rest_sound;
	ProgressBar pbTime;
	ProgressBar pbSets;
	ProgressBar pbPods;
	ImageView exercise_picture_1;
	ImageView exercise_picture_2;
	ImageView exercise_picture_3;
	LinearLayout ll_ex_1;
	LinearLayout ll_ex_2;
	LinearLayout ll_ex_3;
	RelativeLayout topLevelLayout;
	ImageView instructionImages;
	/**
	 * Set when the last pod is done; the next timer finish then shows the end dialog instead of
	 * starting another countdown.
	 */
	boolean isFinished = false;
	/**
	 * Set true by SetStart and never cleared here; while false, a fling clears isFirstFlicked.
	 */
	boolean lockSwipeGuesture = false;
	/**
	 * Armed by the slot touch listeners and cleared by onSingleTapUp, so one tap opens one dialog.
	 */
	boolean isFirstFlicked;
	/**
	 * True while the 60-second pod rest runs, so the finish of that rest skips checkWorkout
	 * because podRest has already reset the counters.
	 */
	boolean PODRestTime = false;
	/**
	 * timer runs work, rester runs normal rest, PODSrester runs the 60-second pod rest and
	 * pausedTimer resumes whatever was paused.
	 */
	CounterClass timer;
	CounterClass rester;
	CounterClass PODSrester;
	CounterClass pausedTimer;
	/**
	 * The plain values are the configured ones; the *Workout copies are the running counts that
	 * onFinish changes.
	 */
	int intTime;
	int intTimeWorkout;
	int intPods;
	int intPodsWorkout;
	int intSets = 2;
	int intSetsWorkout;
	int intRest;
	int intRestWorkout;
	/**
	 * Whether the current pod's three exercises have already been repeated once.
	 */
	boolean isRepeat = false;
	/**
	 * Set by the second back press so that any timer finish still delivered does nothing.
	 */
	boolean isCancelled = false;
	boolean isStarted = false;
	boolean isPause = false;
	/**
	 * When true, the next touch or click on a guarded control only clears this flag, swallowing
	 * the tap that follows the instructions overlay.
	 */
	boolean isFirstTap = false;
	private ImageButton infoButton;
	List<Exercise> currentExerciseList = new ArrayList<Exercise>();
	int touchedSlot;
	/**
	 * Never reset, so every back press after the first one exits.
	 */
	int btnBackPressCounter = 0;
	/**
	 * 0-based index of the current pod, used to pick its three exercises from the list.
	 */
	int podCounter;
	/**
	 * True during a work countdown; in onFinish it tells which phase just ended.
	 */
	private boolean isWorkingOut = true;
	/**
	 * 1-based exercise of the current pod that is running (1 to 3).
	 */
	private int exerciseNumber = 1;
	/**
	 * Which instruction page the next touch on the overlay shows.
	 */
	private int instructionsCount = 0;
	/**
	 * Becomes 1 once the pod's exercises have been repeated, and returns to 0 at each pod rest.
	 */
	private int loopCount = 0;
	String search;
	private InterstitialAd mInterstitialAd;




	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workout);
		Intent mIntent = getIntent();
		// Defaults apply when the caller leaves an extra out: 3 pods, 60 seconds of work, 60
		// seconds of rest.
		intPods = mIntent.getIntExtra("PODS", 3);
		intTime = mIntent.getIntExtra("TIME", 60);
		intRest = mIntent.getIntExtra("REST", 60);
		search = mIntent.getStringExtra("SEARCH");

		// Loaded at once so that isLoaded can already be true at the first pod rest.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);

		podCounter = 0;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The list must hold at least three entries per pod, because DisplayExercises and the
		// dialog index into it and List.get throws on a missing index.
		currentExerciseList = ExerciseListVars.get();

		gestureScanner = new GestureDetector(this);
		rest_sound = MediaPlayer.create(this, R.raw.hiitbitrestsound);
		rest_sound.setLooping(false);
		workout_sound = MediaPlayer.create(this, R.raw.hiitbitgosound);
		workout_sound.setLooping(false);
		timerTextView = (TextView) findViewById(R.id.txt_timer_value);
		podsTextView = (TextView) findViewById(R.id.txt_pods_value);
		setsTextView = (TextView) findViewById(R.id.txt_sets_value);
		exercise_display_1 = (TextView) findViewById(R.id.lb_ex1);
		exercise_display_2 = (TextView) findViewById(R.id.lb_ex2);
		exercise_display_3 = (TextView) findViewById(R.id.lb_ex3);
		exercise_picture_1 = (ImageView) findViewById(R.id.ex_pic_1);
		exercise_picture_2 = (ImageView) findViewById(R.id.ex_pic_2);
		exercise_picture_3 = (ImageView) findViewById(R.id.ex_pic_3);
		ll_ex_1 = (LinearLayout) findViewById(R.id.ll_1);
		ll_ex_2 = (LinearLayout) findViewById(R.id.ll_2);
		ll_ex_3 = (LinearLayout) findViewById(R.id.ll_3);
		// Weight 0.97 against the others' 1 marks slot 1 as the current one before the start;
		// ChangeWorkout uses the same weights.
		LinearLayout.LayoutParams focusWeight = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.97f);
		ll_ex_1.setLayoutParams(focusWeight);
		ll_ex_1.setBackgroundColor(getResources().getColor(R.color.baseLightGreen));
		pbTime = (ProgressBar) findViewById(R.id.pb_time);
		pbSets = (ProgressBar) findViewById(R.id.pb_sets);
		pbPods = (ProgressBar) findViewById(R.id.pb_pods);
		DisplayExercises();
		// While isFirstTap is set, the touch only clears it and returns false, so the detector
		// never sees it; otherwise the event goes to the detector, whose onSingleTapUp opens the
		// dialog for this slot.
		exercise_display_1.setOnTouchListener(new View.OnTouchListener() {

			@Override

			public boolean onTouch(View view, MotionEvent motionEvent) {
				boolean ret = false;
				if (!isFirstTap) {
					// The touch listeners store the touched 0-based slot (0 to 2) in touchedSlot for
					// onSingleTapUp; exerciseNumber stays the running workout's exercise (1 to 3).
					touchedSlot = 0;
					isFirstFlicked = true;
					ret = gestureScanner.onTouchEvent(motionEvent);
				} else {
					isFirstTap = false;
				}
				return ret;

			}

		});


		exercise_display_2.setOnTouchListener(new View.OnTouchListener() {

			@Override

			public boolean onTouch(View view, MotionEvent motionEvent) {
				boolean ret = false;
				if (!isFirstTap) {
					touchedSlot = 1;
					isFirstFlicked = true;
					ret = gestureScanner.onTouchEvent(motionEvent);
				} else {
					isFirstTap = false;
				}
				return ret;

			}

		});

		exercise_display_3.setOnTouchListener(new View.OnTouchListener() {

			@Override

			public boolean onTouch(View view, MotionEvent motionEvent) {
				boolean ret = false;
				if (!isFirstTap) {
					touchedSlot = 2;
					isFirstFlicked = true;
					ret = gestureScanner.onTouchEvent(motionEvent);
				} else {
					isFirstTap = false;
				}
				return ret;
			}

		});

		// The pictures share the slot numbers of the names above them.
		exercise_picture_1.setOnTouchListener(new View.OnTouchListener() {

			@Override

			public boolean onTouch(View view, MotionEvent motionEvent) {
				boolean ret = false;
				if (!isFirstTap) {
					touchedSlot = 0;
					isFirstFlicked = true;
					ret = gestureScanner.onTouchEvent(motionEvent);
				} else {
					isFirstTap = false;
				}
				return ret;

			}

		});


		exercise_picture_2.setOnTouchListener(new View.OnTouchListener() {

			@Override

			public boolean onTouch(View view, MotionEvent motionEvent) {
				boolean ret = false;
				if (!isFirstTap) {
					touchedSlot = 1;
					isFirstFlicked = true;
					ret = gestureScanner.onTouchEvent(motionEvent);
				} else {
					isFirstTap = false;
				}
				return ret;

			}

		});

		exercise_picture_3.setOnTouchListener(new View.OnTouchListener() {

			@Override

			public boolean onTouch(View view, MotionEvent motionEvent) {
				boolean ret = false;
				if (!isFirstTap) {
					touchedSlot = 2;
					isFirstFlicked = true;
					ret = gestureScanner.onTouchEvent(motionEvent);
				} else {
					isFirstTap = false;
				}
				return ret;
			}

		});


		timerTextView.setText(String.valueOf(intTime));
		podsTextView.setText(String.valueOf(intPods));
		setsTextView.setText(String.valueOf(intSets));
		// Lengths are in milliseconds with a tick every second, so TIME 45 gives 45000.
		timer = new CounterClass(intTime * 1000, 1000);
		rester = new CounterClass(intRest * 1000, 1000);
		PODSrester = new CounterClass(60000, 1000);
		// Built here only so the cancel calls in stop, back, Pause and onDestroy have an object;
		// Pause replaces it before it is ever started.
		pausedTimer = new CounterClass(pbTime.getProgress() * 1000, 1000);
		pbTime.setMax(intTime);
		pbTime.setProgress(intTime);
		// A full turn about the point (150,150) of the bar; setFillAfter keeps the final
		// transform.
		RotateAnimation an = new RotateAnimation(0, 360, 150, 150);
		an.setFillAfter(true);
		pbTime.startAnimation(an);
		pbPods.setMax(intPods);
		pbPods.setProgress(intPods);
		RotateAnimation anPods = new RotateAnimation(0, 360, 150, 150);
		anPods.setFillAfter(true);
		pbPods.startAnimation(anPods);
		pbSets.setMax(intSets);
		pbSets.setProgress(intSets);
		RotateAnimation anSets = new RotateAnimation(0, 360, 150, 150);
		anSets.setFillAfter(true);
		pbSets.startAnimation(anSets);
		btPlay = (Button) findViewById(R.id.bt_play);
		// The first press starts the workout; later presses go to Pause, which toggles between
		// pausing and resuming.
		btPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isFirstTap) {
					if (!isStarted) {
						SetStart();
					} else {
						Pause();
					}
				} else {
					isFirstTap = false;
				}
			}
		});
		btStop = (Button) findViewById(R.id.bt_stop);
		// Cancels all four countdowns and opens the main screen without calling finish on this
		// one.
		btStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isFirstTap) {
					timer.cancel();
					rester.cancel();
					pausedTimer.cancel();
					PODSrester.cancel();
					Intent intentMain = new Intent(WorkOut.this, MainActivity.class);
					WorkOut.this.startActivity(intentMain);
				} else {
					isFirstTap = false;
				}
			}
		});
		topLevelLayout = (RelativeLayout) findViewById(R.id.top_layout);

		// isFirstTime returns true when the app has run before, so the overlay is hidden; on the
		// first run it stays visible.
		if (isFirstTime()) {
			topLevelLayout.setVisibility(RelativeLayout.INVISIBLE);

		}
		infoButton = (ImageButton) findViewById(R.id.bt_info);
		infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (topLevelLayout.getVisibility() == RelativeLayout.INVISIBLE) {
					topLevelLayout.setVisibility(RelativeLayout.VISIBLE);
					isFirstTap = true;
					DisableEnableView(false);
					isPause = false;
					// isPause is cleared first so Pause always takes its pausing branch and
					// cancels every timer, even when already paused.
					Pause();
					// The count becomes 1, so the first touch on the overlay shows page 2 and the
					// next one hides it.
					instructionsCount++;
				} else {

					topLevelLayout.setVisibility(RelativeLayout.INVISIBLE);
					DisableEnableView(true);
					instructionsCount = 0;
				}

			}
		});

		// Replaces the listener isFirstTime may have set, so on the first run the overlay also
		// steps through pages rather than just hiding.
		topLevelLayout.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				instructionsCount = manageInstructions(instructionsCount);
				return false;
			}
		});

		// A fresh ad is requested after each close so the next isLoaded check can succeed.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				AdRequest adRequest = new AdRequest.Builder().build();
				mInterstitialAd.loadAd(adRequest);
			}
		});
	}

	/**
	 * Returns the stored RanBefore flag as it was before the call, so true means an earlier run.
	 * On the first run it commits true synchronously, shows the overlay and gives it a
	 * hide-on-touch listener, which onCreate then replaces.
	 */
	private boolean isFirstTime()
	{
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		boolean ranBefore = preferences.getBoolean("RanBefore", false);
		if (!ranBefore) {
			// first time
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("RanBefore", true);
			editor.commit();

			topLevelLayout.setVisibility(RelativeLayout.VISIBLE);
			topLevelLayout.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					topLevelLayout.setVisibility(RelativeLayout.INVISIBLE);
					return false;
				}
			});
		}
		return ranBefore;
	}


	/**
	 * The info button is not in this list, so it can still close the overlay while the rest is
	 * disabled.
	 */
	private void DisableEnableView(boolean enable) {
		exercise_picture_1.setEnabled(enable);
		exercise_picture_2.setEnabled(enable);
		exercise_picture_3.setEnabled(enable);
		exercise_display_1.setEnabled(enable);
		exercise_display_2.setEnabled(enable);
		exercise_display_3.setEnabled(enable);
		btPlay.setEnabled(enable);
		btStop.setEnabled(enable);
	}

	/**
	 * Pages 0 and 1 show the two instruction pictures, keep the controls disabled and return
	 * count+1; any other count hides the overlay, re-enables the controls, sets isFirstTap and
	 * returns 0. Traced: 0 shows page 1 and returns 1, 1 shows page 2 and returns 2, and 2 hides
	 * and returns 0.
	 */
	private int manageInstructions(int instructCount) {
		// Decoded up front so instructImage is never unset; the hiding branch still puts this
		// page-1 image into the hidden view.
		Bitmap instructImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.instructions_workout_pt1);
		switch (instructCount) {
			case 0:
				instructImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.instructions_workout_pt1);
				DisableEnableView(false);
				instructCount++;
				break;
			case 1:
				instructImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.instructions_workout_pt2);
				DisableEnableView(false);
				instructCount++;
				break;
			default:
				topLevelLayout.setVisibility(RelativeLayout.INVISIBLE);
				DisableEnableView(true);
				instructCount = 0;
				isFirstTap = true;
				break;
		}

		instructionImages = (ImageView) topLevelLayout.findViewById(R.id.ivInstruction);
		instructionImages.setImageBitmap(instructImage);
		return instructCount;
	}

	/**
	 * exNo is the absolute list index, not the slot.
	 */
	private void SetImage(ImageView im, int exNo) {
		String strOrigPicture = currentExerciseList.get(exNo)._picture.toString();
		//convert from base 64 to bitmap
		ConvertBIT(im, strOrigPicture);
	}

	/**
	 * The picture is stored as Base64 text; decodeByteArray returns null for bytes that are not an
	 * image, which leaves the view empty.
	 */
	private void ConvertBIT(ImageView im, String newPic) {
		byte[] decodedString = Base64.decode(newPic, Base64.DEFAULT);
		Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		im.setImageBitmap(decodedByte);
	}

	/**
	 * Copies the configured values into the running counters so that later decrements leave the
	 * originals intact for resets; only the work timer is started here.
	 */
	private void SetStart() {
		intPodsWorkout = intPods;
		intRestWorkout = intRest;
		intSetsWorkout = intSets;
		intTimeWorkout = intTime;
		lockSwipeGuesture = true;
		isStarted = true;
		isPause = false;
		touchedSlot = 0;
		exerciseNumber = 1;
		btPlay.setText("PAUSE");
		timer.start();
	}

	/**
	 * The resume branch builds a new countdown from the bar's whole seconds as last set by onTick,
	 * e.g. progress 17 gives 17000 ms. isWorkingOut and the other flags are untouched, so the
	 * resumed timer's finish continues the phase that was paused.
	 */
	private void Pause() {
		if (!isPause) {
			timer.cancel();
			rester.cancel();
			pausedTimer.cancel();
			PODSrester.cancel();
			isPause = true;
			btPlay.setText("START");
		} else {
			pausedTimer = new CounterClass(pbTime.getProgress() * 1000, 1000);
			isPause = false;
			btPlay.setText("PAUSE");
			pausedTimer.start();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check ignores the auto-repeats of a held key. super is never called, so
		// the first press does not close the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			btnBackPressCounter++;
			if (btnBackPressCounter == 1) {
				Toast.makeText(getBaseContext(), "Click Back once again to EXIT", Toast.LENGTH_SHORT).show();
			} else {
				isCancelled = true;
				rester.cancel();
				timer.cancel();
				pausedTimer.cancel();
				finish();
			}

		}
		return false;
	}

	/**
	 * Shows the current pod's entries, e.g. podCounter 2 shows indexes 6, 7 and 8.
	 */
	private void DisplayExercises() {
		//show the names and pictures of the current pod's three exercises
		String displayName;
		int exeNumber;
		exeNumber = (podCounter * 3);
		displayName = currentExerciseList.get(exeNumber)._name.toString();
		exercise_display_1.setText(displayName);
		exeNumber++;
		displayName = currentExerciseList.get(exeNumber)._name.toString();
		exercise_display_2.setText(displayName);
		exeNumber++;
		displayName = currentExerciseList.get(exeNumber)._name.toString();
		exercise_display_3.setText(displayName);

		SetImage(exercise_picture_1, (podCounter * 3));
		SetImage(exercise_picture_2, (podCounter * 3) + 1);
		SetImage(exercise_picture_3, (podCounter * 3) + 2);
	}

	/**
	 * Touches that reach the activity itself are fed to the same detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		return gestureScanner.onTouchEvent(me);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * The dialog opens only when a slot listener has armed isFirstFlicked.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		if (isFirstFlicked) {


			ViewExerciseDialog viewExerciseDialog;
			int exeNumber;
			// touchedSlot is the 0-based slot of the touched view, so podCounter 1 and
			// slot 2 give index 5.
			exeNumber = (podCounter * 3) + touchedSlot;
			viewExerciseDialog = ViewExerciseDialog.newInstance(currentExerciseList.get(exeNumber)._body.toString(),
					currentExerciseList.get(exeNumber)._name.toString(),
					currentExerciseList.get(exeNumber)._equipment.toString(),
					currentExerciseList.get(exeNumber)._description.toString(),
					currentExerciseList.get(exeNumber)._variation.toString(),
					currentExerciseList.get(exeNumber)._picture.toString());
			// The same tag is used for the end-of-workout dialog.
			viewExerciseDialog.show(getFragmentManager(), "ADDING NOW");

			isFirstFlicked = false;
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
	                        float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * Before the start, a fling clears isFirstFlicked; after SetStart locks swipes, the flag is
	 * left as it is.
	 */
	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2,
	                       float velocityX, float velocityY) {

		if (!lockSwipeGuesture) {
			if (isFirstFlicked) {
				isFirstFlicked = false;
			}
		}

		return false;
	}

	@Override
	public void onViewButtonClick(DialogFragment dialog) {
	}

	@Override
	protected void onDestroy() {
		// The countdowns would go on driving this screen after it is gone.
		timer.cancel();
		rester.cancel();
		pausedTimer.cancel();
		PODSrester.cancel();
		// The players are released only after the timers are cancelled, so no later tick can call
		// start on a released player.
		workout_sound.release();
		rest_sound.release();
		super.onDestroy();
	}




	/**
	 * An inner class, so its callbacks can read and change the activity's fields; all four timers
	 * share this logic.
	 */
	public class CounterClass extends CountDownTimer {
		public CounterClass(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		public void onTick(long millisUntilFinished) {

			// toSeconds truncates, so 3999 ms shows as 3, which is also the tick that plays the
			// sound.
			String seconds = String.format("%d", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));

			pbTime.setProgress(Integer.parseInt(seconds));
			timerTextView.setText(seconds);

			//play one sound 3 seconds before the end of timer
			if (Integer.parseInt(seconds) == 3) {
				if (!isWorkingOut) {
					workout_sound.start();
					workout_sound.setLooping(false);
				} else {
					rest_sound.start();
					rest_sound.setLooping(false);
				}
			}

		}


		/**
		 * Runs the phase machine. After a work phase it starts a rest, or goes to podRest after
		 * the pod's final set. After a rest it either repeats the pod once, moves to a pod rest,
		 * or advances sets and exercises through checkWorkout and starts work. Once isFinished is
		 * set, the next finish shows the ad and the WorkoutOver dialog instead.
		 */
		@Override
		public void onFinish() {
			Runtime.getRuntime().gc();
			System.gc();
			TextView lb;
			if (!isCancelled) {
				if (!isFinished) {
					String label = "TIME";
					if (!isWorkingOut) {

						// A rest after exercise 3's last set: the first time (isRepeat false), the
						// same three exercises start again at exercise 1 with full sets and
						// loopCount becomes 1; otherwise podRest takes over.
						if (exerciseNumber > 2 && intSetsWorkout == 1) {
							if (!isRepeat) {
								isRepeat = true;
								TextView lbsets;
								lbsets = (TextView) findViewById(R.id.txt_sets_value);
								intSetsWorkout = intSets;
								exerciseNumber = 1;
								DisplayExercises();
								pbSets.setProgress(intSets);
								loopCount++;
								pbPods.setProgress(intPodsWorkout);
								lbsets.setText(String.valueOf(intSetsWorkout));

								lb = (TextView) findViewById(R.id.txt_pods_value);
								lb.setText(String.valueOf(intPodsWorkout));

								ChangeWorkout();

								PODRestTime = false;
								isWorkingOut = true;
								timerTextView.setText(String.valueOf(intTime));
								pbTime.setMax(intTime);
								timer.start();

							} else {
								label = podRest();
							}
						} else {

							// After a pod rest, podRest has already reset the sets and exercise,
							// so only the flag is cleared; after a normal rest, checkWorkout
							// counts down a set or moves on.
							if (!PODRestTime) {

								checkWorkout();
							} else {
								PODRestTime = false;
							}
							label = "TIME";
							isWorkingOut = true;
							pbTime.setMax(intTime);
							pbTime.setProgress(intTime);
							timerTextView.setText(String.valueOf(intTime));
							timer.start();
						}
					} else {
						// The last set of exercise 3 in the repeated round (loopCount 1) goes
						// straight to podRest with no normal rest. isWorkingOut is cleared so the
						// pod rest's finish takes the rest path.
						if (exerciseNumber == 3 && loopCount == 1 && intSetsWorkout <= 1) {
							isWorkingOut = false;
							//showing ad here
							label = podRest();
						} else {
							label = "REST";
							isWorkingOut = false;
							pbTime.setMax(intRest);
							pbTime.setProgress(intRest);
							timerTextView.setText(String.valueOf(intRest));
							rester.start();
						}
					}
					// The label names the phase that has just started.
					lb = (TextView) findViewById(R.id.lb_time);
					lb.setText(label);
				} else {
					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					}
					FragmentManager fm = getFragmentManager();
					WorkoutOver dialog = WorkoutOver.newInstance();
					dialog.show(fm, "ADDING NOW");

				}
			}
		}


		/**
		 * With intSets 2, the first rest of an exercise takes sets from 2 to 1. On the next one,
		 * 1-1 is 0, so sets return to 2, exerciseNumber goes from 1 to 2 and the highlight moves.
		 * Exercise 3 with one set left changes nothing here. A pod count of 0 or less sets
		 * isFinished instead.
		 */
		public void checkWorkout() {

			if (intPodsWorkout > 0) {
				TextView lb;
				lb = (TextView) findViewById(R.id.txt_pods_value);
				lb.setText(String.valueOf(intPodsWorkout));
				if (intSetsWorkout - 1 > 0) {
					TextView lbsets;
					lbsets = (TextView) findViewById(R.id.txt_sets_value);
					intSetsWorkout--;
					lbsets.setText(String.valueOf(intSetsWorkout));
				} else {
					if (exerciseNumber <= 2) {
						TextView lbsets;
						lbsets = (TextView) findViewById(R.id.txt_sets_value);
						intSetsWorkout = intSets;
						exerciseNumber++;
						lbsets.setText(String.valueOf(intSetsWorkout));
						ChangeWorkout();
					}
				}
			} else {
				isFinished = true;
			}
			pbPods.setProgress(intPodsWorkout);
			pbSets.setProgress(intSetsWorkout);
		}

		/**
		 * With more than one pod left, it moves to the next pod, resets the sets, exercise and
		 * repeat state, shows the new exercises and starts the 60-second pod rest with PODRestTime
		 * set. On the last pod it sets isFinished but still starts the pod rest, so the end dialog
		 * appears when that rest finishes. With 3 pods, intPodsWorkout goes 3 to 2 to 1, and the
		 * third pod rest ends the workout.
		 */
		private String podRest() {
			String label;
			TextView lb;

			if (intPodsWorkout > 1) {
				TextView lbsets;
				lbsets = (TextView) findViewById(R.id.txt_sets_value);
				intSetsWorkout = intSets;
				exerciseNumber = 1;
				intPodsWorkout--;
				podCounter++;

				DisplayExercises();
				pbSets.setProgress(intSets);
				pbPods.setProgress(intPodsWorkout);

				lbsets.setText(String.valueOf(intSetsWorkout));

				lb = (TextView) findViewById(R.id.txt_pods_value);
				lb.setText(String.valueOf(intPodsWorkout));
				ChangeWorkout();
				PODRestTime = true;
				isRepeat = false;
				if(mInterstitialAd.isLoaded()){
					mInterstitialAd.show();
				}
				label = "POD REST";
				// Matches PODSrester's fixed 60000 ms.
				pbTime.setMax(60);
				pbTime.setProgress(60);
				loopCount = 0;
				PODSrester.start();
			} else {
				isFinished = true;
				if(mInterstitialAd.isLoaded()){
					mInterstitialAd.show();
				}
				loopCount = 0;
				label = "POD REST";
				pbTime.setMax(60);
				pbTime.setProgress(60);
				PODSrester.start();
			}
			return label;
		}

		/**
		 * Gives slot exerciseNumber weight 0.97, the green background and black text, and returns
		 * only the slot before it (slot 3 for exercise 1) to weight 1, transparent and white text;
		 * other values change nothing.
		 */
		private void ChangeWorkout() {

			LinearLayout.LayoutParams normWeight = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
			LinearLayout.LayoutParams focusWeight = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.97f);


			switch (exerciseNumber) {
				case 1:

					ll_ex_1.setLayoutParams(focusWeight);
					ll_ex_3.setLayoutParams(normWeight);
					ll_ex_1.setBackgroundColor(getResources().getColor(R.color.baseLightGreen));
					ll_ex_3.setBackgroundColor(Color.TRANSPARENT);
					exercise_display_1.setTextColor(getResources().getColor(R.color.baseBlack));
					exercise_display_3.setTextColor(getResources().getColor(R.color.baseWhite));
					break;
				case 2:

					ll_ex_2.setLayoutParams(focusWeight);
					ll_ex_1.setLayoutParams(normWeight);
					ll_ex_2.setBackgroundColor(getResources().getColor(R.color.baseLightGreen));
					ll_ex_1.setBackgroundColor(Color.TRANSPARENT);
					exercise_display_1.setTextColor(getResources().getColor(R.color.baseWhite));
					exercise_display_2.setTextColor(getResources().getColor(R.color.baseBlack));
					break;
				case 3:

					ll_ex_3.setLayoutParams(focusWeight);
					ll_ex_2.setLayoutParams(normWeight);
					ll_ex_3.setBackgroundColor(getResources().getColor(R.color.baseLightGreen));
					ll_ex_2.setBackgroundColor(Color.TRANSPARENT);
					exercise_display_2.setTextColor(getResources().getColor(R.color.baseWhite));
					exercise_display_3.setTextColor(getResources().getColor(R.color.baseBlack));
					break;

			}

		}

		protected void onDestroy() {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
