/*
 * Runs one ten-second "get ready" countdown screen in a workout sequence. It shows the next
 * exercise's name and animated GIF, and counts down with a timer text and a progress bar. At zero
 * it plays a whistle and/or speaks the exercise name, depending on the default preferences, then
 * opens M2 and finishes the task. The anonymous CountDownTimer subclasses read the shared isPaused
 * and isCanceled flags on every tick, and the continue button rebuilds a timer from the saved
 * timeRemaining. onStop and onStart use resumeOnStart to halt a running countdown and restart it
 * later, and banner and interstitial ads load unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.Clase6Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.DialogInfoClases6Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    //CONTAINER ADS
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both the banner and the interstitial request, so the matching
     * device gets test ads instead of live ones.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //DATOS ACTIVITY
    String ejercicioName,ejercicio0Name,ejercicioDesc,ejercicioGif,ejercicioVideo;

    /**
     * Each call opens PREF_FILE through the application context and returns a new editor, so a
     * change is written only when that same editor is committed.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,
                MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    private SharedPreferences getPreferenceObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,
                MODE_PRIVATE);
        return pref;
    }

    /**
     * A key that was never stored reads as false, so a user with no saved flag counts as not
     * subscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String item){
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item,boolean value){
        // commit() writes synchronously and returns whether it succeeded; that result is dropped
        // here.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    /**
     * Holds the subscription flags; it is a separate file from the default preferences read into
     * sharedPref for the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Countdown length in seconds; it also scales the progress value in every onTick, including
     * those of the timers built by the continue button.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    /**
     * Set by the pause, info, details, share, close and back actions, and cleared only by the
     * continue button; while it is true, the next tick cancels the running timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrow buttons or the exit dialog, so a tick that arrives after
     * navigation cancels its timer instead of updating the views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button uses it as
     * the length of the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, and read once by the next
     * onStart.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer stops itself on its next tick, up to 100 ms
                // later.
                isPaused = true;
                DialogInfoClases6Nivel1Entreno10 dialogInfo = new DialogInfoClases6Nivel1Entreno10(P2.this);
            }
        });

        //DATOS ACTIVITY
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        //NOMBRE DEL EJERCICIO
        TextView textViewName = findViewById(R.id.titulo);
        textViewName.setText(ejercicioName);

        //ANIMACION
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory before handing it to the view; if the asset
            // cannot be opened, the exception is swallowed and no animation is shown.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //IMAGEN
        ImageView imageView2 = findViewById(R.id.ejer2);
        imageView2.setImageResource(R.drawable.ic_ejercicios);
        imageView2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        //ACTIVITY DETAILS
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoName = ejercicioVideo;

        LinearLayout layoutInfo = findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoName);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Banner visibility depends only on the monthly flag: when it is false the banner loads,
        // and otherwise it is hidden, whatever the biyearly and yearly flags hold.
        if(!getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(P2.this);
        // Gives 10, so the first timer runs for 10 × 1000 = 10,000 ms.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn turned 180 degrees, so it empties from the opposite side as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P2.this);


        // Ticks every 100 ms. Progress is millis / (duration × 10): at 10,000 ms left that is 100,
        // and at 7,300 ms it is 73. The text shows whole seconds truncated toward zero, so 7,300
        // ms shows 7.
        countDownTimer = new CountDownTimer(duration * 1000L, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int currentProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(currentProgress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            public void onFinish() {
                // Both "pito" and "voz" default to true when the user has never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ex = ejercicioName;
                    ttsManager.initQueue(ex);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(P2.this, M2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Runs after M2 starts, so this screen and the activities below it in the task are
                // finished, and back from M2 will not return to this sequence.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; the countdown is paused
                // here so it does not run out while the dialog is open.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown and sends the store link as plain text through the system
                // chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareSub = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareSub);
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The voice option also gives spoken feedback when resuming.
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicio);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If no tick has run since this screen opened, this is still 0 and the new timer
                // has zero length.
                long millseconds = timeRemaining;

                // The old timer is cancelled first so that two timers never drive the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the full duration, not the remaining time, as the scale, so the
                            // bar continues where it stopped: 4,200 ms left gives 42.
                            int currentProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(currentProgress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P2.this, M2.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    // The local name does not match its content: the spoken text is the pause
                    // phrase.
                    String weiter = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that any tick arriving before this activity closes cancels
                // the timer. This button speaks ejercicio0Name and opens M1. Unlike a natural
                // finish, it uses finish(), so only this screen is removed from the task.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String ex0 = ejercicio0Name;
                    ttsManager.initQueue(ex0);
                }
                Intent i = new Intent(P2.this, M1.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips straight to M2 as a finished countdown would, but without the whistle, and
                // it closes only this screen.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String ex2 = ejercicioName;
                    ttsManager.initQueue(ex2);
                }
                Intent i = new Intent(P2.this, M2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // Prepare an Interstitial Ad Listener
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF each time the screen becomes visible, even if the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's own listener, so the resume phrase is spoken
            // when voice is enabled and the timer is rebuilt from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume, so one the user paused
        // stays paused after coming back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }


        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it opens the exit dialog
        // and pauses the countdown.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a cancelable, untitled dialog with a transparent background. The close and
     * continue buttons only dismiss it and do not clear isPaused, so the countdown stays paused
     * until the screen's continue button is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            //COMPONENTES DIALOG CERRAR RUTINA
            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            //BOTTON CLOSE OF DIALOG
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //BOTON SALIR DE DIALOG
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes the whole task stack, then starts the workout's overview screen.
                    // isCanceled is set last so that any leftover tick cancels its timer.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel1Entreno10.class));
                    //SHOW INTERSTITIAL ADS
                    if(!getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        mInterstitialAd.show();
                    }else{
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    isCanceled = true;
                }
            });

            //BOTON CONTINUAR DE DIALOG -> EN CASO DE QUERER CONTINUAR CON LA RUTINA
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the interstitial;
     * the onAdClosed listener calls this again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner with the same kind of test-device request; both listener callbacks
     * are empty, so loading has no effect beyond the view itself.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused together with the activity, so it does not keep
        // refreshing while the screen is in the background.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // The banner is destroyed along with the activity so that it releases its resources.
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
