/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF from
 * assets, then counts down 35 seconds on a reversed progress bar. When time runs out it whistles
 * and speaks the exercise name, following the "pito" and "voz" settings, then opens M15 and clears
 * the task. Pausing works through flags: isPaused or isCanceled makes the next tick cancel the
 * running timer, and timeRemaining keeps the last ticked value so the continue button can build a
 * fresh timer from it. onStop and onStart use resumeOnStart to carry a running countdown across
 * the activity being hidden.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P15  extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Created and initialised in onCreate; every spoken cue (pause, continue, exercise names) goes
     * through this one instance.
     */
    private TTSManager ttsManager = null;
    /**
     * Default app preferences, read for the "pito" (whistle) and "voz" (voice) switches, both
     * treated as on when unset. This is a different store from PREF_FILE.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * Set by every control that leaves or interrupts the countdown. The timer only notices it on
     * its next tick, at most 100 ms later, and cancels itself then.
     */
    private boolean isPaused = false;
    /**
     * Set when the user navigates away or exits; unlike isPaused it is never cleared except by the
     * continue button.
     */
    private boolean isCanceled = false;

    private int duration;
    /**
     * Last milliseconds-left value seen by an unpaused tick; it stays 0 until the first tick
     * arrives. The continue button restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only while onStop has halted a countdown that was running, so onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the subscription flags live in this named file, not the
        // default preferences.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // An absent key reads as false, so a device with no stored purchase gets the ad banner.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and blocks until the value is on disk.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases =  (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog freezes the GIF and the countdown; they stay frozen
                // until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno11(P15.this);
            }
        });

        // Name of the previous exercise, spoken when the back arrow leads to M14.
        ejercicio0Name = getResources().getString(R.string.z32);

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory because GifImageView takes raw bytes. If the asset
            // is missing, the exception is swallowed and the view stays blank.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels red, marking this step's slot in the row of
        // exercise icons.
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView =  (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P15.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; setUpBottomBanner runs only
        // when all three are false.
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

        TextView textViewPause = (TextView) findViewById(R.id.textPausa);
        textViewPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds. It also scales the progress computation below, so changing
        // it keeps the bar's range consistent.
        duration = Integer.parseInt("35");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setRotation(180f); //barra invertida
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // For 35 s this gives 35000 ms. The product is int arithmetic, which is ample at this
        // size.
        long durationInMillis = duration *1000;

        countDownTimer = new CountDownTimer(durationInMillis,100) { //intervalo en ms

            @Override
            public void onTick(long millisUnitFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 34950 ms shows "34" and the last second shows
                    // "0".
                    textView.setText(""+ (millisUnitFinished)/1000);

                    // The divisor is duration*10, i.e. 350 for 35 s, which maps the time left onto
                    // 0–100: 35000/350 = 100 at the start, 17500/350 = 50 halfway.
                    int progresoActual = (int) (millisUnitFinished / (duration *10 ));
                    progressBar.setProgress(progresoActual);

                    timeRemaining = millisUnitFinished;
                }
                else {
                    // This is how a pause actually stops the timer; timeRemaining keeps the value
                    // from the previous unpaused tick.
                    cancel();
                }

            }

            @Override
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());}
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);}

                progressBar.setProgress(0);

                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so Back
                // from M15 does not return into the finished step.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose =  (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit confirmation and pauses; choosing to continue in that dialog only
                // closes it, so the timer resumes only via the continue button.
                new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share =  (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the workout like the other interrupting actions, since the
                // chooser covers this screen.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar =  (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // Clearing both flags below lets the new timer's ticks run. A step left via
                    // the arrows (isCanceled) can also be restarted here.
                    ttsManager.initQueue(text);}
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reanuda el temporizador desde el tiempo restante pausado
                long remainingTime = timeRemaining;
                // A fresh timer is built from timeRemaining on each press, after the old one is
                // cancelled.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining with the same 100 ms interval. Progress still divides
                // by the full duration, so with 17500 ms left the bar resumes at 50 rather than
                // 100.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + (millisUntilFinished) / 1000);
                            // Same mapping as the first timer: time left over duration*10 gives a
                            // 0–100 progress value.
                            int progresoActual = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progresoActual);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A pause during a resumed run cancels this timer the same way; a
                            // later press builds yet another timer.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this step follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);}
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P15.this, M15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // The resumed run ends exactly like the first timer's finish, handing over
                        // to M15 and clearing the task.
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa =  (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag is set here; the timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The pause announcement is queued through TTSManager like the other cues.
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);}
            }
        });

        ImageView atras =  (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so that no tick of the running timer can still reach onFinish
                // and launch M15 after navigating to M14.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);}

                Intent intent = new Intent(P15.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish, unlike the timer's finishAffinity, so earlier activities in the
                // task are kept.
                finish();
            }
        });


        ImageView adelante =  (ImageView) findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping ahead goes to the same M15 screen the timer would open, but without the
                // whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);}
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, so the GIF always animates when visible even
        // if the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue button's handler, which rebuilds the timer from
            // timeRemaining and announces the continue cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is marked for resumption; one paused by the user stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once here, rather than waiting for the next tick, because the activity
            // is no longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the same exit confirmation as the close button
        // and pauses the workout.
        new DialogCerrarRutina(P15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // Built on the context passed in, which is this activity, so the dialog belongs to its
            // window.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent background lets the layout's own rounded or shaped background show
            // instead of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close =  (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir =  (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar =  (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves isPaused set, so the workout stays paused until the
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops the timer on its next tick, so no finish can fire after
                    // leaving for C5N3E11.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N3E11.class));

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The builder registers DEVICE_ID as a test device, so that device gets test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty; the listener changes nothing about how the banner is shown.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The banner field is assigned in onCreate before these lifecycle calls; the null checks
        // guard the AdView pause, resume and destroy calls.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing the AdView while the activity is in the background stops its refresh work.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            // Releases the AdView's resources; it is not used again after this.
            mBottomBanner.destroy();
        }
    }

}
