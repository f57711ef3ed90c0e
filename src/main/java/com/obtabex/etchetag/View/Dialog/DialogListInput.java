/*
 * Shows an AlertDialog with a wheel picker over a list of items and a unit label, and passes the
 * item under the wheel to a DialogListInputListener when Valider is pressed. Callers set the
 * items, title and unit before the dialog is created. onCreateDialog finds the wheel and label,
 * fills them and turns a null list into an empty one. getSelectedItem maps the wheel's current
 * index back into the list, so the wheel and the list share indexes.
 */
package com.obtabex.etchetag.View.Dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obtabex.etchetag.R;

import java.util.ArrayList;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class DialogListInput<T> extends DialogFragment {

	private String title;
	private String unite;
	private ArrayList<T> listItem;
	private ArrayWheelAdapter wheelAdapter;
	private WheelView wvListeItem;
	private TextView tvUnite;
	// Use this instance of the interface to deliver action events
	private DialogListInputListener mListener = null;

	public ArrayList<T> getListItem() {
		return listItem;
	}

	public void setListItem(ArrayList<T> listItem) {
		this.listItem = listItem;
	}

	// Receives the item selected when the positive button is clicked.
	public interface DialogListInputListener<T> {
		void onDialogListInputPositiveClick(T value);
	}

	public void setDialogListInputListener(DialogListInputListener newListener) {
		mListener = newListener;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUnite() {
		return unite;
	}

	public void setUnite(String unite) {
		this.unite = unite;
	}
	
	/**
	 * Null until onCreateDialog has run.
	 */
	public WheelView getWvListeItem() {
		return wvListeItem;
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		Activity activity = getActivity();
		LayoutInflater inflater = activity.getLayoutInflater();
		View v = inflater.inflate(R.layout.dialog_liste_input, null);
		retrieveGraphicalElements(v);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.SimpleDialog);
		// An empty or null title falls back to a default string resource.
		if (TextUtils.isEmpty(title))
			builder.setTitle(activity.getResources().getString(
					R.string.dialog_numeric_input_default_title));
		else
			builder.setTitle(this.title);
		builder.setPositiveButton(R.string.valider,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Send the positive button event back to the listener
						if (mListener != null){
							mListener.onDialogListInputPositiveClick(getSelectedItem());
						}
					}
				});
		builder.setNegativeButton(R.string.annuler,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setView(v);

		// An empty unit sets the label to an empty string, replacing any text the layout gave it.
		if (TextUtils.isEmpty(unite)) {
			tvUnite.setText("");
		} else {
			tvUnite.setText(unite);
		}


		if (listItem == null){
			listItem = new ArrayList<>();
		}
		// The adapter gets an array copy of the list taken now, so items added to listItem later
		// do not show on the wheel.
		wheelAdapter = new ArrayWheelAdapter<>(activity, listItem.toArray());

		// Three rows of the wheel are visible at once.
		wvListeItem.setVisibleItems(3); // Number of visible items
		wvListeItem.setViewAdapter(wheelAdapter);

		// Create the AlertDialog object and return it
		return builder.create();
	}
	
	/**
	 * Any failure gives null, which the listener then receives: with an empty list, index 0 is out
	 * of range, and before onCreateDialog the wheel is null.
	 */
	public T getSelectedItem() {
		try {
			int currentIndex = wvListeItem.getCurrentItem();
			return listItem.get(currentIndex);
		} catch (Exception e) {
			return null;
		}
	}

	private void retrieveGraphicalElements(View container) {
		wvListeItem = container.findViewById(R.id.wvListeItem);
		tvUnite = container.findViewById(R.id.tvUnite);
	}
}
