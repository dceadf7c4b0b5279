/*
 * Runs one timed exercise screen in a workout sequence. onCreate loads this exercise's strings and
 * GIF, shows or hides a banner based on stored subscription flags, and starts a 55-second
 * countdown. Each running tick shows whole seconds left, sets a progress value and stores the
 * remaining time; when time runs out, an optional whistle and spoken name play and M5 replaces
 * this task. Pause, info, share, close and back set isPaused so the timer cancels itself on its
 * next tick, and the continue button builds a new timer from timeRemaining. onStop and onStart
 * pause and resume a running countdown through resumeOnStart.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.Clase6Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.DialogInfoClases6Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; it queues the spoken cues, which play only while the
     * "voz" preference is on.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Default shared preferences that hold the "pito" and "voz" toggles. Both are read with a
     * default of true. This is a different store from PREF_FILE, which holds the subscription
     * flags.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It also scales the progress value, so a timer rebuilt from a
     * shorter time keeps the same scale.
     */
    private int duration;
    /**
     * Either flag makes the next tick cancel the timer. isCanceled is set only when leaving the
     * screen, and the continue button clears both flags.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick. The continue button restarts from this value,
     * and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and cleared by onStart, so each stop
     * causes at most one automatic resume.
     */
    private boolean resumeOnStart = false;
    /**
     * Spoken when moving back to M4. ejercicioName is spoken when moving on to M5.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    private AdView mBottomBanner;
    /**
     * Preferences file for the subscription flags, opened with mode 0 (private) through the
     * application context.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the banner's ad request as a test device identifier.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a user with no saved flag is treated as not
     * subscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously before returning, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is fixed to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses the countdown before the info dialog opens. Nothing here resumes it, so
                // the user has to press continue afterwards.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases6Nivel1Entreno9(P5.this);
            }
        });

        // Fixes this screen's exercise: names and description come from string resources, the
        // animation from an asset file, and the video value is only passed on to the detail
        // screen.
        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";


        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView tvTitulo = findViewById(R.id.titulo);
        tvTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty,
        // while the countdown still starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejercicios = findViewById(R.id.ejer5);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces all of its colours with colorRojo.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                Intent i = new Intent(P5.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        //[P] Anuncios
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any of the monthly, biyearly or yearly flags is true. An ad is
        // requested only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        //Metodo voz TTS + Pitido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P5.this);
        // Gives 55 seconds, so DURATION is 55000 ms, counted down in 100 ms ticks.
        duration = Integer.parseInt("55");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the direction in which it fills.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(P5.this);
        long DURATION = duration * 1000;
        // Pausing works only through isPaused and isCanceled, which make the next tick, at most 100
        // ms later, call cancel().
        countDownTimer = new CountDownTimer(DURATION, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 54999 ms shows as 54.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 550. At 55000 ms the progress is 100, at
                    // 27500 ms it is 50, and at 549 ms it is 0, so the value falls from 100 to 0
                    // over the full duration.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // The whistle and the spoken name are checked separately, so either can play
                // without the other.
                if (sharedPref.getBoolean("pito", true) == true) {
                    SoundPool.playWhistle(P5.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true) == true) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Zeroes the bar, which otherwise stays at the value from the last tick.
                progressBar.setProgress(0);

                Intent i = new Intent(P5.this, M5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with those below it in the task
                // that share its affinity, so going back from M5 does not land inside this
                // workout.
                finishAffinity();
            }
        }.start();


        ImageView bclose = findViewById(R.id.buttonClose);
        bclose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the close dialog also pauses the countdown, and dismissing the dialog
                // leaves it paused.
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView bshare = findViewById(R.id.buttonShare);
        bshare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is already set when another app comes to the front, onStop does
                // not arrange a resume. On return, the user presses continue.
                isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView bcontinuar = findViewById(R.id.continuar);
        bcontinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Speaks the resume cue and clears both flags before the new timer starts; if a
                // flag were still set, its first tick would cancel it.
                if (sharedPref.getBoolean("voz", true) == true) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled = false;
                // The previous timer is cancelled first so it cannot keep updating the same views
                // alongside the new one.
                long Tiempo = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(Tiempo, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration. Resuming at 27500 ms
                            // therefore shows 50 and continues down from there instead of
                            // refilling the bar.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // The same finish sequence as the first timer: optional whistle and name,
                    // progress reset, then M5 with finishAffinity.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true) == true) {
                            SoundPool.playWhistle(P5.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P5.this, M5.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView bpausa = findViewById(R.id.pausa);
        bpausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag. The timer cancels itself on its next tick, and
                // timeRemaining keeps the value from the last running tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView bizquierda = findViewById(R.id.left);
        bizquierda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the timer cancels itself and onStop will not schedule a
                // resume. This path leaves with finish() only, unlike the end of the countdown.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(P5.this, M4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView bderecha = findViewById(R.id.right);
        bderecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips ahead to M5 and speaks the same name as the countdown's end. It finishes
                // only this activity, not the others in the task.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(P5.this, M5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible. A running countdown is paused by
        // onStop and resumed by onStart.
        gifImageView.startAnimation();
        // performClick runs the continue handler, so the resume cue is spoken here too when "voz"
        // is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume. A countdown the user paused
        // or cancelled stays that way after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick, so no tick runs while the
            // screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //[CURRENT ACTIVITY DIALOG BOX]
    //Cerrar Rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows a dialog without a title over a transparent window background. Being
         * cancelable, it also closes on back or an outside touch. Like the close icon and the
         * continue button, that leaves the countdown paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView bclose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button bsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button bcontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            bclose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            bsalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set before finishing so any tick still pending cancels the
                    // timer. The workout's overview screen, Clase6Nivel1Entreno9, is then started.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno9.class));
                }
            });
            bcontinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves the screen directly; it opens the close dialog
        // and pauses instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    //[ADS PUBLICITARIO]
    private void setUpBottomBanner() {
        // Petición de anuncio indicando un DeviceId para hacer pruebas
        AdRequest request = new AdRequest.Builder()
            .addTestDevice(DEVICE_ID)
            .build();
        // Cargamos el anuncio en el banner y le añadimos un listener de eventos
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    //Below are life cycle methods to resume, pause, and destroy
    @Override

    public void onResume() {
        // mBottomBanner is assigned in onCreate even when it is hidden for subscribers, so these
        // lifecycle calls also reach a hidden banner that never loaded an ad.
        super.onResume();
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
