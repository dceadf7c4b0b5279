/*
 * Runs a 60-second rest countdown before the next exercise in a workout sequence, while showing
 * that exercise's title, looping GIF and an optional ad banner. A shared isPaused/isCanceled pair
 * controls every timer: the pause, info, share and close controls set isPaused, and the timer's
 * next tick then cancels itself. The continue button builds a new timer from timeRemaining. When a
 * timer finishes, it whistles and speaks the exercise name if those settings are on, then opens
 * MainActivity18. onStop and onStart save a running countdown and restart it by clicking the
 * continue button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.Clase9ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_18 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags; it is separate from
     * the default preferences used for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder so that this device is registered as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * A new editor is returned on each call, so each save goes through its own editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                Context.MODE_PRIVATE);
    }

    /**
     * A flag that was never stored reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * Uses commit(), which writes synchronously, so the flag is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    /**
     * ejercicio0Name is spoken when moving back to the previous exercise and ejercicioName when
     * moving forward; both are loaded from the same string resource.
     */
    String ejercicioName,ejercicio0Name,ejercicioDesc,ejercicioGif,ejercicioVideo;

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds; it also scales the progress bar value in onTick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by any control that stops the countdown; the timer checks it on each tick and cancels
     * itself, so a pause takes effect within one tick interval.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so that onStop does not schedule a resume for a countdown that
     * was abandoned.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time reported by a tick, in milliseconds; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart restarts exactly that case
     * and not one the user paused.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name=getResources().getString(R.string.barra_m2_10);
        ejercicioName=getResources().getString(R.string.barra_m2_10);
        ejercicioDesc=getResources().getString(R.string.Desc_barra_m2_10);
        ejercicioGif="barra_m2_10.gif";
        ejercicioVideo="E_YTRdNN9Z8";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF asset is read whole into memory before it is handed to the view. If the asset
        // cannot be read, the view shows no animation and the rest of the screen still loads.
        try{
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();



        }catch (IOException ex){

        }

        ImageView imageView = (ImageView) findViewById(R.id.ejer18);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        // Final copies are captured by the info listener, which passes them to DetailActCls as the
        // titulo, desc, gif and video extras.
        final String titulo2=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        final LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the details screen pauses both the animation and the countdown, and it
                // stays paused until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;


                Intent intent = new Intent(Pause_18.this, DetailActCls.class);

                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                Pause_18.this.startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthly flag is true. The biyearly and yearly checks run
        // only inside that branch, so any other result loads an ad.
        boolean isSubscribe = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isSubscribe) {
            mBottomBanner.setVisibility(View.GONE);
            isSubscribe = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSubscribe) {
                mBottomBanner.setVisibility(View.GONE);
                isSubscribe = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubscribe) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView timerTextView = (TextView) findViewById(R.id.textPausa);
        timerTextView.setText(R.string.preparate);

        // Sound settings come from the default preferences; both "pito" (whistle) and "voz"
        // (voice) default to on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With 60 seconds, duration1 below is 60000 ms and the progress divisor duration * 10 is
        // 600.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes the shrinking value drain from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long duration1 = duration * 1000;

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno9(Pause_18.this);
            }
        });

        // Ticks are requested every 100 ms; each tick either cancels the timer or updates the
        // label, the bar and timeRemaining.
        countDownTimer = new CountDownTimer(duration1, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // The timer stops itself on the tick after a pause, so controls only need to set
                // the flag rather than keep a handle on the timer.
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Maps the remaining time onto 100 down to 0; for example, 30000 / (60 * 10)
                    // gives 50, and 60000 gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    // Saved on every tick, so a later resume starts at most about one tick short
                    // of where the pause happened.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // The whistle and voice run before the next activity starts; the voice announces
                // the upcoming exercise.
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito)
                    SoundPool.playWhistle(getApplicationContext());

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String next = ejercicioName;
                    ttsManager.initQueue(next);
                }

                // Set progress
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_18.this, MainActivity18.class);

                Pause_18.this.startActivity(intent);

                // Desabilita la animación al pasar de actividad
                overridePendingTransition(0, 0);

                // finishAffinity() closes this activity and the ones below it in the task, so
                // MainActivity18 is left as the remaining screen.
                finishAffinity();
            }
        }.start();

        ImageView imageViewVolver = findViewById(R.id.buttonClose);
        imageViewVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_18.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageViewShare = findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView imageViewWeiter = findViewById(R.id.continuar);
        imageViewWeiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resuming announces the resume phrase when voice is on, before the animation and
                // timer restart.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(next);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;


                // A new timer is built from the saved remaining time because the previous one
                // is cancelled and cannot be restarted.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the last ticked value, so the countdown continues rather than
                // restarting at 60 seconds; onTick and onFinish repeat the first timer's
                // behaviour.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito)
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String next = ejercicioName;
                            ttsManager.initQueue(next);
                        }


                        // Set progress
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_18.this, MainActivity18.class);

                        Pause_18.this.startActivity(intent);

                        // Desabilita la animación al pasar de actividad
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView imageViewPause = findViewById(R.id.pausa);
        imageViewPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing also stops the GIF and speaks the pause phrase; the countdown stops on
                // its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String next = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(next);
                }
            }
        });

        ImageView imageViewLeft = findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so that the running timer cancels and onStop does not
                // schedule a resume after this activity is left.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String next = ejercicio0Name;
                    ttsManager.initQueue(next);
                }

                // Going back opens the previous exercise screen and finishes only this activity,
                // unlike the timer's finish, which calls finishAffinity().
                Intent intent = new Intent(Pause_18.this, MainActivity17.class);

                Pause_18.this.startActivity(intent);

                // Desabilita la animación al pasar de actividad
                overridePendingTransition(0, 0);

                finish();
            }
        });

        ImageView imageViewRight = findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String next = ejercicioName;
                    ttsManager.initQueue(next);
                }

                // Skipping forward opens the same next screen that the timer's finish opens, but
                // without the whistle.
                Intent intent = new Intent(Pause_18.this, MainActivity18.class);

                Pause_18.this.startActivity(intent);

                // Desabilita la animación al pasar de actividad
                overridePendingTransition(0, 0);

                finish();
            }
        });
    }

    /**
     * Restarts the GIF; a countdown onStop paused resumes through the continue button.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue button reuses its listener, which speaks the resume phrase if
            // voice is on, restarts the GIF, clears both flags and builds a timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is saved for resume; a manual pause stays paused
        // after the user returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the countdown while it
        // is shown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {

        /**
         * Cerrar and Continuar only dismiss the dialog, so the countdown stays paused until the
         * screen's continue button is pressed. Salir leaves the workout.
         */
        private DialogCerrarRutina(final Context context){


            final Dialog dialog = new Dialog(context);

            //quitamos el titulo que viene por defecto
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            //con esto cerrando el cuadro de dialogo al darle fuera
            dialog.setCancelable(true);

            //con esto aplicamos un fondo transparente
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //ponemos el dialog con la vista que hicimos
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //con esto obtenemos el imageView y los botones del cuadro de dialogo
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the screen canceled first stops the timer and keeps onStop from
                    // scheduling a resume as the activity finishes.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno9.class));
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

    /**
     * Called only for users without the monthly flag; the banner starts loading before the
     * listener is attached.
     */
    private void setUpBottomBanner() {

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

    @Override
    public void onResume() {
        // The banner may be null if onCreate did not reach findViewById; otherwise it is resumed
        // along with the activity.
        super.onResume();
        AdView ad = mBottomBanner;
        if (ad != null) {
            ad.resume();
        }
    }

    @Override
    public void onPause() {
        // The banner is paused along with the activity so that it does no work while the screen is
        // not in the foreground.
        super.onPause();
        AdView ad = mBottomBanner;
        if (ad != null) {
            ad.pause();
        }
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed with the activity so that it releases its resources.
        super.onDestroy();
        AdView ad = mBottomBanner;
        if (ad != null) {
            ad.destroy();
        }
    }
}
