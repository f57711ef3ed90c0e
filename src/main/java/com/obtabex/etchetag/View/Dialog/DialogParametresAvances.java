/*
 * Builds a read-only dialog listing each stored parameter as "- key: value", followed by two
 * settings of the agency returned by getMyAgence. Each data source is opened just for its read and
 * closed right after.
 */
package com.obtabex.etchetag.View.Dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.obtabex.etchetag.Model.ClassAgence;
import com.obtabex.etchetag.Model.ClassAgenceDataSource;
import com.obtabex.etchetag.Model.ClassListeParametre;
import com.obtabex.etchetag.Model.ClassListeParametreDataSource;
import com.obtabex.etchetag.R;

import java.util.List;

public class DialogParametresAvances extends DialogFragment 
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The OK button has no listener, so it only closes the dialog.
		AlertDialog lAlert = new AlertDialog.Builder(getActivity(), R.style.SimpleDialog).setTitle("Paramètres avancés").setMessage(getParametresString()).setPositiveButton("OK", null).create();
		
		return lAlert;
	}
	
	private String getParametresString()
	{
		StringBuilder sb = new StringBuilder();
		
		ClassListeParametreDataSource listeParametreDataSource = new ClassListeParametreDataSource();
		listeParametreDataSource.open();
		List<ClassListeParametre> listeParametres = listeParametreDataSource.getAll();
		listeParametreDataSource.close();
		
		if (listeParametres != null)
		{
			for (ClassListeParametre parametre : listeParametres)
			{
				String cle = parametre.getCle();
				String valeur = parametre.getValeur();
				
				// Entries with a null key or value are left out.
				if (cle != null && valeur != null)
				{
					sb.append("- " + cle + ": " + valeur + "\n");
				}
			}
		}
		
		ClassAgenceDataSource agenceDataSource = new ClassAgenceDataSource();
		agenceDataSource.open();
		ClassAgence agence = agenceDataSource.getMyAgence();
		agenceDataSource.close();
		
		// Agency lines appear only when an agency is found; the complement method is listed only
		// when it is set, and the flag is printed as 1 or 0.
		if (agence != null)
		{
			if (agence.getMethodGestionComplement() != null)
			{
				sb.append("- methodeGestionComplement: " + agence.getMethodGestionComplement().intValue + "\n");
			}
			sb.append("- multipleFicheMission: " + (agence.isMultipleFicheMission() ? '1' : '0') + "\n ");
		}
		return sb.toString();
	}
}
