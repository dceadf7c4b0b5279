/*
 * Runs one timed exercise screen of a workout. It shows the exercise name and an animated GIF,
 * counts down 35 seconds with a rotated progress bar and a seconds label, and then moves to the
 * next screen, P12. Pausing works through the shared isPaused and isCanceled flags, which make the
 * running timer cancel itself on its next tick, while timeRemaining keeps the last ticked value so
 * the continue button can start a fresh timer from there. Voice prompts and the closing whistle
 * are each gated by a switch in the default preferences, and subscription flags in a separate
 * preference file decide which ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.w;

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
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.C4N1E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.DialogInfoClases4Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {

    /**
     * Exercise length in seconds, set once in onCreate; both countdown timers and the progress
     * formula read it.
     */
    private int duration;
    /**
     * Set by every control that stops the exercise; the running timer checks it on each tick and
     * cancels itself, so a pause takes effect on the next 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left by an arrow or the exit dialog; like isPaused it stops the
     * timer on the next tick, and onStop reads it so that no resume is scheduled.
     */
    private boolean isCanceled = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Milliseconds left as of the last tick that updated the display, which continue restarts
     * from; it stays 0 until that first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so onStart can restart it; onStart clears it
     * before doing so.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Filled in onCreate: ejercicioName and ejercicioNext feed the title and voice prompts, and
     * the rest are passed to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Private file holding the subscription flags, kept apart from the default preferences that
     * hold the voz and pito switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();

    }

    //Switch Pref Methods
    public boolean getSubscribeItemValueFromPref(String itemID) {
        // A key that was never saved reads as false, so that item counts as not subscribed.
        return getPreferenceObject().getBoolean(itemID, false);
    }

    public void saveSubscribeItemValueToPref(String itemID, boolean value) {
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(itemID, value).commit();
    }

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lock portrait orientation
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //INFO
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets isPaused so the countdown halts on its next tick while the info
        // dialog is up; only the continue button restarts it.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno1(M11.this);
            }
        });

        // The exercise shown here and the name of the one after it are fixed in code; only the
        // texts come from string resources.
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z55);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_04);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Animated Image
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GIF view; if the asset can't be opened,
            // the view is left without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Final copies so the click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer1 = (ImageView) findViewById(R.id.ejer11);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ll = (LinearLayout) findViewById(R.id.info);
        ll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M11.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        // Default preferences hold the voz and pito switches; every read below defaults them to
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(M11.this);


        // Gives 35 seconds, so the first timer below runs 35 * 1000 = 35 000 ms.
        this.duration = Integer.parseInt("35");


        // Bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Monthly
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // With the monthly flag true the banner is hidden; otherwise setUpBottomBanner loads
            // it.
            mBottomBanner.setVisibility(View.GONE);

            //Biyearly
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                //Yearly
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Fill bottom ad
            setUpBottomBanner();
        }


        // Continuar Button
        ImageView buttoncontinuar = (ImageView) findViewById(R.id.continuar);
        buttoncontinuar.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Both flags are cleared before the new timer exists, because its first tick would
                // otherwise see them and cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restart from the last value saved by a tick. The old timer is cancelled first, so
                // only the new one runs.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds left, truncated: 34 999 ms shows 34.
                            textView.setText("" + millisUntilFinished / 1000);
                            // Remaining time in hundredths of the full length, millis / (35 * 10):
                            // 35 000 ms gives 100, 17 500 ms gives 50, and the value falls toward
                            // 0.
                            int progress = (int) (millisUntilFinished / (M11.this.duration * 10));

                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Same end step as the first timer, so a resumed countdown also advances
                        // to P12.
                        onCountdownFinish();
                    }
                }.start();


                // The spoken prompt is queued only when voz is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }

            }
        });

        // Pausa Button
        ImageView buttonpausa = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag; the timer cancels itself on its next tick, and timeRemaining keeps
        // the value continue will restart from.
        buttonpausa.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }
                isPaused = true;

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        // Sets both flags so the timer stops before the screen is replaced, announces the current
        // exercise name, then opens P11 and finishes this screen.
        left.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(tts + nombre);
                }

                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                // Passing 0, 0 right after startActivity turns off the switch animation, so
                // screens swap in place.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // Mirrors the left arrow but opens P12 and announces the next exercise, matching what
        // happens when the countdown ends.
        right.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(tts + nombre);
                }

                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses; dismissing that dialog leaves isPaused set, so the
        // countdown stays stopped until continue is pressed.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Share
        ImageView shareCerrar = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then sends the store link as plain text through a system chooser.
        shareCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Get the ProgressBar from the view
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation mirrors the bar, so as progress drops from 100 it shrinks toward the
        // opposite end.
        progressBar.setRotation(180f);


        // Get references to TextView
        textView = (TextView) findViewById(R.id.timer);


        // Created before onCreate returns, so it exists before any click, since every voice prompt
        // calls ttsManager.initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(M11.this);


        // Countdown timer, ticking every 100 ms
        long remaining = this.duration * 1000;
        // First run of the countdown, ticking every 100 ms from the full 35 000 ms.
        countDownTimer = new CountDownTimer(remaining, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (M11.this.duration * 10));

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                onCountdownFinish();
            }
        }.start();


        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new load, so one can be ready for a later exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load happens at creation, so an ad may be ready when the exit dialog's leave
        // button calls show.
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop stops the animation, so it is restarted on every start.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler, which restarts from timeRemaining and
            // queues its voice prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption; one the user had paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {

        // Back does not leave directly; it shows the same exit dialog as the close button and
        // pauses.
        new DialogCerrarRutina(M11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog entirely in its constructor, so callers create it only for
     * that effect.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context mContext) {

            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses it, with the same result as the close
            // icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView ImageCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button ButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button ButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            ImageCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ButtonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // finishAffinity closes this screen and the activities below it with the same
                    // affinity before C4N1E1 is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N1E1.class));
                    //Ads

                    //Monthly
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        //Biyearly
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            //Yearly
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is false.
                        mInterstitialAd.show();
                    }

                    // If a tick still arrives it cancels the timer, and onStop will schedule no
                    // resume.
                    isCanceled = true;
                }
            });
            ButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Shared end step for both timers: it clears the bar, plays the whistle if pito is on,
     * announces the next exercise if voz is on, then replaces this screen with P12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String tts = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(tts + nombre);
        }

        Intent intent = new Intent(M11.this, P12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //BANNER
    private void setUpBottomBanner() {
        // addTestDevice marks requests coming from the device with this ID as test requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        //ad listner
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
        // The banner view exists even when hidden for subscribers, so it is resumed, paused and
        // destroyed in either case.
        super.onResume();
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

    private void requestNewInterstitial() {
        // A fresh request each time; called once from onCreate and again after every interstitial
        // close.
        AdRequest adRequest = new AdRequest.Builder().
                addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }
}
