/*
 * Runs a ten-second get-ready countdown for one exercise of a giant-set workout. It shows that
 * exercise's title and demonstration GIF, then opens MainActivity21 when time runs out. A
 * CountDownTimer ticking every 100 ms updates the number and the progress bar and records
 * timeRemaining. The shared isPaused and isCanceled flags make a running timer cancel itself on
 * its next tick, and the continuar button builds a new timer from timeRemaining. onStop and
 * onStart use resumeOnStart to halt a running countdown while the screen is hidden and resume it
 * on return. A bottom banner ad loads unless a subscription flag is set, and a close dialog lets
 * the user quit to Clase1ActivityNivel_3.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {
    /**
     * Private preferences file holding the subscription flags. It is separate from the default
     * preferences that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Checked by every tick of the running timer. Setting it makes the timer cancel itself on its
     * next tick, and every button that leaves or halts the screen sets it.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another screen, so onStop does not schedule an automatic
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick. The continuar button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, also used to scale the progress value.
     */
    private int duration;
    private AdView mBottomBanner;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that has never been saved, so users without a stored flag count as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean flag) {
        // commit writes synchronously; its success result is ignored.
        getPreferenceEditObject().putBoolean(item, flag).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Para que la pantalla siempre este en vertical en toda la actividad
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);
        ejercicio0Name = getResources().getString(R.string.man_m1_21);
        ejercicioName = getResources().getString(R.string.barra_m1_13);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_13);
        ejercicioGif = "barra_m1_13.gif";
        ejercicioVideo = "MqrHz96JmvU";
        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Loads the whole GIF asset into memory. On an IOException the view is left without an
            // animation and the rest of onCreate still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        ImageView ejercicio21 = findViewById(R.id.ejer21);
        ejercicio21.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon red while keeping its shape.
        ejercicio21.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView ejercicio = findViewById(R.id.image);
        ejercicio.setImageResource(R.drawable.clases_b_01);
        // Effectively final copies so the anonymous listener below can capture them.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Halts the countdown. On return from the detail screen it stays paused, because
                // onStop saw isPaused already true and left resumeOnStart false, so the user must
                // press continuar.
                isPaused = true;
                Intent intent = new Intent(Pause_21.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; the ad is requested only when
        // all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Hide your AD
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            // Hide your AD
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Hide your AD
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // Show your AD
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is 10, so newTime below is 10 * 1000 = 10000 ms.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The int product is widened to long: 10 * 1000 = 10000.
        final long newTime = duration * 1000;

        ImageView buttoninfoclases = findViewById(R.id.buttonInfoClases);
        buttoninfoclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The flag is set so the countdown stops while the info dialog is open.
                new DialogInfoGiantSet(Pause_21.this);
            }
        });

            // Ticks every 100 ms, so after a pause the timer cancels itself within about one tick.
            countDownTimer = new CountDownTimer(newTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 100, so the bar value is the remaining time in tenths of a
                    // second divided by ten. For example, 10000 ms gives 100 and 7350 ms gives 73.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancels from inside the tick. timeRemaining keeps the value from the last
                    // tick that ran while the countdown was active.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both "pito" and "voz" default to true when the user has never changed them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);
                Intent p = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(p);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so Back from MainActivity21 does not return into this
                // workout stack.
                finishAffinity();
            }
        }.start();

        ImageView buttonclose = findViewById(R.id.buttonClose);
        buttonclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the reference is never
                // used. The flag is set in the same UI-thread call, so no tick runs between the
                // two.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase before the countdown restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the last recorded time rather than from 10000 ms. For example, a
                // pause at 6400 ms resumes showing 6 with a bar value of 64.
                final long newTime = timeRemaining;
                // Cancels any earlier timer so that two timers cannot both reach onFinish and open
                // MainActivity21 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(newTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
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
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent p = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(p);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer stops itself on its next tick.
                isPaused = true;
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });


        ImageView retrocclase = findViewById(R.id.left);
        retrocclase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled stops onStop from scheduling a resume. finish() closes only this
                // screen, unlike the finishAffinity call used when the countdown ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                // Goes back to the previous exercise, whose name ejercicio0Name is spoken first.
                Intent p = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(p);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView adelantarclase = findViewById(R.id.right);
        adelantarclase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to the next exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = ejercicioName;
                    ttsManager.initQueue(pause);
                }
                Intent p = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(p);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, because onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler. It also speaks the resume phrase when voice is on and
            // restarts the countdown from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only when the countdown is actually running. A screen that was already paused stays
        // paused after it returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, so the countdown cannot finish
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It pauses the countdown and asks through the close
        // dialog instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Add Banner at the bottom
    private void setUpBottomBanner() {

        // addTestDevice marks requests from the device with this id as test requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

        });
    }

    // lifecycle for banner ad
    @Override
    public void onResume() {
        super.onResume();
        if (this.mBottomBanner != null) {
            // Forwards the lifecycle to the AdView so ad activity pauses and resumes with the
            // screen.
            this.mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mBottomBanner != null) {
            // Releases the AdView's resources when the activity is destroyed.
            this.mBottomBanner.destroy();
        }

    }

    /**
     * Builds and shows the close-routine dialog from its constructor. It is an inner class so that
     * the Salir button can set isCanceled and finish the outer activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialogCerrarRutinaClase = new Dialog(context);
            dialogCerrarRutinaClase.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog without changing any flags, so the
            // countdown stays paused until continuar is pressed.
            dialogCerrarRutinaClase.setCancelable(true);
            // A transparent window background lets the shape of the dialog's own layout show.
            dialogCerrarRutinaClase.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutinaClase.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialogCerrarRutinaClase.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogCerrarRutinaClase.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogCerrarRutinaClase.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing only dismisses the dialog; the timer stays paused.
                    dialogCerrarRutinaClase.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so that the following onStop does not
                    // schedule a resume. The routine screen is then opened in place of this one.
                    isCanceled = true;
                    finish();
                    Intent p = new Intent(getApplicationContext(), Clase1ActivityNivel_3.class);
                    startActivity(p);
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this only dismisses the dialog; the countdown resumes
                    // only through the continuar button.
                    dialogCerrarRutinaClase.dismiss();
                }
            });
            dialogCerrarRutinaClase.show();
        }
    }
}
