/*
 * Runs one timed exercise screen inside a superset workout. It shows the exercise title and an
 * animated GIF read from assets, counts down 35 seconds on a progress bar and a text field, and
 * speaks cues through a text-to-speech helper when the "voz" preference is on. One countdown timer
 * is shared by all the button handlers. Pausing sets isPaused or isCanceled; the next tick sees
 * the flag and cancels, while timeRemaining keeps the last remaining time so continuar can build a
 * new timer from it. Finishing the countdown or pressing right opens Pause_8 and pressing left
 * opens Pause_7; both end this activity.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    //Uso de pref
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken after the pause cue when moving forward, by the right button and by
     * onCountdownFinish; onCreate sets it from the same string resource as ejercicioName.
     */
    String ejercicioNext;
    /**
     * Default preferences, read for the "voz" (speech) and "pito" (whistle) flags; both default to
     * true when unset. The subscription flags are kept apart in PREF_FILE.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds; it also sets the progress divisor in onTick.
     */
    private int duration;

    private TTSManager ttsManager = null;
    /**
     * Set by every handler that stops the exercise; the timer has no pause of its own, so a tick
     * that sees this flag cancels the timer instead.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen; like isPaused it makes the next tick cancel. continuar clears
     * both.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran; continuar starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop stopped a running timer, so that onStart resumes it; a timer the user
     * paused leaves this false.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    //Admob

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to AdRequest.Builder.addTestDevice when the bottom banner is requested.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    /**
     * Mode 0 is Context.MODE_PRIVATE; this is the file that holds the subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never saved, so a user with no stored subscription is treated
     * as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicioName = getResources().getString(R.string.man_m2_9);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_9);
        ejercicioGif = "man_m2_9.gif";
        ejercicioVideo = "ZtcHYLIKiho";
        // ejercicioNext reads the same resource as ejercicioName, so the forward cue speaks this
        // exercise's name.
        ejercicioNext = getResources().getString(R.string.man_m2_9);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the screen keeps working
        // with an empty GIF view.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif)); // Get byte array of the gif
            gifImageView.setBytes(bytes); // Load bytes into GifImageView
            gifImageView.startAnimation();  // Start animation

        } catch (IOException ex) {
        }


        //------------------COMUN EJERCICIO GIF-------------------------------//
        final String titu = ejercicioName;
        // Final copies so the anonymous info listener can capture them for the detail screen
        // extras.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        //--------------------------------------------------------------------//


        //------------------INFO-------------------------------//

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // The flag is set before the detail screen covers this one, so onStop does not set
        // resumeOnStart and the countdown stays stopped until continuar is pressed on return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(MainActivity7.this, DetailActCls.class);
                myIntent.putExtra("titulo", titu);
                myIntent.putExtra("desc", des);
                myIntent.putExtra("gif", g);
                myIntent.putExtra("video", v);
                startActivity(myIntent);
            }
        });

        // OBTENIENDO VARIABLES GLOBALES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this); // Recibe el valor de la preferencia global.
        // 35 seconds; onCreate turns it into 35000 ms for the first timer.
        duration = Integer.parseInt("35");

        //---------------------TOOLS INFO------------------------------//
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is only constructed; pausing works the same way as for the
                // info panel.
                DialogInfoSuperSet info = new DialogInfoSuperSet(MainActivity7.this);
            }
        });

        //*********ADS**********************************//

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden, and the
        // nested biyearly and yearly checks only set GONE again. When it is false the banner is
        // loaded.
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


        //------------------BOTONES TIMER------------------------//

        //---------------------CONTINUAR -----------------------------------//
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes after any pause: it restarts the GIF, clears both flags and starts a new timer
        // from timeRemaining, because a cancelled timer is not restarted.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long countDownInterval = 100;

                // Cancels the old timer before replacing it, so two timers never tick at once and
                // overwrite timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, countDownInterval) {
                    @Override
                    public void onTick(long milisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(milisUntilFinished / 1000)); //Set timer in textView
                            // Progress is milliseconds left divided by duration*10, which is 350
                            // for 35 s. For example, 35000 ms gives 100, 17500 gives 50 and 349
                            // gives 0.
                            int progress = (int) (milisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress); // Sets progress in progress bar
                            timeRemaining = milisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish(); // Will be called when count down finished
                    }
                };

                countDownTimer.start();

                // Announces the resume with the sn_weiter string; onStart's resume also passes
                // through here.
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.sn_weiter);
                    String texto = siguiente;
                    ttsManager.initQueue(texto);
                }

            }
        });
        //-------------------------PAUSA-----------------------------------//
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // The flag is set after the cue is queued; the timer stops on its next tick and
        // timeRemaining keeps the value from the last tick that ran.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    String texto = pause;
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });
        //-------------------------LEFT-----------------------------------//
        ImageView left = (ImageView) findViewById(R.id.left);
        // Goes back to Pause_7 and speaks the pause cue followed by this exercise's name; both
        // flags are set so a running timer stops and onStop schedules no resume.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    String texto = pausa + next;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Zero animation resources switch screens with no transition effect.
                MainActivity7.this.overridePendingTransition(0, 0);
                finish();


            }
        });
        //-------------------------RIGHT-----------------------------------//

        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips forward to Pause_8, the same screen the countdown reaches on its own, with the
        // same spoken cue as onCountdownFinish but no whistle.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    String texto = pausa + next;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                MainActivity7.this.overridePendingTransition(0, 0);
                finish();


            }
        });
        //---------------------X-----------------------------//
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the quit dialog and pauses; choosing continuar in the dialog only closes
                // it, so the continuar button must be pressed to resume.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //---------------------SHARE-----------------------------//
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses and offers the app's store link as plain text through the system share chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                i.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });
        //---------------------------------------------------------//


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar is drawn mirrored as its progress falls during the
        // countdown.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // CREANDO LECTOR DE VOZ
        ttsManager = new TTSManager();
        // ttsManager is created after the listeners are attached; the listeners only use it when
        // clicked, after onCreate has returned.
        ttsManager.init(MainActivity7.this);

        // TIMER COFIGURACIÓN E INICIO
        long milisInFuture = duration * 1000; // Converting sec into milis
        long countDownInterval = 100;

        // First run: 35 × 1000 = 35000 ms, with a tick every 100 ms, so a pause takes effect
        // within about 100 ms.
        countDownTimer = new CountDownTimer(milisInFuture, countDownInterval) {
            @Override
            public void onTick(long milisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(milisUntilFinished / 1000)); //Set timer in textView
                    int progress = (int) (milisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress); // Sets progress in progress bar
                    timeRemaining = milisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                onCountdownFinish(); // Will be called when count down finished
            }
        };

        countDownTimer.start();

        //Admob

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Loads a fresh ad each time one is closed, so a later show has new content.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Starts the first load now so an ad may be ready by the time the quit dialog's exit
        // button is pressed.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts here. A timer paused by onStop resumes; one the user paused stays
        // paused until continuar is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so the resume builds its timer from timeRemaining and,
            // when voice is on, speaks the same cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops only a timer that is still running and marks it for onStart; isPaused is set so a
        // tick that still arrives also cancels.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back opens the quit confirmation instead of closing the screen, and pauses the exercise.
        MainActivity7.DialogCerrarRutina popUp = new  MainActivity7.DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //---------------POPUP QUIT--------------------------------------------------//

    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog within the constructor, so creating the object is enough to
         * display it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses it, like buttonCerrar and
            // buttonContinuar; none of these resume the timer.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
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

                    // Exit returns to the workout list, shows an interstitial if not subscribed,
                    // then finishes this screen.
                    startActivity(new Intent(getApplicationContext(),  Clase10ActivityEntreno13.class));

                    // As with the banner, only the monthly flag matters: the inner checks have no
                    // effect, and the ad is shown only when that flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }


                    // Setting isCanceled makes any timer still ticking cancel before the activity
                    // is torn down.
                    isCanceled = true;
                    dialog.dismiss();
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

    } //DialogQuit

    /**
     * Runs from the timer's onFinish; it clears the bar, plays the whistle and speaks the cue as
     * each flag allows, then moves to Pause_8 and finishes.
     */
    private void onCountdownFinish() {

        // This method will be called when countdown finished.
        progressBar.setProgress(0); //Bar 0


        // "pito" defaults to true, so the whistle plays unless the user turned it off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            String texto = pausa + next;
            ttsManager.initQueue(texto);
        }

        // Same destination and transition as the right button.
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        MainActivity7.this.overridePendingTransition(0, 0);
        finish();
    }



    //Admob

    private void setUpBottomBanner() {

        // Called only when the monthly subscription flag is false.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty; the banner handles loading and display on its own.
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
        // The null check guards the call; mBottomBanner is assigned in onCreate before onResume
        // runs.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        // Pausing the banner together with the activity stops its ad work while the screen is
        // hidden.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



    /**
     * Called once from onCreate and again from onAdClosed; each call replaces the loaded
     * interstitial with a new request.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();


        mInterstitialAd.loadAd(adRequest);
    }




}
