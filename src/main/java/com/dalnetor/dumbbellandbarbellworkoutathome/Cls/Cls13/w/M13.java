/*
 * Runs one timed exercise screen: it loads an animated GIF from the assets, counts down 40 seconds
 * with a seconds readout and a progress bar, and when the count ends it plays a whistle and a
 * voice cue, then moves on to P14. The pause, continue, back, next, share and dialog controls all
 * work through the shared isPaused, isCanceled and timeRemaining fields. Once either flag is set,
 * the running timer cancels itself on its next tick, and continue builds a fresh timer from the
 * last remaining time it recorded. onStop halts a running countdown and sets resumeOnStart, so
 * onStart replays the continue click. Subscription flags in the "MyPrfDB" preferences decide the
 * banner and the exit interstitial, and the default preferences hold the voice and whistle
 * switches.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.Cl13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.DialogInfoClases13NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {

    private TTSManager ttsManager = null;

    /**
     * Set by every control that covers or leaves the exercise, so the live timer's next onTick
     * cancels it instead of updating the views.
     */
    private boolean isPaused = false;
    /**
     * Set when the exercise is left through back, next or exit; only the continue handler clears
     * it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, as recorded by the last live onTick; continue restarts the countdown from
     * this value instead of the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart resumes only a timer
     * the user had not paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Exercise length in seconds; it also scales the progress value.
     */
    private int duration;

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken when the screen advances through next or at the end
     * of the countdown.
     */
    String ejercicioNext;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Test device id added to both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Holds the subscription flags, separate from the default preferences that hold the voice and
     * whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;

    // Shared preferences file that stores the subscription flags.
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Get the SharedPreferences editor that can be used for editing the values.
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String data) {
        // A flag that was never stored reads as false, so that user counts as not subscribed.
        return getPreferenceObject().getBoolean(data, false);
    }

    public void saveSubscribeItemValueToPref(String data, boolean value) {
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(data, value).commit();
    }

    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Name, description and next name come from string resources, while the GIF asset name and
        // video id are fixed here; all of them are forwarded to DetailActCls by the info button.
        ejercicioName = getResources().getString(R.string.z103);
        ejercicioDesc = getResources().getString(R.string.Desc_z103);
        ejercicioGif = "z103.gif";
        ejercicioVideo = "DILcloQLjns";
        ejercicioNext = getResources().getString(R.string.z104);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_13);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole asset into memory for GifImageView to decode. If opening or reading
            // fails, the catch below ignores it and the timer still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }
        // Local copies that the info listener captures, holding the values assigned above.
        String titulo = ejercicioName;
        String desc1 = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView tool = findViewById(R.id.ejer13);
        tool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen stops the timer on its next tick; the
                // countdown only restarts through continue.
                isPaused = true;
                Intent intent = new Intent(M13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });

        // Default preferences hold the "voz" and "pito" switches, and each one reads as true when
        // it is absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds. The progress divisor duration*10 is 400, so the value starts at 40000/400 =
        // 100 and falls toward 0.
        duration = Integer.parseInt("40");

        ImageView info_clases = findViewById(R.id.buttonInfoClases);
        info_clases.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases13NoEquip ex = new DialogInfoClases13NoEquip(M13.this);

            }
        });

        /* Configure bottom advertising banner. */
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //setup bottom banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Reached only when the monthly flag is false.
            setUpBottomBanner();
        }

        //continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the old timer first keeps two timers from writing to the same views
                // and to timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time with 100 ms ticks; the timer body is the
                // same as the initial one further down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) { // start time, interval
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Example with 12000 ms left: 12000 / (40*10) = 30.
                            progressBar.setProgress((int) (millisUntilFinished / (duration*10)));
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing only takes effect here, so the countdown keeps going for up
                            // to one more 100 ms interval after a flag is set.
                            cancel();
                        }
                    }

                    @SuppressLint("SetTextI18n")
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String vozContinuar = getResources().getString(R.string.sn_weiter);
                    // The spoken cue is queued after the timer has already started.
                    ttsManager.initQueue(vozContinuar);
                }

            }
        });

        //pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String vozPausa = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(vozPausa);
                }

                // Set after the voice cue; the GIF stops immediately, while the timer stops on its
                // next tick.
                isPaused = true;
            }
        });

        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Both flags are set, so the timer stops and onStop does not schedule a resume
                // after finish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String desc = getResources().getString(R.string.pausa);
                    String next = ejercicioName;

                    // Speaks the pausa string joined with the current exercise's name before P13
                    // starts.
                    ttsManager.initQueue(desc+next);
                }

                Intent intent = new Intent(M13.this, P13.class);
                startActivity(intent);
                // Disables the transition animation, and finish removes this screen, so Back does
                // not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //next
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String desc = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;

                    // Same cue as the end of the countdown, but no whistle is played before P14
                    // starts.
                    ttsManager.initQueue(desc+next);
                }

                Intent intent = new Intent(M13.this, P14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //cerrar
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor; pausing stops the timer while it
                // is open.
                DialogCerrarRutina dialogConfirmation = new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //share
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // A plain text share goes through a chooser; the countdown is paused while it is
                // open.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the filled part from the opposite end of the bar.
        progressBar.setRotation(180.0f);

        textView = findViewById(R.id.timer);

        // The TTS manager is built after the listeners are registered; the listeners only use it
        // on a click, after onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(M13.this);

        // Initial countdown: duration*1000 = 40000 ms, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) { // start time, interval
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    progressBar.setProgress((int) (millisUntilFinished / (duration*10)));
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @SuppressLint("SetTextI18n")
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        //interstitial advertising
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each close reloads the interstitial, so a later exit has a fresh ad requested.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, whatever the pause state is.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener: it rebuilds the timer from timeRemaining
            // and speaks the continue cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a running countdown is halted and flagged; a countdown the user paused stays paused
        // on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key asks for confirmation through the dialog instead of leaving directly.
        DialogCerrarRutina dialogConfirmation = new DialogCerrarRutina(M13.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void onCountdownFinish() {
        // Sets the bar to 0 explicitly, because the last tick can leave it a little above zero.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            // The whistle depends on the "pito" switch, which defaults to on.
            SoundPool.playWhistle(this.getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String desc = getResources().getString(R.string.pausa);
            String next = ejercicioNext;

            ttsManager.initQueue(desc+next);
        }


        Intent intent = new Intent(M13.this, P14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation inside its constructor, so the instance is never
     * kept. The close icon and the continue button only dismiss the dialog, while the exit button
     * leaves the routine.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonAceptar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            /* Gives ability to handle popup button click. */
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The current activity is finished at the end.
                    startActivity(new Intent(getApplicationContext(), Cl13Act.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is false.
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled keeps onStop, which runs after finish, from flagging a
                    // resume.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            buttonAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The banner request carries the test device id.
        AdRequest ad = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)   // test device ID
                .build();
        mBottomBanner.loadAd(ad);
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
        super.onResume();

        if (mBottomBanner != null) {
            // The banner follows the activity lifecycle: resumed here, paused in onPause and
            // destroyed in onDestroy.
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
        AdRequest ad = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)   // test device ID
                .build();
        // Called once from onCreate and again after every interstitial close.
        mInterstitialAd.loadAd(ad);
    }
}
