/*
 * Shows a round image button with a take-photo icon and forwards taps to an optional
 * RecordButtonListener. The constructor loads the icon once, sets the circular background,
 * installs a click filter that drops taps closer than one second apart, and mutes the click sound.
 * displayPhotoState is public and puts the icon and dp-based padding back on the button.
 */
package com.obtabex.etchetag.View.MiniForm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.MainUtils;

public class CameraButtonWidgets extends AppCompatImageButton {

    /**
     * Loaded once in the constructor and reused each time displayPhotoState runs.
     */
    private final Drawable takePhotoDrawable;

    public interface  RecordButtonListener {
        void onRecordButtonClicked();
    }

    /**
     * Stays null until setRecordButtonListener is called; while it is null, accepted clicks do
     * nothing.
     */
    @Nullable
    private RecordButtonListener listener;
    /**
     * Given in dp; setIconPadding converts it to pixels before applying it.
     */
    private final int iconPadding = 8;

    public void setRecordButtonListener(@Nullable RecordButtonListener listener) {
        this.listener = listener;
    }

    public CameraButtonWidgets(@NonNull Context context) {
        this(context, null, 0);
    }

    public CameraButtonWidgets(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors both delegate here, with a null attribute set or a
     * zero style where missing.
     */
    public CameraButtonWidgets(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        takePhotoDrawable = ContextCompat.getDrawable(context, R.drawable.take_photo_button);
        // setBackground only exists from API 16 (JELLY_BEAN), so older devices use the deprecated
        // setBackgroundDrawable with the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(ContextCompat.getDrawable(context, R.drawable.circle_frame_background));
        } else {
            //noinspection deprecation
            setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.circle_frame_background));
        }

        setOnClickListener(new View.OnClickListener() {
            private static final int CLICK_DELAY = 1000;
            // Each button's anonymous listener keeps its own timestamp, so the filter is per
            // button.
            private long lastClickTime = 0;

            @Override public void onClick(View v) {
                // Ignore clicks that come too quickly after the previous one
                if (System.currentTimeMillis() - lastClickTime < CLICK_DELAY){
                    return;
                }

                // The timestamp is updated only on accepted clicks. With taps at 5000, 5600 and
                // 6100 ms, the 5600 tap is dropped (600 < 1000) and the 6100 tap is accepted (1100
                // ≥ 1000).
                lastClickTime = System.currentTimeMillis();

                if (listener != null) {
                    listener.onRecordButtonClicked();
                }
            }
        });

        // Disable the click sound effect.
        setSoundEffectsEnabled(false);

        setIconPadding(iconPadding);

        displayPhotoState();
    }

    /**
     * Converts the dp value to pixels with MainUtils and applies the same padding to all four
     * sides.
     */
    private void setIconPadding(int paddingDP) {
        int p = MainUtils.convertDipToPixels(getContext(), paddingDP);
        setPadding(p, p, p, p);
    }

    /**
     * Resets the image to the photo icon and reapplies the padding.
     */
    public void displayPhotoState() {
        setImageDrawable(takePhotoDrawable);
        setIconPadding(iconPadding);
    }
}
