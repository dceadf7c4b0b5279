/*
 * Runs one timed exercise screen: it shows the exercise title, an image and a GIF read from
 * assets, then counts down 50 seconds, updating a text view and a progress bar every 100 ms. The
 * click handlers, lifecycle callbacks and timer callbacks share isPaused, isCanceled and
 * timeRemaining. A tick that sees either flag set cancels its own timer, and the continue control
 * builds a new timer from timeRemaining. When the countdown ends it can whistle and speak the
 * exercise name, then starts M4 and calls finishAffinity. The left and right arrows jump to M3 or
 * M4. Banner and interstitial ads are shown only when the stored monthly subscription flag is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.C5N3E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.DialogInfoClases5Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen activity for one exercise; the timer, dialogs and ads all hang off the state set up in
 * onCreate.
 */
public class P4 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken when moving back with the left arrow; ejercicioName is the title
     * and is spoken on finish and on moving forward.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice when building each ad request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the preferences file, opened with mode 0 (private), in which subscription flags are
     * kept as booleans.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so a user with no saved flag is treated as
     * unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes to disk synchronously before returning, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private TTSManager ttsManager = null;
    //SharedPref
    private SharedPreferences sharedPref;
    //BOOLEAN
    private boolean isPaused = false;
    /**
     * isCanceled is set when leaving through the arrows or the exit button, so onStop will not arm
     * an automatic resume afterwards.
     */
    private boolean isCanceled = false;
    //TIMER
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Last millisUntilFinished seen by a tick that was still running; the continue handler
     * restarts from it. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so that onStart restarts it.
     */
    private boolean resumeOnStart = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //INFO CLASES
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses by flag only; the running timer cancels itself on its
        // next tick.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno5(P4.this);
            }
        });
        //ENLACE CON RES

        //NOMBRE EJERCICIO
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        // The same file name is opened from assets below and passed to the detail screen.
        ejercicioGif = "z01.gif";

        //VIDEO
        ejercicioVideo = "qcRAk5ydfu0";

        //TITULO
        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //LOAD_GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is caught with no action, so the
        // screen and timer still start without an animation.
        try {
            //LEER GIF DESDE ASSETS
            InputStream gifInputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gifInputStream);
            //MOSTRAR GIF EN GIFIMAGEVIEW
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //EJERCICIOS
        ImageView ejers = (ImageView) findViewById(R.id.ejer4);
        ejers.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red colour resource.
        ejers.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //IMAGE
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        //ITENTENT VARIABLE
        final String titu = ejercicioName,
                des = ejercicioDesc,
                gif = ejercicioGif,
                video = ejercicioVideo;
        LinearLayout iinfo = (LinearLayout) findViewById(R.id.info);
        // Pauses first, then hands title, description, GIF name and video id to DetailActCls as
        // string extras under the keys read there.
        iinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent intent = new Intent(P4.this,DetailActCls.class);
            intent.putExtra("titulo",titu);
            intent.putExtra("desc",des);
            intent.putExtra("gif",gif);
            intent.putExtra("video",video);
            startActivity(intent);
            }
        });

        //AD_VIEW
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        /******CHECK SUBSCRIBE***********/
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

        //LETRAS
        TextView txtPausa = (TextView)findViewById(R.id.textPausa);
        txtPausa.setText(R.string.preparate);

        //(((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((( TEMPORIZADOR (0

        //PREFERENCIAS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed into duration, giving a 50-second countdown.
        final String dura = "50";

        //CONVERTIR MI VARIABLE DURA(DURACION) A INT
        duration = Integer.parseInt(dura);

        //PROGRESSBAR
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so its fill recedes toward the other edge as
        // time runs down.
        progressBar.setRotation(180);//Mover Temporizador de izquierda a Derecha

        //TEXTVIEW
        textView = (TextView) findViewById(R.id.timer);

        //TEXT TO SPEECH
        ttsManager = new TTSManager();
        // Initialized before the timer starts so the finish callback and the buttons have a speech
        // engine to queue text on.
        ttsManager.init(this);

        // 50 * 1000 = 50000 ms, ticking every 100 ms.
        long milisegundos = (long)duration * 1000;
        countDownTimer = new CountDownTimer(milisegundos, 100){

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never stops the timer directly; the next tick sees the flag and cancels,
                // leaving timeRemaining at the last running tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10, here 500: 50000 ms gives 100, 25000 ms gives
                    // 50, 400 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Whistle ("pito") and voice ("voz") settings come from the default preferences
                // and count as on when unset.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    final String ejercicioName = P4.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                // Starts M4 with no transition animation; finishAffinity then closes this activity
                // together with the ones below it that share its affinity.
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

        //(((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((( BTN CLOSE (1

        //CERRAR
        ImageView btnClose = findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The close control opens the confirm dialog and pauses; the timer stops on its
                // next tick.
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((( BTN CLOSE (1

        //BTN SHARE
        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the store link as plain text through the system chooser, pausing first.
                final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                final String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        //(((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((( UTIL (12

        //BTN WEITER
        ImageView btnWeiter = (ImageView)findViewById(R.id.continuar);
        btnWeiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Continue speaks sn_weiter if voice is on, restarts the animation and clears both
                // flags before a new timer is built.
                if (sharedPref.getBoolean("voz",true)) {
                    final String ejercicioName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioName);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first so two timers never update the views at once.
                long milisegundos = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still divides by the full duration, so resuming at 20000 ms shows 40,
                // keeping the bar on the same scale as the first run. The callbacks here must stay
                // in step with the first timer's.
                countDownTimer = new CountDownTimer(milisegundos, 100){

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioName = P4.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();

            }
        });
        //((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((( UTIL (12

        //(((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((( UTIL (5

        //BTN PAUSA
        ImageView btnPausa = (ImageView)findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the flag is set; the running timer cancels itself within one 100 ms tick.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz",true)) {
                    final String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

            }
        });
        //((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((( UTIL (5

        //(((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((( UTIL (7

        //BTN ARRIBA LEFT
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the timer on its next tick and keeps onStop from arming
                // an automatic resume after the activity is hidden.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    //Leer Opcion anterior
                    final String ejercicioName = P4.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish closes only this activity, unlike the timer's finish path, which uses
                // finishAffinity.
                finish();

            }
        });
        //((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((( UTIL (7

        //(((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((( UTIL (9

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping ahead stops the countdown the same way as the left arrow, then goes to
                // M4 like the end of the countdown.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    //Leer Opcion siguiente
                    final String ejercicioName = P4.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });
        //((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((( UTIL (9

        //INTERSTITIAL_AD_SALIR

        // ini insterstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After the ad is closed a new one is requested, so a later show has content loaded.
        mInterstitialAd.setAdListener(new AdListener() {

            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Loads the first interstitial whether or not the user is subscribed; the subscription
        // flag is checked only when it is about to be shown.
        requestNewInterstitial();
    }
    //((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((( ON CREATE!

    //(((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((( ON START!
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue control rebuilds the timer from timeRemaining and also speaks
            // the continue phrase.
            findViewById(R.id.continuar).performClick();
        }
    }
    //((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((( ON START!

    //(((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((( ON STOP!
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running arms resumeOnStart; one the user paused or left stays
        // stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than on the next tick, since ticks would keep
            // arriving while the screen is hidden.
            countDownTimer.cancel();
        }
        // Stops the animation while the screen is hidden; a running countdown was paused above.
        gifImageView.stopAnimation();
    }
    //((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((( ON STOP!

    //(((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((( DIALOGO
    private class DialogCerrarRutina {

        /**
         * Building this object shows the dialog; callers keep no reference to it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it; isPaused stays true and the
            // countdown waits for continue.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSale = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

            //btn cerrar
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //btn salir
            btnSale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this task's stack with finishAffinity, then opens C5N3E5.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N3E5.class);
                    startActivity(intent);
                    /******CHECK SUBSCRIBE***********/
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled so onStop does not arm a resume.
                    isCanceled = true;
                }
            });

            //btn continue
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused until the continue control is
                    // used.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }
    //((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((( DIALOGO

    //(((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((( BACK END!
    @Override
    public void onBackPressed() {

        // Back opens the exit dialog instead of leaving right away.
        new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((( BACK END!

    //(((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((( AD_VIEW

    private void setUpBottomBanner() {
        // Called only when the monthly flag is false, from onCreate.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            public void onAdClosed() {
            }
        });
    }

    /**
     * The banner is resumed, paused and destroyed together with the activity; the null checks
     * cover the time before onCreate assigns it.
     */
    public void onResume() {
        super.onResume();
        //Resume Ad
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //Pause Ad
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        //Destroy Ad
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    //(((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((( INTERSTITIALS_AD
    private void requestNewInterstitial() {
        // A local constant with the same value as the DEVICE_ID field; each call builds a fresh
        // request.
        final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    //((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((( INTERSTITIALS_AD
}
