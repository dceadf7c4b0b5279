/*
 * Shows a form of thirteen text fields, twelve measurements plus a free-text note, and keeps each
 * value in its own SharedPreferences file whose name and key both end in "Julio". When the view is
 * created it hides or loads the bottom ad banner based on three subscription flags, then fills
 * every field from its stored string. A click on the save image shows a toast and writes every
 * field back as a string, empty ones included. A set of validators and a text watcher check for
 * blank fields, and the lifecycle overrides pass resume, pause and destroy on to the banner.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.textfield.TextInputLayout;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * Each field X is persisted under the preferences file "XJulio" with key "datoXJulio", for example
 * "pesoJulio" / "datopesoJulio"; loading and saving must use the same pair or stored data will not
 * be found again.
 */
public class FragmentJulio extends Fragment {

    /**
     * Bound once in onCreateView; the save listener and the validators read them later, so they
     * must not be used before the view is inflated.
     */
    EditText peso, estatura, masacorporal, grasacorporal, cuello, circunferenciadepecho, circunferenciadecintura, circunferenciadecadera, anchuradeespalda, circunferenciabiceps, circunferenciapierna, circunferenciagemelo, anotaciones;
    ImageView guardar;
    /**
     * Assigned only inside the save click handler, so they stay null until the save image has been
     * clicked at least once; the validators call setErrorEnabled on them.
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
     * Set in onCreateView and checked for null in the lifecycle overrides, because onResume,
     * onPause and onDestroy can run on an instance whose view was never created.
     */
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the shared preferences file that holds the subscription flags, separate from the
     * per-field measurement files.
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
     * Opens the same PREF_FILE and returns a fresh editor; changes reach the file only after
     * commit or apply is called on it.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been written, so a missing flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemName) {
        return getPreferenceObject().getBoolean(subscribeItemName, false);
    }

    /**
     * commit() writes synchronously on the calling thread and its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeItemName, value);
        editor.commit();
    }


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change or process restart.
     */
    public FragmentJulio() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_medidas, group, false);

        mBottomBanner = view.findViewById(R.id.av_bottom_banner);
        // Any one of the three flags being true is enough to hide the banner; only when all three
        // are false is an ad request made. With GONE the banner takes no layout space, but the
        // field is still set, so the lifecycle calls still reach it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // disable all ad
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // show all ad
            setUpBottomBanner();
        }

        // Tapping this image is what saves; nothing is written when text changes.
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

        // Each field reads its own file with "" as the default, so on first launch, or for a field
        // never saved, the box starts empty. These reads use the activity while the saves use
        // getContext(); both resolve to the same per-app preference files by name.
        SharedPreferences spPeso = getActivity().getSharedPreferences("pesoJulio", Context.MODE_PRIVATE);
        peso.setText(spPeso.getString("datopesoJulio", ""));

        SharedPreferences spEstatura = getActivity().getSharedPreferences("estaturaJulio", Context.MODE_PRIVATE);
        estatura.setText(spEstatura.getString("datoestaturaJulio", ""));

        SharedPreferences spMasacorporal = getActivity().getSharedPreferences("masacorporalJulio", Context.MODE_PRIVATE);
        masacorporal.setText(spMasacorporal.getString("datomasacorporalJulio", ""));

        SharedPreferences spGrasacorporal = getActivity().getSharedPreferences("grasacorporalJulio", Context.MODE_PRIVATE);
        grasacorporal.setText(spGrasacorporal.getString("datograsacorporalJulio", ""));

        SharedPreferences spCuello = getActivity().getSharedPreferences("cuelloJulio", Context.MODE_PRIVATE);
        cuello.setText(spCuello.getString("datocuelloJulio", ""));

        SharedPreferences spCircunferenciadepecho = getActivity().getSharedPreferences("circunferenciadepechoJulio", Context.MODE_PRIVATE);
        circunferenciadepecho.setText(spCircunferenciadepecho.getString("datocircunferenciadepechoJulio", ""));

        SharedPreferences spCircunferenciadecintura = getActivity().getSharedPreferences("circunferenciadecinturaJulio", Context.MODE_PRIVATE);
        circunferenciadecintura.setText(spCircunferenciadecintura.getString("datocircunferenciadecinturaJulio", ""));

        SharedPreferences spCircunferenciadecadera = getActivity().getSharedPreferences("circunferenciadecaderaJulio", Context.MODE_PRIVATE);
        circunferenciadecadera.setText(spCircunferenciadecadera.getString("datocircunferenciadecaderaJulio", ""));

        SharedPreferences spAnchuradeespalda = getActivity().getSharedPreferences("anchuradeespaldaJulio", Context.MODE_PRIVATE);
        anchuradeespalda.setText(spAnchuradeespalda.getString("datoanchuradeespaldaJulio", ""));

        SharedPreferences spCircunferenciabiceps = getActivity().getSharedPreferences("circunferenciabicepsJulio", Context.MODE_PRIVATE);
        circunferenciabiceps.setText(spCircunferenciabiceps.getString("datocircunferenciabicepsJulio", ""));

        SharedPreferences spCircunferenciapierna = getActivity().getSharedPreferences("circunferenciapiernaJulio", Context.MODE_PRIVATE);
        circunferenciapierna.setText(spCircunferenciapierna.getString("datocircunferenciapiernaJulio", ""));

        SharedPreferences spCircunferenciagemelo = getActivity().getSharedPreferences("circunferenciagemeloJulio", Context.MODE_PRIVATE);
        circunferenciagemelo.setText(spCircunferenciagemelo.getString("datocircunferenciagemeloJulio", ""));

        SharedPreferences spAnotaciones = getActivity().getSharedPreferences("anotacionesJulio", Context.MODE_PRIVATE);
        anotaciones.setText(spAnotaciones.getString("datoanotacionesJulio", ""));

        // The handler saves all thirteen fields in one fixed order, each through its own editor
        // and commit, so thirteen separate synchronous writes run on the main thread per click.
        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast is queued before any value is written, so it appears whether or not
                // the commits that follow succeed.
                Toast.makeText(getContext(), R.string.Datosguardados, Toast.LENGTH_SHORT).show();

                // getText().toString() stores exactly what is in the box without trimming, so an
                // empty box overwrites any earlier value with "" and a value like " 72 " keeps its
                // spaces.
                String datopeso = peso.getText().toString();
                SharedPreferences.Editor editorpeso =
                        getContext().getSharedPreferences("pesoJulio", Context.MODE_PRIVATE).edit();
                editorpeso.putString("datopesoJulio", datopeso);
                // Committing per field means that if a later write fails, earlier fields in this
                // click are already stored.
                editorpeso.commit();

                String datoestatura = estatura.getText().toString();
                SharedPreferences.Editor editorestatura =
                        getContext().getSharedPreferences("estaturaJulio", Context.MODE_PRIVATE).edit();
                editorestatura.putString("datoestaturaJulio", datoestatura);
                editorestatura.commit();

                String datomasacorporal = masacorporal.getText().toString();
                SharedPreferences.Editor editormasacorporal =
                        getContext().getSharedPreferences("masacorporalJulio", Context.MODE_PRIVATE).edit();
                editormasacorporal.putString("datomasacorporalJulio", datomasacorporal);
                editormasacorporal.commit();

                String datograsacorporal = grasacorporal.getText().toString();
                SharedPreferences.Editor editorgrasacorporal =
                        getContext().getSharedPreferences("grasacorporalJulio", Context.MODE_PRIVATE).edit();
                editorgrasacorporal.putString("datograsacorporalJulio", datograsacorporal);
                editorgrasacorporal.commit();

                String datocuello = cuello.getText().toString();
                SharedPreferences.Editor editorcuello =
                        getContext().getSharedPreferences("cuelloJulio", Context.MODE_PRIVATE).edit();
                editorcuello.putString("datocuelloJulio", datocuello);
                editorcuello.commit();

                String datocircunferenciadepecho = circunferenciadepecho.getText().toString();
                SharedPreferences.Editor editorcircunferenciadepecho =
                        getContext().getSharedPreferences("circunferenciadepechoJulio", Context.MODE_PRIVATE).edit();
                editorcircunferenciadepecho.putString("datocircunferenciadepechoJulio", datocircunferenciadepecho);
                editorcircunferenciadepecho.commit();

                String datocircunferenciadecintura = circunferenciadecintura.getText().toString();
                SharedPreferences.Editor editorcircunferenciadecintura =
                        getContext().getSharedPreferences("circunferenciadecinturaJulio", Context.MODE_PRIVATE).edit();
                editorcircunferenciadecintura.putString("datocircunferenciadecinturaJulio", datocircunferenciadecintura);
                editorcircunferenciadecintura.commit();

                String datocircunferenciadecadera = circunferenciadecadera.getText().toString();
                SharedPreferences.Editor editorcircunferenciadecadera =
                        getContext().getSharedPreferences("circunferenciadecaderaJulio", Context.MODE_PRIVATE).edit();
                editorcircunferenciadecadera.putString("datocircunferenciadecaderaJulio", datocircunferenciadecadera);
                editorcircunferenciadecadera.commit();

                String datoanchuradeespalda = anchuradeespalda.getText().toString();
                SharedPreferences.Editor editoranchuradeespalda =
                        getContext().getSharedPreferences("anchuradeespaldaJulio", Context.MODE_PRIVATE).edit();
                editoranchuradeespalda.putString("datoanchuradeespaldaJulio", datoanchuradeespalda);
                editoranchuradeespalda.commit();

                String datocircunferenciabiceps = circunferenciabiceps.getText().toString();
                SharedPreferences.Editor editorcircunferenciabiceps =
                        getContext().getSharedPreferences("circunferenciabicepsJulio", Context.MODE_PRIVATE).edit();
                editorcircunferenciabiceps.putString("datocircunferenciabicepsJulio", datocircunferenciabiceps);
                editorcircunferenciabiceps.commit();

                String datocircunferenciapierna = circunferenciapierna.getText().toString();
                SharedPreferences.Editor editorcircunferenciapierna =
                        getContext().getSharedPreferences("circunferenciapiernaJulio", Context.MODE_PRIVATE).edit();
                editorcircunferenciapierna.putString("datocircunferenciapiernaJulio", datocircunferenciapierna);
                editorcircunferenciapierna.commit();

                String datocircunferenciagemelo = circunferenciagemelo.getText().toString();
                SharedPreferences.Editor editorcircunferenciagemelo =
                        getContext().getSharedPreferences("circunferenciagemeloJulio", Context.MODE_PRIVATE).edit();
                editorcircunferenciagemelo.putString("datocircunferenciagemeloJulio", datocircunferenciagemelo);
                editorcircunferenciagemelo.commit();

                // The note field goes through the same string storage as the measurements; nothing
                // restricts it to numbers.
                String datoanotaciones = anotaciones.getText().toString();
                SharedPreferences.Editor editoranotaciones =
                        getContext().getSharedPreferences("anotacionesJulio", Context.MODE_PRIVATE).edit();
                editoranotaciones.putString("datoanotacionesJulio", datoanotaciones);
                editoranotaciones.commit();

                // These lookups search from the view handed to onClick, the parameter that shadows
                // the inflated layout, and store the results in the input_layout fields that the
                // validators use.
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
        // The returned view becomes the fragment's root, holding the banner, the form and the save
        // image.
        return view;
    }

    /**
     * A value of only spaces counts as empty because of trim(): "   " moves focus to the field and
     * returns false, while "72" clears the error state on the matching layout and returns true.
     * Every validator below follows this same pattern for its own field and layout.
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

    private boolean validateestatura() {
        if (estatura.getText().toString().trim().isEmpty()) {
            requestFocus(estatura);
            return false;
        } else {
            input_layout_estatura.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validatemasacorporal() {
        if (masacorporal.getText().toString().trim().isEmpty()) {
            requestFocus(masacorporal);
            return false;
        } else {
            input_layout_masacorporal.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validategrasacorporal() {
        if (grasacorporal.getText().toString().trim().isEmpty()) {
            requestFocus(grasacorporal);
            return false;
        } else {
            input_layout_grasacorporal.setErrorEnabled(false);
        }
        return true;
    }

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
        if (circunferenciadecadera.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciadecadera);
            return false;
        } else {
            input_layout_circunferenciadecadera.setErrorEnabled(false);
        }
        return true;
    }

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
     * requestFocus() returns false when the view cannot take focus, and then the keyboard mode is
     * left unchanged.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            // The soft input mode is set on the whole activity window, so it keeps applying after
            // focus leaves this field.
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Holds the view it was created for and uses that view's id to choose which validator to run,
     * so one class serves all thirteen fields.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        /**
         * Left empty; checking only after the edit is applied lets the validator see the final
         * text.
         */
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        /**
         * Runs after every edit; the id picks the validator for that field, and an id with no
         * matching case does nothing. The boolean each validator returns is discarded here, so
         * only its focus and error side effects apply.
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
     * initial Bottom  Banner
     * */
    private void setUpBottomBanner() {
        // Built with the test device id, then loaded straight into the banner; this runs only on
        // the path where no subscription flag is set.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading and closing an ad change nothing else in the
        // fragment. The listener is attached after loadAd has been called.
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
     * Resumes the banner together with the fragment; when subscribed, the banner is hidden but is
     * still resumed here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    /**
     * Pauses the banner before the fragment leaves the foreground, paired with the resume above.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    /**
     * Destroys the banner only when the fragment itself is destroyed, not when just its view is
     * torn down, so the banner object outlives a view recreation until this point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    public interface OnFragmentInteractionListener {
    }
}
