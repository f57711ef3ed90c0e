/*
 * Shows a list of form zone inputs, one row per zone: getItemViewType returns the zone type's int,
 * onCreateViewHolder inflates the matching row layout and holder, and onBindViewHolder hands the
 * zone to a per-type prepare method. Each holder keeps the bound zone and its position and reports
 * user edits (typed text, picked time or date, checked box, spinner choice, photo taps) through
 * OnMiniFormInputChangedListener; the time, date and date-time holders also write the new value
 * into the zone object. Two adapter flags shape every bind: isDisplayMode makes rows read-only and
 * hides the required markers, and mShowWarning, switched on by showWarning, tints invalid zones
 * and shows range messages.
 */
package com.obtabex.etchetag.View.MiniForm;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obtabex.etchetag.Model.ClassMiniFormZone;
import com.obtabex.etchetag.Model.ClassMiniFormZoneInput;
import com.obtabex.etchetag.Model.ClassMiniFormZoneListItemInput;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.DecimalDigitsInputFilter;
import com.obtabex.etchetag.View.Adapters.NothingSelectedSpinnerAdapter;

import java.io.File;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MiniFormModelInputAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Tag text used in the verbose log lines of the date and date-time binders.
     */
    private static final String LOG_TAG = MiniFormModelInputAdapter.class.getSimpleName();

    /**
     * Receives every user edit; it may be null, and every callback site checks it before calling
     * except onTimeSet of the date-time holder, which only runs after onDateSet found a listener.
     * Checkboxes built while it is null are disabled.
     */
    private OnMiniFormInputChangedListener mListener;
    /**
     * Only ever switched on, by showWarning; nothing in this class switches it back off.
     */
    private boolean mShowWarning = false;
    /**
     * Read during binding and when photo holders are created; true makes rows read-only and hides
     * the required markers.
     */
    private boolean isDisplayMode = false;

    /**
     * Backing list held by reference; values chosen in the pickers are written into these same
     * zone objects.
     */
    private final List<ClassMiniFormZoneInput> mList;

    private final int fragmentLevel;
    private final Bundle objectBundle;
    /**
     * Taken from the parent in onCreateViewHolder and read by the take-photo button to choose the
     * tablet or phone callback.
     */
    private Context context;

    /**
     * Stores the arguments. No listener is set here, so until setOnMiniFormInputChangerListener is
     * called rows report nothing and checkboxes come out disabled.
     */
    public MiniFormModelInputAdapter(List<ClassMiniFormZoneInput> miniForm,
                                boolean isDisplayMode,
                                int fragmentLevel,
                                Bundle objectBundle) {
        this.mList = miniForm;
        this.isDisplayMode = isDisplayMode;
        this.fragmentLevel = fragmentLevel;
        this.objectBundle = objectBundle;
    }

    /**
     * Callbacks used by the holders; inputPos is the adapter position recorded at the last bind,
     * and inputZone is the list object itself.
     */
    public interface OnMiniFormInputChangedListener {
        void onMiniFormZoneValueChanged(ClassMiniFormZoneInput inputZone, String newText, int inputPos);
        void onMiniFormZonePhotoClicked(ClassMiniFormZoneInput inputZone, int inputPos);
        /**
         * For checkboxes, hasSelected is the new checked state of value; for the spinner it is
         * true on a selection and false with a null value when nothing is selected.
         */
        void onMiniFormZoneItemSelectChanged(ClassMiniFormZoneInput inputZone, ClassMiniFormZoneListItemInput value, boolean hasSelected, int inputPos);
        /**
         * The two photo actions differ only by ActivityUtility.isTablet on the adapter context:
         * tablets get the Tablet variant.
         */
        void onMiniFormZonePhotoAction(ClassMiniFormZoneInput inputZone, int inputPos);
        void onMiniFormZonePhotoActionTablet(ClassMiniFormZoneInput inputZone, int inputPos);
    }

    /**
     * Set this before rows are bound: checkbox rows read the listener at bind time, while the
     * other holders read it when an event fires.
     */
    public void setOnMiniFormInputChangerListener(OnMiniFormInputChangedListener listener) {

        this.mListener = listener;
    }

    /**
     * Turns on invalid-zone tinting and rebinds every row so each prepare method shows it at once.
     */
    public void showWarning() {

        this.mShowWarning = true;
        this.notifyDataSetChanged();
    }

    /**
     * viewType is the zone type's intValue from getItemViewType, mapped back with
     * TypeZone.getFromInt; each type gets its own layout and holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Saved for the photo holder's tablet check, which runs later on a click.
        context = parent.getContext();

        ClassMiniFormZone.TypeZone typeZone = ClassMiniFormZone.TypeZone.getFromInt(viewType);

        switch (typeZone) {

            case PHOTO: {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_miniform_zone_photo, parent, false);

                return new MiniFormZonePhotoViewHolder(view);
            }

            case TIME: {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_miniform_zone_time, parent, false);

                return new MiniFormZoneTimeViewHolder(view);
            }

            case DATE: {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_miniform_zone_date, parent, false);

                return new MiniFormZoneDateViewHolder(view);
            }

            case DATETIME: {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_miniform_zone_datetime, parent, false);

                return new MiniFormZoneDateTimeViewHolder(view);
            }

            case CHECKBOXES: {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_miniform_zone_checkboxes, parent, false);

                return new MiniFormZoneCheckboxesViewHolder(view);
            }

            case SELECT: {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_miniform_zone_select, parent, false);

                return new MiniFormZoneSelectViewHolder(view);
            }

            // The four text kinds share one layout and holder; the length limit or numeric input
            // type is applied per item in prepareMiniFormZoneTextViewHolder.
            case SMALL_TEXT:
            case LONG_TEXT:
            case INTEGER:
            case DECIMAL: {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_miniform_zone_text, parent, false);

                return new MiniFormZoneTextViewHolder(view);
            }

            case INFORMATION: {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_miniform_zone_info, parent, false);

                return new MiniFormZoneInformationViewHolder(view);
            }

            // Any other type gets a placeholder row whose holder binds nothing.
            default: {

                View viewUnknown = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_unknown_type, parent, false);

                return new MiniFormZoneUnknownHolder(viewUnknown);
            }
        }
    }

    /**
     * The type is derived again from getItemViewType for this position, so each cast matches the
     * holder that onCreateViewHolder built for the same type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ClassMiniFormZoneInput item = mList.get(position);

        ClassMiniFormZone.TypeZone itemType = ClassMiniFormZone.TypeZone.getFromInt(getItemViewType(position));

        switch (itemType) {

            case PHOTO: {

                this.prepareMiniFormZonePhotoViewHolder((MiniFormZonePhotoViewHolder) holder, item, position);
                break;
            }

            case TIME: {

                this.prepareMiniFormZoneTimeViewHolder((MiniFormZoneTimeViewHolder) holder, item, position);
                break;
            }

            case CHECKBOXES: {

                this.prepareMiniFormZoneCheckboxesViewHolder((MiniFormZoneCheckboxesViewHolder) holder, item, position);
                break;
            }

            case SELECT: {

                this.prepareMiniFormZoneSelectViewHolder((MiniFormZoneSelectViewHolder) holder, item, position);
                break;
            }

            case DATE: {

                this.prepareMiniFormZoneDateViewHolder((MiniFormZoneDateViewHolder) holder, item, position);
                break;
            }

            case DATETIME: {

                this.prepareMiniFormZoneDateTimeViewHolder((MiniFormZoneDateTimeViewHolder) holder, item, position);
                break;
            }

            case SMALL_TEXT:
            case LONG_TEXT:
            case INTEGER:
            case DECIMAL: {

                this.prepareMiniFormZoneTextViewHolder((MiniFormZoneTextViewHolder) holder, item, position);
                break;
            }

            case INFORMATION: {

                this.prepareMiniFormZoneInformationViewHolder((MiniFormZoneInformationViewHolder) holder, item, position);
                break;
            }

            // Placeholder rows for unknown types have nothing to fill.
            default: {

                break;
            }
        }
    }

    /**
     * Photo rows: the zone value is read as a local file path; an existing file is decoded into
     * the preview, a missing one shows a placeholder text. The warning tint and the vanished-file
     * message are applied afterwards, so they override the text set here.
     */
    private void prepareMiniFormZonePhotoViewHolder(MiniFormZonePhotoViewHolder viewHolder, ClassMiniFormZoneInput item, int position) {

        viewHolder.tvLabel.setText(item.getLabel());
        viewHolder.setZoneInput(item, position);

        File photoToShow = new File("");

        if (item != null) {

            photoToShow = new File(item.getValue());

            if (photoToShow.exists()) {

                // The full-photo button shows only in display mode; in edit mode the preview
                // itself opens the photo.
                viewHolder.btDisplayPhoto.setVisibility(this.isDisplayMode ? View.VISIBLE : View.GONE);

                // decodeFile yields null when the file can't be decoded; the preview and tvFile
                // then keep whatever visibility an earlier bind of this recycled holder left.
                Bitmap bitmap = BitmapFactory.decodeFile(photoToShow.getPath());

                if (bitmap != null) {

                    viewHolder.tvFile.setVisibility(View.GONE);
                    viewHolder.ivPhotoPreview.setVisibility(View.VISIBLE);
                    viewHolder.ivPhotoPreview.setImageBitmap(bitmap);
                }

            } else {

                // No file at that path: show the French text saying no photo has been taken and
                // hide both the preview and the display button.
                viewHolder.tvFile.setVisibility(View.VISIBLE);
                viewHolder.tvFile.setText("Aucune photo n'a été prise");
                viewHolder.tvFile.setBackgroundColor(Color.WHITE);

                viewHolder.btDisplayPhoto.setVisibility(View.GONE);
                viewHolder.ivPhotoPreview.setVisibility(View.GONE);
            }
        }

        // INVISIBLE rather than GONE keeps the marker's space in the layout; the marker shows only
        // in edit mode for a required zone.
        viewHolder.tvRequied.setVisibility(this.isDisplayMode || item.isOptional() ? View.INVISIBLE : View.VISIBLE);

        // An invalid zone under warning shows an empty rose-tinted tvFile, replacing the
        // placeholder text.
        if (mShowWarning && !item.isValid()) {

            viewHolder.tvFile.setText("");
            viewHolder.tvFile.setBackgroundColor(viewHolder.tvFile.getResources().getColor(R.color.classicRose));
        } else {

            String fileName;

            // Only the part after the last slash is kept: a value "/photos/a.jpg" gives "a.jpg",
            // and a value without a slash is kept whole. The name only serves to tell an empty
            // value from a non-empty one.
            if (item.getValue().contains("/")) {

                fileName = item.getValue().substring(item.getValue().lastIndexOf('/') + 1);
            } else {

                fileName = item.getValue();
            }

            // A non-empty value naming a file that no longer exists gets the French message that
            // the photo is no longer on the device.
            if (!fileName.equals("") && !photoToShow.exists()) {

                viewHolder.tvFile.setText("La photo n'existe plus sur votre appareil.");
                viewHolder.tvFile.setBackgroundColor(Color.WHITE);
            }
        }
    }

    /**
     * Information rows carry no value: only the label and required marker are set.
     */
    private void prepareMiniFormZoneInformationViewHolder(MiniFormZoneInformationViewHolder viewHolder, ClassMiniFormZoneInput item, int position) {

        viewHolder.tvLabel.setText(item.getLabel());

        viewHolder.tvRequied.setVisibility(!this.isDisplayMode && !item.isOptional() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * setZoneInput rebuilds the spinner adapter on every bind, so the list shown always follows
     * the bound zone.
     */
    private void prepareMiniFormZoneSelectViewHolder(MiniFormZoneSelectViewHolder viewHolder, ClassMiniFormZoneInput item, int position) {

        viewHolder.setEnable(!this.isDisplayMode);
        viewHolder.setZoneInput(item, position);
        viewHolder.tvLabel.setText(item.getLabel());

        // Same marker rule as the photo binder, written the other way round: visible only when
        // editing a required zone.
        viewHolder.tvRequied.setVisibility(!this.isDisplayMode && !item.isOptional() ? View.VISIBLE : View.INVISIBLE);

        // Under warning an invalid zone is tinted rose; otherwise the background is reset to
        // white, since a recycled holder may still carry the tint.
        if (mShowWarning && !item.isValid()) {

            viewHolder.spinner.setBackgroundColor(viewHolder.spinner.getResources().getColor(R.color.classicRose));
        } else {

            viewHolder.spinner.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Checkbox rows are rebuilt from scratch: one CheckBox per list item, each tagged with its
     * item so the shared listener knows which one changed.
     */
    private void prepareMiniFormZoneCheckboxesViewHolder(MiniFormZoneCheckboxesViewHolder viewHolder, ClassMiniFormZoneInput item, int position) {

        viewHolder.setZoneInput(item, position);
        viewHolder.tvLabel.setText(item.getLabel());

        viewHolder.tvRequied.setVisibility(!this.isDisplayMode && !item.isOptional() ? View.VISIBLE : View.INVISIBLE);

        // Drops boxes left by an earlier bind of this recycled holder; without it, boxes of
        // different zones would pile up.
        viewHolder.lytCheckboxes.removeAllViews();

        List<ClassMiniFormZoneListItemInput> listItem = item.getItemInputList();

        // A null or empty item list leaves the container empty, with only the label and marker
        // shown.
        if (listItem != null && listItem.size() > 0) {
            for (ClassMiniFormZoneListItemInput itemInput : listItem) {

                CheckBox cb = new CheckBox(viewHolder.lytCheckboxes.getContext());
                cb.setText(itemInput.getLabel());
                // The checked state is set before the listener is attached, so restoring it sends
                // no change event.
                cb.setChecked(itemInput.getSelected());
                cb.setTag(itemInput);
                // Text color comes from a color state list, so it can follow the box's enabled
                // state.
                ColorStateList colorStateList = ContextCompat.getColorStateList(viewHolder.lytCheckboxes.getContext(), R.color.disabled_color);
                cb.setTextColor(colorStateList);

                // With no listener the box is disabled, since its changes could not be reported.
                if (this.mListener != null) {

                    cb.setOnCheckedChangeListener(viewHolder);
                } else {

                    cb.setEnabled(false);
                }

                viewHolder.lytCheckboxes.addView(cb);
            }
        }

        // Runs after the boxes are added, because setEnable walks the container's current
        // children; in display mode or without a listener every box ends up disabled.
        viewHolder.setEnable(!this.isDisplayMode && this.mListener != null);

        if (mShowWarning && !item.isValid()) {

            viewHolder.lytCheckboxes.setBackgroundColor(viewHolder.lytCheckboxes.getResources().getColor(R.color.classicRose));
        } else {

            viewHolder.lytCheckboxes.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Text rows: the item type picks a length filter or numeric input, then the stored value is
     * filled in without reporting it as an edit.
     */
    private void prepareMiniFormZoneTextViewHolder(MiniFormZoneTextViewHolder viewHolder, ClassMiniFormZoneInput item, int position) {

        viewHolder.setEnable(!this.isDisplayMode);
        viewHolder.setZoneInput(item, position);
        viewHolder.tvLabel.setText(item.getLabel());

        viewHolder.tvRequied.setVisibility(!this.isDisplayMode && !item.isOptional() ? View.VISIBLE : View.INVISIBLE);

        switch (item.getType()) {

            case LONG_TEXT: {

                // setFilters replaces the whole filter array, so a filter set by an earlier bind
                // of this holder is dropped.
                viewHolder.editValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(ClassMiniFormZone.LONG_TEXT_MAX_CHARS)});
                break;
            }

            case SMALL_TEXT: {

                viewHolder.editValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(ClassMiniFormZone.SMALL_TEXT_MAX_CHARS)});
                break;
            }

            case DECIMAL: {

                // The watcher is detached while the input type changes, so any text event raised
                // by that change is not reported to the listener.
                viewHolder.editValue.removeTextChangedListener(viewHolder);
                // Allows digits, a decimal separator and a sign; DecimalDigitsInputFilter then
                // filters what is typed.
                viewHolder.editValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                viewHolder.editValue.addTextChangedListener(viewHolder);
                viewHolder.editValue.setFilters(new InputFilter[]{ new DecimalDigitsInputFilter() });
                break;
            }

            case INTEGER: {

                viewHolder.editValue.removeTextChangedListener(viewHolder);
                viewHolder.editValue.setInputType(InputType.TYPE_CLASS_NUMBER);
                viewHolder.editValue.addTextChangedListener(viewHolder);
                break;
            }
        }

        // Filling in the saved value must not look like typing: with the watcher attached, setText
        // would call onMiniFormZoneValueChanged on every bind.
        viewHolder.editValue.removeTextChangedListener(viewHolder);
        viewHolder.editValue.setText(item.getValue());
        viewHolder.editValue.addTextChangedListener(viewHolder);

        if (mShowWarning && !item.isValid()) {

            viewHolder.editValue.setBackgroundColor(viewHolder.editValue.getResources().getColor(R.color.classicRose));
        } else {

            viewHolder.editValue.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Date-time rows: shows the stored "dd/MM/yyyy HH:mm" value or an underscore pattern of the
     * same shape, then, under warning, shows why it is invalid.
     */
    private void prepareMiniFormZoneDateTimeViewHolder(MiniFormZoneDateTimeViewHolder viewHolder, ClassMiniFormZoneInput item, int position) {

        viewHolder.setZoneInput(item, position);
        viewHolder.setEnable(!this.isDisplayMode);
        viewHolder.tvLabel.setText(item.getLabel());

        viewHolder.tvRequied.setVisibility(!this.isDisplayMode && !item.isOptional() ? View.VISIBLE : View.INVISIBLE);

        if (TextUtils.isEmpty(item.getValue())) {

            viewHolder.tvValue.setText("__/__/____ __:__");
        } else {

            viewHolder.tvValue.setText(item.getValue());
        }

        // Invalid under warning: an empty required value is tinted rose; otherwise a non-zero
        // range means the value broke its time limit, shown as a message on a sweetCorn
        // background.
        if (mShowWarning && !item.isValid()) {

            if (!item.isOptional() && TextUtils.isEmpty(item.getValue())) {

                viewHolder.lytValue.setBackgroundColor(viewHolder.lytValue.getResources().getColor(R.color.classicRose));
            }
            else if (item.getRange() != 0) {

                // The sign of range picks the message: negative refuses values in the future,
                // positive refuses values in the past, the same split onTimeSet applies; with
                // range -1, a value one minute after now gets the future message.
                if (item.getRange() < 0) {
                    viewHolder.tvMessage.setText("Saisie incorrecte : date et heure dans le futur");
                }
                else {
                    viewHolder.tvMessage.setText("Saisie incorrecte : date et heure dans le passé");
                }

                viewHolder.tvMessage.setVisibility(View.VISIBLE);
                viewHolder.lytValue.setBackgroundColor(ContextCompat.getColor(viewHolder.lytValue.getContext(), R.color.sweetCorn));
            }
            else {

                Log.v("etchetag", LOG_TAG + "/prepareMiniFormZoneDateTimeViewHolder/ Should not happen");
            }
        } else {

            // Valid or no warning: hide the message and reset the background that a recycled
            // holder may still show.
            viewHolder.tvMessage.setVisibility(View.GONE);
            viewHolder.lytValue.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Date rows follow the date-time binder, with a date-only placeholder and the same range
     * messages.
     */
    private void prepareMiniFormZoneDateViewHolder(MiniFormZoneDateViewHolder viewHolder, ClassMiniFormZoneInput item, int position) {

        viewHolder.setZoneInput(item, position);
        viewHolder.setEnable(!this.isDisplayMode);
        viewHolder.tvLabel.setText(item.getLabel());

        viewHolder.tvRequied.setVisibility(!this.isDisplayMode && !item.isOptional() ? View.VISIBLE : View.INVISIBLE);

        if (TextUtils.isEmpty(item.getValue())) {

            viewHolder.tvValue.setText("__/__/____");

        } else {

            viewHolder.tvValue.setText(item.getValue());
        }

        if (mShowWarning && !item.isValid()) {

            if (!item.isOptional() && TextUtils.isEmpty(item.getValue())) {

                viewHolder.lytValue.setBackgroundColor(viewHolder.lytValue.getResources().getColor(R.color.classicRose));
            }
            else if (item.getRange() != 0) {

                viewHolder.lytValue.setBackgroundColor(ContextCompat.getColor(viewHolder.lytValue.getContext(), R.color.sweetCorn));

                if (item.getRange() < 0) {
                    viewHolder.tvMessage.setText("Saisie incorrecte : date et heure dans le futur");
                }
                else {
                    viewHolder.tvMessage.setText("Saisie incorrecte : date et heure dans le passé");
                }

                viewHolder.tvMessage.setVisibility(View.VISIBLE);
            }
            else {

                // With no empty value and no range, the message is hidden and only a verbose log
                // line is written.
                viewHolder.tvMessage.setVisibility(View.GONE);
                Log.v("etchetag", LOG_TAG + "/prepareMiniFormZoneDateTimeViewHolder/ Should not happen");
            }
        } else {

            viewHolder.tvMessage.setVisibility(View.GONE);
            viewHolder.lytValue.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Time rows only tint a missing or invalid value under warning; this binder does no range
     * check.
     */
    private void prepareMiniFormZoneTimeViewHolder(MiniFormZoneTimeViewHolder viewHolder, ClassMiniFormZoneInput item, int position) {

        viewHolder.setEnable(!this.isDisplayMode);
        viewHolder.setZoneInput(item, position);
        viewHolder.tvLabel.setText(item.getLabel());

        viewHolder.tvRequied.setVisibility(!this.isDisplayMode && !item.isOptional() ? View.VISIBLE : View.INVISIBLE);

        if (TextUtils.isEmpty(item.getValue())) {

            viewHolder.tvValue.setText("__:__");
        } else {

            viewHolder.tvValue.setText(item.getValue());
        }

        if (mShowWarning && !item.isValid()) {

            viewHolder.lytValue.setBackgroundColor(viewHolder.lytValue.getResources().getColor(R.color.classicRose));
        } else {

            viewHolder.lytValue.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, so the view shows no rows.
        if (mList == null) {

            return 0;
        }

        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // The zone type's intValue doubles as the view type; onCreateViewHolder and
        // onBindViewHolder both map it back with TypeZone.getFromInt.
        ClassMiniFormZoneInput miniFormZone = mList.get(position);

        return miniFormZone.getType().intValue;
    }

    // Region Holder Class

    public class MiniFormZoneTimeViewHolder extends RecyclerView.ViewHolder implements TimePickerDialog.OnTimeSetListener {

        @BindView(R.id.tv_label)
        TextView tvLabel;

        @BindView(R.id.tv_requis)
        View tvRequied;

        @BindView(R.id.tv_value)
        TextView tvValue;

        @BindView(R.id.lyt_value)
        View lytValue;

        @BindColor(R.color.dark)
        int dark;

        @BindColor(R.color.planning)
        int blue;

        /**
         * Zone and adapter position from the last bind; the picker reads and writes this zone's
         * value.
         */
        private ClassMiniFormZoneInput mZoneInput;
        private int mPosition;

        /**
         * Set from the adapter's display mode on each bind; when false, taps open no dialog.
         */
        private boolean enable = true;

        private MiniFormZoneTimeViewHolder(View itemView) {

            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * NonNull because onPickerClick reads mZoneInput's value without a null check.
         */
        private void setZoneInput(@NonNull ClassMiniFormZoneInput zoneInput, int position) {

            this.mZoneInput = zoneInput;
            this.mPosition = position;
        }

        private void setEnable(boolean enable) {

            this.enable = enable;
            this.tvValue.setEnabled(enable);
        }

        /**
         * Tapping the value behaves like tapping the picker button.
         */
        @OnClick(R.id.tv_value)
        public void onValueClick() {

            onPickerClick();
        }

        /**
         * Opens a 24-hour time picker preset to the stored "HH:mm" value, or to the current time
         * when the value is empty or fails to parse.
         */
        @OnClick(R.id.bt_picker)
        public void onPickerClick() {

            if (enable) {

                Calendar calendar = Calendar.getInstance();

                if (!TextUtils.isEmpty(mZoneInput.getValue())) {

                    try {

                        Date d = DateUtility.readableTimeFormat.parse(mZoneInput.getValue());

                        calendar.setTime(d);

                    } catch (ParseException e) {

                        // A parse failure is only printed, and the calendar keeps the current
                        // time.
                        e.printStackTrace();
                    }
                }

                TimePickerDialog timePickerDialog = new TimePickerDialog(tvLabel.getContext(),
                        this,
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        true);

                timePickerDialog.show();
            }
        }

        /**
         * Formats the choice as zero-padded "HH:mm" (hour 9, minute 5 gives "09:05"), stores it in
         * the zone, shows it and reports it; without a listener the choice is dropped.
         */
        @Override
        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

            if (mListener != null && mZoneInput != null) {

                // set hour and minute value in the text view
                String newTimeStr = String.format(Locale.FRANCE, "%02d:%02d",
                        selectedHour,
                        selectedMinute);

                mZoneInput.setValue(newTimeStr);
                tvValue.setText(newTimeStr);

                mListener.onMiniFormZoneValueChanged(mZoneInput, newTimeStr, mPosition);
            }
        }
    }

    /**
     * Date row holder: its own date picker writes the chosen day into the bound zone and reports
     * it.
     */
    public class MiniFormZoneDateViewHolder extends RecyclerView.ViewHolder implements DatePickerDialog.OnDateSetListener {

        @BindView(R.id.tv_label)
        TextView tvLabel;

        @BindView(R.id.tv_requis)
        View tvRequied;

        @BindView(R.id.tv_value)
        TextView tvValue;

        @BindView(R.id.lyt_value)
        View lytValue;

        @BindView(R.id.tvMessage)
        TextView tvMessage;

        private ClassMiniFormZoneInput mZoneInput;
        private int mPosition;

        private boolean enable = true;

        private MiniFormZoneDateViewHolder(View itemView) {

            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private void setZoneInput(@NonNull ClassMiniFormZoneInput zoneInput, int position) {

            this.mZoneInput = zoneInput;
            this.mPosition = position;
        }

        private void setEnable(boolean enable) {

            this.enable = enable;
            this.tvValue.setEnabled(enable);
        }


        @OnClick(R.id.tv_value)
        public void onValueClick() {

            onPickerClick();
        }

        /**
         * Opens a date picker preset to the stored date, or to today when the value is empty or
         * unparsable, and limits the choosable days by the zone's range.
         */
        @OnClick(R.id.bt_picker)
        public void onPickerClick() {

            if (enable) {

                Calendar calendar = Calendar.getInstance();

                if (!TextUtils.isEmpty(mZoneInput.getValue())) {

                    try {

                        Date d = DateUtility.readableDateFormat.parse(mZoneInput.getValue());

                        calendar.setTime(d);

                    } catch (ParseException e) {

                        e.printStackTrace();
                    }
                }

                Context context;

                // When the device check in ActivityUtility returns true, the dialog gets a context
                // wrapped with the picker style resource instead of the row's own context.
                if (ActivityUtility.isBrokenSamsungDevice()) {

                    context = new ContextThemeWrapper(
                            tvLabel.getContext(), R.style.SamsungLolipopPicker);
                } else {

                    context = tvLabel.getContext();
                }

                DatePickerDialog dateDialog = new DatePickerDialog(context, this, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                // Negative range: the latest choosable moment is 23:59:59 today, so every day
                // after today is blocked.
                if (mZoneInput.getRange() < 0) {

                    Calendar maxCal = Calendar.getInstance();

                    maxCal.set(Calendar.HOUR_OF_DAY, 23);
                    maxCal.set(Calendar.MINUTE, 59);
                    maxCal.set(Calendar.SECOND, 59);

                    dateDialog.getDatePicker().setMaxDate(maxCal.getTimeInMillis());
                }

                // Positive range: the earliest choosable moment is one second before now, so days
                // before today are blocked.
                if (mZoneInput.getRange() > 0) {

                    dateDialog.getDatePicker().setMinDate(new Date().getTime() - 1000);
                }

                dateDialog.show();
            }
        }

        /**
         * DatePicker months are zero-based like Calendar.MONTH, so month passes through unchanged;
         * the time fields are zeroed before formatting, and the result is stored, shown and
         * reported.
         */
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {

            if (mListener != null && mZoneInput != null) {

                Calendar cal = Calendar.getInstance();

                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DAY_OF_MONTH, day);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);

                String newDateStr = DateUtility.getReadableDateStringFromDate(cal.getTime());

                mZoneInput.setValue(newDateStr);
                tvValue.setText(newDateStr);

                mListener.onMiniFormZoneValueChanged(mZoneInput, newDateStr, mPosition);
            }
        }
    }

    /**
     * Picks a value in two dialogs: onPickerClick opens a date picker, onDateSet keeps the chosen
     * date in strValue and opens a time picker, and onTimeSet joins both, stores the result and
     * checks it against the range.
     */
    public class MiniFormZoneDateTimeViewHolder extends RecyclerView.ViewHolder implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

        @BindView(R.id.tv_label)
        TextView tvLabel;

        @BindView(R.id.tv_value)
        TextView tvValue;

        @BindView(R.id.lyt_value)
        View lytValue;

        @BindView(R.id.tv_requis)
        View tvRequied;

        @BindView(R.id.tvMessage)
        TextView tvMessage;

        private ClassMiniFormZoneInput mZoneInput;
        private int mPosition;
        /**
         * Date part waiting for the time dialog; set only by onDateSet, which needs a listener,
         * and cleared once the time is applied.
         */
        private String strValue;

        private boolean enable = true;

        private MiniFormZoneDateTimeViewHolder(View itemView) {

            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private void setZoneInput(@NonNull ClassMiniFormZoneInput zoneInput, int position) {

            this.mZoneInput = zoneInput;
            this.mPosition = position;
        }

        private void setEnable(boolean enable) {

            this.enable = enable;
            this.tvValue.setEnabled(enable);
        }

        @OnClick(R.id.tv_value)
        public void onValueClick() {

            onPickerClick();
        }


        @OnClick(R.id.bt_picker)
        public void onPickerClick() {

            if (enable) {

                Calendar calendar = Calendar.getInstance();

                if (!TextUtils.isEmpty(mZoneInput.getValue())) {

                    try {

                        Date d = DateUtility.readableDatetimeFormat.parse(mZoneInput.getValue());

                        calendar.setTime(d);

                    } catch (ParseException e) {

                        e.printStackTrace();
                    }
                }

                Context context;

                if (ActivityUtility.isBrokenSamsungDevice()) {

                    context = new ContextThemeWrapper(
                            tvLabel.getContext(), R.style.SamsungLolipopPicker);
                } else {

                    context = tvLabel.getContext();
                }

                DatePickerDialog dateDialog = new DatePickerDialog(context, this, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                // Same day limits as the date-only holder; the time of day is checked only after
                // the time dialog.
                if (mZoneInput.getRange() < 0) {

                    Calendar maxCal = Calendar.getInstance();

                    maxCal.set(Calendar.HOUR_OF_DAY, 23);
                    maxCal.set(Calendar.MINUTE, 59);
                    maxCal.set(Calendar.SECOND, 59);

                    dateDialog.getDatePicker().setMaxDate(maxCal.getTimeInMillis());
                }

                if (mZoneInput.getRange() > 0) {

                    dateDialog.getDatePicker().setMinDate(new Date().getTime() - 1000);
                }

                dateDialog.show();
            }
        }

        /**
         * Only the date fields are set, so cal keeps the current time of day and the time dialog
         * opens at the current hour and minute.
         */
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {

            if (mListener != null && mZoneInput != null) {

                Calendar cal = Calendar.getInstance();

                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DAY_OF_MONTH, day);

                strValue = DateUtility.getReadableDateStringFromDate(cal.getTime());

                TimePickerDialog timePickerDialog = new TimePickerDialog(datePicker.getContext(),
                        this, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);

                timePickerDialog.show();
            }
        }

        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {

            // An empty strValue means no date was chosen in this round, so the time is ignored.
            if (!TextUtils.isEmpty(strValue)) {

                // Appends the time: hour 9 and minute 5 add " 09:05" after the date part.
                strValue = strValue + " " + String.format("%02d", hour) + ":" + String.format("%02d", minute);

                mZoneInput.setValue(strValue);

                tvValue.setText(strValue);
                strValue = null;

                Calendar nowCal = Calendar.getInstance();

                // Seconds and milliseconds are zeroed because the value has minute precision; a
                // value equal to the current minute therefore passes both range checks.
                nowCal.set(Calendar.SECOND, 0);
                nowCal.set(Calendar.MILLISECOND, 0);

                if (mZoneInput.getRange() < 0) {

                    // Negative range: valid while now is at or after the value, else the future
                    // message shows.
                    if (nowCal.getTimeInMillis() >= DateUtility.getTimestampFromStringWithFormat(mZoneInput.getValue(), "dd/MM/yyyy HH:mm")) {

                        tvMessage.setVisibility(View.GONE);
                    }
                    else {

                        tvMessage.setText("Saisie incorrecte : date et heure dans le futur");
                        tvMessage.setVisibility(View.VISIBLE);
                    }
                }
                else if (mZoneInput.getRange() > 0) {

                    // Positive range: valid while now is at or before the value, else the past
                    // message shows.
                    if (nowCal.getTimeInMillis() <= DateUtility.getTimestampFromStringWithFormat(mZoneInput.getValue(), "dd/MM/yyyy HH:mm")) {

                        tvMessage.setVisibility(View.GONE);
                    }
                    else {

                        tvMessage.setText("Saisie incorrecte : date et heure dans le passé");
                        tvMessage.setVisibility(View.VISIBLE);
                    }
                }
                else if (mZoneInput.getRange() == 0) {

                    tvMessage.setVisibility(View.GONE);
                }

                // Reports the joined value even when it failed the range check; the message only
                // informs the user.
                mListener.onMiniFormZoneValueChanged(mZoneInput, mZoneInput.getValue(), mPosition);
            }
        }
    }

    /**
     * Text row holder that reports the full text on every change through the adapter's listener.
     */
    public class MiniFormZoneTextViewHolder extends RecyclerView.ViewHolder implements TextWatcher {

        @BindView(R.id.tv_label)
        TextView tvLabel;

        @BindView(R.id.edit_value)
        EditText editValue;

        @BindView(R.id.tv_requis)
        View tvRequied;

        private ClassMiniFormZoneInput mZoneInput;
        private int mPosition;

        private MiniFormZoneTextViewHolder(View itemView) {

            super(itemView);
            ButterKnife.bind(this, itemView);

            // Attached once here; the adapter detaches and reattaches it around its own changes to
            // the field.
            editValue.addTextChangedListener(this);
        }

        private void setZoneInput(@NonNull ClassMiniFormZoneInput zoneInput, int position) {

            this.mZoneInput = zoneInput;
            this.mPosition = position;
        }

        private void setEnable(boolean enable) {

            this.editValue.setEnabled(enable);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        /**
         * Fires for each edit with the whole current text, not just the changed part; nothing is
         * reported before a zone is bound or without a listener.
         */
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            if (mListener != null && mZoneInput != null) {

                mListener.onMiniFormZoneValueChanged(mZoneInput, charSequence.toString(), mPosition);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Checkbox row holder; it is the change listener shared by all boxes the adapter adds to
     * lytCheckboxes.
     */
    public class MiniFormZoneCheckboxesViewHolder extends RecyclerView.ViewHolder implements CheckBox.OnCheckedChangeListener {

        @BindView(R.id.tv_label)
        TextView tvLabel;

        @BindView(R.id.lyt_checkboxes)
        LinearLayout lytCheckboxes;

        @BindView(R.id.tv_requis)
        View tvRequied;

        private ClassMiniFormZoneInput mZoneInput;
        private int mPosition;

        private MiniFormZoneCheckboxesViewHolder(View itemView) {

            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private void setZoneInput(@NonNull ClassMiniFormZoneInput zoneInput, int position) {

            this.mZoneInput = zoneInput;
            this.mPosition = position;
        }

        /**
         * Enables or disables the container and each box currently inside it, so it must run after
         * the boxes are added.
         */
        private void setEnable(boolean enable) {

            this.lytCheckboxes.setEnabled(enable);

            for (int i = 0; i < this.lytCheckboxes.getChildCount(); i++) {

                View child = this.lytCheckboxes.getChildAt(i);

                child.setEnabled(enable);
            }
        }

        /**
         * The changed item comes from the box's tag; a tag of another type ends the call without a
         * report.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (mZoneInput == null || mListener == null) {

                return;
            }

            ClassMiniFormZoneListItemInput values;

            try {

                values = (ClassMiniFormZoneListItemInput) buttonView.getTag();
            }
            catch (Exception e) {

                return;
            }

            if (values != null && mListener != null) {

                mListener.onMiniFormZoneItemSelectChanged(mZoneInput, values, isChecked, mPosition);
            }
        }
    }

    /**
     * Spinner row holder that reports the chosen list item, or null when nothing is selected.
     */
    public class MiniFormZoneSelectViewHolder extends RecyclerView.ViewHolder implements AdapterView.OnItemSelectedListener {

        @BindView(R.id.tv_label)
        TextView tvLabel;

        @BindView(R.id.spinner_select)
        AppCompatSpinner spinner;

        @BindView(R.id.tv_requis)
        View tvRequied;

        private ClassMiniFormZoneInput mZoneInput;
        private int mPosition;

        private MiniFormZoneSelectViewHolder(View itemView) {

            super(itemView);
            ButterKnife.bind(this, itemView);

            spinner.setOnItemSelectedListener(this);
        }

        /**
         * The item list is wrapped in a NothingSelectedSpinnerAdapter, which the +1 below treats
         * as having one leading row before the items; a saved index of 2 thus selects spinner
         * position 3.
         */
        private void setZoneInput(@NonNull ClassMiniFormZoneInput zoneInput, int position) {

            this.mZoneInput = zoneInput;
            this.mPosition = position;

            List<ClassMiniFormZoneListItemInput> lstValues = zoneInput.getItemInputList();

            final ArrayAdapter<ClassMiniFormZoneListItemInput> spinnerArrayAdapter = new ArrayAdapter<>(
                    tvLabel.getContext(),
                    R.layout.simple_spinner_dropdown_item,
                    lstValues);

            spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

            NothingSelectedSpinnerAdapter adaptter =
                    new NothingSelectedSpinnerAdapter(
                            spinnerArrayAdapter,
                            R.layout.contact_spinner_row_nothing_selected,
                            tvLabel.getContext());

            spinner.setAdapter(adaptter);

            Integer selectedPosition = zoneInput.getSelectedItemPosition();

            if (selectedPosition != null) {

                // The listener is detached while the saved selection is restored, so the restore
                // is not reported as a user choice.
                spinner.setOnItemSelectedListener(null);
                spinner.setSelection(selectedPosition + 1);
                spinner.setOnItemSelectedListener(this);
            }
        }

        private void setEnable(boolean enable) {

            spinner.setEnabled(enable);
        }

        /**
         * Reports the spinner's current item as selected; if it is not a
         * ClassMiniFormZoneListItemInput the cast fails and nothing is reported.
         */
        @Override

        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

            if (mZoneInput == null) {

                return;
            }

            ClassMiniFormZoneListItemInput itemSelected;

            try {

                itemSelected = (ClassMiniFormZoneListItemInput) spinner.getSelectedItem();

                if (mListener != null) {
                    mListener.onMiniFormZoneItemSelectChanged(mZoneInput, itemSelected, true, mPosition);
                }

            } catch (ClassCastException e) {
            }
        }

        /**
         * Reports the loss of a selection as a null item with hasSelected false.
         */
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

            if (mZoneInput == null) {

                return;
            }

            if (mListener != null) {

                mListener.onMiniFormZoneItemSelectChanged(mZoneInput, null, false, mPosition);
            }
        }
    }

    /**
     * Holder for information rows; only the label and required marker are bound.
     */
    public class MiniFormZoneInformationViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_label)
        TextView tvLabel;

        @BindView(R.id.tv_requis)
        View tvRequied;

        public MiniFormZoneInformationViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Photo row holder whose click handlers, set in the constructor, call the listener with the
     * zone from the last bind.
     */
    public class MiniFormZonePhotoViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_label)
        TextView tvLabel;

        @BindView(R.id.tv_requis)
        View tvRequied;

        @BindView(R.id.tv_file)
        TextView tvFile;

        @BindView(R.id.ib_take_photo)
        ImageButton ibPhoto;

        @BindView(R.id.photoLayout)
        View photoLayout;

        @BindView(R.id.iv_photo_preview)
        ImageView ivPhotoPreview;

        @BindView(R.id.button_display_photo)
        Button btDisplayPhoto;

        private ClassMiniFormZoneInput mZoneInput;
        private int mPosition;

        public MiniFormZonePhotoViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Visibility is fixed at creation from the adapter's display mode: edit mode shows the
            // take-photo button, display mode the full-photo button.
            ibPhoto.setVisibility(isDisplayMode ? View.GONE : View.VISIBLE);
            btDisplayPhoto.setVisibility(isDisplayMode ? View.VISIBLE : View.GONE);

            // The preview, the display button and the file text all open the photo the same way.
            ivPhotoPreview.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onMiniFormZonePhotoClicked(mZoneInput, mPosition);
                }
            });

            btDisplayPhoto.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onMiniFormZonePhotoClicked(mZoneInput, mPosition);
                }
            });

            tvFile.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onMiniFormZonePhotoClicked(mZoneInput, mPosition);
                }
            });

            // Taking a photo goes to the tablet or phone callback depending on
            // ActivityUtility.isTablet, using the context saved in onCreateViewHolder.
            ibPhoto.setOnClickListener(view -> {
                if (mListener != null) {
                    if (ActivityUtility.isTablet(context)) {
                        mListener.onMiniFormZonePhotoActionTablet(mZoneInput, mPosition);
                    } else {
                        mListener.onMiniFormZonePhotoAction(mZoneInput, mPosition);
                    }
                }
            });
        }

        private void setZoneInput(@NonNull ClassMiniFormZoneInput zoneInput, int position) {

            this.mZoneInput = zoneInput;
            this.mPosition = position;
        }
    }

    /**
     * Empty holder for rows whose zone type has no layout of its own.
     */
    public class MiniFormZoneUnknownHolder extends RecyclerView.ViewHolder {

        public MiniFormZoneUnknownHolder(View itemView) {

            super(itemView);
        }
    }
}
