/*
 * Runs a 60-second countdown screen that comes before the exercise whose name, description and GIF
 * it shows, then opens MainActivity16 when the time runs out. Pausing is shared through the
 * isPaused and isCanceled flags: any button that pauses sets them, and the running timer's next
 * tick sees them and cancels itself. Resuming always builds a new timer from timeRemaining, which
 * only ticks of a running timer update. Whistle and spoken cues depend on the "pito" and "voz"
 * settings in the default preferences. Subscription flags are read from a separate preference file
 * to decide whether the bottom ad banner is shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.Clase10ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Single screen activity. All timer, dialog and navigation state lives in its fields and is
 * touched only from UI callbacks.
 */
public class Pause_16 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;

    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Created and initialised in onCreate. It speaks cue words when the "voz" setting allows it.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every button that stops or leaves the screen. Checked on each tick, so it stops a
     * running timer within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen through left, right or the exit dialog. onStop then does
     * not arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. The continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed by onStart to resume it
     * once.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. This file holds the subscription flags, not the "pito" and
     * "voz" settings, which come from the default preferences.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never written reads as false, so the banner is shown until a subscription
     * flag is saved as true.
     */
    public boolean getSubscribeItemValueFromPref(String input) {
        return getPreferenceObject().getBoolean(input, false);
    }

    /**
     * commit() writes to disk before returning, so a read made straight afterwards sees the new
     * value.
     */
    public void saveSubscribeItemValueToPref(String inputId, boolean inputValue) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(inputId, inputValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation does not recreate the activity and start a second
        // timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_4);

        ejercicioName = getResources().getString(R.string.man_m3_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_7);
        ejercicioGif = "man_m3_7.gif";
        ejercicioVideo = "W3dWc1p_JFs";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The GIF is read from assets into memory in one piece. If the file cannot be opened,
            // the view stays empty and the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        ImageView image16 = (ImageView) findViewById(R.id.ejer16);
        image16.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) and replaces its colours with colorRojo.
        image16.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first. It does not start again until the
        // continue button is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner, and the ad is then never
        // requested. Only when all three are false is setUpBottomBanner called.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else  if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else  if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String duracion = "60";
        // duration is in seconds and also scales the progress value in every onTick.
        duration = Integer.parseInt(duracion);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar visibly shrinks from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // int multiplication widened to long: 60 * 1000 = 60000 ms.
        long millis = duration * 1000;

        ImageView info2 = (ImageView) findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the countdown. Closing it does not resume the countdown.
                new DialogInfoClase9Entreno10(Pause_16.this);
            }
        });


        // Ticks come every 100 ms, so a pause or cancel flag takes effect within one tick.
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division rounds down. For example, 59999 ms shows 59, and the last
                    // second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600. So 60000 ms gives 100, 30000 ms gives
                    // 50, and the bar falls linearly to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or canceled state is noticed only here, on the next tick. The
                    // timer's own cancel() is called, and timeRemaining keeps the last value
                    // written while running.
                    cancel();
                }


            }

            @Override
            public void onFinish() {
                // Both settings default to true when they have never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String palabra = ejercicioName;
                    ttsManager.initQueue(palabra);
                }
                // Set to 0 directly, because the last tick can leave the bar slightly above zero.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the same task with
                // this affinity. Back from MainActivity16 therefore does not return here.
                finishAffinity();
            }
        };

        countDownTimer.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so the unused reference is enough.
                // Pausing here lets the running timer stop on its next tick while the dialog is
                // open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView mShare = (ImageView) findViewById(R.id.buttonShare);
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the countdown before the share chooser covers the screen. The user must
                // press continue afterwards.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The spoken cue is queued before the new timer starts, so it plays while the
                // countdown restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String palabra = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(palabra);
                }

                // The old timer is cancelled below. This starts a fresh timer from the saved
                // remaining time.
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer is built. If they stayed set, its
                // first tick would cancel it at once.
                isPaused = false;
                isCanceled = false;
                long millis = timeRemaining;

                // Inicializar el CountDownTimer
                if (countDownTimer != null) {
                    // Cancelling the previous timer stops two timers from updating the same views
                    // and firing onFinish twice.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but started from timeRemaining.
                // For example, a pause at 42300 ms restarts at 42300, showing 42 and progress 70.
                countDownTimer = new CountDownTimer(millis, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String palabra = ejercicioName;
                            ttsManager.initQueue(palabra);
                        }

                        // Same finishing sequence as the first timer: optional whistle and spoken
                        // name, then MainActivity16 with no transition animation.
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                // Iniciar la cuenta atrás
                countDownTimer.start();
            }
        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag. The timer stops itself on its next tick, which records
                // nothing further.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String palabra = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(palabra);
                }
            }
        });

        //left or right
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so any pending tick cancels the timer and onStop does not arm
                // a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name of the previous exercise, matching the move back to
                    // MainActivity15.
                    String palabra = ejercicio0Name;
                    ttsManager.initQueue(palabra);
                }

                Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity, so only this screen is removed when moving to
                // MainActivity15.
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Skips the rest of the countdown. This gives the same destination as onFinish,
                // but without the whistle or clearing the rest of the task.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String palabra = ejercicioName;
                    ttsManager.initQueue(palabra);
                }

                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, matching the stop in onStop.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener, so the resume logic exists in one
            // place. The button's "sn_weiter" cue is spoken too.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is resumed later. A countdown the user paused
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It pauses the countdown and asks through the
        // exit dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the exit dialog in its constructor. Its buttons work on the outer
     * activity's flags.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back simply closes the dialog. The
            // countdown stays paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finish, so onStop does not arm a resume for a
                    // screen that is being closed.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno21.class);
                    startActivity(intent);
                }

            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog. isPaused stays true, so the countdown waits for the
                    // continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

//initialize adView
    private AdView mBottomBanner;
    private void setUpBottomBanner() {
        // The request is tagged with DEVICE_ID through addTestDevice before loading.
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
        // Each lifecycle forward is guarded by a null check on the banner reference, which
        // onCreate sets from the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner with the activity is separate from the countdown, which onStop
            // handles.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }



}
