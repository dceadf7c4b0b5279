/*
 * Shows a 60-second rest countdown with the exercise's title, animation and controls, then opens
 * MainActivity12 when time runs out. A CountDownTimer ticks every 100 ms, updating the seconds
 * text and progress bar and recording timeRemaining. The isPaused and isCanceled flags are set by
 * the pause, info, share, close, back and navigation handlers, and they make the next tick cancel
 * the timer. The continuar handler builds a new timer from timeRemaining, and onStop and onStart
 * use resumeOnStart to stop a running countdown while hidden and resume it afterwards. Sound and
 * speech cues depend on "pito" and "voz" in the default preferences, while subscription flags in a
 * private preference file decide whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.pause;

import android.app.Activity;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.Clase4ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Keeps all countdown state in fields so that the click handlers, the lifecycle callbacks and both
 * timer instances share one view of whether the rest period is running.
 */
public class Pause_12 extends AppCompatActivity  {

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Rest length in seconds, set to 60 in onCreate; both the millisecond total and the progress
     * divisor are derived from it.
     */
    private int duration;

    /**
     * Passed to the banner request through addTestDevice; requestNewInterstitial passes the same
     * value written out literally.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    // Shared Preferences references
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
    }

    /**
     * Both preference helpers open the private file named by PREF_FILE, which is separate from the
     * default preferences read into sharedPref for the sound and voice options.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences
                (PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Returns false when the key was never stored, so a device with no saved subscription flags is
     * treated as not subscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String productKey) {
        return getPreferenceObject().getBoolean(productKey, false);
    }

    /**
     * commit writes synchronously and returns a success flag, which is ignored here.
     */
    public void saveSubscribeItemValueToPref(String productKey, boolean value) {
        getPreferenceEditObject().putBoolean(productKey, value).commit();
    }

    /**
     * ejercicio0Name and ejercicioName are read from the same string resource in onCreate, so the
     * left and right buttons speak the same text.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    /**
     * Set by every handler that interrupts or leaves the countdown; a running timer sees it on its
     * next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned; together with isPaused it also stops onStop from arranging
     * an automatic resume. continuar clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick. Example: paused at 23 400 ms, continuar
     * starts the new timer from 23 400.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = getResources().getString(R.string.barra_m7_12);
        ejercicioName = getResources().getString(R.string.barra_m7_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_12);
        ejercicioGif = "barra_m7_12.gif";
        ejercicioVideo = "5pr-9FUZFX0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read from assets into a byte array; if the asset cannot be opened the view
        // stays empty and the countdown still starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ic_ejercicios = findViewById(R.id.ejer12);
        ic_ejercicios.setImageResource(R.drawable.ic_ejercicios);
        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN keeps the icon's shape and alpha but replaces its colours with the red resource
        // colour.
        ic_ejercicios.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        // Final copies so the anonymous listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing here makes the running timer cancel on its next tick. Since isPaused is
                // already true when onStop runs, returning from the detail screen does not resume
                // automatically; the user must tap continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detailActivity = new Intent(Pause_12.this, DetailActCls.class);
                detailActivity.putExtra("titulo", titulo1);
                detailActivity.putExtra("desc", desc);
                detailActivity.putExtra("gif", gif);
                detailActivity.putExtra("video", video);
                startActivity(detailActivity);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the other two flags hold, and when it is false the banner is loaded.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 60 seconds, so millisInFuture below becomes 60 000.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation reverses the direction in which the bar fills.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created before the timer starts so that onFinish and the handlers can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_12.this);

        final long millisInFuture = duration * 1000;

        ImageView info_rutina = findViewById(R.id.buttonInfoClases);
        info_rutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // isPaused is set before the dialog is built, so the countdown stops while it is
                // open.
                isPaused = true;

                DialogInfoWeider cc =
                        new DialogInfoWeider((Activity) Pause_12.this);
            }
        });

        // Ticks every 100 ms. A pause is not immediate: the timer keeps running until its next
        // tick sees a flag and calls cancel, so up to one tick can pass first.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates: 59 950 ms shows 59, and the final second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 600, so progress is 100 at 60 000 ms, 50 at 30 000 ms and
                    // falls toward 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Recorded only on unpaused ticks, which gives continuar its restart point.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both cue preferences default to true, so the whistle and the spoken name play
                // unless the user turned them off.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejcName = ejercicioName;
                    ttsManager.initQueue(ejcName);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so MainActivity12 is left without them underneath.
                finishAffinity();
            }
        }.start();


        ImageView closeButton = findViewById(R.id.buttonClose);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only pauses. Dismissing it, or pressing its continue button, leaves
                // the countdown stopped until continuar is tapped.
                DialogCerrarRutina cc =
                        new DialogCerrarRutina((Activity) Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView shareButton = findViewById(R.id.buttonShare);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before opening the chooser keeps the countdown from finishing while the
                // share sheet covers the screen.
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Continuar
        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Every tap restarts the countdown, even while it is already running: any old
                // timer is cancelled and a new one starts from timeRemaining.
                if (sharedPref.getBoolean("voz", true)) {
                    String snWiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(snWiter);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;

                long remainingTime = timeRemaining;

                // Resume the countdown from the time left when it was paused
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. Progress still divides by
                // duration * 10, so the bar continues from where it stopped: 23 400 ms gives 39.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejcName = ejercicioName;
                            ttsManager.initQueue(ejcName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not cancel the timer directly. The flag stops it on its next tick, and
                // timeRemaining keeps the last shown value for continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String snPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(snPausa);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer stops and onStop does not schedule a
                // resume once this activity is hidden.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName2 = ejercicio0Name;
                    ttsManager.initQueue(ejercicioName2);
                }
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so only this screen is removed from the
                // back stack.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName1 = ejercicioName;
                    ttsManager.initQueue(ejercicioName1);
                }
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is loaded here so it can be shown from the exit dialog's leave button.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each close requests a new ad, so one is being loaded again for the next show call.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }
    /**
     * Also runs on first start, when resumeOnStart is false and only the animation restarts. After
     * an interruption it replays a continuar tap, which also speaks the resume cue when voz is on.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that is still running is paused and marked for resume; one the user had
     * already paused stays paused when the activity returns.
     */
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
     * Back does not leave directly. It pauses and asks through the same dialog as the close
     * button.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina cc =
                new DialogCerrarRutina((Activity) Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed. It uses the outer
     * activity's preferences, interstitial and flags, so it only works as an inner class of this
     * activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside dismisses it just as buttonCerrar does, leaving
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar=(ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir   =(Button)dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar   =(Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the level screen first; the interstitial is then shown only when the
                    // monthly flag is false, the same rule the banner follows.
                    startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_1.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // Call for Interstitial Ad
                        mInterstitialAd.show();
                    }

                    // Marks the countdown abandoned before finish, so the onStop that follows
                    // finds it stopped and does not arrange a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    /**
     * Called from onCreate only when the monthly flag is false. The listener is attached after
     * loadAd, and its callbacks take no action.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    //we should call ad's pause() & resume() methods in corresponding activity methods so that it would know when to refresh ad
    @Override
    public void onResume() {
        super.onResume();
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pausing the banner here pairs with the resume call in onResume, so the ad does not
        // refresh while the activity is not in front.
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // The null check matters because these callbacks can run after a failed layout lookup;
        // destroy releases the banner when the activity ends.
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
