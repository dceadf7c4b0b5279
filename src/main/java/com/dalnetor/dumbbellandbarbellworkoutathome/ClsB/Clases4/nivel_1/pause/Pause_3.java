/*
 * Shows a 60-second countdown before an exercise. The exercise's looping GIF is loaded from
 * assets, and a banner ad appears unless the stored monthly subscription flag is set. Every button
 * and lifecycle callback controls the running CountDownTimer only through the shared isPaused and
 * isCanceled flags, which the next tick checks before cancelling itself. Continuar builds a fresh
 * timer from timeRemaining. onStop and onStart use resumeOnStart to hold and restart a countdown
 * that was running when the screen was hidden. When the countdown ends, the app plays the whistle
 * and speaks the exercise name if those preferences allow, then moves on to MainActivity3.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.Clase4ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private SharedPreferences sharedPref;
    String ejercicioGif, ejercicioVideo, ejercicioName, ejercicio0Name, ejercicioDesc;
    private TTSManager ttsManager = null;
    /**
     * Read by every tick. Setting it makes the next tick cancel the timer, so handlers can halt
     * the countdown without touching the timer object.
     */
    private boolean isPaused = false;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Set when the screen is left through Atrás, Siguiente or the exit dialog. Like isPaused it
     * stops the timer, and it also keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished seen while running. Continuar restarts from it, e.g. a
     * pause at 42,300 ms resumes with a 42,300 ms timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it halts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. Reads and the editor both use this one file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so any subscription that was never stored counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously. Its success result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);


        // ejercicio0Name is what Atrás speaks. Here it comes from the same string resource as
        // ejercicioName.
        ejercicio0Name = getResources().getString(R.string.man_m7_1);
        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        // The asset name and the video id are also passed as extras to the detail screen opened
        // from the info row.
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // GifImageView takes raw bytes, so the whole asset is read into memory before the
            // animation starts.
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView image3 = (ImageView)findViewById(R.id.ejer3);
        image3.setImageResource(R.drawable.ic_ejercicios);
        image3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image4 = (ImageView)findViewById(R.id.image);
        image4.setImageResource(R.drawable.clases_b_04);

        //INFO ----------------------------------------------------------------------------------------------
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // The final copies above let the anonymous listener capture the current exercise data.
        LinearLayout myLayout = (LinearLayout) findViewById(R.id.info);
        myLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Freezes the GIF and pauses the countdown before opening the detail screen. The
                // countdown stays held after returning until Continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent myIntent = new Intent(Pause_3.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });

        //BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden, and the inner
        // checks just hide it again; otherwise an ad request is loaded.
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


        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);


        // These default preferences supply the "pito" (whistle) and "voz" (speech) switches, both
        // of which count as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String timerPref = "60";
        // The duration is fixed at 60 seconds, giving a 60,000 ms timer and a progress divisor of
        // 600.
        duration = Integer.parseInt(timerPref);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain toward the opposite end from its default
        // fill direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Init TTS
        ttsManager = new TTSManager();
        // Initialised before any handler or onFinish can call initQueue.
        ttsManager.init(this);

        // Timer (count down)
        long millisInFuture = duration * 1000;

        //INFO
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);

        info.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Like the other overlays, the info dialog pauses the countdown, which
                        // resumes only through Continuar.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        new DialogInfoWeider(Pause_3.this);
                    }
                });

        // Timer (count down)
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks arrive every 100 ms. Views and timeRemaining update only while neither
                // flag is set, so a paused countdown keeps the value from its last running tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 turns milliseconds into a percentage of the full
                    // run: 60,000/600 = 100 and 30,000/600 = 50. The text truncates, so 59,950 ms
                    // shows 59.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stops the timer from inside its own tick once a flag is set. timeRemaining
                    // is left unchanged, so Continuar can pick up from there.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Sound Whistle
                if (sharedPref.getBoolean("pito", true)) {
                    // Plays only when the "pito" preference is on or unset.
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Sound TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Finish
                progressBar.setProgress(0);
                // Starts MainActivity3 with no transition animation. finishAffinity then closes
                // this activity and the ones below it in the task that share its affinity.
                Intent myIntent = new Intent(Pause_3.this, MainActivity3.class);
                Pause_3.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //Cerrar rutina
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);

        cerrar.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // The dialog shows itself from its constructor. Its close icon and
                        // Continuar button only dismiss it, so the countdown stays paused until
                        // the on-screen Continuar is pressed.
                        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_3.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });


        //Compartir
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;

                        // Sends a plain-text ACTION_SEND carrying the app's store listing, wrapped
                        // in a chooser so the user picks the target app.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        sendIntent.setType("text/plain");

                        Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                        startActivity(shareIntent);
                    }
                });

        //Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Announces resumption by speech when "voz" is on, before the countdown
                        // restarts.
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(text);
                        }

                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;

                        // The old timer is cancelled before the new one is built so that two
                        // timers never update the same views. Pressing Continuar while the
                        // countdown is running therefore restarts it from the last tick.
                        long millisInFuture = timeRemaining;
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        countDownTimer = new CountDownTimer(millisInFuture, 100) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    // The divisor still uses the full duration, so a resumed bar
                                    // continues where it stopped: 42,300 ms gives 70.
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished;
                                } else {
                                    cancel();
                                }
                            }

                            // Like the first countdown's finish, this one plays the whistle and
                            // speaks the name as "pito" and "voz" say.
                            @Override
                            public void onFinish() {
                                // Sound TTS
                                if (sharedPref.getBoolean("pito", true)) {
                                    SoundPool.playWhistle(getApplicationContext());
                                }
                                if (sharedPref.getBoolean("voz", true)) {
                                    String text = ejercicioName;
                                    ttsManager.initQueue(text);
                                }

                                // Finish
                                progressBar.setProgress(0);
                                Intent myIntent = new Intent(Pause_3.this, MainActivity3.class);
                                Pause_3.this.startActivity(myIntent);
                                overridePendingTransition(0, 0);
                                finishAffinity();
                            }
                        }.start();
                    }
                });

        //Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Pausing here does not touch timeRemaining. The next tick sees isPaused
                        // and cancels the timer.
                        gifImageView.stopAnimation();
                        isPaused = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String text = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(text);
                        }
                    }
                });

        //Atrás
        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Both flags are set so that the running timer cancels on its next tick
                        // and onStop will not schedule a resume once this screen is hidden.
                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            // Speaks ejercicio0Name before returning to MainActivity2. Plain
                            // finish() leaves the activities below this one in place.
                            String text = ejercicio0Name;
                            ttsManager.initQueue(text);
                        }

                        Intent myIntent = new Intent(Pause_3.this, MainActivity2.class);
                        Pause_3.this.startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });

        //Siguiente
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Skips the rest of the countdown and goes straight to MainActivity3. No
                        // whistle plays here, unlike a natural finish.
                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        // Finish
                        Intent myIntent = new Intent(Pause_3.this, MainActivity3.class);
                        Pause_3.this.startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even if isPaused is set; a
        // countdown the user paused stays held until Continuar, one that onStop paused resumes.
        gifImageView.startAnimation();
        // Clicking Continuar programmatically reuses its restart path: it rebuilds the timer from
        // timeRemaining and, if "voz" is on, speaks the resume phrase.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resumption. One already paused
        // by the user or cancelled stays as it is when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //BACK
    @Override
    public void onBackPressed() {
        // Back does not leave immediately. It opens the confirmation dialog and pauses the
        // countdown, just like the close button.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Cerrar rutina
    private class DialogCerrarRutina {

        /**
         * Builds, wires and shows a title-less dialog with a transparent window background, all
         * inside the constructor. Callers keep no reference to it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed by Back or an outside tap. The
            // countdown stays paused in that case as well.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView ivBtnClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button aceptar = (Button) dialog.findViewById(R.id.buttonContinuar);

            ivBtnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes any pending tick cancel the timer. The activity finishes
                    // and Clase4ActivityNivel_1 is started in its place.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_1.class));
                }
            });

            aceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Every request is built with DEVICE_ID registered as a test device before the banner loads
     * it.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.

            }
            @Override
            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume, pause and destroy to the banner so that its loading and refreshing
        // follow this activity's lifecycle.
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
