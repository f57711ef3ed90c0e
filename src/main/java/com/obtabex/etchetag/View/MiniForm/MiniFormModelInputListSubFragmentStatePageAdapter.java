/*
 * Supplies the two list tabs, in progress and closed, to a ViewPager. Each tab is a new
 * sub-fragment created with the same user, level and listener. Page titles come from a fixed array
 * indexed like the pages.
 */
package com.obtabex.etchetag.View.MiniForm;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.lang.ref.WeakReference;

public class MiniFormModelInputListSubFragmentStatePageAdapter extends FragmentStatePagerAdapter {

  private static final int FIXED_SIZE = 2;
  /**
   * Index 0 titles the in-progress page and index 1 the closed page, matching getItem.
   */
  private static final String[] TITLES = new String[FIXED_SIZE];
  static {
    TITLES[0] = "En cours";
    TITLES[1] = "Cl\u00f4tur\u00e9s";
  }

  /**
   * Stays -1 unless newInstance sets it; the public constructor alone leaves the level and the
   * user at their defaults.
   */
  private int fragmentLevel = -1;
  private Long idUsagerServeur;
  private WeakReference<MiniFormModelInputListAdapter.OnItemSelectedListener> listener;

  public static MiniFormModelInputListSubFragmentStatePageAdapter newInstance(FragmentManager fm, MiniFormModelInputListAdapter.OnItemSelectedListener listener, Long idUsagerServeur, int fragmentLevel) {
    MiniFormModelInputListSubFragmentStatePageAdapter adapter = new MiniFormModelInputListSubFragmentStatePageAdapter(fm);
    adapter.fragmentLevel = fragmentLevel;
    adapter.idUsagerServeur = idUsagerServeur;
    // Only a weak reference is kept, so the caller must hold the listener elsewhere.
    adapter.listener = new WeakReference<>(listener);
    return adapter;
  }

  public MiniFormModelInputListSubFragmentStatePageAdapter(final FragmentManager fm) {
    super(fm);
  }

  /**
   * Position 0 creates the in-progress list and position 1 the closed list.
   */
  @Override public Fragment getItem(int position) {
    switch (position) {
      case 0:
        return MiniFormModelInputListSubFragment.newInstance(idUsagerServeur, true, fragmentLevel, listener);
      case 1:
        return MiniFormModelInputListSubFragment.newInstance(idUsagerServeur, false, fragmentLevel, listener);
      default:
        return null;
    }
  }

  @Override public int getCount() {
    return FIXED_SIZE;
  }

  @Override public CharSequence getPageTitle(int position) {
    // Only positions 0 and 1 are valid; any other position throws ArrayIndexOutOfBoundsException.
    return TITLES[position];
  }

}
