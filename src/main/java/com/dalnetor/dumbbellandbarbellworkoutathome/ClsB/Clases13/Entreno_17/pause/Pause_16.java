/*
 * Runs a 60-second rest countdown before the next exercise in a workout sequence, showing that
 * exercise's title and animated GIF and speaking cues by text-to-speech when the "voz" setting
 * allows. One CountDownTimer at a time drives the timer text, the progress bar and timeRemaining.
 * The isPaused and isCanceled flags are shared with every button handler, the close dialog and the
 * lifecycle callbacks. Any of these stops the countdown by setting a flag, and the running timer
 * cancels itself on its next tick. "Continue" builds a fresh timer from timeRemaining, and
 * onStop/onStart use resumeOnStart to pause and resume across the activity going off screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.Clase13ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {

    /**
     * Default preferences, which hold the "pito" (whistle) and "voz" (voice) switches; the
     * subscription flags live in the separate PREF_FILE store.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Set by any pause-like action. The timer's onTick checks it and cancels itself, so the
     * countdown stops within one tick of the flag being set.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. "Continue" restarts the
     * countdown from this value, so it must be written only on those ticks.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart knows to resume it; a
     * user-chosen pause is left paused.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;


    public static final String PREF_FILE = "MyPrfDB";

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

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean isBought) {
        // commit() writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(key, isBought).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Name of the previous exercise, spoken when the user steps back to it.
        ejercicio0Name = getResources().getString(R.string.man_m3_4);

        ejercicioName = getResources().getString(R.string.man_m3_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_7);
        ejercicioGif="man_m3_7.gif";
        ejercicioVideo="W3dWc1p_JFs";
        TextView mTitleTextView = (TextView)findViewById(R.id.titulo);
        mTitleTextView.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is swallowed and the screen carries on without
        // an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView ej = (ImageView) findViewById(R.id.ejer16);
        ej.setImageResource(R.drawable.ic_ejercicios);
        ej.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView mImageView = (ImageView) findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.clases_b_09);


        // Copies taken when onCreate runs; the info listener sends these values as intent extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout abrir = (LinearLayout) findViewById(R.id.info);
        abrir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the detail screen pauses the countdown. Because isPaused is already true
                // when onStop runs, resumeOnStart stays false, so after returning the user must
                // tap continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent info = new Intent(Pause_16.this, DetailActCls.class);
                info.putExtra("titulo", titu);
                info.putExtra("desc", des);
                info.putExtra("gif", g);
                info.putExtra("video", v);


                startActivity(info);


            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly subscription flag is false. When it is true,
        // the banner is hidden, whatever the biyearly and yearly flags hold.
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


        TextView mTextView = (TextView) findViewById(R.id.textPausa);
        mTextView.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Rest length in seconds: 60.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it visually drain in the opposite direction as
        // progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_16.this);

        // duration * 1000 is computed in int and then widened: 60 * 1000 = 60000 ms.
        long mInitialTime = duration * 1000;

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno10(Pause_16.this);
            }
        });
        // The 100 ms argument sets how often onTick runs, which gives a smooth bar and a quick
        // reaction to the pause flags.
        countDownTimer = new CountDownTimer(mInitialTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or canceled tick updates nothing and stops this timer, so timeRemaining
                // keeps the last running value.
                if (!isPaused && !isCanceled) {
                    //writing the time left to the textView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //setting the curent progress of 1 second
                    int currentProgress = (int) (millisUntilFinished / (duration * 10));
                    // Dividing by duration * 10 maps the remaining time onto 0–100. At 60000 ms
                    // this gives 60000 / 600 = 100, and at 30000 ms it gives 50, while the text
                    // shows 30000 / 1000 = 30.
                    progressBar.setProgress(currentProgress);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both switches default to true when the preference was never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String mText = ejercicioName;
                    ttsManager.initQueue(mText);
                }

                progressBar.setProgress(0);


                Intent nextActivity = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the others below it in the same task, so
                // back from the next exercise does not return to this rest screen.
                finishAffinity();

            }
        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog opens first, then the countdown is paused. Its dismiss buttons don't
                // resume the timer, so the user must tap continue afterwards.
                new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;


            }
        });


        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown. As with the info screen, the later onStop does not
                // schedule a resume.
                isPaused = true;

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the resume cue. It also runs when onStart replays this click to resume
                // after the activity was stopped.
                if (sharedPref.getBoolean("voz", true)) {

                    String mText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mText);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last running tick rather than the full 60 seconds.
                long mInitialT = timeRemaining;

                // The old timer is cancelled before it is replaced, so two timers never update the
                // same views or both start the next activity.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but its length is timeRemaining;
                // the progress still divides by the full duration, so the bar continues from where
                // it stopped.
                countDownTimer = new CountDownTimer(mInitialT, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            //writing the time left to the textView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //setting the curent progress of 1 second
                            int currentProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(currentProgress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Like the first timer, this announcement checks the "voz" setting, and the
                        // whistle checks "pito".
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String mText = ejercicioName;
                            ttsManager.initQueue(mText);
                        }
                        progressBar.setProgress(0);

                        Intent nextActivity = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(nextActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();


            }
        });

        ImageView mBtnPausa = (ImageView) findViewById(R.id.pausa);
        mBtnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only sets the flag; the running timer notices on its next tick and cancels
                // itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String mText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mText);
                }
            }
        });

        ImageView mBtnAnterior = (ImageView) findViewById(R.id.left);
        mBtnAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // isCanceled keeps ticks that arrive before this activity finishes from touching
                // the views or timeRemaining.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String mText = ejercicio0Name;
                    ttsManager.initQueue(mText);
                }

                // Goes back to the previous exercise. finish() closes only this screen, unlike the
                // forward path on timer completion.
                Intent nextActivity = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView mBtnSiguiente = (ImageView) findViewById(R.id.right);
        mBtnSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Skips the rest of the countdown and moves on to the next exercise at once.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String mText = ejercicioName;
                    ttsManager.initQueue(mText);
                }


                Intent nextActivity = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                finish();

            }
        });



    }



    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();


        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by replaying the continue button's handler, so the timer is rebuilt from
            // timeRemaining and the resume cue is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped here and flagged for resume. A countdown the user
        // already paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }



    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the close dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the close-routine dialog in its constructor, so creating an instance is all
     * a caller needs to do. The instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close and
            // continue buttons. None of them resume the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so any tick still pending does nothing.
                    // The user is then taken to Clase13ActivityEntreno17.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(Pause_16.this.getApplicationContext(), Clase13ActivityEntreno17.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();


        }
    }


    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device with the ads library.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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
        // The null checks leave the banner calls out if the view was not found. The banner is
        // paused, resumed and destroyed along with the activity whether or not an ad was
        // requested.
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
