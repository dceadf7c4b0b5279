/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title and an animated
 * GIF read from assets, counts down 40 seconds on a text timer and a rotated progress bar, and
 * then opens M13. The info, share, close, pause and back actions and stopping the activity all set
 * isPaused, which the running countdown checks on every tick to cancel itself. The continue button
 * builds a fresh countdown from the last recorded timeRemaining. The left and right buttons set
 * isCanceled and jump to M12 or M13, whistle and speech follow the "pito" and "voz" flags in
 * default preferences, and a bottom banner ad loads unless the monthly subscription flag is stored
 * as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.C5N1E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.DialogInfoClases5Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("ALL")
public class P13 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate before any countdown or button can queue speech through
     * it.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every pause source and cleared only by the continue handler; the running countdown
     * reads it on each tick.
     */
    private boolean isPaused = false;
    /**
     * Marks the step as abandoned (left, right or exit), so onStop does not schedule an automatic
     * resume.
     */
    private boolean isCanceled = false;

    /**
     * Holds millisUntilFinished from the last tick that ran unpaused; it stays 0 until the first
     * such tick.
     */
    private long timeRemaining = 0;     // usar para la pausa y continue
    /**
     * Replaced by the continue handler with a new instance built from timeRemaining.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Subscription flags live in this file, which is separate from the default preferences that
     * hold "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, and the application context is used, so every activity sees
     * the same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the key has never been stored.
     */
    public boolean getSubscribeItemValueFromPref(String refKey) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(refKey, false);
    }

    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String refKey, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(refKey, value);
        editor.commit();
    }

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also scales the progress value in both tick handlers.
     */
    private int duration;
    private TextView textView;

    private SharedPreferences sharedPref;
    /**
     * Name of the exercise before this one, spoken when the left button returns to M12.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // INFO

        ImageView imgButton = (ImageView) findViewById(R.id.buttonInfoClases);
        // The handler reads gifImageView, which is assigned further down; this works because
        // clicks can only arrive after onCreate has returned.
        imgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //CERRAR ANIM
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases5Nivel1Entreno14 alert = new DialogInfoClases5Nivel1Entreno14(P13.this);
            }
        });

        // ENTRENO
        ejercicio0Name = getResources().getString(R.string.z74);
        ejercicioName = getResources().getString(R.string.z45);
        ejercicioDesc = getResources().getString(R.string.Desc_z45);
        ejercicioGif = "z45.gif";
        ejercicioVideo = "Gd_n6VHpwJQ";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF ENTRENO
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed: the view gets no GIF and the
        // rest of setup continues.
        try {
            // load gif from assests
            byte[] bytes = IOUtils.toByteArray(getAssets()
                    .open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView iconoEjer = (ImageView) findViewById(R.id.ejer13);
        iconoEjer.setImageResource(R.drawable.ic_ejercicios);
        iconoEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clases = (ImageView) findViewById(R.id.image);
        clases.setImageResource(R.drawable.clases_05);

        // These final locals capture the values at this point for the anonymous listener below, so
        // the detail screen receives exactly these extras.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //CERRAR ANIM
                gifImageView.stopAnimation();
                isPaused = true;

                Intent mIntent = new Intent(P13.this, DetailActCls.class);
                mIntent.putExtra("titulo", titleText);
                mIntent.putExtra("desc", descText);
                mIntent.putExtra("gif", gifName);
                mIntent.putExtra("video", videoId);
                startActivity(mIntent);
            }
            // TERMINA INTENT
        });

        // ADMOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden (the
        // nested checks only hide it again), and in every other case an ad is loaded.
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

        // PREPARATE
        TextView textPausa = (TextView) findViewById(R.id.textPausa); // Preparate
        textPausa.setText(R.string.preparate);

        // CALL LA preference this class for check button switch
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Turning the bar by 180 degrees makes it fill and drain from the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // PRIMERA CUENTA
        long second = 1000;
        // ticks every 100 ms
        countDownTimer = new CountDownTimer(duration * second, 100) {
            public void onTick(long millisUntilFinished) {

                // Pausing is not immediate: the timer cancels itself at the first tick after the
                // flag is set, so that tick's time is never stored.
                if (isPaused || isCanceled) {
                    //cancel the timer
                    cancel();
                } else {
                    // update textView here
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // update progressBar here
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }


            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    // Pito
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // Crono
                    String ejercicioName = P13.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);

                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so M13 starts without earlier steps behind it.
                Intent mIntent = new Intent(P13.this, M13.class);
                startActivity(mIntent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();


        // CERRAR
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final P13 mMainActivity = P13.this;
                // The dialog shows itself from its constructor, so the reference is not needed;
                // the timer stops on its next tick because isPaused is set.
                final DialogCerrarRutina alert3 = new DialogCerrarRutina(mMainActivity);
                //CERRAR ANIM
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // SHARING
        ImageView imgCompartir = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the step first, so the countdown does not run out while the chooser is
        // open.
        imgCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //CERRAR ANIM
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        // CONTINUAR
        ImageView imgContinuar = (ImageView) findViewById(R.id.continuar);
        // Handles manual resume and the automatic resume that onStart triggers through
        // performClick.
        imgContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No se quiere reiniciar, solo parar el timer y que entonces al dar paused funcione a partir donde se dejo

                //Wenn es Weiter heiﬂt
                if (sharedPref.getBoolean("voz", true)) {
                    String wait = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(wait);
                }
                //CONTINUAR ANIM
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // TIEMPO PARA CUENTA RESTANTE
                long time = timeRemaining;

                // CUENTA CONTINUA
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            //cancel the timer
                            cancel();
                        } else {
                            // update textView here
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // The divisor still uses the full duration, so the bar continues from
                            // where it stopped: resuming with 20000 ms shows 50, not 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {

                        // Crono
                        if (sharedPref.getBoolean("pito", true)) {
                            // Pito
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = P13.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);

                        Intent mIntent = new Intent(P13.this, M13.class);
                        startActivity(mIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        // PAUSA
        ImageView btnPausa = (ImageView) findViewById(R.id.pausa);
        // Only flags the pause; the countdown stops at its next tick, and timeRemaining keeps the
        // last value for the continue button.
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //CERRAR ANIM
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //pausa
                    String isPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(isPausa);
                }
            }
        });


        // ATRAS
        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Both flags are set so the running countdown cancels itself and onStop, which
                // runs as this activity leaves, does not schedule a resume.
                isPaused = true;
                isCanceled = true;

                // Crono dos ejercicios
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }

                Intent mIntent = new Intent(P13.this, M12.class);
                startActivity(mIntent);
                overridePendingTransition(0, 0);
                finish();

            }
            // TERMINA INTENT
        });


        // ADELANTE
        ImageView derecha = (ImageView) findViewById(R.id.right);
        // Unlike the timer's onFinish, this uses finish(), so only this activity is removed from
        // the task.
        derecha.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                // Crono dos ejercicios
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P13.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                Intent mIntent = new Intent(P13.this, M13.class);
                startActivity(mIntent);
                overridePendingTransition(0, 0);
                finish();

            }
            // TERMINA INTENT
        });


    }

    /**
     * The animation restarts on every start, even when isPaused is still true and no countdown
     * resumes.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so an automatic resume also speaks the resume cue and
            // rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Skipped when the user had already paused or left the step, so only a countdown that was
        // running resumes on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is never null here because onCreate creates it before the activity
            // can stop.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    // DIALOG DIALOG CERRAR
    @Override
    public void onBackPressed() {
        final P13 mMainActivity = this;
        final DialogCerrarRutina alert = new DialogCerrarRutina(mMainActivity);
        //CERRAR ANIM
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the dialog entirely in its constructor; callers keep no reference and the
     * dialog controls its own dismissal.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // requestWindowFeature must be called before setContentView, or the window rejects it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //before
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView imgCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            imgCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismissing leaves isPaused true, so the countdown stays stopped until the
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Setting isCanceled stops a resume from onStop while this activity finishes
                    // and C5N1E14 opens.
                    isCanceled = true;

                    finish();
                    Intent mIntent = new Intent(getApplicationContext(), C5N1E14.class);
                    startActivity(mIntent);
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

    ///////// ADMOB
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; // MI DEVICE ID TEST

    /**
     * Called from onCreate only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad events do not affect the workout state.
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
        // The banner is assigned in onCreate, so these forwards see a value unless the view lookup
        // returned null.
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
    ///////// TERMINA ADMOB

}
