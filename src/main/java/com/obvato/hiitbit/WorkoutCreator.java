/*
 * Lets the user set up an interval workout with three number pickers (pods, work seconds, rest
 * seconds) and four toggles (core, legs, upper body, weights), keeps a total-time label up to
 * date, and opens ChecklistMain with the chosen values. Toggle changes pass through
 * ManageToggleButtons, which keeps at least one body area checked. CreateSQLWhere turns the
 * toggles into the filter string that is handed to ExerciseListVars.getSetList and sent as the
 * "SEARCH" extra. An instruction overlay on topLevelLayout steps through three images on each
 * touch, tracked by instructionsCount, and the controls are disabled while it shows. Starting a
 * workout runs on a background thread that waits until the shared exercise list has entries.
 */
package com.obvato.hiitbit;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class WorkoutCreator extends AppCompatActivity implements  NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener {
    /**
     * Quoted body-area names, rebuilt from scratch on every CreateSQLWhere call.
     */
    List<String> parts = null;
    private NumberPicker num_pods = null, num_timer = null, num_rest = null;
    private ToggleButton isCore = null, isLower = null, isUpper = null, isWeights = null;
    private TextView totalTimer = null;
    private Button button = null;
    /**
     * Filled in onCreate with the values 1..100 and 1..1000.
     */
    private Integer[] arraySpinner, arraySpinnerTime;
    private boolean isFirst;
    private ImageButton infoButton;
    /**
     * Index of the next instruction image, from 0 to 3; it goes back to 0 whenever the overlay
     * closes.
     */
    private int instructionsCount = 0;
    RelativeLayout topLevelLayout;
    LinearLayout contentLayout;
    ImageView instructionImages;
    /**
     * Set when the last overlay touch closes the instructions; the next start-button tap or toggle
     * change uses it up and clears it instead of acting.
     */
    private boolean isFirstTap = false;
    private Thread launchThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.create_workout);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        topLevelLayout = (RelativeLayout) findViewById(R.id.top_layout);
        contentLayout = (LinearLayout) findViewById(R.id.workout_creator);

        // On a first run isFirstTime has already made the overlay visible and returns false; on
        // later runs the overlay stays hidden until the info button is pressed.
        if (isFirstTime()) {
            topLevelLayout.setVisibility(View.INVISIBLE);
        }

        infoButton = (ImageButton) findViewById(R.id.bt_info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the overlay here moves the count to 1, so the next overlay touch shows
                // the second image; closing it resets the count.
                if (topLevelLayout.getVisibility() == View.INVISIBLE) {
                    topLevelLayout.setVisibility(View.VISIBLE);
                    DisableEnableView(false);
                    instructionsCount++;
                } else {
                    topLevelLayout.setVisibility(View.INVISIBLE);
                    DisableEnableView(true);
                    instructionsCount = 0;
                }
            }
        });

        num_pods = (NumberPicker) findViewById(R.id.np_pods);
        // Pods range from 1 to 3 and default to 3; with wrapping off, scrolling past 3 does not
        // jump back to 1.
        num_pods.setMaxValue(3);
        num_pods.setMinValue(1);
        num_pods.setValue(3);
        num_pods.setWrapSelectorWheel(false);

        num_timer = (NumberPicker) findViewById(R.id.np_time);
        // Work and rest are in seconds (CalculateTotalTime divides by 60), from 1 to 1000, with
        // defaults of 40 and 20.
        num_timer.setMaxValue(1000);
        num_timer.setMinValue(1);
        num_timer.setValue(40);
        num_timer.setWrapSelectorWheel(false);

        num_rest = (NumberPicker) findViewById(R.id.np_rest);
        num_rest.setMaxValue(1000);
        num_rest.setMinValue(1);
        num_rest.setValue(20);
        num_rest.setWrapSelectorWheel(false);

        totalTimer = (TextView) findViewById(R.id.tv_total_time);

        button = (Button) findViewById(R.id.bt_start_workout);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFirstTap) {
                    CreateWorkout();
                } else {
                    isFirstTap = false;
                }
            }
        });

        isCore = (ToggleButton) findViewById(R.id.tb_core);
        isLower = (ToggleButton) findViewById(R.id.tb_legs);
        isUpper = (ToggleButton) findViewById(R.id.tb_upper);
        isWeights = (ToggleButton) findViewById(R.id.tb_weights);

        // Each picker reports both value and scroll changes, so the total is refreshed on single
        // steps and again once a fling settles.
        num_rest.setOnValueChangedListener(this);
        num_timer.setOnValueChangedListener(this);
        num_pods.setOnValueChangedListener(this);

        num_pods.setOnScrollListener(this);
        num_rest.setOnScrollListener(this);
        num_timer.setOnScrollListener(this);

        topLevelLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch on the overlay advances the instructions; returning false leaves the
                // event unconsumed.
                instructionsCount = manageInstructions(instructionsCount);
                return false;
            }
        });

        isCore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ManageToggleButtons(isCore);
            }
        });
        isUpper.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ManageToggleButtons(isUpper);
            }
        });
        isLower.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ManageToggleButtons(isLower);
            }
        });
        isWeights.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ManageToggleButtons(isWeights);
            }
        });

        arraySpinner = new Integer[100];
        for (int i = 0; i < 100; i++) {
            arraySpinner[i] = i + 1;
        }

        arraySpinnerTime = new Integer[1000];
        for (int i = 0; i < 1000; i++) {
            arraySpinnerTime[i] = i + 1;
        }
        // With the defaults, 3 pods give 36 intervals; (36*40 + 36*20) / 60 + 3 = 39.0 minutes.
        CalculateTotalTime();

        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/OSP-DIN.ttf");
    }

    /**
     * Returns the RanBefore flag as it was before this call and then stores true, so only the
     * first run ever gets false.
     */
    private boolean isFirstTime() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        boolean ranBefore = preferences.getBoolean("RanBefore", false);
        if (!ranBefore) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("RanBefore", true);
            // commit writes synchronously, so the flag is saved before the overlay is shown.
            editor.commit();
            topLevelLayout.setVisibility(View.VISIBLE);
        }
        return ranBefore;
    }

    /**
     * Covers every picker, toggle and the start button, but not the info button, so the overlay
     * can still be closed.
     */
    private void DisableEnableView(boolean enable) {
        num_pods.setEnabled(enable);
        num_timer.setEnabled(enable);
        num_rest.setEnabled(enable);
        isCore.setEnabled(enable);
        isLower.setEnabled(enable);
        isUpper.setEnabled(enable);
        isWeights.setEnabled(enable);
        button.setEnabled(enable);
    }

    private void ManageToggleButtons(ToggleButton buttonClicked) {
        if (!isFirstTap) {
            int buttonID = buttonClicked.getId();
            boolean oneIsSelected = IsOneSelected(buttonID);

            // Weights is not a body area, so it is exempt; unchecking the last checked body area
            // re-checks it and warns instead.
            if (!oneIsSelected && buttonClicked.getId() != isWeights.getId()) {
                buttonClicked.setChecked(true);
                Toast.makeText(getApplicationContext(), "You need at least ONE (1) body area selected", Toast.LENGTH_LONG).show();
            } else if (buttonClicked.getId() == isCore.getId()) {
                PopMessage("CORE", buttonClicked.isChecked());
            } else if (buttonClicked.getId() == isLower.getId()) {
                PopMessage("LOWER", buttonClicked.isChecked());
            } else if (buttonClicked.getId() == isUpper.getId()) {
                PopMessage("UPPER", buttonClicked.isChecked());
            } else if (buttonClicked.getId() == isWeights.getId()) {
                PopMessage("WEIGHTs", buttonClicked.isChecked());
            }
        } else {
            // The tap that follows closing the overlay is undone by flipping the toggle back; that
            // setChecked fires the listener again, which then runs the normal branch.
            isFirstTap = false;
            buttonClicked.setChecked(!buttonClicked.isChecked());
        }
    }

    /**
     * Maps counts 0, 1 and 2 to instruction images 1 to 3 and returns count+1; any count of 3 or
     * more closes the overlay, re-enables the controls, arms isFirstTap and returns 0, so touches
     * go 0→1→2→3→0.
     */
    private int manageInstructions(int i) {
        // Decoded up front so that the closing case leaves the first image in place for the next
        // time the overlay opens.
        Bitmap instructions = BitmapFactory.decodeResource(getResources(), R.drawable.instructions_workout_creator_pt1);
        int returnCount = 0;

        switch (i) {
            case 0:
                instructions = BitmapFactory.decodeResource(getResources(), R.drawable.instructions_workout_creator_pt1);
                DisableEnableView(false);
                returnCount = i + 1;
                break;
            case 1:
                instructions = BitmapFactory.decodeResource(getResources(), R.drawable.instructions_workout_creator_pt2);
                DisableEnableView(false);
                returnCount = i + 1;
                break;
            case 2:
                instructions = BitmapFactory.decodeResource(getResources(), R.drawable.instructions_workout_creator_pt3);
                DisableEnableView(false);
                returnCount = i + 1;
                break;

            default:
                topLevelLayout.setVisibility(View.INVISIBLE);
                DisableEnableView(true);
                isFirstTap = true;
                returnCount = 0;
                break;

        }
        instructionImages = (ImageView) topLevelLayout.findViewById(R.id.ivInstruction);
        instructionImages.setImageBitmap(instructions);
        return returnCount;
    }

    private void PopMessage(String part, boolean isTrue) {
        // For example, unchecking core shows "NO CORE exercises" and checking it shows "Include
        // CORE exercises".
        String message = isTrue == false ? "NO " + part : "Include " + part;
        Toast.makeText(getApplicationContext(), message + " exercises", Toast.LENGTH_SHORT).show();

    }

    /**
     * Starts idle. Value changes during a fling are ignored, and the total is recomputed once
     * scrolling goes idle.
     */
    private int scrollState = NumberPicker.OnScrollListener.SCROLL_STATE_IDLE;

    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {

        this.scrollState = scrollState;
        if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
            CalculateTotalTime();
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
            CalculateTotalTime();
        }
    }

    /**
     * Asks for three exercises per pod, so 3 pods request 9.
     */
    public void CreateWorkout() {
        int intPods = num_pods.getValue();

        // A one-element array so the anonymous thread can set the flag, because captured locals
        // must be effectively final.
        final boolean[] isPopulated = {false};
        final DatabaseHandler db = new DatabaseHandler(this);
        final int excerciseCount = intPods * 3;

        // Loads on the calling thread first; the thread below only checks whether
        // ExerciseListVars.exerciseList ended up with entries.
        ExerciseListVars.getSetList(CreateSQLWhere(), db, excerciseCount);

        // Start the checklist only once the exercise list has been loaded
        launchThread = new Thread() {
            @Override
            public void run() {
                try {
                    super.run();

                    // When the list is still empty, it waits one second and then retries through
                    // Ifnotpopulated, which starts a fresh CreateWorkout; this thread then ends
                    // without launching.
                    if (ExerciseListVars.exerciseList.size() == 0) {
                        sleep(1000);

                      Ifnotpopulated(db, excerciseCount);

                    } else {
                        isPopulated[0] = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } finally {
                    // Launches only once the list had entries, reloading it first with the current
                    // toggle filter.
                    if (isPopulated[0]) {
                        ExerciseListVars.getSetList(CreateSQLWhere(), db, excerciseCount);
                        Intent intentMain = new Intent(WorkoutCreator.this, ChecklistMain.class);

                        int intPods = num_pods.getValue();
                        int intTime = num_timer.getValue();
                        int intRest = num_rest.getValue();
                        Runtime.getRuntime().gc();
                        System.gc();
                        // ChecklistMain receives the pod count, the work and rest seconds and the
                        // same filter string used to load the list.
                        intentMain.putExtra("PODS", intPods);
                        intentMain.putExtra("TIME", intTime);
                        intentMain.putExtra("REST", intRest);
                        intentMain.putExtra("SEARCH", CreateSQLWhere());
                        startActivity(intentMain);
                    }
                }
            }
        };
        launchThread.start();
    }
    /**
     * Runs on the background thread, so the toast is posted through runOnUiThread.
     */
    private void Ifnotpopulated(DatabaseHandler db, int excerciseCount) {
        ExerciseListVars.getSetList(CreateSQLWhere(), db, excerciseCount);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "Exercises are still loading, please try again", Toast.LENGTH_SHORT).show();
            }
        });
        // A running thread can't be started again, so the check runs on a new one.
        CreateWorkout();

    }
    /**
     * Core and legs with weights off give "Body in ('Core','Legs') AND Weights = '0'"; only upper
     * with weights on gives "Body in ('Upper Body') AND Weights = '1'"; no body area gives just
     * "Weights = '0'".
     */
    private String CreateSQLWhere() {
        String SQLWhere = "";
        parts = new ArrayList<String>();
        // Reset on every call so that the first part opens the "Body in (" list.
        isFirst = true;
        if (isCore.isChecked()) {
            parts.add("'Core'");
        }
        if (isLower.isChecked()) {
            parts.add("'Legs'");
        }
        if (isUpper.isChecked()) {
            parts.add("'Upper Body'");
        }
        if (parts.size() > 1) {
            for (String i : parts) {
                if (isFirst) {
                    SQLWhere = "Body in (" + i;
                    isFirst = false;
                } else {
                    SQLWhere += "," + i;
                }
            }
            SQLWhere = SQLWhere + ") AND ";
        } else {
            if (parts.size() == 1) {
                SQLWhere = "Body in (" + parts.get(0) + ") AND ";
            }
        }

        if (isWeights.isChecked()) {
            SQLWhere = SQLWhere + "Weights = '1'";
        } else {
            SQLWhere = SQLWhere + "Weights = '0'";
        }

        return SQLWhere;
    }

    /**
     * True if a body area other than the clicked one is checked; any other id, including weights,
     * gets the upper-body check, and the caller ignores the result for weights.
     */
    private boolean IsOneSelected(int buttonID) {
        if (buttonID == isCore.getId()) {
            return isLower.isChecked() || isUpper.isChecked();
        } else if (buttonID == isLower.getId()) {
            return isCore.isChecked() || isUpper.isChecked();
        } else {
            return isLower.isChecked() || isCore.isChecked();
        }
    }

    /**
     * Counts 12 intervals per pod, each lasting work plus rest seconds, and adds one minute per
     * pod: 2 pods, 30 s work and 15 s rest give 24 intervals, (720+360)/60 + 2 = 20.0 minutes,
     * shown as a float.
     */
    private void CalculateTotalTime() {
        float intervals = num_pods.getValue();
        intervals = intervals * 12;
        float workTime = intervals * num_timer.getValue();
        float restTime = intervals * num_rest.getValue();

        float minutes = ((workTime + restTime) / 60) + num_pods.getValue();

        totalTimer.setText("Total Workout Time: " + minutes + " minutes");
    }

    @Override
    protected void onDestroy() {
        //this life cycle event is responsible for killing the app

        Runtime.getRuntime().gc();
        System.gc();
        super.onDestroy();
        // Ends the whole process when the screen is left, so every other activity of the app
        // closes with it. A screen rotation only recreates it.
        if (!isChangingConfigurations())
            android.os.Process.killProcess(android.os.Process.myPid());

    }
}
