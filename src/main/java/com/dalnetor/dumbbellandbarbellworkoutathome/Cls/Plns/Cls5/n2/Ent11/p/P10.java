/*
 * Runs one timed exercise of the session: it shows the exercise title and GIF, counts down 40
 * seconds on a text label and a rotated progress bar, then plays a whistle and/or speaks by
 * preference and opens M10, finishing itself and the activities beneath it. Every tick reads the
 * shared flags isPaused and isCanceled and cancels its own timer when either is set. Pause, info,
 * share, close and back set isPaused, and the continue button replaces the timer with a new one
 * built from timeRemaining. The left and right buttons skip to M9 or M10. onStop and onStart pause
 * and resume a running countdown through resumeOnStart. Subscription flags in a private preference
 * file decide whether ads load.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.C5N2E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.DialogInfoClases5Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The countdown state lives in fields shared by the timers, the click handlers and the lifecycle
 * methods, all on the main thread.
 */
public class P10 extends AppCompatActivity {

    /**
     * Each call makes a new Editor, so a put and its commit must be chained on the same object, as
     * saveSubscribeItemValueToPref does.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, MODE_PRIVATE);
    }

    /**
     * A key that was never written reads as false, so a fresh install counts as unsubscribed and
     * ads are loaded.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit writes synchronously on the calling thread; its boolean result is dropped here.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    /**
     * This private file holds only the subscription flags; the sound settings "pito" and "voz"
     * come from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * ejercicio0Name is spoken when moving back to M9, and ejercicioName is spoken when moving on
     * to M10, whether by finishing or by skipping.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Seconds in the countdown; it also scales the progress value in every onTick.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    /**
     * Any interruption sets isPaused, but only skipping or exiting sets isCanceled. Either flag
     * makes the next tick cancel its timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left at the last tick that ran, and is the start value for the timer
     * built by continue; it stays 0 until a tick records a value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced each time continue is pressed, so it always points to the newest timer.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupts a countdown that was running, so onStart resumes only those.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        // Opening the info dialog pauses the countdown at its next tick, and closing the dialog
        // does not resume it: the user has to press continue.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno11(P10.this);
            }
        });

        // z64 names the previous exercise and z65 this one; the GIF name and video id are passed
        // on unchanged to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z64);
        ejercicioName = getResources().getString(R.string.z65);
        ejercicioDesc = getResources().getString(R.string.Desc_z65);
        ejercicioGif = "z65.gif";
        ejercicioVideo = "BCW8kgr8D9c";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        {
            titulo.setText(ejercicioName);
        }
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        {
            // If the asset cannot be read the GIF stays blank, and the timer and buttons still
            // work.
            try {
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {

            }
        }

        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        {
            ejer10.setImageResource(R.drawable.ic_ejercicios);
            // SRC_IN keeps the icon's alpha shape and replaces its colours with the red resource
            // colour.
            ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        }
        ImageView image = (ImageView) findViewById(R.id.image);
        {
            image.setImageResource(R.drawable.clases_05);
        }
        // These locals fix the values the info handler sends at the moment the listener is built.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        {
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // The four values are sent under the keys "titulo", "desc", "gif" and "video",
                    // and the countdown stays paused while the detail screen is open.
                    Intent intent = new Intent(P10.this, DetailActCls.class);
                    intent.putExtra("titulo", titu);
                    intent.putExtra("desc", des);
                    intent.putExtra("gif", g);
                    intent.putExtra("video", v);
                    startActivity(intent);
                }
            });
        }
        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other flags hold, and when it is false an ad is loaded even if the biyearly or yearly
        // flag is set.
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        {
            textPausa.setText(R.string.preparate);
        }

        //gestion sonidos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsing the literal gives a 40-second duration, which matches the "40" the info dialog
        // shows for each row.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it shrink toward the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The multiplication is done in int and then widened, so 40 gives 40000 ms.
        long milliSeconds = duration * 1000;

        // Ticks come every 100 ms, which keeps both pause latency and the display lag to about one
        // interval.
        countDownTimer = new CountDownTimer(milliSeconds, 100) {

            public void onTick(long millisUntilFinished) {
                // The timer checks the flags itself and cancels on the first tick after one is
                // set, so pausing needs no direct call to the timer.
                if ((!isPaused) && (!isCanceled)) {
                    // Integer division rounds down, so 39999 ms left shows "39".
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));

                    // The divisor is duration*10, which is 400 here, so the value is a percentage
                    // of the full 40 s: 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int t = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(t);

                    // Saved on every tick so that continue can restart from this exact point.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            public void onFinish() {
                // Both the whistle and the voice default to on when the preference has never been
                // set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);

                // The next exercise opens with no transition animation, and finishAffinity
                // finishes this activity and those beneath it in the task, so back cannot return
                // to this countdown.
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                P10.this.overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        {
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The close dialog opens before the flags are set, but both happen in the same
                    // click on the main thread, so the timer is paused before its next tick either
                    // way.
                    new DialogCerrarRutina(P10.this);

                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });
        }
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        {
            buttonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sharing pauses the countdown like every other interruption, and it stays
                    // paused after returning until continue is pressed.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share with"));
                }
            });
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        {
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The spoken cue comes first, then the GIF restarts and both flags are cleared
                    // so the new timer's ticks run.
                    if (sharedPref.getBoolean("voz", true)) {
                        String continuar = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(continuar);
                    }

                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;

                    long milliSeconds = timeRemaining;
                    // The old timer is cancelled first so that two timers never update the same
                    // views. Example: paused at 23450 ms, the new timer runs 23450 ms and the bar
                    // resumes at 58 (23450/400 = 58.6, rounded down).
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(milliSeconds, 100) {

                        public void onTick(long millisUntilFinished) {

                            if ((!isPaused) && (!isCanceled)) {
                                textView.setText(String.valueOf((millisUntilFinished / 1000)));

                                // Dividing by the full duration, not by the remaining time, lets
                                // the bar continue from where it stopped instead of jumping back
                                // to 100.
                                int t = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(t);

                                timeRemaining = millisUntilFinished;
                            } else {
                                cancel();
                            }

                        }

                        // Finishing works just as it does for the first timer: sounds by
                        // preference, then M10, then finishAffinity.
                        public void onFinish() {
                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String ejercicio = ejercicioName;
                                ttsManager.initQueue(ejercicio);
                            }

                            progressBar.setProgress(0);

                            Intent intent = new Intent(P10.this, M10.class);
                            startActivity(intent);
                            P10.this.overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    }.start();
                }
            });
        }

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        {
            pausa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only the flag is set; the running timer stops at its next tick, and
                    // timeRemaining keeps the value from the last tick that ran.
                    gifImageView.stopAnimation();
                    isPaused = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        String landapausa = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(landapausa);
                    }
                }
            });
        }

        ImageView left = (ImageView) findViewById(R.id.left);
        {
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Both flags are set so the old timer cannot run onFinish and open M10 after
                    // this screen leaves; finish() closes only this activity, unlike onFinish's
                    // finishAffinity.
                    isPaused = true;
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        String ejercicio0 = ejercicio0Name;
                        ttsManager.initQueue(ejercicio0);
                    }

                    Intent intent = new Intent(P10.this, M9.class);
                    startActivity(intent);
                    P10.this.overridePendingTransition(0, 0);
                    finish();
                }
            });
        }

        ImageView right = (ImageView) findViewById(R.id.right);
        {
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Skipping forward speaks the current exercise name and goes to M10, just as a
                    // finished countdown does, without waiting for the timer.
                    isPaused = true;
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        String ejercicio = ejercicioName;
                        ttsManager.initQueue(ejercicio);
                    }

                    Intent intent = new Intent(P10.this, M10.class);
                    startActivity(intent);
                    P10.this.overridePendingTransition(0, 0);
                    finish();
                }
            });
        }

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The result of isLoaded is not used here; the ad is loaded by requestNewInterstitial
        // below.
        mInterstitialAd.isLoaded();

        // Loading a new ad each time one is closed keeps an ad ready for the next show.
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

        // The animation restarts here, and a countdown paused by onStop resumes; a countdown the
        // user paused before leaving stays paused until the continue button is pressed.
        gifImageView.startAnimation();
        // Resuming goes through the continue button's handler with performClick, so resume logic
        // lives in one place, including its spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is paused here, so one the user paused stays paused
        // when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once rather than waiting for its next tick.
            countDownTimer.cancel();
        }

        // The animation stops here too. A running countdown was paused above, so it cannot open M10
        // in the background.
        gifImageView.stopAnimation();
    }

    /**
     * A non-static inner class, so its handlers call this activity's startActivity and
     * finishAffinity and set its flags directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View v) {

                    // Closing or choosing continue in this dialog only dismisses it; the countdown
                    // stays paused until the screen's own continue button is pressed.
                    dialog.dismiss();

                }

            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View v) {
                    // Exiting finishes this activity and those beneath it, then opens C5N2E11. The
                    // interstitial is shown only when the monthly flag is false, and isCanceled
                    // stops any timer that is still pending.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E11.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                }

            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View v) {

                    dialog.dismiss();

                }

            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen: it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Each request registers the same fixed test device id before loading the ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The banner is loaded before its listener is attached, and both callbacks are empty.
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

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    /**
     * Forwarding the activity's lifecycle lets the banner pause and resume its own work with the
     * screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
