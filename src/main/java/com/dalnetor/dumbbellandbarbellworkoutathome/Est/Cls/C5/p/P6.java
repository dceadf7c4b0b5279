/*
 * Runs one timed exercise step of a workout class. onCreate shows this step's title, an animated
 * GIF read from assets and a 30-second countdown. It then wires buttons for pause, continue, info,
 * share, close, and moving to the previous (M5) or next (M6) step. The shared flags isPaused and
 * isCanceled are set by the handlers and checked by the timer's onTick, which cancels itself on
 * its next tick; continue builds a new timer from timeRemaining. onStop and onStart pause and
 * resume a running countdown, and subscription flags in the MyPrfDB preferences decide whether the
 * banner and the exit interstitial appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.p;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.C5Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken when the user steps back to M5; ejercicioName is the title shown
     * here and is spoken on finish or when stepping forward to M6.
     */
    String ejercicioName, ejercicio0Name;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private GifImageView gifImageView;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0).edit();
    }
    /**
     * A product ID that was never saved reads as false, which counts as not subscribed, so ads are
     * shown.
     */
    public boolean getSubscribeItemValueFromPref(String productID){
        return  getPreferenceObject().getBoolean(productID, false);
    }
    public void saveSubscribeItemValueToPref(String productID, boolean value){
        // commit() writes to disk synchronously on the calling thread and reports success as a
        // boolean, which is discarded here.
        getPreferenceEditObject().putBoolean(productID, value).commit();
    }
    /**
     * Passed to every AdRequest built in this class, so the device it names receives test ads
     * instead of live ones.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    //Propiedades Banner
    private AdView mBottomBanner;
    /**
     * Kept loaded in the background and shown only when a non-subscriber exits through the close
     * dialog.
     */
    private InterstitialAd mInterstitialAd;

    @SuppressLint("Wakelock")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Evita la rotación
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.est_48);

        ejercicioName = getResources().getString(R.string.est_49);
        String titleText = ejercicioName;

        ejercicioDesc = getResources().getString(R.string.Desc_est_49);
        String descText = ejercicioDesc;

        // The same asset name is loaded into the GIF view below and passed to the detail screen,
        // so both always show the same animation.
        ejercicioGif = "est_49.gif";
        String gifName = ejercicioGif;

        ejercicioVideo = "4G_cnf3oEUk";
        String videoId = ejercicioVideo;

        // This shared layout has image slots up to ejer15; this step uses none of slots 8 to 15,
        // so all eight are hidden.
        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);

        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory before it is handed to the GIF view. If the file
        // cannot be opened, the view stays empty and the rest of onCreate still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colour with red, marking this step's
        // position in the row of step icons.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_05);

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown and stops the GIF; the timer cancels
        // itself on its next tick because isPaused is now true.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent pase = new Intent(P6.this, DetailActCls.class);
                // The effectively final locals titleText, descText, gifName and videoId are
                // captured here, because an anonymous class can only read such values.
                pase.putExtra("titulo", titleText);
                pase.putExtra("desc", descText);
                pase.putExtra("gif", gifName);
                pase.putExtra("video", videoId);
                startActivity(pase);
            }
        });

        /****---------------------------SUBSCRIPTION--------------------------****/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly flag is false. When it is true, the banner is
        // hidden whatever the biyearly and yearly flags hold, so the nested checks change nothing.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        //Shared Sound Preference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duration is in seconds; it sets the timer length and also the divisor that turns
        // remaining milliseconds into a progress value.
        String timeInSeconds = "30";
        duration = Integer.parseInt(timeInSeconds);

        //progress bar
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar half a turn draws it mirrored, so the remaining time shrinks from the
        // opposite side.
        progressBar.setRotation(180);

        //text view
        textView = findViewById(R.id.timer);


        // A single TTS manager is shared by every spoken cue on this screen: pause, continue, step
        // names and finish.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 30 seconds gives 30000 ms; the timer ticks every 100 ms, so the label and the bar update
        // ten times a second.
        long milliseconds = duration* 1000L;
        countDownTimer = new CountDownTimer(milliseconds, 100) {

            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {

                // Pausing does not stop the timer directly; the flag is checked here and the timer
                // cancels itself, so it may still run up to one tick after a tap.
                if(isPaused || isCanceled){
                    cancel();
                } else{
                    // Dividing by 1000 truncates, so 2900 ms shows "2". The divisor is 30 * 10 =
                    // 300, so 30000 ms gives 100 and 15000 ms gives 50, the share of the full
                    // duration left. timeRemaining is stored so continue can restart from this
                    // point.
                    textView.setText((millisUntilFinished / 1000) + "");
                    int progress = (int) (millisUntilFinished/(duration*10));

                    progressBar.setProgress(progress);

                    //to remember where he left
                    timeRemaining = millisUntilFinished;
                }
            }

            @SuppressLint("SetTextI18n")
            public void onFinish() {
                // The whistle and voice preferences both default to true when the user has never
                // set them.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);


                // On completion the next step, M6, opens with no transition animation.
                Intent pase = new Intent(P6.this, M6.class);
                startActivity(pase);
                //Quita la animacion
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so back does not return to earlier steps.
                finishAffinity();
            }
        }.start();


        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the exit dialog right away; the countdown is
                // paused while it is open and stays paused after it is dismissed.
                new P6.DialogCerrarRutina(P6.this);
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
                // A plain-text share intent goes through the system chooser; the countdown is
                // paused first, because the user leaves the screen.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView contin = findViewById(R.id.continuar);
        contin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continue speaks its cue, restarts the GIF and clears both flags before building
                // the new timer, so the new timer's first tick does not cancel it at once.
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before it is replaced, so two timers never update the
                // label and timeRemaining at the same time.
                long milliseconds = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer behaves like the first one but starts from the saved remaining time.
                // Progress still divides by the full duration, so the bar continues from where it
                // stopped.
                countDownTimer = new CountDownTimer(milliseconds, 100) {

                    @SuppressLint("SetTextI18n")
                    public void onTick(long millisUntilFinished) {

                        if(isPaused || isCanceled){
                            cancel();
                        } else{
                            textView.setText((millisUntilFinished / 1000) + "");
                            int progress = (int) (millisUntilFinished/(duration*10));

                            progressBar.setProgress(progress);

                            //to remember where he left
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @SuppressLint("SetTextI18n")
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);


                        Intent pase = new Intent(P6.this, M6.class);
                        startActivity(pase);
                        //Quita la animacion
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();


            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag and stops the GIF; timeRemaining keeps its last tick
                // value for continue to use.
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused stops any timer tick that is still
                // pending from reaching onFinish after this screen has handed off to M5.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent pase = new Intent(P6.this, M5.class);
                startActivity(pase);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward cancels the countdown and goes to M6 without the whistle.
                // Unlike onFinish, it uses finish(), which closes only this activity.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent pase = new Intent(P6.this, M6.class);
                startActivity(pase);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The listener reloads a new ad whenever one is closed, so the next exit has one ready;
        // the first load starts at the end of onCreate.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    //Texto a audio
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    private int duration;

    /**
     * onStart runs after onCreate too, but resumeOnStart is true only when onStop interrupted a
     * running countdown. Clicking the continue button reuses its resume logic.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    /**
     * Only a countdown that is running is marked for resuming. A countdown the user paused stays
     * paused when the app returns, and its timer is cancelled here instead of waiting for a tick.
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
     * Back does not leave the screen directly; it shows the same exit dialog as the close button
     * and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new P6.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Each call builds a fresh request, so every reload after an ad is closed is a new ad
        // load.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
            mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so the banner's load and close events have no effect
        // on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdClosed() {

            }
        });
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner!= null) {
            mBottomBanner.destroy();
        }
    }

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!= null) {
            // Pausing and resuming with the activity stops the banner's background work while the
            // screen is not in the foreground.
            mBottomBanner.pause();
        }
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner!= null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Used only for its constructor, which builds, wires and shows the exit dialog. It is an inner
     * class, so it can reach the activity's timer flags, preferences and interstitial.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog the same way as the close icon; the
            // countdown stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show, with no
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens the class overview, C5Act. The interstitial is shown only to
                    // users whose monthly flag is false; the biyearly and yearly checks have no
                    // branch that acts.
                    Intent pasar = new Intent(getApplicationContext(), C5Act.class);
                    startActivity(pasar);
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                                //NO se muestra anuncio
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    // Exiting stops the timer on its next tick, so onFinish never runs, and then
                    // finishes this activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume the countdown; the user has to press the screen's
                    // continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }
}
