/*
 * Runs one timed exercise screen: it shows the exercise's animated GIF and title, counts down 40
 * seconds on a text label and a reversed progress bar, and then opens P10 automatically. Pause,
 * continue, previous (P9), next (P10), info, detail, share and close controls all work through two
 * shared flags, isPaused and isCanceled, which every running timer reads on each tick. A paused
 * timer cancels itself, and continue builds a fresh timer from the last remaining time it
 * recorded. Spoken cues and a whistle depend on default-preference switches, while the banner and
 * interstitial ads depend on subscription flags kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.Clase6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.DialogInfoClases6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    /**
     * Default preferences holding the "voz" (speech) and "pito" (whistle) switches; both read as
     * true when unset.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created near the end of onCreate, after the click listeners are registered, and used by
     * every handler that speaks.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that halts the exercise; a running timer seeing it true cancels itself
     * at its next tick.
     */
    private boolean isPaused = false;
    /**
     * Marks that the exercise was left for another screen, so ticks stop even if isPaused were
     * cleared.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while unpaused; continue restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was still running, so that onStart resumes it
     * automatically.
     */
    private boolean resumeOnStart = false;
    /**
     * Total length in seconds; also scales the progress value computed on each tick.
     */
    private int duration;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Separate preference file holding the subscription flags, distinct from the default
     * preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An item id that was never stored counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean isSubscribed) {
        getPreferenceEditObject().putBoolean(itemId, isSubscribed).commit();
    }

    /**
     * Exercise data filled in onCreate; ejercicioNext names the following exercise and is spoken
     * when moving to P10.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked, so rotation does not recreate the activity and restart the 40-second
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView mInfoClases = findViewById(R.id.buttonInfoClases);
        mInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the info dialog freezes the animation and sets isPaused, so the running
                // timer stops at its next tick; only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel2Entreno12 mDialogInfoClases = new DialogInfoClases6Nivel2Entreno12(M9.this);
            }
        });

        //Datos
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z64);

        //icono
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        //titulo
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // read a GIF from the assets
        try {
            // The GIF is read whole from assets into memory; if it cannot be read, the view is
            // left without an animation and the screen works otherwise.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        //DESC
        final String titu = ejercicioName;
        // These final copies exist so the anonymous click listener below can capture them.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imageEjercicio = findViewById(R.id.ejer9);
        imageEjercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ejercicio = (LinearLayout) findViewById(R.id.info);
        ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(M9.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds; the timer runs for duration * 1000 ms.
        duration = Integer.parseInt("40");


        //Subscribe
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; only when it is false is the
        // banner loaded through setUpBottomBanner.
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


        // Continue resumes from timeRemaining instead of the full duration, so a pause keeps the
        // elapsed time.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling any existing timer first means two timers never tick against the same
                // view at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            String time = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(time);
                            // With duration 40 the divisor is 400, so 40000 ms left gives 100,
                            // 20000 ms gives 50, and 0 gives 0. The bar is rotated 180 degrees, so
                            // it empties in reverse.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled flag stops this timer; timeRemaining keeps the
                            // value from the last unpaused tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        // Pause does not cancel the timer itself; it only sets the flag and lets the next tick,
        // within 100 ms, cancel it.
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;

            }
        });

        // The previous button marks the exercise as cancelled before leaving, so the old timer can
        // no longer call onCountdownFinish and open P10 behind the new screen.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(M9.this, P9.class);
                startActivity(i);
                // Passing 0, 0 removes the transition animation, so consecutive exercise screens
                // swap in place; finish() keeps them off the back stack.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // The next button goes to the same P10 screen that finishing the countdown opens, so it
        // skips the remaining time.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(M9.this, P10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The close dialog shows itself from its constructor; the countdown is paused
                // while it is open.
                DialogCerrarRutina mDialogCerrarRutina = new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned 180 degrees so that its shrinking value runs in the opposite
        // direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The speech engine is set up before the first timer starts, because a finishing countdown
        // may speak.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms; this int product is widened to long only after multiplication.
        long millisInFuture = duration * 1000;
        // Its tick body matches the continue button's timer: both write timeRemaining and cancel
        // on the same flags.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    String time = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(time);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };


        // The countdown starts right away in onCreate; onStart does not start it a second time
        // unless resumeOnStart is set.
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, another is requested, so a loaded ad is ready for
        // the next exit.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        };
        mInterstitialAd.setAdListener(adListener);
        requestNewInterstitial();

    }


    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click runs, and the simulated tap on continue rebuilds
        // the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is remembered for resuming; one the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it pauses and asks through the close dialog.
     */
    @Override
    public void onBackPressed() {

        DialogCerrarRutina mDialogCerrarRutina = new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called from either timer's onFinish; it plays the cues, then replaces this screen with P10
     * without animation.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // The whistle plays unless the "pito" switch is set to false; a missing switch counts as
        // on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(text);
        }

        Intent i = new Intent(M9.this, P10.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The request registers DEVICE_ID as a test device with the ads library; the listener's
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adBuilder = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adBuilder);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

            }

        });
    }

    /**
     * The null checks cover the lifecycle callbacks when the banner view was not found; each one
     * passes the matching lifecycle step to the banner.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mBottomBanner) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Loads, or reloads, the interstitial shown when the user exits from the close dialog.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * An inner class, so its buttons can call the activity's finishAffinity, startActivity and
     * flags directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed with back or an outside tap, which leaves the
            // exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // Both the close icon and the continue button only dismiss the dialog; neither
            // restarts the countdown.
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // finishAffinity closes this activity and those below it in the same task,
                    // then the plan's overview screen is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno12.class));
                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marking the exercise cancelled keeps a leftover timer from calling
                    // onCountdownFinish and opening P10.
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

}
