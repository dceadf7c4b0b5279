/*
 * Shows a form of thirteen body-measurement text fields, fills it from stored values and saves it
 * back when the save image is tapped. onCreateView inflates the layout, decides whether to show or
 * load the bottom ad banner from a subscription flag, fills each field from its own private
 * SharedPreferences file, and installs the save click handler. Each field maps to a file named
 * after the field plus "Agosto" and a key "dato" plus that same name, so loading and saving must
 * keep those strings identical. The validate methods, requestFocus and MyTextWatcher check single
 * fields for blank text, and the lifecycle overrides forward resume, pause and destroy to the
 * banner.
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
 * Each measurement lives in its own preferences file rather than as keys in one file, so adding a
 * field means adding a matching pair of file and key strings in both the load block and the save
 * handler.
 */
public class FragmentAgosto extends Fragment {

    /**
     * The thirteen editable fields, bound in onCreateView before any setText or getText call
     * touches them.
     */
    EditText estatura, peso, masacorporal, grasacorporal, cuello, circunferenciadepecho, circunferenciadecintura, circunferenciadecadera, anchuradeespalda,
            circunferenciabiceps, circunferenciapierna, circunferenciagemelo, anotaciones;
    ImageView guardar;
    /**
     * Wrapper layouts for the fields. They are assigned only inside the save click handler. The
     * validate methods clear their error state.
     */
    private TextInputLayout input_layout_peso, input_layout_estatura,input_layout_masacorporal, input_layout_grasacorporal, input_layout_cuello, input_layout_circunferenciadepecho,
            input_layout_circunferenciadecintura, input_layout_circunferenciadecadera, input_layout_anchuradeespalda,input_layout_circunferenciabiceps, input_layout_circunferenciapierna,
            input_layout_circunferenciagemelo, input_layout_anotaciones;

    /**
     * Assigned in onCreateView, so it is null until the view exists; the lifecycle overrides check
     * for that.
     */
    private AdView mBottomBanner;
    /**
     * Registered as a test device on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Holds the same file name as the literal in the two preference helpers below, which read and
     * write the subscription flags.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Uses the application context so the returned object does not hold the fragment's context.
     * getContext() must be non-null, so this only works while the fragment is attached.
     */
    private SharedPreferences getPreferenceObject() {
        return getContext().getApplicationContext().getSharedPreferences("MyPrfDB", Context.MODE_PRIVATE);
    }

    /**
     * Opens a fresh editor on each call. Changes made through it are lost unless commit or apply
     * is called on that same editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getContext().getApplicationContext().getSharedPreferences("MyPrfDB", Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored, so a user with no saved purchase flag is
     * treated as not subscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String ITEM_KEY) {
        return getPreferenceObject().getBoolean(ITEM_KEY, false);
    }

    /**
     * commit writes synchronously and blocks until the write finishes, so a read right after this
     * call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String ITEM_KEY, boolean value) {
        getPreferenceEditObject().putBoolean(ITEM_KEY, value).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_medidas, container, false);

        mBottomBanner = view.findViewById(R.id.av_bottom_banner);

        // Only the monthly flag chooses the branch. The nested biyearly and yearly checks set the
        // same GONE value again, so they do not change what is shown. When the monthly flag is
        // false, an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        // All lookups search the inflated view and must run before the fields are filled below. An
        // id missing from fragment_medidas would make the matching setText throw.
        guardar = view.findViewById(R.id.guardar);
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






        // Restores each field from its own file. The "" default means a field that has never been
        // saved starts blank instead of showing null.
        SharedPreferences prefspeso = getActivity().getSharedPreferences("pesoAgosto", Context.MODE_PRIVATE);
        // For example, if the file pesoAgosto holds datopesoAgosto = "72", the peso field opens
        // showing 72. An absent entry yields an empty field.
        peso.setText(prefspeso.getString("datopesoAgosto", ""));

        SharedPreferences prefsestatura = getActivity().getSharedPreferences("estaturaAgosto", Context.MODE_PRIVATE);
        estatura.setText(prefsestatura.getString("datoestaturaAgosto", ""));

        SharedPreferences prefsmasacorporal = getActivity().getSharedPreferences("masacorporalAgosto", Context.MODE_PRIVATE);
        masacorporal.setText(prefsmasacorporal.getString("datomasacorporalAgosto", ""));

        SharedPreferences prefsgrasacorporal = getActivity().getSharedPreferences("grasacorporalAgosto", Context.MODE_PRIVATE);
        grasacorporal.setText(prefsgrasacorporal.getString("datograsacorporalAgosto", ""));

        SharedPreferences prefscuello = getActivity().getSharedPreferences("cuelloAgosto", Context.MODE_PRIVATE);
        cuello.setText(prefscuello.getString("datocuelloAgosto", ""));

        SharedPreferences prefscircunferenciadepecho = getActivity().getSharedPreferences("circunferenciadepechoAgosto", Context.MODE_PRIVATE);
        circunferenciadepecho.setText(prefscircunferenciadepecho.getString("datocircunferenciadepechoAgosto", ""));

        SharedPreferences prefscircunferenciadecintura = getActivity().getSharedPreferences("circunferenciadecinturaAgosto", Context.MODE_PRIVATE);
        circunferenciadecintura.setText(prefscircunferenciadecintura.getString("datocircunferenciadecinturaAgosto", ""));

        SharedPreferences prefscircunferenciadecadera = getActivity().getSharedPreferences("circunferenciadecaderaAgosto", Context.MODE_PRIVATE);
        circunferenciadecadera.setText(prefscircunferenciadecadera.getString("datocircunferenciadecaderaAgosto", ""));

        SharedPreferences prefsanchuradeespalda = getActivity().getSharedPreferences("anchuradeespaldaAgosto", Context.MODE_PRIVATE);
        anchuradeespalda.setText(prefsanchuradeespalda.getString("datoanchuradeespaldaAgosto", ""));

        SharedPreferences prefscircunferenciabiceps = getActivity().getSharedPreferences("circunferenciabicepsAgosto", Context.MODE_PRIVATE);
        circunferenciabiceps.setText(prefscircunferenciabiceps.getString("datocircunferenciabicepsAgosto", ""));

        SharedPreferences prefscircunferenciapierna = getActivity().getSharedPreferences("circunferenciapiernaAgosto", Context.MODE_PRIVATE);
        circunferenciapierna.setText(prefscircunferenciapierna.getString("datocircunferenciapiernaAgosto", ""));

        SharedPreferences prefscircunferenciagemelo = getActivity().getSharedPreferences("circunferenciagemeloAgosto", Context.MODE_PRIVATE);
        circunferenciagemelo.setText(prefscircunferenciagemelo.getString("datocircunferenciagemeloAgosto", ""));

        SharedPreferences prefsanotaciones = getActivity().getSharedPreferences("anotacionesAgosto", Context.MODE_PRIVATE);
        // anotaciones is free text. It goes through the same load path as the numeric fields, with
        // no parsing, so any characters saved are shown back unchanged.
        anotaciones.setText(prefsanotaciones.getString("datoanotacionesAgosto", ""));





        // The save handler copies every field's current text to its preferences file, including
        // blank ones. Clearing a field and saving stores "", which the next load shows as an empty
        // field.
        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation is shown before the writes run. The commits that follow are
                // synchronous on the main thread, so the handler returns only after all thirteen
                // values are written.
                Toast.makeText(getContext(), R.string.Datosguardados, Toast.LENGTH_SHORT).show();
                // Text is stored exactly as typed, with no trimming or number check. "72,5" and
                // "72.5" are kept as different strings.
                String pesoo = peso.getText().toString();
                // getContext() here and getActivity() in the load block resolve to the same
                // app-private file for a given name, which keeps saved values visible on the next
                // load.
                SharedPreferences sharedPreferencespeso = getContext().getSharedPreferences("pesoAgosto", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorpeso = sharedPreferencespeso.edit();
                editorpeso.putString("datopesoAgosto", pesoo);
                // Each field gets its own editor and commit, so the thirteen writes are separate.
                // A failure partway through leaves earlier fields saved and later ones unchanged.
                editorpeso.commit();

                String estaturaa = estatura.getText().toString();
                SharedPreferences sharedPreferencesestatura = getContext().getSharedPreferences("estaturaAgosto", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorestatura = sharedPreferencesestatura.edit();
                editorestatura.putString("datoestaturaAgosto", estaturaa);
                editorestatura.commit();

                String masacorporall = masacorporal.getText().toString();
                SharedPreferences sharedPreferencesmasacorporal = getContext().getSharedPreferences("masacorporalAgosto", Context.MODE_PRIVATE);
                SharedPreferences.Editor editormasacorporal = sharedPreferencesmasacorporal.edit();
                editormasacorporal.putString("datomasacorporalAgosto", masacorporall);
                editormasacorporal.commit();



                String grasacorporall = grasacorporal.getText().toString();
                SharedPreferences sharedPreferencesgrasacorporal = getContext().getSharedPreferences("grasacorporalAgosto", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorgrasacorporal = sharedPreferencesgrasacorporal.edit();
                editorgrasacorporal.putString("datograsacorporalAgosto", grasacorporall);
                editorgrasacorporal.commit();



                String cuelloo = cuello.getText().toString();
                SharedPreferences sharedPreferencescuello = getContext().getSharedPreferences("cuelloAgosto", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorcuello = sharedPreferencescuello.edit();
                editorcuello.putString("datocuelloAgosto", cuelloo);
                editorcuello.commit();

                String circunferenciadepechoo = circunferenciadepecho.getText().toString();
                SharedPreferences sharedPreferencescircunferenciadepecho = getContext().getSharedPreferences("circunferenciadepechoAgosto", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorcircunferenciadepecho = sharedPreferencescircunferenciadepecho.edit();
                editorcircunferenciadepecho.putString("datocircunferenciadepechoAgosto", circunferenciadepechoo);
                editorcircunferenciadepecho.commit();

                String circunferenciadecinturaa = circunferenciadecintura.getText().toString();
                SharedPreferences sharedPreferencescircunferenciadecintura = getContext().getSharedPreferences("circunferenciadecinturaAgosto", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorcircunferenciadecintura = sharedPreferencescircunferenciadecintura.edit();
                editorcircunferenciadecintura.putString("datocircunferenciadecinturaAgosto", circunferenciadecinturaa);
                editorcircunferenciadecintura.commit();

                String circunferenciadecaderaa = circunferenciadecadera.getText().toString();
                SharedPreferences sharedPreferencescircunferenciadecadera = getContext().getSharedPreferences("circunferenciadecaderaAgosto", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorcircunferenciadecadera = sharedPreferencescircunferenciadecadera.edit();
                editorcircunferenciadecadera.putString("datocircunferenciadecaderaAgosto", circunferenciadecaderaa);
                editorcircunferenciadecadera.commit();

                String anchuradeespaldaa = anchuradeespalda.getText().toString();
                SharedPreferences sharedPreferencesanchuradeespalda = getContext().getSharedPreferences("anchuradeespaldaAgosto", Context.MODE_PRIVATE);
                SharedPreferences.Editor editoranchuradeespalda = sharedPreferencesanchuradeespalda.edit();
                editoranchuradeespalda.putString("datoanchuradeespaldaAgosto", anchuradeespaldaa);
                editoranchuradeespalda.commit();

                String circunferenciabicepss = circunferenciabiceps.getText().toString();
                SharedPreferences sharedPreferencescircunferenciabiceps = getContext().getSharedPreferences("circunferenciabicepsAgosto", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorcircunferenciabiceps = sharedPreferencescircunferenciabiceps.edit();
                editorcircunferenciabiceps.putString("datocircunferenciabicepsAgosto", circunferenciabicepss);
                editorcircunferenciabiceps.commit();

                String circunferenciapiernaa = circunferenciapierna.getText().toString();
                SharedPreferences sharedPreferencescircunferenciapierna = getContext().getSharedPreferences("circunferenciapiernaAgosto", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorcircunferenciapierna = sharedPreferencescircunferenciapierna.edit();
                editorcircunferenciapierna.putString("datocircunferenciapiernaAgosto", circunferenciapiernaa);
                editorcircunferenciapierna.commit();

                String circunferenciagemeloo = circunferenciagemelo.getText().toString();
                SharedPreferences sharedPreferencescircunferenciagemelo = getContext().getSharedPreferences("circunferenciagemeloAgosto", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorcircunferenciagemelo = sharedPreferencescircunferenciagemelo.edit();
                editorcircunferenciagemelo.putString("datocircunferenciagemeloAgosto", circunferenciagemeloo);
                editorcircunferenciagemelo.commit();

                // Notes are saved last. Their key follows the same "dato" plus name plus "Agosto"
                // pattern as the measurements.
                String anotacioness = anotaciones.getText().toString();
                SharedPreferences sharedPreferencesanotaciones = getContext().getSharedPreferences("anotacionesAgosto", Context.MODE_PRIVATE);
                SharedPreferences.Editor editoranotaciones = sharedPreferencesanotaciones.edit();
                editoranotaciones.putString("datoanotacionesAgosto", anotacioness);
                editoranotaciones.commit();



                // These lookups run after all thirteen commits, so nothing here affects what was
                // saved. They search within v, the tapped view.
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

        return view;
    }




    /**
     * Validating peso
     */


    private boolean validatepeso() {
        // trim() makes whitespace-only input count as blank: "   " becomes "" and the method
        // returns false after moving focus to the field.
        if (peso.getText().toString().trim().isEmpty()) {
            requestFocus(peso);
            return false;
        } else {
            // Disabling the error also removes the space the layout reserves for an error message
            // under the field.
            input_layout_peso.setErrorEnabled(false);
        }

        // true means the field holds at least one non-space character.
        return true;
    }

    /**
     * Validating estatura
     */


    private boolean validateestatura() {
        // Same rule as validatepeso, applied to estatura and its layout.
        if (estatura.getText().toString().trim().isEmpty()) {
            requestFocus(estatura);
            return false;
        } else {
            input_layout_estatura.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Validating masacorporal
     */


    private boolean validatemasacorporal() {
        // A blank masacorporal moves focus there and returns false; otherwise its layout's error
        // is cleared.
        if (masacorporal.getText().toString().trim().isEmpty()) {
            requestFocus(masacorporal);
            return false;
        } else {
            input_layout_masacorporal.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Validating grasacorporal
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
     * Validating cuello
     */


    private boolean validatecuello() {
        // Same blank check for cuello; focus moves only when the field can take focus.
        if (cuello.getText().toString().trim().isEmpty()) {
            requestFocus(cuello);
            return false;
        } else {
            input_layout_cuello.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Validating circunferenciadepecho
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
     * Validating circunferenciadecintura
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

    /**
     * Validating circunferenciadecadera
     */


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
     * Validating anchuradeespalda
     */


    private boolean validateanchuradeespalda() {
        // Blank anchuradeespalda returns false after requesting focus; any other text clears the
        // error on its layout.
        if (anchuradeespalda.getText().toString().trim().isEmpty()) {
            requestFocus(anchuradeespalda);
            return false;
        } else {
            input_layout_anchuradeespalda.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Validating circunferenciabiceps
     */


    private boolean validatecircunferenciabiceps() {
        // Same blank check applied to circunferenciabiceps.
        if (circunferenciabiceps.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciabiceps);
            return false;
        } else {
            input_layout_circunferenciabiceps.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Validating circunferenciapierna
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
     * Validating circunferenciagemelo
     */


    private boolean validatecircunferenciagemelo() {
        // Same blank check applied to circunferenciagemelo.
        if (circunferenciagemelo.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciagemelo);
            return false;
        } else {
            input_layout_circunferenciagemelo.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Validating anotaciones
     */


    private boolean validateanotaciones() {
        // anotaciones is held to the same non-blank rule as the numeric fields.
        if (anotaciones.getText().toString().trim().isEmpty()) {
            requestFocus(anotaciones);
            return false;
        } else {
            input_layout_anotaciones.setErrorEnabled(false);
        }

        return true;
    }


    /**
     * The soft keyboard mode is changed only when the view actually accepted focus. requestFocus
     * returns false for views that cannot take focus, leaving the window mode untouched.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            // SOFT_INPUT_STATE_ALWAYS_VISIBLE is set on the activity's window, so it stays in
            // effect for the whole activity after this fragment, not just for this field.
            // getActivity() must be non-null here.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Keeps the field it watches so one watcher class can serve every field. afterTextChanged
     * picks the matching validate method from the field's id.
     */
    private class MyTextWatcher implements TextWatcher {

        /**
         * Fixed at construction; the switch in afterTextChanged relies on it being one of the
         * form's field views.
         */
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        /**
         * No work is needed before or during a change. Validation waits for afterTextChanged, when
         * the new text is in place.
         */
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Runs after every edit, so each keystroke revalidates the whole field. Deleting the last
         * character of peso, for example, turns it blank and returns focus to it.
         */
        public void afterTextChanged(Editable editable) {
            // An id without a case falls through the switch and does nothing, so attaching this
            // watcher to another view is harmless but unchecked.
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
     * Called only when the monthly subscription flag is false. The ad loads asynchronously, and
     * the banner stays in the layout whether or not an ad arrives.
     */
    private void setUpBottomBanner() {
        // addTestDevice marks requests from the device with this id as test requests for the
        // Mobile Ads SDK. Other devices get ordinary requests.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);

        // The listener is attached after loadAd. Both callbacks are empty, so load and close
        // events have no effect here.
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
     * Resumes ad refresh when the fragment returns to the foreground. The null check covers a
     * fragment whose view was never created.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pausing first lets the ad stop refresh and timers while the fragment is hidden. The call is
     * made even when the banner is GONE.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Frees the ad's resources when the fragment is destroyed. The AdView must not be used after
     * this, so no other callback touches it later.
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
