/*
 * Loads thirteen text fields from per-field preference files when the view is created, and writes
 * them all back when the guardar image is tapped. The loaded and saved values use the same file
 * and key names, so the text last saved is the text shown the next time the fragment opens. A
 * bottom ad banner is loaded or hidden depending on a boolean subscription flag stored in
 * PREF_FILE, and the fragment's resume, pause and destroy callbacks are forwarded to it. The
 * validate methods check for blank text, move focus to the empty field and force the soft keyboard
 * visible, and MyTextWatcher picks one of them by view id.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Medidas;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.textfield.TextInputLayout;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * Each field has its own preference file, named after the field plus "Diciembre", holding one
 * string under the key "dato" + field + "Diciembre". For example, peso is read from and written to
 * file pesoDiciembre under key datopesoDiciembre.
 */
public class FragmentDiciembre extends Fragment {
    /**
     * Name of the preference file that holds the subscription booleans. It is separate from the
     * per-field measurement files.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner when the banner request is
     * built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * The thirteen EditText fields are bound in onCreateView. The load block and the save handler
     * go through them in the same order, each with its own file and key.
     */
    EditText peso;
    EditText estatura;
    EditText masacorporal;
    EditText grasacorporal;
    EditText cuello;
    EditText circunferenciadepecho;
    EditText circunferenciadecintura;
    EditText circunferenciadecadera;
    EditText anchuradeespalda;
    EditText circunferenciabiceps;
    EditText circunferenciapierna;
    EditText circunferenciagemelo;
    EditText anotaciones;
    /**
     * Tapping this image runs the save handler that writes every field.
     */
    ImageView guardar;
    /**
     * These layouts are assigned only inside the save click handler. The validate methods call
     * setErrorEnabled(false) on them, so they must be set before a non-blank field is validated.
     */
    private TextInputLayout input_layout_peso;
    private TextInputLayout input_layout_estatura;
    private TextInputLayout input_layout_masacorporal;
    private TextInputLayout input_layout_grasacorporal;
    private TextInputLayout input_layout_cuello;
    private TextInputLayout input_layout_circunferenciadepecho;
    private TextInputLayout input_layout_circunferenciadecintura;
    private TextInputLayout input_layout_circunferenciadecadera;
    private TextInputLayout input_layout_anchuradeespalda;
    private TextInputLayout input_layout_circunferenciabiceps;
    private TextInputLayout input_layout_circunferenciapierna;
    private TextInputLayout input_layout_circunferenciagemelo;
    private TextInputLayout input_layout_anotaciones;
    /**
     * Stays null until onCreateView runs. That is why onResume, onPause and onDestroy check it
     * before forwarding.
     */
    private AdView mBottomBanner;

    /**
     * Opens PREF_FILE through the application context with mode 0, which is MODE_PRIVATE.
     * getContext() must be non-null, so the fragment has to be attached when this is called.
     */
    private SharedPreferences getPreferenceObject() {
        return getContext().getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call returns a fresh editor. Its changes reach the file only when commit or apply is
     * called on that same editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getContext().getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the key has never been stored, so a user with no saved flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously on the calling thread before returning, so a value read right
     * afterwards sees the new flag.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_medidas, container, false);
        mBottomBanner = (AdView) view.findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides whether an ad loads. If it is false, the banner is
        // requested even when biyearlyId or yearlyId is true. If it is true, the banner is set to
        // GONE whatever the other two flags hold.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        // Each id must exist in fragment_medidas. Otherwise findViewById returns null and the
        // setText call below throws.
        guardar = (ImageView) view.findViewById(R.id.guardar);
        peso = (EditText) view.findViewById(R.id.peso);
        estatura = (EditText) view.findViewById(R.id.estatura);
        masacorporal = (EditText) view.findViewById(R.id.masacorporal);
        grasacorporal = (EditText) view.findViewById(R.id.grasacorporal);
        cuello = (EditText) view.findViewById(R.id.cuello);
        circunferenciadepecho = (EditText) view.findViewById(R.id.circunferenciadepecho);
        circunferenciadecintura = (EditText) view.findViewById(R.id.circunferenciadecintura);
        circunferenciadecadera = (EditText) view.findViewById(R.id.circunferenciadecadera);
        anchuradeespalda = (EditText) view.findViewById(R.id.anchuradeespalda);
        circunferenciabiceps = (EditText) view.findViewById(R.id.circunferenciabiceps);
        circunferenciapierna = (EditText) view.findViewById(R.id.circunferenciapierna);
        circunferenciagemelo = (EditText) view.findViewById(R.id.circunferenciagemelo);
        anotaciones = (EditText) view.findViewById(R.id.anotaciones);


        // Each read uses "" as its default, so a field that was never saved opens empty rather
        // than showing null. getActivity() needs the fragment to be attached, which holds during
        // onCreateView.
        SharedPreferences pesoSp = getActivity().getSharedPreferences("pesoDiciembre", Activity.MODE_PRIVATE);
        String datopeso = pesoSp.getString("datopesoDiciembre", "");
        peso.setText(datopeso);


        SharedPreferences estaturaSp = getActivity().getSharedPreferences("estaturaDiciembre", Activity.MODE_PRIVATE);
        String datoestatura = estaturaSp.getString("datoestaturaDiciembre", "");
        estatura.setText(datoestatura);


        SharedPreferences masacorporalSp = getActivity().getSharedPreferences("masacorporalDiciembre", Activity.MODE_PRIVATE);
        String datomasacorporal = masacorporalSp.getString("datomasacorporalDiciembre", "");
        masacorporal.setText(datomasacorporal);


        SharedPreferences grasacorporalSp = getActivity().getSharedPreferences("grasacorporalDiciembre", Activity.MODE_PRIVATE);
        String datograsacorporal = grasacorporalSp.getString("datograsacorporalDiciembre", "");
        grasacorporal.setText(datograsacorporal);


        SharedPreferences cuelloSp = getActivity().getSharedPreferences("cuelloDiciembre", Activity.MODE_PRIVATE);
        String datocuello = cuelloSp.getString("datocuelloDiciembre", "");
        cuello.setText(datocuello);


        SharedPreferences circunferenciadepechoSp = getActivity().getSharedPreferences("circunferenciadepechoDiciembre", Activity.MODE_PRIVATE);
        String datocircunferenciadepecho = circunferenciadepechoSp.getString("datocircunferenciadepechoDiciembre", "");
        circunferenciadepecho.setText(datocircunferenciadepecho);


        SharedPreferences circunferenciadecinturaSp = getActivity().getSharedPreferences("circunferenciadecinturaDiciembre", Activity.MODE_PRIVATE);
        String datocircunferenciadecintura = circunferenciadecinturaSp.getString("datocircunferenciadecinturaDiciembre", "");
        circunferenciadecintura.setText(datocircunferenciadecintura);


        SharedPreferences circunferenciadecaderaSp = getActivity().getSharedPreferences("circunferenciadecaderaDiciembre", Activity.MODE_PRIVATE);
        String datocircunferenciadecadera = circunferenciadecaderaSp.getString("datocircunferenciadecaderaDiciembre", "");
        circunferenciadecadera.setText(datocircunferenciadecadera);


        SharedPreferences anchuradeespaldaSp = getActivity().getSharedPreferences("anchuradeespaldaDiciembre", Activity.MODE_PRIVATE);
        String datoanchuradeespalda = anchuradeespaldaSp.getString("datoanchuradeespaldaDiciembre", "");
        anchuradeespalda.setText(datoanchuradeespalda);


        SharedPreferences circunferenciabicepsSp = getActivity().getSharedPreferences("circunferenciabicepsDiciembre", Activity.MODE_PRIVATE);
        String datocircunferenciabiceps = circunferenciabicepsSp.getString("datocircunferenciabicepsDiciembre", "");
        circunferenciabiceps.setText(datocircunferenciabiceps);


        SharedPreferences circunferenciapiernaSp = getActivity().getSharedPreferences("circunferenciapiernaDiciembre", Activity.MODE_PRIVATE);
        String datocircunferenciapierna = circunferenciapiernaSp.getString("datocircunferenciapiernaDiciembre", "");
        circunferenciapierna.setText(datocircunferenciapierna);


        SharedPreferences circunferenciagemeloSp = getActivity().getSharedPreferences("circunferenciagemeloDiciembre", Activity.MODE_PRIVATE);
        String datocircunferenciagemelo = circunferenciagemeloSp.getString("datocircunferenciagemeloDiciembre", "");
        circunferenciagemelo.setText(datocircunferenciagemelo);


        SharedPreferences anotacionesSp = getActivity().getSharedPreferences("anotacionesDiciembre", Activity.MODE_PRIVATE);
        String datoanotaciones = anotacionesSp.getString("datoanotacionesDiciembre", "");
        anotaciones.setText(datoanotaciones);


        // The Toast appears before any value is written. Each field is then committed through its
        // own editor to its own file, so thirteen synchronous writes run on the main thread per
        // tap. A field is written even when its text is blank, in which case "" is stored.
        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getContext(), R.string.Datosguardados, Toast.LENGTH_SHORT).show();
                // The raw text is stored as typed, including surrounding spaces. No trim or
                // validation runs before saving.
                String datopeso = peso.getText().toString();
                // Saving uses getContext() while loading uses getActivity(). Named preference
                // files belong to the application, so both open the same pesoDiciembre file.
                SharedPreferences pesoSp = getContext().getSharedPreferences("pesoDiciembre", Activity.MODE_PRIVATE);
                SharedPreferences.Editor pesoEd = pesoSp.edit();
                pesoEd.putString("datopesoDiciembre", datopeso);
                pesoEd.commit();
                String datoestatura = estatura.getText().toString();
                SharedPreferences estaturaSp = getContext().getSharedPreferences("estaturaDiciembre", Activity.MODE_PRIVATE);
                SharedPreferences.Editor estaturaEd = estaturaSp.edit();
                estaturaEd.putString("datoestaturaDiciembre", datoestatura);
                estaturaEd.commit();
                // The same read, edit, put and commit steps repeat for each remaining field. Only
                // the file name, key and source EditText change.
                String datomasacorporal = masacorporal.getText().toString();
                SharedPreferences masacorporalSp = getContext().getSharedPreferences("masacorporalDiciembre", Activity.MODE_PRIVATE);
                SharedPreferences.Editor masacorporalEd = masacorporalSp.edit();
                masacorporalEd.putString("datomasacorporalDiciembre", datomasacorporal);
                masacorporalEd.commit();
                String datograsacorporal = grasacorporal.getText().toString();
                SharedPreferences grasacorporalSp = getContext().getSharedPreferences("grasacorporalDiciembre", Activity.MODE_PRIVATE);
                SharedPreferences.Editor grasacorporalEd = grasacorporalSp.edit();
                grasacorporalEd.putString("datograsacorporalDiciembre", datograsacorporal);
                grasacorporalEd.commit();
                String datocuello = cuello.getText().toString();
                SharedPreferences cuelloSp = getContext().getSharedPreferences("cuelloDiciembre", Activity.MODE_PRIVATE);
                SharedPreferences.Editor cuelloEd = cuelloSp.edit();
                cuelloEd.putString("datocuelloDiciembre", datocuello);
                cuelloEd.commit();
                String datocircunferenciadepecho = circunferenciadepecho.getText().toString();
                SharedPreferences circunferenciadepechoSp = getContext().getSharedPreferences("circunferenciadepechoDiciembre", Activity.MODE_PRIVATE);
                SharedPreferences.Editor circunferenciadepechoEd = circunferenciadepechoSp.edit();
                circunferenciadepechoEd.putString("datocircunferenciadepechoDiciembre", datocircunferenciadepecho);
                circunferenciadepechoEd.commit();
                String datocircunferenciadecintura = circunferenciadecintura.getText().toString();
                SharedPreferences circunferenciadecinturaSp = getContext().getSharedPreferences("circunferenciadecinturaDiciembre", Activity.MODE_PRIVATE);
                SharedPreferences.Editor circunferenciadecinturaEd = circunferenciadecinturaSp.edit();
                circunferenciadecinturaEd.putString("datocircunferenciadecinturaDiciembre", datocircunferenciadecintura);
                circunferenciadecinturaEd.commit();
                String datocircunferenciadecadera = circunferenciadecadera.getText().toString();
                SharedPreferences circunferenciadecaderaSp = getContext().getSharedPreferences("circunferenciadecaderaDiciembre", Activity.MODE_PRIVATE);
                SharedPreferences.Editor circunferenciadecaderaEd = circunferenciadecaderaSp.edit();
                circunferenciadecaderaEd.putString("datocircunferenciadecaderaDiciembre", datocircunferenciadecadera);
                circunferenciadecaderaEd.commit();
                String datoanchuradeespalda = anchuradeespalda.getText().toString();
                SharedPreferences anchuradeespaldaSp = getContext().getSharedPreferences("anchuradeespaldaDiciembre", Activity.MODE_PRIVATE);
                SharedPreferences.Editor anchuradeespaldaEd = anchuradeespaldaSp.edit();
                anchuradeespaldaEd.putString("datoanchuradeespaldaDiciembre", datoanchuradeespalda);
                anchuradeespaldaEd.commit();
                String datocircunferenciabiceps = circunferenciabiceps.getText().toString();
                SharedPreferences circunferenciabicepsSp = getContext().getSharedPreferences("circunferenciabicepsDiciembre", Activity.MODE_PRIVATE);
                SharedPreferences.Editor circunferenciabicepsEd = circunferenciabicepsSp.edit();
                circunferenciabicepsEd.putString("datocircunferenciabicepsDiciembre", datocircunferenciabiceps);
                circunferenciabicepsEd.commit();
                String datocircunferenciapierna = circunferenciapierna.getText().toString();
                SharedPreferences circunferenciapiernaSp = getContext().getSharedPreferences("circunferenciapiernaDiciembre", Activity.MODE_PRIVATE);
                SharedPreferences.Editor circunferenciapiernaEd = circunferenciapiernaSp.edit();
                circunferenciapiernaEd.putString("datocircunferenciapiernaDiciembre", datocircunferenciapierna);
                circunferenciapiernaEd.commit();
                String datocircunferenciagemelo = circunferenciagemelo.getText().toString();
                SharedPreferences circunferenciagemeloSp = getContext().getSharedPreferences("circunferenciagemeloDiciembre", Activity.MODE_PRIVATE);
                SharedPreferences.Editor circunferenciagemeloEd = circunferenciagemeloSp.edit();
                circunferenciagemeloEd.putString("datocircunferenciagemeloDiciembre", datocircunferenciagemelo);
                circunferenciagemeloEd.commit();
                // The free-text field is saved last, under the same naming pattern as the numeric
                // fields.
                String datoanotaciones = anotaciones.getText().toString();
                SharedPreferences anotacionesSp = getContext().getSharedPreferences("anotacionesDiciembre", Activity.MODE_PRIVATE);
                SharedPreferences.Editor anotacionesEd = anotacionesSp.edit();
                anotacionesEd.putString("datoanotacionesDiciembre", datoanotaciones);
                anotacionesEd.commit();


                // The layout fields are looked up only here, after every value has been committed,
                // so saving never depends on them.
                input_layout_peso = (TextInputLayout) view.findViewById(R.id.input_layout_peso);
                input_layout_estatura = (TextInputLayout) view.findViewById(R.id.input_layout_estatura);
                input_layout_masacorporal = (TextInputLayout) view.findViewById(R.id.input_layout_masacorporal);
                input_layout_grasacorporal = (TextInputLayout) view.findViewById(R.id.input_layout_grasacorporal);
                input_layout_cuello = (TextInputLayout) view.findViewById(R.id.input_layout_cuello);
                input_layout_circunferenciadepecho = (TextInputLayout) view.findViewById(R.id.input_layout_circunferenciadepecho);
                input_layout_circunferenciadecintura = (TextInputLayout) view.findViewById(R.id.input_layout_circunferenciadecintura);
                input_layout_circunferenciadecadera = (TextInputLayout) view.findViewById(R.id.input_layout_circunferenciadecadera);
                input_layout_anchuradeespalda = (TextInputLayout) view.findViewById(R.id.input_layout_anchuradeespalda);
                input_layout_circunferenciabiceps = (TextInputLayout) view.findViewById(R.id.input_layout_circunferenciabiceps);
                input_layout_circunferenciapierna = (TextInputLayout) view.findViewById(R.id.input_layout_circunferenciapierna);
                input_layout_circunferenciagemelo = (TextInputLayout) view.findViewById(R.id.input_layout_circunferenciagemelo);
                input_layout_anotaciones = (TextInputLayout) view.findViewById(R.id.input_layout_anotaciones);
            }
        });
        return view;
    }

    /**
     * Trims before testing, so "  " counts as blank: the field gets focus and the method returns
     * false. Any other text clears the error state on input_layout_peso and returns true. No error
     * message is ever set here, only disabled.
     */
    private boolean validatepeso() {
        if (peso.getText().toString().trim().isEmpty()) {
            requestFocus(peso);
            return false;
        } else {
            input_layout_peso.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same blank test as validatepeso, applied to estatura and input_layout_estatura.
     */
    private boolean validateestatura() {
        if (estatura.getText().toString().trim().isEmpty()) {
            requestFocus(estatura);
            return false;
        } else {
            input_layout_estatura.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same blank test, applied to masacorporal and its layout.
     */
    private boolean validatemasacorporal() {
        if (masacorporal.getText().toString().trim().isEmpty()) {
            requestFocus(masacorporal);
            return false;
        } else {
            input_layout_masacorporal.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same blank test, applied to grasacorporal and its layout.
     */
    private boolean validategrasacorporal() {
        if (grasacorporal.getText().toString().trim().isEmpty()) {
            requestFocus(grasacorporal);
            return false;
        } else {
            input_layout_grasacorporal.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same blank test, applied to cuello and its layout.
     */
    private boolean validatecuello() {
        if (cuello.getText().toString().trim().isEmpty()) {
            requestFocus(cuello);
            return false;
        } else {
            input_layout_cuello.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same blank test, applied to circunferenciadepecho and its layout.
     */
    private boolean validatecircunferenciadepecho() {
        if (circunferenciadepecho.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciadepecho);
            return false;
        } else {
            input_layout_circunferenciadepecho.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same blank test, applied to circunferenciadecintura and its layout.
     */
    private boolean validatecircunferenciadecintura() {
        if (circunferenciadecintura.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciadecintura);
            return false;
        } else {
            input_layout_circunferenciadecintura.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validatecircunferenciadecadera() {
        if (peso.getText().toString().trim().isEmpty()) {
            requestFocus(peso);
            return false;
        } else {
            input_layout_peso.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same blank test, applied to anchuradeespalda and its layout.
     */
    private boolean validateanchuradeespalda() {
        if (anchuradeespalda.getText().toString().trim().isEmpty()) {
            requestFocus(anchuradeespalda);
            return false;
        } else {
            input_layout_anchuradeespalda.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same blank test, applied to circunferenciabiceps and its layout.
     */
    private boolean validatecircunferenciabiceps() {
        if (circunferenciabiceps.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciabiceps);
            return false;
        } else {
            input_layout_circunferenciabiceps.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same blank test, applied to circunferenciapierna and its layout.
     */
    private boolean validatecircunferenciapierna() {
        if (circunferenciapierna.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciapierna);
            return false;
        } else {
            input_layout_circunferenciapierna.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same blank test, applied to circunferenciagemelo and its layout.
     */
    private boolean validatecircunferenciagemelo() {
        if (circunferenciagemelo.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciagemelo);
            return false;
        } else {
            input_layout_circunferenciagemelo.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * The notes field gets the same blank test, so even whitespace-only notes return false.
     */
    private boolean validateanotaciones() {
        if (anotaciones.getText().toString().trim().isEmpty()) {
            requestFocus(anotaciones);
            return false;
        } else {
            input_layout_anotaciones.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * The keyboard mode is changed only when the view actually accepts focus. If requestFocus
     * returns false, nothing else happens. The mode is set on the activity's window, so it stays
     * in effect for that window after this fragment is gone. getActivity() must be non-null here.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Builds the request, starts loading, then attaches the listener. Both listener callbacks are
     * empty, so load and close events change nothing in this fragment.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

        });
    }

    /**
     * Forwards resume to the AdView so it can restart its work while the fragment is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Forwards pause to the AdView while the fragment is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the AdView's resources. The banner must not be loaded or resumed after this call.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Declares no methods, so implementing it requires nothing.
     */
    public interface OnFragmentInteractionListener {

    }

    /**
     * Maps a text change in one field to that field's validate method, chosen by the watched
     * view's id.
     */
    private class MyTextWatcher implements TextWatcher {

        /**
         * The field this watcher reports on. Its id selects the validator in afterTextChanged.
         */
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        /**
         * Left empty: validation runs only once the edit has been applied.
         */
        public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                      int i2) {
        }

        /**
         * Left empty for the same reason as beforeTextChanged.
         */
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        /**
         * The boolean each validator returns is discarded, so only its focus and error-state side
         * effects remain. An id not listed in the switch does nothing.
         */
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.peso:
                    validatepeso();
                    break;
                case R.id.estatura:
                    validateestatura();
                    break;
                case R.id.masacorporal:
                    validatemasacorporal();
                    break;
                case R.id.grasacorporal:
                    validategrasacorporal();
                    break;
                case R.id.cuello:
                    validatecuello();
                    break;
                case R.id.circunferenciadepecho:
                    validatecircunferenciadepecho();
                    break;
                case R.id.circunferenciadecintura:
                    validatecircunferenciadecintura();
                    break;
                case R.id.circunferenciadecadera:
                    validatecircunferenciadecadera();
                    break;
                case R.id.anchuradeespalda:
                    validateanchuradeespalda();
                    break;
                case R.id.circunferenciabiceps:
                    validatecircunferenciabiceps();
                    break;
                case R.id.circunferenciapierna:
                    validatecircunferenciapierna();
                    break;
                case R.id.circunferenciagemelo:
                    validatecircunferenciagemelo();
                    break;
                case R.id.anotaciones:
                    validateanotaciones();
                    break;
            }
        }
    }

}
