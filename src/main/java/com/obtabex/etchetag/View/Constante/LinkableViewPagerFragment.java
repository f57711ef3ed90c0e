/*
 * Base class for list pages whose selection is kept in step with another view. It holds the
 * selected index, where -1 means none, and an optional listener that subclasses notify. selected
 * is the entry point for a selection coming from elsewhere. A null listener is ignored, so once
 * set, a listener cannot be cleared.
 */
package com.obtabex.etchetag.View.Constante;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class LinkableViewPagerFragment extends Fragment
{
    protected int mCurrentIndex = -1;

    public abstract void selected(int vIdx);

    private LinkableFragmentOnItemSelectedListener mListener;

    public interface LinkableFragmentOnItemSelectedListener
    {
        void select(int vIdx, int vSelectedConstanteId);
    }

    public void setLinkableFragmentOnItemSelectedListener(LinkableFragmentOnItemSelectedListener vListener)
    {
        if(vListener != null)
        {
            mListener = vListener;
        }
    }

    @Nullable
    public LinkableFragmentOnItemSelectedListener getListener() {
        return mListener;
    }

    public int getCurrentIndex()
    {
        return mCurrentIndex;
    }
}
