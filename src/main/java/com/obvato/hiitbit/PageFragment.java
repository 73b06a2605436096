/*
 * Shows one page of a workout: three exercises read from the shared ExerciseListVars list at
 * indices (slideNum-1)*3 to (slideNum-1)*3+2, where slideNum is the 1-based page number from the
 * arguments bundle. Pressing a slot's button reports the slot and 0-based page to the host through
 * onArticleSelected, then setup reads all three slots again and redraws the names, pictures and
 * page counter. Touching a slot's name or picture records the slot in exerciseNumber and passes
 * the event to a shared GestureDetector, whose single-tap callback hands that slot's exercise to
 * the host through viewActivity. The host activity must implement OnPageFragementSelectedListener,
 * which onAttach checks.
 */
package com.obvato.hiitbit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class PageFragment extends Fragment implements GestureDetector.OnGestureListener{

	/**
	 * 1-based page number, taken from the "Count" argument in setup.
	 */
	int slideNum;
	/**
	 * Total page count from the "PODS" argument; slidesMax holds the same value as text.
	 */
	int intPods;
	TextView textView;
	TextView ex1View;
	TextView ex2View;
	TextView ex3View;
	/**
	 * Set true by every touch on a name or picture before the detector sees it, and cleared once
	 * onSingleTapUp has called viewActivity.
	 */
	boolean isFirstFlicked;
	ImageView ex1Image;
	ImageView ex2Image;
	ImageView ex3Image;
	
	/**
	 * Last bitmap decoded by ConvertBIT; each call overwrites it, so after setup it holds the
	 * third slot's picture.
	 */
	Bitmap decodedByte;

	ImageButton ex1Button;
	ImageButton ex2Button;
	ImageButton ex3Button;
	
	String slidesMax;
	GestureDetector gestureScanner;

    OnPageFragementSelectedListener mCallback;
    
    boolean lockSwipeGuesture = false;
    
    Exercise exercise1;
    Exercise exercise2;
    Exercise exercise3;  
    
    /**
     * Slot 0-2 of the most recently touched name or picture; onSingleTapUp uses it to pick the
     * exercise.
     */
    int exerciseNumber = 0;
	// Container Activity must implement this interface
	public interface OnPageFragementSelectedListener {
	    /**
	     * buttonID is the slot 0-2 and fragmentIndex is the 0-based page number.
	     */
	    public void onArticleSelected(int buttonID, int fragmentIndex);
	    public void viewActivity(Exercise ex); 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		    Bundle savedInstanceState) {				
		
		View view = inflater.inflate(R.layout.page_fragment_layout, container, false);
		textView = (TextView) view.findViewById(R.id.lb_instructions);
		ex1View = (TextView) view.findViewById(R.id.lb_ex1);
		ex2View = (TextView) view.findViewById(R.id.lb_ex2);
		ex3View = (TextView) view.findViewById(R.id.lb_ex3);
		ex1Image = (ImageView) view.findViewById(R.id.ex_pic_1);
		ex2Image = (ImageView) view.findViewById(R.id.ex_pic_2);
		ex3Image = (ImageView) view.findViewById(R.id.ex_pic_3);
		ex1Button = (ImageButton) view.findViewById(R.id.bt_ex1);
		ex2Button = (ImageButton) view.findViewById(R.id.bt_ex2);
		ex3Button = (ImageButton) view.findViewById(R.id.bt_ex3);
		
		// This fragment is the detector's listener, so touches forwarded below end in onDown and
		// onSingleTapUp.
		gestureScanner = new GestureDetector(this);
		isFirstFlicked = true;
		lockSwipeGuesture = true;
		// Runs before the listeners are attached and needs the "Count" and "PODS" arguments, as
		// set by WorkoutCheckList.getItem.
		setup();
		
		ex1Button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The host is told first, so the setup call below reads the list only after
				// onArticleSelected has returned.
				refreshExercise(0);
				exercise1 = ExerciseListVars.getOne((slideNum-1)*3);
				setup();
				
			}
		});
		ex2Button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refreshExercise(1);
				exercise2 = ExerciseListVars.getOne(((slideNum-1)*3)+1);
				setup();
				
			}
		});
		ex3Button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refreshExercise(2);
				exercise3 = ExerciseListVars.getOne(((slideNum-1)*3)+2);
				setup();
				
			}
		});
		
		ex1View.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				exerciseNumber = 0;
				isFirstFlicked = true;
				// The slot is recorded before the event reaches the detector, because
				// onSingleTapUp fires from inside this call.
				return gestureScanner.onTouchEvent(event);
				
			}
		});
		
		ex2View.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				exerciseNumber = 1;
				isFirstFlicked = true;
				return gestureScanner.onTouchEvent(event);
				
			}
		});
		
		ex3View.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				exerciseNumber = 2;
				isFirstFlicked = true;
				return gestureScanner.onTouchEvent(event);
				
			}
		});
		
		ex1Image.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				exerciseNumber = 0;
				isFirstFlicked = true;
				return gestureScanner.onTouchEvent(event);
				
			}
		});
		
		ex2Image.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				exerciseNumber = 1;
				isFirstFlicked = true;
				return gestureScanner.onTouchEvent(event);
				
			}
		});
		
		ex3Image.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				exerciseNumber = 2;
				isFirstFlicked = true;
				return gestureScanner.onTouchEvent(event);
				
			}
		});
									
		return view;
	}
	
    private void SetImage(ImageView im, String image){
		
		ConvertBIT(im,image);
		
	}
	
	// decodes a base64 image and shows it in the given view
	private void ConvertBIT(ImageView im, String encodedImage){
		
		// Base64.decode throws IllegalArgumentException on malformed text; if the bytes are not an
		// image, decodeByteArray returns null and the view is left empty.
		byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
		decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		im.setImageBitmap(decodedByte);

	}
	
    private void refreshExercise(int buttonID){
    	
    	// The interface takes a 0-based page, so the 1-based slideNum is shifted: page 1 is
    	// reported as 0.
    	mCallback.onArticleSelected(buttonID, slideNum - 1);
    	 
    }
    
    public void Disable(){
    }
    
    private void setup(){
    	
		Bundle bundle = getArguments();
		slideNum = bundle.getInt("Count");
		slidesMax = Integer.toString(bundle.getInt("PODS"));
		
		// Three consecutive slots per page: slideNum 3 reads indices 6, 7 and 8.
		exercise1 = ExerciseListVars.getOne((slideNum-1)*3);
		exercise2 = ExerciseListVars.getOne(((slideNum-1)*3)+1);
		exercise3 = ExerciseListVars.getOne(((slideNum-1)*3)+2);
		//ex name		
		ex1View.setText(exercise1._name);
		ex2View.setText(exercise2._name);
		ex3View.setText(exercise3._name);
		
		SetImage(ex1Image, exercise1._picture);
		SetImage(ex2Image, exercise2._picture);
		SetImage(ex3Image, exercise3._picture);
		
		intPods = bundle.getInt("PODS");

		
		// For example, page 3 of 5 shows "3/5 BITS".
		textView.setText( slideNum + "/" + slidesMax + " BITS");
		
    }
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    try {
	        // Fails fast with a message naming the activity if the host does not implement the
	        // callback interface.
	        mCallback = (OnPageFragementSelectedListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()
	                + " must implement OnPageFragementSelectedListener");
	    }
	}
	
	public boolean onTouchEvent(MotionEvent me) {
	    return gestureScanner.onTouchEvent(me);
	}

	@Override
	public boolean onDown(MotionEvent e) {
	    // Returning true for the down event makes the touch listeners return true, so the view
	    // keeps receiving the rest of the gesture and onSingleTapUp can fire on the up event.
	    return true;
	}

	@Override
	public void onShowPress(MotionEvent e) { }

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (isFirstFlicked){
			// Starts as exercise1, so an exerciseNumber outside 0-2 still yields an exercise.
			Exercise ex;
			ex = exercise1;
			switch (exerciseNumber){
			case 0:
				ex = exercise1;
				break;
			case 1:
				ex = exercise2;
				break;
			case 2:
				ex = exercise3;
				break;
			}
			
		mCallback.viewActivity(ex);
		isFirstFlicked = false;
	    
	}
	return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) { }

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		return false;
	}

}
