/*
 * A timed exercise screen: it shows one exercise with a looping animation read from the app's
 * assets and counts down 35 seconds with a number and a progress bar. When the count ends it can
 * whistle and speak, depending on stored settings, then opens M3. Pause, continue, the lifecycle
 * callbacks and the running timer coordinate through the isPaused, isCanceled, timeRemaining and
 * resumeOnStart fields. Every new timer replaces the countDownTimer field. The arrows jump
 * straight to M2 or M3. A bottom banner ad loads unless a stored subscription flag is set, and the
 * close dialog can leave for C5N3E11.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.C5N3E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.DialogInfoClases5Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Lifecycle order matters: onCreate starts the first timer, onStop suspends a running one, and
 * onStart resumes it by replaying the continue button's click.
 */
public class P3 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Private preferences file holding only subscription flags; the whistle and voice switches are
     * read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";   //suscripciones al equipo (REMOVE ADS)
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    /**
     * Length of the exercise in seconds; it also sets the progress divisor in every onTick.
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Polled by each onTick, so setting it stops the timer at the next tick (within about 100 ms),
     * not at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen; like isPaused it makes the next tick cancel the timer, and it
     * keeps onStop from arming a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; the continue button restarts the count from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart can restart it.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    /**
     * Name spoken when the left arrow goes back to M2, while ejercicioName is spoken on the way
     * forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode, so only this app reads the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId) {
        // A missing key reads as false, so an unknown item counts as not subscribed.
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItemId, boolean value) {
        // commit writes synchronously; its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(subscribeItemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView  ejercicioInfoActividad = (ImageView)  findViewById(R.id.buttonInfoClases);
        ejercicioInfoActividad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stopping the animation and setting isPaused freezes the exercise while the info
                // dialog is open; it resumes only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno11(P3.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z33);

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView tulo = (TextView) findViewById(R.id.titulo);
        tulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory and handed to the view. On IOException the view stays
        // empty, but the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // do nothing as of now
        }

        ImageView imageView = findViewById(R.id.ejer3);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Copies held in local variables so the click listener below can capture them and pass
        // them as extras to DetailActCls.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent compartir_ejercicio = new Intent(P3.this, DetailActCls.class);
                compartir_ejercicio.putExtra("titulo", titulo);
                compartir_ejercicio.putExtra("desc", desc);
                compartir_ejercicio.putExtra("gif", gif);
                compartir_ejercicio.putExtra("video", video);
                startActivity(compartir_ejercicio);
            }
        });



        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }



        TextView prepare = (TextView) findViewById(R.id.textPausa);
        prepare.setText(R.string.preparate);


        //---------------------CONTEO CIRCULAR----------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, turned into 35000 ms for the timer below.
        duration = Integer.parseInt("35");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar is drawn flipped.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //---------------------VOICE----------------------------
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //----CONTADOR-DE-TIEMPO-------------------------------------------------------------------------
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // A pause is carried out by the timer cancelling itself, and timeRemaining
                    // keeps the last value it recorded.
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divisor is duration*10 = 350, so 35000 ms gives 100, 17500 ms gives 50 and
                    // 349 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both settings default to true when never saved, so a fresh install whistles and
                // speaks.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent finalizarRutina = new Intent(P3.this, M3.class);
                startActivity(finalizarRutina);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task
                // affinity, so going back from M3 does not return here.
                finishAffinity();

            }
        }.start();
        //------------------------------------------------------------------------------------------------

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuarEjercicio = (ImageView) findViewById(R.id.continuar);
        continuarEjercicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Announces the resume before restarting, when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before the old timer is cancelled; the replacement counts only what was
                // left. For example, 12000 ms left starts a 12 s timer.
                long initialTime = timeRemaining;
                if (countDownTimer != null) {
                    // Prevents two timers from running at once if continue is pressed while a
                    // count is already active.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(initialTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so the bar picks up where
                            // it stopped: 12000 ms left gives 12000/350 = 34.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent mostrarDialog = new Intent(P3.this, M3.class);
                        startActivity(mostrarDialog);
                        overridePendingTransition(0, 0);
                        // Same ending as the first timer, so a resumed count also opens M3 and
                        // clears the stack.
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        //----------------------------------------------------

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the timer on its next tick and keeps onStop from
                // scheduling a resume after this screen is left.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent izquierdo = new Intent(P3.this, M2.class);
                startActivity(izquierdo);
                overridePendingTransition(0, 0);
                // Plain finish, unlike the timer's finishAffinity, so earlier activities stay on
                // the stack.
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Skips ahead to M3 without waiting for the count, using the same flags as the
                // left arrow.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent derecho = new Intent(P3.this, M3.class);
                startActivity(derecho);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //----------------------------------------------------
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button, so the resume also speaks its cue and starts a new
            // timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is suspended; a user pause or a departure leaves resumeOnStart
        // false, so returning does not restart the timer.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, since ticks should not run while
            // the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {

        // Back does not leave directly; it pauses the exercise and asks through the close dialog.
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //DIALOG PERSONALIZADO
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog DialogCerrarRutina = new Dialog(context);
            DialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close icon does.
            DialogCerrarRutina.setCancelable(true);
            DialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DialogCerrarRutina.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) DialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button salirRutina = (Button) DialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button continuarRutina = (Button) DialogCerrarRutina.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the timer stays stopped until the
                    // continue button is pressed.
                    DialogCerrarRutina.dismiss();
                }
            });

            salirRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flagged before finish so the following onStop neither cancels nor arms a
                    // resume of the timer.
                    isCanceled = true;
                    finish();
                    // Opens C5N3E11 from the application context after finishing this screen.
                    startActivity(new Intent(getApplicationContext(), C5N3E11.class));
                }
            });

            continuarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogCerrarRutina.dismiss();
                }
            });
            DialogCerrarRutina.show();
        }
    }


    /**
     * Called from onCreate only when no subscription flag is set, so the banner never loads for
     * subscribers.
     */
    private void setUpBottomBanner() {
        AdRequest adBottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adBottomRequest);
        // The listener is attached after loadAd, and its callbacks do nothing.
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
        // Guard in case the banner view was not found; the ad view follows the activity's resume,
        // pause and destroy.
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
            // Releases the ad view with the activity; the timer and speech manager are not
            // released here.
            mBottomBanner.destroy();
        }

    }

}
