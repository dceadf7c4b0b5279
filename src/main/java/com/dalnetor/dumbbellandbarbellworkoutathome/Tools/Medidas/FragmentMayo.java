/*
 * Shows a form of thirteen body-measurement and note fields for one month, fills each field from
 * its own SharedPreferences file when the view is created, and writes every field back when the
 * save image is tapped. A shared preference file of boolean subscription flags decides whether the
 * bottom ad banner is hidden or loaded. The banner's lifecycle is forwarded from the fragment's
 * resume, pause and destroy callbacks. Per-field validators and a text watcher that dispatches to
 * them by view id check that a field is not blank, move focus to it and keep the soft keyboard
 * visible.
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

public class FragmentMayo extends Fragment {
    /**
     * These layouts are assigned only inside the save click handler, so they stay null until the
     * button has been pressed once; the validators dereference them in their non-blank branch.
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
     * Bound in onCreateView; each one reads from and writes to its own preference file named after
     * the field plus the month suffix.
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
     * Tapping this image runs the save handler set up in onCreateView.
     */
    ImageView guardar;

    /**
     * Null until onCreateView runs findViewById, which is why every lifecycle method checks it
     * before forwarding.
     */
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the ad request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Holds the subscription flags; it is separate from the per-field measurement files used in
     * onCreateView.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Uses the application context, and mode 0 is Context.MODE_PRIVATE; getContext() returns null
     * once the fragment is detached, so callers must run while it is attached.
     */
    private SharedPreferences getPreferenceObject(){
        return getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call opens a fresh editor, so edits made through one call are not visible to another
     * editor until committed.
     */
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread, and its success result is discarded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Forwards resume to the banner so it restarts ad refresh when the fragment is visible again.
     */
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }


    /**
     * Pauses the banner while the fragment is not in the foreground.
     */
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources; the field keeps the destroyed view afterwards.
     */
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Requires mBottomBanner to be non-null, so it is only called after the banner lookup in
     * onCreateView; the listener is attached after loadAd and both of its callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * Declares no methods, so a host implementing it receives no callbacks from this fragment.
     */
    public interface OnFragmentInteractionListener {

    }

    /**
     * Inflates the layout, decides on the banner, binds the fields, fills them from storage, then
     * installs the save handler; the binding must come before the loading because setText is
     * called on the bound fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_medidas, container, false);
        // Get the adView defined in layout
        mBottomBanner = view.findViewById(R.id.av_bottom_banner);


        // Only the monthly flag decides the outcome: if it is true the banner is hidden whatever
        // the other flags are, and if it is false the banner is loaded even when the biyearly or
        // yearly flag is true; the nested checks only set GONE again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        // Every id looked up here must exist in fragment_medidas, otherwise the field is null and
        // the setText calls below throw.
        guardar = view.findViewById(R.id.guardar);
        peso= view.findViewById(R.id.peso);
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

        // Each field follows the same pattern: file "<field>Mayo", key "dato<field>Mayo", default
        // "". For example, cuello reads key "datocuelloMayo" from file "cuelloMayo", so on first
        // launch every field shows blank.
        SharedPreferences editor1 = getActivity().getSharedPreferences("pesoMayo", Context.MODE_PRIVATE);
        String dblquantity = editor1.getString("datopesoMayo", "");
        peso.setText(dblquantity);

        SharedPreferences editor2 = getActivity().getSharedPreferences("estaturaMayo", Context.MODE_PRIVATE);
        String dblquantity2 = editor2.getString("datoestaturaMayo", "");
        estatura.setText(dblquantity2);

        SharedPreferences editor3 = getActivity().getSharedPreferences("masacorporalMayo", Context.MODE_PRIVATE);
        String dblquantity3 = editor3.getString("datomasacorporalMayo", "");
        masacorporal.setText(dblquantity3);

        SharedPreferences editor4 = getActivity().getSharedPreferences("grasacorporalMayo", Context.MODE_PRIVATE);
        String dblquantity4 = editor4.getString("datograsacorporalMayo", "");
        grasacorporal.setText(dblquantity4);

        SharedPreferences editor5 = getActivity().getSharedPreferences("cuelloMayo", Context.MODE_PRIVATE);
        String dblquantity5 = editor5.getString("datocuelloMayo", "");
        cuello.setText(dblquantity5);

        SharedPreferences editor6 = getActivity().getSharedPreferences("circunferenciadepechoMayo", Context.MODE_PRIVATE);
        String dblquantity6 = editor6.getString("datocircunferenciadepechoMayo", "");
        circunferenciadepecho.setText(dblquantity6);

        SharedPreferences editor7 = getActivity().getSharedPreferences("circunferenciadecinturaMayo", Context.MODE_PRIVATE);
        String dblquantity7 = editor7.getString("datocircunferenciadecinturaMayo", "");
        circunferenciadecintura.setText(dblquantity7);

        SharedPreferences editor8 = getActivity().getSharedPreferences("circunferenciadecaderaMayo", Context.MODE_PRIVATE);
        String dblquantity8 = editor8.getString("datocircunferenciadecaderaMayo", "");
        circunferenciadecadera.setText(dblquantity8);

        SharedPreferences editor9 = getActivity().getSharedPreferences("anchuradeespaldaMayo", Context.MODE_PRIVATE);
        String dblquantity9 = editor9.getString("datoanchuradeespaldaMayo", "");
        anchuradeespalda.setText(dblquantity9);

        SharedPreferences editor10 = getActivity().getSharedPreferences("circunferenciabicepsMayo", Context.MODE_PRIVATE);
        String dblquantity10 = editor10.getString("datocircunferenciabicepsMayo", "");
        circunferenciabiceps.setText(dblquantity10);

        SharedPreferences editor11 = getActivity().getSharedPreferences("circunferenciapiernaMayo", Context.MODE_PRIVATE);
        String dblquantity11 = editor11.getString("datocircunferenciapiernaMayo", "");
        circunferenciapierna.setText(dblquantity11);

        SharedPreferences editor12 = getActivity().getSharedPreferences("circunferenciagemeloMayo", Context.MODE_PRIVATE);
        String dblquantity12 = editor12.getString("datocircunferenciagemeloMayo", "");
        circunferenciagemelo.setText(dblquantity12);

        SharedPreferences editor13 = getActivity().getSharedPreferences("anotacionesMayo", Context.MODE_PRIVATE);
        String dblquantity13 = editor13.getString("datoanotacionesMayo", "");
        anotaciones.setText(dblquantity13);

        // Saves all thirteen fields in a fixed order each time it is tapped, with no validation
        // beforehand.
        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The confirmation toast is shown before any of the writes run.
                Toast.makeText(getContext(), R.string.Datosguardados, Toast.LENGTH_SHORT).show();

                // Text is stored as the raw string without numeric parsing, so a blank field
                // overwrites any earlier value with ""; each commit blocks the UI thread.
                // getContext() here and getActivity() in the loading code open the same named
                // files.
                String pesos = peso.getText().toString();
                SharedPreferences.Editor editor = getContext().getSharedPreferences("pesoMayo", Context.MODE_PRIVATE).edit();
                editor.putString("datopesoMayo", pesos);
                editor.commit();

                String estaturas = estatura.getText().toString();
                SharedPreferences.Editor editor2 = getContext().getSharedPreferences("estaturaMayo", Context.MODE_PRIVATE).edit();
                editor2.putString("datoestaturaMayo", estaturas);
                editor2.commit();

                String masacorporals = masacorporal.getText().toString();
                SharedPreferences.Editor editor4 = getContext().getSharedPreferences("masacorporalMayo", Context.MODE_PRIVATE).edit();
                editor4.putString("datomasacorporalMayo", masacorporals);
                editor4.commit();

                String grasacorporals = grasacorporal.getText().toString();
                SharedPreferences.Editor editor6 = getContext().getSharedPreferences("grasacorporalMayo", Context.MODE_PRIVATE).edit();
                editor6.putString("datograsacorporalMayo", grasacorporals);
                editor6.commit();

                String cuellos = cuello.getText().toString();
                SharedPreferences.Editor editor8 = getContext().getSharedPreferences("cuelloMayo", Context.MODE_PRIVATE).edit();
                editor8.putString("datocuelloMayo", cuellos);
                editor8.commit();

                String circunferenciadepechos = circunferenciadepecho.getText().toString();
                SharedPreferences.Editor editor10 = getContext().getSharedPreferences("circunferenciadepechoMayo", Context.MODE_PRIVATE).edit();
                editor10.putString("datocircunferenciadepechoMayo", circunferenciadepechos);
                editor10.commit();

                String circunferenciadecinturas = circunferenciadecintura.getText().toString();
                SharedPreferences.Editor editor12 = getContext().getSharedPreferences("circunferenciadecinturaMayo", Context.MODE_PRIVATE).edit();
                editor12.putString("datocircunferenciadecinturaMayo", circunferenciadecinturas);
                editor12.commit();

                String circunferenciadecaderas = circunferenciadecadera.getText().toString();
                SharedPreferences.Editor editor14 = getContext().getSharedPreferences("circunferenciadecaderaMayo", Context.MODE_PRIVATE).edit();
                editor14.putString("datocircunferenciadecaderaMayo", circunferenciadecaderas);
                editor14.commit();

                String anchuradeespaldas = anchuradeespalda.getText().toString();
                SharedPreferences.Editor editor16 = getContext().getSharedPreferences("anchuradeespaldaMayo", Context.MODE_PRIVATE).edit();
                editor16.putString("datoanchuradeespaldaMayo", anchuradeespaldas);
                editor16.commit();

                String circunferenciabicepss = circunferenciabiceps.getText().toString();
                SharedPreferences.Editor editor18 = getContext().getSharedPreferences("circunferenciabicepsMayo", Context.MODE_PRIVATE).edit();
                editor18.putString("datocircunferenciabicepsMayo", circunferenciabicepss);
                editor18.commit();

                String circunferenciapiernas = circunferenciapierna.getText().toString();
                SharedPreferences.Editor editor20 = getContext().getSharedPreferences("circunferenciapiernaMayo", Context.MODE_PRIVATE).edit();
                editor20.putString("datocircunferenciapiernaMayo", circunferenciapiernas);
                editor20.commit();

                String circunferenciageMelos = circunferenciagemelo.getText().toString();
                SharedPreferences.Editor editor22 = getContext().getSharedPreferences("circunferenciagemeloMayo", Context.MODE_PRIVATE).edit();
                editor22.putString("datocircunferenciagemeloMayo", circunferenciageMelos);
                editor22.commit();

                String anotaciones1 = anotaciones.getText().toString();
                SharedPreferences.Editor editor24 = getContext().getSharedPreferences("anotacionesMayo", Context.MODE_PRIVATE).edit();
                editor24.putString("datoanotacionesMayo", anotaciones1);
                editor24.commit();

                // Here view is the click parameter, which shadows the inflated root from
                // onCreateView, so these lookups search the clicked view and its descendants.
                input_layout_peso = view.findViewById(R.id.input_layout_peso);
                input_layout_estatura = view.findViewById(R.id.input_layout_estatura);
                input_layout_masacorporal = view.findViewById(R.id.input_layout_masacorporal);
                input_layout_grasacorporal = view.findViewById(R.id.input_layout_grasacorporal);
                input_layout_cuello = view.findViewById(R.id.input_layout_cuello);
                input_layout_circunferenciadepecho = view.findViewById(R.id.input_layout_circunferenciadepecho);
                input_layout_circunferenciadecintura = view.findViewById(R.id.input_layout_circunferenciadecintura);
                input_layout_circunferenciadecadera = view.findViewById(R.id.input_layout_circunferenciadecadera);
                input_layout_anchuradeespalda = view.findViewById(R.id.input_layout_anchuradeespalda);
                input_layout_circunferenciabiceps = view.findViewById(R.id.input_layout_circunferenciabiceps);
                input_layout_circunferenciapierna = view.findViewById(R.id.input_layout_circunferenciapierna);
                input_layout_circunferenciagemelo = view.findViewById(R.id.input_layout_circunferenciagemelo);
                input_layout_anotaciones = view.findViewById(R.id.input_layout_anotaciones);
            }
        });
        // The returned root becomes the fragment's view, and the banner lifecycle methods act on
        // the AdView found inside it.
        return view;
    }

    /**
     * Blank means empty after trim, so "   " fails; on failure it moves focus to the field and
     * returns false without touching the layout, and on success it turns off the layout's error
     * state.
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
     * Same check as validatepeso, applied to the height field and its layout.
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
     * Same blank check for the body-mass field.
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
     * Same blank check for the body-fat field.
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
     * Same blank check for the neck field.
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
     * Same blank check for the chest-circumference field.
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
     * Same blank check for the waist-circumference field.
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
     * Same blank check for the back-width field.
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
     * Same blank check for the biceps field.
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
     * Same blank check for the leg field.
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
     * Same blank check for the calf field.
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
     * Even the free-text notes field counts as invalid when it holds only whitespace.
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
     * The soft input mode changes only when requestFocus() reports that the view actually took
     * focus; it is set on the host activity's window, so getActivity() must be non-null.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Keeps the edited view so afterTextChanged can choose the validator from that view's id; one
     * instance is needed per watched field.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        /**
         * No work is needed before a change.
         */
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        /**
         * No work is needed during a change; validation waits for the finished text.
         */
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        /**
         * Ids not listed in the switch fall through and nothing is validated.
         */
        public void afterTextChanged(Editable editable) {
            //validates the field that was edited
        switch (view.getId()){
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
