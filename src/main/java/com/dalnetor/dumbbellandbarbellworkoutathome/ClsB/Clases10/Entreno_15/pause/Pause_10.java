/*
 * Runs a ten-second countdown screen that shows one entry's title and asset GIF, a bottom ad
 * banner for non-subscribers, and a preloaded interstitial. The timer callbacks, the buttons and
 * the lifecycle methods share the isPaused, isCanceled and timeRemaining fields. Pausing only sets
 * a flag, which the next tick obeys by cancelling the timer, and resuming builds a fresh timer
 * from the last remaining time. When a timer finishes, it can call playWhistle and pass the title
 * to the TTS manager, depending on two preferences, then opens MainActivity10 and calls
 * finishAffinity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the private preferences file holding subscription flags; the two helpers below
     * repeat the literal, so both must change together.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Countdown length in seconds; it also scales the progress value computed in each tick.
     */
    private int duration;
    /**
     * ejercicio0Name goes to the TTS manager when the left arrow returns to MainActivity9;
     * ejercicioName is the title shown here and is used on the way forward.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    /**
     * Every tick checks isPaused and isCanceled, and either one makes the running timer cancel
     * itself. isCanceled marks a screen that is being left, while the continue button can clear
     * isPaused. timeRemaining holds the milliseconds left at the last tick that ran, and it
     * becomes the length of the next timer built on resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Default preferences, read for the "pito" and "voz" switches; this is a separate store from
     * MyPrfDB.
     */
    private SharedPreferences sharedPref;

    /**
     * Mode 0 is MODE_PRIVATE; the file is fetched from the application context on each call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0).edit();
    }

    /**
     * Returns false for any product id that was never saved, so a fresh install counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and blocks until the file is written, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);
        this.ejercicio0Name = getResources().getString(R.string.man_m7_18);
        this.ejercicioName = getResources().getString(R.string.man_m7_15);
        this.ejercicioDesc = getResources().getString(R.string.Desc_man_m7_15);
        this.ejercicioGif = "man_m7_15.gif";
        this.ejercicioVideo = "WjL79fO2YF4";
        // Final copies for the listeners and timers below, which capture them; both timers use
        // titulo when they finish.
        final String titulo = this.ejercicioName;
        final String desc = this.ejercicioDesc;
        final String gif = this.ejercicioGif;
        final String video = this.ejercicioVideo;
        TextView text = (TextView) findViewById(R.id.titulo);
        text.setText(this.ejercicioName);
        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A failed asset read is ignored and leaves the view without animation, while the rest of
        // the screen still sets up.
        try {
            byte[] ab = IOUtils.toByteArray(getAssets().open(this.ejercicioGif));
            this.gifImageView.setBytes(ab);
            this.gifImageView.startAnimation();
        } catch (IOException e) {
        }
        ImageView image = (ImageView) findViewById(R.id.ejer10);
        image.setImageResource(R.drawable.ic_ejercicios);
        image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image2 = (ImageView) findViewById(R.id.image);
        image2.setImageResource(R.drawable.clases_b_04);
        // Opening the detail screen marks the countdown paused, so its next tick cancels the
        // timer. onStop then sees isPaused already set and leaves resumeOnStart false, so on
        // return the countdown restarts only through the continue button.
        LinearLayout linearLayoutInfo = (LinearLayout) findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pause_10.this.gifImageView.stopAnimation();
                Pause_10.this.isPaused = true;
                Intent i = new Intent(Pause_10.this, (Class<?>) DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                Pause_10.this.startActivity(i);
            }
        });
        this.mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner loads. When it is set, the banner is
        // hidden (8 is View.GONE) and the nested checks only repeat that. When it is unset, an ad
        // is requested whatever the other flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            this.mBottomBanner.setVisibility(8);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                this.mBottomBanner.setVisibility(8);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    this.mBottomBanner.setVisibility(8);
                }
            }
        } else {
            setUpBottomBanner();
        }
        TextView text2 = (TextView) findViewById(R.id.textPausa);
        text2.setText(R.string.preparate);
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String dur = "10";
        // duration is 10, so timeMillis below is 10 * 1000 = 10000 ms.
        this.duration = Integer.parseInt("10");
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it mirrored, so it shrinks from the opposite side
        // as progress falls.
        this.progressBar.setRotation(180.0f);
        this.textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is set up before the timer starts, since onFinish and the buttons pass
        // text to it.
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);
        long timeMillis = Integer.parseInt(dur) * 1000;
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Like the info area, the info dialog pauses the countdown and offers no resume path of
        // its own.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pause_10.this.gifImageView.stopAnimation();
                Pause_10.this.isPaused = true;
                new DialogInfoSuperSet(Pause_10.this);
            }
        });
        // The timer is built with a 100 ms tick interval and started at once. It is kept in
        // countDownTimer so onStop and the continue button can cancel it.
        countDownTimer = new CountDownTimer(timeMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works through this check: the tick that sees a flag cancels the timer
                // and leaves timeRemaining at the previous tick's value.
                if (!Pause_10.this.isPaused && !Pause_10.this.isCanceled) {
                    // Integer division truncates the seconds, so 4500 ms shows "4".
                    String leftTime = String.valueOf(millisUntilFinished / 1000);
                    Pause_10.this.textView.setText(leftTime);
                    // With duration 10 the divisor is 100, so 10000 ms gives progress 100 and 5300
                    // ms gives 53; the value falls toward 0 as time runs out.
                    int progress = (int) (millisUntilFinished / (Pause_10.this.duration * 10));
                    Pause_10.this.progressBar.setProgress(progress);
                    Pause_10.this.timeRemaining = millisUntilFinished;
                    return;
                }
                cancel();
            }

            @Override
            public void onFinish() {
                // Both switches count as on when they were never set.
                if (Pause_10.this.sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_10.this.getApplicationContext());
                }
                if (Pause_10.this.sharedPref.getBoolean("voz", true)) {
                    Pause_10.this.ttsManager.initQueue(titulo);
                }
                Pause_10.this.progressBar.setProgress(0);
                Intent i = new Intent(Pause_10.this, (Class<?>) MainActivity10.class);
                Pause_10.this.startActivity(i);
                Pause_10.this.overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so the next screen starts without them behind it.
                Pause_10.this.finishAffinity();
            }
        }.start();
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pause_10 pause_10 = Pause_10.this;
                // The exit dialog is shown and the countdown paused; if that dialog is only
                // dismissed, the user must tap continue to resume.
                new DialogCerrarRutina(Pause_10.this);
                Pause_10.this.gifImageView.stopAnimation();
                Pause_10.this.isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pause_10.this.gifImageView.stopAnimation();
                Pause_10.this.isPaused = true;
                // Sharing also pauses the countdown. If the chooser hides this screen, onStop will
                // not schedule a resume, because isPaused is already set.
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                Pause_10.this.startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming always builds a new timer, after the previous one is cancelled.
                if (Pause_10.this.sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = Pause_10.this.getResources().getString(R.string.sn_weiter);
                    Pause_10.this.ttsManager.initQueue(sn_weiter);
                }
                Pause_10.this.gifImageView.startAnimation();
                Pause_10.this.isPaused = false;
                Pause_10.this.isCanceled = false;
                // Read before the old timer is cancelled; it holds the value from the last tick
                // that ran while unpaused.
                long timeMillis2 = Pause_10.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the first one's tick and finish handling, so any change made
                // there must be made here too.
                countDownTimer = new CountDownTimer(timeMillis2, 100L) {
                    @Override
                    public void onTick(long millisUntilFinished2) {
                        if (!Pause_10.this.isPaused && !Pause_10.this.isCanceled) {
                            String leftTime = String.valueOf(millisUntilFinished2 / 1000);
                            Pause_10.this.textView.setText(leftTime);
                            int progress = (int) (millisUntilFinished2 / (Pause_10.this.duration * 10));
                            Pause_10.this.progressBar.setProgress(progress);
                            Pause_10.this.timeRemaining = millisUntilFinished2;
                            return;
                        }
                        cancel();
                    }

                    @Override
                    public void onFinish() {
                        if (Pause_10.this.sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_10.this.getApplicationContext());
                        }
                        if (Pause_10.this.sharedPref.getBoolean("voz", true)) {
                            Pause_10.this.ttsManager.initQueue(titulo);
                        }
                        Pause_10.this.progressBar.setProgress(0);
                        Intent i = new Intent(Pause_10.this, (Class<?>) MainActivity10.class);
                        Pause_10.this.startActivity(i);
                        Pause_10.this.overridePendingTransition(0, 0);
                        Pause_10.this.finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag and stops the GIF; the timer cancels itself on its next
                // tick, about 100 ms later.
                Pause_10.this.gifImageView.stopAnimation();
                Pause_10.this.isPaused = true;
                if (Pause_10.this.sharedPref.getBoolean("voz", true)) {
                    String sn_pause = Pause_10.this.getResources().getString(R.string.sn_pause);
                    Pause_10.this.ttsManager.initQueue(sn_pause);
                }
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused keeps the old timer from updating views
                // while this activity finishes. finish() here closes only this screen, unlike the
                // finishAffinity call in onFinish.
                Pause_10.this.isPaused = true;
                Pause_10.this.isCanceled = true;
                if (Pause_10.this.sharedPref.getBoolean("voz", true)) {
                    Pause_10.this.ttsManager.initQueue(Pause_10.this.ejercicio0Name);
                }
                Intent i = new Intent(Pause_10.this, (Class<?>) MainActivity9.class);
                Pause_10.this.startActivity(i);
                Pause_10.this.overridePendingTransition(0, 0);
                Pause_10.this.finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pause_10.this.isPaused = true;
                Pause_10.this.isCanceled = true;
                if (Pause_10.this.sharedPref.getBoolean("voz", true)) {
                    Pause_10.this.ttsManager.initQueue(Pause_10.this.ejercicioName);
                }
                Intent i = new Intent(Pause_10.this, (Class<?>) MainActivity10.class);
                Pause_10.this.startActivity(i);
                Pause_10.this.overridePendingTransition(0, 0);
                Pause_10.this.finish();
            }
        });
        this.mInterstitialAd = new InterstitialAd(getApplicationContext());
        this.mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        this.mInterstitialAd.isLoaded();
        // Each time the interstitial is closed a new one is requested, so one is loading or ready
        // for the next exit.
        this.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Pause_10.this.requestNewInterstitial();
            }
        });
        // The first load starts here, before the exit dialog can call show().
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs on first launch, when resumeOnStart is still false, so then only the
        // animation starts.
        this.gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's listener, so it builds a new timer from
            // timeRemaining and may pass the resume prompt to the TTS manager.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The countdown is stopped here only if it was running. A screen the user already paused
        // stays paused on return, and a cancelled one is not revived.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        this.gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it shows the exit dialog and pauses the
        // countdown.
        new DialogCerrarRutina(this);
        this.gifImageView.stopAnimation();
        this.isPaused = true;
    }

    /**
     * Like DialogInfoSuperSet, constructing this class shows the dialog. As an inner class, it
     * reaches the activity's fields to stop the countdown and finish the activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button sair = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // Closing or choosing to continue only dismisses the dialog; isPaused stays set, so
            // the countdown stays stopped until the screen's continue button is tapped.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            sair.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The routine screen is started first. The interstitial is then shown only
                    // when the monthly flag is unset, and the dialog is then dismissed and this
                    // activity finished.
                    Pause_10.this.startActivity(new Intent(Pause_10.this.getApplicationContext(), (Class<?>) Clase10ActivityEntreno15.class));
                    if (Pause_10.this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (Pause_10.this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            Pause_10.this.getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        Pause_10.this.mInterstitialAd.show();
                    }
                    // Setting isCanceled stops the countdown from ticking again once the user has
                    // left.
                    Pause_10.this.isCanceled = true;
                    dialog.dismiss();
                    // finish() resolves to the enclosing activity's method, since this holder
                    // class declares none.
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

    private void requestNewInterstitial() {
        // Every request names DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        this.mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        this.mBottomBanner.loadAd(adRequest);
        this.mBottomBanner.setAdListener(new AdListener() {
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
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy, each time only if the field is non-null.
        AdView adView = this.mBottomBanner;
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AdView adView = this.mBottomBanner;
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdView adView = this.mBottomBanner;
        if (adView != null) {
            adView.destroy();
        }
    }
}
