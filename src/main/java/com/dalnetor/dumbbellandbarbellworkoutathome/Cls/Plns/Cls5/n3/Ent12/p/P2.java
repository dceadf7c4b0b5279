/*
 * Runs one timed exercise step: it shows the exercise title and a GIF read from assets, counts
 * down 40 seconds on a text view and a progress bar, then whistles and speaks per the "pito" and
 * "voz" preferences and opens M2. Pause, info, share, close and back set isPaused, so the running
 * CountDownTimer cancels itself on its next tick, and the continue button replaces it with a timer
 * built from timeRemaining. onStop and onStart share resumeOnStart to pause and resume a running
 * countdown. The bottom banner and interstitial show only when no subscription flag is stored as
 * true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.C5N3E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.DialogInfoClases5Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Exercise data set in onCreate: ejercicio0Name is spoken when going back to M1, and the other
     * four are handed to DetailActCls by the info row.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    /**
     * Separate preferences file that holds the subscription flags; the sound and voice switches
     * are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also sets the progress divisor, so changing it keeps the bar
     * scaled to the full run.
     */
    private int duration;
    /**
     * Set by every control that halts the countdown; a timer's tick that sees it cancels that
     * timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another step or closes the routine, so onStop does not arrange
     * a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, and cleared by onStart before it
     * resumes.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Mode 0 is MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so the ads stay on until a subscription is saved
     * as true.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so a read that follows sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked, so a rotation cannot recreate the activity and start a second
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // vertical
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInformacion = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInformacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isPaused makes the running timer cancel itself on its next tick, within about
                // 100 ms, while the dialog is shown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno12(P2.this);
            }
        });

        ejercicio0Name=getResources().getString(R.string.z11);
        ejercicioName =getResources().getString(R.string.z15);
        ejercicioDesc =getResources().getString(R.string.Desc_z15);
        ejercicioGif="z15.gif";
        ejercicioVideo="SzlE8B9SV6U";
        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened the exception is swallowed and the screen runs without an
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        
        final ImageView imgEjercicio1 = (ImageView) findViewById(R.id.ejer2);
        imgEjercicio1.setImageResource(R.drawable.ic_ejercicios);//image view in workout
        imgEjercicio1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        final ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_05);
        // Final copies so the anonymous listener below can read them.
        final String titu = ejercicioName;
        final String des =ejercicioDesc;
        final String g =ejercicioGif;
        final String v =ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailact = new Intent(P2.this, DetailActCls.class);
                detailact.putExtra("titulo",titu);
                detailact.putExtra("desc",des);
                detailact.putExtra("gif",g);
                detailact.putExtra("video",v);
                startActivity(detailact);
            }
        });

        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; only when all read false is an
        // ad loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
        
        TextView textViewpausa= (TextView) findViewById(R.id.textPausa);
        textViewpausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Set up here so the speech calls in the timer and button handlers have an engine to use.
        ttsManager.init(this);

        // 40 seconds gives 40000 ms; the int product is widened to long only after the multiply.
        long millis = duration*1000;

        countDownTimer = new CountDownTimer(millis, 100){

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration*10 = 400, so 40000 ms left gives 100, 20000 gives 50
                    // and 399 gives 0.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stopping here instead of skipping leaves timeRemaining at the last shown
                    // value, ready for the continue button.
                    cancel();
                }
            }
            public void onFinish() {
                // Both switches default to true when the user has never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String background = ejercicioName;
                    ttsManager.initQueue(background);
                }
                progressBar.setProgress(0);
                Intent ejercicio = new Intent(P2.this, M2.class);
                startActivity(ejercicio);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and those below it in the task with the same
                // affinity, so going back from M2 does not return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog first and then pausing still stops the timer, since it checks
                // isPaused on each tick.
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });

        ImageView buttoncontinue = (ImageView) findViewById(R.id.continuar);
        buttoncontinue.setOnClickListener(new View.OnClickListener(){
            // Starts a fresh timer from timeRemaining, after cancelling the paused one. The divisor
            // still uses the full duration, so the bar resumes at the same level it showed when
            // paused.
            public void onClick (View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String background = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(background);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Uses the value saved by the last unpaused tick; cancelling the old timer first
                // keeps two timers from ticking the display at once.
                long millis = timeRemaining;

                // resume the countdown from the remaining time
                if (countDownTimer != null) {
                    // On this path the old timer has usually cancelled itself already, so this
                    // call covers one that has not ticked since the pause.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100){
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
                    // Like the first timer, this finish follows the "pito" and "voz" preferences.
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String background = ejercicioName;
                            ttsManager.initQueue(background);
                        }
                        progressBar.setProgress(0);
                        Intent ejercicio = new Intent(P2.this, M2.class);
                        startActivity(ejercicio);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonpause = (ImageView) findViewById(R.id.pausa);
        buttonpause.setOnClickListener(new View.OnClickListener(){
            public void onClick (View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here; its next tick sees the flag and cancels itself,
                // leaving timeRemaining at the last shown value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String background = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(background);
                }
            }
        });

        ImageView buttonback = (ImageView) findViewById(R.id.left);
        buttonback.setOnClickListener(new View.OnClickListener(){
            public void onClick (View v) {
                // Both flags stop the current timer and keep onStop from arranging a resume once
                // the activity goes to the background.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String background = ejercicio0Name;
                    ttsManager.initQueue(background);
                }
                // back to the previous ejercicio
                Intent ejercicio = new Intent(P2.this, M1.class);
                startActivity(ejercicio);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonforward = (ImageView) findViewById(R.id.right);
        buttonforward.setOnClickListener(new View.OnClickListener(){
            public void onClick (View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String background = ejercicioName;
                    ttsManager.initQueue(background);
                }
                // skipping ejercicio
                Intent ejercicio = new Intent(P2.this, M2.class);
                startActivity(ejercicio);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The return value is not used, so this call has no effect on what follows.
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading the next ad as soon as one closes keeps one ready for the next exit.
                requestNewInterstitial();
            }
        });

        // The first load starts in onCreate, so an ad can be ready by the time the exit dialog is
        // used.
        requestNewInterstitial();

    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts here, and a countdown paused by onStop resumes. One the user paused
        // stays paused until the continue button is pressed.
        gifImageView.startAnimation();
        // performClick goes through the continue handler, so the resume also restarts the GIF and,
        // when voice is on, speaks the resume phrase.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; a paused or cancelled
        // one stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than through isPaused so no tick runs while the activity
            // is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // The system back key does not leave the screen directly; it pauses the countdown and asks
        // through the same dialog as the close button.
        new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the exit dialog as soon as it is constructed; the instance itself is not
     * kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling by tapping outside or pressing back only dismisses, so the countdown
            // stays paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity stack is cleared before the routine screen is started, so back
                    // from C5N3E12 does not lead into this workout.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E12.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    } else {
                        // The interstitial shows only when no subscription flag is true; if no ad
                        // has loaded yet, show() displays nothing.
                        mInterstitialAd.show();
                    }
                    // Keeps onStop from marking the countdown for resume while this activity
                    // finishes.
                    isCanceled = true;

                }

            });
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; isPaused stays true, so the user must press continue to
                    // restart the countdown.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called only when no subscription flag is set; the request includes the configured test
     * device id.
     */
    private void setUpBottomBanner() {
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
        // The banner view is looked up in onCreate; the null checks here and in onPause and
        // onDestroy cover a layout without it.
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

    /**
     * Each call starts a new load on the same InterstitialAd, replacing any ad it already holds.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
