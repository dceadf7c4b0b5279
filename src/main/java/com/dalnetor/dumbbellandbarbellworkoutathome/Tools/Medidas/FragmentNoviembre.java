/*
 * Lets the user record a set of body measurements plus notes, restores them when the view is built
 * and writes them back when the save image is tapped. onCreateView binds thirteen EditText fields
 * and fills each one from its own SharedPreferences file, named after the field with a "Noviembre"
 * suffix and keyed "dato" plus that same name. The save listener reads every field's current text
 * and commits it to the same file and key, so the load and save halves must keep matching names.
 * Separately, subscription flags read from the PREF_FILE preferences decide whether a bottom
 * banner ad is loaded or hidden. The fragment's resume, pause and destroy callbacks are passed on
 * to that banner.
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
 * Fragment that shows and stores the body measurements for November.
 */
public class FragmentNoviembre extends Fragment {

    /**
     * Image view whose click handler saves all thirteen fields at once.
     */
    ImageView guardar;
    /**
     * Each EditText below is paired with a TextInputLayout; the EditTexts are bound in
     * onCreateView, while the layouts are only looked up inside the save click handler.
     */
    EditText peso;
    /**
     * Read by validatepeso and validatecircunferenciadecadera when a value is present, so those
     * calls depend on this field having been assigned first.
     */
    private TextInputLayout input_layout_peso;
    EditText estatura;
    private TextInputLayout input_layout_estatura;
    EditText masacorporal;
    private TextInputLayout input_layout_masacorporal;
    EditText grasacorporal;
    private TextInputLayout input_layout_grasacorporal;
    EditText cuello;
    private TextInputLayout input_layout_cuello;
    EditText circunferenciadepecho;
    private TextInputLayout input_layout_circunferenciadepecho;
    EditText circunferenciadecintura;
    private TextInputLayout input_layout_circunferenciadecintura;
    EditText circunferenciadecadera;
    private TextInputLayout input_layout_circunferenciadecadera;
    EditText anchuradeespalda;
    private TextInputLayout input_layout_anchuradeespalda;
    EditText circunferenciabiceps;
    private TextInputLayout input_layout_circunferenciabiceps;
    EditText circunferenciapierna;
    private TextInputLayout input_layout_circunferenciapierna;
    EditText circunferenciagemelo;
    private TextInputLayout input_layout_circunferenciagemelo;
    /**
     * Notes field, saved and restored with the same file-per-field pattern as the other twelve
     * inputs.
     */
    EditText anotaciones;
    private TextInputLayout input_layout_anotaciones;

    /**
     * Assigned only in onCreateView, which is why the lifecycle methods at the end check it for
     * null before calling into it.
     */
    private AdView mBottomBanner;
    /**
     * Name of the preferences file that holds subscription flags; it is separate from the
     * per-field files used for measurements.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the banner's ad request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Goes through the application context with mode 0, which is MODE_PRIVATE; getContext must be
     * non-null, so this only works while the fragment is attached.
     */
    private SharedPreferences getPreferenceObject() {

        return getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Opens the same PREF_FILE preferences as getPreferenceObject and returns a fresh editor;
     * nothing is written until the caller commits or applies it.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref =
                getContext().getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never written, so an unknown or never-stored purchase id
     * counts as not subscribed and leads to the ad being set up.
     */
    public boolean getSubscribeItemValueFromPref(String purches) {
        return getPreferenceObject().getBoolean(purches,false);
    }

    /**
     * commit writes synchronously on the calling thread and returns a success flag, which is
     * discarded here.
     */
    public void saveSubscribeItemValueToPref(String purches, boolean value) {
        getPreferenceEditObject().putBoolean(purches, value).commit();
    }




    /**
     * Inflates the layout, settles the banner, binds the fields, restores saved text and attaches
     * the save listener, in that order; the fields must be bound before the restore step calls
     * setText on them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_medidas,container,false);


        // The banner view must be looked up before either branch below, because both hide it or
        // load an ad into it.
        mBottomBanner = (AdView) view.findViewById(R.id.av_bottom_banner);
        // When the monthlyId flag is stored true the banner is hidden and no ad request is made;
        // when it is false setUpBottomBanner runs whatever the biyearlyId and yearlyId flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // The save image; its listener is attached near the end of this method, after all fields
        // have been restored.
        guardar = (ImageView) view.findViewById(R.id.guardar);


        // Binding every field here is required before the restore block, since each setText call
        // below dereferences these references.
        peso = (EditText) view.findViewById(R.id.peso);
        estatura= (EditText) view.findViewById(R.id.estatura);
        masacorporal= (EditText) view.findViewById(R.id.masacorporal);
        grasacorporal= (EditText) view.findViewById(R.id.grasacorporal);
        cuello= (EditText) view.findViewById(R.id.cuello);
        circunferenciadepecho= (EditText) view.findViewById(R.id.circunferenciadepecho);
        circunferenciadecintura= (EditText) view.findViewById(R.id.circunferenciadecintura);
        circunferenciadecadera= (EditText) view.findViewById(R.id.circunferenciadecadera);
        anchuradeespalda= (EditText) view.findViewById(R.id.anchuradeespalda);
        circunferenciabiceps= (EditText) view.findViewById(R.id.circunferenciabiceps);
        circunferenciapierna= (EditText) view.findViewById(R.id.circunferenciapierna);
        circunferenciagemelo= (EditText) view.findViewById(R.id.circunferenciagemelo);
        anotaciones= (EditText) view.findViewById(R.id.anotaciones);



        // Each field lives in its own preferences file, for example file "pesoNoviembre" with key
        // "datopesoNoviembre"; the empty-string default means a field that was never saved shows
        // blank rather than failing.
        SharedPreferences prefspeso = getActivity().getSharedPreferences("pesoNoviembre", Context.MODE_PRIVATE);
        String pesosharedpref = prefspeso.getString("datopesoNoviembre","");//second parameter is default value\
        peso.setText(pesosharedpref);

        // Same pattern as peso: file "estaturaNoviembre", key "datoestaturaNoviembre"; both names
        // must match the ones written by the save handler.
        SharedPreferences prefsestatura = getActivity().getSharedPreferences("estaturaNoviembre", Context.MODE_PRIVATE);
        String estaturasharedpref = prefsestatura.getString("datoestaturaNoviembre","");//second parameter is default value\
        estatura.setText(estaturasharedpref);

        SharedPreferences prefsmasacorporal = getActivity().getSharedPreferences("masacorporalNoviembre", Context.MODE_PRIVATE);
        String masacorporalsharedpref = prefsmasacorporal.getString("datomasacorporalNoviembre","");//second parameter is default value\
        masacorporal.setText(masacorporalsharedpref);

        SharedPreferences prefsgrasacorporal = getActivity().getSharedPreferences("grasacorporalNoviembre", Context.MODE_PRIVATE);
        String grasacorporalsharedpref = prefsgrasacorporal.getString("datograsacorporalNoviembre","");//second parameter is default value\
        grasacorporal.setText(grasacorporalsharedpref);

        SharedPreferences prefscuello = getActivity().getSharedPreferences("cuelloNoviembre", Context.MODE_PRIVATE);
        String cuellosharedpref = prefscuello.getString("datocuelloNoviembre","");//second parameter is default value\
        cuello.setText(cuellosharedpref);

        // Restores chest circumference from "circunferenciadepechoNoviembre"; the load uses
        // getActivity while the save uses getContext, and both resolve the same named file inside
        // the app.
        SharedPreferences prefscircunferenciadepecho = getActivity().getSharedPreferences("circunferenciadepechoNoviembre", Context.MODE_PRIVATE);
        String circunferenciadepechosharedpref = prefscircunferenciadepecho.getString("datocircunferenciadepechoNoviembre","");//second parameter is default value\
        circunferenciadepecho.setText(circunferenciadepechosharedpref);

        SharedPreferences prefscircunferenciadecintura = getActivity().getSharedPreferences("circunferenciadecinturaNoviembre", Context.MODE_PRIVATE);
        String circunferenciadecinturasharedpref = prefscircunferenciadecintura.getString("datocircunferenciadecinturaNoviembre","");//second parameter is default value\
        circunferenciadecintura.setText(circunferenciadecinturasharedpref);

        SharedPreferences prefscircunferenciadecadera = getActivity().getSharedPreferences("circunferenciadecaderaNoviembre", Context.MODE_PRIVATE);
        String circunferenciadecaderasharedpref = prefscircunferenciadecadera.getString("datocircunferenciadecaderaNoviembre","");//second parameter is default value\
        circunferenciadecadera.setText(circunferenciadecaderasharedpref);

        SharedPreferences prefsanchuradeespalda = getActivity().getSharedPreferences("anchuradeespaldaNoviembre", Context.MODE_PRIVATE);
        String anchuradeespaldasharedpref = prefsanchuradeespalda.getString("datoanchuradeespaldaNoviembre","");//second parameter is default value\
        anchuradeespalda.setText(anchuradeespaldasharedpref);

        // The call is split across two lines but reads file "circunferenciabicepsNoviembre" and
        // key "datocircunferenciabicepsNoviembre" exactly like the others.
        SharedPreferences prefscircunferenciabiceps = getActivity().getSharedPreferences
                ("circunferenciabicepsNoviembre", Context.MODE_PRIVATE);
        String circunferenciabicepssharedpref = prefscircunferenciabiceps.getString("datocircunferenciabicepsNoviembre","");//second parameter is default value\
        circunferenciabiceps.setText(circunferenciabicepssharedpref);

        SharedPreferences prefscircunferenciapierna = getActivity().getSharedPreferences("circunferenciapiernaNoviembre", Context.MODE_PRIVATE);
        String circunferenciapiernasharedpref = prefscircunferenciapierna.getString("datocircunferenciapiernaNoviembre","");//second parameter is default value\
        circunferenciapierna.setText(circunferenciapiernasharedpref);

        SharedPreferences prefscircunferenciagemelo = getActivity().getSharedPreferences("circunferenciagemeloNoviembre", Context.MODE_PRIVATE);
        String circunferenciagemelosharedpref = prefscircunferenciagemelo.getString("datocircunferenciagemeloNoviembre","");//second parameter is default value\
        circunferenciagemelo.setText(circunferenciagemelosharedpref);

        // Last restore step; once anotaciones is filled every bound field shows its stored text or
        // is empty.
        SharedPreferences prefsanotaciones = getActivity().getSharedPreferences("anotacionesNoviembre", Context.MODE_PRIVATE);
        String anotacionessharedpref = prefsanotaciones.getString("datoanotacionesNoviembre","");//second parameter is default value\
        anotaciones.setText(anotacionessharedpref);


        // Registered once per created view; each tap rewrites all thirteen stored values from
        // whatever the fields currently hold.
        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The confirmation toast is queued before any value is written, and the commit
                // results below are never checked, so it appears regardless of whether the writes
                // succeed.
                Toast.makeText(getContext(), R.string.Datosguardados, Toast.LENGTH_SHORT).show();


                // Text is stored raw, without trimming or checks, so clearing a field and tapping
                // save overwrites the stored value with an empty string.
                final String valuepeso = peso.getText().toString();
                // Mode 0 here equals Context.MODE_PRIVATE, matching the mode used when this file
                // is read in the restore block.
                SharedPreferences.Editor editorpeso = getContext().getSharedPreferences("pesoNoviembre",0).edit();
                editorpeso.putString("datopesoNoviembre", valuepeso);
                // commit blocks until the write finishes; with one file per field a single tap
                // performs thirteen separate synchronous writes on the UI thread.
                editorpeso.commit();

                // Same read-then-commit sequence for height; the file and key names must stay
                // identical to those in the restore block or the value will not come back.
                final String valueestatura = estatura.getText().toString();
                SharedPreferences.Editor editorestatura = getContext().getSharedPreferences("estaturaNoviembre",0).edit();
                editorestatura.putString("datoestaturaNoviembre", valueestatura);
                editorestatura.commit();

                final String valuemasacorporal = masacorporal.getText().toString();
                SharedPreferences.Editor editormasacorporal = getContext().getSharedPreferences("masacorporalNoviembre",0).edit();
                editormasacorporal.putString("datomasacorporalNoviembre", valuemasacorporal);
                editormasacorporal.commit();

                final String valuegrasacorporal = grasacorporal.getText().toString();
                SharedPreferences.Editor editorgrasacorporal = getContext().getSharedPreferences("grasacorporalNoviembre",0).edit();
                editorgrasacorporal.putString("datograsacorporalNoviembre", valuegrasacorporal);
                editorgrasacorporal.commit();

                final String valuecuello = cuello.getText().toString();
                SharedPreferences.Editor editorcuello = getContext().getSharedPreferences("cuelloNoviembre",0).edit();
                editorcuello.putString("datocuelloNoviembre", valuecuello);
                editorcuello.commit();

                final String valuecircunferenciadepecho = circunferenciadepecho.getText().toString();
                SharedPreferences.Editor editorcircunferenciadepecho = getContext().getSharedPreferences("circunferenciadepechoNoviembre",0).edit();
                editorcircunferenciadepecho.putString("datocircunferenciadepechoNoviembre", valuecircunferenciadepecho);
                editorcircunferenciadepecho.commit();

                final String valuecircunferenciadecintura = circunferenciadecintura.getText().toString();
                SharedPreferences.Editor editorcircunferenciadecintura = getContext().getSharedPreferences("circunferenciadecinturaNoviembre",0).edit();
                editorcircunferenciadecintura.putString("datocircunferenciadecinturaNoviembre", valuecircunferenciadecintura);
                editorcircunferenciadecintura.commit();

                final String valuecircunferenciadecadera = circunferenciadecadera.getText().toString();
                SharedPreferences.Editor editorcircunferenciadecadera = getContext().getSharedPreferences("circunferenciadecaderaNoviembre",0).edit();
                editorcircunferenciadecadera.putString("datocircunferenciadecaderaNoviembre", valuecircunferenciadecadera);
                editorcircunferenciadecadera.commit();

                final String valueanchuradeespalda = anchuradeespalda.getText().toString();
                SharedPreferences.Editor editoranchuradeespalda = getContext().getSharedPreferences("anchuradeespaldaNoviembre",0).edit();
                editoranchuradeespalda.putString("datoanchuradeespaldaNoviembre", valueanchuradeespalda);
                editoranchuradeespalda.commit();

                final String valuecircunferenciabiceps = circunferenciabiceps.getText().toString();
                SharedPreferences.Editor editorcircunferenciabiceps = getContext().getSharedPreferences("circunferenciabicepsNoviembre",0).edit();
                editorcircunferenciabiceps.putString("datocircunferenciabicepsNoviembre", valuecircunferenciabiceps);
                editorcircunferenciabiceps.commit();

                final String valuecircunferenciapierna = circunferenciapierna.getText().toString();
                SharedPreferences.Editor editorcircunferenciapierna = getContext().getSharedPreferences("circunferenciapiernaNoviembre",0).edit();
                editorcircunferenciapierna.putString("datocircunferenciapiernaNoviembre", valuecircunferenciapierna);
                editorcircunferenciapierna.commit();

                final String valuecircunferenciagemelo = circunferenciagemelo.getText().toString();
                SharedPreferences.Editor editorcircunferenciagemelo = getContext().getSharedPreferences("circunferenciagemeloNoviembre",0).edit();
                editorcircunferenciagemelo.putString("datocircunferenciagemeloNoviembre", valuecircunferenciagemelo);
                editorcircunferenciagemelo.commit();

                // Notes are saved last; at this point every field's file holds the text shown on
                // screen at the moment of the tap.
                final String valueanotaciones = anotaciones.getText().toString();
                SharedPreferences.Editor editoranotaciones = getContext().getSharedPreferences("anotacionesNoviembre",0).edit();
                editoranotaciones.putString("datoanotacionesNoviembre", valueanotaciones);
                editoranotaciones.commit();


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

        // The inflated root is returned to the fragment manager; the banner and all field
        // references point into this hierarchy.
        return view;
    }

    /**
     * trim makes a whitespace-only entry count as empty; an empty field takes focus and yields
     * false without touching the layout, while a filled one clears the error on input_layout_peso
     * and yields true.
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
     * Same rule as validatepeso: for example "  " trims to "" and returns false after focusing
     * estatura, while "170" clears the layout error and returns true.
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
     * Empty-after-trim focuses masacorporal and returns false; otherwise the error state on its
     * layout is turned off.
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
     * Follows the same empty check and focus request, clearing the error on the grasacorporal
     * layout when text is present.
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
     * Returns false and focuses cuello when trimmed text is empty, true after clearing its layout
     * error otherwise.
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

    private boolean validatecircunferenciadepecho() {
        if (circunferenciadepecho.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciadepecho);
            return false;
        } else {
            input_layout_circunferenciadepecho.setErrorEnabled(false);
        }
        return true;
    }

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
     * Same empty-after-trim rule applied to anchuradeespalda and its own layout.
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

    private boolean validatecircunferenciabiceps() {
        if (circunferenciabiceps.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciabiceps);
            return false;
        } else {
            input_layout_circunferenciabiceps.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validatecircunferenciapierna() {
        if (circunferenciapierna.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciapierna);
            return false;
        } else {
            input_layout_circunferenciapierna.setErrorEnabled(false);
        }
        return true;
    }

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
     * Any non-blank note passes; only a blank or whitespace-only note returns false and moves
     * focus to the notes field.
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
     * The soft keyboard mode is only changed when the view actually accepts focus; the mode is set
     * on the activity's window, so it stays in effect beyond this field.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Keeps the view it was built for and, after each edit, uses that view's id to pick which
     * validator to run.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        /**
         * Left empty; only afterTextChanged acts on edits.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Left empty as well, so per-keystroke ranges are ignored and only the final text matters.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Case labels must be compile-time constants for this switch; an id not listed here
            // matches no case and the edit is ignored.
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

    /* Banner Ad */

    private void setUpBottomBanner() {

        // The request marks DEVICE_ID as a test device; the request is built fresh each time this
        // method runs.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // loadAd starts an asynchronous load, and the listener below is attached immediately after
        // the call.
        mBottomBanner.loadAd(adRequest);

        // Both overridden callbacks are empty, so load and close events trigger no action in this
        // fragment.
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
     * Resumes the banner even when it was hidden with GONE; the null check covers a resume before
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
     * Pausing the banner alongside the fragment stops its activity while the fragment is not in
     * the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner when the fragment itself is destroyed; it is not called from a
     * view-destroy callback, so the reference outlives the view until this point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Declares no methods, and nothing in this class implements or calls it.
     */
    public interface OnFragmentInteractionListener {
    }
}
