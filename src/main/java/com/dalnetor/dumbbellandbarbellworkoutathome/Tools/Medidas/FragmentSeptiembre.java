/*
 * Shows and stores one page of body measurements plus a notes field, with every storage name
 * ending in "Septiembre". onCreateView inflates the form and decides on the bottom banner ad from
 * stored subscription flags. It then fills each EditText from its own SharedPreferences file and
 * wires the save icon to write every field back to that same file and key. A read in onCreateView
 * and a write in the click handler only meet if both use the identical file name and key. The
 * lifecycle overrides forward resume, pause and destroy to the banner, and MyTextWatcher routes
 * text changes to per-field blank checks.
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
 * Fragment holding thirteen text fields, a save icon and an ad banner; all view references are
 * bound in onCreateView and only valid while that view exists.
 */
public class FragmentSeptiembre extends Fragment {

    /**
     * Form inputs, package-private and bound by id in onCreateView; the save listener and the
     * validate methods read their text through these references.
     */
    EditText cuello, circunferenciadepecho, circunferenciadecintura, circunferenciadecadera, anchuradeespalda,
            circunferenciabiceps, circunferenciapierna, circunferenciagemelo, anotaciones,
            peso, estatura, masacorporal, grasacorporal;

    /**
     * Save icon; its click listener writes every field to storage.
     */
    ImageView guardar;

    /**
     * Layouts wrapping the inputs; the validators call setErrorEnabled(false) on them when a field
     * is not blank. They are assigned only inside the save click handler, by lookups on the view
     * passed to onClick, so before the first click they stay null.
     */
    private TextInputLayout input_layout_peso, input_layout_estatura, input_layout_masacorporal, input_layout_grasacorporal,
            input_layout_cuello, input_layout_circunferenciadepecho, input_layout_circunferenciadecadera, input_layout_circunferenciadecintura,
            input_layout_anchuradeespalda, input_layout_circunferenciabiceps, input_layout_circunferenciapierna, input_layout_circunferenciagemelo,
            input_layout_anotaciones;


    /**
     * Bottom ad banner bound in onCreateView; the lifecycle overrides null-check it because they
     * can run when no view has been created.
     */
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner so the matching device is
     * served test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Preferences file that holds the subscription booleans, separate from the per-measurement
     * files used for the form data.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens PREF_FILE through the application context with mode 0, which is Context.MODE_PRIVATE;
     * getContext() must be non-null, so the fragment has to be attached.
     */
    private SharedPreferences getPreferenceObject() {
        return getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns a new editor on each call; nothing it holds is stored until the caller commits or
     * applies it.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag; a missing key yields false, so an install with no stored purchase
     * is treated as unsubscribed and shows ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread, and the boolean result it returns is
     * discarded here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    /**
     * Builds the form, applies the ad decision, restores saved values and installs the save
     * handler; this must finish before any listener or validator touches the fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_medidas, container, false);

        mBottomBanner = (AdView) view.findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag picks the branch. When it is true the banner is set GONE, and
        // the nested biyearlyId and yearlyId checks only set GONE again. When it is false the ad
        // loads whatever the other two flags hold, so monthly=false with yearly=true still calls
        // setUpBottomBanner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // All lookups use the inflated view because the fragment is not yet attached to its layout
        // during onCreateView.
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

        // Each field has its own preferences file "<field>Septiembre" holding one key
        // "dato<field>Septiembre". For example, peso reads file "pesoSeptiembre", key
        // "datopesoSeptiembre". The default "" leaves a never-saved field empty.
        SharedPreferences peso1 = getActivity().getSharedPreferences("pesoSeptiembre", Context.MODE_PRIVATE);
        String dato1 = peso1.getString("datopesoSeptiembre", "");
        peso.setText(dato1);

        SharedPreferences estatura1 = getActivity().getSharedPreferences("estaturaSeptiembre", Context.MODE_PRIVATE);
        String dato2 = estatura1.getString("datoestaturaSeptiembre", "");
        estatura.setText(dato2);

        SharedPreferences masacorporal1 = getActivity().getSharedPreferences("masacorporalSeptiembre", Context.MODE_PRIVATE);
        String dato3 = masacorporal1.getString("datomasacorporalSeptiembre", "");
        masacorporal.setText(dato3);

        SharedPreferences grasacorporal1 = getActivity().getSharedPreferences("grasacorporalSeptiembre", Context.MODE_PRIVATE);
        String dato4 = grasacorporal1.getString("datograsacorporalSeptiembre", "");
        grasacorporal.setText(dato4);

        // Same pattern for the circumference and width fields below; renaming any file or key here
        // without the matching write in onClick would lose earlier data.
        SharedPreferences cuello1 = getActivity().getSharedPreferences("cuelloSeptiembre", Context.MODE_PRIVATE);
        String dato5 = cuello1.getString("datocuelloSeptiembre", "");
        cuello.setText(dato5);

        SharedPreferences circunferenciadepecho1 = getActivity().getSharedPreferences("circunferenciadepechoSeptiembre", Context.MODE_PRIVATE);
        String dato6 = circunferenciadepecho1.getString("datocircunferenciadepechoSeptiembre", "");
        circunferenciadepecho.setText(dato6);

        SharedPreferences circunferenciadecintura1 = getActivity().getSharedPreferences("circunferenciadecinturaSeptiembre", Context.MODE_PRIVATE);
        String dato7 = circunferenciadecintura1.getString("datocircunferenciadecinturaSeptiembre", "");
        circunferenciadecintura.setText(dato7);

        SharedPreferences circunferenciadecadera1 = getActivity().getSharedPreferences("circunferenciadecaderaSeptiembre", Context.MODE_PRIVATE);
        String dato8 = circunferenciadecadera1.getString("datocircunferenciadecaderaSeptiembre", "");
        circunferenciadecadera.setText(dato8);

        SharedPreferences anchuradeespalda1 = getActivity().getSharedPreferences("anchuradeespaldaSeptiembre", Context.MODE_PRIVATE);
        String dato9 = anchuradeespalda1.getString("datoanchuradeespaldaSeptiembre", "");
        anchuradeespalda.setText(dato9);

        SharedPreferences circunferenciabiceps1 = getActivity().getSharedPreferences("circunferenciabicepsSeptiembre", Context.MODE_PRIVATE);
        String dato10 = circunferenciabiceps1.getString("datocircunferenciabicepsSeptiembre", "");
        circunferenciabiceps.setText(dato10);

        SharedPreferences circunferenciapierna1 = getActivity().getSharedPreferences("circunferenciapiernaSeptiembre", Context.MODE_PRIVATE);
        String dato11 = circunferenciapierna1.getString("datocircunferenciapiernaSeptiembre", "");
        circunferenciapierna.setText(dato11);

        SharedPreferences circunferenciagemelo1 = getActivity().getSharedPreferences("circunferenciagemeloSeptiembre", Context.MODE_PRIVATE);
        String dato12 = circunferenciagemelo1.getString("datocircunferenciagemeloSeptiembre", "");
        circunferenciagemelo.setText(dato12);

        // Notes are restored exactly as saved, including line breaks and surrounding spaces.
        SharedPreferences anotaciones1 = getActivity().getSharedPreferences("anotacionesSeptiembre", Context.MODE_PRIVATE);
        String dato13 = anotaciones1.getString("datoanotacionesSeptiembre", "");
        anotaciones.setText(dato13);

        // Save handler: shows a toast, then commits each of the thirteen fields in order to its
        // own file. Writes are not checked against the validators, so blank values are stored too.
        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast appears before any write and is shown whatever the commits return.
                Toast.makeText(getContext(), R.string.Datosguardados, Toast.LENGTH_SHORT).show();


                // Writes use getContext() while the restore uses getActivity(); preferences are
                // looked up by name per app, so both reach the same "pesoSeptiembre" file. Each
                // commit() blocks the main thread, which means thirteen synchronous disk writes
                // per click.
                String newText = peso.getText().toString();
                SharedPreferences sharedPreferences = getContext().getSharedPreferences("pesoSeptiembre", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("datopesoSeptiembre", newText);
                editor.commit();

                // Each block repeats the same read-text, open-file, put-key, commit steps,
                // changing only the field, file and key.
                String newText1 = estatura.getText().toString();
                SharedPreferences sharedPreferences1 = getContext().getSharedPreferences("estaturaSeptiembre",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = sharedPreferences1.edit();
                editor1.putString("datoestaturaSeptiembre", newText1);
                editor1.commit();

                String newText2 = masacorporal.getText().toString();
                SharedPreferences sharedPreferences2 = getContext().getSharedPreferences("masacorporalSeptiembre", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = sharedPreferences2.edit();
                editor2.putString("datomasacorporalSeptiembre", newText2);
                editor2.commit();

                String newText3 = grasacorporal.getText().toString();
                SharedPreferences sharedPreferences3 = getContext().getSharedPreferences("grasacorporalSeptiembre", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor3 = sharedPreferences3.edit();
                editor3.putString("datograsacorporalSeptiembre", newText3);
                editor3.commit();

                String newText4 = cuello.getText().toString();
                SharedPreferences sharedPreferences4 = getContext().getSharedPreferences("cuelloSeptiembre", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor4 = sharedPreferences4.edit();
                editor4.putString("datocuelloSeptiembre", newText4);
                editor4.commit();

                String newText5 = circunferenciadepecho.getText().toString();
                SharedPreferences sharedPreferences5 = getContext().getSharedPreferences("circunferenciadepechoSeptiembre", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor5 = sharedPreferences5.edit();
                editor5.putString("datocircunferenciadepechoSeptiembre", newText5);
                editor5.commit();

                String newText6 = circunferenciadecintura.getText().toString();
                SharedPreferences sharedPreferences6 = getContext().getSharedPreferences("circunferenciadecinturaSeptiembre", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor6 = sharedPreferences6.edit();
                editor6.putString("datocircunferenciadecinturaSeptiembre", newText6);
                editor6.commit();

                String newText7 = circunferenciadecadera.getText().toString();
                SharedPreferences sharedPreferences7 = getContext().getSharedPreferences("circunferenciadecaderaSeptiembre", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor7 = sharedPreferences7.edit();
                editor7.putString("datocircunferenciadecaderaSeptiembre", newText7);
                editor7.commit();

                String newText8 = anchuradeespalda.getText().toString();
                SharedPreferences sharedPreferences8 = getContext().getSharedPreferences("anchuradeespaldaSeptiembre", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor8 = sharedPreferences8.edit();
                editor8.putString("datoanchuradeespaldaSeptiembre", newText8);
                editor8.commit();

                String newText9 = circunferenciabiceps.getText().toString();
                SharedPreferences sharedPreferences9 = getContext().getSharedPreferences("circunferenciabicepsSeptiembre", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor9 = sharedPreferences9.edit();
                editor9.putString("datocircunferenciabicepsSeptiembre", newText9);
                editor9.commit();

                String newText10 = circunferenciapierna.getText().toString();
                SharedPreferences sharedPreferences10 = getContext().getSharedPreferences("circunferenciapiernaSeptiembre", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor10 = sharedPreferences10.edit();
                editor10.putString("datocircunferenciapiernaSeptiembre", newText10);
                editor10.commit();

                String newText11 = circunferenciagemelo.getText().toString();
                SharedPreferences sharedPreferences11 = getContext().getSharedPreferences("circunferenciagemeloSeptiembre", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor11 = sharedPreferences11.edit();
                editor11.putString("datocircunferenciagemeloSeptiembre", newText11);
                editor11.commit();

                // The notes text is saved untrimmed; an all-space entry is stored as typed.
                String newText12 = anotaciones.getText().toString();
                SharedPreferences sharedPreferences12 = getContext().getSharedPreferences("anotacionesSeptiembre", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor12 = sharedPreferences12.edit();
                editor12.putString("datoanotacionesSeptiembre", newText12);
                editor12.commit();


                // Here view is the onClick parameter, the clicked save icon, which shadows the
                // inflated view of onCreateView. Nothing else in this handler uses these thirteen
                // assignments.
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
     * Trims before testing, so text like "   " counts as blank. On blank it asks for focus and
     * returns false without setting an error message. Otherwise it clears the error state on the
     * wrapping layout and returns true.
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
     * Same blank test as validatepeso, applied to estatura and its layout.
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
     * Same blank test, applied to masacorporal.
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
     * Same blank test, applied to grasacorporal.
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
     * Same blank test, applied to cuello.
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
     * Same blank test, applied to the chest circumference field.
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
     * Same blank test, applied to the waist circumference field.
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
     * Same blank test, applied to the back width field.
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
     * Same blank test, applied to the biceps circumference field.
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
     * Same blank test, applied to the leg circumference field.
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
     * Same blank test, applied to the calf circumference field.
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
     * Same blank test on the notes field, so an empty note also returns false.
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
     * The keyboard mode changes only when the view actually takes focus.
     * SOFT_INPUT_STATE_ALWAYS_VISIBLE is set on the activity window, so it also applies to other
     * fragments shown in that activity. getActivity() must be non-null when this runs.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and starts loading it. The listener
     * is attached after loadAd, and both of its callbacks have empty bodies, so load results have
     * no effect on the fragment.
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
     * Resumes the banner's ad refresh along with the fragment; the null check covers a banner that
     * was never bound.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner before the fragment leaves the foreground, stopping its refresh while the
     * fragment is not visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Destroys the banner when the fragment itself is destroyed; after this the AdView must not be
     * loaded or resumed again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Empty nested interface that declares no methods.
     */
    public interface OnFragmentInteractionListener {
    }

    /**
     * TextWatcher that remembers the view it was built for and, after each edit, runs the
     * validator matching that view's id.
     */
    private class MyTextWatcher implements TextWatcher {

        /**
         * The watched input; its id selects the validator in afterTextChanged.
         */
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        /**
         * Nothing runs before a text change.
         */
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Nothing runs during a text change either; all work happens in afterTextChanged.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Dispatches on the stored view's id. An id with no case does nothing, and each
         * validator's boolean result is discarded, so this only moves focus or clears error
         * states. Switching on R.id values needs them to be compile-time constants.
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
