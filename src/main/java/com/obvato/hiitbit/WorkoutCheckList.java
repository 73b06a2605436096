/*
 * Supplies the workout pager with one PageFragment per page, giving each its 1-based page number
 * and the total page count, and lets the host swap one exercise of a page for a random one from
 * ExerciseListVars.
 */
package com.obvato.hiitbit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class WorkoutCheckList extends FragmentStatePagerAdapter {
	
	int intPods; 
	String search;
	int excerciseCount;
	public WorkoutCheckList(FragmentManager fm, int pods, String searchString, DatabaseHandler db) {
	    super(fm);
	    intPods = pods;
	    search = searchString;
	    
	    // Three exercises per page: 5 pages give 15.
	    excerciseCount = intPods * 3;

	}
	
	private Exercise getRandomExercise(){
		
		Random random = new Random();
		int rand = 0;
		//make bounds dynamic later
		int intLower = 0;
		// nextInt(intUpper) yields 0 to size-1, so get(rand) stays in range; an empty list makes
		// nextInt throw IllegalArgumentException.
		int intUpper = ExerciseListVars.exerciseList.size();
		
		// provide the range
		rand = random.nextInt(intUpper) + intLower;
		
		if (rand < 0){
			rand = rand * (-1);				
		}			
		//takes the exercise with a key declared randomly		
		Exercise ex = ExerciseListVars.exerciseList.get(rand);
		//check for duplicates and return if true
		if (Arrays.asList(new List[]{ExerciseListVars.exerciseList}).contains(ExerciseListVars.exerciseList.get(rand))){
			ex = getRandomExercise();
		}
		else {
			ex = ExerciseListVars.exerciseList.get(rand);
		}
		
		return ex;
	}
	
	
	@Override
	public Fragment getItem(int i) {
	    Fragment fragment = new PageFragment();
	    Bundle args = new Bundle();
	    // Pages are 1-based inside PageFragment, so pager position 0 becomes Count 1.
	    args.putInt("Count", i +1);
	    args.putInt("PODS", getCount());
	    fragment.setArguments(args);
	    
	    
	    return fragment;
	}

	@Override
	public int getCount() {
		
		return intPods;
	}
	
	//replaces one exercise of a page with a random one
	public void reset(int buttonID, int fragmentIndex){
		
		// Uses the same slot layout PageFragment reads: page index 2, slot 1 gives 2*3+1 = 7.
		int execNumber = (fragmentIndex * 3) + buttonID;
		Exercise randomExercise = getRandomExercise();
		
		ExerciseListVars.setOne(execNumber, randomExercise);		
			
	}
	
}
