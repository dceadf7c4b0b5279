/*
 * Runs a timed rest screen inside a superset workout. It shows the named exercise with its
 * animated GIF and counts down 95 seconds on a text label and a progress bar. At zero it plays a
 * whistle and speaks the exercise name, each only if enabled in settings, then opens
 * MainActivity7. Handlers never stop the timer directly: they set isPaused or isCanceled, the
 * running timer cancels itself at its next 100 ms tick, and timeRemaining keeps the last value it
 * saw. The continue button replaces the timer with a new one built from that saved time, and
 * onStop/onStart use resumeOnStart to pause and resume automatically when the screen is hidden and
 * shown again.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.Clase10ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {
    /**
     * Created and initialised in onCreate, then used to queue the spoken cues for pause, continue,
     * next exercise and finish.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every control that interrupts or leaves the countdown; the timer's onTick reads it
     * and cancels itself, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set by left/right navigation and the exit dialog, marking the countdown as abandoned so
     * onStop will not arrange a resume.
     */
    private boolean isCanceled = false; // Indica cancelación
    /**
     * Milliseconds left at the last tick that ran while unpaused; starts at 0 and becomes the
     * length of the timer built by the continue button.
     */
    private long timeRemaining = 0; // Tiempo restante del temporizador
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a running timer; onStart consumes it once and clicks continue,
     * so a countdown the user paused by hand stays paused after returning.
     */
    private boolean resumeOnStart = false;
    /**
     * Rest length in whole seconds, also the base of the divisor that turns remaining milliseconds
     * into progress.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * Preferences file holding subscription flags keyed by product id, separate from the default
     * preferences that hold the sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    private SharedPreferences sharedPref;

    /////____BANNERS____/////
    //Bottom ad banner
    private AdView mBottomBanner;
    /**
     * Passed to the ad request as a test device id so that device receives test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    ////////____Subscription____/////
    private SharedPreferences getPreferenceObject() { //Initializing the shared preference object
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() { //Method to get the Editor object
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Get the subscribed item value from Shared Preference
     * @param PRODUCT_ID The product id
     * @return true if subscribed or else false
     */
    public boolean getSubscribeItemValueFromPref(String PRODUCT_ID) {
        SharedPreferences prefs = this.getPreferenceObject();
        // A product id never saved reads as false, so a fresh install is treated as unsubscribed
        // and shows ads.
        return prefs.getBoolean(PRODUCT_ID, false);
    }
    /**
     * Save the product id and the subscription value
     * @param PRODUCT_ID
     * @param value
     */
    public void saveSubscribeItemValueToPref(String PRODUCT_ID, boolean value) {
        SharedPreferences.Editor editor = this.getPreferenceEditObject();
        editor.putBoolean(PRODUCT_ID, value);
        // commit writes synchronously and returns once the change is stored, so a later read sees
        // the new value.
        editor.commit();
    }
    /////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);
        //______Inf Ejercicio Principal_____//
        ejercicio0Name = getResources().getString(R.string.man_m6_3);
        //_____Inf Ejercicio_____//
        ejercicioName = getResources().getString(R.string.man_m6_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_8);
        // The GIF name is opened from assets below and, with the video id, passed to the detail
        // screen.
        ejercicioGif = "man_m6_8.gif";
        ejercicioVideo = "YarHC7Evw_U";

        TextView txtEjer = findViewById(R.id.titulo);
        txtEjer.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // A missing or unreadable asset is ignored, leaving the GIF view empty while the rest of
        // the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            //do nothing
        }

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ////////////
        ImageView btnClase = findViewById(R.id.image);
        btnClase.setImageResource(R.drawable.clases_b_07);
        //////////
        /////_INFO_Ejercicio___////
        final String titulo = ejercicioName;
        // Copied into final locals because the anonymous click listener below can capture only
        // final or effectively final locals.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        /////_INFO EJERCICIO____///
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening details pauses the countdown first, so onStop sees isPaused already true
                // and does not set resumeOnStart. On return the GIF restarts but the timer waits
                // for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ////////
        /////////Ad subscribe
        //_____BANNERS_____//
        //Bottom Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner loads. The nested biyearly and yearly
        // checks run only after monthly is true and set the same hidden state, so a user with only
        // a biyearly or yearly flag still gets the banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //show no ads
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //hide app ads banners
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //hide app ads banners
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //show ads called when subscription doest exist
            setUpBottomBanner();
        }
        //////
        TextView txtPreparate = findViewById(R.id.textPausa);
        txtPreparate .setText(R.string.preparate);

        // Default SharedPreferences for the sound and voice settings.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length of 95 seconds, so durationInMillis below is 95000.
        duration = Integer.parseInt("95");

        // Setup the progress bar.
        progressBar =  findViewById(R.id.progressBar);
        // Rotating 180 degrees draws the bar from the opposite end, so its shrinking fill runs in
        // the reverse direction.
        progressBar.setRotation(180);
        textView =  findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Duration in milliseconds
        final long durationInMillis = duration * 1000;
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses while the superset info dialog is open; nothing in this activity resumes
                // it afterwards, so the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoSuperSet infoSuper = new DialogInfoSuperSet(Pause_7.this);
            }
        });
        // Initialize CountDownTimer.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            // Called every 100 ms, counting down from 95000 ms.
            @Override
            public void onTick(long msUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Show remaining time as textView and update progressBar.
                    textView.setText(String.valueOf(msUntilFinished / 1000));
                    // Scales remaining milliseconds to 0–100. The divisor is 95 * 10 = 950, so
                    // 95000 ms gives 100, 47500 ms gives 50 and 900 ms gives 0.
                    int progress = (int) (msUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = msUntilFinished; // Guarda el tiempo restante
                } else {
                    // The pause handlers do not cancel the timer; it cancels itself here.
                    // timeRemaining keeps the previous tick's value, so time since that tick is
                    // not counted on resume.
                    cancel(); // Cancela el temporizador al pausar o cancelar
                }

            }

            @Override
            public void onFinish() {
                // Both preference keys default to true, so the whistle and spoken name happen
                // unless the user turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    // Reproducir un sonido de silbato
                    SoundPool.playWhistle(getApplicationContext());}
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioVoz = ejercicioName;
                    ttsManager.initQueue(ejercicioVoz);
                }
                // Reset the progress bar.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from MainActivity7 does not return to this rest screen or
                // earlier steps.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog builds and shows itself in its constructor; the countdown stays
                // paused whichever choice the user makes.
                DialogCerrarRutina closeRutina = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing also pauses, so returning from the chooser leaves the countdown waiting
                // for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar); //Continuar
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reanuda el temporizador cuando se pulsa el botón "Continuar"
                if (sharedPref.getBoolean("voz", true)) {
                    String wieter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(wieter);
                }
                //start
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: pausing with 60 s left saves about 60000. The new timer then runs 60000
                // ms with progress still scaled against the full 95 s, so the bar starts near
                // 60000 / 950 = 63.
                long remainingTime = timeRemaining; // Tiempo restante previamente guardado
                // Resuming creates a fresh timer that starts from the saved remaining time. The
                // old timer is cancelled first, so only the new one runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long msUntilFinished) {
                        // Same flag check as the first timer, so pause and navigation stop this
                        // replacement the same way.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(msUntilFinished / 1000));
                            int progress = (int) (msUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = msUntilFinished; // Guarda el tiempo restante
                        } else {
                            cancel(); // Cancela el temporizador al pausar o cancelar
                        }
                    }

                    // Like the first timer's finish, this path follows the "pito" and "voz"
                    // settings.
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            // Reproducir un sonido de silbato
                            SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioVoz = ejercicioName;
                            ttsManager.initQueue(ejercicioVoz);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same exit as the first timer, clearing the task's earlier activities.
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing leaves timeRemaining untouched; the running timer notices isPaused at
                // its next tick and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String wieter = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(wieter);
                }
            }
        });

        ImageView left = findViewById(R.id.left); //--
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer. onStop then runs as MainActivity6 covers
                // this screen, and it does not schedule a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioVoz0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicioVoz0);
                }

                // Returns to the previous workout step after announcing ejercicio0Name; finish()
                // closes only this activity, unlike the timer's finishAffinity.
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right); //++
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest and opens MainActivity7 directly, announcing the same name the
                // timer's finish would.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioVoz = ejercicioName;
                    ttsManager.initQueue(ejercicioVoz);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, so the GIF restarts after any onStop even when
        // the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The click rebuilds the timer from timeRemaining and also speaks the continue cue if
            // voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; one already paused or cancelled is left alone
        // so it will not resume by itself.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than at the next tick, so no tick or finish fires while the
            // screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses, so leaving needs an
        // explicit choice.
        DialogCerrarRutina closeRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds, wires and shows the dialog entirely in its constructor; callers create it and drop
     * the reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrarMsg = dialog.findViewById(R.id.buttonCerrar);
            Button cerrarRutina = dialog.findViewById(R.id.buttonSalir);
            Button continuarRutina = dialog.findViewById(R.id.buttonContinuar);

            cerrarMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or continuing only dismisses the dialog. isPaused stays true, so the
                    // countdown resumes only through the continue button.
                    dialog.dismiss();
                }
            });
            cerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown abandoned before finishing so onStop does not set
                    // resumeOnStart.
                    isCanceled = true;
                    finish(); // Cerrar solo la actividad, no toda la pila de actividades.
                    // Still runs after finish(), because finish only schedules the close, and
                    // opens Clase10ActivityEntreno18 in its place.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno18.class));
                }
            });
            continuarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    private void setUpBottomBanner() {
        // Builds a request flagged for the test device. The listener callbacks below are empty, so
        // load and close events trigger no action.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        //Load ad
        mBottomBanner.loadAd(request);
        //Set ad listener
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }

        });
    }
    //Call resume on Adview
    @Override
    public void onResume() {
        super.onResume();
        // Guarded because the banner field is assigned only from findViewById in onCreate.
        if (mBottomBanner != null) mBottomBanner.resume();
    }
    //Call pause on Adview
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }
    //Call destroy on Adview
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
