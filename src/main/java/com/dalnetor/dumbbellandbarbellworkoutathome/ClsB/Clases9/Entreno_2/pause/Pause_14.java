/*
 * A 60-second rest countdown that runs before one exercise: it shows the exercise name and its
 * looping GIF, counts down in a text view and a progress bar, then plays a whistle and speaks the
 * name (each only if enabled) before opening MainActivity14 and closing this task's activities.
 * Every button, dialog and lifecycle callback steers the countdown through two shared flags,
 * isPaused and isCanceled. The running timer reads those flags on each tick and cancels itself,
 * and "continue" builds a new timer from timeRemaining, the last value a tick saved. Banner and
 * interstitial ads run unless the monthly subscription flag is stored as true in a private
 * preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.Clase9ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds one CountDownTimer at a time in countDownTimer; resuming always replaces it rather than
 * restarting the old instance.
 */
public class Pause_14 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private int duration;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * Set by every control that should stop the countdown; nothing clears it except the continue
     * button.
     */
    private boolean isPaused = false; // Variable de control
    /**
     * Marks that the screen is being left for good, so onStop must not arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, and read once by onStart to
     * resume it.
     */
    private boolean resumeOnStart = false;


    /**
     * ejercicio0Name is the name spoken when going back with the left arrow; ejercicioName is
     * shown as the title and spoken when moving forward.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    // Key constants
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;

    //Interstisial
    private InterstitialAd mInterstitialAd;

    /**
     * Passed to addTestDevice on both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";



    /**
     * Mode 0 is MODE_PRIVATE, so the subscription flags are readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, which the ad checks treat as "not subscribed".
     */
    public boolean getSubscribeItemValueFromPref(String subscribeId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribeId, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before this method returns; its
     * boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String subscribeId, boolean paySuccess) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeId, paySuccess).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicio0Name = getResources().getString(R.string.man_m9_3);
        ejercicioName = getResources().getString(R.string.man_m9_3);
        ejercicioDesc =  getResources().getString(R.string.Desc_man_m9_3);
        ejercicioGif =  "man_m9_3.gif";
        ejercicioVideo =  "zvabFPcYVcs";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);


        // An asset that can't be read is swallowed here, leaving the view with no frames; the
        // screen and the timer carry on regardless.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException exception){

        }

        ImageView ejercicio = findViewById(R.id.ejer14);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clase = findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_b_09);

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Sets isPaused before opening the detail screen, so onStop sees a paused countdown, does
        // not arm resumeOnStart, and the user must press continue on return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Detener la cuenta atrás
                isPaused = true;
                Intent intent = new Intent(Pause_14.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        //Ads Setup
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Subs
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }

            }

        }else {
            setUpBottomBanner();
        }


        ///////////////////////////////////////////////////////////////////////////

        TextView ejerc = findViewById(R.id.textPausa);
        ejerc.setText(R.string.preparate);


        // The "pito" (whistle) and "voz" (voice) keys are read from the default preferences with a
        // default of true, so both cues play unless the user stored false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 60 seconds; duration is also the divisor base for the progress bar.
        duration = Integer.parseInt("60");

        // Initialize components
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes the falling progress value drain toward the opposite
        // end.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 60 * 1000 = 60000 ms; both factors are int, which is ample at this size.
        long millisInFuture = duration * 1000;




        ImageView infoLink = findViewById(R.id.buttonInfoClases);
        // Pauses like the other controls, but the info dialog gives no way to resume; the
        // countdown stays stopped until continue is pressed.
        infoLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Detener la cuenta atrás
                isPaused = true;
                // Dialogo
                new DialogInfoClase9Entreno2(Pause_14.this);
            }
        });


        // Create a new CountDownTimer instance
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            // Called about every 100 ms while the timer runs.
            public void onTick(long millisUntilFinished) {
                // The pause, close and arrow buttons only set these flags, and the running timer
                // stops itself on its next tick, up to 100 ms later.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Actualizar la interfaz de usuario con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps time left onto a 0–100 scale: the divisor is 60 * 10 = 600, so 60000 ms
                    // gives 100, 30000 ms gives 50, and 599 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                }

            }
            // finishAffinity() closes this activity and the ones below it in the task, so back
            // from MainActivity14 does not return here.
            public void onFinish() {
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();





        // Salida
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Pauses first and asks for confirmation; the dialog's exit button is the only path here
        // that actually leaves.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_14.this);

                gifImageView.stopAnimation();
                // Detener la cuenta atrás
                isPaused = true;

            }
        });


        // Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses the countdown while the share chooser is open; the user resumes it with continue.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Detener la cuenta atrás
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                intent.putExtra(Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });




        // Continuar
        ImageView continuar = findViewById(R.id.continuar);
        // Also triggered by onStart after an automatic pause, so returning to the app speaks the
        // continue cue when voice is on.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would see them and cancel at once.
                isPaused = false; // Reanudar la cuenta atrás
                isCanceled = false;

                // Read into a local before the new timer is built; the timer then keeps the field
                // current through Pause_14.this.
                long timeRemaining = Pause_14.this.timeRemaining;

                // Crear un nuevo CountDownTimer con el tiempo restante
                if (countDownTimer != null) {
                    // Stops a timer that may still be running, for example when continue is
                    // pressed without a prior pause, so two timers never drive the same views.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but counting from the saved
                // remainder; progress still divides by the full duration, so the bar resumes where
                // it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Actualizar la interfaz de usuario con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante
                            Pause_14.this.timeRemaining = millisUntilFinished;
                        }

                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });



        // Pausar
        ImageView buttonPause = findViewById(R.id.pausa);
        // Only sets the flag; the running timer stops on its next tick, and timeRemaining keeps
        // the value from its last unpaused tick.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Detener la cuenta atrás
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Obtener el string que deseas reproducir
                    String text = getResources().getString(R.string.sn_pause);

                    // Utilizar el TTS
                    ttsManager.initQueue(text);
                }

            }
        });



        //Left
        ImageView buttonL = findViewById(R.id.left);
        // isCanceled keeps onStop from arming an automatic resume while this activity finishes.
        buttonL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true; // Detener la cuenta atrás
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        //Right
        ImageView buttonR = findViewById(R.id.right);
        // Goes to the same activity as the timer's onFinish, but with finish() instead of
        // finishAffinity(), so earlier activities stay in the task.
        buttonR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true; // Detener la cuenta atrás
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Interstitial Setup
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a new ad each time one is closed, so the next show() has fresh content.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Starts the first load so an ad can be ready by the time the exit dialog shows it.
        requestNewInterstitial();

    }



    /**
     * Restarts the GIF on every start; the countdown resumes only when onStop had interrupted a
     * running timer.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so the resumed timer starts from the saved
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * A countdown the user had already paused or cancelled is left alone, so it stays paused on
     * return; only a running one is stopped and flagged for resume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Does not call super, so back never closes the screen directly; it pauses and opens the exit
     * confirmation.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_14.this);

        gifImageView.stopAnimation();
        // Detener la cuenta atrás
        isPaused = true;
    }



    //Cuadro de Dialogo
    private class DialogCerrarRutina {

        /**
         * Built and shown from the constructor; callers only create an instance. Dismissing it by
         * the X, the back key or a tap outside (cancelable) leaves the countdown paused.
         */
        private DialogCerrarRutina(Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Cerrar
            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            // Salir
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            //Continuar
            Button button_continuar = dialog.findViewById(R.id.buttonContinuar);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            // Opens the class screen, shows an interstitial when the monthly flag is false, then
            // sets isCanceled before finish() so the following onStop does not arm a resume.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno2.class));

                    //Subs

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }

                        }

                    }else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            button_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }



//Interstisial
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }



/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //Banner Setup
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
     * Forwards the activity lifecycle to the banner so it pauses, resumes and releases its
     * resources with the screen; the null check covers a layout without the banner view.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
