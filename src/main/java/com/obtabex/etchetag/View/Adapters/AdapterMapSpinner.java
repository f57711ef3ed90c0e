/*
 * Spinner adapter for travel modes that draws each entry as a text label with an icon chosen by
 * matching the label against four fixed strings. getView and getDropDownView both delegate to
 * getCustomView, which differs only in the row background: a dark grey selector in the drop-down,
 * transparent in the closed spinner.
 */
package com.obtabex.etchetag.View.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtabex.etchetag.R;

public class AdapterMapSpinner extends ArrayAdapter<String>
{
  
  public static final String VALUE_WALKING = "A pied";
  public static final String VALUE_DRIVING = "Voiture";
  public static final String VALUE_BICYCLING = "Vélo";
  public static final String VALUE_TRANSIT = "Transports";
  
  
  /**
   * The same array given to the superclass; getCustomView reads labels from it by position, so
   * positions must stay within its length.
   */
  private final String[] data;
  private final Context mContext;
  
  
  public AdapterMapSpinner(Context context, int layoutResourceId, String[] textArrayResourceId)
  {
    super(context, layoutResourceId, textArrayResourceId);
    this.mContext = context;
    this.data = textArrayResourceId;
  }
  
  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent)
  {
    return getCustomView(position, convertView, parent, true);
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    return getCustomView(position, convertView, parent, false);
  }
  
  public View getCustomView(int position, View convertView, ViewGroup parent, boolean isDropDrop)
  {
    
    View row = convertView;
    // A recycled row is reused as is, which is safe because its background, text and icon are all
    // set again below.
    if (row == null)
    {
      LayoutInflater inflater = LayoutInflater.from(mContext);
      row = inflater.inflate(R.layout.map_spinner_row, parent, false);
    }
    
    String libelle = data[position];
    
    TextView label = (TextView) row.findViewById(R.id.map_spinner_text);
    ImageView iv = (ImageView) row.findViewById(R.id.map_spinner_icon);
    LinearLayout ll = (LinearLayout) row.findViewById(R.id.map_spinner_layout);
    
    if (isDropDrop)
    {
      ll.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.button_dark_grey_selector));
    }
    else
    {
      ll.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
    }
    
    label.setText(libelle);
    
    // Matching is exact and case-sensitive, so "vélo" or any unknown label falls through to the
    // car icon.
    if (libelle.equals(VALUE_BICYCLING))
    {
      iv.setImageResource(R.drawable.ic_action_bicycle);
    }
    else if (libelle.equals(VALUE_DRIVING))
    {
      iv.setImageResource(R.drawable.ic_action_car);
    }
    else if (libelle.equals(VALUE_TRANSIT))
    {
      iv.setImageResource(R.drawable.ic_action_bus);
    }
    else if (libelle.equals(VALUE_WALKING))
    {
      iv.setImageResource(R.drawable.ic_action_walk);
    }
    else
    {
      iv.setImageResource(R.drawable.ic_action_car);
    }
    
    return row;
  }
  
}
