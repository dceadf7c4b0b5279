/*
 * Runs a 70-second rest countdown before a workout step, showing an animated exercise GIF, a
 * countdown number and a rotated progress bar, then opens MainActivity5 when the time runs out.
 * The two flags isPaused and isCanceled drive the flow, and every timer tick checks them. When
 * either flag is set, the running timer cancels itself on its next tick, and timeRemaining keeps
 * the last remaining time. The continue button and onStart build a fresh timer from timeRemaining,
 * while onStop pauses a running countdown and marks it to resume. Preferences decide whether a
 * whistle and spoken cues play and whether an ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.Clase4ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Button handlers that interrupt or leave the screen set isPaused, so the countdown stops on its
 * next tick instead of firing onFinish behind a dialog or another activity.
 */
public class Pause_5 extends AppCompatActivity {
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE; this store is separate from the default preferences read
     * into sharedPref, so subscription flags and sound settings live in different files.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Returns false for any key never saved, so a user with no stored flags counts as unsubscribed
     * and gets the banner set up.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean flag) {
        // commit writes synchronously and returns only after the flag is written, unlike apply.
        getPreferenceEditObject().putBoolean(item, flag).commit();
    }
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Countdown length in seconds; it also scales the progress formula, so changing it still makes
     * the bar run from 100 down to 0.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while unpaused; the continue button restarts
     * from this value. It starts at 0 and only onTick sets it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart resumes automatically
     * only if the user had not paused or left on purpose.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.barra_m7_19);
        ejercicioName = getResources().getString(R.string.barra_m7_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_4);
        ejercicioGif = "barra_m7_4.gif";
        ejercicioVideo = "Cav2_2N9-d8";
        TextView titu = (TextView) findViewById(R.id.titulo);
        titu.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole asset is read into memory because GifImageView takes a byte array; on
            // IOException the view is left without an animation and the rest of the screen still
            // builds.
            inputStream = getAssets().open(ejercicioGif);
            byte[] byteArray = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(byteArray);
            gifImageView.startAnimation();
        } catch (IOException e) {
            
        }
        ImageView imageView = (ImageView) findViewById(R.id.ejer5);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_04);

        // Copied into final locals so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here stops the countdown while DetailActCls is in front; since isPaused
                // is already true, onStop does not set resumeOnStart, so the user must press
                // continue to restart it.
                isPaused = true;

                Intent inf = new Intent(Pause_5.this, DetailActCls.class);
                inf.putExtra("titulo",titulo);
                inf.putExtra("desc",desc);
                inf.putExtra("gif",gif);
                inf.putExtra("video",video);
                startActivity(inf);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold; the inner checks only set GONE again. Anyone without the monthly flag gets
        // setUpBottomBanner.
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
        TextView textView = (TextView) findViewById(R.id.textPausa);
        textView.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("70");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips its fill direction as the progress value falls.
        progressBar.setRotation(180);

        this.textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 70 seconds times 1000 gives 70000 milliseconds for the timer, which is built with a 100
        // ms tick interval.
        int i = duration * 1000;

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog shows itself from its constructor; pausing first keeps the countdown
                // from finishing underneath it.
                DialogInfoSuperSet dialogInfo = new DialogInfoSuperSet(Pause_5.this);
            }
        });

        countDownTimer = new CountDownTimer(i, 100) {
            @Override
            public void onTick(long l) {
                // Once paused or canceled the timer cancels itself here, so a stop takes effect at
                // the next tick and timeRemaining keeps the last unpaused value.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 69950 ms shows as 69 and the display reads 0
                    // during the final second.
                    Pause_5.this.textView.setText(String.valueOf(l / 1000));
                    // l / (70 * 10) = l / 700, so 70000 ms gives 100, 35000 gives 50 and the last
                    // few hundred milliseconds give 0, the percentage of time left.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else cancel();
            }

            @Override
            public void onFinish() {
                // Both sound keys default to true, so the whistle and the spoken exercise name
                // play until the user turns them off.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    String iniciar = ejercicioName;
                    ttsManager.initQueue(iniciar);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this,MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so going
                // back from MainActivity5 does not return to this pause screen.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView iniciar = (ImageView) findViewById(R.id.continuar);
        // Restarts the countdown from timeRemaining rather than from duration, so a pause loses
        // only the time between the last tick and the pause.
        iniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz",true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // Cancelling any timer still running keeps a single timer updating the views
                    // and timeRemaining.
                    countDownTimer.cancel();
                }
                // This body repeats the first timer's logic; a change to tick or finish behavior
                // has to be made in both places.
                countDownTimer = new CountDownTimer(timeRemaining,100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            Pause_5.this.textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        } else cancel();
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String iniciar = ejercicioName;
                            ttsManager.initQueue(iniciar);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this,MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag changes; the timer stops itself on its next tick, and
                // timeRemaining is kept for continue.
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String textoAtras = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoAtras);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well makes onStop skip scheduling a resume, since this
                // activity is about to finish.
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String izquierda = ejercicio0Name;
                    ttsManager.initQueue(izquierda);
                }
                Intent intent = new Intent(Pause_5.this,MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity, so activities below this one stay in the
                // task.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String z = ejercicioName;
                    ttsManager.initQueue(z);
                }
                Intent intent = new Intent(Pause_5.this,MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate; the restart matters after returning from another
        // activity, because onStop stopped the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler, so resuming after onStop also speaks the
            // continue cue when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; a paused or canceled one
        // stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action: the screen stays open and the dialog asks whether to
        // leave, with the countdown paused meanwhile.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog entirely in its constructor; callers keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a back press or an outside tap dismisses it like buttonCerrar,
            // leaving the countdown paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button button = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so onStop does not mark the countdown for
                    // resume.
                    isCanceled = true;
                    finish();

                    startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_2.class));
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
        // The request lists DEVICE_ID as a test device; the listener callbacks below are empty, so
        // ad loading has no effect on the countdown.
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
        // mBottomBanner is assigned in onCreate even when hidden, so pause, resume and destroy are
        // always forwarded to the AdView along with the activity lifecycle.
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
