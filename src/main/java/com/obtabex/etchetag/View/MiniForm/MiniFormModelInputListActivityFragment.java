/*
 * Shows the mini-form inputs of one usager, or of all usagers, on two pages of a tabbed pager, and
 * offers a new-entries filter, an add-input dialog and a server download for a chosen period. The
 * launch bundle supplies the level, usager key and server id; these feed the title, the pager
 * adapter, the add dialog and the REST call. Refreshing, clearing selection and marking as read
 * are all applied to both pages, fetched by position 0 and 1. Downloaded inputs are merged into
 * the local data sources by server id, then both pages reload. On tablets, popup menus send their
 * clicks to the same handler as the action bar.
 */
package com.obtabex.etchetag.View.MiniForm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.google.android.material.tabs.TabLayout;
import com.obtabex.etchetag.Model.ClassMiniFormModelInput;
import com.obtabex.etchetag.Model.ClassMiniFormModelInputDataSource;
import com.obtabex.etchetag.Model.ClassMiniFormZoneInput;
import com.obtabex.etchetag.Model.ClassMiniFormZoneInputDataSource;
import com.obtabex.etchetag.Model.ClassMiniFormZoneListItemInput;
import com.obtabex.etchetag.Model.ClassMiniFormZoneListItemInputDataSource;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.ClassUsager;
import com.obtabex.etchetag.Model.ClassUsagerDataSource;
import com.obtabex.etchetag.Model.DomatelRest.DomatelRestService;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts the two-page list and takes callbacks from the activity's refresh mechanism, the category
 * dialog, the page adapter's row selection and both popup menus.
 */
public class MiniFormModelInputListActivityFragment extends Fragment implements ActivityUtility.RefreshableFragment,
        MiniFormChosesCategoryModelDialogFragment.AddInputListener, MiniFormModelInputListAdapter.OnItemSelectedListener,
        PopupMenu.OnMenuItemClickListener
{
    private static final String LOG_TAG = MiniFormModelInputActivityFragment.class.getSimpleName();
    public static final String CLE_CLE_USAGER = "cleUsager";
    public static final String CLE_ID_USAGER_SERVEUR = "idUsagerServeur";
    /**
     * Progress dialog created on each download and dismissed by either Retrofit callback; being
     * static, it holds whichever download was started last.
     */
    private static ProgressDialog mAlertDialog ;

    /**
     * Set only by initializeMenuForTablet when its anchor button was bound; while null, the click
     * handlers below do nothing.
     */
    @Nullable
    PopupMenu popupMenuFilter;
    @Nullable
    PopupMenu popupMenuThreeDots;

    @Optional
    @OnClick(R.id.ib_new_filter)
    public void onNewFilterClick()
    {
        if (popupMenuFilter != null)
            popupMenuFilter.show();
    }

    @Optional
    @OnClick(R.id.btMenu)
    public void onShowMenuClick(View v)
    {
        if (popupMenuThreeDots != null)
            popupMenuThreeDots.show();
    }

    @BindView(R.id.btTitle)
    @Nullable
    Button btTitle;
    @BindView(R.id.btMenu)
    @Nullable
    ImageButton btMenu;

    @BindView(R.id.miniformStatusTabs)
    TabLayout mTabs;
    @BindView(R.id.miniformContainer)
    ViewPager mViewPager;
    @Nullable
    @BindView(R.id.ib_new_filter)
    ImageButton mNewFilterIb;
    @BindView(R.id.tvUsager)
    TextView tvUsager;
    private MiniFormModelInputListSubFragmentStatePageAdapter mAdapter;

    /**
     * Stays -1 unless the bundle holds "fragment_level"; it is passed to the adapter, the add
     * dialog and closeFragmentLevel.
     */
    private int fragmentLevel = -1;
    private String cleUsager;
    /**
     * A Long, so an absent value stays null; every use checks for null and for a value above zero
     * first.
     */
    private Long idUsagerServeur;
    /**
     * False shows all inputs, true only new ones; each sub-list receives it on every refresh.
     */
    private boolean isFilterEnable = false;

    /**
     * Value holder pairing one input with the name parts of its usager.
     */
    public static class MiniFormModelInputResume
    {
        ClassMiniFormModelInput input;
        String mNomUsager;
        String mPrenomUsager;

        public MiniFormModelInputResume()
        {
        }

        public ClassMiniFormModelInput getInput()
        {
            return input;
        }

        public void setInput(ClassMiniFormModelInput input)
        {
            this.input = input;
        }

        public String getNomUsager()
        {
            return mNomUsager;
        }

        public void setNomUsager(String nomUsager)
        {
            mNomUsager = nomUsager;
        }

        public String getPrenomUsager()
        {
            return mPrenomUsager;
        }

        public void setPrenomUsager(String prenomUsager)
        {
            mPrenomUsager = prenomUsager;
        }

        /**
         * Joins whichever parts exist: nom "X" and prenom "Y" give "X Y", only nom gives "X", and
         * neither gives an empty string, never null.
         */
        @NonNull
        public String getNomPrenomUsager()
        {
            if (mNomUsager != null && mPrenomUsager != null)
                return mNomUsager + " " + mPrenomUsager;
            if (mNomUsager != null)
                return mNomUsager;
            if (mPrenomUsager != null)
                return mPrenomUsager;
            return "";
        }
    }

    public MiniFormModelInputListActivityFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View rootView = inflater.inflate(R.layout.fragment_mini_form_list, container, false);
        Bundle objectBundle;
        ButterKnife.bind(this, rootView);

        // Phones read the hosting activity's intent extras; tablets read the fragment arguments
        // and also paint the banner with the colour of the "miniform" display function.
        if (!ActivityUtility.isTablet(getActivity()))
        {
            objectBundle = getActivity().getIntent().getExtras();
        } else
        {
            objectBundle = getArguments();
            RelativeLayout mbandeau = (RelativeLayout) rootView.findViewById(R.id.bandeau);
            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            displayFunctionsDataSource.open();
            int icolor = displayFunctionsDataSource.getDisplayFunctionByName("miniform").getColor();
            mbandeau.setBackgroundDrawable(new ColorDrawable(icolor));
            displayFunctionsDataSource.close();
        }

        // Each key is read only when present, so a missing key keeps its default: -1 for the
        // level, null for the two usager fields.
        if (objectBundle != null)
        {
            if (objectBundle.containsKey("fragment_level"))
            {
                fragmentLevel = objectBundle.getInt("fragment_level");
            }
            if (objectBundle.containsKey(CLE_CLE_USAGER))
            {
                cleUsager = objectBundle.getString(CLE_CLE_USAGER);
            }
            if (objectBundle.containsKey(CLE_ID_USAGER_SERVEUR))
            {
                idUsagerServeur = objectBundle.getLong(CLE_ID_USAGER_SERVEUR);
            }
        }

        // Needed so onCreateOptionsMenu is called for this fragment.
        this.setHasOptionsMenu(true);

        initTitle();

        initList();
        // The title button reads "< " followed by the label of the "miniform" display function.
        if (btTitle != null)
        {
            String lTitle;
            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            displayFunctionsDataSource.open();
            lTitle = "< " + displayFunctionsDataSource.getDisplayFunctionByName("miniform").getLibelle();
            displayFunctionsDataSource.close();
            btTitle.setText(lTitle);
        }

        if (ActivityUtility.isTablet(getContext()))
            initializeMenuForTablet();

        ActivityUtility.setFragmentRootViewWidth(rootView, getActivity(), 2);

        return rootView;
    }

    /**
     * Builds the filter popup and the three-dot popup, each anchored to its bound button and each
     * only when that button exists. The add item follows the same visibility rule as
     * onCreateOptionsMenu: shown only when the synthese parameter and the "miniform" function are
     * both active.
     */
    private void initializeMenuForTablet()
    {
        if (mNewFilterIb != null)
        {
            popupMenuFilter = new PopupMenu(getActivity(), mNewFilterIb);
            popupMenuFilter.setOnMenuItemClickListener(this);
            MenuInflater inflater = popupMenuFilter.getMenuInflater();
            inflater.inflate(R.menu.actionbar_menu_miniform_input_filter, popupMenuFilter.getMenu());
        }

        if (btMenu != null)
        {
            popupMenuThreeDots = new PopupMenu(getActivity(), btMenu);
            popupMenuThreeDots.setOnMenuItemClickListener(this);
            MenuInflater inflater = popupMenuThreeDots.getMenuInflater();
            inflater.inflate(R.menu.actionbar_menu_miniform_input_menu, popupMenuThreeDots.getMenu());
            Parameters parameters = Parameters.getInstance();
            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            displayFunctionsDataSource.open();
            popupMenuThreeDots.getMenu().findItem(R.id.add_miniform_input).setVisible( parameters.isSyntheseMiniformActive() && displayFunctionsDataSource.isFunctionActive("miniform")  );
            displayFunctionsDataSource.close();
        }
    }

    @Optional
    @OnClick(R.id.btTitle)
    public void onTitleClick()
    {
        // Passes its own level as both bounds, so only that level is closed.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActivityUtility.closeFragmentLevel(activity, fragmentLevel, fragmentLevel);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        inflater.inflate(R.menu.actionbar_menu_miniform_input_list, menu);
        Parameters parameters = Parameters.getInstance();
        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        displayFunctionsDataSource.open();
        menu.findItem(R.id.add_miniform_input).setVisible( parameters.isSyntheseMiniformActive() && displayFunctionsDataSource.isFunctionActive("miniform")  );
        displayFunctionsDataSource.close();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The checked state flips before dispatch, for every item including the add and download
        // items, so checkable filter entries show the new choice.
        item.setChecked(!item.isChecked());
        switch (item.getItemId())
        {
            case R.id.add_miniform_input:
                onAddInputClicked();
                return true;
            case R.id.filtre_tous:
                enableNewFilter(false);
                return true;
            case R.id.filtre_nouveaux:
                enableNewFilter(true);
                return true;
            // Each download entry maps to a month count: 3, 6 or 9. Null, used by "charger tout",
            // asks for every period.
            case R.id.action_charger_3_mois:
                downloadMiniformForPeriode(3);
                return true;
            case R.id.action_charger_6_mois:
                downloadMiniformForPeriode(6);
                    return true;
            case R.id.action_charger_9_mois:
                downloadMiniformForPeriode(9);
                return true;
            case R.id.action_charger_tout:
                downloadMiniformForPeriode(null);
                return true;
            default:
                break;
        }

        // Returning false leaves unhandled items to other handlers.
        return false;
    }

    /**
     * Stores the filter flag, then reloads both pages with it.
     */
    private void enableNewFilter(boolean isEnable)
    {
        isFilterEnable = isEnable;
        refreshList();
    }

    private void onAddInputClicked()
    {
        // Passing this as the listener is what makes onAddInputValidated run when the dialog
        // validates.
        MiniFormChosesCategoryModelDialogFragment dialogFragment = MiniFormChosesCategoryModelDialogFragment.newInstance(idUsagerServeur, cleUsager, fragmentLevel, this);
        dialogFragment.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * The usager label is shown only for a positive server id. It uses the local usager's name and
     * falls back to the raw key when no local record matches. For example, id 0 or null hides the
     * label.
     */
    private void initTitle()
    {
        if (idUsagerServeur !=null && idUsagerServeur > 0)
        {
            tvUsager.setVisibility(View.VISIBLE);
            ClassUsagerDataSource usagerDataSource = new ClassUsagerDataSource();
            usagerDataSource.open();
            ClassUsager usager = usagerDataSource.getUsagerByIdUsagerServeur(idUsagerServeur);
            usagerDataSource.close();
            if (usager != null)
                tvUsager.setText(usager.getNomPrenomLibelle());
            else
                tvUsager.setText(cleUsager);
        }
        else
            tvUsager.setVisibility(View.GONE);

    }

    private void initList()
    {
        // A new adapter is built on every call, but the pager and tabs are wired to it only when
        // the pager has no adapter yet.
        mAdapter = MiniFormModelInputListSubFragmentStatePageAdapter.newInstance(getChildFragmentManager(), this, idUsagerServeur, fragmentLevel);
        if (mViewPager.getAdapter() == null)
        {
            mViewPager.setAdapter(mAdapter);
            mTabs.setupWithViewPager(mViewPager);
        }
    }

    /**
     * Fetches the sub-fragment at page 0 and page 1 through instantiateItem and clears the
     * selection in each.
     */
    private void resetListsSelection()
    {
        if (mAdapter != null)
        {
            MiniFormModelInputListSubFragment listSubFragment = (MiniFormModelInputListSubFragment) mAdapter.instantiateItem(mViewPager, 0);
            if (listSubFragment != null)
                listSubFragment.resetSelection();
            listSubFragment = (MiniFormModelInputListSubFragment) mAdapter.instantiateItem(mViewPager, 1);
            if (listSubFragment != null)
                listSubFragment.resetSelection();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Only phones reload on resume; on tablets the reload comes through refreshFragment.
        if (!ActivityUtility.isTablet(getContext()))
        {
            refreshList();
        }
    }

    @Override
    public void onSubFragmentClosed()
    {
        resetListsSelection();
    }

    /**
     * Returns to the first tab before reloading both pages.
     */
    @Override
    public void refreshFragment()
    {
        mViewPager.setCurrentItem(0);
        refreshList();
    }

    /**
     * Pushes the current filter flag to both pages.
     */
    private void refreshList()
    {
        if (mAdapter != null)
        {
            MiniFormModelInputListSubFragment listSubFragment = (MiniFormModelInputListSubFragment) mAdapter.instantiateItem(mViewPager, 0);
            if (listSubFragment != null)
                listSubFragment.refreshList(isFilterEnable);
            listSubFragment = (MiniFormModelInputListSubFragment) mAdapter.instantiateItem(mViewPager, 1);
            if (listSubFragment != null)
                listSubFragment.refreshList(isFilterEnable);
        }

    }

    @Override
    public void onPause()
    {
        // Both pages mark their inputs as read before super.onPause, while the pager and adapter
        // are still in place.
        if (mAdapter != null)
        {
            MiniFormModelInputListSubFragment listSubFragment = (MiniFormModelInputListSubFragment) mAdapter.instantiateItem(mViewPager, 0);
            if (listSubFragment != null)
                listSubFragment.setInputRead();
            listSubFragment = (MiniFormModelInputListSubFragment) mAdapter.instantiateItem(mViewPager, 1);
            if (listSubFragment != null)
                listSubFragment.setInputRead();
        }
        super.onPause();
    }

    @Override
    public void onAddInputValidated()
    {
        resetListsSelection();
    }

    /**
     * Position is treated as a page index: a selection on page 0 clears page 1 and the reverse, so
     * at most one page keeps a selected row. Any other value does nothing.
     */
    @Override
    public void onItemSelected(int position)
    {
        if (position == 0)
        {
            MiniFormModelInputListSubFragment listSubFragment = (MiniFormModelInputListSubFragment) mAdapter.instantiateItem(mViewPager, 1);
            if (listSubFragment != null)
                listSubFragment.resetSelection();
        }
        else if (position == 1)
        {
            MiniFormModelInputListSubFragment listSubFragment = (MiniFormModelInputListSubFragment) mAdapter.instantiateItem(mViewPager, 0);
            if (listSubFragment != null)
                listSubFragment.resetSelection();

        }

    }

    /**
     * Requires a Parameters instance with a non-zero ack id and does nothing otherwise. A null
     * nbMonth requests every period.
     */
    public void downloadMiniformForPeriode(final Integer nbMonth)
    {
        Parameters parameters = Parameters.getInstance();
        if (parameters == null || parameters.getAckId() == 0)
            return;
        DomatelRestService restService =  new DomatelRestService(parameters, getContext().getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE));
        Call<List<ClassMiniFormModelInput>> call ;
        // A positive usager id picks the endpoint for that usager; otherwise inputs of all usagers
        // are requested.
        if (idUsagerServeur != null && idUsagerServeur > 0)
        {
            call = restService.getDomatelRestMiniformApi().getMiniFormServerForUsagerAndPeriod(idUsagerServeur, nbMonth);
        }
        else
        {
            call = restService.getDomatelRestMiniformApi().getMiniFormServerForPeriod(nbMonth);
        }

        // Mise en place de la boite d'attente
        mAlertDialog = new ProgressDialog(getContext());
        mAlertDialog.setCancelable(false);
        mAlertDialog.setMessage("Téléchargement des mini-forms ...");
        mAlertDialog.setTitle("Veuillez Patienter ...");
        mAlertDialog.setCanceledOnTouchOutside(false);

        // Captured as final so the cancel button can abort the request. Retrofit then reports the
        // cancelled call through onFailure.
        final Call<List<ClassMiniFormModelInput>> finalCall = call;
        mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Annuler", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // On arrête la requête en cours
                if (finalCall != null)
                    finalCall .cancel();
            }
        });

        mAlertDialog.show();

        // Runs asynchronously; Retrofit on Android delivers these callbacks on the main thread, so
        // views and dialogs can be touched there.
        call.enqueue(new Callback<List<ClassMiniFormModelInput>>()
        {
            @Override
            public void onResponse(Call<List<ClassMiniFormModelInput>> call, Response<List<ClassMiniFormModelInput>> response)
            {
                // Once the screen is left (or rotated), its dialogs and lists went with it.
                if (getActivity() == null)
                    return;
                if (mAlertDialog != null)
                    mAlertDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                if (response.isSuccessful())
                {
                    // A null or empty body skips the merge and only shows the "no mini-form for
                    // this period" message.
                    if (response.body() != null && response.body().size() > 0)
                    {
                        ClassMiniFormModelInputDataSource miniFormModelInputDataSource = new ClassMiniFormModelInputDataSource();
                        ClassMiniFormZoneInputDataSource miniFormZoneInputDataSource = new ClassMiniFormZoneInputDataSource();
                        ClassMiniFormZoneListItemInputDataSource miniFormZoneListItemInputDataSource = new ClassMiniFormZoneListItemInputDataSource();
                        // All three data sources stay open for the whole loop and are closed in
                        // reverse order afterwards.
                        miniFormModelInputDataSource.open();
                        miniFormZoneInputDataSource.open();
                        miniFormZoneListItemInputDataSource.open();
                        for (ClassMiniFormModelInput miniFormModelInput : response.body())
                        {
                            // Inputs are matched by server id. A new input is inserted already
                            // marked read, then its zones are stored with the new local id and
                            // their items with each zone's id. A known input keeps its local id
                            // and is updated alone; its zones are not rewritten.
                            ClassMiniFormModelInput currentMiniFormModelInput = miniFormModelInputDataSource.getByIdServer(miniFormModelInput.getIdServer());
                            if (currentMiniFormModelInput == null)
                            {
                                miniFormModelInput.setStatusRead(true);
                                long idInput = miniFormModelInputDataSource.insert(miniFormModelInput);
                                // A negative id means the insert failed, so the zones of that
                                // input are skipped.
                                if (idInput >= 0)
                                {
                                    for (ClassMiniFormZoneInput zoneInput : miniFormModelInput.getZoneInputList() )
                                    {
                                        zoneInput.setIdModelInput(idInput);
                                        long idZone = miniFormZoneInputDataSource.insertOrReplace(zoneInput);
                                        // Items are stored only when the zone was saved, has
                                        // sub-items and its item list is non-empty.
                                        if (idZone >=0 && zoneInput.hasSubItem() && zoneInput.getItemInputList().size() > 0)
                                        {
                                            for (ClassMiniFormZoneListItemInput item : zoneInput.getItemInputList())
                                            {
                                                item.setIdZoneInput(idZone);
                                                miniFormZoneListItemInputDataSource.insertOrReplace(item);
                                            }
                                        }
                                    }
                                }
                            }
                            else
                            {
                                miniFormModelInput.setId(currentMiniFormModelInput.getId());
                                // A changed status marks the input unread so it shows as new
                                // again. For example, local status 2 and server status 3 give
                                // unread; equal statuses keep the local read flag.
                                if (currentMiniFormModelInput.getStatus() != miniFormModelInput.getStatus())
                                    miniFormModelInput.setStatusRead(false);
                                else
                                    miniFormModelInput.setStatusRead(currentMiniFormModelInput.isStatusRead());
                                miniFormModelInputDataSource.update(miniFormModelInput);
                            }
                        }
                        miniFormZoneListItemInputDataSource.close();
                        miniFormZoneInputDataSource.close();
                        miniFormModelInputDataSource.close();
                        // Runs after the data sources are closed so both pages reload the merged
                        // rows.
                        refreshList();
                        builder.setTitle("Mini-forms");
                        builder.setMessage("Téléchargement terminé.");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                dialogInterface.dismiss();
                            }
                        });
                    }
                    else
                    {
                        builder.setTitle("Mini-forms");
                        builder.setMessage("Pas de mini-form pour cette période");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                dialogInterface.dismiss();
                            }
                        });
                    }
                }
                else
                {
                    // For a 404, the error body text becomes the message; if reading it throws,
                    // "Erreur serveur" is shown instead.
                    if (response.code() == 404)
                    {
                        String errorMessage;
                        try
                        {
                            errorMessage = response.errorBody().string();
                        }
                        catch (Exception e)
                        {
                            Log.v("etchetag", LOG_TAG + "/Rest Response error " + e);
                            errorMessage = "Erreur serveur";
                        }
                        builder.setTitle("Erreur de téléchargement")
                                .setMessage(errorMessage)
                                .setPositiveButton("OK", null);
                    }
                    else
                    {
                        // Any other error code is shown with its number, for example "Erreur
                        // serveur (500 ) : " followed by the body or "No message".
                        String errorMessage = "No message";
                        try
                        {
                            errorMessage = response.errorBody().string();
                        }
                        catch (Exception e)
                        {
                            // le message par défaut est conservé
                        }
                        builder.setTitle("Erreur de téléchargement")
                                .setMessage("Erreur serveur (" + response.code() + " ) : " + errorMessage)
                                .setPositiveButton("OK", null);
                    }

                }
                // One builder serves every branch, so exactly one result dialog appears per
                // response.
                builder.create().show();

            }

            @Override
            public void onFailure(Call<List<ClassMiniFormModelInput>> call, Throwable t)
            {
                // The same guard as in onResponse; once the activity is gone, no dialog is built.
                if (getActivity() == null)
                    return;
                if (mAlertDialog != null)
                    mAlertDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Erreur de téléchargement");
                builder.setMessage("Erreur réseaux.");
                builder.setPositiveButton("Quitter", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
                // The throwable is logged after the dialog is shown, including when the user
                // cancelled the call.
                Log.e("etchetag", LOG_TAG + "/Retrofit onFailure " + t);
            }
        });
    }

    /**
     * Popup items take the same path as action-bar items, including the checked-state flip.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        return onOptionsItemSelected(item);
    }
}
