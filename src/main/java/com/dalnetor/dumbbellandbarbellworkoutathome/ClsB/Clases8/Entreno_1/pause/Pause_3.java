/*
 * A portrait rest screen that counts down 70 seconds before the next exercise of a superset. It
 * shows the exercise title and a GIF read from assets, and runs a CountDownTimer that updates a
 * circular ProgressBar and a seconds label every 100 ms. The pause, info, share, close, back and
 * navigation handlers only set isPaused or isCanceled, and the running timer cancels itself on its
 * next tick when it sees them. Continue starts a new timer from timeRemaining, and the
 * onStop/onStart pair uses resumeOnStart to pause and resume across going to the background. When
 * the timer finishes, the app can whistle and speak the next exercise's name, opens MainActivity3
 * and calls finishAffinity. A bottom banner ad is loaded unless any of three subscription flags in
 * PREF_FILE is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.Clase8ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * Spoken only by the left button, which goes back to MainActivity2; the other name fields
     * describe the exercise shown here.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    //Animación circular y número en el medio
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by every handler that stops the countdown; each timer's onTick checks it.
     */
    private boolean isPaused = false;
    /**
     * Set only by actions that leave this screen (left, right, exit); it also stops onStop from
     * arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; continue starts its new timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * Always the timer that is currently running; the continue handler replaces it.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a countdown that was running, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Subscription flags live in their own preferences file (mode 0 is private), apart from the
     * default preferences used for sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been saved, so a device with no stored purchase counts
     * as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit writes the change synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean itemValue) {
        getPreferenceEditObject().putBoolean(itemName, itemValue).commit();
    }

    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait means a rotation does not recreate the activity, so the timer is not
        // restarted from 70 s.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.barra_m1_6);
        ejercicioName = getResources().getString(R.string.barra_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_1);
        // An asset file name: the GIF is read from assets and not from drawable resources.
        ejercicioGif = "barra_m1_1.gif";
        // Passed only to the detail screen as the "video" extra.
        ejercicioVideo = "0O0t3Ajkv4A";

        //Nombre del ejercicio
        TextView text = (TextView) findViewById(R.id.titulo);
        text.setText(ejercicioName);

        //Animación Ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before it is handed to the view; on an IOException the
        // view stays empty and the screen carries on without it.
        try {

            InputStream inputStream = null;
            inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_08);

        //Funciones Info Ejercicio
        final String titulo = ejercicioName;
        // Final copies that the anonymous click listener below can capture.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layoutInfo = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. Because isPaused is already true when
        // onStop runs, returning does not resume the timer automatically; the user has to press
        // continue.
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_3.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });
        //Funciones Info Ejercicio

        //Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // If any of the three plans is stored as true, the banner is hidden and no ad request is
        // made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
        //Ads

        TextView textSuperSet = (TextView) findViewById(R.id.textPausa);
        textSuperSet.setText(R.string.preparate);

        //Animación circular y número en el medio
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 70 seconds; duration is also the divisor that maps
        // milliseconds to progress.
        String d = "70";
        duration = Integer.parseInt(d);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips the direction in which the circle fills or drains.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 70 × 1000 = 70000 ms for the first timer.
        long timee = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_3.this);
            }

        });

        // A 100 ms tick interval means a pause takes effect within a tenth of a second.
        countDownTimer = new CountDownTimer(timee, 100) {
            // 5000 = 5 sec
            // 1000 = 1 sec
            public void onTick(long l) {
                // Pause and exit only set these flags, and the next tick (within 100 ms)
                // cancels the timer so that onFinish does not open MainActivity3.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 69950 ms shows as "69".
                    textView.setText(String.valueOf(l / 1000));
                    // Remaining time on a 0–100 scale: 70000 / (70 × 10) = 100, and 35000 / 700 =
                    // 50.
                    int aInt = (int) (l / (duration * 10));
                    progressBar.setProgress(aInt);
                    // Saved only while running, so after a pause it holds the value from the last
                    // tick before the pause.
                    timeRemaining = l;
                } else {
                    cancel();
                }
            }

            // Both sound settings default to on when the user has never changed them.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this rest screen and the activities beneath it in the task
                // with the same affinity, so back from the next exercise does not return here.
                finishAffinity();
            }
        }.start();

        // Cerrar Entreno
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens first; pausing here keeps the timer from running out and
                // leaving the screen while the dialog is showing.
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });
        // Cerrar Entreno
        // Compartir link
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the store listing as plain text through the system chooser; the countdown
                // stays paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });
        // Compartir link

        // Botón Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Also runs from onStart through performClick, so an automatic resume also speaks the
        // continue message.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming means starting a new timer for the time that was left. The old timer
                // is cancelled first.
                long time = timeRemaining;

                // Without this, pressing continue while a timer is still running would leave two
                // timers driving the UI, and both would open MainActivity3 when they finish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress is still scaled to the full duration, so 35000 ms left resumes the bar
                // at 50 rather than refilling it.
                countDownTimer = new CountDownTimer(time, 100) {
                    // 5000 = 5 sec
                    // 1000 = 1 sec
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            int aInt = (int) (l / (duration * 10));
                            progressBar.setProgress(aInt);
                            timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }

        });
        // Botón Continuar

        // Botón Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag; the timer cancels itself on the next tick, and timeRemaining keeps
        // the value from the last tick that ran.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
            }

        });
        // Botón Pausa

        // Botón Izquierda
        ImageView left = (ImageView) findViewById(R.id.left);
        // Goes back to the previous exercise. isCanceled keeps onStop from arming a resume, and
        // finish closes only this screen.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });
        // Botón Izquierda

        // Botón Derecha
        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips the rest of the pause and opens the same screen that the timer opens at zero, but
        // with finish instead of finishAffinity.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });
        // Botón Derecha

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even while the countdown stays paused.
        gifImageView.startAnimation();
        // Cleared before the click so that a later start does not resume a second time.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses only a countdown that is running. A countdown the user had already paused stays
        // paused when the activity comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for a tick, so the timer cannot finish and open
            // the next exercise while the app is in the background.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and the countdown pauses until the user
        // presses continue.
        new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Creating an instance builds and shows the dialog at once; the object is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Closing the dialog by tapping outside, by the close icon or by continue only
            // dismisses it; isPaused stays true, so the countdown resumes only through the
            // continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the screen canceled keeps onStop from arming a resume before the
                    // class screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno1.class));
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
    }

    private void setUpBottomBanner() {
        // The request always carries DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both of its callbacks are empty.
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
        // Passes the lifecycle on to the AdView, and this still happens when the banner is hidden
        // for subscribers.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is not in the foreground.
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the AdView when the activity is destroyed.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
