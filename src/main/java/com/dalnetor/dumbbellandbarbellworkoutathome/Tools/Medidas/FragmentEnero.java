/*
 * Shows, loads and saves one set of twelve body measurement fields and a notes field tagged Enero,
 * with an ad banner that a monthly subscriber does not see. onCreateView inflates the measurement
 * layout and decides the banner from a boolean flag in the MyPrfDB preferences file. It then binds
 * the thirteen EditTexts and fills each from its own preferences file, defaulting to an empty
 * string. A click on the save image writes every field's current text back to the same file and
 * key pairs, each with a synchronous commit. Validation helpers and a text watcher that dispatches
 * on view id sit beside this flow, and the lifecycle overrides forward resume, pause and destroy
 * to the banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Medidas;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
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
 * Holds one month's body measurements, the set tagged "Enero". Each field lives in its own
 * SharedPreferences file, e.g. file "pesoEnero" with key "datopesoEnero". The load code and the
 * click handler must use the same file and key pair, or saved values will not come back.
 */
public class FragmentEnero extends Fragment {

    /**
     * Save control; its click listener, set in onCreateView, writes all thirteen fields to storage
     * in one pass.
     */
    ImageView guardar;
    /**
     * Each input is read from and written to its own preferences file, named after the field plus
     * Enero, under the key "dato" plus that file name, e.g. file cuelloEnero with key
     * datocuelloEnero.
     */
    EditText peso, estatura, masacorporal, grasacorporal, cuello, circunferenciadepecho, circunferenciadecintura,
            circunferenciadecadera, anchuradeespalda, circunferenciabiceps, circunferenciapierna, circunferenciagemelo, anotaciones;

    /**
     * Assigned in onCreateView, so it is still null if a lifecycle override runs before the view
     * exists; the overrides below check for that.
     */
    private AdView mBottomBanner;

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the preferences file that holds the subscription flags, separate from the
     * per-measurement files.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the file through the application context with mode 0, the value of
     * Context.MODE_PRIVATE. getContext() returns null once the fragment is detached, so this must
     * only run while the fragment is attached.
     */
    private SharedPreferences getPreferenceObject() {
        return getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call returns a new editor, so the caller must chain put and commit on the same returned
     * object, as saveSubscribeItemValueToPref does.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for a key that was never written, so a fresh install counts as not subscribed
     * and gets the ad path.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit writes to disk synchronously on the calling thread, and its boolean success result is
     * dropped here.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    /**
     * Runs the banner decision first, then binds the views, then loads the stored text, then wires
     * the save click. The loads must come after binding because they call setText on the bound
     * fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_medidas, container, false);

        mBottomBanner = view.findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag decides the outcome. When it is true the banner is hidden, and
        // the nested biyearly and yearly checks can only hide it again. When it is false, ads load
        // whatever the other two flags hold; for example, monthly false with yearly true still
        // reaches setUpBottomBanner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Only the else branch requests an ad, so a hidden banner never loads one. The view
            // object still exists, and the lifecycle overrides still call it.
            setUpBottomBanner();
        }

        guardar = view.findViewById(R.id.guardar);

        // These ids come from the fragment_medidas layout, which FragmentFebrero also inflates, so
        // the widgets are the same and only the storage names differ.
        peso = view.findViewById(R.id.peso);
        estatura = view.findViewById(R.id.estatura);
        masacorporal = view.findViewById(R.id.masacorporal);
        grasacorporal = view.findViewById(R.id.grasacorporal);
        cuello = view.findViewById(R.id.cuello);
        circunferenciadepecho = view.findViewById(R.id.circunferenciadepecho);
        circunferenciadecintura = view.findViewById(R.id.circunferenciadecintura);
        circunferenciadecadera = view.findViewById(R.id.circunferenciadecadera);
        anchuradeespalda = view.findViewById(R.id.anchuradeespalda);
        circunferenciabiceps = view.findViewById(R.id.circunferenciabiceps);
        circunferenciapierna = view.findViewById(R.id.circunferenciapierna);
        circunferenciagemelo = view.findViewById(R.id.circunferenciagemelo);
        anotaciones = view.findViewById(R.id.anotaciones);

        // Preference files are looked up by name across the whole app, so opening one through
        // getActivity() here reaches the same file the click handler opens through getContext().
        // An absent key yields the empty default, which leaves the field blank on first use.
        SharedPreferences prefs = getActivity().getSharedPreferences("pesoEnero", Context.MODE_PRIVATE);
        String datopeso = prefs.getString("datopesoEnero", "");
        peso.setText(datopeso);

        SharedPreferences prefs2 = getActivity().getSharedPreferences("estaturaEnero", Context.MODE_PRIVATE);
        String datoestatura = prefs2.getString("datoestaturaEnero", "");
        estatura.setText(datoestatura);

        SharedPreferences prefs3 = getActivity().getSharedPreferences("masacorporalEnero", Context.MODE_PRIVATE);
        String datomasa = prefs3.getString("datomasacorporalEnero", "");
        masacorporal.setText(datomasa);

        SharedPreferences prefs4 = getActivity().getSharedPreferences("grasacorporalEnero", Context.MODE_PRIVATE);
        String datograsa = prefs4.getString("datograsacorporalEnero", "");
        grasacorporal.setText(datograsa);

        SharedPreferences prefs5 = getActivity().getSharedPreferences("cuelloEnero", Context.MODE_PRIVATE);
        String datocuello = prefs5.getString("datocuelloEnero", "");
        cuello.setText(datocuello);

        // The file and key names spell out the full field name even where the local variable is
        // shortened, e.g. datopecho reads datocircunferenciadepechoEnero.
        SharedPreferences prefs6 = getActivity().getSharedPreferences("circunferenciadepechoEnero", Context.MODE_PRIVATE);
        String datopecho = prefs6.getString("datocircunferenciadepechoEnero", "");
        circunferenciadepecho.setText(datopecho);

        SharedPreferences prefs7 = getActivity().getSharedPreferences("circunferenciadecinturaEnero", Context.MODE_PRIVATE);
        String datocintura = prefs7.getString("datocircunferenciadecinturaEnero", "");
        circunferenciadecintura.setText(datocintura);

        SharedPreferences prefs8 = getActivity().getSharedPreferences("circunferenciadecaderaEnero", Context.MODE_PRIVATE);
        String datocadera = prefs8.getString("datocircunferenciadecaderaEnero", "");
        circunferenciadecadera.setText(datocadera);

        SharedPreferences prefs9 = getActivity().getSharedPreferences("anchuradeespaldaEnero", Context.MODE_PRIVATE);
        String datoespalda = prefs9.getString("datoanchuradeespaldaEnero", "");
        anchuradeespalda.setText(datoespalda);

        SharedPreferences prefs10 = getActivity().getSharedPreferences("circunferenciabicepsEnero", Context.MODE_PRIVATE);
        String datobiceps = prefs10.getString("datocircunferenciabicepsEnero", "");
        circunferenciabiceps.setText(datobiceps);

        SharedPreferences prefs11 = getActivity().getSharedPreferences("circunferenciapiernaEnero", Context.MODE_PRIVATE);
        String datopierna = prefs11.getString("datocircunferenciapiernaEnero", "");
        circunferenciapierna.setText(datopierna);

        SharedPreferences prefs12 = getActivity().getSharedPreferences("circunferenciagemeloEnero", Context.MODE_PRIVATE);
        String datogemelo = prefs12.getString("datocircunferenciagemeloEnero", "");
        circunferenciagemelo.setText(datogemelo);

        // Notes follow the same file and key scheme as the measurements; nothing on this load path
        // checks that stored text is numeric.
        SharedPreferences prefs13 = getActivity().getSharedPreferences("anotacionesEnero", Context.MODE_PRIVATE);
        String datoanota = prefs13.getString("datoanotacionesEnero", "");
        anotaciones.setText(datoanota);

        // The listener stores the text exactly as typed, with no validation first, so a field that
        // was cleared overwrites its earlier value with an empty string.
        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast is queued before any write, so it appears even if a later commit
                // reports failure.
                Toast.makeText(getContext(), R.string.Datosguardados, Toast.LENGTH_SHORT).show();
                // Each block reads one field, opens its file and commits right away, so one click
                // performs thirteen separate synchronous disk writes on the main thread.
                String datopeso = peso.getText().toString();
                // This file and key must match the load in onCreateView exactly, pesoEnero and
                // datopesoEnero. Otherwise the value is written where it is never read back.
                SharedPreferences settingspeso = getContext().getSharedPreferences("pesoEnero", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorpeso = settingspeso.edit();
                editorpeso.putString("datopesoEnero", datopeso);
                editorpeso.commit();
                String datoestatura = estatura.getText().toString();
                SharedPreferences settingsestatura = getContext().getSharedPreferences("estaturaEnero", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorestatura = settingsestatura.edit();
                editorestatura.putString("datoestaturaEnero", datoestatura);
                editorestatura.commit();
                String datomasacorporal = masacorporal.getText().toString();
                SharedPreferences settingsmasa = getContext().getSharedPreferences("masacorporalEnero", Context.MODE_PRIVATE);
                SharedPreferences.Editor editormasa = settingsmasa.edit();
                editormasa.putString("datomasacorporalEnero", datomasacorporal);
                editormasa.commit();
                String datograsacorporal = grasacorporal.getText().toString();
                SharedPreferences settingsgrasa = getContext().getSharedPreferences("grasacorporalEnero", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorgrasa = settingsgrasa.edit();
                editorgrasa.putString("datograsacorporalEnero", datograsacorporal);
                editorgrasa.commit();
                String datocuello = cuello.getText().toString();
                SharedPreferences settingscuello = getContext().getSharedPreferences("cuelloEnero", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorcuello = settingscuello.edit();
                editorcuello.putString("datocuelloEnero", datocuello);
                editorcuello.commit();
                String datocircunferenciadepecho = circunferenciadepecho.getText().toString();
                SharedPreferences settingspecho = getContext().getSharedPreferences("circunferenciadepechoEnero", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorpecho = settingspecho.edit();
                editorpecho.putString("datocircunferenciadepechoEnero", datocircunferenciadepecho);
                editorpecho.commit();
                String datocircunferenciadecintura = circunferenciadecintura.getText().toString();
                SharedPreferences settingscintura = getContext().getSharedPreferences("circunferenciadecinturaEnero", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorcintura = settingscintura.edit();
                editorcintura.putString("datocircunferenciadecinturaEnero", datocircunferenciadecintura);
                editorcintura.commit();
                String datocircunferenciadecadera = circunferenciadecadera.getText().toString();
                SharedPreferences settingscadera = getContext().getSharedPreferences("circunferenciadecaderaEnero", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorcadera = settingscadera.edit();
                editorcadera.putString("datocircunferenciadecaderaEnero", datocircunferenciadecadera);
                editorcadera.commit();
                String datoanchuradeespalda = anchuradeespalda.getText().toString();
                SharedPreferences settingsespalda = getContext().getSharedPreferences("anchuradeespaldaEnero", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorespalda = settingsespalda.edit();
                editorespalda.putString("datoanchuradeespaldaEnero", datoanchuradeespalda);
                editorespalda.commit();
                String datocircunferenciabiceps = circunferenciabiceps.getText().toString();
                SharedPreferences settingsbiceps = getContext().getSharedPreferences("circunferenciabicepsEnero", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorbiceps = settingsbiceps.edit();
                editorbiceps.putString("datocircunferenciabicepsEnero", datocircunferenciabiceps);
                editorbiceps.commit();
                String datocircunferenciapierna = circunferenciapierna.getText().toString();
                SharedPreferences settingspierna = getContext().getSharedPreferences("circunferenciapiernaEnero", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorpierna = settingspierna.edit();
                editorpierna.putString("datocircunferenciapiernaEnero", datocircunferenciapierna);
                editorpierna.commit();
                String datocircunferenciagemelo = circunferenciagemelo.getText().toString();
                SharedPreferences settingsgemelo = getContext().getSharedPreferences("circunferenciagemeloEnero", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorgemelo = settingsgemelo.edit();
                editorgemelo.putString("datocircunferenciagemeloEnero", datocircunferenciagemelo);
                editorgemelo.commit();
                // Free-text notes are saved last, under anotacionesEnero and datoanotacionesEnero.
                String datoanotaciones = anotaciones.getText().toString();
                SharedPreferences settingsanotacion = getContext().getSharedPreferences("anotacionesEnero", Context.MODE_PRIVATE);
                SharedPreferences.Editor editoranotacion = settingsanotacion.edit();
                editoranotacion.putString("datoanotacionesEnero", datoanotaciones);
                editoranotacion.commit();

                // These lookups search within v, the clicked view, and run only after all writes.
                // The validators call setErrorEnabled through these fields, which stay null until
                // a click has assigned them.
                input_layout_peso = v.findViewById(R.id.input_layout_peso);
                input_layout_estatura = v.findViewById(R.id.input_layout_estatura);
                input_layout_masacorporal = v.findViewById(R.id.input_layout_masacorporal);
                input_layout_grasacorporal = v.findViewById(R.id.input_layout_grasacorporal);
                input_layout_cuello = v.findViewById(R.id.input_layout_cuello);
                input_layout_circunferenciadepecho = v.findViewById(R.id.input_layout_circunferenciadepecho);
                input_layout_circunferenciadecintura = v.findViewById(R.id.input_layout_circunferenciadecintura);
                input_layout_circunferenciadecadera = v.findViewById(R.id.input_layout_circunferenciadecadera);
                input_layout_anchuradeespalda = v.findViewById(R.id.input_layout_anchuradeespalda);
                input_layout_circunferenciabiceps = v.findViewById(R.id.input_layout_circunferenciabiceps);
                input_layout_circunferenciapierna = v.findViewById(R.id.input_layout_circunferenciapierna);
                input_layout_circunferenciagemelo = v.findViewById(R.id.input_layout_circunferenciagemelo);
                input_layout_anotaciones = v.findViewById(R.id.input_layout_anotaciones);
            }
        });

        // The returned view becomes the fragment's root, and every field bound above belongs to
        // it.
        return view;
    }

    /**
     * One input layout per EditText, declared after onCreateView and assigned only inside the save
     * click handler.
     */
    private TextInputLayout input_layout_peso, input_layout_estatura, input_layout_masacorporal, input_layout_grasacorporal,
            input_layout_cuello, input_layout_circunferenciadepecho, input_layout_circunferenciadecintura, input_layout_circunferenciadecadera,
            input_layout_anchuradeespalda, input_layout_circunferenciabiceps, input_layout_circunferenciapierna, input_layout_circunferenciagemelo, input_layout_anotaciones;

    /**
     * The text is trimmed before the test, so a field holding only spaces, such as "  ", counts as
     * empty: focus moves to it and false is returned, and the layout's error state is left as it
     * was. Non-empty text turns the layout's error off and returns true.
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
     * Same trimmed-empty rule as validatepeso, applied to estatura and its layout.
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
     * Same rule for masacorporal; it returns false without touching its layout when the field is
     * blank.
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
     * Same rule for grasacorporal and its layout.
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
     * Same rule for cuello and its layout.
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
     * Same rule for circunferenciadepecho and its layout.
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
     * Same rule for circunferenciadecintura and its layout.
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
     * Same rule for anchuradeespalda and its layout.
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
     * Same rule for circunferenciabiceps and its layout.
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
     * Same rule for circunferenciapierna and its layout.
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
     * Same rule for circunferenciagemelo and its layout.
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
     * Same rule for the notes field, so a blank note counts as invalid.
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
     * Raises the keyboard only if the view actually took focus. The mode is set on the activity's
     * window, so it stays in force there after this field loses focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Wraps one view and, after each edit, runs the validator that matches its id. The validator's
     * boolean result is discarded, so only its focus and error-state side effects matter.
     */
    private class MyTextWatcher implements TextWatcher {

        /**
         * Set once in the constructor; its id picks the branch in afterTextChanged.
         */
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        /**
         * No work happens before or during a change; validation waits for the finished text in
         * afterTextChanged.
         */
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * A switch on R.id values needs them to be compile-time constants, which holds for an
         * application module's R class. An id that matches no case does nothing.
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

    /**
     * Builds a request and starts loading an ad into the banner. onCreateView calls it only when
     * the monthly flag is false.
     */
    private void setUpBottomBanner() {
        // Request test ads on the registered test device
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // loadAd returns at once and the ad arrives later; the listener is attached after the load
        // has already started.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * Resumes the banner along with the fragment; the null check covers a call made before
     * onCreateView has assigned it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner when the fragment pauses, after the superclass call, with the same null
     * guard as onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * The banner is released in onDestroy, not onDestroyView. After destroy() the AdView must not
     * be loaded again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    public interface OnFragmentInteractionListener {
    }
}
