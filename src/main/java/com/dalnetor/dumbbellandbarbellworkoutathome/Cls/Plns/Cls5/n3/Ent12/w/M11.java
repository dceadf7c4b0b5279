/*
 * Runs one timed exercise screen of a workout routine. The screen shows an animated GIF from the
 * assets, a 40-second countdown with a text readout and a progress bar, and optional spoken cues
 * and a whistle, each switched by the default preferences. The `isPaused` and `isCanceled` flags
 * are shared by every button, the lifecycle callbacks and the timers: buttons only set these
 * flags, and the running timer cancels itself on its next tick. When the countdown ends, or the
 * right arrow is pressed, the screen opens `P12`; the left arrow opens `P11`. Banner and
 * interstitial ads load unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.C5N3E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.DialogInfoClases5Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each navigation path finishes this activity right after starting the next one, so only one
 * exercise screen stays on the back stack.
 */
public class M11  extends AppCompatActivity {
    /**
     * Default preferences hold the user's "voz" (spoken cues) and "pito" (whistle) switches, and
     * both default to true when unset. Subscription flags are kept apart, in `PREF_FILE`.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Length of the exercise in seconds. The millisecond timer and the progress formula both
     * derive from it.
     */
    private int duration;
    private GifImageView gifImageView;
    String ejercicioName;  String ejercicioDesc;   String ejercicioGif;   String ejercicioVideo;    String ejercicioNext;
    /**
     * Set by any button that leaves or halts the exercise. The running timer reads this flag on
     * each tick and cancels itself.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, as of the last tick that ran while not paused. The continue button
     * rebuilds the timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in `onStop` only when a running countdown was halted by the activity leaving the screen.
     * `onStart` then resumes the countdown automatically.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to every ad request as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the item was never stored, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String itemId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // `commit()` writes synchronously and blocks until the flag is on disk.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed portrait orientation, so the activity is not recreated on rotation and no timer
        // state is lost.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {public void onClick(View v)
            { gifImageView.stopAnimation(); isPaused = true;  new DialogInfoClases5Nivel3Entreno12(M11.this);     }
        });
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z55);


        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty
        // while the rest of the screen still works.
        try { byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes); gifImageView.startAnimation(); } catch (IOException ignored) { }


        // Final copies let the anonymous click listener capture the current exercise data.
        final String titu =ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView ejercicio = (ImageView) findViewById(R.id.ejer11);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {public void onClick(View view)
            { gifImageView.stopAnimation(); isPaused = true;
                Intent intent = new Intent(M11.this, DetailActCls.class );
                intent.putExtra("titulo", titu);  intent.putExtra("desc", des); intent.putExtra("gif", g); intent.putExtra("video", v);
                startActivity(intent);      }
        });

        sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);

        // The value is parsed from a string, so `duration` is 40 seconds.
        String durationString = "40";
        duration = Integer.parseInt(durationString);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is gone, and
        // otherwise an ad is loaded. The nested checks leave the same result either way.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {setUpBottomBanner();}

        ImageView contiuar = (ImageView) findViewById(R.id.continuar);
        contiuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the old timer first keeps two timers from ticking against the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is needed because a cancelled timer is not reused. It resumes from
                // `timeRemaining`, ticking every 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) { cancel();
                        } else {textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: with `duration` 40 and 20000 ms left, 20000 / 400 = 50, so
                            // the bar shows 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {onCountdownFinish();}
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // `ttsManager` is assigned later in `onCreate`, but click listeners only run
                    // after `onCreate` returns, so it is set by then.
                    ttsManager.initQueue(text); }

            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text); }
                // The timer is not cancelled here; it notices `isPaused` and stops on its next
                // tick, at most about 100 ms later.
                isPaused = true; }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so that the timer cancels itself before the activity is
                // replaced.
                isPaused = true; isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text + ejercicioName); }

                Intent intent = new Intent(M11.this, P11.class );
                startActivity(intent);
                // A zero transition makes the move to the neighbouring exercise screen instant.
                M11.this.overridePendingTransition( 0, 0);
                finish();  }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true; isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text + ejercicioNext); }

                Intent intent = new Intent(M11.this, P12.class );
                startActivity(intent);
                M11.this.overridePendingTransition(0, 0);
                finish(); }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Shows a confirm-exit dialog and halts the timer and GIF while the dialog is open.
        buttonClose.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {new M11.DialogCerrarRutina(M11.this); gifImageView.stopAnimation(); isPaused = true;
        } }); ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation(); isPaused = true; Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));          } });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so the shrinking progress value drains the bar
        // from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The manager must be initialized before any listener or the countdown finish can queue
        // speech.
        ttsManager = new TTSManager(); ttsManager.init(this);


        // First countdown, starting at the full `duration` (40 × 1000 = 40000 ms) as soon as the
        // screen is created.
        countDownTimer = new CountDownTimer(duration*1000, 100) {
            public void onTick(long millisUntilFinished) {
                // The timer stops itself here once a button sets isPaused or isCanceled.
                if (isPaused || isCanceled) {cancel();
                } else {textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {onCountdownFinish();}

        };
        countDownTimer.start();

        // The interstitial is created here and loaded immediately, so it can already be shown when
        // the user quits through the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {requestNewInterstitial();
            }
        });
        requestNewInterstitial();



    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

        // The flag is cleared before the click is replayed, so the resume happens once per stop.
        // Replaying the click also speaks the continue cue when "voz" is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is halted and marked for resume. A countdown the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed()
    {
        // Back does not leave directly; it opens the confirm-exit dialog and halts the exercise.
        new M11.DialogCerrarRutina(this);
        gifImageView.stopAnimation(); isPaused = true;
    }

    private void onCountdownFinish() {
        // Sets the bar to 0 because the last tick can arrive before the timer reaches zero.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext()); }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            ttsManager.initQueue(text + ejercicioNext);
        }
        // Finishing moves to `P12`, the same target as the right arrow.
        Intent intent = new Intent(this, P12.class );
        startActivity(intent);
        M11.this.overridePendingTransition( 0, 0);
        finish();    }
    private void setUpBottomBanner(){
        // Builds an ad request with `DEVICE_ID` as a test device and loads it into the bottom
        // banner.
        final AdRequest mBottomBannerAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(mBottomBannerAdRequest);
        mBottomBanner.setAdListener(new AdListener(){

            @Override
            public void onAdClosed() {super.onAdClosed();}

            @Override
            public void onAdLoaded() {super.onAdLoaded();}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover the banner field being unset. The banner is paused, resumed and
        // destroyed along with the activity.
        if (null != mBottomBanner) {mBottomBanner.resume();}
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner) {mBottomBanner.pause();}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mBottomBanner) {mBottomBanner.destroy();}
    }

    private InterstitialAd mInterstitialAd;
    /**
     * Called at creation and after each close, so the interstitial is reloaded with a new request
     * each time.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest2);

    }


    /**
     * Builds and shows the dialog from its constructor. Callers create an instance only for that
     * side effect.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be cancelled by tapping outside or pressing back. Doing so leaves
            // `isPaused` true, so the user must press continue to restart the timer.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button cerrar = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Clears the whole task, then starts the routine overview screen `C5N3E12`.
                    M11.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E12.class));
                    // The interstitial is shown only when the monthly flag is false. When that
                    // flag is true, the nested checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                            }
                        }
                    }
                    else {mInterstitialAd.show();}
                    // `isCanceled` keeps a resumed timer from continuing while the activity is
                    // being torn down.
                    isCanceled = true;
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                // Dismissing only closes the dialog. The exercise stays paused until the continue
                // button is pressed.
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }

    }
}
