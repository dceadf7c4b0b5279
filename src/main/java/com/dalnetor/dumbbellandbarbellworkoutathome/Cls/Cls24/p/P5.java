/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and an
 * animated GIF from the assets, counts down from 50 seconds on a text view and a progress bar, and
 * then moves on to the M5 screen. The countdown, the pause, resume, info, share and close
 * controls, and the lifecycle callbacks all share the isPaused, isCanceled, timeRemaining and
 * resumeOnStart fields. Pausing never stops a timer directly; it sets a flag, and the running
 * timer cancels itself on its next tick. Resuming builds a new timer from the last remaining time.
 * A bottom ad banner is loaded unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.Cl24Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.DialogInfoClases24NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; it queues spoken cues such as the exercise name and the
     * pause and resume words, but only when the "voz" preference is on.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    /**
     * Total countdown in seconds. It is also the divisor that scales the remaining milliseconds
     * into a progress value.
     */
    private int duration;

    private SharedPreferences sharedPref;

    ///////////////////////////////////// TIMER STATE /////////////////////////
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another exercise or closes the routine. Like isPaused, it makes
     * the next tick cancel the timer, and resuming clears it.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the last tick that was not paused. The resume button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart can restart it. A
     * countdown the user paused stays paused after the app comes back.
     */
    private boolean resumeOnStart = false;
    ///////////////////////////////

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;
    private TextView textView;


    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in the private "MyPrfDB" file. The countdown settings are read from
     * the default preferences instead.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
    }

    /**
     * Returns false when the key was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and blocks until the value is saved.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The name of the previous exercise, spoken by the left-arrow button before it returns to
        // M4.
        ejercicio0Name = getResources().getString(R.string.z50);
        ejercicioName = getResources().getString(R.string.z54);
        ejercicioDesc = getResources().getString(R.string.Desc_z54);
        ejercicioGif = "z54.gif";
        ejercicioVideo = "8ZT4m47m0bU";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);


        //////////////////////////// Inicio Gif Ejercicio /////////////////
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {

            // Reads the whole GIF asset into memory for the view. If opening it throws
            // IOException, the exception is swallowed, so the view shows no animation and the
            // screen still loads.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }
        ////////////////////////// Fin Gif Ejercicio ////////////////////

        ImageView imageViewE = findViewById(R.id.ejer5);
        imageViewE.setImageResource(R.drawable.ic_ejercicios);
        // Tints this icon red with SRC_IN, which keeps the icon's shape but replaces its colours.
        int colorEj = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        imageViewE.setColorFilter(colorEj, PorterDuff.Mode.SRC_IN);


        ImageView backgroundImage = findViewById(R.id.image);
        backgroundImage.setImageResource(R.drawable.clases_24);


        // These final copies let the anonymous click listener below capture the values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout imgBtnInfo = (LinearLayout) findViewById(R.id.info);
        imgBtnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isPaused here makes the running timer cancel on its next tick. The
                // countdown then stays stopped after returning from the detail screen until the
                // user presses continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P5.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }
        });


        /////////////////////////// ////// ADS //////////////////////////////////
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // If the monthly flag is set, the banner is hidden and no ad is requested. Otherwise the
        // banner is set up and loaded.
        boolean islifeTimesSubsEnabled = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (islifeTimesSubsEnabled) {
            mBottomBanner.setVisibility(View.GONE);

            boolean isDiscountSubsEnabled = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isDiscountSubsEnabled) {
                mBottomBanner.setVisibility(View.GONE);

                boolean isBottltSubsEnabled = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isBottltSubsEnabled) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();

        }
        ///////////////////////////// //// FIN ADS //////////////////////////


        /////////////////// CONTDOWN TIMER ///////////////////////
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String value = "50";
        // Parses the fixed value "50", so the countdown is always 50 seconds.
        duration = Integer.parseInt(value);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it mirrored, so it fills from the opposite side as
        // the progress value falls.
        progressBar.setRotation(180);
        this.textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);



        // Gives 50 * 1000 = 50000 ms. The int product is widened to long only after the
        // multiplication.
        long milliSecond = duration * 1000;


        ////////////////////// DialogInfoClases24NoEquip //////////////////////////
        ImageView imgBtnInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        imgBtnInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog is all that is needed here, because this call sets
                // isPaused and relies on the dialog class to show itself.
                DialogInfoClases24NoEquip dialogInfoClases24NoEquip = new DialogInfoClases24NoEquip(P5.this);
            }
        });

        // Ticks every 100 ms. The first timer is started here, so the countdown begins as soon as
        // the screen is created.
        countDownTimer = new CountDownTimer(milliSecond, 100) {

            @Override
            public void onTick(long l) {

                // Stopping from inside the tick is how every pause, info, share and navigation
                // action actually halts the countdown.
                if (isPaused || isCanceled) {
                    cancel();

                } else {
                    // Integer division shows whole seconds. For example, 49950 ms left displays as
                    // 49.
                    textView.setText("" + (String.valueOf(l / 1000)));
                    // With duration 50, the divisor is 500. So 50000 ms gives 100, 25000 ms gives
                    // 50, and 400 ms gives 0.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {

                // The whistle plays unless the "pito" preference is set to false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Announces the exercise name when the countdown ends, unless the "voz" preference
                // is set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }

                progressBar.setProgress(0);

                // Opens M5 with no transition animation. finishAffinity then closes this activity
                // and those below it in the task with the same affinity.
                Intent i = new Intent(P5.this, M5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();
        ///////////////// FIN CONTDOWN TIMER ///////////////


        ///////////// BUTTON CLOSE //////////////////
        ImageView imgBtnClose = (ImageView) findViewById(R.id.buttonClose);
        imgBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina = new P5.DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ///////////// FIN BUTTON CLOSE //////////////////

        ///////// SHARE APP //////////////
        ImageView imgShare = findViewById(R.id.buttonShare);
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
////////// FIN SHARE APP ///////////////////

        ///////////// RESUME CONTDOWN TIMER ///////////////////////////////////
        ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
        // Speaks the resume cue, restarts the GIF, clears both flags and replaces the timer with a
        // new one that starts from timeRemaining. onStart also triggers this click to resume after
        // the app returns to the foreground.
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Holds the time left at the last tick before the pause. For example, pausing with
                // 32400 ms left restarts at 32400, showing 32 and a progress of 64.
                long newTimerDuration = timeRemaining;

                // Cancelling the old timer first keeps two timers from running and both updating
                // the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(newTimerDuration, 100) {

                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();

                        } else {
                            textView.setText("" + (String.valueOf(l / 1000)));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(P5.this, M5.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });
//////////////////////// FIN RESUME TIMER ///////////////////////////

        ///////////// PAUSA /////////////////
        ImageView imgBtnPausa = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag and stops the GIF. The timer notices the flag and cancels on its next
        // tick, at most about 100 ms later.
        imgBtnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ///////////// ANTERIOR EJERCICIO ///////////////////
        ImageView imgBtnLeft = (ImageView) findViewById(R.id.left);
        // Setting both flags makes the current timer cancel itself, so it never reaches onFinish
        // and opens M5 after the user has moved on.
        imgBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);

                }
                // Returns to M4 with no animation. Plain finish is used here, unlike the
                // finishAffinity call when the timer ends.
                Intent i = new Intent(P5.this, M4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ///////////// ANTERIOR EJERCICIO ///////////////////

        //////// SIGUIENTE EJERCICIO //////////////////
        ImageView imgBtnRigth = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to M5. It announces the same exercise
        // name that the timer would speak when it finishes.
        imgBtnRigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(P5.this, M5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //////// FIN SIGUIENTE EJERCICIO //////////////////


    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, even if the countdown is still
        // paused.
        gifImageView.startAnimation();

        // The flag is cleared before the click runs, so each stop leads to at most one automatic
        // resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was still running is paused here and marked for resuming. A countdown
        // already paused or cancelled by the user keeps its state.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the close-routine dialog and pauses, instead of leaving the screen
        // straight away.
        DialogCerrarRutina dialogCerrarRutina = new P5.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        String android_id = DEVICE_ID;
        // Registers DEVICE_ID as a test device in the ad request before loading the banner.
        final AdRequest bottomBannerAdRequest = new AdRequest.Builder().addTestDevice(android_id).build();
        mBottomBanner.loadAd(bottomBannerAdRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the banner ad is closed.
            }
        });
    }

    /**
     * Device identifier passed to the ad request as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity's resume, pause and destroy events on to the ad view.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //////////////////////////////// DIALOG //////////////////////////////////
    private class DialogCerrarRutina {
        /**
         * The constructor builds the dialog, wires its buttons and shows it. Callers only need to
         * create an instance.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A ColorDrawable with colour 0 is fully transparent, so only the custom layout's own
            // shapes are visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonExit = dialog.findViewById(R.id.buttonCerrar);
            final Button close = dialog.findViewById(R.id.buttonSalir);
            Button volver = dialog.findViewById(R.id.buttonContinuar);

            buttonExit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });


            // Confirming the close cancels the countdown, finishes this screen and opens Cl24Act.
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl24Act.class));

                }
            });

            volver.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
