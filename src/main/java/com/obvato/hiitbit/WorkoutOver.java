/*
 * Shows a dialog built from the congratulations_page layout, whose single "Main Menu" button
 * starts MainActivity. onAttach requires the host activity to implement WorkoutOverListener and
 * keeps it in workoutOverListener.
 */
package com.obvato.hiitbit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public class WorkoutOver extends DialogFragment {
    WorkoutOverListener workoutOverListener;
    WorkoutOver context;

    public static WorkoutOver newInstance() {
        return new WorkoutOver();
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        try{
            workoutOverListener = (WorkoutOverListener) activity;
        }catch(ClassCastException e) {
            // Rethrown with the activity's name, so attaching to a host without the interface
            // fails at once.
            throw new ClassCastException(activity.toString() + " must implement WorkoutOverListener");
        }
    }

    /**
     * A host implements this to receive onViewButtonClick with the dialog.
     */
    interface WorkoutOverListener{
        public void onViewButtonClick(DialogFragment dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        context = WorkoutOver.this;
        // Inflated with a null parent because the AlertDialog supplies the container.
        View v =  inflater.inflate(R.layout.congratulations_page, null);

        Runtime.getRuntime().gc();
        System.gc();

        builder.setView(v)
                .setPositiveButton("Main Menu", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens MainActivity on top of the current stack; the AlertDialog closes
                        // itself after the button click.
                        Intent intentMain = new Intent(getActivity(),MainActivity.class);
                        startActivity(intentMain);
                    }
                });

        return builder.create();
    }



}
