/*
 * Keeps a form of thirteen body-measurement and note fields in step with local storage, and shows
 * an ad banner unless a subscription flag is set. onCreateView inflates the layout and decides on
 * the banner from boolean flags in the MyPrfDB preference file. It then fills each field from its
 * own preference file, and the save icon's click handler writes every field back to the same file
 * and key. The validate methods check a field for blank text and move focus to it; MyTextWatcher
 * picks one of them by view id. The banner's resume, pause and destroy calls follow the fragment's
 * lifecycle.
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

public class FragmentAbril extends Fragment {
    /**
     * Image view that works as the save button; its click listener in onCreateView writes every
     * field to storage.
     */
    ImageView guardar;
    /**
     * The thirteen editable fields. Each one is stored in a preference file named after the field
     * plus "Abril", under the key "dato" plus that same name, so load and save must spell both
     * strings identically.
     */
    EditText peso, estatura, masacorporal, grasacorporal, cuello, circunferenciadepecho, circunferenciadecintura, circunferenciadecadera, anchuradeespalda, circunferenciabiceps, circunferenciapierna, circunferenciagemelo, anotaciones;
    /**
     * Layouts that the validate methods use to clear error state. They are only assigned inside
     * the save click handler, so they stay null until the first click.
     */
    private TextInputLayout input_layout_peso, input_layout_estatura, input_layout_masacorporal, input_layout_grasacorporal, input_layout_cuello, input_layout_circunferenciadepecho, input_layout_circunferenciadecintura, input_layout_circunferenciadecadera, input_layout_anchuradeespalda, input_layout_circunferenciabiceps, input_layout_circunferenciapierna, input_layout_circunferenciagemelo, input_layout_anotaciones;
    /**
     * Set in onCreateView; the lifecycle overrides check it for null before forwarding calls.
     */
    private AdView mBottomBanner;
    /**
     * Name of the preference file holding the subscription booleans, keyed by the product id
     * strings from SubsActivity.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner, so the device matching it
     * receives test ads instead of live ones.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    //this part is for subscription
    private SharedPreferences getPreferenceObject() {
        // Goes through the application context, but getContext() is still called first and returns
        // null when the fragment is not attached, so this may only be called while attached.
        return getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Opens the same MyPrfDB file and returns a fresh editor; nothing it records is stored until
     * commit or apply is called on it.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a flag that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String KEY) {
        return getPreferenceObject().getBoolean(KEY, false);
    }

    /**
     * commit writes to disk synchronously on the calling thread before returning.
     */
    public void saveSubscribeItemValueToPref(String KEY, boolean value) {
        getPreferenceEditObject().putBoolean(KEY, value).commit();
    }

    /**
     * Builds the view, settles the banner, binds the fields, fills them from storage and installs
     * the save handler, in that order. The fields must be bound before their stored text is set on
     * them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View View = inflater.inflate(R.layout.fragment_medidas, container, false);
        mBottomBanner = (AdView) View.findViewById(R.id.av_bottom_banner);
        //checking condition
        if (getSubscribeItemValueFromPref((SubsActivity.monthlyId))) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref((SubsActivity.biyearlyId))) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref((SubsActivity.yearlyId))) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Reached when the monthlyId flag is false or absent; this is the only path that
            // requests an ad.
            setUpBottomBanner();
        }
        // Every id looked up here must exist in fragment_medidas, or findViewById returns null and
        // the setText calls below throw.
        guardar = (ImageView) View.findViewById(R.id.guardar);
        peso = (EditText) View.findViewById(R.id.peso);
        estatura = (EditText) View.findViewById(R.id.estatura);
        masacorporal = (EditText) View.findViewById(R.id.masacorporal);
        grasacorporal = (EditText) View.findViewById(R.id.grasacorporal);
        cuello = (EditText) View.findViewById(R.id.cuello);
        circunferenciadepecho = (EditText) View.findViewById(R.id.circunferenciadepecho);
        circunferenciadecintura = (EditText) View.findViewById(R.id.circunferenciadecintura);
        circunferenciadecadera = (EditText) View.findViewById(R.id.circunferenciadecadera);
        anchuradeespalda = (EditText) View.findViewById(R.id.anchuradeespalda);
        circunferenciabiceps = (EditText) View.findViewById(R.id.circunferenciabiceps);
        circunferenciapierna = (EditText) View.findViewById(R.id.circunferenciapierna);
        circunferenciagemelo = (EditText) View.findViewById(R.id.circunferenciagemelo);
        anotaciones = (EditText) View.findViewById(R.id.anotaciones);

        // Each field is read from its own file. The default "" leaves a field blank until its
        // first save. getActivity() here and getContext() in the click handler open the same
        // app-wide files by name.
        SharedPreferences spPeso = getActivity().getSharedPreferences("pesoAbril", Context.MODE_PRIVATE);
        peso.setText(spPeso.getString("datopesoAbril", ""));
        SharedPreferences spEstatura = getActivity().getSharedPreferences("estaturaAbril", Context.MODE_PRIVATE);
        estatura.setText(spEstatura.getString("datoestaturaAbril", ""));
        SharedPreferences spMasacorporal = getActivity().getSharedPreferences("masacorporalAbril", Context.MODE_PRIVATE);
        masacorporal.setText(spMasacorporal.getString("datomasacorporalAbril", ""));
        SharedPreferences spGrasacorporal = getActivity().getSharedPreferences("grasacorporalAbril", Context.MODE_PRIVATE);
        grasacorporal.setText(spGrasacorporal.getString("datograsacorporalAbril", ""));
        SharedPreferences spCuello = getActivity().getSharedPreferences("cuelloAbril", Context.MODE_PRIVATE);
        cuello.setText(spCuello.getString("datocuelloAbril", ""));
        SharedPreferences spCircunferenciadepecho = getActivity().getSharedPreferences("circunferenciadepechoAbril", Context.MODE_PRIVATE);
        circunferenciadepecho.setText(spCircunferenciadepecho.getString("datocircunferenciadepechoAbril", ""));
        SharedPreferences spCircunferenciadecintura = getActivity().getSharedPreferences("circunferenciadecinturaAbril", Context.MODE_PRIVATE);
        circunferenciadecintura.setText(spCircunferenciadecintura.getString("datocircunferenciadecinturaAbril", ""));
        SharedPreferences spCircunferenciadecadera = getActivity().getSharedPreferences("circunferenciadecaderaAbril", Context.MODE_PRIVATE);
        circunferenciadecadera.setText(spCircunferenciadecadera.getString("datocircunferenciadecaderaAbril", ""));
        SharedPreferences spAnchuradeespalda = getActivity().getSharedPreferences("anchuradeespaldaAbril", Context.MODE_PRIVATE);
        anchuradeespalda.setText(spAnchuradeespalda.getString("datoanchuradeespaldaAbril", ""));
        SharedPreferences spCircunferenciabiceps = getActivity().getSharedPreferences("circunferenciabicepsAbril", Context.MODE_PRIVATE);
        circunferenciabiceps.setText(spCircunferenciabiceps.getString("datocircunferenciabicepsAbril", ""));
        SharedPreferences spCircunferenciapierna = getActivity().getSharedPreferences("circunferenciapiernaAbril", Context.MODE_PRIVATE);
        circunferenciapierna.setText(spCircunferenciapierna.getString("datocircunferenciapiernaAbril", ""));
        SharedPreferences spCircunferenciagemelo = getActivity().getSharedPreferences("circunferenciagemeloAbril", Context.MODE_PRIVATE);
        circunferenciagemelo.setText(spCircunferenciagemelo.getString("datocircunferenciagemeloAbril", ""));
        SharedPreferences spAnotaciones = getActivity().getSharedPreferences("anotacionesAbril", Context.MODE_PRIVATE);
        anotaciones.setText(spAnotaciones.getString("datoanotacionesAbril", ""));
        // Anonymous listener; it reaches the field references through the enclosing fragment
        // instance.
        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation toast is shown before any write is made, and whatever the
                // commits return has no effect on it.
                Toast.makeText(getContext(),R.string.Datosguardados,Toast.LENGTH_SHORT).show();


                // Each block copies one field's current text, empty strings included, into its
                // file and commits at once. That makes thirteen synchronous disk writes on the
                // main thread for each click.
                String peso1 = peso.getText().toString();
                SharedPreferences spPeso = getContext().getSharedPreferences("pesoAbril", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = spPeso.edit();
                editor1.putString("datopesoAbril", peso1);
                editor1.commit();

                String estatura1 = estatura.getText().toString();
                SharedPreferences spEstatura = getContext().getSharedPreferences("estaturaAbril", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = spEstatura.edit();
                editor2.putString("datoestaturaAbril", estatura1);
                editor2.commit();

                String masacorporal1 = masacorporal.getText().toString();
                SharedPreferences spMasacorporal = getContext().getSharedPreferences("masacorporalAbril", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor3 = spMasacorporal.edit();
                editor3.putString("datomasacorporalAbril", masacorporal1);
                editor3.commit();

                String grasacorporal1 = grasacorporal.getText().toString();
                SharedPreferences spGrasacorporal = getContext().getSharedPreferences("grasacorporalAbril", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor4 = spGrasacorporal.edit();
                editor4.putString("datograsacorporalAbril", grasacorporal1);
                editor4.commit();

                String cuello1 = cuello.getText().toString();
                SharedPreferences spCuello = getContext().getSharedPreferences("cuelloAbril", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor5 = spCuello.edit();
                editor5.putString("datocuelloAbril", cuello1);
                editor5.commit();

                String circunferenciadepecho1 = circunferenciadepecho.getText().toString();
                SharedPreferences spCircunferenciadepecho = getContext().getSharedPreferences("circunferenciadepechoAbril", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor6 = spCircunferenciadepecho.edit();
                editor6.putString("datocircunferenciadepechoAbril", circunferenciadepecho1);
                editor6.commit();

                String circunferenciadecintura1 = circunferenciadecintura.getText().toString();
                SharedPreferences spCircunferenciadecintura = getContext().getSharedPreferences("circunferenciadecinturaAbril", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor7 = spCircunferenciadecintura.edit();
                editor7.putString("datocircunferenciadecinturaAbril", circunferenciadecintura1);
                editor7.commit();

                String circunferenciadecadera1 = circunferenciadecadera.getText().toString();
                SharedPreferences spCircunferenciadecadera = getContext().getSharedPreferences("circunferenciadecaderaAbril", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor8 = spCircunferenciadecadera.edit();
                editor8.putString("datocircunferenciadecaderaAbril", circunferenciadecadera1);
                editor8.commit();

                String anchuradeespalda1 = anchuradeespalda.getText().toString();
                SharedPreferences spAnchuradeespalda = getContext().getSharedPreferences("anchuradeespaldaAbril", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor9 = spAnchuradeespalda.edit();
                editor9.putString("datoanchuradeespaldaAbril", anchuradeespalda1);
                editor9.commit();

                String circunferenciabiceps1 = circunferenciabiceps.getText().toString();
                SharedPreferences spCircunferenciabiceps = getContext().getSharedPreferences("circunferenciabicepsAbril", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor10 = spCircunferenciabiceps.edit();
                editor10.putString("datocircunferenciabicepsAbril", circunferenciabiceps1);
                editor10.commit();

                String circunferenciapierna1 = circunferenciapierna.getText().toString();
                SharedPreferences spCircunferenciapierna = getContext().getSharedPreferences("circunferenciapiernaAbril", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor11 = spCircunferenciapierna.edit();
                editor11.putString("datocircunferenciapiernaAbril", circunferenciapierna1);
                editor11.commit();

                String circunferenciagemelo1 = circunferenciagemelo.getText().toString();
                SharedPreferences spCircunferenciagemelo = getContext().getSharedPreferences("circunferenciagemeloAbril", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor12 = spCircunferenciagemelo.edit();
                editor12.putString("datocircunferenciagemeloAbril", circunferenciagemelo1);
                editor12.commit();

                // Free-text notes are stored like the numeric fields, as a raw string with no
                // parsing or trimming.
                String anotaciones1 = anotaciones.getText().toString();
                SharedPreferences spAnotaciones = getContext().getSharedPreferences("anotacionesAbril", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor13 = spAnotaciones.edit();
                editor13.putString("datoanotacionesAbril", anotaciones1);
                editor13.commit();


                input_layout_peso = (TextInputLayout) v.findViewById(R.id.input_layout_peso);
                input_layout_estatura = (TextInputLayout) v.findViewById(R.id.input_layout_estatura);
                input_layout_masacorporal = (TextInputLayout) v.findViewById(R.id.input_layout_masacorporal);
                input_layout_grasacorporal = (TextInputLayout) v.findViewById(R.id.input_layout_grasacorporal);
                input_layout_cuello = (TextInputLayout) v.findViewById(R.id.input_layout_cuello);
                input_layout_circunferenciadepecho = (TextInputLayout) v.findViewById(R.id.input_layout_circunferenciadepecho);
                input_layout_circunferenciadecintura = (TextInputLayout) v.findViewById(R.id.input_layout_circunferenciadecintura);
                input_layout_circunferenciadecadera = (TextInputLayout) v.findViewById(R.id.input_layout_circunferenciadecadera);
                input_layout_anchuradeespalda = (TextInputLayout) v.findViewById(R.id.input_layout_anchuradeespalda);
                input_layout_circunferenciabiceps = (TextInputLayout) v.findViewById(R.id.input_layout_circunferenciabiceps);
                input_layout_circunferenciapierna = (TextInputLayout) v.findViewById(R.id.input_layout_circunferenciapierna);
                input_layout_circunferenciagemelo = (TextInputLayout) v.findViewById(R.id.input_layout_circunferenciagemelo);
                input_layout_anotaciones = (TextInputLayout) v.findViewById(R.id.input_layout_anotaciones);


            }
        });
        // The variable named View holds the inflated root view, not the View class.
        return View;

    }

    public interface OnFragmentInteractionListener {
    }

    /**
     * Text is trimmed first, so a field holding only spaces counts as empty. On empty it requests
     * focus and returns false without touching the layout. Otherwise it clears the layout's error,
     * so input_layout_peso must already be assigned.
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
     * Uses the same blank check as validatepeso, on the estatura field and its layout.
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
     * Same blank-or-clear pattern; returns true only when masacorporal has visible characters
     * after trimming.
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
     * Same pattern for grasacorporal; the focus request can raise the keyboard when the field is
     * blank.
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
     * Same pattern for cuello; the error is cleared only on the non-blank branch.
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
     * Same pattern for the chest field and its input layout.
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
     * Same pattern for the waist field and its input layout.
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
     * Same pattern for the back-width field and its input layout.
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
     * Same pattern for the biceps field and its input layout.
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
     * Same pattern for the leg field and its input layout.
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
     * Same pattern for the calf field and its input layout.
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
     * Holds the notes field to the same rule as the measurements: text of only spaces fails and
     * gets focus.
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
     * Raises the soft keyboard only when the view actually took focus; requestFocus returns false
     * for views that cannot be focused.
     */
    private void requestFocus(View view) {


        if (view.requestFocus()) {
            // SOFT_INPUT_STATE_ALWAYS_VISIBLE is set on the activity's window, so it stays in
            // force after this fragment's field loses focus. getActivity() must be non-null, which
            // needs the fragment to be attached.
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

    }

    /**
     * Watcher bound to one field. The stored view's id picks which validate method runs after each
     * edit, so one instance is needed per watched field.
     */
    private class MyTextWatcher implements TextWatcher {

        /**
         * Only its id is read; the text itself comes from the field references in the validate
         * methods.
         */
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }


        @Override
        public void afterTextChanged(Editable s) {
            // Checks once the edit has been applied, so the validator sees the new text. Ids
            // without a case do nothing, and each validator's boolean result is dropped here.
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


        /**
         * Left empty because checking waits until the text change is complete.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Also empty; each keystroke is handled in afterTextChanged.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    }
    /**
     * Builds a request marked with the test device id and starts the load, then attaches a
     * listener whose callbacks are both empty, so load results do not change the layout.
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
     * Lets the banner resume its ad work. The null check covers the field not having been set by
     * onCreateView; when the banner was hidden without a load, resume is still forwarded.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner's ad work while the fragment is not in the foreground, before it is
     * resumed in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner's ad resources. The field keeps its reference afterwards, so the
        // banner must not be used after this call.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
