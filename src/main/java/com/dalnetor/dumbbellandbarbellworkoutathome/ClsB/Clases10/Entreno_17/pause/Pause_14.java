/*
 * Runs the ten-second rest countdown before the next exercise in a sequence, showing that
 * exercise's title and looping GIF from assets. A CountDownTimer ticking every 100 ms updates the
 * seconds text and a progress bar. The buttons and lifecycle callbacks stop it mostly by setting
 * the isPaused and isCanceled flags, which the timer checks on each tick. Continuing replaces the
 * timer with a new one that starts from timeRemaining. When any timer finishes it may whistle and
 * speak, then opens MainActivity14. Subscription flags in a private preference file decide whether
 * banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.Clase10ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {


    /**
     * Created in onCreate; every spoken cue is queued through it, and only when the "voz" setting
     * is on.
     */
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name spoken when the left arrow goes back to MainActivity13; the other exercise fields
     * describe the upcoming exercise.
     */
    String ejercicio0Name;
    /**
     * Set by every control that interrupts the rest. A running timer cancels itself on its next
     * tick. Only the continue handler clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left by an arrow or the exit dialog, so onStop does not arrange an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent tick; the continue handler starts its replacement timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was still running; onStart consumes and
     * clears it.
     */
    private boolean resumeOnStart = false;
    /**
     * Rest length in seconds; it also serves as the divisor that scales the progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Private file that holds the subscription booleans, kept apart from the default preferences
     * that store the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0); }

    private SharedPreferences.Editor getPreferenceEditObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit(); }

    /**
     * Returns false for an absent key, so a device with no stored purchase is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) { return getPreferenceObject().getBoolean(key, false); }

    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) { getPreferenceEditObject().putBoolean(key, value).commit(); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.barra_m9_11);

        ejercicioName = this.getResources().getString(R.string.barra_m9_7);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m9_7);
        ejercicioGif = "barra_m9_7.gif";
        ejercicioVideo = "SMvzBHcu_UI";

        TextView mTextView = (TextView) findViewById(R.id.titulo);
        mTextView.setText(ejercicioName);

        byte[] gifBytes;
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF from assets into memory; if opening or reading throws, the view
            // is simply left without an animation.
            gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colours with the red tint.
        ejer14.setColorFilter((ContextCompat.getColor(getApplicationContext(), R.color.colorRojo)), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Opens the exercise detail screen and pauses the countdown. Because isPaused is already
        // true when onStop runs, returning does not resume; the user must press continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_14.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden,
        // otherwise a banner ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        TextView textPause1 = (TextView)findViewById(R.id.textPausa);
        textPause1.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches; both count as
        // on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 10 seconds of rest.
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotating the bar by 180 degrees makes it drain from the opposite side.
        progressBar.setRotation(180); // Reverse animations

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 × 1000 = 10000 ms for the first timer.
        long duracionPausa = duration*1000;

        ImageView info_rutina = (ImageView)findViewById(R.id.buttonInfoClases);
        // Shows the superset info dialog and pauses the countdown, which stays stopped until
        // continue is pressed.
        info_rutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoSuperSet alert = new DialogInfoSuperSet(Pause_14.this);
            }
        });

        countDownTimer = new CountDownTimer(duracionPausa, 100)
        {

            public void onTick(long millisUntilFinished) {

                // Every tick checks the flags and the timer cancels itself once one is set, so a
                // pause or cancel takes effect within one 100 ms tick.
                if(isPaused || isCanceled){
                    cancel();
                }else{
                    // Integer division truncates, so 9950 ms remaining shows as 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Maps remaining time to hundredths of the full rest: 10000 / (10 × 10) = 100
                    // at the start, and 4550 ms gives 45.
                    int i = (int)(millisUntilFinished/(duration*10));

                    progressBar.setProgress(i);
                    // Recorded only on live ticks, so after a pause it holds the last value shown.
                    timeRemaining = millisUntilFinished;
                }

            }

            public void onFinish() {

                // Whistle and spoken exercise name announce the end of the rest; each is skipped
                // when its setting is off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }

                progressBar.setProgress(0);
                // Opens the exercise screen. finishAffinity closes this activity together with
                // those below it in the same task affinity.
                Intent i = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finishAffinity();

            }

        }.start();

        // The close icon opens the exit dialog and pauses. The dialog's own continue button only
        // dismisses it, so the countdown stays paused until the on-screen continue button is
        // pressed.
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView)findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the resume phrase before restarting.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick; for example, a pause at 6300 ms restarts a
                // 6300 ms timer whose bar starts at 63.
                long duracionCountDown = timeRemaining;

                // Stops any timer that is still running, so two timers never update the views or
                // both reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer's ticks mirror the first timer's: the same flag check, seconds text
                // and progress scaling, all based on the original duration.
                countDownTimer = new CountDownTimer(duracionCountDown, 100)
                {
                    public void onTick(long millisUntilFinished) {

                        if(isPaused || isCanceled){
                            cancel();
                        }else{
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int i = (int)(millisUntilFinished/(duration*10));

                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {

                        String nombre = ejercicioName;
                        // Like the first timer's finish, this one follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(nombre);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(i);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Stops the GIF and pauses the countdown, and optionally speaks the pause phrase; continue
        // resumes from timeRemaining.
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
            }
        });

        // Setting both flags stops the timer and prevents onStop from scheduling a resume.
        // finish() closes only this activity, unlike finishAffinity in onFinish.
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicio0Name;
                    ttsManager.initQueue(nombre);
                }

                Intent i = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Skips the rest of the countdown and goes straight to MainActivity14, speaking the
        // upcoming exercise name.
        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }

                Intent i = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // The interstitial is loaded here, but it is shown only from the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After each close, a new ad is requested so that a later show has one to display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return, since onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler to resume, so an automatic resume also speaks the resume
            // phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume. A screen the user
        // already paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than through the flags, because ticks may not arrive while
            // the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation dialog instead of leaving, and pauses the rest
        // meanwhile.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds an ad request that registers DEVICE_ID as a test device and loads it into the
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner with the same test-device request; its listener callbacks do
     * nothing.
     */
    private void setUpBottomBanner(){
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

    @Override
    public void onResume() {
        super.onResume();
        // The null check guards the lifecycle forwarding to the banner view.
        if(mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * The constructor builds and shows the dialog immediately; callers discard the instance, and
     * the dialog lives on through its buttons' listeners.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or back dismisses it, just as the close icon does,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit returns to the routine screen (Clase10ActivityEntreno17). The
                    // interstitial is shown only when the monthly subscription flag is false.
                    Intent i = new Intent(getApplicationContext(),Clase10ActivityEntreno17.class);
                    startActivity(i);

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }
                    // Marks the rest as cancelled so that onStop, which runs after finish(), does
                    // not schedule a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }
}
