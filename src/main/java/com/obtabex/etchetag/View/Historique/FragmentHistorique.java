/*
 * Shows the planning log for one day or one month, with buttons to step backward and forward and a
 * filter spinner to switch between the two. The filter string ("Jour" or "Mois") and the day and
 * month calendars are shared state: each navigation or filter change updates them, then calls
 * refreshCalendarTitle and refreshPlanPreviList, which reads the log through
 * ClassPlanPreviLogDataSource and hands it to AdapterPlanPreviLogList. The same refresh shows the
 * acknowledge button only while new planning entries exist; that button opens the acceptance
 * screen one navigation level deeper.
 */
package com.obtabex.etchetag.View.Historique;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.ClassPlanPreviLog;
import com.obtabex.etchetag.Model.ClassPlanPreviLogDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.View.AcceptPlanning.ActivityAcceptPlanning;
import com.obtabex.etchetag.View.AcceptPlanning.FragmentAcceptPlanning;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class FragmentHistorique extends Fragment implements ActivityUtility.RefreshableFragment
{
    @BindView(R.id.txtdate) TextView mydate;
    @BindView(R.id.listhist) ListView listPlanPrevi;
	@BindView(R.id.bt_fld) Button bfld;
	@BindView(R.id.bt_flg)  Button bflg;
	@BindView(R.id.bt_acquitte)  Button btAcceptPlanning;
	/**
	 * The spinner may be absent from the layout; when the action bar menu holds a spinner, this
	 * field is replaced by it in onCreateOptionsMenu.
	 */
	@BindView(R.id.spinFiltre) @Nullable Spinner spinner;
	@BindView(R.id.btTitle) @Nullable Button btTitle;

	/**
	 * Reference month for the "Mois" filter; it is set when that filter is chosen in the spinner.
	 */
	public GregorianCalendar month;
	/**
	 * Reference day for the "Jour" filter, starting at the current time and moved one day per
	 * button press.
	 */
	public GregorianCalendar day;
	/**
	 * Every branch below treats any value other than "Jour" as the month view.
	 */
	public String filter = "Jour";
	private AdapterPlanPreviLogList adapterListPlanPreviLog;
	private ClassPlanPreviLogDataSource pp;
	private View rootView;
	/**
	 * Navigation depth from the bundle, -1 if absent; the acceptance screen opens at this value
	 * plus one, and the title button closes this level.
	 */
	private int fragmentLevel = -1;

	public FragmentHistorique() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_historique, container, false);
		ButterKnife.bind(this, rootView);

        Bundle objectBundle = null;
        FragmentActivity activity = this.getActivity();
        // Off tablets the level comes from the hosting activity's intent; on tablets it comes from
        // the arguments, and the header is tinted with the "historique" colour.
        if(!ActivityUtility.isTablet(activity)){
            objectBundle = activity.getIntent().getExtras();

        } else {
            objectBundle = this.getArguments();
            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource;

            RelativeLayout mbandeau = (RelativeLayout)rootView.findViewById(R.id.headerHistorique);
            // recuparation de  la couleur du bandeau
            displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            displayFunctionsDataSource.open();
            int icolor = displayFunctionsDataSource.getDisplayFunctionByName("historique").getColor();
            mbandeau.setBackgroundDrawable(new ColorDrawable(icolor));
            displayFunctionsDataSource.close();
        }

		if(objectBundle != null){
			if(objectBundle.containsKey("fragment_level")){
				fragmentLevel = objectBundle.getInt("fragment_level");
			}
		}

        pp = new ClassPlanPreviLogDataSource();
		// day must be set before the first refresh below, which formats and queries it.
		day = (GregorianCalendar) GregorianCalendar.getInstance();
		adapterListPlanPreviLog = new AdapterPlanPreviLogList(getActivity());

		// Makes the fragment receive onCreateOptionsMenu, where the action bar spinner is wired.
		setHasOptionsMenu(true);

		initListeners();

		// Title first, then list, in the same order as every other refresh path.
		refreshCalendarTitle(filter);
		refreshPlanPreviList(filter);

        if(btTitle != null){
            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            displayFunctionsDataSource.open();
            // The title button shows "< " before the stored label; its click closes this
            // fragment's level.
            String lTitle = "< " + displayFunctionsDataSource.getDisplayFunctionByName("historique").getLibelle();
            displayFunctionsDataSource.close();

            btTitle.setText(lTitle);
        }

        ActivityUtility.setFragmentRootViewWidth(rootView, this.getActivity(), 2);

        return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.actionbar_menu_historique, menu);
		MenuItem menuItem = menu.findItem(R.id.menu_spinner);

		if(menuItem != null){
			View view = menuItem.getActionView();

			// The action view is used only when it is a Spinner; it then gets the same adapter and
			// listener as a layout spinner.
			if(view instanceof  Spinner){
				spinner = (Spinner) view;
				initSpinner();
			}
		}
	}

	private void initListeners()
	{
		// Each view may be missing from the current layout, so listeners are attached only to the
		// ones that exist.
		if(listPlanPrevi != null){
            listPlanPrevi.setAdapter(adapterListPlanPreviLog);
        }

		if(spinner != null){
			initSpinner();
		}

		if(bfld != null){
            bfld.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    setNextDay(filter);
                }
            });
        }

		if(bflg!=null) {

			bflg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setPreviousDay(filter);
				}
			});
		}

       if(btAcceptPlanning!=null){


			btAcceptPlanning.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{


					// The button stays selected while the acceptance screen is open and is reset
					// in onSubFragmentClosed.
					btAcceptPlanning.setSelected(true);
					ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity)getActivity(), ActivityAcceptPlanning.class, FragmentAcceptPlanning.class, true, true, fragmentLevel + 1, true);
				}
			});




        }
		if(btTitle != null){
			btTitle.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ActivityUtility.closeFragmentLevel((AppCompatActivity)getActivity(), fragmentLevel, fragmentLevel);
				}
			});
		}
	}

	/**
	 * Initializes the filter spinner
	 */
	private void initSpinner() {
		// Entries come from the Historique_filter array; the listener compares the selected text
		// with "Jour", so that array entry must match it exactly, and any other entry selects the
		// month view.
		final ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.Historique_filter,
				R.layout.spiner_item_white_text);

		spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_historique);

		spinner.setAdapter(spinnerAdapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Choosing a filter resets its calendar to the current time, so the view lands on
				// today or on the current month.
				if(spinner.getItemAtPosition(arg2).toString().equals("Jour")) {
					filter = "Jour";
					day = (GregorianCalendar) GregorianCalendar.getInstance();
				}
				else {
					filter = "Mois";
					month = (GregorianCalendar) GregorianCalendar.getInstance();
				}
                refreshCalendarTitle(filter);
                refreshPlanPreviList(filter);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void refreshPlanPreviList(String filter) {
		List<ClassPlanPreviLog> listPlanPreviLog = new ArrayList<>();

		// Both the period query and the new-planning check run between open() and close() of the
		// data source.
		pp.open();
		if(filter.equals("Jour")) {
			listPlanPreviLog = pp.getPlanPreviLogByDate(day);
		}
		else {
			listPlanPreviLog = pp.getPlanPreviLogByMonth(month);
		}

        List<ClassPlanPreviLog> lstNewPlanPrevi = pp.getNewPlanPrevi();
        // The acknowledge button depends only on pending new planning, not on the period being
        // shown.
        if(lstNewPlanPrevi.size() == 0) {
            btAcceptPlanning.setVisibility(View.GONE);
        }else {
            btAcceptPlanning.setVisibility(View.VISIBLE);
        }
		pp.close();

		// The adapter groups these entries under day headers and redraws the list.
		adapterListPlanPreviLog.setListPlanPreviLog(listPlanPreviLog);
	}

	public void refreshCalendarTitle(String filter) {
		String strTitle;

		if(filter.equals("Jour")) {
			// Day titles are the short weekday name followed by dd/MM/yyyy; both formats use
			// DateUtility's time zone instead of the device default and are upper-cased with
			// French rules.
			DateFormat format = new SimpleDateFormat("EEE dd/MM/yyyy");
			format.setTimeZone(DateUtility.getTimeZone());

			strTitle = format.format(day.getTime());

			mydate.setText(strTitle.toUpperCase(Locale.FRANCE));
		}
		else {
			// Month titles are the full month name and the year.
			DateFormat format = new SimpleDateFormat("MMMM yyyy");

			format.setTimeZone(DateUtility.getTimeZone());

			strTitle = format.format(month.getTime());

			mydate.setText(strTitle.toUpperCase(Locale.FRANCE));
		}
	}

	public void setPreviousDay(String filter) {
		if(filter.equals("Jour")) {
			// Calendar.add carries across month and year boundaries, so stepping back from the
			// first of a month lands on the last day of the previous month.
			day.add(Calendar.DAY_OF_YEAR, -1);
			refreshCalendarTitle(filter);
			refreshPlanPreviList(filter);
		}
		else {
			month.add(Calendar.MONTH,-1);
			refreshCalendarTitle(filter);
			refreshPlanPreviList(filter);
		}
	}

	public void setNextDay(String filter) {
		if(filter.equals("Jour")) {
			day.add(Calendar.DAY_OF_YEAR, 1);
			refreshCalendarTitle(filter);
			refreshPlanPreviList(filter);
		}
		else {
			// Calendar.add carries into the year, so moving forward from December gives January of
			// the following year.
			month.add(Calendar.MONTH, 1);
			refreshCalendarTitle(filter);
			refreshPlanPreviList(filter);
		}
	}

    @Override
    public void onSubFragmentClosed() {
        if(btAcceptPlanning != null){
            btAcceptPlanning.setSelected(false);
        }
    }

    @Override
    public void refreshFragment() {
        refreshCalendarTitle(filter);
        refreshPlanPreviList(filter);
    }
}
