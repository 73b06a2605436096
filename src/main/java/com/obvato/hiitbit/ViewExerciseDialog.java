package com.obvato.hiitbit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Shows one exercise's details. Everything displayed comes from the arguments that newInstance
 * puts in place.
 */
public class ViewExerciseDialog extends DialogFragment {

	static final int PICK_CONTACT_REQUEST = 1;
	ViewExerciseDialogListener viewExerciseListener;
	private ImageButton infoButton;
	RelativeLayout topLevelLayout;
	Context context;
	/*
	 * Creating a new instance of the dialog is done this way so the
	 * details are kept in the arguments bundle and survive recreation.
	 */
	public static ViewExerciseDialog newInstance(String body, String name, String equipment, String descr, String var, String image){
		//passing info on the exercise segmented by menu points
		ViewExerciseDialog v = new ViewExerciseDialog();
		Bundle args = new Bundle();
		
		args.putString("body", body);
		args.putString("name", name);
		args.putString("equipment", equipment);
		args.putString("descr", descr);
		args.putString("var", var);
		args.putString("image", image);
		
		v.setArguments(args);
		return v;
	}
	
	/* 
     * Callback interface that an activity must implement in order to receive event
     * messages from this fragment. 
     */
	interface ViewExerciseDialogListener{
		public void onViewButtonClick(DialogFragment dialog);
	}
	
	// Override the Fragment.onAttach() method to instantiate the ViewExerciseDialogListener
    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement ViewExerciseDialogListener, or attaching throws
        // ClassCastException.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the ViewExerciseDialogListener so we can send events to the host
            viewExerciseListener = (ViewExerciseDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement ViewExerciseDialogListener");
        }
    }
	
	@Override
	//creates the alert box with the exercise details
	public Dialog onCreateDialog(Bundle savedInstanceState){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated with no parent because the AlertDialog hosts it through setView.
		View view = inflater.inflate(R.layout.exercise_details, null);
		
		TextView nme = (TextView) view.findViewById(R.id.lb_exercise_descr);
		TextView eqp = (TextView) view.findViewById(R.id.lb_equipment_descr);
		TextView dsc = (TextView) view.findViewById(R.id.lb_description_descr);
		TextView vr = (TextView) view.findViewById(R.id.lb_variation_descr);
		ImageView im = (ImageView) view.findViewById(R.id.iv_image);
		
		//set the title
		nme.setText(getArguments().getString("name"));
	
		//set the equipment
		eqp.setText(getArguments().getString("equipment"));
		
		//set the description
		dsc.setText(getArguments().getString("descr"));
		
		//set a variation
		vr.setText(getArguments().getString("var"));
		
		//set the image
		ConvertBIT(im,getArguments().getString("image"));
		
		//info button
		topLevelLayout = (RelativeLayout) view.findViewById(R.id.top_layout);
		infoButton = (ImageButton) view.findViewById(R.id.bt_info);
		infoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The info button toggles the overlay between visible and invisible.
				if (topLevelLayout.getVisibility() == ViewGroup.INVISIBLE)
					topLevelLayout.setVisibility(ViewGroup.VISIBLE);
				else 
					topLevelLayout.setVisibility(ViewGroup.INVISIBLE);
				
			}
		});
		// The overlay starts hidden, so the first info tap shows it.
		topLevelLayout.setVisibility(ViewGroup.INVISIBLE);
		topLevelLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent me) {
				topLevelLayout.setVisibility(ViewGroup.INVISIBLE);
				
				// Touching the overlay hides it, and returning false lets the touch continue to
				// the views below.
				return false;
			}
		});
		
		ImageButton youtube = (ImageButton) view.findViewById(R.id.bt_youtube);
		youtube.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse("https://www.youtube.com/results?search_query= " + Uri.encode(getArguments().getString("name")) + "+Tutorial"));
				startActivity(browserIntent);
				// The dialog is closed once the browser has been launched.
				getDialog().cancel();
			}
		});
		
		
		
		builder.setView(view)
		.setNegativeButton("OK", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int id){
					getDialog().cancel();
				}
		});
		return builder.create();
	}
	
	//converting the image back from base 64
	private void ConvertBIT(ImageView im, String encodedImage){
		// The "image" argument must be base64. A bitmap that cannot be decoded comes back null and
		// leaves the view empty.
		byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
		Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		
		im.setImageBitmap(decodedByte);
	}
	
}
