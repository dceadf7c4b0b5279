/*
 * Runs one timed exercise screen of a giant-set workout: it shows the exercise name and its
 * looping animation, counts 35 seconds down in 100 ms ticks, and when the count ends it moves on
 * to the next pause screen. One countdown timer field is shared by all the controls. Pause, info,
 * share and close only raise the isPaused flag, and the running timer cancels itself on its next
 * tick. The continue button then builds a fresh timer from the last recorded timeRemaining. The
 * left and right arrows, and the end of the countdown, open the previous or next pause screen and
 * close this one, while a stored monthly subscription flag decides whether ads are loaded or
 * shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.Clase3ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Name of the private preferences file that holds the subscription flags; the voice and
     * whistle settings are read from the default preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Countdown length in seconds; it is also the base of the divisor that turns the remaining
     * milliseconds into bar progress.
     */
    private int duration;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";//device id get on logcat
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Whichever timer is running reads isPaused and isCanceled on every tick, so setting either
     * one stops the countdown within one tick interval of 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was handled; continue restarts from this value, so a
     * resumed count starts where the last shown tick left off.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it; a countdown the
     * user had already paused stays paused after the screen comes back.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    /**
     * Mode 0 opens the file as private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for a key that was never stored, so a user with no recorded purchase counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously, so the flag is already stored when this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Fixed content for this step: the name and description from resources, the animation
        // asset, a video id handed to the detail screen, and the name of the following exercise,
        // which is spoken when moving forward.
        ejercicioName = getResources().getString(R.string.man_m3_22);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_22);
        ejercicioGif = "man_m3_22.gif";
        ejercicioVideo = "N2RsY3175lM";
        ejercicioNext = getResources().getString(R.string.barra_m3_5);


        ImageView groupImage = findViewById(R.id.image);
        groupImage.setImageResource(R.drawable.clases_b_03);


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // The whole GIF asset is read into a byte array because GifImageView takes raw bytes; if
        // the asset cannot be opened the exception is ignored and the view stays without
        // animation.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = null;
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }


        // Final copies let the anonymous click listener below capture these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        // Ejercicio 9
        ImageView ejercicio1 = findViewById(R.id.ejer9);
        ejercicio1.setImageResource(R.drawable.ic_tool_8);

        //Info
        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        // Opening the details pauses the countdown. Because isPaused is already true when onStop
        // runs, coming back does not resume automatically, and the user has to press continue.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                //Pausar la rutina
                isPaused = true;

                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                MainActivity9.this.startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // With "35", duration is 35 seconds, which gives the 35000 ms first countdown further
        // down.
        String time = "35";

        // % Progreso
        duration = Integer.parseInt(time);

        final ImageView buttonInfoRutina = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and the animation before building the giant-set info dialog.
        buttonInfoRutina.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                //Pausar la rutina
                isPaused = true;

                DialogInfoGiantSet dialogInfoRutina = new DialogInfoGiantSet(MainActivity9.this);
            }
        });

        //Compra de subs
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //Si el usuario compro la versión pro que no muestre publicidad Mensual
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            // Only the monthly flag decides here. When it is true the banner is hidden and never
            // loaded, and the nested biyearly and yearly checks only hide it again. When it is
            // false, setUpBottomBanner requests an ad whatever the other two flags hold.
            mBottomBanner.setVisibility(View.GONE);
            //Si el usuario compro la versión pro que no muestre publicidad Semestral
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                //Si el usuario compro la versión pro que no muestre publicidad Anual
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else setUpBottomBanner();

        // Continuar
        final ImageView continuar = findViewById(R.id.continuar);
        // Resumes by clearing both flags and building a new timer whose length is timeRemaining.
        // The old timer is cancelled first so it does not keep updating the view next to the new
        // one, for example when pause was pressed less than one tick ago.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                //Continuar con rutina
                isPaused = false;
                isCanceled = false;

                long newUserTime = timeRemaining;
                // Tick interval in milliseconds
                long intervalIncrement = 100;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(newUserTime, intervalIncrement) {
                    @Override
                    public void onTick(long l) {
                        // A timer cancels itself on the first tick after a pause or cancel flag is
                        // set, and cancelling there is what keeps onFinish from running.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds left, rounded down: l = 34900 shows 34.
                            textView.setText(String.valueOf(l / 1000));
                            // Example with duration 35: the divisor is 350, so l = 35000 gives
                            // progress 100, l = 17500 gives 50, and the value drops toward 0 as l
                            // nears 0.
                            int i = (int) (l / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = l;   // Update time remaining in countdown timer
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken cue on resuming, played only while the default-on voice setting is
                    // enabled.
                    String speedKey = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(speedKey);
                }
            }
        });


        // Pausar
        final ImageView pausa = findViewById(R.id.pausa);
        // Pause only raises the flag and announces it. The running timer stops on its next tick,
        // and timeRemaining keeps the last value for continue.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //voz
                if (sharedPref.getBoolean("voz", true)) {

                    String speedKey = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(speedKey);
                }
                //Pausar la rutina
                isPaused = true;
            }
        });


        // Left
        final ImageView left = findViewById(R.id.left);
        // Sets both flags so the running timer cancels itself on its next tick instead of counting
        // on behind the previous pause screen. The voice announces this exercise's name before the
        // screen goes back.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Pausar la rutina
                isPaused = true;
                isCanceled = true;
                //voz
                if (sharedPref.getBoolean("voz", true)) {

                    String speedKey = getResources().getString(R.string.pausa);
                    String timeType = ejercicioName;

                    ttsManager.initQueue(speedKey + timeType);
                }

                /*LLamada a la activity del ejercicio anterior*/
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);

                // disable the animation
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Right
        final ImageView right = findViewById(R.id.right);
        // Same as left, but it opens Pause_10 and announces the next exercise, which is the same
        // move onCountdownFinish makes when time runs out.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Pausar la rutina
                isPaused = true;
                isCanceled = true;
                //voz
                if (sharedPref.getBoolean("voz", true)) {

                    String speedKey = getResources().getString(R.string.pausa);
                    String timeType = ejercicioNext;

                    ttsManager.initQueue(speedKey + timeType);
                }

                /*LLamada a la activity del ejercicio siguiente*/
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);

                // disable the animation
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the close dialog and pauses. Choosing Continuar in that dialog only dismisses it,
        // so the countdown stays paused until the continue button is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                //Pausar la rutina
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses the routine, then offers a plain-text share through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                //Pausar la rutina
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the falling progress is drawn from the other end of the bar.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Setup new text to speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Length of the countdown (in seconds)
        int seconds = duration;
        // 35 * 1000 = 35000 ms for the first run.
        long newUserTime = seconds * 1000;
        // Tick interval in milliseconds
        long intervalIncrement = 100;

        // The first timer starts right away in onCreate; later runs are built by the continue
        // listener from timeRemaining.
        countDownTimer = new CountDownTimer(newUserTime, intervalIncrement) {
            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));
                    // Same mapping as in the continue timer: the remaining milliseconds divided by
                    // duration * 10.
                    int i = (int) (l / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = l;   // Update time remaining in countdown timer
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // AdMob interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Loading a new ad whenever one is closed keeps one ready for the next exit from the
        // routine.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First interstitial load, so an ad can be ready before the user leaves.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the animation each time the screen becomes visible, including the first start.
        gifImageView.startAnimation();

        // Resumes through the continue button's own listener, so the same timer-building code runs
        // as for a manual resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption; its timer is cancelled at once rather
        // than on its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }


    /**
     * Back does not leave the screen. It opens the same close dialog as the close button and
     * pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        //Pausar la rutina
        isPaused = true;
        return;
    }

    /**
     * Runs when a timer completes. It empties the bar, plays the whistle and speaks the next
     * exercise when those default-on settings allow, then opens Pause_10 without animation and
     * closes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0); // When countdown finishes, progress bar is empty
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //voz
        if (sharedPref.getBoolean("voz", true)) {

            String speedKey = getResources().getString(R.string.pausa);
            String timeType = ejercicioNext;

            ttsManager.initQueue(speedKey + timeType);
        }

        /*LLamada a la activity del ejercicio siguiente*/
        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);

        // disable the animation
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner, with the configured test device registered in the request; the
     * listener callbacks are left empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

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
        // The banner follows the activity lifecycle, being paused, resumed and destroyed with it
        // even when it was hidden and never loaded.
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
     * Each load uses a fresh request that lists the same test device as the banner.
     */
    private void requestNewInterstitial() {
        AdRequest interstitialRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(interstitialRequest);
    }

    /**
     * Constructing this builds and shows the close confirmation at once; callers need nothing from
     * the object afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets Back or an outside tap dismiss the dialog, leaving the routine
            // paused.
            dialog.setCancelable(true);

            // The transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit opens the level's class list and calls show on the interstitial when the
            // monthly flag is false. It then sets isCanceled, dismisses the dialog and finishes
            // this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //Salir de los entrenamienos
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_3.class));

                    //Mostrar interstitial solo si el usuaro no a comprado las subs
                    //Si el usuario compro la versión pro que no muestre publicidad Mensual
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {

                        //Si el usuario compro la versión pro que no muestre publicidad Semestral
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {

                            //Si el usuario compro la versión pro que no muestre publicidad Anual
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {

                            }
                        }
                    } else mInterstitialAd.show();

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
