/*
 * Runs the 60-second rest screen that comes before one exercise of a routine. It shows that
 * exercise's name and GIF, counts down on a text label and a progress bar, and when the count ends
 * it whistles, speaks the exercise name and opens MainActivity10. All handlers share one countdown
 * through isPaused, isCanceled and timeRemaining: pausing only sets a flag that makes the next
 * tick cancel the timer, and continuing builds a new timer from the saved remaining milliseconds.
 * onStop and onStart use resumeOnStart to suspend, and later resume, only a countdown that was
 * actually running. Banner and exit interstitial ads appear unless a stored subscription flag is
 * true, and the whistle and voice cues follow the default preferences "pito" and "voz".
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.ClaseB_15Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * The bar is drawn rotated, and its value is derived from the remaining milliseconds on every
     * tick rather than counted up.
     */
    private ProgressBar progressBar;
    /**
     * Rest length in seconds. It sets the starting milliseconds and is also the divisor in the
     * progress formula.
     */
    private int duration;

    private GifImageView gifImageView;
    private TextView textView;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Speech helper, initialised in onCreate. Every spoken cue on this screen goes through its
     * initQueue.
     */
    private TTSManager ttsManager = null;

    // encender sonido
    private SharedPreferences sharedPref;

    // ---------- ejercicios ----------
    String ejercicioName;      // nombre del ejercicio
    /**
     * The "ejercicio" fields describe the exercise that follows this rest. ejercicio0Name names
     * the one before it and is spoken when the user steps back.
     */
    String ejercicioGif;       // nombre del gif
    String ejercicioDesc;      // desripción del ejercicio
    String ejercicioVideo;     // link del video de youtube
    String ejercicio0Name;     // nombre del ejercicio anterior

    // ---------- estado del temporizador ----------
    private boolean isPaused = false;
    /**
     * Set whenever the screen is being left (previous, next or exit), so no later tick updates the
     * views and onStop does not schedule an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * The last millisUntilFinished seen by a running tick. The continue handler restarts the
     * countdown from this value, so a pause keeps the time left.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was running. onStart clears it and
     * resumes through the continue button.
     */
    private boolean resumeOnStart = false;

    // ---------- mantener variables al cambiar de activity ----------
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode. The file name is the same as the PREF_FILE constant, and the
        // subscription flags are stored here by product key.
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, so a device with no saved flags is treated
        // as not subscribed and gets ads.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit() writes synchronously and blocks until the value is on disk.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    // ----------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The orientation is locked to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names also appear in DialogInfoClase15, as its third and fourth rows, which places
        // this rest between those two exercises.
        ejercicio0Name = getResources().getString(R.string.barra_m3_11);
        ejercicioName = getResources().getString(R.string.man_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // ----- Imagenes -----
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A missing or unreadable GIF is caught here, leaving the view without an animation while
        // the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer10 = (ImageView)findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) and replaces every visible pixel with red.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_15);

        // ----- variables -----
        final String titulo1 = ejercicioName;
        // Final locals capture the four values for the anonymous listener below, which can only
        // read effectively final locals.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before the detail screen covers this one means onStop finds isPaused
                // already set and does not mark the timer for auto-resume. The countdown therefore
                // stays paused on return until the user presses continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i=new Intent(Pause_10.this , DetailActCls.class);
                i.putExtra("titulo",titulo1);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        // ----- subscripciones -----
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides what happens. When it is true the banner is hidden, the
        // nested checks merely hide it again, and no ad is requested; when it is false the banner
        // is loaded.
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


        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 60 seconds, which becomes 60000 ms below.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees draws it mirrored, so it shrinks from the opposite side as
        // the progress value drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The helper is initialised with this activity before any tick, click or finish can queue
        // speech.
        ttsManager.init(this);

        // The first countdown is created and started directly from this 60000 ms value. The
        // continue handler later repeats the same tick and finish logic with a shorter start.
        long duration2 = duration * 1000;

        // ----- abrir cuadro de información -----
        ImageView info15 = (ImageView) findViewById(R.id.buttonInfoClases);
        info15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Constructing the dialog shows it. The countdown stays paused after the dialog
                // closes, until continue is pressed.
                DialogInfoClase15 del_info_clase_1 = new DialogInfoClase15(Pause_10.this);
            }
        });

        // ----- tiempo -----
        countDownTimer = new CountDownTimer(duration2,100){
            @Override
            public void onTick(long millisUntilFinished) {

                // A pause takes effect by cancelling the timer on the next tick after the flag is
                // set. That tick does not overwrite timeRemaining, so the last stored value is
                // kept.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Integer division gives ms / (60 * 10) = ms / 600. For example, 60000 ms
                    // gives 100, 45000 ms gives 75 and 599 ms gives 0.
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                }
            }
            @Override
            public void onFinish() {
                // The whistle and the spoken name of the next exercise both default to on when the
                // preference has never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String openWeiter = ejercicioName;
                    ttsManager.initQueue(openWeiter);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity ends this activity together with the ones below it in the task
                // that share its affinity, so Back from the next exercise does not return to this
                // rest screen.
                finishAffinity();
            }
        }.start();

        // ----- cerrar rutina -----
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it. The countdown is paused so it cannot finish
                // and navigate away while the user decides.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // ----- compartir resultado -----
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The countdown is paused first, then a plain-text share chooser is opened.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent,"Share with"));

            }
        });

        // ----- continuar -----
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The resume cue is spoken here, including when onStart triggers this handler
                // through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String openWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(openWeiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The new timer starts from the last remaining time recorded by a tick, not from
                // the full 60 seconds.
                long duration2 = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled so that two timers never run together; otherwise
                    // both would update the views and both would open MainActivity10 when they
                    // finish.
                    countDownTimer.cancel();
                }
                // This body duplicates the first timer in onCreate, so any change to the ticking
                // or finishing logic must be made in both places.
                countDownTimer = new CountDownTimer(duration2,100){
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        }

                    }
                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String openWeiter = ejercicioName;
                            ttsManager.initQueue(openWeiter);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        // ----- pausar -----
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The timer is not cancelled here. Setting isPaused makes the next tick cancel it.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String openWeiter = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(openWeiter);
                }
            }
        });

        // ----- ejercicio anterior -----
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the timer on its next tick and keeps onStop from
                // scheduling an automatic resume.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String openWeiter = ejercicio0Name;
                    ttsManager.initQueue(openWeiter);
                }

                // Unlike the end of the countdown, this uses finish(), so only this activity is
                // closed before the previous exercise opens.
                Intent i = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // ----- ejercicio siguiente -----
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String openWeiter = ejercicioName;
                    ttsManager.initQueue(openWeiter);
                }

                // Skipping ahead opens the same screen as the countdown's end, but without the
                // whistle and with finish() instead of finishAffinity().
                Intent i = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // ----- Interstitial -----
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean isadLoaded = mInterstitialAd.isLoaded();
        // After each close a new ad is requested, so a later exit can show a freshly loaded one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Pause_10.this.requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    /**
     * PREF_FILE has the same name as the preference file opened by getPreferenceObject.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // ----- Mantener gif activo -----
    @Override
    protected void onStart() {
        // resumeOnStart is cleared before the simulated click, so that only a single resume
        // happens for each stop.
        super.onStart();
        // The GIF restarts here; a countdown paused by onStop resumes, one the user paused stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resume. One paused by the user, or
        // one whose screen is being left, stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here instead of waiting for the next tick, because
            // the activity is going into the background.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly. It opens the exit dialog and pauses the
        // countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Being an inner class gives the dialog access to the activity's flags, its interstitial and
     * finish(). Constructing it shows the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext){
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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

                    // Returns to the routine's own screen before this activity finishes.
                    startActivity(new Intent(getApplicationContext(),ClaseB_15Activity.class));

                    // Only a false monthlyId flag leads to the interstitial being shown. When the
                    // flag is true, the nested reads have no effect.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else{
                        mInterstitialAd.show();
                    }

                    // Marking the countdown canceled keeps the upcoming onStop from setting
                    // resumeOnStart.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Continuing only dismisses the dialog. The countdown remains paused until the
                    // screen's continue button is pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Requests made with the test device id get test ads on that device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Called only for users without the monthly flag. It loads the banner and attaches a listener
     * whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Create an ad request. Check your logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Listen to ad events.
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
        // Resume the bottom ad.
        if (mBottomBanner != null) {
            // The banner is paused, resumed and destroyed together with the activity's lifecycle.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the bottom ad.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the bottom ad.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
