package com.obvato.hiitbit;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Process-wide static list shared between screens. Each getSetList call replaces it entirely.
 */
public class ExerciseListVars {
    public static List<Exercise> exerciseList;

    public static void set(List<Exercise> e){
       exerciseList = e;
        }

    /**
     * Falls back to the whole table when the filter matches nothing, then shuffles and pads to
     * excerciseCount. If the whole table is empty too, the list stays empty.
     */
    public static void getSetList(String sql, DatabaseHandler db, int excerciseCount) {
        // Get Full Exercise List
        exerciseList = db.getFilteredExerciseList(sql);

        //Preventing no result found error
        if(exerciseList == null || exerciseList.isEmpty())
            exerciseList = db.getAllExerciseList();
        // Jumble the list
        Jumble();
        // Fix count required
        fixDifference(excerciseCount);
    }

    public static List<Exercise> get(){
                return exerciseList;
            }

    public static void setOne(int i, Exercise e){
        exerciseList.set(i, e);
    }

    public static Exercise getOne(int i){
        return exerciseList.get(i);
    }

    /* The jumble function swaps two randomly chosen positions in the list,
    once for every element in the list */
    private static void Jumble(){
        int randomIndex1, randomIndex2;

        Random random = new Random();

        // Makes size() random swaps, and the two indexes may be equal. set() does not change the
        // size, so the for-each iterator keeps working.
        for (Exercise exercise: exerciseList) {
            // Set the random positions to pick
            randomIndex1 = random.nextInt(exerciseList.size());
            randomIndex2 = random.nextInt(exerciseList.size());

            // Hold in temp variables
            Exercise exSwap1 = exerciseList.get(randomIndex1);
            Exercise exSwap2 = exerciseList.get(randomIndex2);

            //Swap Them
            setOne(randomIndex2, exSwap1);
            setOne(randomIndex1, exSwap2);
        }
    }

    /**
     * Only pads, never trims. Example: count 10 with 7 entries appends 3 random picks, which may
     * repeat.
     */
    public static void fixDifference(int exerciseCount){
        //Get list size and compare to required size
        int difference = exerciseCount -  exerciseList.size();

        //If required size is bigger than the count then add on top
        if(difference > 0 && !exerciseList.isEmpty()) {
            int randomIndex1;
            Random random = new Random();
            // Picks are collected first and appended afterwards, so they come only from the
            // entries that were already there.
            List<Exercise> tempArry = new ArrayList<Exercise>();

            //Add as many items as needed
            for(int i = 0; i < difference; i++) {
                // set a random number
                randomIndex1 = random.nextInt(exerciseList.size());
                // use the random number to get a random exercise
                Exercise swap1 = getOne(randomIndex1);
                // store it in a array
                tempArry.add(swap1);
            }

            for(int j = 0; j < tempArry.size(); j++)
                exerciseList.add(tempArry.get(j));
        }
    }
}
