/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF from assets,
 * counts down 45 seconds on a text view and a progress bar, then plays an optional whistle and
 * spoken cue and opens M5. Pausing works through the shared isPaused and isCanceled flags: every
 * stopping control sets a flag, the running timer cancels itself on its next tick, and the
 * continue button builds a fresh timer from timeRemaining. onStop and onStart reuse that path
 * through resumeOnStart, so a countdown cut off by leaving the screen picks up where it stopped. A
 * bottom banner ad loads unless one of three stored subscription flags is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.Clase6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.DialogInfoClases6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    private AdView mBottomBanner;
    /**
     * Countdown length in seconds. It is also the base of the progress percentage, so changing it
     * rescales the bar in both timers.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the countdown and checked on each tick, where a true value
     * makes the timer cancel itself.
     */
    private boolean isPaused = false;
    /**
     * Marks that the user left the exercise through back, skip or exit rather than pausing. It
     * also keeps onStop from arming a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a running tick. The continue button restarts from this value,
     * so it can trail the real remaining time by up to one 100 ms interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, and cleared by onStart just before it
     * resumes.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicio0Name;
    /**
     * Name of the preferences file holding the subscription flags, opened with mode 0 (private).
     */
    public static final String PREF_FILE       = "MyPrfDB";
    public static final String DEVICE_ID       = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never stored, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and returns only after the flag is saved.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoDia = findViewById(R.id.buttonInfoClases);
        buttonInfoDia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info and share buttons pause the countdown without speaking a cue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno6(P5.this);

            }
        });


        // ejercicio0Name is spoken when going back, and ejercicioName is spoken when this screen's
        // countdown ends or is skipped.
        ejercicio0Name =getResources().getString(R.string.z07);
        ejercicioName =getResources().getString(R.string.z28);
        ejercicioDesc =getResources().getString(R.string.Desc_z28);
        ejercicioGif ="z28.gif";
        ejercicioVideo ="RpBphrBnkzM";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole asset into memory for the GIF view. If the read throws, the exception is
        // swallowed, no animation is shown, and the timer still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        ImageView ejercicioImage = findViewById(R.id.ejer5);
        ejercicioImage.setImageResource(R.drawable.ic_ejercicios);
        ejercicioImage.setColorFilter(ContextCompat.getColor( getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView zonaImage = findViewById(R.id.image);
        zonaImage.setImageResource(R.drawable.clases_06);


        // Final copies let the anonymous listener below capture these values.
        final String titulo1=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P5.this,DetailActCls.class);
                intent.putExtra("titulo",titulo1);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner. An ad is requested only when
        // all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else  if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 45 seconds.
        duration = Integer.parseInt("45");

        progressBar = findViewById(R.id.progressBar);
        // Turns the bar around so it drains from the opposite side of its default fill direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialize TTS manager
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Create a new CountDownTimer with the specified duration and interval
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the text with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calculate the percentage of remaining time
                    int percentage = (int) (millisUntilFinished / (duration * 10));

                    // Update the ProgressBar with the percentage
                    progressBar.setProgress(percentage);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing happens here rather than in the click handlers. The first tick after
                    // a flag is set stops this timer, and timeRemaining keeps its last value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the voice stay on unless the default preferences hold false for
                // pito or voz.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities beneath it in
                // the task that share its affinity. As a result, back from the next screen does
                // not return here.
                finishAffinity();

            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog also pauses the countdown, so it stays stopped while the dialog
                // is open.
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //Share Button
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent,"Share with"));

            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When voice is on, resuming announces itself with the continue cue.
                if (sharedPref.getBoolean("voz", true)) {
                    String text=getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Create a new CountDownTimer with the remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining while progress still uses the full duration as its
                // base. A resume at 22500 ms therefore continues from 50 percent.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calculate the percentage of remaining time
                            int percentage = (int) (millisUntilFinished / (duration * 10));

                            // Update the ProgressBar with the percentage
                            progressBar.setProgress(percentage);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same completion steps as the first timer: whistle, spoken name, empty
                        // bar, open M5 and close this task's stack.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);


                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();



                    }
                }.start();
            }
        });
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pause stops both the animation and the countdown, and it speaks the pause cue
                // when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text=getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Back
        ImageView ejercicioAnterior = findViewById(R.id.left);
        ejercicioAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer on its next tick. It also keeps
                // onStop from arming a resume once this screen goes to the background.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the finishAffinity used when the
                // countdown completes.
                finish();

            }
        });

        //Skip
        ImageView ejercicioSiguiente = findViewById(R.id.right);
        ejercicioSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one, even if the countdown is
        // paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's handler, so it also speaks the continue
            // cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume. One the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        // The back key opens the close dialog instead of leaving the screen.
        isPaused = true;

    }

    /**
     * Building an instance creates and shows the close-workout dialog as a side effect; callers do
     * not keep the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or a tap outside dismisses the dialog. As with the
            // buttons below, isPaused is left true.
            dialogCerrarRutina.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show through.
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView buttonCerrar = dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button exitButton = dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button continueButton = dialogCerrarRutina.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown stays stopped until
                    // continue is pressed.
                    dialogCerrarRutina.dismiss();
                }
            });

            // Salir
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Marks the exercise as left so that onStop, which runs once this activity is
                    // finished, does not arm a resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno6.class));

                }
            });

            // Continuar
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like the close icon, this only dismisses the dialog. Counting resumes only
                    // through the screen's continue button.
                    dialogCerrarRutina.dismiss();

                }
            });

            dialogCerrarRutina.show();
        }
    }






    // Ads
    private void setUpBottomBanner() {
        // Registers the given device identifier as a test device for this ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks are empty, so load and close events cause no further action.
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
        // Forwards the activity's resume, pause and destroy steps to the banner. The null check
        // guards the case where the layout has no banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
