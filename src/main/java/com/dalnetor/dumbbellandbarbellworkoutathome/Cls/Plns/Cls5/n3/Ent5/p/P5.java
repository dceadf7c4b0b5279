/*
 * Runs one timed exercise step inside a workout sequence. It shows the exercise title and animated
 * GIF, counts down 50 seconds on a reversed progress bar, and at the end can play a whistle and
 * speak a name, depending on the "pito" and "voz" preferences, before opening M5. The flags
 * isPaused and isCanceled are shared by every button handler and lifecycle callback, and they stop
 * the active countdown from inside its own tick. timeRemaining keeps the last ticked value so the
 * continue button can rebuild a timer from where it stopped. onStop pauses a running countdown and
 * marks it so onStart resumes it through the continue button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.p;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.C5N3E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.DialogInfoClases5Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single exercise; its state lives in instance fields shared by the anonymous
 * listeners and by the two timer subclasses created in onCreate.
 */
public class P5 extends AppCompatActivity {

    /**
     * Used as the title, sent as a detail-screen extra, and spoken when the timer ends or the next
     * button is tapped.
     */
    String ejercicioName;
    /**
     * Spoken when the previous button moves back to M4.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Preference file holding the subscription flags, kept apart from the default preferences that
     * hold the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB"; //Preference name

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;

    /**
     * Either flag makes the next tick cancel the timer; only the continue handler resets both to
     * false.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; continue restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Mode 0 is private mode; each read opens the same file through the application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns a fresh editor on every call, so each save commits its own single change.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * Get the product stored true false from the SharedPref
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a user with no stored flag counts as unsubscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, and its boolean result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)

    {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Vertical

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused halts the countdown at its next tick; it stays paused until
                // continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                //abre el diálogo de información
                DialogInfoClases5Nivel3Entreno5 dialog = new DialogInfoClases5Nivel3Entreno5(P5.this);
            }
        });

        //EJERCICIO ACTUAL

        ejercicio0Name = getResources().getString(R.string.z01);
        // The exercise data is fixed here: the z38 strings, the GIF asset name, and a video id
        // passed on to the detail screen.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;

        try {
            // The whole GIF asset is read into memory and handed to the view; on an IOException
            // the view stays empty and the screen runs without animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejercicios = findViewById(R.id.ejer5);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colors with red.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        // Final copies let the click listener below capture these values.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P5.this, DetailActCls.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome. When it is true the banner is hidden, and the
        // nested checks only hide it again. When it is false the banner is loaded, whatever the
        // biyearly and yearly flags hold.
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

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // "pito" and "voz" default to true, so the whistle and voice stay on unless turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration in seconds; 50 gives a 50000 ms countdown that ticks every 100 ms.
        duration = Integer.parseInt("50");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite end.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                // A paused or canceled tick cancels the timer without updating timeRemaining, so
                // the last running value is kept.
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, e.g. 49999 ms shows 49.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Dividing by duration*10 maps the remaining time to a percentage. With
                    // duration 50 the divisor is 500, so 50000 ms gives 100 and 25000 ms gives 50.
                    int i = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            // The whistle and the voice are checked separately, so either, both or neither may
            // play before the move to M5.
            public void onFinish() {

                //Finish whistle
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String textMessageToSpeak = ejercicioName;
                    ttsManager.initQueue(textMessageToSpeak);
                }

                progressBar.setProgress(0);

                // Opens M5 with no transition animation; finishAffinity then closes this activity
                // together with the activities below it that share its affinity.
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }

        };
        // The countdown starts as soon as the screen is created.
        countDownTimer.start();

        //CERRAR RUTINA

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this dialog without choosing exit leaves the countdown paused until
                // continue is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR EJERCICIO

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares fixed plain text through the system chooser after pausing the countdown.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i,"Share with"));
            }
        });

        //CONTINUAR RUTINA

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also reached from onStart through performClick, so the continue phrase is spoken
                // on automatic resumes too.
                if (sharedPref.getBoolean("voz", true)) {
                    String textMessageToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textMessageToSpeak);
                }
                gifImageView.startAnimation();
                // Both flags are cleared so the new timer's ticks run, and the old timer is
                // cancelled so the two timers do not both update the views.
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer covers only the remaining time, but the progress formula still
                // divides by the full duration. The bar therefore continues from where it stopped;
                // e.g. 30000 ms left shows 60.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int i = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // The end behavior matches the first timer: optional whistle and voice, an
                    // empty bar, then M5.
                    public void onFinish() {

                        //TTS
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textMessageToSpeak = ejercicioName;
                            ttsManager.initQueue(textMessageToSpeak);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }

                };
                countDownTimer.start();
            }
        });

        //PAUSA

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here; the running timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textMessageToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textMessageToSpeak);
                }
            }
        });

        //PREVIO EJ.

        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any later tick cancel the timer instead of updating
                // views after leaving.
                isPaused = true;
                isCanceled = true;

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String textMessageToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textMessageToSpeak);
                }

                // Unlike onFinish, finish() closes only this activity.
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //SIGUIENTE EJ.

        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the previous button, but it speaks ejercicioName and opens M5.
                isPaused = true;
                isCanceled = true;

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String textMessageToSpeak = ejercicioName;
                    ttsManager.initQueue(textMessageToSpeak);
                }

                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    } //onCreate

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared first so the resume happens once. performClick runs the continue
        // handler, which rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; one the user already paused stays
        // paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen: it shows the close dialog and pauses the countdown, like
        // the close button.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog, so creating an instance is all a caller does.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap can dismiss the dialog; like the two dismiss buttons, this
            // leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    //continuar
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops further ticks before this activity finishes and C5N3E5
                    // opens.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), C5N3E5.class);
                    startActivity(intent);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {

        AdRequest mBottomBannerRequest;

        // DEVICE_ID is registered as a test device on the request before the banner loads.
        mBottomBannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(mBottomBannerRequest);

        // Both callbacks are empty, so ad load and close events change nothing.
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
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy, even when it was hidden rather than loaded.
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
}
