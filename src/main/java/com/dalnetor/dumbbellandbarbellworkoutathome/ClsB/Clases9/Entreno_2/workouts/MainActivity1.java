/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and an animated GIF
 * from assets, counts 35 seconds down on a text label and a progress bar, and then hands over to
 * the Pause_2 screen. Pause, continue, next, back and close controls all act on two shared flags,
 * isPaused and isCanceled, which the running CountDownTimer checks on every 100 ms tick,
 * cancelling itself when either is set. Continuing builds a fresh timer from the stored
 * timeRemaining. Spoken cues through TTSManager and a whistle depend on the "voz" and "pito"
 * default preferences, while subscription flags in a separate preference file decide whether the
 * banner is loaded and whether the interstitial is shown on exit. onStop and onStart pause and
 * resume a running countdown while the activity is out of view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {
    private GifImageView gifImageView;
    /**
     * Created in onCreate after the click listeners are attached but before any of them can run,
     * so every listener that speaks finds it set.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that stops the countdown; a running timer notices it on its next tick
     * and cancels itself, so the count freezes within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Blocks ticks like isPaused and also keeps onStop from scheduling an automatic resume; only
     * the continue button clears it again.
     */
    private boolean isCanceled = false;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, also used as the divisor that turns remaining milliseconds into
     * a 0 to 100 progress value.
     */
    private int duration;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    /**
     * Remaining milliseconds written by the last tick that ran unpaused; the continue button
     * starts its new timer from this value. It starts at 0 and changes only on ticks.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    String ejercicioNext;

    private InterstitialAd mInterstitialAd;

    /**
     * Preference file holding the subscription flags, separate from the default preferences that
     * hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for an id that was never stored, so a user with no saved flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId,false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously; its success result is dropped.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        // Asset file name, read from the assets folder below and also passed to the detail screen.
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";
        ejercicioNext = getResources().getString(R.string.man_m2_1);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        TextView tituloClas = findViewById(R.id.titulo);
        tituloClas.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to the view as bytes; if the asset can't be
        // opened or read, the exception is swallowed and the view stays without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }


        // Copied into final locals so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView buttonAddClas = findViewById(R.id.ejer1);
        int resId = R.drawable.ic_tool_8;
        buttonAddClas.setImageResource(resId);

        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Because isPaused is set before the detail screen takes over, onStop won't
                // schedule an automatic resume, so the countdown stays paused until continue is
                // pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                MainActivity1.this.startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a string: "35" gives a 35 s exercise, which becomes 35000 ms on the timer.
        String taskCount = "35";
        duration = Integer.parseInt(taskCount);

        ImageView imageViewInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener( new View.OnClickListener() {

            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno2(MainActivity1.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden, with the nested
        // checks hiding it again, otherwise a banner ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else{
            setUpBottomBanner();
        }

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Any earlier timer is cancelled first so only one timer updates the views; the
                // new one counts from the saved milliseconds, e.g. paused at 20400 ms it restarts
                // at 20400 and shows 20.
                long timeRemainingMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingMillis, 100)
                {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {


                            // Integer division truncates, so 34999 ms shows 34 and anything under
                            // 1000 ms shows 0.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350: 35000 ms gives 100, 17500 ms
                            // gives 50, and anything under 350 ms gives 0.
                            int percent = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(percent);

                            // Keep the time remaining so the countdown can be resumed later
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stopping happens from inside the timer on the first tick after a
                            // flag is set, not at the moment the button is pressed.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();


                // The "voz" preference defaults to true, so speech is on unless it was turned off.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // Only the flag is set here; the timer stops itself on its next tick.
                isPaused = true;
            }
        });

        ImageView buttonAtras = (ImageView) findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The object isn't kept; its constructor builds and shows the dialog.
                DialogCerrarRutina cuadroDialogos = new DialogCerrarRutina(MainActivity1.this);

                gifImageView.stopAnimation();
                isPaused = true;

                // Both flags are set, so only the screen's continue button, which clears both,
                // restarts the countdown.
                isCanceled = true;


            }
        });

        ImageView buttonSiguiente = (ImageView) findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags stop the current timer on its next tick, before the pause screen
                // opens.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {

                    String descripcion = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    // The pause phrase is joined directly to the next exercise's name; no
                    // separator is added here.
                    String text = descripcion + next;
                    ttsManager.initQueue(text);
                }
                // finish isn't called here, unlike onCountdownFinish, so this activity stays on
                // the back stack below the pause screen.
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                MainActivity1.this.startActivity(intent);
                // Passing 0, 0 switches screens with no transition animation.
                overridePendingTransition(0, 0);


            }
        });

        ImageView imageViewClose = (ImageView) findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener( new View.OnClickListener() {

            public void onClick(View v) {

                DialogCerrarRutina cuadroDialogos = new DialogCerrarRutina(MainActivity1.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView imageViewCompartir = (ImageView) findViewById(R.id.buttonShare);
        imageViewCompartir.setOnClickListener( new View.OnClickListener() {

            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips it, so as progress drops it shrinks toward the
        // opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 s times 1000 gives 35000 ms; ticks are requested every 100 ms.
        long durationMillis = duration* 1000;
        countDownTimer = new CountDownTimer(durationMillis, 100)
        {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {


                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int percent = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(percent);

                    // Keep the time remaining so the countdown can be resumed later
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // The first countdown starts as soon as the screen is created, before any button is
        // pressed.
        countDownTimer.start();

        // The interstitial is created and loaded for every user; only the exit button in the close
        // dialog checks the subscription before showing it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Reloading after each close keeps an ad requested for the next show call.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });
        requestNewInterstitial();
    }


    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue reuses that listener's steps: restart the GIF, clear both flags,
            // build a timer from timeRemaining and speak the resume cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is interrupted and marked for resume; one the
        // user had paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for a tick, so no further tick runs while the
            // screen is out of view.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()   {

        // Back doesn't leave the screen; it opens the close dialog and pauses the countdown.
        DialogCerrarRutina cuadroDialogos = new DialogCerrarRutina(MainActivity1.this);

        gifImageView.stopAnimation();

        isPaused = true;

    }

    /**
     * Called from either timer's onFinish: clears the bar, plays the whistle and speaks the
     * next-exercise cue when enabled, opens the pause screen without animation and finishes, so
     * back won't return to this exercise.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito == true) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz == true) {

            String descripcion = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            String text = descripcion + next;
            ttsManager.initQueue(text);
        }

        startActivity(new Intent(this, Pause_2.class));
        overridePendingTransition(0, 0);

        finish();
    }

    private void setUpBottomBanner() {
        // AdMob treats requests from the device id added here as test requests.
        AdRequest adRequest = new AdRequest.Builder()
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

    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the banner lifecycle calls; the field is assigned from the layout
        // in onCreate.
        if (mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!=null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }

    /**
     * Used both at creation and after every close, so each call starts a new load on the same
     * InterstitialAd.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the close-routine dialog in its constructor; as an inner class its buttons
     * reach the activity's flags, interstitial, preferences and finish.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it and the countdown stays
            // paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageView =  dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById( R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById( R.id.buttonContinuar);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout's class screen, shows the interstitial only when the
                    // monthly flag is false, marks the routine cancelled, then closes the dialog
                    // and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno2.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }}}else {

                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Continue only closes the dialog; the countdown stays paused until the
                    // screen's own continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }



}
