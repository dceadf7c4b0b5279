/*
 * A rest screen shown before an exercise, counting 60 seconds down on a text view and a rotated
 * progress bar while it plays the exercise's GIF, then opening MainActivity12 and closing the
 * task's activities. The timer callbacks, click handlers and lifecycle methods share the isPaused
 * and isCanceled flags: each tick cancels the timer once either is set, and the continue button
 * builds a fresh timer from timeRemaining. onStop pauses a running countdown and sets
 * resumeOnStart, so onStart can resume it by clicking continue. The bottom banner is loaded, and
 * the interstitial shown on exit, only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.Clase10ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Default preferences, holding the "pito" (whistle) and "voz" (voice) switches; both read as
     * true when the key is missing.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * ejercicio0Name is spoken by the left button and ejercicioName by the finish and right paths;
     * onCreate fills both from the same string resource.
     */
    String ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc, ejercicio0Name;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Countdown length in seconds, also the divisor for progress: millis / (duration * 10) gives
     * 100 at the full 60000 ms and falls toward 0.
     */
    private int duration;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Preference file, opened in mode 0, that holds the subscription flags; it is separate from
     * sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //==============================================================================================
    private boolean isPaused = false;
    /**
     * Set when leaving the screen; onStop will not arm an automatic resume while this or isPaused
     * is set.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last running tick; the continue button starts its new timer from
     * this value, and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    //==============================================================================================
    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice in both ad requests below.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Opens PREF_FILE again on every call; the value 0 is private mode.
     */
    private android.content.SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored.
     */
    public boolean getSubscribeItemValueFromPref(String constant_key)
    {
        return getPreferenceObject().getBoolean(constant_key, false);
    }

    public void saveSubscribeItemValueToPref(String constant_key, boolean value)
    {
        // commit writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(constant_key, value).commit();
    }
    //==============================================================================================
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    //==============================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m3_9);
        ejercicioName = getResources().getString(R.string.barra_m3_9);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_9);
        // Asset file name that the GIF view reads and that is passed on to the detail screen.
        ejercicioGif = "barra_m3_9.gif";
        ejercicioVideo = "zQdnfZpEVho";

        TextView nombreEjercicio = (TextView)findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into memory and handed to the view; on IOException the catch
        // does nothing, so the screen goes on without an animation.
        try {
            InputStream gif = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gif);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ic_ejercicios = (ImageView)findViewById(R.id.ejer12);
        ic_ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ic_ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        //Metodo al hacer click en layout para acceder mas detallada y el video
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout informacion = (LinearLayout)findViewById(R.id.info);
        // Opening the details pauses the countdown through isPaused; coming back does not restart
        // it, the user has to press continue.
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;
                Intent i = new Intent(Pause_12.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        //========================== Monetizacion con Anuncios ==========================================
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, whatever the inner checks find;
        // the biyearly or yearly flag alone does not hide it, so only the else branch loads a
        // banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //ALGO QUE NO PASA
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //ALGO QUE NO PASA
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //ALGO QUE NO PASA
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //ALGO QUE SI PASA SI NO TENGO COMPRADA MONTHLY
            setUpBottomBanner();
        }

//==================================================================================================
        TextView text_pausa_30 = (TextView)findViewById(R.id.textPausa);
        text_pausa_30.setText(R.string.preparate);

//================== Funcion de contador ===========================================================
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsing the literal gives 60 seconds.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // A half turn draws the bar mirrored, so the shrinking progress runs from the opposite
        // end.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The speech engine is set up here, before any handler queues text on it.
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms for the first timer.
        final long millisUntilFinished = (duration * 1000);

//=====VENTANA EMERGENTE=========================================================================================
        ImageView info = (ImageView)findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;

                // The timer is paused before the info dialog is built; the dialog object is not
                // kept.
                DialogInfoClase9Entreno3 dialogoEntrenos = new DialogInfoClase9Entreno3(Pause_12.this);
            }
        });
//===============================================================================================================
        countDownTimer = new CountDownTimer(millisUntilFinished, 100) {

            public void onTick(long millisUntilFinished) {

                // Pausing works by checking the flags here rather than cancelling from each click
                // handler, so the timer cancels itself at its next tick.
                if (isPaused || isCanceled) {

                    cancel();

                } else {

                    // Integer division floors the seconds, e.g. 59999 ms shows 59.
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));

                    // For example, 45000 / (60 * 10) = 75.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Saved only while running, so after a pause it holds the last tick before the
                    // flag was seen.
                    timeRemaining = millisUntilFinished;
                }
            }

            // onFinish does not check the flags. It plays the whistle and speaks the exercise name
            // if enabled, opens MainActivity12 with no transition and closes every activity below
            // this one in the task.
            public void onFinish() {

                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

//=====BOTON SALIR===============================================================================================
        ImageView salir = (ImageView)findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The close button pauses the countdown whatever is chosen in the dialog; choosing
                // continue there only dismisses it, so the timer stays stopped until the continue
                // button is used.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(Pause_12.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });
//===============================================================================================================
        ImageView compartir = (ImageView)findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                // Sharing sends plain text through a chooser and pauses the countdown first.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
//============= Continuar Entreno =====================================================================
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        // Resuming clears both flags, restarts the GIF and speaks the resume phrase if voice is
        // on, then replaces the timer with one built from timeRemaining.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(sharedPref.getBoolean("voz", true)){
                    String ejercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicio);
                }

                gifImageView.startAnimation();

                isPaused = false;

                isCanceled = false;

                // For example, a pause at 37400 ms starts a 37400 ms timer whose first ticks show
                // 37 and progress 62.
                long millisUntilFinished = timeRemaining;

                // Cancelling the old timer first means only one timer keeps updating the text and
                // progress, even if continue is pressed twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {

                    // Same tick logic as the first timer, with the progress still scaled by the
                    // full duration, so the bar goes on from where it stopped.
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {

                            cancel();

                        } else {

                            textView.setText(String.valueOf((millisUntilFinished / 1000)));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this handler follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)){
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(i);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });
//============= Detener Entreno =======================================================================
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stops the animation and the countdown and speaks the pause phrase if voice is
                // on; continue resumes from timeRemaining.
                gifImageView.stopAnimation();

                isPaused = true;

                if(sharedPref.getBoolean("voz", true)){
                    String ejercicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicio);
                }
            }
        });
//===============================================================================================================
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the running timer cancels itself and onStop does not arm a
                // resume.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                // Only this activity is finished here, unlike finishAffinity in the timer's
                // finish.
                Intent i = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });
//===============================================================================================================
        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips the rest of the countdown and opens the same screen the timer would open
                // on finish, but closes only this activity.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent i = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });
//===============================================================================================================
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed the next one is requested, so one is ready for the
        // next exit.
        mInterstitialAd.setAdListener((new AdListener()
        {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        }));

        // First load, so an ad may be ready when the exit dialog is confirmed.
        requestNewInterstitial();
    }
//==========================================================================
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // The flag is cleared before the click so the resume happens once; the click also
            // speaks the resume phrase if voice is on.
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown arms the resume; one paused by the user stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here instead of waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
//==========================================================================
    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the activity; it opens the same exit dialog
        // as the close button and pauses the countdown.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(Pause_12.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }
//==========================================================================
    private void requestNewInterstitial()
    {
        // Builds a request with the test device id and loads it into the interstitial.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(request);
    }
//==========================================================================
    private void setUpBottomBanner()
    {
        // The banner is loaded before its listener is set; both listener methods are empty.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded()
            {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed()
            {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }
//==========================================================================
    @Override
    public void onResume() {
        super.onResume();
        // Banner resume, pause and destroy follow the activity lifecycle, guarded against a null
        // view.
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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
//=====CUADRO DE DIALOGO PERSONALIZADO===============================
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself, so creating the object is all the
         * callers do; being cancelable, back or a touch outside dismisses it without changing
         * anything.
         */
        private DialogCerrarRutina(final Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens the routine screen; the dialog is dismissed and this activity
                    // finished below. The isCanceled flag set below is what stops the timer.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno7.class));
                    // The nested reads change nothing for subscribers; only when the monthly flag
                    // is false is the interstitial shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        //ALGO QUE SI PASA SI NO TENGO COMPRADA MONTHLY
                        mInterstitialAd.show();
                    }
                    // Set before finish, so onStop, called while the activity closes, does not arm
                    // a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Continue only closes the dialog; the countdown stays paused until the screen's
            // continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
// ===========================================================================
}
