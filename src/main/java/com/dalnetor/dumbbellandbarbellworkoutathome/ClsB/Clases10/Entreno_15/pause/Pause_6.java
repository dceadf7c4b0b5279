/*
 * Runs a ten-second "get ready" countdown that shows an exercise's title and looping GIF, then
 * opens MainActivity6 with a whistle and a spoken exercise name. Each timer tick updates the
 * seconds label and the progress bar and saves the remaining milliseconds in timeRemaining. The
 * pause, info, share, close and back controls set isPaused, which makes the running timer cancel
 * itself on its next tick. The continue control then builds a fresh timer from the saved remaining
 * time, and onStop and onStart use the same path to resume after the screen leaves the foreground.
 * Boolean subscription flags in a private preference file decide whether banner and interstitial
 * ads are loaded and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    /**
     * Set by every control that halts the countdown; the timer checks it on each tick and cancels
     * itself instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving through the left, right or exit controls, so a running timer stops and
     * onStop does not arm an automatic resume.
     */
    private boolean isCanceled = false;

    /**
     * Last remaining time written by a running tick, in milliseconds; the continue handler
     * restarts from this value, so it is left unchanged while paused.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop when the timer was running, and consumed once by onStart to resume the
     * countdown.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private AdView mBottomBanner;

    /**
     * Name of the preference file that holds the subscription flags, one boolean per product id;
     * it is separate from the default preferences used for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //-- share preference object to get instance -- //
    private SharedPreferences getPreferenceObject(){
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    //--share preference edit object --//
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    //-- here get whether item is subscribed or not by item id from preference--//
    public boolean getSubscribeItemValueFromPref(String productId){
        // Returns false when the product id has never been saved, so a user with no stored flag is
        // treated as not subscribed.
        return getPreferenceObject().getBoolean(productId,false);
    }

    // -- Set whether item is subscribed or not by item id to PREF -- //
    public void saveSubscribeItemValueToPref(String productId,boolean value){
        // commit() writes synchronously on the calling thread and returns whether the write
        // succeeded; that result is ignored here.
        getPreferenceEditObject().putBoolean(productId,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // ejercicio0Name is spoken when the user steps back to MainActivity5; ejercicioName is
        // spoken when moving forward or when the countdown ends.
        ejercicio0Name = getResources().getString(R.string.barra_m7_4);
        ejercicioName = getResources().getString(R.string.barra_m7_19);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_19);
        ejercicioGif = "barra_m7_19.gif";
        ejercicioVideo = "-oDea5RXQwg";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view; if the read throws, the
        // view stays blank and the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicioNumero = (ImageView) findViewById(R.id.ejer6);
        ejercicioNumero.setImageResource(R.drawable.ic_ejercicios);
        ejercicioNumero.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen stops the timer on its next tick, and
                // onStop will not arm a resume because isPaused is already true.
                isPaused = true;
                Intent detalle= new Intent(Pause_6.this, DetailActCls.class);
                detalle.putExtra("titulo", titulo1);
                detalle.putExtra("desc", desc);
                detalle.putExtra("gif", gif);
                detalle.putExtra("video", video);
                startActivity(detalle);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthlyId flag is true; in every other case it is loaded
        // through setUpBottomBanner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
        this.setUpBottomBanner();
        }


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Ten seconds; millisInFuture below becomes 10000.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long millisInFuture = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Creating the dialog is enough to show it; the reference itself is not used
                // afterwards.
                DialogInfoSuperSet infoSuperSet = new DialogInfoSuperSet(Pause_6.this);
            }
        });

        // Second argument is the tick interval of 100 ms, so a pause takes effect within about one
        // tick.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long timeRemaining) {
                // Cancelling here instead of updating leaves timeRemaining at the last running
                // value, which the continue handler resumes from.
                if(isPaused||isCanceled){
                    cancel();
                }
                else{
                    // Integer division truncates, so 9999 ms shows as "9" and the label reads "0"
                    // during the final second.
                    textView.setText(String.valueOf(timeRemaining/1000));
                    // With duration 10 the divisor is 100, giving a progress of 100 at 10000 ms,
                    // 50 at 5000 ms and 0 at the end.
                    final int progressValue = (int) (timeRemaining / (duration * 10));
                    progressBar.setProgress(progressValue);
                    Pause_6.this.timeRemaining = timeRemaining;
                }
            }

            @Override
            public void onFinish() {
                // Both sound cues default to on when the "pito" and "voz" keys are absent from the
                // default preferences.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String visibleText = ejercicioName;
                    ttsManager.initQueue(visibleText);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task, so Back from MainActivity6 does not return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit confirmation and pauses the countdown while it is open;
                // dismissing the dialog does not resume the countdown.
                DialogCerrarRutina close = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the resume prompt, which also runs when onStart resumes the countdown
                // through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Captured before the new timer starts, because that timer's ticks overwrite the
                // timeRemaining field.
                final long millisInFuture1 = timeRemaining;

                // Cancels any earlier timer so that two timers never tick at once against the same
                // fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture1, 100) {

                    @Override
                    public void onTick(long timeRemaining1) {
                        if(isPaused||isCanceled){
                            cancel();
                        }
                        else{
                            textView.setText(String.valueOf(timeRemaining1/1000));
                            // Divides by the full duration, not by the resumed span, so the bar
                            // continues from where it stopped instead of refilling.
                            final int progressValue1 = (int) (timeRemaining1 / (duration * 10));
                            progressBar.setProgress(progressValue1);
                            Pause_6.this.timeRemaining = timeRemaining1;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String visibleText = ejercicioName;
                            ttsManager.initQueue(visibleText);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only stops the timer; the remaining time stays in timeRemaining until continue
                // is pressed.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops any running timer and keeps onStop from arming a resume
                // while this screen closes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String visibleText = ejercicio0Name;
                    ttsManager.initQueue(visibleText);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // Plain finish(), unlike onFinish, so earlier activities in the task stay on the
                // back stack.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String visibleText = ejercicioName;
                    ttsManager.initQueue(visibleText);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        //Anuncio**********************
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // The returned boolean is not used.
        mInterstitialAd.isLoaded();

        // Requests a new ad each time one is closed, so a later exit finds an ad loading or ready.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Starts the first interstitial load at creation, so an ad can be ready by the time the
        // user exits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF every time the activity becomes visible, including the first start
        // after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the voice prompt, the flag reset and the timer
            // rebuild all happen as if the user had tapped continue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resume; a countdown the user paused
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not close the screen; it pauses the countdown and asks for confirmation through
     * the exit dialog.
     */
    public void onBackPressed() {
        DialogCerrarRutina close = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class, so its listeners can reach the activity's fields, preference helpers and
     * finish().
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog or pressing Back dismisses it, just like the close icon
            // and the continue button, and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list activity is started before this one finishes, so it becomes the
                    // screen underneath when the interstitial closes.
                    Intent i= new Intent(getApplicationContext(), Clase10ActivityEntreno15.class);
                    startActivity(i);

                    // The interstitial is shown only when the monthlyId flag is false; the nested
                    // checks change nothing in either branch.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }

                        }

                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as ended so a leftover tick cancels its timer and onStop
                    // does not arm a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    private void requestNewInterstitial() {
        // Registers DEVICE_ID as a test device on the request; the interstitial and the banner
        // build their requests the same way.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Called only when the monthlyId flag is false; the listener's callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest bottomRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(bottomRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner can be null if findViewById found no view with that id; these three methods
        // forward the activity lifecycle to the AdView after that check.
        if(mBottomBanner!= null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!= null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!= null){
            mBottomBanner.destroy();
        }
    }

}
