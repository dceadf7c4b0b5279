/*
 * Runs a 60-second rest countdown between two exercises, with an animated GIF read from assets, a
 * progress bar and buttons to pause, resume, skip, share, exit or read details. onCreate builds
 * the screen and starts the first timer, whose ticks update the seconds text, the progress bar and
 * timeRemaining. Every control stops a running timer only by setting isPaused or isCanceled, and
 * the next tick reads them. Resume builds a new timer from timeRemaining. onStop and onStart use
 * resumeOnStart to pause while hidden and continue on return. Subscription flags in a private
 * preference file decide whether the banner loads and whether the interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.Clase10ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Every ad request built here, banner and interstitial, registers this value as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Holds the subscription flags. These are separate from the default preferences read into
     * sharedPref, which hold the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A flag that was never stored reads as false, so such a user is treated as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes to disk before returning; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = getResources().getString(R.string.man_m1_1);
        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";


        TextView tituloView = (TextView) findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {

            // Reads the whole GIF asset into memory for the view. If the asset can't be opened,
            // the catch leaves the view with no bytes and setup carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView ejercicios = (ImageView) findViewById(R.id.ejer4);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        // Copies of the fields kept as final locals so the anonymous listener below can capture
        // them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout information = (LinearLayout) findViewById(R.id.info);
        information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stopping here means the timer cancels on its next tick. When the user comes
                // back, onStop has seen isPaused set, so there is no automatic resume and the user
                // must press continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent;
                intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner. An ad is requested only when
        // all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Both "pito" (whistle) and "voz" (speech) default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 60 seconds, so timeLong below is 60000 ms.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn reversed while its value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The same manager speaks every cue on this screen: resume, pause, skip and the next
        // exercise name.
        ttsManager.init(this);

        long timeLong = duration * 1000;

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Only pauses before showing the info dialog. Nothing restarts the timer when that
                // dialog closes.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoWeider(Pause_4.this);

            }

        });

        // The pause and exit paths stop it through isPaused or isCanceled; it cancels itself on the
        // first tick that sees either flag, within about 100 ms.
        countDownTimer = new CountDownTimer(timeLong, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining time to 0 to 100. At 60000 ms z is 60000/600 = 100, at
                    // 30000 ms it is 50. The text shows whole seconds, so 59999 ms displays 59.
                    int z = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(z);
                    // Resume restarts from this saved value, so a pause loses at most one tick
                    // interval.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // The last tick can arrive up to 100 ms before the end and leave a small nonzero
                // value, so the bar is cleared here.
                progressBar.setProgress(0);

                Intent i;
                i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also closes activities beneath this one in the task, so pressing
                // back from the next exercise doesn't return to this rest screen.
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The dialog's continue and close buttons only dismiss it and leave isPaused set,
                // so the countdown stays stopped until the user presses resume.
                new DialogCerrarRutina(Pause_4.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }

        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Sharing pauses the countdown first, so the rest time doesn't run out while the
                // chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }

        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);

        buttonContinuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled so that two timers can't both tick and both call
                // onFinish. If the countdown was never paused, pressing this simply restarts it
                // from the last saved remaining time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts only the remaining time, but progress still divides by the full duration.
                // Resuming at 30000 ms therefore shows 50 and carries on down from there.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int z = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(z);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {

                        // Like the first timer's finish, this path follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent i;
                        i = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }

        });

        ImageView buttonPausar = (ImageView) findViewById(R.id.pausa);

        buttonPausar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag stops the timer, and the cancel happens on its next tick;
                // timeRemaining keeps the last value for resume.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }

        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Setting isCanceled as well as isPaused keeps onStop from setting resumeOnStart
                // while this screen is leaving.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent i;
                i = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Unlike onFinish, this uses finish(), so only this activity closes.
                finish();

            }

        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                isPaused = true;
                // Skips the rest of the countdown: it does the same navigation as onFinish, but
                // without the whistle, and closes with finish() rather than finishAffinity().
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent i;
                i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }

        });

        // Reloads after each close so that an ad is ready for the next exit. The first load is
        // requested at the end of onCreate.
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

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler. That rebuilds the timer from
            // timeRemaining and says the resume phrase if speech is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only while the countdown is actually running. If the user had paused, or the screen
        // is exiting, it stays as it is on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly rather than waiting for a tick, so no tick or finish runs while the
            // screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly: it opens the exit dialog and pauses the countdown. Leaving
        // happens only through the dialog's exit button.
        new DialogCerrarRutina(Pause_4.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is set after loadAd and both callbacks are empty, so it has no effect on
        // loading.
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

    /**
     * Builds and shows its dialog entirely in the constructor. Callers just write new and keep no
     * reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it and the countdown stays paused.
            dialog.setCancelable(true);
            // The window background is made transparent, so only the dialog layout's own
            // background is visible.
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

                    // The next screen is started before the interstitial is shown and before
                    // finish(), so the ad appears on top of it.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno12.class));
                    // Only non-subscribers get the interstitial
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mInterstitialAd.show();
                    }
                    // Set before finish() so that onStop, which runs as the activity stops,
                    // doesn't set resumeOnStart or cancel the timer a second time.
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner. The null check guards against a layout
        // without the banner view.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the banner when the activity ends. Its pause and resume above follow the same
        // lifecycle.
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

}
