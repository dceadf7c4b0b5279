/*
 * Runs one timed exercise step of a workout. It shows the exercise title and a GIF from the
 * assets, counts down 60 seconds on a progress bar, then plays a whistle and speaks a name (each
 * if enabled in settings) and opens M9. The button handlers, onStop and onStart coordinate only
 * through isPaused, isCanceled, timerPausado and resumeOnStart. Setting a flag stops a running
 * timer at its next tick, and play builds a new timer from the stored time left. A bottom ad
 * banner loads unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.Clase6Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.DialogInfoClases6Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {
    /**
     * Countdown length in seconds, set to 60 in onCreate; both timers also divide by it to scale
     * the progress bar.
     */
    private int duration ;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    String ejercicio0Name,
            ejercicioName,
            ejercicioDesc,
            ejercicioGif,
            ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, details, share, close, back and onStop; a running timer cancels itself
     * on its next tick once this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through previous, next or the exit dialog; it also stops ticks and keeps
     * onStop from scheduling an auto-resume.
     */
    private boolean isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;
    /**
     * Milliseconds left at the last active tick; the play button starts its new timer from this
     * value.
     */
    private long timerPausado = 0L;
    /**
     * Default preferences holding the "pito" (whistle) and "voz" (speech) switches, separate from
     * the subscription file PREF_FILE.
     */
    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the private preferences file that holds the subscription booleans.
     */
    public static final String PREF_FILE ="MyPrfDB";


    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so with nothing stored the user counts as unsubscribed and ads
     * are shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //  Dialog
        ImageView buttonInfoClases6Nivel2Entreno5 = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases6Nivel2Entreno5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno5(P9.this);
            }
        });

        //Set Text
        ejercicio0Name = getResources().getString(R.string.z37);
        ejercicioName = getResources().getString(R.string.z32 );
        ejercicioDesc = getResources().getString(R.string.Desc_z32 );
        // Asset file name read below and also passed to the detail screen.
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        TextView tv_nombre_ejercicio = (TextView) findViewById(R.id.titulo);
        tv_nombre_ejercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF into memory; on IOException the view stays without animation and the
        // rest of setup still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView iconoEjer = (ImageView) findViewById(R.id.ejer9);
        iconoEjer.setImageResource(R.drawable.ic_ejercicios);
        iconoEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenClase = (ImageView) findViewById(R.id.image);
        imagenClase.setImageResource(R.drawable.clases_06);

        // Ver Video
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Open the exercise detail screen
        LinearLayout detailsLyt = (LinearLayout) findViewById(R.id.info);
        detailsLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls reads these four extras by key, so the key strings must match
                // there.
                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                P9.this.startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: the nested checks run only inside that branch, so a
        // stored biyearly or yearly flag alone still reaches setUpBottomBanner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Sixty seconds; timerLong below becomes 60000 ms.
        duration = Integer.parseInt("60") ;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it shrinks toward the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start the timer
        long timerLong = duration * 1000;
        // Ticks every 100 ms, so a pause flag takes effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(timerLong, 100L) {
            @Override
            public void onTick(long timeLeft) {
                if (!isPaused && !isCanceled) {
                    // Integer division gives whole seconds: 59999 ms shows 59.
                    textView.setText("" + timeLeft / 1000);
                    // Maps milliseconds left to 0..100: 60000 / (60 * 10) = 100 at the start,
                    // 30000 / 600 = 50 halfway.
                    int progress = (int) (timeLeft / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved on every active tick so the play button can resume from this point.
                    timerPausado = timeLeft;
                } else {
                    // Pausing works only through the flags, so a stopped timer is never restarted;
                    // play builds a new one.
                    cancel(); // Stop the timer
                }
            }

            @Override
            public void onFinish() {
                // Both switches default to true when the user has never set them.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicio = ejercicioName;
                    ttsManager.initQueue(nombreEjercicio);
                }

                progressBar.setProgress(0);
                // Goto Next Ejercicio
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // M9 does not return into the finished workout.
                finishAffinity();
            }
        };
        countDownTimer.start();

        // Rutina
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only asks; the timer stays paused whether the user continues or not,
                // and play is needed to resume.
                new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody );
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //  Timer Comienza
        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicio = getResources().getString(R.string.sn_weiter) ;
                    ttsManager.initQueue(nombreEjercicio);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Start Timer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still divides by the full duration, so the bar continues where it
                // stopped: paused at 42300 ms, the display shows 42 and the bar 70.
                countDownTimer = new CountDownTimer(timerPausado, 100L) {
                    @Override
                    public void onTick(long timeLeft) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(""+ timeLeft / 1000);
                            int progress = (int) (timeLeft / (duration * 10));
                            progressBar.setProgress(progress);
                            timerPausado = timeLeft;
                        } else {
                            cancel(); // Stop the timer
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombreEjercicio = ejercicioName;
                            ttsManager.initQueue(nombreEjercicio);
                        }
                        progressBar.setProgress(0);
                        // Goto Next Ejercicio
                        Intent intent = new Intent(P9.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // Timer Pause
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Perform action on click
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick, and
                // timerPausado keeps the last recorded time.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicio = getResources().getString(R.string.sn_pause) ;
                    ttsManager.initQueue(nombreEjercicio);
                }
            }
        });

        //  Ejercicio Anterior
        ImageView buttonPrev = (ImageView) findViewById(R.id.left);
        buttonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Perform action on click
                isPaused = true;
                // isCanceled as well, so onStop during the switch does not schedule an
                // auto-resume.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicio = ejercicio0Name;
                    ttsManager.initQueue(nombreEjercicio);
                }

                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish, unlike the timer's finishAffinity, so earlier activities in the
                // task stay open.
                finish();

            }
        });

        //Siguiente Ejercicio
        ImageView buttonFoward = (ImageView) findViewById(R.id.right);
        buttonFoward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicio = ejercicioName;
                    ttsManager.initQueue(nombreEjercicio);
                }

                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Runs on every start, including the first after onCreate, so the GIF restarts after
        // returning from another screen even while the timer is paused.
        gifImageView.startAnimation();
        // Cleared before the click so the resume happens only once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the play handler to clear the flags and build a new timer from timerPausado;
            // it also speaks the resume phrase when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running timer is marked for auto-resume; a timer the user paused stays paused
        // after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Canceled directly rather than waiting for a tick, because ticks may not arrive while
            // stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //  DialogCerrarRutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in the constructor; callers discard the instance and the
         * dialog lives on its own.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses it like the continue button, leaving the timer
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Perform action on click
                    isCanceled = true;
                    finish();
                    // Returns to the workout's plan screen instead of going back through the
                    // earlier exercise screens.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno5.class));
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed(){
        // Back asks for confirmation instead of finishing, and pauses the timer like the close
        // button.
        new P9.DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        //Listener
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Forwards lifecycle events to the banner; it is non-null whenever the layout supplied the
     * view, even when it was hidden for subscribers.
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

}
