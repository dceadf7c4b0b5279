/*
 * Runs one timed exercise screen in a workout sequence: it shows a title, a looping GIF loaded
 * from assets, and a 35-second countdown with a progress bar and seconds label. A single
 * CountDownTimer is stopped and restarted around the shared flags isPaused and isCanceled and the
 * timeRemaining field. Pause, info, share and close actions set isPaused, and continuar rebuilds
 * the timer from timeRemaining. onStop and onStart pause and resume it the same way. Finishing, or
 * the right arrow, opens Pause_14; the left arrow opens Pause_13. Stored subscription flags decide
 * whether the banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.Clase13ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {
    /**
     * Passed to every ad request this screen builds, both for the bottom banner and for the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Subscription flags are read from this private preferences file, not from the default
     * preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is only visible to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().
                getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * Returns false when the key was never written, so a user with no stored purchase is treated
     * as unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String subsItemValuePrefKey) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subsItemValuePrefKey, false);
    }

    /**
     * commit() writes synchronously on the calling thread, so the flag is on disk before this
     * returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it drives both the initial timer length (duration * 1000 ms) and
     * the progress scale.
     */
    private int duration;
    /**
     * Read by each timer tick; while true, the next tick cancels the timer instead of updating the
     * display.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen by an unpaused tick; continuar restarts from it, so a
     * paused timer resumes where it stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupts a running countdown, so that onStart resumes it; a countdown
     * the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private com.google.android.gms.ads.AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m3_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_21);
        ejercicioGif = "man_m3_21.gif";
        ejercicioVideo = "v7aAWNSzuS8";
        // The next-exercise name is spoken when moving on to the following screen, from the right
        // arrow or when the countdown ends.
        ejercicioNext = getResources().getString(R.string.man_m3_21);

        imageLoad();

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // A missing or unreadable asset only leaves the GIF blank; the rest of the screen is still
        // set up.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
            // The screen still works without the animation
        }

        // Copied into final locals so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejerImageItem13 = (ImageView) findViewById(R.id.ejer13);
        ejerImageItem13.setImageResource(R.drawable.ic_tool_8);
        LinearLayout Info = findViewById(R.id.info);
        // Pauses the countdown before opening the detail screen; because isPaused is already true
        // at onStop, resumeOnStart stays false and the timer does not restart on return.
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        // Default preferences hold the "voz" (speech) and "pito" (whistle) switches, both treated
        // as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationStr = "35";
        // Parses a fixed "35", so duration is 35 and the timer starts at 35000 ms.
        duration = Integer.parseInt(durationStr);

        ImageView buttonInfoClase = findViewById(R.id.buttonInfoClases);
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;

                // The dialog object is never used afterwards; creating it is what shows the
                // dialog. The timer stays paused until continuar is pressed.
                DialogInfoClase9Entreno3 cdd = new DialogInfoClase9Entreno3(MainActivity13.this);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the inner checks find;
        // it loads only when that flag is false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if ( getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }else {
            setUpBottomBanner();
        }


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled=false;
                // Shadows the field on purpose to take a snapshot; with 12.4 s left when paused,
                // the new timer runs for 12400 ms.
                long timeRemaining = MainActivity13.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Any previous timer is cancelled first so that two timers never tick into the
                // same views at once.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The pause button never stops this timer directly; it cancels itself on
                        // the first 100 ms tick that sees a flag set, so pause takes effect within
                        // one tick.
                        if (!isPaused && !isCanceled) {
                            // Actualizar la barra de progreso aquí
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time to 0..100: 35000 / (35 * 10) = 100 at the start,
                            // 17500 / 350 = 50 halfway.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity13.this.timeRemaining = millisUntilFinished;
                        } else {
                            // El temporizador está pausado o cancelado, cancelar el temporizador
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        onCountdownFinish();
                    }
                }.start();
                // ttsManager is assigned later in onCreate, but the button cannot be clicked until
                // onCreate has returned, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    String TextToSpeech = getResources().getString(R.string.sn_weiter) ;
                    ttsManager.initQueue(TextToSpeech);
                }
            }
        });

        // Pause only sets the flag; the running timer sees it on its next 100 ms tick and cancels
        // itself, keeping timeRemaining at that tick's value.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Mostrar el mensaje de pausando.
                if (sharedPref.getBoolean("voz", true)) {
                    String TextToSpeech = getResources().getString(R.string.sn_pause) ;
                    ttsManager.initQueue(TextToSpeech);
                }

                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so that the old timer cancels itself on its next tick and
                // does not fire onCountdownFinish while moving to the previous rest screen.
                isPaused = true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String TextToSpeech = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(TextToSpeech + ejercicio);
                }
                // The left arrow goes back to Pause_13, while the right arrow and normal
                // completion go forward to Pause_14.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);

                startActivity(intent);

                // Passing 0, 0 disables the transition animation, so the switch between workout
                // screens looks instant.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String TextToSpeech = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(TextToSpeech + ejercicio);
                }
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);

                startActivity(intent);

                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the confirm-close dialog and pauses; choosing continuar in the dialog only
                // dismisses it, so the user must press the continue control to resume.
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused =true;
            }
        });


        ImageView buttonCompartir = findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;


                Intent sharing = new Intent(android.content.Intent.ACTION_SEND);

                sharing.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                sharing.putExtra(Intent.EXTRA_TEXT, shareBody);

                MainActivity13.this.startActivity(Intent.createChooser(sharing, "Share with"));

            }
        });


        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first run uses the full duration (35 × 1000 = 35000 ms), ticking every 100 ms.
        long timeRemaining = duration * 1000;
        // Same tick logic as the timer built in the continuar handler; keep both in sync if either
        // changes.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar la barra de progreso aquí
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    MainActivity13.this.timeRemaining = millisUntilFinished;
                } else {
                    // El temporizador está pausado o cancelado, cancelar el temporizador
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // Interstitial Ad
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After an interstitial is closed, the listener loads a new one, so the next close-routine
        // tap has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();//create new interstitial after previous one was closed
            }
        });
        // Loads the first interstitial as soon as the screen opens so that it can be shown when
        // the user leaves.
        requestNewInterstitial();


    }

    /**
     * A wrapper whose constructor builds and shows the dialog; nothing is kept after construction.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close icon and leaves
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imgButtonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            imgButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens the routine's overview screen before this activity finishes, so
                    // leaving returns the user there and not to the previous activity on the back
                    // stack.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno10.class));
                    // Show Ad
                    // Subscribe item value from shared pref
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if ( getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Stops the countdown from reaching onCountdownFinish and opening the next
                    // rest screen after the user has quit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    /**
     * Sets the fixed header picture for this routine, separate from the exercise GIF.
     */
    private void imageLoad() {
        ImageView clase9Ejercicio = (ImageView) findViewById(R.id.image);
        clase9Ejercicio.setImageResource(R.drawable.clases_b_09);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every visible start, including after the info screen, even while the
        // countdown stays paused.
        gifImageView.startAnimation();
        // Clearing the flag before the click matters; the click then rebuilds the timer from
        // timeRemaining exactly once.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; one the user paused or
        // cancelled stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it shows the confirm
        // dialog and pauses instead.
        DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused =true;
    }

    /**
     * Reached only from a timer's onFinish; a timer that cancelled itself on a paused tick never
     * gets here.
     */
    private void onCountdownFinish() {
        // Forces the bar to empty, because the last tick may arrive just before zero and leave a
        // small amount showing.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String TextToSpeech = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(TextToSpeech + ejercicio);
        }
        // Normal completion moves forward to the same rest screen as the right arrow.
        startActivity(new Intent(this, Pause_14.class));

        overridePendingTransition(0,0);
        finish();
    }



    private void setUpBottomBanner() {
        // Called only when the monthly subscription flag is false, so subscribed users never
        // request a banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Guards the lifecycle calls; the banner is looked up in onCreate, so it is null only if
        // the layout lacks it.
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

    // Interstitial Ad
    private void requestNewInterstitial() {
        // Each load needs a fresh request; it is built like the banner's, with the same test
        // device id.
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
