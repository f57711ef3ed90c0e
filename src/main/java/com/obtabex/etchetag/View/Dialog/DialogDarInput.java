/*
 * Shows a full-screen dialog where the user types text for one of three entry types, "D", "A" or
 * "R", and can append entries picked from a dictionary list, then hands the text and the type to a
 * DarInputListener. newInstance checks its inputs, puts the type in the fragment arguments and
 * keeps the list and starting value in fields. onCreate reads the type back, onCreateView picks
 * the title and icon from it, and onResume fills the text field and the list. A listener must be
 * set through setListener or setmListener before OK is pressed. openDico shows or hides the
 * dictionary list and turns the arrow icon to match.
 */
package com.obtabex.etchetag.View.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.obtabex.etchetag.Model.ClassTransmissionCibleeDico;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;

import java.util.List;

public class DialogDarInput extends DialogFragment implements AdapterView.OnItemClickListener {
    private static final String LOG_TAG = DialogDarInput.class.getSimpleName();
    public static final String TAG = "DialogDarInput";
    @BindView(R.id.et_dar_input) EditText etDar;
    @BindView(R.id.lv_dico) ListView lvListDico;
    @BindView(R.id.ic_down_arrow) ImageView icDownArrow;
    @BindView(R.id.tv_title_dar_input)
    TextView tvTitleInput;
    @BindView(R.id.ll_dico)
    LinearLayout dicoLayout;
    @BindView(R.id.iv_icon_dar_input)
    ImageView ivIcon;
    /**
     * Entry type code read from the arguments; onCreateView switches on it, so it must be non-null
     * by then, and onOkClick needs it non-empty.
     */
    private String dar;
    private List<ClassTransmissionCibleeDico> mlistDico;
    private DarInputListener mListener;
    /**
     * Starting text for the field; onResume copies it in once and then sets it back to null.
     */
    private String value;


    public interface DarInputListener {
        void validateInput(String input, String dar);
    }

    /**
     * Returns null, after logging, when the key or type is empty or the list is null, so callers
     * must check the result before showing it. The key cleCible is only checked, never stored. An
     * empty value is not stored and the field starts blank.
     */
    @Nullable
    public static DialogDarInput newInstance(final String cleCible, final String typeDar,
                                             final List<ClassTransmissionCibleeDico> listDico, @Nullable String value) {
        if (TextUtils.isEmpty(cleCible) || TextUtils.isEmpty(typeDar) || listDico == null){
            Log.e("etchtag", LOG_TAG + " /newInstance failed cleCible or typeDar or listDico is null");
            return null;
        }
        DialogDarInput dialogDarInput = new DialogDarInput();
        // The type goes in the arguments, so a dialog the system restores after process death gets
        // it back in onCreate.
        Bundle args = new Bundle();
        args.putString("typeDar", typeDar);
        dialogDarInput.setArguments(args);
        // Keeps this instance, and its fields, across configuration changes, because the list and
        // value are never put into a Bundle.
        dialogDarInput.setRetainInstance(true);
        dialogDarInput.setListDico(listDico);
        if (!TextUtils.isEmpty(value)){
            dialogDarInput.setValue(value);
        }
        return dialogDarInput;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments that newInstance sets.
        dar = getArguments().getString("typeDar");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) onSaveInstanceState(savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_dar_input, container, false);
        ButterKnife.bind(this, view);

        String title = "";
        int resIcon = -1;

        Parameters parameters = Parameters.getInstance();

        // "D" = data, "A" = action, "R" = result
        switch (dar) {
            case "D":
                title = parameters.getRenameTcData();
                resIcon = R.drawable.ic_transcb_donnee;
                break;
            case "A":
                title = parameters.getRenameTcAction();
                resIcon = R.drawable.ic_transcb_action;
                break;
            case "R":
                title = parameters.getRenameTcResult();
                resIcon = R.drawable.ic_transcb_resultat;
                break;
            default:
                break;
        }

        // Asks the window for no title bar; it runs here, before the dialog's content is set,
        // which requestFeature requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        tvTitleInput.setText(title);
        ivIcon.setImageResource(resIcon);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // MATCH_PARENT on both sides makes the dialog fill the screen; it is applied in
            // onStart, once the dialog and its window exist.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The stored value is written once, then cleared, so a later resume keeps what the user
        // has typed. The adapter is rebuilt each time.
        if (!TextUtils.isEmpty(value)){
            etDar.setText(value);
            value = null;
        }
        // An empty or missing list hides the list view, and openDico then refuses to open it.
        if (mlistDico != null && mlistDico.size() > 0) {
            ArrayAdapter<ClassTransmissionCibleeDico> adapterListeCibles = new ArrayAdapter<>(getContext(), R.layout.simple_list_item_white, mlistDico);
            lvListDico.setAdapter(adapterListeCibles);
            // This fragment handles item taps; see onItemClick.
            lvListDico.setOnItemClickListener(this);
        } else {
            lvListDico.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroyView() {
        // Keeps the retained dialog from being dismissed when its view is destroyed
        Dialog dialog = getDialog();
        if ((dialog != null) && getRetainInstance()) dialog.setDismissMessage(null);
        super.onDestroyView();
    }

    //Listeners
    @OnClick(R.id.bt_annuler_dar_input)
    void onCancelClick(){
        dismiss();
    }

    @OnClick(R.id.bt_valider_dar_input)
    void onOkClick(){
        // Without a listener or a type, OK sends nothing and the dialog stays open.
        if (mListener != null && !TextUtils.isEmpty(dar)) {
            mListener.validateInput(etDar.getText().toString(), dar);
            dismiss();
        }
    }

    @OnClick(R.id.et_dar_input)
    void onEditTextClick() {
        // Tapping the text field closes the dictionary panel; with an empty list openDico returns
        // at once.
        openDico(false);
    }

    @OnClick(R.id.ll_dico)
    void onDicoClick() {
        // Toggles the panel: a hidden list is opened and a shown one closed, and the keyboard is
        // hidden either way.
        boolean toOpen = lvListDico.getVisibility() == View.GONE;
        openDico(toOpen);
        hideKeyboard(etDar);

    }

    private void openDico(boolean toOpen) {
        // No dictionnary is set
        if (mlistDico == null || mlistDico.size() == 0){
            if (toOpen)
                Toast.makeText(getContext(), "Vous n'avez pas de dictionnaire pour cette transmission ciblée.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The arrow turns to 180 degrees when the list opens and back to 0 when it closes.
        float deg = toOpen ? 180f : 0f;
        icDownArrow.animate().rotation(deg).setInterpolator(new AccelerateDecelerateInterpolator());
        lvListDico.setVisibility(toOpen ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.ib_hide_keyboard)
    void onHideKeyboardClick() {
        hideKeyboard(etDar);
    }

    @OnFocusChange(R.id.et_dar_input)
    void onFocusChange() {
        // Hides the keyboard only when the field has lost focus; gaining focus does nothing here.
        if (!etDar.hasFocus()) hideKeyboard(etDar);
    }

    public void setListDico(List<ClassTransmissionCibleeDico> mlistDico) {
        this.mlistDico = mlistDico;
    }

    /**
     * setmListener and setListener both write the same field.
     */
    public void setmListener(DarInputListener mListener) {
        this.mListener = mListener;
    }

    public void setDar(String dar) {
        this.dar = dar;
    }

    public DarInputListener getListener() {
        return mListener;
    }

    public void setListener(DarInputListener vListener) {
        this.mListener = vListener;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // permet à l'utilisateur d'ajouter des élément du dico, à la string contenu dans l'editText
        if (position < mlistDico.size()) {
            String addedString = mlistDico.get(position).getLibelle();
            etDar.append(addedString + "\n");
        }
    }

    /**
     * Hides the soft keyboard tied to the given view's window; the fragment must be attached,
     * since getActivity() supplies the service.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager)  getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
