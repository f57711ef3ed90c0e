/*
 * Shows a dialog listing the constant–value couples and reports the position of the tapped row as
 * a page index, then closes. The list and the listener are set through setters before the dialog
 * is shown, and both are only read when its view is created.
 */
package com.obtabex.etchetag.View.Constante;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.Adapters.AdapterConstanteList;

import java.util.List;

public class DialogConstanteList extends DialogFragment
{
    private ListView mListViewConstante;
    private List<FragmentConstanteGraphique.CoupleConstanteValue> mListConstante;
    private ListViewItemSelectedListener mListener;

    public interface ListViewItemSelectedListener
    {
        void selectPage(int vIndex);
    }

    public static DialogConstanteList newInstance(int arg, List<FragmentConstanteGraphique.CoupleConstanteValue> vListConstante)
    {
        DialogConstanteList frag = new DialogConstanteList();
        Bundle args = new Bundle();
        args.putInt("count", arg);
        frag.setArguments(args);
        frag.setConstanteList(vListConstante);
        return frag;
    }

    public void setConstanteList(List<FragmentConstanteGraphique.CoupleConstanteValue> vListConstante) {
        mListConstante = vListConstante;
    }

    // Store the listener that receives the selected page
    public void setOnItemClickListener(ListViewItemSelectedListener vListener) {
        mListener = vListener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.dialog_select_viewpager, container, false);
        // The title is removed before any content is set, which Android requires for a window
        // feature request.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        retrieveGraphicalElements(v);
        initListener();
        return v;
    }

    private void initListener()
    {
        // Without a list no adapter is set, so the dialog opens empty.
        if(mListConstante == null)
        {
            return;
        }

        if(mListViewConstante != null)
        {
            mListViewConstante.setAdapter(new AdapterConstanteList(getActivity(), mListConstante));
            // With no listener the rows are shown but tapping them does nothing.
            if(mListener != null)
            {
                mListViewConstante.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tapped row's position goes straight out as the page index, so the
                        // list order must match the page order.
                        mListener.selectPage(position);
                        DialogConstanteList.this.dismiss();
                    }
                });
            }
        }
    }

    private void retrieveGraphicalElements(View v)
    {
        mListViewConstante = v.findViewById(R.id.lv_list_constante);
    }
}
