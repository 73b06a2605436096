/*
 * Shows a swipeable checklist of exercises, built by WorkoutCheckList from the PODS and SEARCH
 * extras and a DatabaseHandler. The start button launches the WorkOut activity with the pod, time
 * and rest settings. An instruction overlay in top_layout appears on the first launch and is
 * toggled by the info button; touches on it step through two instruction images and then hide it.
 * While the overlay is up, DisableEnableView(false) turns off the start button and clears
 * isEnabled, so the page callbacks onArticleSelected and viewActivity do nothing.
 */
package com.obvato.hiitbit;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ChecklistMain extends FragmentActivity implements PageFragment.OnPageFragementSelectedListener
        , ViewExerciseDialog.ViewExerciseDialogListener {

    WorkoutCheckList swipeAdapter;
    ViewPager viewpager;
    Button start;
    int intRest, intPods, intTime;
    RelativeLayout topLevelLayout;
    private ImageButton infoButton;
    private int instructionsCount = 0;
    /**
     * Set when the overlay is opened by the info button or dismissed by touch; the next start
     * click then only clears it instead of launching the workout.
     */
    boolean isFirstTap = false;
    /**
     * Kept equal to the start button's enabled state; page fragment callbacks are ignored while it
     * is false.
     */
    boolean isEnabled = true;
    ImageView instructionImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swipe_main);

        viewpager = (ViewPager) findViewById(R.id.view_pager);
        start = (Button) findViewById(R.id.bt_startWorkout);

        Intent mIntent = getIntent();
        DatabaseHandler db = new DatabaseHandler(ChecklistMain.this);

        // These defaults apply when the launching intent lacks an extra: 3 pods, 60 for time and
        // 60 for rest.
        intPods = mIntent.getIntExtra("PODS", 3);
        intTime = mIntent.getIntExtra("TIME", 60);
        intRest = mIntent.getIntExtra("REST", 60);


        // The adapter receives the pod count and the raw SEARCH string; moveOn later forwards only
        // the pod, time and rest values.
        swipeAdapter = new WorkoutCheckList(this.getSupportFragmentManager()
                , intPods, mIntent.getStringExtra("SEARCH"), db);
         viewpager.setAdapter(swipeAdapter);


        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(isFirstTap == false) {
                   Runtime.getRuntime().gc();
                   System.gc();
                   moveOn();
               }
               else{
                   isFirstTap = false;
               }
            }
        });

        topLevelLayout = (RelativeLayout)findViewById(R.id.top_layout);
        // On the first run isFirstTime makes the overlay visible itself and returns false, so this
        // branch hides the overlay only on later runs.
        if(isFirstTime()) {
            topLevelLayout.setVisibility(View.INVISIBLE);
        }

        infoButton = (ImageButton)findViewById(R.id.bt_info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening from the info button raises the step count, e.g. from 0 to 1, so the
                // next touch shows the second image rather than the first.
                if(topLevelLayout.getVisibility() == View.INVISIBLE) {
                    topLevelLayout.setVisibility(View.VISIBLE);
                    isFirstTap = true;
                    DisableEnableView(false);
                    instructionsCount++;
                }
                else{
                    // Closing with the info button resets the step to 0 but leaves isFirstTap as
                    // it was, so a flag set on opening still consumes the next start click.
                    topLevelLayout.setVisibility(View.INVISIBLE);
                    DisableEnableView(true);
                    instructionsCount = 0;
                }

            }
        });


        topLevelLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch event delivered here advances the step; returning false leaves the
                // event unconsumed.
                instructionsCount =  manageInstructions(instructionsCount);
                return false;
            }
        });
    }

    private void DisableEnableView(boolean enable){
        if(enable == false){
            isEnabled = false;
            start.setEnabled(false);
        }
        else{
            isEnabled = true;
            start.setEnabled(true);
        }
    }

    @Override
    public void onArticleSelected(int buttonID, int fragmentIndex) {
        if(isEnabled == true) {
            swipeAdapter.reset(buttonID, fragmentIndex);
        }
    }

    private boolean isFirstTime()
    {
        // getPreferences is private to this activity, so the RanBefore flag is kept apart from
        // flags that other activities store.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        boolean ranBefore = preferences.getBoolean("RanBefore", false);
        if (!ranBefore)
        {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("RanBefore", true);
            editor.commit();

            topLevelLayout.setVisibility(View.VISIBLE);
        }
        return ranBefore;
    }

    /**
     * Maps the step to an image: 0 shows part one and returns 1, 1 shows part two and returns 2,
     * and any other value hides the overlay, re-enables the start button and returns 0. The
     * default case still sets the part one bitmap decoded at the top, so the overlay shows part
     * one when it is next opened.
     */
    private int manageInstructions(int count){
        int newVal;
        Bitmap imageBM = BitmapFactory.decodeResource(getResources(), R.drawable.instructions_viewer_pt1);
        switch(count) {
            case 0:
                imageBM = BitmapFactory.decodeResource(getResources(), R.drawable.instructions_viewer_pt1);
                DisableEnableView(false);
                newVal = count + 1;
                break;
            case 1:
                imageBM = BitmapFactory.decodeResource(getResources(), R.drawable.instructions_viewer_pt2);
                DisableEnableView(false);
                newVal = count + 1;
                break;
            default:
                topLevelLayout.setVisibility(View.INVISIBLE);
                DisableEnableView(true);
                isFirstTap = true;
                newVal = 0;
                break;
        }
        instructionImages = (ImageView) topLevelLayout.findViewById(R.id.ivInstruction);
        instructionImages.setImageBitmap(imageBM);
        return newVal;
    }

    /**
     * Only the three numeric settings are passed on; the SEARCH text stays with this activity's
     * adapter.
     */
    public void moveOn(){
        Intent intentMain = new Intent(ChecklistMain.this, WorkOut.class);
        intentMain.putExtra("PODS", intPods);
        intentMain.putExtra("TIME", intTime);
        intentMain.putExtra("REST", intRest);
        startActivity(intentMain);
    }

    @Override
    public void viewActivity(Exercise ex) {
        if (isEnabled == true) {
            ViewExerciseDialog dialog = ViewExerciseDialog.newInstance(ex._body.toString()
                    , ex._name.toString()
                    , ex._equipment.toString()
                    , ex._description.toString()
                    , ex._variation.toString()
                    , ex._picture.toString());
            dialog.show(getFragmentManager(), "ADDING NOW");
        }
    }

    @Override
    public void onViewButtonClick(DialogFragment dialog) {

    }
}
