/*
 * Runs one timed exercise screen in a workout sequence: it shows an animated GIF, counts down 35
 * seconds on a text view and a reversed progress bar, then whistles, speaks the next exercise and
 * moves on to Pause_6. All the countdown timers share the isPaused and isCanceled flags. Every
 * tick checks them and cancels its own timer once either is set, so pausing takes effect on the
 * next tick. Ticks store timeRemaining, and the continue button starts a fresh timer from it.
 * onStop and onStart use resumeOnStart to pause a running countdown while hidden and resume it on
 * return. Banner and interstitial ads are skipped according to a subscription flag read from a
 * private preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.Clase10ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags, which is separate
     * from the default preferences used for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to AdRequest.Builder.addTestDevice for every banner and interstitial request built
     * here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Created in onCreate after the click listeners are set up, so any handler that speaks relies
     * on onCreate having finished.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise, and cleared only by the continue button.
     * Timer ticks cancel themselves while it is true, so the displayed time freezes at the last
     * tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through the arrows or the exit dialog. Like isPaused it makes
     * the next tick cancel the timer, but onStop also treats it as a reason not to arrange a
     * resume.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left as of the last running tick. The continue button restarts from this value,
     * so it must be written only while the timer is actually running.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed once by onStart to
     * restart it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, used both for the start time and as the scale in the progress
     * formula.
     */
    private int duration;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    /**
     * Both helpers open PREF_FILE with mode 0, which is Context.MODE_PRIVATE, through the
     * application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never saved, so a missing subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemKey, false);
    }

    /**
     * Uses commit, so the write is synchronous and the value is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String itemKey, boolean itemVlaue) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemKey, itemVlaue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // The exercise name, description, asset GIF name, video id and next-exercise name are
        // gathered here and reused by the info screen, the voice prompts and onCountdownFinish.
        ejercicioName = getResources().getString(R.string.man_m2_2);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_2);
        ejercicioGif = "man_m2_2.gif";
        ejercicioVideo = "Vy5iwRwEq6g";
        ejercicioNext = getResources().getString(R.string.barra_m2_8);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Loads the whole asset GIF into memory and starts it. If the asset cannot be read, the
        // IOException is swallowed and the screen runs without the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies are needed so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imageEje5 = findViewById(R.id.ejer5);
        imageEje5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Opens the exercise detail screen with the title, description, GIF and video. Setting
        // isPaused stops the countdown at its next tick, and the user resumes it with the continue
        // button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity5.this, DetailActCls.class);
                i.putExtra("titulo",titu);
                i.putExtra("desc",des);
                i.putExtra("gif",g);
                i.putExtra("video",v);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Parses a fixed 35, so both the timer start (35000 ms) and the progress divisor (350)
        // follow from this value.
        int timerValue = Integer.parseInt("35");
        duration = timerValue;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoSuperSet dialogoInfoSuperSet = new DialogInfoSuperSet(MainActivity5.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden, and the
        // nested checks set the same GONE state. When it is false the banner is loaded, whatever
        // the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes from the last time stored by a tick. A new timer is started each time,
                // after the old one is cancelled.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timerValue = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses a 100 ms tick interval, matching the first timer, so the text and progress
                // bar update several times per displayed second.
                countDownTimer = new CountDownTimer(timerValue, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long timeToDisplay = millisUntilFinished / 1000 ;
                            textView.setText(String.valueOf(timeToDisplay));
                            // Same scale as the first timer: for example 17500 ms / (35 * 10) =
                            // 50, so the progress value runs from 100 at the full 35000 ms down to
                            // 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" setting defaults to true, so spoken prompts are on unless the user
                // turned them off.
                boolean activeVoice = sharedPref.getBoolean("voz",true);
                if (activeVoice) {
                    String textSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textSpeak);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Pausing only stops the GIF and sets the flag. The running timer notices on its next tick
        // and cancels itself, leaving timeRemaining at the last running tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                boolean activeVoice = sharedPref.getBoolean("voz",true);
                if (activeVoice) {
                    String textSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textSpeak);
                }
                isPaused = true;
            }
        });

        ImageView Left = findViewById(R.id.left);
        // Backward arrow: it sets both flags so no tick can fire onCountdownFinish, announces the
        // current exercise name, and hands off to Pause_5 without a transition animation. finish()
        // removes this screen from the back stack.
        Left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean activeVoice = sharedPref.getBoolean("voz",true);
                if (activeVoice) {
                    String textSpeak = getResources().getString(R.string.pausa);
                    String textSpeak2 = ejercicioName;
                    ttsManager.initQueue(textSpeak + textSpeak2);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView Right = findViewById(R.id.right);
        // Forward arrow: the same hand-off as the backward arrow, but it announces the next
        // exercise and opens Pause_6, the same target as when the countdown ends.
        Right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean activeVoice = sharedPref.getBoolean("voz",true);
                if (activeVoice) {
                    String textSpeak = getResources().getString(R.string.pausa);
                    String textSpeak2 = ejercicioNext;
                    ttsManager.initQueue(textSpeak + textSpeak2);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the exit confirmation dialog and pauses. If the dialog is dismissed, the countdown
        // stays paused until the continue button is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogoCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses the exercise and shares a fixed link as plain text through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar visibly empties in the opposite direction as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // TTSManager is initialised with this activity as context before any handler can ask it to
        // speak.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Converts seconds to milliseconds: 35 * 1000 = 35000. The timer starts immediately when
        // the screen is created.
        long startTime = (duration * 1000);
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Either flag makes the next tick cancel the timer rather than update it. The
                // integer division shows 34 for 34999 ms, so the display counts 34 down to 0.
                if (!isPaused && !isCanceled) {
                    long timeToDisplay = millisUntilFinished / 1000 ;
                    textView.setText(String.valueOf(timeToDisplay));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // Creates the interstitial, requests an ad now and requests a new one after each close, so
        // an ad can be ready when the exit dialog shows it.
        mInterstitialAd.isLoaded();
        //when interstitial ad closed
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });
        requestNewInterstitial();
    }

    /**
     * Always restarts the GIF. The click on the continue button is simulated only when onStop
     * paused a running countdown, so a user-chosen pause stays paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that is still running is paused here and marked for resume. The timer is
     * cancelled directly so no tick fires while the screen is hidden.
     */
    @Override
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
     * The back key does not leave the screen: it shows the same exit confirmation as the close
     * button and pauses the exercise.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogoCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish. The "pito" setting, which defaults to true, enables the
     * whistle, and the voice prompt announces the next exercise before moving to Pause_6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        boolean activeSound = sharedPref.getBoolean("pito",true);
        if (activeSound) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean activeVoice = sharedPref.getBoolean("voz",true);
        if (activeVoice) {
            String textSpeak = getResources().getString(R.string.pausa);
            String textSpeak2 = ejercicioNext;
            ttsManager.initQueue(textSpeak + textSpeak2);
        }
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds the request with the test-device id. The listener callbacks are empty, so loading
        // and closing have no further effect here.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);

        // Set an AdListener for the AdView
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
     * The banner's resume, pause and destroy calls follow the activity lifecycle. The null checks
     * guard the banner field in case onCreate did not reach it.
     */
    @Override
    public void onResume() {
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

    /**
     * Each call builds a new request with the test-device id and starts loading into the same
     * InterstitialAd instance.
     */
    private void requestNewInterstitial() {
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(request);
    }

    /**
     * Builds and shows the exit confirmation dialog in its constructor, so creating an instance is
     * enough to display it. The close and continue buttons only dismiss the dialog and leave the
     * exercise paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so back or an outside touch also dismisses it without
            // resuming the timer.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    // Opens the routine's main screen and finishes this activity. isCanceled
                    // stops the countdown so it cannot later open Pause_6.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno13.class));
                    // The interstitial is shown only when the monthly flag is false. When it is
                    // true, the nested checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishing after starting the routine screen means back from there does not
                    // return to this exercise.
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
}
