/*
 * Runs one timed exercise screen in a guided workout: it shows the exercise title, an animated GIF
 * loaded from assets and a 60-second countdown, and when the countdown ends it plays a whistle
 * and/or queues the exercise name for speech according to the "pito" and "voz" settings, then
 * jumps to M7. Pause, info, share, close and back stop the GIF and set isPaused, which makes the
 * running timer cancel itself on its next tick. The continue button builds a fresh timer from the
 * saved timeRemaining. The arrows set isCanceled and jump straight to M6 or M7, onStop and onStart
 * use resumeOnStart to carry a running countdown across leaving the screen, and a bottom banner ad
 * is loaded unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.C8ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.DialogInfoClases8Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

    public class P7 extends AppCompatActivity {

    /**
     * Default shared preferences, read for the "pito" and "voz" switches; a separate store from
     * PREF_FILE, which holds the subscription flags.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, also used as the divisor in the progress formula of both
     * timers.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    /**
     * isPaused and isCanceled are polled by every onTick; setting either does not stop the timer
     * at once, it cancels itself on the next tick, up to 100 ms later.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a tick, in milliseconds; continue starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    public static final String PREF_FILE ="MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, and the application context gives the same store whichever
     * activity asks.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never written, so a device with no stored purchase counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forzar la orientación en modo retrato
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening the info dialog pauses the workout; nothing in this class clears the
                // pause afterwards except the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases8Nivel1(P7.this);
            }
        });

        // ejercicio0Name is spoken when the left arrow leads to M6, while ejercicioName is spoken
        // both at the end of the countdown and on the right arrow to M7.
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read the IOException is swallowed, so the GIF view stays empty
        // and the rest of the screen still starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejercicio = findViewById(R.id.ejer7);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView1 = findViewById(R.id.image);
        imageView1.setImageResource(R.drawable.clases_07);

        // The anonymous listener captures these final copies, so the detail screen receives the
        // values present now.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout relativelayout1 = (LinearLayout) findViewById(R.id.info);
        relativelayout1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden and no ad is
        // requested, and the nested biyearly and yearly checks only set GONE again; when it is
        // false the ad loads whatever the other flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Subscripción mensual
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Subscripción cada 6 meses
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Subscripción anual
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationString = "60";
        // The string parses to 60, giving a 60 000 ms countdown below.
        duration = Integer.parseInt(durationString);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill and drain from the opposite side, so the
        // shrinking progress reads in reverse.
        progressBar.setRotation(180);
        this.textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // int multiplication; 60 * 1000 fits easily before widening to long.
        long millisInFuture = duration * 1000; // 60 segundos

        // Ticks every 100 ms so the number and bar update smoothly; the first timer starts right
        // away when the screen is created.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long remainingMillis) {
                if (isPaused || isCanceled) {
                    cancel(); // Detener el temporizador si se presionó el botón "Pausa" o se canceló
                } else {
                    // Integer division truncates, so 59 950 ms shows as 59.
                    int seconds = (int) (remainingMillis / 1000);
                    textView.setText(String.valueOf(seconds)); // Actualizar el texto con los segundos restantes

                    // Divides by duration * 10 to map the full length to 0–100: with duration 60
                    // the divisor is 600, so 60 000 ms gives 100, 30 000 ms gives 50 and 599 ms
                    // gives 0.
                    int progress = (int) (remainingMillis / (duration * 10)); // Calcular el progreso en porcentaje
                    progressBar.setProgress(progress); // Actualizar el progreso en la barra de progreso

                    timeRemaining = remainingMillis;
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                // Clears the bar before leaving; the whistle and speech are started first so they
                // play over the move to M7.
                progressBar.setProgress(0); // Establecer el progreso en 0 cuando se termina el temporizador
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity ends this activity and those below it in the same task with the
                // same affinity, so back from M7 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog only offers exit or dismiss; dismissing leaves isPaused true, so the
                // countdown stays stopped until continue is pressed.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown because the chooser covers this screen.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The spoken resume cue plays on every continue, including the automatic one
                // triggered from onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Any old timer is cancelled first so two timers never tick together and both
                // reach onFinish, which would start M7 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last stored remaining time; if continue is pressed before any
                // tick has stored a value, timeRemaining is still 0 and the new timer starts at
                // zero.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long remainingMillis) {
                        if (isPaused || isCanceled) {
                            cancel(); // Detener el temporizador si se presionó el botón "Pausa" o se canceló
                        } else {
                            int seconds = (int) (remainingMillis / 1000);
                            textView.setText(String.valueOf(seconds)); // Actualizar el texto con los segundos restantes

                            // Uses the full duration, not the resumed length, so the bar continues
                            // from where it stopped instead of refilling: 30 000 ms left still
                            // gives 50.
                            int progress = (int) (remainingMillis / (duration * 10)); // Calcular el progreso en porcentaje
                            progressBar.setProgress(progress); // Actualizar el progreso en la barra de progreso

                            timeRemaining = remainingMillis;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0); // Establecer el progreso en 0 cuando se termina el temporizador
                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The pause only raises the flag; the current timer cancels itself on its next
                // tick and timeRemaining keeps the last value it stored.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set so the running timer stops on its next tick and cannot fire
                // onFinish after this screen has left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish, not finishAffinity, so only this activity ends when moving to M6.
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
            isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic so the resumed timer is built exactly as a manual
            // resume would build it.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Auto-resume is armed only if the countdown was running; a countdown the user paused
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always set by onCreate before onStop can run, so it is cancelled
            // directly here.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Dialogo rutina salir
    private class DialogCerrarRutina {
        /**
         * All the work happens in the constructor, which builds and shows the dialog; callers
         * discard the instance.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the rounded or shaped layout of
            // dialog_cerrar_rutina show without the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            //Cerrar dialog
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            //Salir
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            //Continuar
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //Cerrar dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled makes the still-live timer cancel itself on its next tick
                    // instead of reaching onFinish and opening M7 after the exit.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C8ActN1.class));
                }
            });

            //Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismissing leaves isPaused as the caller set it, so the workout stays paused
                    // here.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back always asks for confirmation instead of
        // closing the screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request is built with addTestDevice(DEVICE_ID) before loading into the banner.
        AdRequest reqb = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(reqb);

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
        // The null checks guard the AdView lifecycle calls; when the monthly flag hides the banner
        // it is still found and receives resume, pause and destroy even though no ad was loaded.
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
