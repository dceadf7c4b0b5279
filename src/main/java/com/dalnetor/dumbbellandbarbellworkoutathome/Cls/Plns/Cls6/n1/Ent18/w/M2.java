/*
 * Runs one timed exercise screen. onCreate loads the exercise texts and a GIF from assets, wires
 * the buttons, and starts a 35-second countdown that ticks every 100 ms, updating a seconds label
 * and a progress bar. Pause, info, share, close and back only raise isPaused; the running timer
 * sees it on its next tick and cancels itself. Play builds a fresh timer from the saved
 * timeRemaining. The arrows and the countdown's end set isCanceled or leave the screen, may speak
 * a cue through TTSManager, and replace this screen with P2 or P3, while onStop and onStart pause
 * and resume a running countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.Clase6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.DialogInfoClases6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All state lives in the fields below and is shared by the click handlers, the two timer bodies
 * and the lifecycle callbacks.
 */
public class M2 extends AppCompatActivity {

    /**
     * Private preference file holding one boolean per subscription product id, opened with mode 0,
     * the private mode.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder in setUpBottomBanner to register a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Returns false for an id that was never saved, so a fresh install counts as unsubscribed and
     * gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String mSubscribeItemId) {
        return getPreferenceObject().getBoolean(mSubscribeItemId, false);
    }
    public void saveSubscribeItemValueToPref(String mSubscribeItemId, boolean value) {
        // commit writes synchronously; its success result is ignored here.
        getPreferenceEditObject().putBoolean(mSubscribeItemId, value).commit();
    }


    //Com ovo zaustavim sekundar - round
    private boolean isPaused = false; //Zastavi
    /**
     * Set when the screen is being left. Play clears it, and onStop treats it, like isPaused, as a
     * reason not to schedule a resume.
     */
    private boolean isCanceled = false; //Otkaze
    private TextView textView;
    /**
     * Milliseconds left as of the last tick that ran unpaused, and the starting point for any
     * restarted countdown. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes it once and
     * clears it.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, also the divisor in the progress formula.
     */
    private int duration;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;


    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // The info button stops the GIF and sets isPaused, so the timer cancels on its next tick.
        // Only play restarts the countdown.
        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Pauziram kad idem na dialog controller!
                gifImageView.stopAnimation();
                isPaused = true;
                // Created for its side effect of showing the dialog; no reference is kept.
                new DialogInfoClases6Nivel1Entreno18(M2.this);
            }
        });



        // Fixed content for this exercise: its name, its description, the GIF asset, a video id
        // passed to the detail screen, and the next exercise's name, which is spoken when leaving.
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = getResources().getString(R.string.z51);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //start gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // Reads the whole asset into memory. If it can't be opened, the exception is swallowed
            // and no animation is shown.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {
        }






        // Final copies, so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((ImageView) findViewById(R.id.ejer2)).setImageResource(R.drawable.ic_tool_8);



        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Pauziram kad idem na dialog controller!
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown stays paused when the user returns from the detail screen, because
                // isPaused was already true when onStop ran and so no resume was scheduled.
                Intent intent = new Intent(M2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });





        // Default preferences hold the "voz" flag, which gates spoken cues, and the "pito" flag,
        // which gates the whistle. Both read as true when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Vreme duration u sekundama//
        duration = Integer.parseInt("35");



        //SUBS//

        // Initialize Banners
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Ukoliko je korisnik kupio pring, Ne pokazujemo mu banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Don't Display Banner Ad:
            mBottomBanner.setVisibility(View.GONE);

            //Ili ukoliko je peru godine
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Don't Display Banner Ad:
                mBottomBanner.setVisibility(View.GONE);

                //Ili ukoliko je korisnik kupio svu odjednom
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Don't Display Banner Ad:
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            //Ukoliko nije kupio, inace prikazujemo mu banner
            //Display Banner ad
            setUpBottomBanner();
        }
        // OVDE ZAVRSAVA//




        //Ako se pritisne play
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Pokrenemo gif
                gifImageView.startAnimation();
                //Odpauziram
                isPaused = false;
                isCanceled = false;
                //Svakako uvek pokenemo tajmer nakon pauze


                long remaining = timeRemaining;
                // Cancels any timer still alive, so two timers never write to the label and
                // progress bar at once, for example when play is pressed twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining rather than the full duration, so a pause with 12 s
                // left resumes at 12 s.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long l) {
                        //Ukoliko je pauzirano, zatvaramo tajmer
                        if (isPaused || isCanceled) {
                            // The flags are checked only here, so a pause takes effect when the
                            // next 100 ms tick cancels the timer.
                            cancel();
                        } else {
                            //inace nastavljamo odbrojavanje
                            textView.setText(String.valueOf(l / 1000));
                            // Maps the remaining milliseconds to a 0–100 scale. With duration 35,
                            // l=35000 gives 35000/350 = 100, and l=17500 gives 50. Integer
                            // division truncates.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved so that a later play, or a resume from onStart, continues from
                            // this point.
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Uses the same finish path as the first timer, so finishing after a
                        // resume behaves like an uninterrupted run.
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();


                if (sharedPref.getBoolean("voz", true)) {
                    String headline = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(headline);
                }
            }
        });


        //Ako se pritisne pauza
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Gasimo gif
                gifImageView.stopAnimation();

                // Pause leaves timeRemaining untouched, so play can resume from the last ticked
                // value.
                if (sharedPref.getBoolean("voz", true)) {
                    String headline = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(headline);
                }


                //Pauzira se
                isPaused = true;

            }
        });




        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the running timer cancels itself and
                // onStop does not schedule a resume for a screen that is finishing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String headline = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The two strings are joined with no separator, so any spacing must come from
                    // the string resource.
                    ttsManager.initQueue(headline+ejercicio);
                }

                // Switches to P2 without a transition animation and finishes this screen, so it
                // doesn't stay on the back stack.
                Intent intent = new Intent(M2.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                // Works like the left arrow, but the cue names the next exercise and the target is
                // P3, the same screen onCountdownFinish opens.
                if (sharedPref.getBoolean("voz", true)) {
                    String headline = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(headline+ejercicio);
                }

                Intent intent = new Intent(M2.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Close Dialog
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the confirm dialog and pauses. The dialog's dismiss and stay buttons don't
                // unpause, so play is needed to continue.
                new DialogCerrarRutina(M2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });




        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                //Pauziram kad idem na dialog controller!
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });



        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite side as progress falls toward
        // 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);


        //Text to speech
        ttsManager = new TTSManager();
        // Initialised before onCreate returns, so it exists before any click handler that speaks
        // can run.
        ttsManager.init(this);


        //Vreme duration u sekundama//
        long DURATION = duration * 1000;

        // The first run always uses the full 35 s (35000 ms) at 100 ms ticks. Its tick logic
        // matches the timer the play button builds.
        countDownTimer = new CountDownTimer(DURATION, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                //Ukoliko je pauzirano, zatvaramo tajmer
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();

            }
        };

        //Pokrenemo odbrojavanje
        countDownTimer.start();

    }


    //U slucaju da se kao pauzira a kasnije se ugasi activiti
    @Override
    protected void onStart() {
        super.onStart();
        // The gif is restarted here, and a countdown paused by onStop resumes. One the user paused
        // stays paused until play is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the play handler, so the resume builds a fresh timer from timeRemaining and
            // also speaks the resume cue when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and remembered. One already
        // paused by the user, or cancelled for leaving, is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }



    //Imamo dva dugmeta, ili pritisne x ili back dugme
    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It asks through the same confirm dialog as the close
        // button and pauses meanwhile.
        new DialogCerrarRutina(M2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Reached only from onFinish of either timer. It plays the whistle when "pito" is on, speaks
     * the next exercise when "voz" is on, then replaces this screen with P3.
     */
    private void onCountdownFinish() {

        // Zeroes the bar because the last tick can leave it above 0 when the timer finishes.
        progressBar.setProgress(0);

        //pito
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }


        //voz
        if (sharedPref.getBoolean("voz", true)) {
            String headline = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(headline+next);
        }


        Intent intent = new Intent(M2.this, P3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    // AdMob://

    //Inicijalizujemo banner
    private void setUpBottomBanner() {
        // Called only when no subscription flag is stored. It builds the request with DEVICE_ID as
        // a test device and loads it into the bottom banner.
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bannerRequest);

        //Sada ovde radi ako se desi nesto
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });

    }



    /**
     * The banner's resume, pause and destroy are forwarded from the matching activity callbacks.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }


    /**
     * A confirm-exit dialog that is built and shown entirely in its constructor and has no fields,
     * so callers just create it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c){
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background, so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonQuedarme = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set first, so a running timer cancels on its next tick and onStop won't
                    // schedule a resume.
                    isCanceled = true;
                    // Closes this activity and every activity below it in the task, then starts
                    // Clase6Nivel1Entreno18 from the application context.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno18.class));
                }
            });

            // Staying only dismisses the dialog; the countdown remains paused until play is
            // pressed.
            buttonQuedarme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

}
