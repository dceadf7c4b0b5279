/*
 * Runs one timed exercise screen of a workout: it shows the exercise name and an animated GIF
 * loaded from assets, then counts down 45 seconds on a text view and a progress bar. The shared
 * flags isPaused and isCanceled are read by each countdown tick, so every button only sets flags
 * and the running timer cancels itself on its next tick. The continue button rebuilds the timer
 * from timeRemaining, and onStop/onStart use the same button to pause and resume across visibility
 * changes. When time runs out, or on the arrow buttons, control moves to M6 or M5; a close dialog
 * can end the routine. Ads are shown only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.C5N1E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.DialogInfoClases5Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Keeps all timer state in fields because the anonymous timers and click listeners created in
 * onCreate share it with the lifecycle methods.
 */
public class P6 extends AppCompatActivity {

    /**
     * Name spoken by the left arrow button before it opens M5.
     */
    String ejercicio0Name;

    //this is put in the pref
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context is used, so the same file is read
     * from any activity.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that has never been saved, so a fresh install counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and blocks until the value is on disk.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it also scales the progress formula, so changing it keeps the
     * bar in a 0 to 100 range.
     */
    private int duration;
    /**
     * Set by any button that stops the countdown; the next tick of the running timer sees it and
     * cancels that timer.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving for another screen, so onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by a tick; the continue button restarts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it paused a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in each ad request built by this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Stopping the GIF and flagging a pause happen together in every handler that
                // leaves the screen idle, keeping the animation in step with the timer.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno11(P6.this);
            }
        });

        /**
         *
         * clase a repetir
         */
        ejercicio0Name = getResources().getString(R.string.z43);

        // These four values are copied into final locals below so the anonymous listener can pass
        // them to the detail screen.
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole into memory; if the asset cannot be opened the exception is
            // ignored and the view stays empty while the timer still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}


        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info_ejercicio = (LinearLayout) findViewById(R.id.info);
        info_ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(P6.this, DetailActCls.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", description);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });

        // Setup the bottom banner.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: if it is true the banner is hidden and never loaded,
        // otherwise an ad request is sent.
        boolean metropoliValue = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (metropoliValue) {
            mBottomBanner.setVisibility(View.GONE);

            boolean berlinoValue = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (berlinoValue) {
                mBottomBanner.setVisibility(View.GONE);

                boolean muenchenValue = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (muenchenValue) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        /**
         * Preparate
         */
        final TextView sn_pausa = (TextView) findViewById(R.id.textPausa);
        sn_pausa.setText(R.string.preparate);

        // Default preferences hold the "pito" whistle and "voz" voice switches, which default to
        // on when missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duration_string = "45";
        duration = Integer.parseInt(duration_string);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes its decreasing progress shrink from the opposite
        // side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 seconds become 45000 ms; the timer ticks every 100 ms.
        long rescanDuration = duration * 1000;
        countDownTimer = new CountDownTimer(rescanDuration, 100) {
            public void onTick(long millisUntilFinished) {

                // Canceling from inside the tick is how a pause takes effect, so a pause can lag
                // by up to one 100 ms tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 turns milliseconds into a percentage: 45000/450 =
                    // 100 at start, 22500/450 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            // Whistle and voice each follow their own preference, then the next screen opens with
            // no transition animation.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(P6.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P6.this, M6.class);
                P6.this.startActivity(intent);

                P6.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back navigation does not return to this step.
                P6.this.finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The dialog opens first; the pause flag then stops the timer on its next tick
                // while the user decides.
                new DialogCerrarRutina(P6.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown; it only resumes through the continue button or
                // onStart.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                share.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continua = (ImageView) findViewById(R.id.continuar);
        continua.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Continue speaks a cue, restarts the GIF and clears both flags before creating
                // the new timer, because a timer created while a flag is set would cancel itself
                // on its first tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long rescanDuration = timeRemaining;
                // Any old timer is canceled so two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but starting from the saved
                // remaining time, so the percentage still uses the full duration: 9000 ms left
                // shows 20.
                countDownTimer = new CountDownTimer(rescanDuration, 100) {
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

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(P6.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P6.this, M6.class);
                        P6.this.startActivity(intent);
                        P6.this.overridePendingTransition(0, 0);
                        P6.this.finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing leaves timeRemaining at its last tick value for the continue button.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Both flags are set so the running timer stops and onStop will not mark the step
                // for resuming.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // finish() here closes only this activity, unlike the timer's finishAffinity.
                Intent intent = new Intent(P6.this, M5.class);
                P6.this.startActivity(intent);
                P6.this.overridePendingTransition(0, 0);
                P6.this.finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Skipping forward goes to the same M6 screen the timer's finish reaches, but
                // speaks the name without a whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P6.this, M6.class);
                P6.this.startActivity(intent);
                P6.this.overridePendingTransition(0, 0);
                P6.this.finish();
            }
        });

        // Create an ad.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean isLoaded = mInterstitialAd.isLoaded();

        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            // Reloading after each close keeps an ad ready for the next show() call.
            @Override public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    /**
     * The GIF restarts on every start; the countdown resumes only if onStop paused it, by reusing
     * the continue button's handler.
     */
    @Override protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * A timer that was already paused or canceled is left alone so returning to the screen does
     * not restart it.
     */
    @Override protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is canceled directly because no tick arrives while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Building an instance creates and shows the dialog; the object itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog does not resume the timer; the user must press continue.
            dialog.setCancelable(true);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {

                    // Leaving closes this step's stack, opens C5N1E11 and, unless the monthly flag
                    // is true, shows the interstitial.
                    P6.this.finishAffinity();

                    Context context = getApplicationContext();
                    Intent intent = new Intent(context, C5N1E11.class);
                    startActivity(intent);

                    boolean metropoliValue = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (metropoliValue) {
                        boolean berlinoValue = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (berlinoValue) {
                            boolean muenchenValue = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (muenchenValue) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the step canceled so onStop does not set it up to resume.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Back shows the same close dialog as the close button instead of leaving at once, and pauses
     * the timer.
     */
    @Override public void onBackPressed() {
        new DialogCerrarRutina(P6.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a new request each time, since a loaded interstitial is used up once shown.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner once; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        //Create ad request.

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        //Begin loading your ad.
        mBottomBanner.loadAd(adRequest);

        //Set the AdListener.
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {
            }

            @Override public void onAdClosed() {
            }
        });
    }

    /**
     * The banner is paused, resumed and destroyed with the activity, and the null checks cover any
     * call before it is looked up.
     */
    @Override public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
