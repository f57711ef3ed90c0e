/*
 * Lists the upload detail rows for one network element type, read from the upload data source
 * while the fragment's view is created. The type and the fragment level come from the activity
 * intent extras on a phone, or from the fragment arguments on a tablet. Only four upload types get
 * an adapter; for any other type the list view stays empty.
 */
package com.obtabex.etchetag.View;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.obtabex.etchetag.Model.ClassUpload;
import com.obtabex.etchetag.Model.ClassUploadDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.View.Adapters.AdapterReseauElement;

import java.util.List;

public class FragmentReseauDetail extends Fragment {

    private ListView mListElement;
    private AdapterReseauElement mListeReseauAdapter;

    /** You have to keep a reference to the view for the findViewById **/
    private View rootView;

    /** Type of the network elements to display **/
    private int mType;

    /** Fragment level (-1 if the fragment is autonomous) **/
    private int fragmentLevel = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_reseau_detail, container, false);

        // Retrieve the bundle coming from the Activity's intent (mobile)
        // or from the fragment arguments (tablet)
        Bundle lObjectBundle;
        // Both branches can yield null, for example when the intent has no extras, and the check
        // below guards that case.
        if (!ActivityUtility.isTablet(getActivity())) {
            // mobile
            lObjectBundle = getActivity().getIntent().getExtras();
        }
        else {
            // tablet
            lObjectBundle = this.getArguments();
        }

        if (lObjectBundle != null) {
            if (lObjectBundle.containsKey("fragment_level"))
            {
                fragmentLevel = lObjectBundle.getInt("fragment_level");
            }
            // The type arrives as a String and is parsed to an int, so "3" gives mType 3. If the
            // key is missing or the text is not a number, mType keeps its default of 0 and the
            // parse error is only logged.
            if (lObjectBundle.containsKey(ActivityReseauDetail.CLE_TYPE_RESEAU_DETAIL)) {
                String lType = lObjectBundle.getString(ActivityReseauDetail.CLE_TYPE_RESEAU_DETAIL);
                try {
                    this.mType = Integer.parseInt(lType);
                } catch (NumberFormatException e) {
                    Log.v("etchetag", "Tpye for FragmentReseauDetail error");
                }
            }
        }

        mListElement = (ListView) rootView.findViewById(R.id.lv_reseau_element_list);

        // Element details are listed only for these types
        if (this.mType == ClassUpload.DATATYPE_MESSAGE ||
                this.mType == ClassUpload.DATATYPE_PLANNING ||
                this.mType == ClassUpload.DATATYPE_TRANSMISSION_CIBLEE_DAR ||
                this.mType == ClassUpload.DATATYPE_MINI_FORM_INPUT) {

            // The data source is opened just for this one query and is closed before the adapter
            // is built.
            ClassUploadDataSource lUploadDS = new ClassUploadDataSource();
            lUploadDS.open();
            List<AdapterReseauElement.FragmentReseauElementDetail> lElementList = lUploadDS.getReseauElementDetails(this.mType);
            lUploadDS.close();

            // The type is passed to the adapter along with the rows, so it receives the same type
            // that was used for the query.
            mListeReseauAdapter = new AdapterReseauElement(getActivity(), lElementList, this.mType);

            mListElement.setAdapter(mListeReseauAdapter);
        }

        ActivityUtility.setFragmentRootViewWidth(rootView, getActivity(), 2);

        // The view is returned whether or not an adapter was set.
        return rootView;
    }
}
