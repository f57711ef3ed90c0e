package com.obtabex.etchetag.View.CustomViews;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ortiz.touchview.TouchImageView;
import com.obtabex.etchetag.R;

/**
 * Shows a photo full screen, with pinch zoom, under its title. The bitmap is held by the
 * instance (not put in the arguments, a photo being too large for a saved state): a dialog
 * rebuilt without it closes itself.
 */
public class PhotoPinchViewDialogFragment extends DialogFragment {
    private static final String CLE_TITLE = "title";

    @BindView(R.id.tivImage)
    TouchImageView vImage;

    private Bitmap mBitmap;
    private Unbinder mUnbinder;

    public static PhotoPinchViewDialogFragment newInstance(String title, Bitmap bmp) {
        PhotoPinchViewDialogFragment fragment = new PhotoPinchViewDialogFragment();
        Bundle args = new Bundle();
        args.putString(CLE_TITLE, title);
        fragment.setArguments(args);
        fragment.mBitmap = bmp;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_photo_pinch_view, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);

        TextView tvTitle = rootView.findViewById(R.id.tvPhotoTitle);
        Bundle args = getArguments();
        if (args != null) {
            tvTitle.setText(args.getString(CLE_TITLE, ""));
        }

        Button btFermer = rootView.findViewById(R.id.btFermer);
        btFermer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if (mBitmap != null) {
            vImage.setImageBitmap(mBitmap);
        } else {
            dismissAllowingStateLoss();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }
}
