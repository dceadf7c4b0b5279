/*
 * Shows a form of thirteen body-measurement and note fields, fills each one from its own
 * SharedPreferences file when the view is created, and writes every field back when the save icon
 * is tapped. A banner ad is loaded only when none of three subscription flags in the shared
 * "MyPrfDB" file is true, and the fragment's resume, pause and destroy callbacks are passed on to
 * that banner. The validate methods, the requestFocus helper and the MyTextWatcher class make up
 * an empty-field check: a blank field takes focus and keeps the keyboard up, and a filled one
 * clears its layout's error. Each field's storage name and key must match exactly between the load
 * in onCreateView and the save in the click handler.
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
 * Holds references to the inflated views, so it is only usable between onCreateView and the
 * destruction of its view.
 */
public class FragmentOctubre extends Fragment {


    /**
     * Save icon; its click listener, set in onCreateView, writes all thirteen fields to storage.
     */
    ImageView guardar;



    /**
     * Each EditText is paired with its own preferences file and key, which onCreateView reads and
     * the save handler writes.
     */
    EditText peso,estatura,masacorporal,grasacorporal,cuello,circunferenciadepecho,circunferenciadecintura,circunferenciadecadera
            ,anchuradeespalda,circunferenciabiceps,circunferenciapierna,circunferenciagemelo,anotaciones;



    /**
     * Declares no methods, so an implementer takes on no obligations.
     */
    public interface OnFragmentInteractionListener {
    }
    /**
     * Stays null until onCreateView runs, which is why the lifecycle overrides check it before
     * use.
     */
    private AdView mBottomBanner;

    /**
     * These layouts are assigned only inside the save click handler, so they remain null until the
     * first tap; the validate methods read them in their non-empty branch.
     */
    private TextInputLayout input_layout_peso,input_layout_estatura,input_layout_masacorporal,input_layout_grasacorporal,input_layout_cuello,input_layout_circunferenciadepecho,input_layout_circunferenciadecintura,input_layout_circunferenciadecadera
            ,input_layout_anchuradeespalda,input_layout_circunferenciabiceps,input_layout_circunferenciapierna,input_layout_circunferenciagemelo,input_layout_anotaciones;

    /**
     * Holds the subscription flags and is separate from the per-field files that store the
     * measurements.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Goes through getContext(), which returns null when the fragment is not attached, so callers
     * must run while it is attached.
     */
    private SharedPreferences getPreferenceObject() {
        SharedPreferences preferences = getContext().getApplicationContext().getSharedPreferences(PREF_FILE,
                Context.MODE_PRIVATE);
        return preferences;
    }


    /**
     * Each call opens a new editor, so a change must be committed on the editor that this call
     * returns.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences preferences = getContext().getApplicationContext().getSharedPreferences(PREF_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        return editor;
    }


    /**
     * Returns false when the key has never been written, so a device with no stored purchase
     * counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread; its boolean success result is discarded
     * here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();

    }

    /**
     * Passed to addTestDevice when the banner request is built, so the matching device receives
     * test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_medidas, container, false);


        mBottomBanner = v.findViewById(R.id.av_bottom_banner);

        // If any one of the three flags is true, the banner is hidden and no ad request is made;
        // the order of the checks does not change the result, since every true branch does the
        // same thing.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);

        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {

            setUpBottomBanner();

        }

        // The lookups below must run before the restore step that follows, because that step calls
        // setText on these references.
        guardar = (ImageView) v.findViewById(R.id.guardar);

        peso=(EditText) v.findViewById(R.id.peso);
        estatura=(EditText) v.findViewById(R.id.estatura);
        masacorporal=(EditText) v.findViewById(R.id.masacorporal);
        grasacorporal=(EditText) v.findViewById(R.id.grasacorporal);
        cuello=(EditText) v.findViewById(R.id.cuello);
        circunferenciadepecho=(EditText) v.findViewById(R.id.circunferenciadepecho);
        circunferenciadecintura=(EditText) v.findViewById(R.id.circunferenciadecintura);
        circunferenciadecadera=(EditText) v.findViewById(R.id.circunferenciadecadera);
        anchuradeespalda=(EditText) v.findViewById(R.id.anchuradeespalda);
        circunferenciabiceps=(EditText) v.findViewById(R.id.circunferenciabiceps);
        circunferenciapierna=(EditText) v.findViewById(R.id.circunferenciapierna);
        circunferenciagemelo=(EditText) v.findViewById(R.id.circunferenciagemelo);
        anotaciones=(EditText) v.findViewById(R.id.anotaciones);


        // Each field has its own preferences file, and its name and key both end in a space; the
        // save handler must use those exact strings, trailing space included, or the values will
        // not round-trip. The default of "" leaves a field blank when nothing has been saved yet.
        SharedPreferences mpeso = getActivity().getSharedPreferences("pesoOctubre ", Context.MODE_PRIVATE);
        String datopeso = mpeso.getString("datopesoOctubre ","");
        peso.setText(datopeso);

        SharedPreferences mestatura = getActivity().getSharedPreferences("estaturaOctubre ", Context.MODE_PRIVATE);
        String datoestatura = mestatura.getString("datoestaturaOctubre ","");
        estatura.setText(datoestatura);

        SharedPreferences mmasacorporal = getActivity().getSharedPreferences("masacorporalOctubre ", Context.MODE_PRIVATE);
        String datomasacorporal = mmasacorporal.getString("datomasacorporalOctubre ","");
        masacorporal.setText(datomasacorporal);


        // The restore steps from here on repeat the same file-name and key pattern as peso, once
        // per field.
        SharedPreferences mgrasacorporal = getActivity().getSharedPreferences("grasacorporalOctubre ", Context.MODE_PRIVATE);
        String datograsacorporal = mgrasacorporal.getString("datograsacorporalOctubre ","");
        grasacorporal.setText(datograsacorporal);

        SharedPreferences mcuello = getActivity().getSharedPreferences("cuelloOctubre ", Context.MODE_PRIVATE);
        String datocuello = mcuello.getString("datocuelloOctubre ","");
        cuello.setText(datocuello);

        SharedPreferences mcircunferenciadepecho = getActivity().getSharedPreferences("circunferenciadepechoOctubre ", Context.MODE_PRIVATE);
        String datocircunferenciadepecho = mcircunferenciadepecho.getString("datocircunferenciadepechoOctubre ","");
        circunferenciadepecho.setText(datocircunferenciadepecho);

        SharedPreferences mcircunferenciadecintura = getActivity().getSharedPreferences("circunferenciadecinturaOctubre ", Context.MODE_PRIVATE);
        String datocircunferenciadecintura = mcircunferenciadecintura.getString("datocircunferenciadecinturaOctubre ","");
        circunferenciadecintura.setText(datocircunferenciadecintura);

        SharedPreferences mcircunferenciadecadera = getActivity().getSharedPreferences("circunferenciadecaderaOctubre ", Context.MODE_PRIVATE);
        String datocircunferenciadecadera = mcircunferenciadecadera.getString("datocircunferenciadecaderaOctubre ","");
        circunferenciadecadera.setText(datocircunferenciadecadera);

        SharedPreferences manchuradeespalda = getActivity().getSharedPreferences("anchuradeespaldaOctubre ", Context.MODE_PRIVATE);
        String datoanchuradeespalda = manchuradeespalda.getString("datoanchuradeespaldaOctubre ","");
        anchuradeespalda.setText(datoanchuradeespalda);

        SharedPreferences mcircunferenciabiceps = getActivity().getSharedPreferences("circunferenciabicepsOctubre ", Context.MODE_PRIVATE);
        String datocircunferenciabiceps = mcircunferenciabiceps.getString("datocircunferenciabicepsOctubre ","");
        circunferenciabiceps.setText(datocircunferenciabiceps);

        SharedPreferences mcircunferenciapierna = getActivity().getSharedPreferences("circunferenciapiernaOctubre ", Context.MODE_PRIVATE);
        String datocircunferenciapierna = mcircunferenciapierna.getString("datocircunferenciapiernaOctubre ","");
        circunferenciapierna.setText(datocircunferenciapierna);


        SharedPreferences mcircunferenciagemelo = getActivity().getSharedPreferences("circunferenciagemeloOctubre ", Context.MODE_PRIVATE);
        String datocircunferenciagemelo = mcircunferenciagemelo.getString("datocircunferenciagemeloOctubre ","");
        circunferenciagemelo.setText(datocircunferenciagemelo);

        // The notes field is restored the same way as the numeric fields, as raw text.
        SharedPreferences manotaciones = getActivity().getSharedPreferences("anotacionesOctubre ", Context.MODE_PRIVATE);
        String datoanotaciones = manotaciones.getString("datoanotacionesOctubre ","");
        anotaciones.setText(datoanotaciones);



        // Writes the current text of every field when the icon is tapped, whether or not the field
        // is blank.
        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The confirmation toast appears before any write has been committed.
                Toast.makeText(getContext(), R.string.Datosguardados, Toast.LENGTH_SHORT).show();

                // Text is stored as typed, with no trimming or numeric parsing; an empty field
                // stores "" and replaces whatever was saved for it before.
                String str_peso = peso.getText().toString();
                SharedPreferences.Editor editor_peso = getContext().getSharedPreferences("pesoOctubre ", Context.MODE_PRIVATE).edit();
                editor_peso.putString("datopesoOctubre ", str_peso);
                // commit() blocks until the write finishes, so one tap performs thirteen
                // synchronous disk writes on the UI thread, one per file.
                editor_peso.commit();

                String str_estatura = estatura.getText().toString();
                SharedPreferences.Editor editor_estatura = getContext().getSharedPreferences("estaturaOctubre ", Context.MODE_PRIVATE).edit();
                editor_estatura.putString("datoestaturaOctubre ", str_estatura);
                editor_estatura.commit();

                String str_masacorporal = masacorporal.getText().toString();
                SharedPreferences.Editor editor_masacorporal = getContext().getSharedPreferences("masacorporalOctubre ", Context.MODE_PRIVATE).edit();
                editor_masacorporal.putString("datomasacorporalOctubre ", str_masacorporal);
                editor_masacorporal.commit();

                String str_grasacorporal = grasacorporal.getText().toString();
                SharedPreferences.Editor editor_grasacorporal = getContext().getSharedPreferences("grasacorporalOctubre ", Context.MODE_PRIVATE).edit();
                editor_grasacorporal.putString("datograsacorporalOctubre ", str_grasacorporal);
                editor_grasacorporal.commit();

                String str_cuello = cuello.getText().toString();
                SharedPreferences.Editor editor_cuello = getContext().getSharedPreferences("cuelloOctubre ", Context.MODE_PRIVATE).edit();
                editor_cuello.putString("datocuelloOctubre ", str_cuello);
                editor_cuello.commit();

                String str_circunferenciadepecho = circunferenciadepecho.getText().toString();
                SharedPreferences.Editor editor_circunferenciadepecho = getContext().getSharedPreferences("circunferenciadepechoOctubre ", Context.MODE_PRIVATE).edit();
                editor_circunferenciadepecho.putString("datocircunferenciadepechoOctubre ", str_circunferenciadepecho);
                editor_circunferenciadepecho.commit();

                String str_circunferenciadecintura = circunferenciadecintura.getText().toString();
                SharedPreferences.Editor editor_circunferenciadecintura = getContext().getSharedPreferences("circunferenciadecinturaOctubre ", Context.MODE_PRIVATE).edit();
                editor_circunferenciadecintura.putString("datocircunferenciadecinturaOctubre ", str_circunferenciadecintura);
                editor_circunferenciadecintura.commit();

                String str_circunferenciadecadera = circunferenciadecadera.getText().toString();
                SharedPreferences.Editor editor_circunferenciadecadera = getContext().getSharedPreferences("circunferenciadecaderaOctubre ", Context.MODE_PRIVATE).edit();
                editor_circunferenciadecadera.putString("datocircunferenciadecaderaOctubre ", str_circunferenciadecadera);
                editor_circunferenciadecadera.commit();

                String str_anchuradeespalda = anchuradeespalda.getText().toString();
                SharedPreferences.Editor editor_anchuradeespalda = getContext().getSharedPreferences("anchuradeespaldaOctubre ", Context.MODE_PRIVATE).edit();
                editor_anchuradeespalda.putString("datoanchuradeespaldaOctubre ", str_anchuradeespalda);
                editor_anchuradeespalda.commit();

                String str_circunferenciabiceps = circunferenciabiceps.getText().toString();
                SharedPreferences.Editor editor_circunferenciabiceps = getContext().getSharedPreferences("circunferenciabicepsOctubre ", Context.MODE_PRIVATE).edit();
                editor_circunferenciabiceps.putString("datocircunferenciabicepsOctubre ", str_circunferenciabiceps);
                editor_circunferenciabiceps.commit();

                String str_circunferenciapierna = circunferenciapierna.getText().toString();
                SharedPreferences.Editor editor_circunferenciapierna = getContext().getSharedPreferences("circunferenciapiernaOctubre ", Context.MODE_PRIVATE).edit();
                editor_circunferenciapierna.putString("datocircunferenciapiernaOctubre ", str_circunferenciapierna);
                editor_circunferenciapierna.commit();


                String str_circunferenciagemelo = circunferenciagemelo.getText().toString();
                SharedPreferences.Editor editor_circunferenciagemelo = getContext().getSharedPreferences("circunferenciagemeloOctubre ", Context.MODE_PRIVATE).edit();
                editor_circunferenciagemelo.putString("datocircunferenciagemeloOctubre ", str_circunferenciagemelo);
                editor_circunferenciagemelo.commit();

                // Notes are saved to their own file in the same way as the measurements.
                String str_anotaciones = anotaciones.getText().toString();
                SharedPreferences.Editor editor_anotaciones = getContext().getSharedPreferences("anotacionesOctubre ", Context.MODE_PRIVATE).edit();
                editor_anotaciones.putString("datoanotacionesOctubre ", str_anotaciones);
                editor_anotaciones.commit();



                // Here v is the click handler's parameter, the tapped icon, which hides the outer
                // layout variable, so these lookups search that view's own subtree.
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




        // This is the same view that was inflated above, now with the banner set up or hidden and
        // every field filled from storage.
        return v;


    }


    /**
     * A field is treated as empty when its trimmed text is empty. For example, "  " trims to "",
     * so the field takes focus and the method returns false; "72" instead clears the layout's
     * error and returns true.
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
     * Same check as validatepeso, applied to the estatura field and its layout.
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
     * Same check applied to the masacorporal field and its layout.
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
     * Same check applied to the grasacorporal field and its layout.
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
     * Same check applied to the cuello field and its layout.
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
     * Same check applied to the circunferenciadepecho field and its layout.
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
     * Same check applied to the circunferenciadecintura field and its layout.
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
     * Same check applied to the anchuradeespalda field and its layout.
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
     * Same check applied to the circunferenciabiceps field and its layout.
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
     * Same check applied to the circunferenciapierna field and its layout.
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
     * Same check applied to the circunferenciagemelo field and its layout.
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
     * Applies the same blank check to the notes field, so whitespace-only notes count as empty.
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
     * The soft-input mode is changed only when the view actually accepts focus. The mode is set on
     * the activity's window, so it stays in effect for that whole window after this call, not just
     * for this field.
     */
    private void requestFocus(View view) {

        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

    }



    /**
     * Keeps the view it was created for, so a single class can route text changes from any of the
     * fields to the matching validator.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }


        /**
         * Only the state after an edit matters for the empty check, so this callback does nothing.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
//    Nothing To Do
        }

        /**
         * Also empty, because the check runs once per edit in afterTextChanged.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
//    Nothing To Do
        }


        /**
         * Runs after each edit, so validation sees the field's final text for that change.
         */
        @Override
        public void afterTextChanged(Editable s) {

            // Dispatches on the view's id; using R.id values as case labels requires them to be
            // compile-time constants. An id that matches no case does nothing, and each
            // validator's return value is ignored here.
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

                // Calls validatecircunferenciadecadera, whose body is shown further up in this
                // class.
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


                // Notes go through the same blank check as the measurement fields.
                case R.id.anotaciones:
                    validateanotaciones();
                    break;


            }


        }
    }


    /**
     * Called only from onCreateView, and only when no subscription flag is set; it needs
     * mBottomBanner to be assigned already.
     */
    private void setUpBottomBanner() {
        //Banner ad
        AdRequest bannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bannerRequest);

        // The listener is attached after loadAd has been called, and both of its callbacks are
        // empty, so a load or close event has no effect here.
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
     * The null check covers a banner that was never assigned because onCreateView has not run.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }


    /**
     * Pausing the banner together with the fragment stops its ad activity while the fragment is
     * not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }


    /**
     * Destroys the banner when the fragment itself is destroyed; it remains referenced until then.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }







}
