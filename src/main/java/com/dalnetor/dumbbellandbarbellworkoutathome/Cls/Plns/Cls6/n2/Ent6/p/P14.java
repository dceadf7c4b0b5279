/*
 * Runs one timed exercise screen in a workout sequence. The screen shows the exercise's title and
 * looping animation and counts down 40 seconds with a spoken cue at the end, then moves on to the
 * M14 screen. Pause, info, share, close and back stop the animation and set isPaused, and the
 * running timer cancels itself on its next tick. Resume builds a new timer from timeRemaining.
 * onStop and onStart use the same flags to suspend and later auto-resume a running countdown.
 * Banner and interstitial ads are loaded only when the monthly subscription flag in the preference
 * file is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.Clase6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.DialogInfoClases6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One exercise step; its left and right arrows lead to M13 and M14, and finishing the countdown
 * also leads to M14.
 */
public class P14 extends AppCompatActivity {

    /**
     * Passed as the test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the private preference file that holds the subscription flags read by the helpers
     * below.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;

    private ProgressBar progressBar;

    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds. It is the timer's total and also the divisor that scales
     * remaining milliseconds to progress.
     */
    private int duration;

    private TextView textView;

    String ejercicio0Name;
    /**
     * Title shown on screen, passed to the detail screen, and spoken when the step ends or the
     * user moves forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager =null;

    /**
     * The timer has no pause of its own. Setting either flag makes the current timer cancel itself
     * on its next tick, and isCanceled also marks the step as abandoned.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Last millisecond value seen by a tick; resume starts a new timer from it. It is only written
     * inside onTick, so it keeps its initial 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is MODE_PRIVATE, the same file every time, so reads see what
     * saveSubscribeItemValueToPref wrote.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private  SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A key that was never stored reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        // Locked to portrait, so rotation does not recreate the activity and restart the timer.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes the animation and sets isPaused, so the
                // countdown stops at its next tick until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno6 dialogInfoClases = new DialogInfoClases6Nivel2Entreno6 (P14.this);
            }

        });

        /*****************************COJO EL STRING********************************************/

        Resources resources=getResources();

        // Name of the previous exercise, spoken when the left arrow goes back.
        ejercicio0Name = resources.getString(R.string.z28); //PARA LA FLECHA PRE

        ejercicioName = resources.getString(R.string.z32);
        ejercicioDesc = resources.getString(R.string.Desc_z32);
        // Asset file name, read below as raw bytes for the animation and also passed to the detail
        // screen.
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        /**********************************ANIMACION********************************************/

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole GIF is read into memory before playback starts. If the asset cannot be
            // opened, the view is left without an animation and the screen carries on.
            final InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch(final IOException ex){
        }

        /**********************************BOTON EJERCICIOS***************************************/

        final ImageView imageView = (ImageView) findViewById(R.id.ejer14);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it fully in the red colour resource.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imageView1 = (ImageView) findViewById(R.id.image);
        imageView1.setImageResource(R.drawable.clases_06);

        /**********************************BOTON INFO ECERCICIOS**********************************/

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final LinearLayout infoId = (LinearLayout) findViewById(R.id.info);
        // The final copies made just above carry the exercise data into this listener, which sends
        // them as extras named titulo, desc, gif and video. The countdown is paused while the
        // detail screen is open.
        infoId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P14.this, DetailActCls.class);

                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        /**********************************PUBLICIDAD*********************************************/

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is true; the nested biyearly and yearly
        // checks only hide it again. When the monthly flag is false, the banner is loaded whatever
        // the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        /******************************************************************************************/

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        /******************************************************************************************/

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 40, so the first timer runs for 40 × 1000 = 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it empty from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before any timer callback or button can queue speech.
        ttsManager.init(this);

        // Starts at once with 100 as the second argument. The same callback body is repeated in
        // the resume handler, so edits must be made in both places.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused||isCanceled){
                    // This is how every pause, stop and navigation halts the countdown: a flag is
                    // set elsewhere, and the timer cancels itself on its next tick without
                    // updating the display.
                    cancel();
                }else {
                    // Integer division truncates, so the display reads 39 from 39999 down to 39000
                    // ms.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration × 10 = 400. At 40000 ms this gives 100, at 20000 ms it
                    // gives 50, and at 399 ms it gives 0. The result is a percentage of the full
                    // 40 seconds, even for a resumed timer.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                // Both the whistle and the voice are on unless the user has set the default
                // preference keys pito and voz to false.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String textoAVocalizar = (String) ejercicioName;
                    ttsManager.initQueue(textoAVocalizar);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //ACTIVAR PARA OCULTAR TRANSICION
                // Closes this activity and the ones below it in the task that share its affinity,
                // so back from M14 does not return to a finished step.
                finishAffinity();
            }
        }.start();

        /******************************************************************************************/

        final ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Shows the close dialog and pauses the countdown. Only the dialog's exit button
                // sets isCanceled.
                new DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /******************************************************************************************/

        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share of the app's store listing through a chooser. The countdown is
                // paused while the chooser is in front.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBody= "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /******************************************************************************************/

        final ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
              // Also runs when onStart calls performClick, so an automatic resume speaks the
              // resume cue as well.
              if(sharedPref.getBoolean("voz", true)) {
                    String textoAVocalizar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoAVocalizar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any old timer before a new one is made, so two timers never tick against
                // the same fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Runs only the time that was left. Progress still uses the full 40-second scale,
                // so a resume at 20000 ms continues from 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused||isCanceled){
                            cancel();
                        }else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoAVocalizar = (String) ejercicioName;
                            ttsManager.initQueue(textoAVocalizar);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P14.this, M14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); //ACTIVAR PARA OCULTAR TRANSICION
                        finishAffinity();
                    }
                }.start();
            }
        });

        /******************************************************************************************/

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only the flag is set; the timer stops itself on its next tick and keeps
                // timeRemaining for Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String textoAVocalizar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoAVocalizar);
                }
            }
        });

        /******************************************************************************************/

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                isPaused = true;
                // Setting isCanceled too stops this screen's timer before M13 opens, so its
                // onFinish cannot also launch M14.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String textoAVocalizar = ejercicio0Name;
                    ttsManager.initQueue(textoAVocalizar);
                }
                Intent intent = new Intent(P14.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() rather than finishAffinity(), so the activities below this one stay in
                // the task.
                finish();
            }

        });
        /******************************************************************************************/

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                isPaused = true;
                // Same flags as the left arrow, which keeps the abandoned timer from firing a
                // second navigation to M14.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String textoAVocalizar = (String) ejercicioName;
                    ttsManager.initQueue(textoAVocalizar);
                }
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        /******************************************************************************************/

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad is created on the application context with the unit id from resources, and is
        // loaded at the end of onCreate.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // After each close, another ad is requested so a loaded one is ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }


    /******************************************************************************************/

    @Override
    protected void onStart() {
        super.onStart();
        // The animation is restarted on every return to the foreground, even when the countdown
        // stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the Continue button's own handler, so the timer and the voice cue
            // follow the same path as a user tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is suspended. If the user had paused first,
        // resumeOnStart stays false and the screen comes back still paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /******************************************************************************************/

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it opens the same close dialog and pauses the
        // countdown.
        new DialogCerrarRutina(P14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A plain helper whose constructor builds, wires up and shows the dialog. It keeps no
     * reference to it, so each call makes a new dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // With cancelable true, a tap outside the dialog or Back dismisses it and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Exit opens the workout's overview screen first, then shows the interstitial
                    // only when the monthly flag is false. The nested calls for the other two
                    // flags read values that are not used.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno6.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }
                    // Setting this stops the countdown on its next tick; then the dialog is
                    // dismissed and this screen finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }


    /***********************************PUBLICIDAD*********************************************/

    private void requestNewInterstitial() {

        // Every interstitial load goes through here: once from onCreate and again after each
        // close.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /*******************************************************************************************/

    private void setUpBottomBanner() {
        // Called only when the monthly flag is false, so mBottomBanner may exist without a loaded
        // ad.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // The listener is set after loadAd and both callbacks are empty, so the banner's events
        // have no effect on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /*******************************************************************************************/

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Keeps the banner's own lifecycle in step with the activity; the null check covers a
            // call before onCreate assigned the view.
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


    /*******************************************************************************************/

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources. The timer and the TTS manager are not touched here.
            mBottomBanner.destroy();
        }
    }


}
