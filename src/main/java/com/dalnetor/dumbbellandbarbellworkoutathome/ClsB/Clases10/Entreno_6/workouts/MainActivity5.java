/*
 * Runs one timed exercise step of a workout routine: it shows the exercise GIF, counts down 35
 * seconds with a progress bar and spoken cues, then moves to the next rest screen. A single
 * countdown is live at a time. It stops itself on its next 100 ms tick once isPaused or isCanceled
 * is set, and Continue rebuilds it from timeRemaining. Every button that opens another screen or
 * dialog sets isPaused first, and onStop/onStart pause and resume a running timer. Subscription
 * flags from a private preference file decide whether the banner and interstitial ads are shown;
 * voice and whistle cues come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.Clase10ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Set once in onCreate; the name, description, GIF and video id are handed to the detail
     * screen, and the names are appended to spoken cues.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Seconds for the whole exercise; multiplied by 1000 for the timer length and by 10 as the
     * progress divisor.
     */
    private int duration;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Holds only the subscription flags, separate from the default preferences that hold the voice
     * and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;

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
     * Defaults to false, so a flag that was never written counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }

    /**
     * commit() writes synchronously; its boolean result is not used.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemPrefName, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeItemPrefName, value).commit();
    }


    /**
     * isPaused stops the countdown at its next tick but can be cleared by Continue; isCanceled is
     * set when this screen is being left for good.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick, and the starting length of the timer Continue
     * creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation never recreates the activity and restarts the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m2_3);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_3);
        // Looked up by this name in the app's assets folder.
        ejercicioGif = "barra_m2_3.gif";
        ejercicioVideo = "HTWaWHZBueY";
        ejercicioNext = getResources().getString(R.string.barra_m2_3);


        ImageView clases = (ImageView) findViewById(R.id.image);
        clases.setImageResource(R.drawable.clases_b_09);

        TextView titleClases = (TextView) findViewById(R.id.titulo);
        titleClases.setText(ejercicioName);

        //GIF de Entrenamiento
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before animating; if the asset cannot be opened the
        // view stays empty and the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Intent Información General del ejercicio
        final String titulo = ejercicioName;
        // Final copies so the anonymous click listener below can capture them.
        final String descripcion = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imgHand = (ImageView) findViewById(R.id.ejer5);
        imgHand.setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttonInfoHand = (LinearLayout) findViewById(R.id.info);
        buttonInfoHand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before leaving means onStop does not mark the timer for automatic
                // resume, so on return it waits for Continue.
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", descripcion);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });


        //Configure Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String time = "35";
        // 35 seconds, so the first timer runs 35000 ms.
        duration = Integer.parseInt(time);

        View buttonIns = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonIns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno2(MainActivity5.this);

            }
        });


        //AD BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the nested biyearly and yearly
        // checks only set the same GONE again. With the monthly flag false the banner is loaded,
        // whatever the other two flags say.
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


        //BOTON CONTINUAR
        ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                gifImageView.startAnimation();


                // Both flags must be cleared, or the new timer would cancel itself on its first
                // tick.
                isPaused = false;
                isCanceled = false;

                // Continue always creates a new timer from the saved timeRemaining after cancelling
                // the old one, so pressing it while a timer is still running does not start a
                // second one alongside it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused with 12400 ms left, Continue starts a 12400 ms timer that ticks
                // every 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);

                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and 0 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Updated only on ticks, so after a pause it holds the value of the
                            // last tick before the flag was seen.
                            timeRemaining = millisUntilFinished;

                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                //Play State
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
            }
        });


        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
                // Only the flag is set; the running timer notices it within one 100 ms tick and
                // cancels itself, keeping timeRemaining for Continue.
                isPaused = true;
            }
        });


        ImageView bn_left = findViewById(R.id.left);
        bn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // isCanceled ensures the countdown cannot reach onFinish and open a second screen
                // after this one leaves.
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(message);
                }

                // Goes to Pause_5, the rest screen before this exercise; finish() removes this
                // screen so back does not return to it.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        ImageView bn_right = findViewById(R.id.right);
        bn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(message);
                }

                // The same destination as a completed countdown, letting the user skip the rest of
                // the exercise.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonX = (ImageView) findViewById(R.id.buttonClose);
        buttonX.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is shown from its constructor; its No and close buttons leave the
                // timer paused until Continue is pressed.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Progress Bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it drains from the other side as
        // progress falls.
        progressBar.setRotation(180);


        //Text View
        textView = (TextView) findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        // Created after the listeners above are set, but they only speak on clicks, which cannot
        // come before onCreate returns.
        ttsManager.init(MainActivity5.this);


        // The first countdown starts as soon as the screen is created, with the same tick logic
        // Continue uses.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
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


        //Ad Intristicial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad is loaded once here and reloaded after each close, so the exit dialog can show a
        // ready one.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests the next ad as soon as the shown one is closed.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts here. After returning from the detail screen the timer waits for
        // Continue; one paused by onStop resumes.
        gifImageView.startAnimation();
        // The flag is cleared before clicking so a later onStart does not resume a second time;
        // the click also plays the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A timer already paused or cancelled is left alone, so screens opened through buttons do
        // not trigger an automatic resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a countdown runs out without seeing isPaused or isCanceled on a tick.
     */
    private void onCountdownFinish() {
        // The last tick can leave a small value, so the bar is set to empty explicitly.
        progressBar.setProgress(0);

        // The whistle setting defaults to on when it has never been saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String message = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(message);
        }

        // finish() removes this screen, so back from the rest screen does not return to a finished
        // exercise.
        Intent intent = new Intent(this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();


    }


    //FUNCION DE PROPAGANDA INICIO
    private void setUpBottomBanner() {
        // Built the same way as the interstitial request in requestNewInterstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                //Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                //Code to be executed when the ad is closed.
            }
        });

    }


    //FUNCION DE PROPAGANDA INICIO
    @Override
    public void onResume() {
        super.onResume();

        // Guarded because the banner may be missing from the layout; the ad view is paused,
        // resumed and destroyed along with the activity.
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

    //FUNCION DE PROPAGANDA INICIO
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation for the routine; creating an instance builds and shows the dialog at once.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {


            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside dismisses it like the No button, leaving the timer
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCLose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonYes = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonNO = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCLose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens the routine screen before the interstitial is shown over it.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno6.class));

                    // Only the monthly flag decides: if it is true no ad is shown, since the
                    // nested checks have empty bodies; if false the interstitial is shown whatever
                    // the other flags hold.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Stops the paused timer from finishing. This screen itself is then
                    // finished.
                    isCanceled = true;

                    // Dismissed before finish() so the dialog is not left attached to a finishing
                    // activity.
                    dialog.dismiss();
                    finish();
                }
            });

            buttonNO.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();

        }
    }


}
