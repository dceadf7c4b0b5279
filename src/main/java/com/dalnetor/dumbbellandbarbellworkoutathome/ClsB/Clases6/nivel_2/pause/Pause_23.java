/*
 * Runs a 70-second "get ready" countdown before the next superset exercise, showing that
 * exercise's looping GIF, its title and a progress bar that drains as time passes. The countdown
 * can be paused, resumed, skipped forward or back, or abandoned through a close dialog, and it
 * moves on to the next workout screen by itself when it ends. The timer callbacks and the click
 * handlers share the isPaused, isCanceled and timeRemaining fields. A click handler never stops
 * the timer directly: it sets a flag, and the running timer cancels itself on its next tick.
 * Resuming builds a new timer from the saved remaining time.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {

    /**
     * Default preferences that hold the "pito" (whistle) and "voz" (voice) switches; both are read
     * with a default of true. This is a different store from PREF_FILE.
     */
    private SharedPreferences sharedPref;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Set by every control that interrupts the countdown; the active timer checks it every 100 ms
     * and cancels itself once it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (previous, next or exit), so no later tick
     * updates the UI or the saved time.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds written by a running tick; the continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart resumes it by itself.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; the subscription flags are kept in the named file PREF_FILE
     * rather than in the default preferences.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so an item that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously, so the flag is on disk before the call returns.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // The name of the preceding exercise, which is spoken when the user steps back to it.
        String eje0String = getResources().getString(R.string.man_m9_6);
        ejercicio0Name = eje0String;
        String ejeString = getResources().getString(R.string.man_m9_10);
        ejercicioName = ejeString;
        String descString = getResources().getString(R.string.Desc_man_m9_10);
        ejercicioDesc = descString;
        String gifString = "man_m9_10.gif";
        ejercicioGif = gifString;
        // Passed unchanged to the detail screen under the "video" extra.
        String videoString = "8xUcnn-GH7U";
        ejercicioVideo = videoString;

        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);
        //==============================================================================================
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The whole asset is read into memory because the GIF view takes a byte array; on an
            // IOException the screen carries on without the animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

//======================================================
        ImageView ejer23 = findViewById(R.id.ejer23);
        ejer23.setImageResource(R.drawable.ic_ejercicios);
        ejer23.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_06);


        LinearLayout bInfoEje = findViewById(R.id.info);

        // Copied into final locals so the anonymous listener below can capture them.
        final String gif = ejercicioGif;
        final String desc = ejercicioDesc;
        final String video = ejercicioVideo;
        final String titulo = ejercicioName;
        bInfoEje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting the flag without cancelling lets the timer stop itself on its next tick,
                // and it leaves timeRemaining at the last shown value for the continue button.
                isPaused = true;
                Intent i = new Intent(Pause_23.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden, and the
        // nested checks hide it again; when it is false an ad is requested, whatever the other two
        // flags hold.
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


        TextView tPause = findViewById(R.id.textPausa);
        tPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds, used both for the timer and as the scale of the progress
        // bar.
        duration = Integer.parseInt("70");
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar drains from the other side as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        int estimatedSeconds = duration;
        // 70 s gives 70,000 ms, which fits easily in an int before it is widened to long.
        long duraInMillis = estimatedSeconds * 1000;

        ImageView bInfo = findViewById(R.id.buttonInfoClases);
        bInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_23.this);
            }
        });

        // Ticks every 100 ms, so a pause request takes effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(duraInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining ms divided by duration*10 gives a percentage of the full length:
                    // with 35,000 ms left, 35,000 / 700 = 50.
                    int minPercent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(minPercent);
                    // guarda el tiempo restante cuando se pausa/cancela
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Reached only when the countdown runs to zero without being cancelled; it plays the
            // whistle and speaks the next exercise name, each only if its setting is on, then
            // opens the workout screen.
            public void onFinish() {
                boolean myBooleanPito = sharedPref.getBoolean("pito", true);
                if (myBooleanPito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean myBooleanVoz = sharedPref.getBoolean("voz", true);
                if (myBooleanVoz) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears this task's activity stack, so Back from the workout
                // screen does not come back to this pause.
                finishAffinity();
            }

        }.start();

        ImageView bcerrar = findViewById(R.id.buttonClose);
        bcerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens at once; the countdown stops on its next tick because isPaused
                // is set.
                new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView bShare = findViewById(R.id.buttonShare);
        bShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // The chooser lets the user pick a sharing app; the countdown stays paused until
                // continue is pressed.
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        ImageView bContinuar = findViewById(R.id.continuar);
        bContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announces resumption when voice prompts are on; this handler is also triggered
                // from onStart after a stop.
                boolean myBooleanVoz = sharedPref.getBoolean("voz", true);
                if (myBooleanVoz) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer starts from the last value saved by a tick, not from the full
                // duration, while the progress still scales by the full duration; 20,000 ms left
                // shows 28 %.
                long millisUntilFinished = timeRemaining;
                // A fresh timer is built after the earlier one is cancelled. Its countdown
                // starts from the saved remaining time, not from the full duration.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int minPercent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(minPercent);
                            // guarda el tiempo restante cuando se pausa/cancela
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same ending as the first timer: optional whistle and voice, then the jump to
                    // the workout screen with the task stack cleared.
                    public void onFinish() {
                        boolean myBooleanPito = sharedPref.getBoolean("pito", true);
                        if (myBooleanPito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView bPause = findViewById(R.id.pausa);
        bPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer stops itself on the next tick, and the continue
                // button later restarts from timeRemaining.
                isPaused = true;
                boolean myBooleanVoz = sharedPref.getBoolean("voz", true);
                if (myBooleanVoz) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }
        });

        ImageView btnPrevious = findViewById(R.id.left);
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so the running timer stops and cannot open the workout screen
                // after this activity has been left.
                isCanceled = true;
                boolean myBooleanVoz = sharedPref.getBoolean("voz", true);
                if (myBooleanVoz) {
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }

                Intent intent = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is closed here, unlike the timer's end, which clears the
                // whole stack.
                finish();
            }
        });

        ImageView btnNext = findViewById(R.id.right);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Skips the remaining pause and opens the same screen that the countdown would
                // open at zero.
                isCanceled = true;
                boolean myBooleanVoz = sharedPref.getBoolean("voz", true);
                if (myBooleanVoz) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop halted; the countdown itself is resumed only when onStop
        // had stopped a running one.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler so that resuming after a stop follows the same path as a
            // manual resume, voice prompt included.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resumption; one paused by the
        // user stays paused when the activity comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it pauses the countdown and asks for confirmation through
        // the close dialog.
        new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the confirmation dialog in its constructor; creating an instance is enough
     * to display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context contexto) {
            final Dialog dialog = new Dialog(contexto);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Closing the dialog by touching outside it, like the close and continue buttons, only
            // dismisses it; the countdown stays paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView bCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button bSalir = dialog.findViewById(R.id.buttonSalir);

            Button bContinuar = dialog.findViewById(R.id.buttonContinuar);

            bCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            bSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as left so the paused timer cannot fire again, then returns
                    // to the level's routine list.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_2.class));
                }
            });

            bContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * in case ads aren't disabled, load ad normally.
     */

    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device for this request.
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
        // The banner is found in onCreate for every user, even when hidden, so these lifecycle
        // calls reach it in both cases.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the ad view while the activity is in the background matches the resume call
            // in onResume.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the ad view's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
