/*
 * Runs one timed exercise screen of a workout. It shows the exercise's animated image, counts down
 * 35 seconds and then hands off to the next screen, P5; the left and right arrows jump to P4 or P5
 * instead. Two CountDownTimer instances share the fields isPaused, isCanceled and timeRemaining:
 * the first starts in onCreate, and each press of the continue button replaces it with one that
 * starts from the last saved remaining time. Pausing works by raising a flag that makes the
 * running timer cancel itself on its next tick. onStop and onStart use resumeOnStart so that a
 * countdown interrupted by leaving the screen picks up again when the screen returns.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.Clase6Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.DialogInfoClases6Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    private GifImageView gifImageView;

    private TextView textView;

    /**
     * Exercise data set once in onCreate; ejercicioNext is only spoken as the upcoming exercise
     * name and is never shown on this screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it is also the divisor base for the progress percentage in both
     * timers.
     */
    private int duration;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * The timers check isPaused and isCanceled on every tick; timeRemaining holds the milliseconds
     * left at the last tick that ran, so a resumed timer can continue from there.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so that onStart resumes it; a screen the
     * user paused stays paused.
     */
    private boolean resumeOnStart = false;


    //test devices for ads
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    //shared prefs to remember about subscription
    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Mode 0 is private mode; subscription flags live in this named file, separate from the
     * default preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An item ID that was never saved reads as false, so the user counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }


    /**
     * commit writes synchronously, so the flag is on disk before the call returns.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        // The info dialog stops the animation and pauses the countdown, but nothing in its handler
        // resumes either; the continue button has to be pressed.
        ImageView infoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno12(M4.this);
            }
        });

       ejercicioName = (getResources().getString(R.string.z01));
       ejercicioDesc = (getResources().getString(R.string.Desc_z01));
       ejercicioGif = ("z01.gif");
       ejercicioVideo = ("qcRAk5ydfu0");
       ejercicioNext = (getResources().getString(R.string.z38));


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the view stays empty while
        // the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }


        // Final copies are captured by the detail click listener below.
        final String detailName = ejercicioName;
        final String detailDesc = ejercicioDesc;
        final String detailGif = ejercicioGif;
        final String detailVideo = ejercicioVideo;

        ImageView tool11 = findViewById(R.id.ejer4);
        tool11.setImageResource(R.drawable.ic_tool_8);


        LinearLayout detalle = findViewById(R.id.info);
        detalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opening the detail screen pauses the countdown; when the user comes back,
                // onStart does not resume it, because isPaused is already true by the time onStop
                // runs.
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", detailName);
                intent.putExtra("desc", detailDesc);
                intent.putExtra("gif", detailGif);
                intent.putExtra("video", detailVideo);


                startActivity(intent);
            }
        });


       sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // With duration 35 the first timer runs 35000 ms and ticks every 100 ms.
        duration = Integer.parseInt("35");

        // When the monthly flag is true the banner is hidden; otherwise an ad is loaded into it,
        // whatever the biyearly and yearly flags hold.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

//disabling ads if subscribed already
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


       ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming cancels any existing timer before building a new one, so two timers
                // never tick at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, the value saved at the last tick that
                // ran before the pause.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Example with duration 35: at 17500 ms left, the text shows 17500/1000 =
                        // 17 and the progress is 17500/350 = 50.
                        if (!isPaused && !isCanceled) {
                            // Update the timer text
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Update the progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Save the current time remaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the timer
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                // Start the timer
                countDownTimer.start();

                // Speech follows the "voz" setting, which is on when it was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = (getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(sn_weiter);
                }
            }

        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only raises isPaused; the running timer calls cancel() itself on its
                // next tick, at most 100 ms later, and timeRemaining keeps its last value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = (getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;

            }
        });

        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so that this screen's timer cancels itself
                // instead of reaching onFinish and opening P5 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer_Pre = (getResources().getString(R.string.pausa));
                    String next = ejercicioName;

                    ttsManager.initQueue(ejer_Pre + next);
                }

                // The zero transition animation and finish() replace this screen with the previous
                // one rather than stacking it.
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer_Pre = (getResources().getString(R.string.pausa));
                    String next = ejercicioNext;

                    ttsManager.initQueue(ejer_Pre + next);
                }
                // The right arrow goes to the same screen, P5, that the countdown opens when it
                // ends, but skips the whistle.
                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        ImageView buttonCerrar = (ImageView)findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown is paused right
                // after, and the dialog's dismiss buttons do not resume it.
                DialogCerrarRutina dialogoFinalRutina = new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView imagenShare = (ImageView) findViewById(R.id.buttonShare);
        imagenShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a fixed text through the system share chooser, and pauses the workout
                // first.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar's fill direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Initialize the Text to Speech
        ttsManager = new TTSManager();
        // TTSManager is created before the first timer starts because the timer's finish path
        // speaks through it.
        ttsManager.init(this);


        // Create a new timer object
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The tick logic matches the continue button's timer: it updates the display while
                // running and cancels itself once paused or canceled.
                if (!isPaused && !isCanceled) {
                    // Update the timer text
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Save the current time remaining
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the timer
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        // Start the timer
        countDownTimer.start();

    }

    /**
     * On the first launch resumeOnStart is false, so only the animation starts; after a stop that
     * interrupted a running countdown, a simulated click on the continue button builds a new timer
     * from timeRemaining.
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






    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resumption; the timer is
        // cancelled here rather than left to notice the flag on a later tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Back does not leave the screen; it opens the close confirmation dialog and pauses.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogoFinalRutina = new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close dialog in its constructor; callers keep the instance only to
     * trigger that.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialogocerrarrutina = new Dialog(context);
            dialogocerrarrutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogocerrarrutina.setCancelable(true);
            dialogocerrarrutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialogocerrarrutina.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView imagencerrar = (ImageView) dialogocerrarrutina.findViewById(R.id.buttonCerrar);
            Button btnsalir = (Button) dialogocerrarrutina.findViewById(R.id.buttonSalir);
            Button btncontinuar = (Button) dialogocerrarrutina.findViewById(R.id.buttonContinuar);

            imagencerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogocerrarrutina.dismiss();
                }
            });

            btnsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops this screen's timer; finishAffinity closes the whole task
                    // stack before the workout's start screen is opened again.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno12.class));
                }
            });

            // Continue only dismisses the dialog; the countdown stays paused until the screen's
            // own continue button is pressed.
            btncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogocerrarrutina.dismiss();
                }
            });
            dialogocerrarrutina.show();
        }
    }





    /**
     * Called from a timer's onFinish; it whistles and announces the next exercise, depending on
     * the "pito" and "voz" settings, which both default to on, then replaces this screen with P5.
     */
    private void onCountdownFinish() {
        // Reset the progress bar
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String ejer_Pre = (getResources().getString(R.string.pausa));
            String ejerNext = ejercicioNext;

            ttsManager.initQueue(ejer_Pre + ejerNext);
        }

        Intent intent = new Intent(this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();


    }


    /**
     * Adds the test device ID constant to the ad request; the listener's callbacks are empty.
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
        // The banner is checked for null because it is assigned in onCreate; it is not loaded when
        // the monthly flag is set, but it still gets these lifecycle calls.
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

    /**
     * Destroys the banner with the activity; the TTSManager and any timer are not released here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }






}
