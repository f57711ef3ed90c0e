/*
 * Drawer header bar for the home screen. It inflates R.layout.sliding_menu into itself, looks up
 * its four image buttons and routes their clicks through one onClick. The drawer button opens the
 * drawer through a static call on ActivityHOME. The parameter button starts ActivityParametres,
 * and the home button starts ActivityHOME, with launch failures logged rather than thrown. Both
 * launches use the Context kept in mcontext.
 */
package com.obtabex.etchetag.View.CustomViews;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.Home.ActivityHOME;
import com.obtabex.etchetag.View.Parametres.ActivityParametres;

/**
 * Gère l'affichage du menu latéral (home, paramètres)
 */
public class ViewSlidingMenu extends LinearLayout implements View.OnClickListener{


	private final ImageButton btSlidingMenu;
	private final ImageButton btHome;
	private final ImageButton btparameter;
	private final ImageButton btlogout;
	private final Parameters mParameters;
	private final Context mcontext;
	private FragmentActivity activityHome;


	/**
	 * Element graphique du menu latéral.
	 */
	public ViewSlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mcontext = context;

		requestFocus();

		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into this makes the layout's children part of this view, so the findViewById
		// calls below search them.
		inflater.inflate(R.layout.sliding_menu, this);

		btSlidingMenu = (ImageButton) findViewById(R.id.btSlidingMenu);
		btHome = (ImageButton) findViewById(R.id.btHome);
		btparameter = (ImageButton) findViewById(R.id.btparameter);		
		btlogout = (ImageButton) findViewById(R.id.btlogout);		

		btlogout.setOnClickListener(this);		
		btSlidingMenu.setOnClickListener(this);
		btparameter.setOnClickListener(this);
		btHome.setOnClickListener(this);

		mParameters = Parameters.getInstance();

	}

	/**
	 * Colors only the drawer button, not this layout; the null check makes a call that arrives
	 * before btSlidingMenu is assigned do nothing.
	 */
	@Override
	public void setBackgroundColor(int color) {
		if (btSlidingMenu != null) {
			btSlidingMenu.setBackgroundColor(color);
		}
	}

	public void setHomeActivity(FragmentActivity activityHome) {
		this.activityHome = activityHome;

	}

	@Override
	public void onClick(View v) {
		// Switching on R.id values requires them to be compile-time constants.
		switch(v.getId()) {
		case R.id.btSlidingMenu:
			ActivityHOME.openDrawer();
			break;
		case R.id.btparameter:
			Intent i = new Intent(mcontext, ActivityParametres.class);
			mcontext.startActivity(i);
			break;
		case R.id.btHome:
			// Go back to the home screen
			Intent intent = new Intent(mcontext,ActivityHOME.class);

			// A missing or failing home activity is logged at info level instead of crashing the
			// click.
			try{
				mcontext.startActivity(intent);    		
			}
			catch(android.content.ActivityNotFoundException e){
				Log.i("etchetag", "activity ActivityCalendarMonth not found");
			}  
			catch(Exception e){
				Log.i("etchetag", "activity ActivityCalendarMonth launch exception",e);
			}

			break;
		default:
			break;
		}
	}

}
