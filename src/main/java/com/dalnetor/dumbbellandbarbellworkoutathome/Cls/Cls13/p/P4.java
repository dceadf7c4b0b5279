/*
 * Runs one timed exercise screen in a class-13 workout: it shows the exercise's title and looping
 * GIF, counts down 40 seconds with a text readout and a progress bar, and then moves on to the
 * next exercise screen. The pause, continue, skip, close, share and info controls, plus the stop
 * and start lifecycle callbacks, all steer the countdown through two shared flags (isPaused,
 * isCanceled) and the last remaining time. Subscription flags stored in preferences decide whether
 * the bottom banner is loaded and whether an interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.Cl13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.DialogInfoClases13NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name spoken when the user steps back to the previous exercise with the left button.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioName;
    String ejercicioVideo;
    String ejercicioGif;

    /**
     * Speaks exercise names and pause/continue phrases, but only when the "voz" preference is true
     * (it defaults to true).
     */
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    private TextView textView;

    private ProgressBar progressBar;

    /**
     * Countdown length in seconds, also used to scale the progress bar.
     */
    private int duration;

    /**
     * Setting this does not stop the timer at once: the running timer checks it on its next tick
     * (every 100 ms) and cancels itself.
     */
    private boolean isPaused = false;

    /**
     * Set when the screen is being left, so any live timer cancels itself on its next tick and
     * cannot start another screen.
     */
    private boolean isCanceled = false;

    /**
     * Last tick value in milliseconds; the continue button restarts a fresh timer from here.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart can resume it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    /**
     * Stores a subscription flag with commit(), which writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemId,
                                             boolean value) {
        getPreferenceEditObject().putBoolean(subscribeItemId, value)
                .commit();
    }

    /**
     * Opens the PREF_FILE preferences in mode 0 (private) through the application context, so
     * every call reads the same file.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    private SharedPreferences getPreferenceObject() {
        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
        return pref;
    }

    /**
     * Returns false when the item was never stored, so a fresh install is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemId) {
        return getPreferenceObject().getBoolean(subscribeItemId, false);
    }


    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks portrait so a rotation does not recreate the activity and restart the countdown.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z42);
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";

        TextView ejerNombre = (TextView) findViewById(R.id.titulo);
        ejerNombre.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Loads the GIF bytes from assets; if the file can't be opened the view just stays empty.
        try {
            byte[] bytes = IOUtils.toByteArray (getAssets().open (ejercicioGif));
            gifImageView.setBytes (bytes);
            gifImageView.startAnimation ();
        } catch (IOException ignored) {
        }

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageFoto = (ImageView) findViewById(R.id.image);
        imageFoto.setImageResource(R.drawable.clases_13);

        // Final copies so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before leaving for the detail screen stops the countdown while the user
                // reads.
                isPaused = true;
                Intent myIntent = new Intent(P4.this, DetailActCls.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }

        });

        //  Setup bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden, and when it is
        // false the banner ad is loaded whatever the biyearly and yearly flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }

        else {
            setUpBottomBanner ();
        }

        // This local view shadows the timer field of the same name; the field is assigned further
        // down from R.id.timer.
        TextView textView = (TextView) findViewById(R.id.textPausa);
        textView.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String timing = "40";

        // Duration 40 gives a countdown of 40 * 1000 = 40000 ms.
        duration = Integer.parseInt(timing);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        this.textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long time = duration * 1000;

        ImageView infoBtn = findViewById(R.id.buttonInfoClases);
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases13NoEquip(P4.this);
            }
        });

        // Ticks every 100 ms; each tick either cancels on the shared flags or updates the display
        // and remembers the remaining time.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds rounded down, e.g. 39999 ms shows "39".
                    P4.this.textView.setText(String.valueOf(l/1000));
                    // Dividing by duration * 10 maps the remaining time onto 0..100: with duration
                    // 40, 20000 ms gives 20000 / 400 = 50 and 40000 ms gives 100, so the bar
                    // shrinks as time runs out.
                    int progressValue = (int) (l / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // Whistle and voice each default to on when the preference has never been set.
                boolean shouldPlayWhistle = sharedPref.getBoolean("pito", true);
                if(shouldPlayWhistle){
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean shouldVoice = sharedPref.getBoolean("voz", true);
                if(shouldVoice){
                    String line = ejercicioName;

                    ttsManager.initQueue(line);
                }

                progressBar.setProgress(0);
                // At the end the next exercise screen opens with no transition, and finishAffinity
                // closes this activity together with the ones below it in the task.
                Intent myIntent = new Intent(P4.this, M4.class);
                P4.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor; the timer is paused while
                // it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then hands a plain-text share to the system chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        // Resumes from timeRemaining by cancelling any old timer and starting a new one with the
        // same tick and finish logic as the first timer; onStart also reaches this path through
        // performClick.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean shouldVoice = sharedPref.getBoolean("voz", true);
                if(shouldVoice){
                    String line = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(line);
                }
                gifImageView.startAnimation();
                // Both flags are cleared so the new timer's ticks are not cancelled at once.
                isPaused = false;
                isCanceled = false;
                long time = timeRemaining;

                // Cancelling the previous timer first keeps two timers from ticking and finishing
                // at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            P4.this.textView.setText(String.valueOf(l/1000));
                            int progressValue = (int) (l / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        boolean shouldPlayWhistle = sharedPref.getBoolean("pito", true);
                        if(shouldPlayWhistle){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String line = ejercicioName;
                            ttsManager.initQueue(line);
                        }
                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(P4.this, M4.class);
                        P4.this.startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only stops the GIF and sets the flag; the timer cancels itself on its next
                // tick, and timeRemaining keeps the value the continue button resumes from.
                gifImageView.stopAnimation();
                isPaused = true;
                boolean shouldVoice = sharedPref.getBoolean("voz", true);
                if(shouldVoice){
                    String line = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(line);
                }
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels on its next tick instead of
                // firing onFinish and opening the next screen as well.
                isPaused = true;
                isCanceled = true;
                boolean shouldVoice = sharedPref.getBoolean("voz", true);
                if(shouldVoice){
                    String line = ejercicio0Name;
                    ttsManager.initQueue(line);
                }
                // Goes back to the previous exercise screen and finishes only this activity,
                // unlike onFinish, which uses finishAffinity.
                Intent myIntent = new Intent(P4.this, M3.class);
                P4.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips ahead to the same next screen that onFinish opens, after cancelling the
                // countdown through the flags.
                isPaused = true;
                isCanceled = true;
                boolean shouldVoice = sharedPref.getBoolean("voz", true);
                if(shouldVoice){
                    String line = ejercicioName;
                    ttsManager.initQueue(line);
                }
                Intent myIntent = new Intent(P4.this, M4.class);
                P4.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Interstitial ad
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
        // Restarts the GIF on every start, including the first one, where resumeOnStart is still
        // false.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener, so the continue phrase is also
            // spoken when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; one that the user paused
        // or cancelled stays stopped after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close-routine dialog and pauses instead of leaving the screen directly.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the routine; the "close" and "continue" buttons only dismiss
     * it, so the countdown stays paused until the screen's continue button is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it in the same way as the
            // close button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button Salir = dialog.findViewById(R.id.buttonSalir);
            Button Continuar = dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit opens the class screen, shows the interstitial only when the monthly
                    // flag is false, then cancels the countdown and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Cl13Act.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }

                    }

                    else {
                        mInterstitialAd.show();
                    }
                    // Marks the screen as canceled so a timer that is still ticking cannot finish
                    // and open the next exercise.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads the next interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner with the same test-device request; the listener callbacks are left
     * empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice (DEVICE_ID).build ();
        mBottomBanner.loadAd (adRequest);
        mBottomBanner.setAdListener (new AdListener () {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Forwards lifecycle events to the banner; the null check covers a call before onCreate has
     * assigned it.
     */
    @Override
    public void onResume() {
        super.onResume ();
        if (mBottomBanner != null) {
            mBottomBanner.resume ();
        }
    }


    @Override
    public void onPause() {
        super.onPause ();
        if (mBottomBanner != null) {
            mBottomBanner.pause ();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy ();
        if (mBottomBanner != null) {
            mBottomBanner.destroy ();
        }
    }

}
