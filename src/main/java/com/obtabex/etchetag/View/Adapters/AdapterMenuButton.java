/*
 * Fills a RecyclerView of home-menu buttons from a list of button descriptions. Each description
 * is either a built-in function identified by a name string, or a custom button carrying its own
 * colour, Base64 picture and app package or URL. Binding styles the button, starts a background
 * count task for some built-in names and hands that task to the listener. It also installs a click
 * listener that routes the name to a screen, an app, the dialer or a link. The emergency button
 * instead runs a hold-to-confirm timer, in which a touch listener, a shared Handler, the lastDown
 * timestamp and the StartDatiCount runnable count three seconds on a progress wheel before asking
 * for confirmation.
 */
package com.obtabex.etchetag.View.Adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtabex.etchetag.Model.ClassParametersCustomDisplayFunction;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunction;
import com.obtabex.etchetag.Model.HomeButtonFunction;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Tasks.AsyncTaskUpdateNotification;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.View.ActivityCalendar;
import com.obtabex.etchetag.View.ActivityDati;
import com.obtabex.etchetag.View.ActivityExpediteur;
import com.obtabex.etchetag.View.ActivityJournal;
import com.obtabex.etchetag.View.ActivityRepertoire;
import com.obtabex.etchetag.View.ActivitySms;
import com.obtabex.etchetag.View.ActivityTrajet;
import com.obtabex.etchetag.View.Beneficiaire.ActivityBeneficiaireListe;
import com.obtabex.etchetag.View.Beneficiaire.FragmentBeneficiaireList;
import com.obtabex.etchetag.View.Communication.ActivityCommunication;
import com.obtabex.etchetag.View.Communication.FragmentCommunication;
import com.obtabex.etchetag.View.Configuration.ActivityConfiguration;
import com.obtabex.etchetag.View.Configuration.FragmentConfiguration;
import com.obtabex.etchetag.View.CustomViews.ProgressWheel;
import com.obtabex.etchetag.View.DomeJournal.JournalDomeActivity;
import com.obtabex.etchetag.View.DomeJournal.JournalDomeFragment;
import com.obtabex.etchetag.View.FragmentExpediteur;
import com.obtabex.etchetag.View.FragmentJournal;
import com.obtabex.etchetag.View.FragmentPlanning;
import com.obtabex.etchetag.View.FragmentRepertoire;
import com.obtabex.etchetag.View.FragmentSms;
import com.obtabex.etchetag.View.FragmentTrajet;
import com.obtabex.etchetag.View.Historique.ActivityHistorique;
import com.obtabex.etchetag.View.Historique.FragmentHistorique;
import com.obtabex.etchetag.View.JournalTransmissionCiblee.ActivityJournalTransmissionCiblee;
import com.obtabex.etchetag.View.JournalTransmissionCiblee.FragmentJournalTransmissionCiblee;
import com.obtabex.etchetag.View.MiniForm.MiniFormModelInputListActivity;
import com.obtabex.etchetag.View.MiniForm.MiniFormModelInputListActivityFragment;
import com.obtabex.etchetag.View.PortageRepas.ActivityPortageRepas;
import com.obtabex.etchetag.View.PortageRepas.FragmentPortageRepas;
import com.obtabex.etchetag.View.Tournee.ActivityTournee;
import com.obtabex.etchetag.View.Tournee.FragmentTournee;

import java.lang.ref.WeakReference;
import java.util.List;

public class AdapterMenuButton extends RecyclerView.Adapter<AdapterMenuButton.MenuButtonViewHolder> {
	/**
	 * Callbacks to the hosting screen: one receives each badge-count task before it runs, and the
	 * other handles the "rappel" button's click, receiving the clicked view.
	 */
	public interface MenuButtonEventListener {
		void onEventAddAsyncTaskList(AsyncTaskUpdateNotification task);
		void onEventBtRappelerClick(View v);
	}

	private static final String LOG_TAG = AdapterMenuButton.class.getSimpleName();
	private final Context mContext;
	private TextView mTitleTextView;
	private ImageView mIconView;
	private TextView mTextViewNumber;

	/**
	 * The caller's list is stored as given, not copied; items that are not
	 * ClassParametersDisplayFunction are cast to ClassParametersCustomDisplayFunction in
	 * onBindViewHolder.
	 */
	List <HomeButtonFunction> mListeFunction;

	/**
	 * Holds the wheel of the most recently bound emergency button, which the timer runnable draws
	 * on.
	 */
	private ProgressWheel pw;
	/**
	 * Reassigned on every bind, click and touch, so between calls these hold whichever item was
	 * handled last, not a particular row.
	 */
	private ClassParametersDisplayFunction function;
	private ClassParametersCustomDisplayFunction mfunction;
	private MenuButtonViewHolder viewholder;
	/**
	 * When true, every button except the "volume" built-in is greyed and disabled.
	 */
	private final boolean miHide;
	/**
	 * Created when an "urgence" item is bound; the touch listener and the timer runnable use it to
	 * post and cancel countdown frames.
	 */
	private   Handler handlerRefreshDati;

	/**
	 * Held weakly so the adapter does not keep the host alive; get() yields null once the listener
	 * has been collected.
	 */
	private final WeakReference <MenuButtonEventListener> listener;

	public AdapterMenuButton(Context context, List<HomeButtonFunction> listeFunction, boolean ihide, MenuButtonEventListener listener) {
		mContext = context;
		mListeFunction = listeFunction;
		miHide=ihide;
		this.listener=new WeakReference <>(listener);

		Log.v("etchetag", LOG_TAG + " Constructor Called : called.");
	}

	@Override
	public MenuButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches item views itself.
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.list_menu_button_item, parent, false);
		// This field only keeps the most recently created holder.
		viewholder = new MenuButtonViewHolder(view);
		return viewholder;

	}

	@Override
	public void onBindViewHolder(MenuButtonViewHolder holder, final int position) {

		Log.v("etchetag", LOG_TAG + " onBindViewHolder: called.");
		// A non-recyclable holder is not reused for another position, so the listeners and
		// backgrounds set here, which capture this position, stay with their row.
		holder.setIsRecyclable(false);
		boolean isConfig=false;
		if (mListeFunction.get(position) instanceof ClassParametersDisplayFunction) {

			function = (ClassParametersDisplayFunction) mListeFunction.get(position);

			//Ajutement couleur bouton
			 isConfig=function.getFunctionName().equals("volume");
			int iColor;
			// Hidden mode greys every built-in except "volume", which isConfig marks; that flag
			// also keeps the button enabled at the end of this method.
			if (miHide && ! isConfig)
				iColor =mContext.getResources().getColor( R.color.gris);
			else
				iColor=function.getColor();

			holder.NameButton.setText(function.getLibelle());
			mTitleTextView = holder.NameButton;
			holder.ImageButton.setImageResource(function.getResourceIcon());
			// The icon is tinted white whatever the button colour; SRC_IN keeps the icon's shape
			// and replaces its colour.
			holder.ImageButton.setColorFilter(mContext.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
			mIconView = holder.ImageButton;
			mTextViewNumber = holder.NotifButton;
			// The badge starts hidden; only the names that start a count task below make it
			// visible.
			mTextViewNumber.setVisibility(View.INVISIBLE);

			// The emergency button gets a plain rounded rectangle with no pressed state, and its
			// touch feedback comes from the countdown wheel instead. Binding it is also what
			// creates the Handler and picks the wheel the timer uses.
			if (function.getFunctionName().equals("urgence")) {

				GradientDrawable shape = new GradientDrawable();
				shape.setShape(GradientDrawable.RECTANGLE);
				shape.setColor(iColor);
				shape.setStroke(4, iColor);
				shape.setCornerRadius(6);
				handlerRefreshDati = new Handler();
				pw = holder.ProgressWheel;
				holder.RblocLine.setBackgroundDrawable(shape);
			} else {
			// Other built-ins get a two-state background: a darker fill while pressed and the
			// plain colour otherwise.
			StateListDrawable lButtonStates = new StateListDrawable();

			float[] lHsv = new float[3];

			// Working in HSV changes only brightness: a value of 0.9 becomes 0.7 with hue and
			// saturation kept, while 0.1 is clamped to 0, which is black.
			Color.colorToHSV(iColor, lHsv);
			lHsv[2] = Math.max(0.0f, lHsv[2] - 0.2f); // darken the pressed state by 0.2

				// mutate() gives this drawable its own state, so recolouring it leaves other users
				// of the same resource untouched; that is why each state loads and mutates its own
				// copy.
				GradientDrawable bgShapePressed = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.less_rounded_corner_warm_grey).mutate();

			bgShapePressed.setColor(Color.HSVToColor(lHsv));
				bgShapePressed.setStroke(4, Color.HSVToColor(lHsv));

				lButtonStates.addState(new int[]{android.R.attr.state_pressed}, bgShapePressed);
				GradientDrawable bgShape = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.less_rounded_corner_warm_grey).mutate();
				bgShape.setColor(iColor);
				bgShape.setStroke(4, iColor);

				// The empty state set matches any state, so it must come after the pressed entry,
				// because StateListDrawable uses the first entry that matches.
				lButtonStates.addState(new int[]{}, bgShape);
				holder.RblocLine.setBackgroundDrawable(lButtonStates);
			}

			// Each listed name creates a count task for this position, shows "..." in the badge as
			// a placeholder, registers the task with the host and runs it. "miniform" registers
			// and runs its task without the placeholder, and other names start no task.
			switch (function.getFunctionName()) {
				case "message":
					AsyncTaskUpdateNotification asyncTaskUpdateNotification = new AsyncTaskUpdateNotification("message", mContext, position);
					mTextViewNumber.setText("...");
					mTextViewNumber.setVisibility(View.VISIBLE);
					// Keep in list
					listener.get().onEventAddAsyncTaskList(asyncTaskUpdateNotification);
					//Execute the task here
					asyncTaskUpdateNotification.execute();

					break;

				case "communication":
					asyncTaskUpdateNotification = new AsyncTaskUpdateNotification("communication", mContext, position);
					
					mTextViewNumber.setText("...");
					mTextViewNumber.setVisibility(View.VISIBLE);
					// Keep in list
					listener.get().onEventAddAsyncTaskList(asyncTaskUpdateNotification);
					//Execute the task here
					asyncTaskUpdateNotification.execute();
					break;
				case "beneficiaire":
					asyncTaskUpdateNotification = new AsyncTaskUpdateNotification("beneficiaire",mContext,position);
					//Keep in list
					mTextViewNumber.setText("...");
					mTextViewNumber.setVisibility(View.VISIBLE);
					listener.get().onEventAddAsyncTaskList(asyncTaskUpdateNotification);
					//Execute the task here
					asyncTaskUpdateNotification.execute();
					break;

				case "journalTc":
					AsyncTaskUpdateNotification asyncTaskUpdateNotificationTc = new AsyncTaskUpdateNotification("journalTc",mContext,position);
					//Keep in list
					mTextViewNumber.setText("...");
					mTextViewNumber.setVisibility(View.VISIBLE);
					listener.get().onEventAddAsyncTaskList(asyncTaskUpdateNotificationTc);
					//Execute the task here
					asyncTaskUpdateNotificationTc.execute();

					break;
				case "dome":
					AsyncTaskUpdateNotification asyncTaskUpdateNotificationDome = new AsyncTaskUpdateNotification("dome",mContext,position);
					//Keep in list
					mTextViewNumber.setText("...");
					mTextViewNumber.setVisibility(View.VISIBLE);
					listener.get().onEventAddAsyncTaskList(asyncTaskUpdateNotificationDome);
					//Execute the task here
					asyncTaskUpdateNotificationDome.execute();
					break;


				case "planning":
					AsyncTaskUpdateNotification asyncTaskUpdateNotificationPlanning = new AsyncTaskUpdateNotification("planning",mContext,position);
					//Keep in list
					mTextViewNumber.setText("...");
					mTextViewNumber.setVisibility(View.VISIBLE);
					listener.get().onEventAddAsyncTaskList(asyncTaskUpdateNotificationPlanning);
					//Execute the task here
					asyncTaskUpdateNotificationPlanning.execute();
					break;

				case "miniform":
					AsyncTaskUpdateNotification asyncTaskUpdateNotificationMiniForm = new AsyncTaskUpdateNotification("miniform",mContext,position);
					//Keep in list
					listener.get().onEventAddAsyncTaskList(asyncTaskUpdateNotificationMiniForm);
					//Execute the task here
					asyncTaskUpdateNotificationMiniForm.execute();
					break;
			}

			// The click listener captures this position and is replaced each time the holder is
			// bound.
			holder.RblocLine.setOnClickListener(view -> {
				// Re-reads the item at click time: the field holds the last bound item.
				function = (ClassParametersDisplayFunction) mListeFunction.get(position);
				// A null name ends the click here, because switching on a null string throws.
				if (function.getFunctionName() == null)
					return;
				switch (function.getFunctionName()) {
					case "communication":

						// Most cases open a screen through ActivityUtility.showFragmentWithBundle
						// with the same flags. "message" and "sms" share one activity and fragment
						// and differ only in the "TypeListe" value, and "planning" passes false as
						// the last flag.
						ActivityUtility.showFragmentWithBundle(null,
								(AppCompatActivity) mContext,
								ActivityCommunication.class,
								FragmentCommunication.class,
								false,true,0,true);


						break;
					case "miniform":

						ActivityUtility.showFragmentWithBundle(null,
								(AppCompatActivity) mContext,
								MiniFormModelInputListActivity.class,
								MiniFormModelInputListActivityFragment.class,
								false,true,0,true);


						break;

					case "beneficiaire":

						ActivityUtility.showFragmentWithBundle(null,
								(AppCompatActivity) mContext,
								ActivityBeneficiaireListe.class,
								FragmentBeneficiaireList.class,
								false,true,0,true);


						break;
					case "dome":

						ActivityUtility.showFragmentWithBundle(null,
								(AppCompatActivity) mContext,
								JournalDomeActivity.class,
								JournalDomeFragment.class,
								false,true,0,true);


						break;
					case "portageRepas":

						ActivityUtility.showFragmentWithBundle(null,
								(AppCompatActivity) mContext,
								ActivityPortageRepas.class,
								FragmentPortageRepas.class,
								false,true,0,true);

						break;
					case "guidageVocal":
						// Acts only when Parameters reports isGuidageVocalActive(), otherwise the
						// click does nothing. If the named package cannot be started,
						// ActivityUtility shows its check dialog instead.
						if (Parameters.getInstance().isGuidageVocalActive()) {
							try {
								ActivityUtility.startNewActivity(mContext, "com.google.android.apps.maps");
							} catch (ActivityNotFoundException ex) {
								ActivityUtility.showFamocoDeviceMapCheckDialog(mContext);
							}
							break;

						}break;

					case "planning":
						ActivityUtility.showFragmentWithBundle(null,
								(AppCompatActivity) mContext,
								ActivityCalendar.class,
								FragmentPlanning.class,
								false,true,0,false);

						break;

					case "urgence":

						// Opens the emergency screen directly without the hold countdown; both
						// kinds of failure are only logged.
						Intent intent = new Intent(mContext, ActivityDati.class);
						try {
							mContext.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Log.i("etchetag", "activity ActivityDati not found");
						} catch (Exception e) {
							Log.i("etchetag", "activity ActivityDati launch exception", e);
						}

						break;

					case "historique":

						ActivityUtility.showFragmentWithBundle(null,
								(AppCompatActivity) mContext,
								ActivityHistorique.class,
								FragmentHistorique.class,
								false,true,0,true);

						break;

					case "repertoire":
						ActivityUtility.showFragmentWithBundle(null,
								(AppCompatActivity) mContext,
								ActivityRepertoire.class,
								FragmentRepertoire.class,
								false,true,0,true);

						break;

					case "rappel":
						// Delegates to the host with the clicked view; no screen is opened here.
						listener.get().onEventBtRappelerClick(view);
						break;

					case "message":

						Bundle objectBundle = new Bundle();
						objectBundle.putString("TypeListe", "Messages");
						ActivityUtility.showFragmentWithBundle(objectBundle,
								(AppCompatActivity) mContext,
								ActivityExpediteur.class,
								FragmentExpediteur.class,
								false,true,0,true);


						break;

					case "sms":
						Bundle smsBundle = new Bundle();
						smsBundle.putString("TypeListe", "SMS");
						ActivityUtility.showFragmentWithBundle(smsBundle,
								(AppCompatActivity) mContext,
								ActivityExpediteur.class,
								FragmentExpediteur.class,
								false,true,0,true);

						break;

					case "trajet":

						ActivityUtility.showFragmentWithBundle(null,
								(AppCompatActivity) mContext,
								ActivityTrajet.class,
								FragmentTrajet.class,
								false,true,0,true);


						break;

					case "tournee":


						ActivityUtility.showFragmentWithBundle(null,
								(AppCompatActivity) mContext,
								ActivityTournee.class,
								FragmentTournee.class,
								false,true,0,true);



						break;

					case "volume":

						ActivityUtility.showFragmentWithBundle(null,
								(AppCompatActivity) mContext,
								ActivityConfiguration.class,
								FragmentConfiguration.class,
								false,true,0,true);


						break;

					case "journal":

						ActivityUtility.showFragmentWithBundle(null,
								(AppCompatActivity) mContext,
								ActivityJournal.class,
								FragmentJournal.class,
								false,true,0,true);

						break;
					case "caller":
						// Only an absent SIM stops the call, with a toast; any other SIM state
						// still opens the dialer.
						int iState = Parameters.getSimState (mContext);

						if (iState == TelephonyManager.SIM_STATE_ABSENT) {
							Toast.makeText(mContext, "Carte SIM absente, appel impossible", Toast.LENGTH_LONG).show();
							return;
						}
						// DIAL with no number opens the dialer empty, and the user places the
						// call.
						Intent intentCaller = new Intent("android.intent.action.DIAL");
						mContext.startActivity(intentCaller);
						break;

					case "journalTc":
						ActivityUtility.showFragmentWithBundle(null,
								(AppCompatActivity) mContext,
								ActivityJournalTransmissionCiblee.class,
								FragmentJournalTransmissionCiblee.class,
								false,true,0,true);

						break;

					case "Daxium":
						// Opens a custom-scheme URI; any failure, including no app handling that
						// scheme, shows a toast.
						try {
						Intent intentDaxium =new Intent("android.intent.action.VIEW", Uri.parse("daxium://home"));

							mContext.startActivity(intentDaxium);
							} catch (Exception e) {
							Toast.makeText(mContext, "Application Daxium non installée", Toast.LENGTH_LONG).show();
						}
						break;

				}
			});
		}
		else
		{
			mfunction = (ClassParametersCustomDisplayFunction) mListeFunction.get(position);
			int iColor;

			// Custom buttons get no exception in hidden mode. The colour string goes through
			// Color.parseColor, which throws IllegalArgumentException for text it does not
			// recognise as a colour.
			if (miHide)
				iColor =mContext.getResources().getColor( R.color.gris);
			else
				iColor = Color.parseColor(mfunction.getColor());


			//======================================  boutons personnalisés ============================================================
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.RECTANGLE);
			shape.setColor(iColor);
			shape.setStroke(4, iColor);
			shape.setCornerRadius(6);
			holder.RblocLine.setBackgroundDrawable(shape);

			holder.NameButton.setText(mfunction.getLibelle());
			mTitleTextView = holder.NameButton;
			if (mfunction.getPicto() != null) {
				// Keeps the text after the first comma, dropping a prefix such as
				// "data:image/png;base64,"; with no comma, indexOf gives -1 and the whole string
				// is decoded.
				String base64String = mfunction.getPicto().substring(mfunction.getPicto().indexOf(",") + 1);
				byte[] decodedString = Base64.decode(base64String, Base64.DEFAULT);
				// decodeByteArray returns null for bytes that are not an image, which leaves the
				// view without a bitmap; a null picto keeps the layout's own image.
				Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
				holder.ImageButton.setImageBitmap(decodedByte);
			}

			mIconView = holder.ImageButton;
			mTextViewNumber = holder.NotifButton;
			mTextViewNumber.setVisibility(View.INVISIBLE);

			holder.RblocLine.setOnClickListener(v -> {
				mfunction = (ClassParametersCustomDisplayFunction) mListeFunction.get(position);
				// The icon type chooses between launching an installed app by package name and
				// opening a link; other types do nothing.
				switch (mfunction.getIconType()) {
					case ClassParametersCustomDisplayFunction.TYPE_APP:
						// app
						if (mfunction == null || TextUtils.isEmpty(mfunction.getPackageName())) {
							return;
						}
						try {
							// If the package cannot be started, ActivityUtility.notInstalled
							// receives the item's URL.
							ActivityUtility.startNewActivity(mContext, mfunction.getPackageName());
						} catch (ActivityNotFoundException ex) {
							ActivityUtility.notInstalled(mContext, mfunction.getUrl());
						}
						break;

					case ClassParametersCustomDisplayFunction.TYPE_URL:
						// lien
						String imageStringUrl = mfunction.getUrl().replace(" ", "%20");
 						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(imageStringUrl));
							// NEW_TASK allows the view to be started from any Context, not only an
							// Activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							PackageManager packageManager = mContext.getPackageManager();
							if ("std".equals("wiko")) {
								if (intent.resolveActivity(packageManager) != null){
									mContext.startActivity(intent);
								} else {
									ActivityUtility.chromeNotInstalled(mContext);
								}
							} else {
								mContext.startActivity(intent);
							}
						}catch (ActivityNotFoundException ex) {
							Log.v("etchetag",  "ActivityNotFoundException "+ex);
							ActivityUtility.chromeNotInstalled(mContext);
						} catch (Exception e) {
							Log.v("etchetag",   "Url error");
							Toast.makeText(mContext,"L'url renseignée n'est pas correcte" , Toast.LENGTH_SHORT).show();
						}
						break;
				}
			});

		}

		 // Runs for both kinds of item; isConfig stays false for custom items, so hidden mode
		 // disables them too. The grey filter covers the whole background, pressed state included.
		 if (miHide&& ! isConfig)
		{
			holder.RblocLine.setEnabled(false);
		 	holder.RblocLine.getBackground().setColorFilter(mContext.getResources().getColor(R.color.gris), PorterDuff.Mode.SRC_IN);

		}
		 else
		{
			holder.RblocLine.setEnabled(true);
		 }

		// Only the emergency built-in reacts here. For its down, up and cancel events the listener
		// returns true, which consumes the event so the view's own click detection does not run,
		// and the emergency screen is reached through the hold timer. Other items return false and
		// keep normal click handling.
		holder.RblocLine.setOnTouchListener((v, event) -> {
			if (mListeFunction.get(position) instanceof ClassParametersDisplayFunction) {
				function = (ClassParametersDisplayFunction) mListeFunction.get(position);
				if (function.getFunctionName().equals("urgence")) {

					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:

							// Records the start of the hold, swaps the icon and label for the
							// wheel, and posts the first frame with no delay.
							lastDown = DateUtility.getNowTimestampMs();
							setDatiEncours(holder, position);
							handlerRefreshDati.postDelayed(StartDatiCount, 0);
							return true;
						// Releasing or cancelling restores the label and icon and removes the
						// pending frame, so a hold shorter than three seconds never reaches the
						// dialog.
						case MotionEvent.ACTION_UP:
							lastDown = DateUtility.getNowTimestampMs();
							setDatiFinished(holder, position);
							handlerRefreshDati.removeCallbacks(StartDatiCount);
							return true;
						case MotionEvent.ACTION_CANCEL:
							lastDown = DateUtility.getNowTimestampMs();
							setDatiFinished(holder, position);
							handlerRefreshDati.removeCallbacks(StartDatiCount);
							return true;
					}
				}
			}
			return false;
		});
	}

	/**
	 * A self-reposting countdown frame: each run measures how long the button has been held since
	 * lastDown and redraws the wheel until the hold reaches three seconds.
	 */
	private final Runnable StartDatiCount = new Runnable() {
		// Holds the whole seconds last shown; starting at 3 makes the first frame (0 s held)
		// differ, so it writes "3". The value persists between presses.
		private long lastPwValue = 3;

		@Override
		public void run() {
			long timePressed = DateUtility.getNowTimestampMs() - lastDown; // This is in ms
			if (timePressed < 3000) {
				// On a new whole second the wheel shows the seconds left and a full circle; within
				// a second it fills by the fraction elapsed. For example, at 1500 ms held, once
				// the frame at 1000 ms has written "2", this frame draws 500 * 360 / 1000 = 180
				// degrees.
				if (lastPwValue != timePressed / 1000) {
					lastPwValue = timePressed / 1000;
					pw.setText(String.valueOf(3 - lastPwValue));
					pw.setProgress(360);
				} else {
					pw.setProgress((int) ((timePressed % 1000) * 360 / 1000));
				}
				// A zero delay reposts immediately, redrawing as often as the Handler's message
				// loop allows while the hold lasts.
				handlerRefreshDati.postDelayed(this, 0);
			} else {
				// After three seconds the wheel shows full and "0", the frame stops reposting, and
				// a confirmation dialog opens; only its positive button starts ActivityDati.
				pw.setProgress(360);
				pw.setText("0");


				handlerRefreshDati.removeCallbacks(this);
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext,R.style.SimpleDialog);
				alertDialog.setTitle("");
				alertDialog.setMessage("Etes vous sûr de vouloir lancer l'appel DATI ?");
				alertDialog.setPositiveButton("Confirmer", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						Intent intent = new Intent(mContext, ActivityDati.class);
						try {
							mContext.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Log.i("etchetag", "activity ActivityDati not found");
						} catch (Exception e) {
							Log.i("etchetag", "activity ActivityDati launch exception", e);
						}

					}
				});
				alertDialog.setNegativeButton("Annuler", null);
				alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
				alertDialog.show();

			}
		}
	};

	/**
	 * Swaps the label and icon for the progress wheel during a hold; setDatiFinished reverses it.
	 */
	private void setDatiEncours(MenuButtonViewHolder holder, int position) {
		if (holder.NameButton != null) {
			holder.NameButton.setVisibility(View.GONE);
		}
		holder.ImageButton.setVisibility(View.GONE);
		holder.ProgressWheel.setVisibility(View.VISIBLE);
	}

	private void setDatiFinished(MenuButtonViewHolder holder, int position) {
		if (holder.NameButton != null) {
			holder.NameButton.setVisibility(View.VISIBLE);
		}
		holder.ImageButton.setVisibility(View.VISIBLE);
		holder.ProgressWheel.setVisibility(View.GONE);

	}

	@Override
	public int getItemCount() {
		// Counts the caller's list as it is now, so changes to that list show once the adapter is
		// notified.
		return mListeFunction.size();
	}

    /**
     * Fields stay null when the inflated layout lacks that id; ButterKnife.bind fills them through
     * the generated binding class for this holder.
     */
    public static class MenuButtonViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.blocLine) @Nullable RelativeLayout RblocLine;
		@BindView(R.id.imageButton) @Nullable ImageView ImageButton;
		@BindView(R.id.notifButton) @Nullable TextView NotifButton;
		@BindView(R.id.nameButton) @Nullable TextView NameButton;
		@BindView(R.id.progressWheel) @Nullable ProgressWheel ProgressWheel;

        public MenuButtonViewHolder(View v) {
            super(v);
			ButterKnife.bind(this, v);
        }
    }
    /**
     * Millisecond timestamp of the latest press or release on the emergency button, shared by the
     * touch listener and the timer.
     */
    private long lastDown;
}
