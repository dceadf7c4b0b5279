/*
 * Runs one timed exercise screen: it plays the exercise GIF from assets, counts down 45 seconds
 * with a progress bar and a seconds label, and can speak cues through TTSManager. Two shared
 * flags, isPaused and isCanceled, control every countdown timer; any handler that sets one makes
 * the running timer cancel itself on its next tick. The continue button, and onStart after a stop,
 * start a fresh timer from timeRemaining. When a timer finishes, or the user taps next or
 * previous, the screen starts P4 or P3 and finishes itself. Banner and interstitial ads are loaded
 * unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.C5N3E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.DialogInfoClases5Nivel3Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {
    private GifImageView gifImageView;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicioNext;

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Read by every onTick. Once either flag is true, the next tick cancels its timer, so pausing
     * never calls cancel() directly.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. The continue button
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it. A countdown the
     * user paused stays paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Name of the preferences file that holds the subscription flags. It is separate from the
     * default preferences held in sharedPref.
     */
    public static final String PREF_FILE   = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;
    private int duration;


    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, which counts as not subscribed, so ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String value_key) {
        return getPreferenceObject().getBoolean(value_key, false);
    }
    /**
     * commit() writes synchronously on the calling thread, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String value_key, boolean new_value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(value_key, new_value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and marks the countdown paused. The timer itself stops on its next
                // tick.
                M3.this.gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is built for the constructor's side effects and is not kept.
                DialogInfoClases5Nivel3Entreno9 alertDialog = new DialogInfoClases5Nivel3Entreno9(M3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // Asset file name, read into bytes below and also passed to the detail screen.
        ejercicioGif = "z78.gif";
        // Passed unchanged to DetailActCls as the "video" extra.
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        // The shared layout has more exercise slots than this screen uses, so slots 11 to 15 are
        // hidden.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView textViewtitulo = findViewById(R.id.titulo);
        textViewtitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the screen works without an
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        // The anonymous listener below reads these final copies.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imageView3 = findViewById(R.id.ejer3);
        imageView3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                M3.this.gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" (spoken cues) and "pito" (whistle) switches. Both
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds. It feeds both the millisecond total and the progress
        // divisor.
        duration = Integer.parseInt("45");




        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // from shared preference , get subscribe info.
        // based on it, hide the bottom banner or load ads
        if ( getSubscribeItemValueFromPref(SubsActivity.monthlyId) ) {
            mBottomBanner.setVisibility(View.GONE);
            if ( getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ) {
                mBottomBanner.setVisibility(View.GONE);
                if ( getSubscribeItemValueFromPref(SubsActivity.yearlyId) ) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // load ads
            setUpBottomBanner();
        }

        ImageView continuarEjercicio = findViewById(R.id.continuar);
        continuarEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                M3.this.gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last value a running tick recorded. The previous timer is
                // cancelled and a fresh one started.
                long duration4Countdown = M3.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, so timeRemaining is at most about 100 ms stale when a pause
                // lands.
                countDownTimer = new CountDownTimer(duration4Countdown, 100) {
                    public void onTick(long millisUntilFinished) {
                        if ( !isPaused && !isCanceled ) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration*10 scales remaining milliseconds to 0..100. For
                            // 45 s, 45000/450 = 100 at the start, 22500/450 = 50 halfway, and 0 at
                            // the end.
                            int progress = (int) (millisUntilFinished / (duration * 10L));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Reached on the first tick after a pause, skip or exit. The label and
                            // progress bar keep their last values.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The cue is spoken only when "voz" is on or unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String dialogo = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(dialogo);
                }
            }
        });

        ImageView pausaEjercicio = findViewById(R.id.pausa);
        pausaEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                M3.this.gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String dialogo = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(dialogo);
                }
                // Only the flag is set here. The running timer notices it on its next tick and
                // cancels itself.
                isPaused = true;
            }
        });

        ImageView prev = findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel on its next tick instead of
                // finishing and opening P4 after this screen has moved to P3.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String dialogo = getResources().getString(R.string.pausa);
                    dialogo += ejercicioName;
                    ttsManager.initQueue(dialogo);
                }
                Intent intent = new Intent(M3.this, P3.class);
                M3.this.startActivity(intent);
                // Zero animations make the move between exercises instant. finish() keeps this
                // screen off the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String dialogo = getResources().getString(R.string.pausa);
                    dialogo += ejercicioNext;
                    ttsManager.initQueue(dialogo);
                }
                Intent intent = new Intent(M3.this, P4.class);
                M3.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog. It is created before the pause flag
                // is set, but the timer still stops on its next tick.
                DialogCerrarRutina alertDialog = new DialogCerrarRutina(M3.this);
                M3.this.gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                M3.this.gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // The chooser lets the user pick the app that receives the plain-text store link.
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains from the opposite end as progress
        // falls toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        // Must run before any listener can fire, because the pause, continue, skip and finish
        // paths all call ttsManager.initQueue.
        ttsManager.init(M3.this);

        // 45 * 1000 = 45000 ms for the first run.
        long duration4Countdown = duration * 1000;
        // The first countdown starts as soon as the screen is created. It uses the same tick and
        // finish logic as the continue button's timer.
        countDownTimer = new CountDownTimer(duration4Countdown, 100) {
            public void onTick(long millisUntilFinished) {
                if ( !isPaused && !isCanceled ) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10L));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            // Requests a fresh interstitial after each one closes, so a later show() has an ad
            // ready.
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even when the countdown is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which clears both flags, restarts from
            // timeRemaining and speaks the resume cue if voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is cancelled and marked for resume. A paused or cancelled one
        // is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly. It opens the exit dialog
        // and pauses instead.
        DialogCerrarRutina alertDialog = new DialogCerrarRutina(M3.this);
        M3.this.gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by whichever timer reaches zero. It resets the bar, plays the whistle and the spoken
     * cue, then opens P4 with no transition and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays when "pito" is on or unset.
        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(this.getApplicationContext());

        if (sharedPref.getBoolean("voz", true)) {
            String dialogo = getResources().getString(R.string.pausa);
            dialogo += ejercicioNext;
            ttsManager.initQueue(dialogo);
        }

        Intent intent = new Intent(this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // set up request for new bottom banner Ad
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // call AdView.loadAd() to load a new ad
        mBottomBanner.loadAd(adRequest);
        // Set the AdListener support to get notified of results of load ad process
        // with listener methods such as onAdLoaded(), onAdClosed() and onAdOpened().
        // use the methods to help detect if the ad is loaded successfully or not
        mBottomBanner.setAdListener(new AdListener(){
            public void onAdClosed() {

            }
            public void onAdLoaded() {

            }
        });
    }

    /**
     * Passes the activity lifecycle to the banner. The null check guards the case where
     * findViewById did not find the view.
     */
    public void onResume() {
        super.onResume();
        if ( mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if ( mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if ( mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once at creation and again after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Confirms leaving the routine. The constructor inflates the layout, wires the three buttons
     * and shows the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing Back dismisses it, the same as the close and
            // continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button exit = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // Dismissing leaves isPaused true, so the countdown stays stopped until the user taps
            // continue.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This screen is finished at the end. Setting isCanceled below stops its
                    // countdown so it cannot advance to P4 behind the new screen.
                    Intent intent = new Intent(getApplicationContext(), C5N3E9.class);
                    startActivity(intent);

                    // The interstitial is shown only when the monthly flag is false. The nested
                    // reads of the other flags have no effect.
                    if ( getSubscribeItemValueFromPref(SubsActivity.monthlyId) ) {
                        if ( getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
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
