/*
 * Runs one timed exercise step of a workout sequence on a single portrait screen: it shows the
 * exercise's animated GIF, counts down 20 seconds on a text label and a progress bar, and then
 * moves on to P3. The countdown is driven by a CountDownTimer whose ticks check the shared
 * isPaused and isCanceled flags and cancel themselves, so pausing only sets a flag and resuming
 * builds a new timer from the last recorded timeRemaining. The left and right buttons jump to P2
 * or P3, and the close button or Back opens DialogCerrarRutina to leave the workout. Spoken cues
 * and a whistle depend on the "voz" and "pito" default preferences, and a banner ad is shown
 * unless a subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent4.w;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent4.C4N2E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent4.DialogInfoClases4Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent4.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent4.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * isPaused, isCanceled, timeRemaining and resumeOnStart are shared between the click handlers, the
 * timer callbacks and the lifecycle methods; the pause paths only set flags, while onStop and the
 * start button also cancel the timer object directly.
 */
public class M2 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds; set to 20 in onCreate and also used as the divisor that
     * scales remaining milliseconds to progress.
     */
    private int duration;
    private TextView textView;
    /**
     * Exercise data loaded in onCreate; ejercicioNext is the name of the exercise that follows,
     * spoken when moving on to P3.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager ttsManager = null;

    /*preferencia para guardar las subscripciones*/
    private SharedPreferences getPreferenceObject() {
        // Subscription flags live in their own private preference file, separate from the default
        // preferences that hold the voice and whistle settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
    }
    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref.edit();
    }
    /**
     * Absent keys read as false, so a device with no stored subscription shows the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously and returns only after the value is saved.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    /*preferencia para guardar las subscripciones*/
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    /**
     * Set by the pause, info, share, close, Back and left/right actions; a running timer sees it
     * on its next tick, within 100 ms, and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog; like isPaused it makes the next
     * tick cancel the timer, and only the start button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time recorded by a tick, in milliseconds; the start button restarts from this
     * value. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Remembers that onStop interrupted a running countdown, so onStart can resume it instead of
     * leaving it paused.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView EjerciciosInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown and the GIF; nothing here resumes them, so
        // the user restarts with the start button.
        EjerciciosInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno4(M2.this);
            }
        });
        //inicio de carga de datos de los ejercicios
        ejercicioName = M2.this.getResources().getString(R.string.z33);
        ejercicioDesc = M2.this.getResources().getString(R.string.Desc_z33);
        ejercicioGif=("z33.gif");
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = M2.this.getResources().getString(R.string.z38);

        ImageView imageView=(ImageView)findViewById(R.id.image) ;
        imageView.setImageResource(R.drawable.clases_04);

        TextView textViewtitulo=(TextView)findViewById(R.id.titulo) ;
        textViewtitulo.setText(M2.this.ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The GIF is read fully from the app assets into memory before the bytes are handed to the
        // view; if opening or reading fails, the view gets no animation.
        try {
            inputStream = getAssets().open(M2.this.ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Copies into final locals so the anonymous listener below can capture them.
        final String titu = M2.this.ejercicioName ;
        final String des = M2.this.ejercicioDesc;
        final String g = M2.this.ejercicioGif;
        final String v= M2.this.ejercicioVideo;

        ImageView imagen2 = (ImageView)  findViewById(R.id.ejer2);
        imagen2.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with the title, description, GIF name and video id as extras,
        // pausing first because this screen stays underneath it.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M2.this,DetailActCls.class);
                i.putExtra("titulo",titu);
                i.putExtra("desc",des);
                i.putExtra("gif",g);
                i.putExtra("video",v);
                startActivity(i);
            }
        });
        // Fin de Carga de datos.
        /*Inicio de publicidad*/
        sharedPref= PreferenceManager.getDefaultSharedPreferences(this);
        // 20 seconds; with the divisor duration * 10 = 200, a remaining 20000 ms maps to progress
        // 100 and 10000 ms to 50.
        duration = Integer.parseInt("20");
        // banner publicidad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; only when all are false is an
        // ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // ocultar el banner
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // mostrar banner
            setUpBottomBanner();
        }
        ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
        // Resumes after any pause: clears both flags, cancels any previous timer object and starts
        // a fresh one from timeRemaining, e.g. paused at 12300 ms it counts down again from 12300
        // ms. onStart also runs this handler through performClick.
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                final long millis = timeRemaining;
                // Cancelling the previous instance keeps two timers from ticking and updating the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {
                    public void onTick(long millisUntilFinished) {
                        // The timer stops itself here rather than being cancelled by the pause
                        // handlers; timeRemaining keeps the value from the last unpaused tick.
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            // Integer division truncates, so 19900 ms shows 19.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true, so spoken cues stay on until turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = M2.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        // Only sets isPaused; the running timer notices it on its next tick and cancels itself, so
        // up to one 100 ms tick may still pass.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = M2.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });
        ImageView buttonleft = (ImageView) findViewById(R.id.left);
        // Going back marks the timer cancelled, announces the current exercise's name and replaces
        // this screen with P2; finish() keeps it off the back stack and
        // overridePendingTransition(0, 0) removes the transition animation.
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = M2.this.getResources().getString(R.string.pausa);
                    String text2 = M2.this.ejercicioName;
                    String text = text1 + text2;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(M2.this, P2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonright = (ImageView) findViewById(R.id.right);
        // Works like the left button but moves forward to P3 and announces the next exercise,
        // matching what onCountdownFinish does when time runs out.
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = M2.this.getResources().getString(R.string.pausa);
                    String text2 = M2.this.ejercicioNext;
                    String text = text1 + text2;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(M2.this, P3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Constructing DialogCerrarRutina shows the dialog at once; the instance itself is not
        // kept.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        // Rotating the bar by 180 degrees flips it, so it empties from the opposite end as
        // progress falls.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners are attached but still inside onCreate, before any click can
        // reach them.
        ttsManager = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager();
        ttsManager.init(this);
        // Initial countdown of 20000 ms with 100 ms ticks; its callbacks mirror those of the start
        // button's timer.
        final long duracionMilis = duration * 1000;
        countDownTimer = new CountDownTimer(duracionMilis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }
    @Override
    protected void onStart(){
        super.onStart();
        // The animation follows visibility here; a countdown paused by onStop resumes, one the user
        // paused stays paused.
        gifImageView.startAnimation();
        // Clearing the flag before performClick means a later onStart without an interrupting
        // onStop does nothing; the click path restarts from timeRemaining and speaks the resume
        // cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that is actually running is interrupted and flagged for resumption; one
        // already paused by the user or cancelled is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override // android.app.Activity
    public void onBackPressed() {
        // Back does not leave directly: it pauses and shows the exit dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by either timer when it reaches zero: clears the bar, plays the whistle if "pito" is
     * on (default true), announces the next exercise and moves to P3 without animation, finishing
     * this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // reproducir sonido de inicio del pito
            SoundPool.playWhistle(getApplicationContext());

        }

        if (sharedPref.getBoolean("voz", true)) {
            String text1 = M2.this.getResources().getString(R.string.pausa);
            String text2 = M2.this.ejercicioNext;
            String text = text1 + text2;
            ttsManager.initQueue(text);
        }
        Intent i = new Intent(M2.this, P3.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device before the banner loads it; the listener's
        // callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    /**
     * onResume, onPause and onDestroy forward the activity lifecycle to the banner, so it pauses,
     * resumes and is released along with the screen.
     */
    @Override
    public void onResume() {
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

    /**
     * Exit confirmation shown from the close button and from Back; it builds and shows its dialog
     * inside the constructor.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back dismisses it too; dismissing only
            // closes it, leaving the countdown and GIF paused until the start button is used.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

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
                    // Marks the countdown as cancelled before leaving; finishAffinity() finishes
                    // this activity and those below it in the task with the same affinity, then
                    // C4N2E4 is opened.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N2E4.class));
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
}
