/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF loaded from assets, then counts down a fixed 50 seconds with a text readout and a
 * progress bar. At zero it plays an optional whistle and spoken cue, then replaces itself with the
 * next screen, P10. The pause, continue, previous and next buttons control the same countdown
 * through the shared isPaused, isCanceled and timeRemaining fields, and onStop and onStart suspend
 * and resume it. Subscription flags in a private preference file decide whether banner and
 * interstitial ads appear, and closing goes through a confirmation dialog that can return to
 * Cl22Act.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.Cl22Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.DialogInfoClases22NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity  {

    private GifImageView gifImageView = null;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds, set to 50 in onCreate. It is also the base of the divisor that
     * turns remaining milliseconds into progress.
     */
    private int duration;
    /**
     * Timers are never stopped directly on pause. Each tick checks this flag together with
     * isCanceled and cancels its own timer, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Milliseconds left as of the last tick that ran while unpaused. The continue button builds a
     * new timer starting from this value.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it automatically but
     * leaves a pause made by the user in place.
     */
    private boolean resumeOnStart = false;
    /**
     * Set when leaving the screen through previous, next or the exit dialog, so any pending tick
     * cancels its timer instead of updating views. The continue button clears it.
     */
    private boolean isCanceled = false;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Name of the private preference file that holds the subscription flags. It is separate from
     * the default preferences, which hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice on every ad request, for both the banner and the interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken after the pause prompt when the countdown ends or
     * next is pressed.
     */
    String ejercicioNext;

    // Get the preference object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Get the preference editor object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Get the value we stored through the key
    public boolean getSubscribeItemValueFromPref(String subscribeItemID) {
        SharedPreferences pref = getPreferenceObject();
        // return false if didn't find the value for the key
        return pref.getBoolean(subscribeItemID, false);
    }
    // We will store key-value pair into the storage
    public void saveSubscribeItemValueToPref(String subscribeItemID, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes the change synchronously before returning, unlike apply.
        editor.putBoolean(subscribeItemID, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // These five values describe the exercise. The title, description, GIF asset and video id
        // are forwarded to the detail screen, while the next name is used only for speech.
        ejercicioName = getResources().getString(R.string.z69);
        ejercicioDesc = getResources().getString(R.string.Desc_z69);
        ejercicioGif = "z69.gif";
        ejercicioVideo = "KgbXYG50FC0";
        ejercicioNext = getResources().getString(R.string.z71);

        ImageView imagenClases = findViewById(R.id.image);
        imagenClases.setImageResource(R.drawable.clases_22);

        TextView textoTitulo = findViewById(R.id.titulo);
        textoTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The GIF is read whole into memory and handed to the view as bytes. If the asset cannot
        // be opened, the screen carries on with no animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray((inputStream));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView E_1 = (ImageView) findViewById(R.id.ejer9);
        E_1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout link = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first. It does not resume on return,
        // because onStop sees isPaused already set and leaves resumeOnStart false.
        link.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M9.this, DetailActCls .class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 50 seconds, which with 100 ms ticks gives about 500 ticks per full run.
        duration = Integer.parseInt("50");


        ImageView Información = (ImageView) findViewById(R.id.buttonInfoClases);
        Información.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases22NoEquip(M9.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is stored as true. The nested biyearly
        // and yearly checks repeat the same hide, so when the monthly flag is false the banner
        // loads whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // remove ad
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // remove ad
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // remove ad
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else  {
            setUpBottomBanner();
        }

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resume cancels any existing timer so two timers never tick together, then starts a fresh
        // one from timeRemaining. For example, a pause at 23400 ms left restarts a 23.4-second
        // countdown. onStart also triggers this handler through performClick.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisLeft) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 49999 ms shows 49 and the last second
                            // shows 0.
                            textView.setText(String.valueOf(millisLeft / 1000));
                            // duration * 10 is 500 for 50 seconds, so the result is a percentage
                            // of the full time: 25000 ms left gives 50.
                            int progress = (int) (millisLeft / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisLeft;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" setting defaults to true, so spoken cues play unless the setting was
                // stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pause only stops the GIF and sets the flag. The timer keeps timeRemaining as of its last
        // tick and cancels itself at its next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

                isPaused = true;
            }
        });

        final ImageView izquierda = (ImageView) findViewById(R.id.left);
        // Previous marks the countdown cancelled and speaks the pause prompt with this exercise's
        // name. It then replaces this screen with P9 without a transition animation, and finish
        // removes this screen from the back stack.
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(pausa + name);
                }

                Intent playIntent = new Intent(M9.this, P9.class);

                startActivity(playIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView derecha = (ImageView) findViewById(R.id.right);
        // Next works the same way as previous but announces the following exercise and goes to
        // P10, matching what happens when the countdown ends.
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    ttsManager.initQueue(pausa + siguiente);
                }

                Intent playIntent = new Intent(M9.this, P10.class);

                startActivity(playIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView Cerrar = (ImageView) findViewById(R.id.buttonClose);
        Cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the instance needs no
                // further use. The countdown stays paused even after the dialog is dismissed,
                // until continue is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView COMPARTIR = (ImageView) findViewById(R.id.buttonShare);
        COMPARTIR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share_intent = new Intent(android.content.Intent.ACTION_SEND);
                share_intent.setType("text/plain");
                String bodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share_intent.putExtra(android.content.Intent.EXTRA_TEXT, bodyText);
                startActivity(Intent.createChooser(share_intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so as progress drops from 100 to 0 it drains toward the
        // opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are attached but before the timer starts. The listeners only
        // use it on later clicks or ticks.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown uses the same tick logic as the continue button's timer and ends in
        // onCountdownFinish.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisLeft) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisLeft / 1000));
                    int progress = (int) (millisLeft / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisLeft;
                }
                else {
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
        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new request, so one can load for the next exit.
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
        gifImageView.startAnimation();
        // Resumes by simulating a tap on continue, which restarts the GIF, clears both flags and
        // rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended and marked for resumption. One that is already
        // paused or cancelled is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the exit dialog and pauses the countdown.
        DialogCerrarRutina cerrar = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from either timer's onFinish. The whistle has its own "pito" setting, which defaults
     * to true and is checked separately from the voice setting.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(pausa + siguiente);
        }

        // Same destination as the next button, so an exercise that runs out advances exactly as if
        // next had been pressed.
        Intent playIntent = new Intent(M9.this, P10.class);

        startActivity(playIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        //initializing and assigning how the ad is loaded
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        //calling the ad view listener
        mBottomBanner.setAdListener(new AdListener() {
            //methods to be called depending on what phase the AdView is in
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /* Called whenever this activity is pushed to the foreground, such as after
    a call to onCreate().*/
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /* Called when the activity goes to the background;
    the running ad is paused here*/
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /* Called when this activity is being terminated either by user, or by the
    system to reclaim some resources
    this the point AdView objects are removed*/
    @Override
    public void onDestroy() {
        super.onDestroy();


        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request each time. Called once from onCreate and again after every
     * interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Confirmation dialog shown by both the close button and back. It pauses nothing itself; the
     * callers set isPaused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back only dismisses it, just like the
            // close icon and the continue button.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView Cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button Salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button Continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            Cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens Cl22Act and shows the interstitial only when the monthly flag is
                    // false. It then marks the countdown cancelled so pending ticks stop,
                    // dismisses the dialog and finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Cl22Act.class));

                    // subscribers get no interstitial
                    if  (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else  {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
