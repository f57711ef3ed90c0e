/*
 * Dialog that lets the user pick a category and then a model within it; on "Valider" it opens the
 * input screen for that model one fragment level deeper. newInstance stores the level, user key
 * and server id as arguments. onCreate reads them back and loads the categories. onCreateDialog
 * binds the views and fills the category spinner. Each category selection reloads modelList and
 * the model spinner, and the positive button reads the model spinner's position against modelList.
 */
package com.obtabex.etchetag.View.MiniForm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtabex.etchetag.Model.ClassMiniFormCategory;
import com.obtabex.etchetag.Model.ClassMiniFormCategoryDataSource;
import com.obtabex.etchetag.Model.ClassMiniFormModel;
import com.obtabex.etchetag.Model.ClassMiniFormModelDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;

import java.util.List;

public class MiniFormChosesCategoryModelDialogFragment extends DialogFragment implements AdapterView.OnItemSelectedListener {

    /**
     * Called just before the input screen is shown, and only when a valid model is selected.
     */
    public interface AddInputListener {
        void onAddInputValidated();
    }

    /**
     * Same string as MiniFormModelInputActivity.CLE_USAGER; MiniFormModelInputListActivity also
     * puts its user key under this name.
     */
    public static final String CLE_CLE_USAGER = "cleUsager";

    /**
     * Stays -1 until onCreate reads it from the arguments.
     */
    private int fragmentLevel = -1;
    private String cleUsager;
    /**
     * Both are passed on unchanged to MiniFormModelInputActivity.createBundleForCleUsager, which
     * omits an empty key or a null id from its bundle.
     */
    private Long idUsagerServeur;

    /**
     * Filled by ButterKnife.bind in onCreateDialog, so these are null before the dialog is built.
     */
    @BindView(R.id.spCategory) Spinner categorySpinner;
    @BindView(R.id.spModel) Spinner modelSpinner;
    @BindView(R.id.tvInfo) TextView tvInfo;
    @BindView(R.id.tvCategory) TextView tvCategory;
    @BindView(R.id.tvModel) TextView tvModel;


    /**
     * Set directly in newInstance and not kept in the arguments, so a fragment rebuilt through the
     * empty constructor has it null; the null check before calling it covers that.
     */
    private AddInputListener addInputListener;

    /**
     * categoryList is loaded in onCreate; modelList is replaced each time a category is selected,
     * so it always matches the model spinner's current items.
     */
    List<ClassMiniFormCategory> categoryList;
    List<ClassMiniFormModel> modelList;


    public MiniFormChosesCategoryModelDialogFragment() {
        // Required empty public constructor
    }

    /**
     * idUsagerServeur is stored as a Serializable rather than a long, so a null id survives the
     * round trip through the arguments.
     */
    static MiniFormChosesCategoryModelDialogFragment newInstance(Long idUsagerServeur, String cleUsager, int fragmentLevel, AddInputListener addInputListener) {
        MiniFormChosesCategoryModelDialogFragment f = new MiniFormChosesCategoryModelDialogFragment();
        f.addInputListener = addInputListener;
        Bundle args = new Bundle();
        args.putInt("fragmentLevel", fragmentLevel);
        args.putString(CLE_CLE_USAGER, cleUsager);
        args.putSerializable("idUsagerServeur", idUsagerServeur);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Falls back to -1 if the arguments lack the level.
            fragmentLevel = args.getInt("fragmentLevel", -1);
            cleUsager = args.getString(CLE_CLE_USAGER);
            idUsagerServeur = (Long) args.getSerializable("idUsagerServeur");
        }
        ClassMiniFormCategoryDataSource categoryDataSource = new ClassMiniFormCategoryDataSource();
        categoryDataSource.open();
        // The flag passed to the data source is true exactly when a non-empty user key was given.
        categoryList = categoryDataSource.getCategoryList(!TextUtils.isEmpty(cleUsager));
        categoryDataSource.close();


    }

    /**
     * With no categories, both spinners and their labels are hidden and only tvInfo is shown.
     * Otherwise one label is built per category and tvInfo is hidden.
     */
    private void initCategorySpinner(){
        if(categoryList.size()>0) {
            tvInfo.setVisibility(View.GONE);

            String[] labels = new String[categoryList.size()];

            for(int i = 0; i < categoryList.size() ; i++){
                if (categoryList.get(i).getLabel() != null) {
                    labels[i] = categoryList.get(i).getLabel();
                } else {
                    // A fixed text replaces a null label so that spinner position i still maps to
                    // categoryList index i.
                    labels[i] =  "Catégorie";
                }
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item_white, labels);
            adapter.setDropDownViewResource(R.layout.spinner_item_white);
            categorySpinner.setAdapter(adapter);
            // A Spinner reports its initial selection to this listener, so the models of the first
            // category load without a user tap.
            categorySpinner.setOnItemSelectedListener(this);
        }
        else {
            tvInfo.setVisibility(View.VISIBLE);
            tvCategory.setVisibility(View.GONE);
            tvModel.setVisibility(View.GONE);
            categorySpinner.setVisibility(View.GONE);
            modelSpinner.setVisibility(View.GONE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SimpleDialog)
                .setTitle("Choix du mini-form")
                .setPositiveButton("Valider", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // getSelectedItemPosition gives -1 when nothing is selected; the bounds
                        // check then skips the launch and the dialog just closes.
                        int index = modelSpinner.getSelectedItemPosition();
                        if (index >= 0 && modelList.size() > index && modelList.get(index) != null) {

                            if (addInputListener != null) {
                                addInputListener.onAddInputValidated();
                            }

                            Bundle objectBundle = MiniFormModelInputActivity.createBundleForCleUsager(modelList.get(index).getId(), cleUsager, idUsagerServeur);
                            // The new screen hosts MiniFormModelInputActivityFragment at
                            // fragmentLevel + 1, so a dialog opened at level 2 launches level 3.
                            ActivityUtility.showFragmentWithBundle(objectBundle, (AppCompatActivity) getActivity(), MiniFormModelInputActivity.class, MiniFormModelInputActivityFragment.class, false, true,fragmentLevel + 1, true);
                        }

                    }
                })
                .setNegativeButton("Annuler", null);

        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_choses_category_model, null);
        // Binding has to happen before initCategorySpinner, which reads the bound views.
        ButterKnife.bind(this, v);

        // Back presses and touches outside do not close the dialog; only its two buttons do.
        setCancelable(false);

        initCategorySpinner();
        builder.setView(v);

        return builder.create();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Both spinners share this listener, but only the category spinner acts; a model choice is
        // read only when "Valider" is pressed.
        if (adapterView == categorySpinner) {

            ClassMiniFormModelDataSource modelDataSource = new ClassMiniFormModelDataSource();
            modelDataSource.open();
            // Looks up the models by the id of the category at the selected position, opening and
            // closing the data source around the query.
            modelList = modelDataSource.getModelListForCategory(categoryList.get(position).getId());
            modelDataSource.close();

            String[] labels = new String[modelList.size()];

            for(int i = 0; i < modelList.size() ; i++){
                if (modelList.get(i).getLabel() != null) {
                    labels[i] = modelList.get(i).getLabel();
                } else {
                    // Same fallback as for categories, keeping each label aligned with its model
                    // index.
                    labels[i] =  "Modèle";
                }
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item_white, labels);
            adapter.setDropDownViewResource(R.layout.spinner_item_white);
            modelSpinner.setAdapter(adapter);
            // Selections on the model spinner fall outside the category branch above and change
            // nothing.
            modelSpinner.setOnItemSelectedListener(this);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
