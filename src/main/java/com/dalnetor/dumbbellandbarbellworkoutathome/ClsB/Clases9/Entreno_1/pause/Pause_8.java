/*
 * Runs the 60-second rest countdown shown before the next exercise, with a looping GIF of that
 * exercise, its title and controls to pause, continue, go back or forward, share, open details or
 * quit. A CountDownTimer built in onCreate, and rebuilt by the continue button, updates the
 * seconds text and the progress bar and records timeRemaining. The isPaused and isCanceled flags
 * are shared by every click handler and lifecycle method, and make the running timer cancel itself
 * on its next tick. When the count reaches zero the screen may whistle and speak the exercise
 * name, then opens MainActivity8. Subscription flags in a private preference file decide whether
 * banner and exit interstitial ads are used, while the default preferences hold the sound and
 * voice switches.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.Clase9ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags; the sound and voice
     * switches are read from the default preferences instead, through sharedPref.
     */
    public static final String PREF_FILE="MyPrfDB";
    private SharedPreferences sharedPref;
    private SharedPreferences getPreferenceObject()
    {
        // Mode 0 is Context.MODE_PRIVATE; the application context is used so every activity
        // reaches the same file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never saved, so a user with no stored subscription is
     * treated as not subscribed.
     */
    public boolean  getSubscribeItemValueFromPref(String Key)
    {
        SharedPreferences pref=getPreferenceObject();
        return pref.getBoolean(Key, false);
    }
    public void  saveSubscribeItemValueToPref(String key,boolean value)
    {
        SharedPreferences.Editor editor=getPreferenceEditObject();
        // commit() writes synchronously on the calling thread and its boolean result is ignored.
        editor.putBoolean(key, value).commit();
    }

    /**
     * Display strings and asset names for the exercise that follows this pause; onCreate fills
     * them from resources before any view uses them, and the timer and the back and next buttons
     * read them for speech.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    // BottomBanner
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Length of the rest in seconds; it is also the base of the progress divisor, so it must be
     * non-zero before any tick runs.
     */
    private int duration;

    /**
     * isPaused stops the countdown without leaving the screen and is cleared by the continue
     * button; isCanceled marks that the screen is being left. Either one makes the next onTick
     * cancel the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button
     * restarts from this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Metodo para cambiar la orientación de nuestra vista
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name   = getResources().getString(R.string.man_m1_5);

        ejercicioName    = getResources().getString(R.string.man_m1_5);

        ejercicioDesc    = getResources().getString(R.string.Desc_man_m1_5);

        ejercicioGif     = "man_m1_5.gif";

        ejercicioVideo   = "UhgmoSGxTGU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {

            // Reads the whole GIF from the app assets into memory; if the asset can't be opened
            // the exception is swallowed and the view stays blank while the rest of the screen
            // still works.
            byte[] animationBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(animationBytes);
            gifImageView.startAnimation();

        } catch(IOException ioe) {
        }


        // Ejercicios

        ImageView ej8 = findViewById(R.id.ejer8);

        ej8.setImageResource(R.drawable.ic_ejercicios);

        // SRC_IN keeps the icon's shape and replaces its colours with red.
        ej8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imageView2 = findViewById(R.id.image);
        imageView2.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous info listener can capture them and pass them as extras to
        // the detail screen.
        final String imagen2 = ejercicioName;
        final String videoName = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoCode = ejercicioVideo;

        //
        // Clicki en el icono de información
        //
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pause
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer sees it on its next 100 ms tick and
                // cancels itself. After returning, the countdown stays stopped until continue is
                // pressed, because onStop then finds isPaused already true.
                isPaused = true;
                //
                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo", imagen2);
                intent.putExtra("desc", videoName);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoCode);
                //
                startActivity(intent);
            }
        });

        // Publicidad en PLAY

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, whatever the two nested flags
        // hold; an ad is requested only when the monthly flag is false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);

                }

            }

        } else {

            this.setUpBottomBanner();

        }

        // Botom Pause

        final TextView textviewPrepareAudible = findViewById(R.id.textPausa);
        textviewPrepareAudible.setText(R.string.preparate);



        // Default preferences holding the "pito" switch, which gates the whistle, and the "voz"
        // switch, which gates speech; both read as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("60");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn flipped as its value falls from 100 to 0.
        progressBar.setRotation(180);
        textView    = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        // Initialised here, before the timer and buttons queue any spoken prompt through it.
        ttsManager.init(Pause_8.this);


        // duration * 1000 is computed in int; with 60 it is 60000 ms.
        long timerInMillis = duration * 1000;

        // Clicki en el icono de información

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // pause
                gifImageView.stopAnimation();
                isPaused = true;

                //
                DialogInfoClase9Entreno1 dialogInfoClase9Entreno1 = new DialogInfoClase9Entreno1(Pause_8.this);
            }
        });

        // Timer

        countDownTimer = new CountDownTimer(timerInMillis, 100) { // adjust the milli seconds here

            @Override
            public void onTick(long millisUntilFinished) {

                // Integer division truncates the seconds shown, so 45500 ms shows 45. Progress
                // divides by duration * 10; with 60 s the divisor is 600, so 60000 ms gives 100
                // and 30000 ms gives 50.
                if (!isPaused && !isCanceled) {

                    textView.setText(""+(millisUntilFinished / 1000));

                    // progress as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {

                    // A pause or cancel takes effect here, up to one tick after the flag was set;
                    // timeRemaining keeps the last value written above.
                    cancel();

                }

            }

            // The whistle and the spoken exercise name are independent, each following its own
            // switch.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());

                }

                if (sharedPref.getBoolean("voz", true)) {

                    String exercice = ejercicioName;
                    ttsManager.initQueue(exercice);

                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so the workout goes on from MainActivity8 without those screens behind
                // it.
                finishAffinity();
            }
        }.start();


        // Cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The constructor builds and shows the dialog itself; the instance is not kept.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_8.this);

                // pause
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Compartir App
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // pause
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text link to the app through the system chooser; the timer stays
                // paused until continue is pressed.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String subject = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, subject);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        // Cancels any timer still running before it starts a new one, so pressing it while the
        // countdown runs leaves only one timer.
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {

                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);

                }

                // continuar
                gifImageView.startAnimation();

                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it straight away.
                isPaused = false;
                isCanceled = false;

                // restart the timer with the time that was left
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts down only what was left, but progress still divides by the full duration,
                // so the bar resumes at the same level instead of jumping back to 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) { // adjust the milli seconds here

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText("" + (millisUntilFinished / 1000));

                            // progress as a percentage of the full duration
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {

                            cancel();

                        }

                    }

                    // Same end-of-rest path as the first timer, so a change to one should be
                    // mirrored in the other.
                    public void onFinish() {

                        String exercice = ejercicioName;

                        if (sharedPref.getBoolean("pito", true)) {

                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(exercice);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // pause
                gifImageView.stopAnimation();
                // Unlike the back and next buttons this only pauses, so continue can resume from
                // timeRemaining.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);

                }

            }
        });

        // Back
        ImageView back = (ImageView) findViewById(R.id.left);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // pause but cancel
                isPaused = true;
                // Both flags make the timer cancel itself on its next tick, and keep onStop from
                // marking the countdown for resume.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String exercice = ejercicio0Name;
                    ttsManager.initQueue(exercice);

                }

                // Steps back to MainActivity7 and closes only this activity with finish(), unlike
                // the end of the countdown, which uses finishAffinity.
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Next
        ImageView next = (ImageView) findViewById(R.id.right);

        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // pause but cancel
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String exercice = ejercicioName;
                    ttsManager.initQueue(exercice);

                }

                // Skips the rest and opens MainActivity8 at once, the same target the timer
                // reaches at zero.
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // INTERSTICIAL

        this.mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        // The interstitial is created and loaded for every user; the subscription check is made
        // only when it would be shown, in the exit dialog.
        this.mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next ad as soon as one is closed, so a later exit has one ready.
                requestNewInterstitial();
            }
        });

        this.requestNewInterstitial();

    }

    @Override
    protected void onStart(){
        super.onStart();
        // Also runs right after onCreate, restarting the GIF each time the screen becomes visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener, so the spoken prompt and the timer
            // rebuild follow the same path as a tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that is running is interrupted and marked for resume; one the user had
        // paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The system back key opens the quit dialog and pauses instead of leaving; the activity is not
     * finished here.
     */
    @Override
    public void onBackPressed() {
        // aqui haremos lo correspondiente si se quiere realizar algo
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_8.this);
        // pause
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // CUADRO DE DIALOGO de SALIR
    private class DialogCerrarRutina {
        /**
         * Builds a cancelable dialog without a title and with a transparent window background so
         * the layout's own shape shows. Closing it with the close or continue button does not
         * restart the countdown, which stays paused until the screen's continue button is pressed.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // ClicK en boton cerrar
            cerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // ClicK en CONTINUAR
            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // ClicK en SALIR
            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Opens the class screen first; the interstitial is shown only when the
                    // monthly flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno1.class));

                    // Interstitial no SSUBSCRITOOO
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {


                            }

                        }

                    } else {

                        mInterstitialAd.show();

                    }
                    // Makes the timer cancel itself on its next tick as this activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                // Add a test device to show Test Ads
                .addTestDevice(DEVICE_ID)
                .build();

        // Reloads the shared interstitial instance; it is called from onCreate and again from the
        // close listener.
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Called only when the monthly flag is false; the empty listener callbacks add no behaviour to
     * the banner.
     */
    private void setUpBottomBanner() {
        // Bottom Banner
        AdRequest adRequest = new AdRequest.Builder()
                // Add a test device to show Test Ads
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Forwards the activity lifecycle to the banner, so its ad refresh pauses and resumes with the
     * screen; each call is guarded by a null check.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
