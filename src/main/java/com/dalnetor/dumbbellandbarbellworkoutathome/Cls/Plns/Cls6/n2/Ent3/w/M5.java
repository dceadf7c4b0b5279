/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name and an animated
 * GIF read from assets, then counts down 20 seconds while updating a seconds label and a progress
 * bar. When the countdown ends it speaks the next exercise and opens P6; the arrow buttons jump to
 * P5 or P6 at any time. The timer, the buttons and the lifecycle methods share the isPaused,
 * isCanceled and timeRemaining fields: buttons set the flags, the timer's next tick cancels
 * itself, and the continue button builds a new timer from the saved remainder. Banner and
 * interstitial ads appear only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.Clase6Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.DialogInfoClases6Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Created in onCreate before the timer starts; every spoken prompt (continue, pause, skip,
     * finish) is queued through it.
     */
    private TTSManager ttsManager = null;
    /**
     * Name of the private preferences file holding subscription flags, kept apart from the default
     * preferences that hold the "voz" and "pito" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;

    /**
     * Set by any action that should stop the countdown; the running timer does not stop at once
     * but cancels itself on its next tick, within about 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, written on every tick and read by the continue button to resume from the
     * same point.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so onStart can restart it automatically.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; also the divisor base for the progress value.
     */
    private int duration;

    private com.google.android.gms.ads.AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;

    /**
     * Mode 0 is the private mode, so the subscription flags are visible only to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String subId) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never saved reads as false, so a user with no stored purchase counts as
        // not subscribed.
        return pref.getBoolean(subId, false);
    }

    public void saveSubscribeItemValueToPref(String subId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, so the flag is on disk before this returns.
        editor.putBoolean(subId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        // Stops the GIF and flags a pause before opening the info dialog, so the countdown halts
        // while the user reads.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno3 dialogInfoClases6Nivel2Entreno3 = new DialogInfoClases6Nivel2Entreno3(M5.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        // Header image for this class set; it does not depend on the exercise chosen above.
        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed over as bytes; if the asset cannot be
        // opened the exception is ignored and the view stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies are needed so the anonymous click listener below can capture them.
        final String titleName = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejercicioFoto5 = (ImageView) findViewById(R.id.ejer5);
        ejercicioFoto5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with the name, description, GIF file and video id; the countdown
        // is paused first because this activity keeps running underneath.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", titleName);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration is fixed at 20 seconds, giving a 20000 ms countdown.
        duration = Integer.parseInt("20");

        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag changes the result: when it is true the banner is hidden (the
        // nested checks only set GONE again), and when false the banner is loaded.
        boolean monthlyValue = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthlyValue) {
            mBottomBanner.setVisibility(View.GONE);
            boolean twoMonthsValue = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (twoMonthsValue) {
                mBottomBanner.setVisibility(View.GONE);
                boolean yearlyValue = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearlyValue) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Resumes from the last remainder saved by a tick rather than the full duration.
                long finishTime = timeRemaining;

                // The old timer is cancelled first so two timers cannot tick together and both
                // reach onFinish, which would open P6 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(finishTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Same formula as the first timer: progress is milliseconds over
                            // duration times 10, so 20000 ms gives 100 and 10000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();


                // Speech defaults to on when the "voz" setting was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String sound = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sound);
                }
            }

        });

        ImageView buttonPausar = (ImageView) findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Pausing only sets the flag; the running timer sees it on its next tick, cancels,
                // and leaves timeRemaining at its last value for the continue button.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sound = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sound);
                }


                isPaused = true;
            }

        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags makes the timer cancel on its next tick, so it cannot finish
                // and open P6 after this screen has moved on to P5.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioName = M5.this.ejercicioName;
                    ttsManager.initQueue(pausa + ejercicioName);
                }


                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                // Passing 0 for both animations switches screens with no transition; finish
                // removes this screen so the back stack does not fill with exercises.
                overridePendingTransition(0, 0);
                finish();

            }

        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Skips ahead to the same P6 screen the countdown would reach, announcing the next
                // exercise's name first.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNext = M5.this.ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioNext);
                }

                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Shows the exit confirmation and pauses the countdown and GIF while it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M5.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Standard text share through the system chooser, carrying the store page link.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar from the opposite end, so the shrinking value
        // empties it in the reversed direction.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 20 seconds times 1000 gives 20000 ms; ticks arrive every 100 ms.
        long finishTime = duration * 1000;

        countDownTimer = new CountDownTimer(finishTime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors the seconds, so 19999 ms shows "19".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Kept up to date so pause, onStop and the continue button can restart from
                    // here.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }

        }.start();


        // The ad unit id comes from resources; after every close the listener asks for a new ad,
        // so a later show call has fresh content.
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
        // The GIF is restarted on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which clears the flags and builds a timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for automatic resume; one the user
        // paused or cancelled stays stopped after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit confirmation and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new M5.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog from its constructor; callers only need to create it.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // A cancelable dialog also closes on back or outside touch, leaving the countdown
            // paused until the user presses continue.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving clears this task's activities, opens the workout's overview screen, and
            // shows the interstitial unless the monthly flag is true.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno3.class);
                    startActivity(intent);

                    boolean monthlyValue = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (monthlyValue) {
                        boolean twoMonthsValue = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (twoMonthsValue) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }

                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown cancelled so a tick arriving after the activities are
                    // finished does nothing but cancel.
                    isCanceled = true;
                }
            });

            // Only closes the dialog; the countdown stays paused until the screen's own continue
            // button is pressed.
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
     * Reached only when a timer runs to zero without being paused or cancelled; both timers route
     * here.
     */
    private void onCountdownFinish() {
        // Clears the bar, because the last tick can leave a small non-zero value.
        progressBar.setProgress(0);

        // The whistle setting, like speech, defaults to on when never saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNext = M5.this.ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioNext);
        }

        // The natural end always leads to P6, the same screen the right arrow opens.
        Intent intent = new Intent(this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request is built with the DEVICE_ID test device before loading into the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so banner events have no effect on the screen.
        mBottomBanner.setAdListener(new AdListener() {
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
        // The null check covers an activity that is resumed without the banner ever being found;
        // the banner is paused, resumed and destroyed in step with this activity.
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

    /**
     * Called once at creation and again after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
