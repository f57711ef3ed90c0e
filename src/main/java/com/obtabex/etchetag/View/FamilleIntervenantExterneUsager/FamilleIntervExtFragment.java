/*
 * Shows a user's family contacts and external contacts as tabs in a ViewPager. onCreateView reads
 * the user key, the server id and an optional fragment level, taking them from the activity intent
 * on phones or from the fragment arguments on tablets. If the key or a positive id is missing, it
 * closes its fragment level and leaves the pager unset. Otherwise initViewPager asks the
 * Parameters singleton which of the two pages are visible and hands those flags to the inner
 * adapter, which maps pager positions to the visible pages.
 */
package com.obtabex.etchetag.View.FamilleIntervenantExterneUsager;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.google.android.material.tabs.TabLayout;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;

public class FamilleIntervExtFragment extends Fragment
{
    @BindColor(R.color.gris)            int normalColor;
    @BindColor(R.color.darkBeneficiaire) int selectedColor;

    // les vues
    @BindView(R.id.tb_famille_interv_ext) TabLayout mTabs;
    @BindView(R.id.vp_famille_interv_ext) ViewPager mViewPager;


    private SectionsPagerAdapter mSectionsPagerAdapter;

    private String mCleUsager;
    private Long mIdUsagerServeur;

    /**
     * Stays -1 unless the bundle carries "fragment_level"; onTitleClick acts only on a value above
     * zero.
     */
    private int fragmentLevel = -1;


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_famille_contact_ext, container, false);

        ButterKnife.bind(this, rootView);

        // recuperer les infos passee dans le bundle
        Bundle objectBundle;

        // On phones the data sits in the hosting activity's intent extras; on tablets it comes as
        // this fragment's arguments.
        if (!ActivityUtility.isTablet(getActivity()))
        {
            objectBundle = getActivity().getIntent().getExtras();
        }
        else
        {
            objectBundle = getArguments();
        }


        if (objectBundle != null)
        {
            if (objectBundle.containsKey("fragment_level"))
            {
                fragmentLevel = objectBundle.getInt("fragment_level", -1);
            }

            if(objectBundle.containsKey(FamilleIntervExtActivity.CLE_USAGER))
            {
                mCleUsager = objectBundle.getString(FamilleIntervExtActivity.CLE_USAGER);
            }

            if(objectBundle.containsKey(FamilleIntervExtActivity.ID_USAGER_SERVEUR))
            {
                // The primitive is boxed into the Long field, so a null id below means the key was
                // absent.
                mIdUsagerServeur = objectBundle.getLong(FamilleIntervExtActivity.ID_USAGER_SERVEUR);
            }
        }

        // Without a key and a positive id there is nothing to show, so the fragment closes its own
        // level (both bounds are fragmentLevel) and returns before the pager is set up.
        if (mCleUsager == null || mIdUsagerServeur == null || mIdUsagerServeur <= 0)
        {
            Log.e("etchetag", " / onCreateView: cleUsager is null in bundle --> should not happen ");
            ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
            return rootView;
        }

        initViewPager();
        ActivityUtility.setFragmentRootViewWidth(rootView, getActivity(), 2);

        return rootView;
    }


    private void initViewPager()
    {
        Parameters parameters = Parameters.getInstance();
        // Index 0 is the family page and index 1 the external-contact page; the adapter's titles
        // and page choice rely on this order.
        boolean[] showSubFragment = new boolean[]{parameters.isContactFamilleVisible(), parameters.isIntervExtVisible()};

        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), mCleUsager, showSubFragment);

        // Set up the ViewPager with the sections adapter.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mTabs.setupWithViewPager(mViewPager);
    }

    @Optional @OnClick(R.id.btTitle)
    public void onTitleClick()
    {
        if(fragmentLevel > 0)
        {
            ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
        }
    }


    private class SectionsPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Titles follow the same index order as the visibility flags.
         */
        final String[] TITLES = { "Famille", "Intervenant externe" };

        String mCleUsager;
        boolean[] mShowFragment;


        SectionsPagerAdapter(FragmentManager fm, String cleUsager, boolean[] showFragment)
        {
            super(fm);

            mCleUsager = cleUsager;
            mShowFragment = showFragment;

        }


        @Override public Fragment getItem(int position)
        {
            // With both pages shown, position 0 is family and position 1 is external.
            if (getCount() == 2)
            {
                if (position == 0)
                {
                    // mIdUsagerServeur here is the outer fragment's field, read through the inner
                    // class; only the key is copied into the adapter.
                    return FamilleUsagerFragment.newInstance(mCleUsager, mIdUsagerServeur);
                }
                else
                {
                    return IntervenantExtFragment.newInstance(mCleUsager, mIdUsagerServeur);
                }
            }
            else if (getCount() == 1)
            {
                // With one page shown, position is ignored and the page whose flag is true is
                // returned; e.g. flags {false, true} give an external-contact fragment at position
                // 0.
                if (mShowFragment[0])
                {
                    return FamilleUsagerFragment.newInstance(mCleUsager, mIdUsagerServeur);
                }
                else
                {
                    return IntervenantExtFragment.newInstance(mCleUsager, mIdUsagerServeur);
                }
            }

            // Reached only when no page is visible, so getCount is zero.
            return null;
        }


        @Override public int getCount()
        {
            int lCount = 0;

            // Counts the true flags, so the result is 0, 1 or 2.
            for (boolean b : mShowFragment)
            {
                lCount += b ? 1 : 0;
            }

            return lCount;
        }


        @Override public CharSequence getPageTitle(int position)
        {
            if (getCount() == 2)
            {
                return TITLES[position];
            }
            else if (getCount() == 1)
            {
                // Makes the same single-page choice as getItem, so each tab's title matches its
                // page.
                if (mShowFragment[0])
                {
                    return TITLES[0];
                }
                else
                {
                    return TITLES[1];
                }
            }
            return "";
        }
    }

}
