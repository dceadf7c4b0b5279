/*
 * Runs the rest countdown shown before the next exercise in a fixed workout sequence. It shows
 * that exercise's title and looping GIF from assets, counts down 60 seconds on a text view and
 * progress bar, then optionally whistles and speaks the exercise name before opening
 * MainActivity23. The pause, info, share and close controls set isPaused so the running timer
 * cancels itself on its next tick, while continue starts a fresh timer from the saved
 * timeRemaining. onStop and onStart use resumeOnStart to halt a running countdown while the screen
 * is hidden and restart it on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.Clase12ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Subscription flags live in the PREF_FILE store, while the whistle and voice settings come from
 * the default shared preferences.
 */
public class Pause_23 extends AppCompatActivity {

    private TextView textView;
    /**
     * Countdown length in seconds, also used to scale milliseconds into progress values.
     */
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;

    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;

    /**
     * Set by every control that halts the countdown; the next tick of a running timer sees it and
     * cancels that timer.
     */
    private boolean isPaused = false;
    /**
     * Marks that the user left the countdown for another screen, so ticks stop and onStop does not
     * arrange a resume.
     */
    private boolean isCanceled = false;

    /**
     * Last remaining time reported by a tick that ran, in milliseconds; the continue button
     * restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop halts a countdown that was still running, so onStart resumes just that
     * case.
     */
    private boolean resumeOnStart = false;


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }


    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    //Banner
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";



    private AdView mBottomBanner;

    private GifImageView gifImageView;

    String ejercicio0Name;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m6_10);

        ejercicioName = getResources().getString(R.string.barra_m6_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_10);
        ejercicioGif = "barra_m6_10.gif";
        ejercicioVideo = "2UcTzFrPGJ0";

        TextView title;
        title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);


        try {
            // The GIF is read whole from the app's assets into a byte array before being handed to
            // the view.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        ImageView myImage = findViewById(R.id.ejer23);
        myImage.setImageResource(R.drawable.ic_ejercicios);
        myImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_23.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc); // es la descripcion del ejercicio que lee el usuario
                i.putExtra("gif", gif); // es el gif del ejercicio que ejecuta el usuario
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden, and
        // when it is false setUpBottomBanner loads an ad.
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

        TextView mTxtPause = findViewById(R.id.textPausa);
        mTxtPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // sec is 60 here and becomes 60000 once multiplied below, the initial countdown length in
        // milliseconds.
        int sec = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the direction in which the bar's fill is drawn on screen.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        duration = sec;
        sec = sec*1000;
        final long millisInFuture = sec;


        ImageView buttonInfoClases;
        buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing before the info dialog is created means the countdown stays stopped
                // until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno8 clase9Entreno8 = new DialogInfoClase9Entreno8(Pause_23.this);
            }
        });



        // Ticks are requested every 100 ms, so the text and bar update several times per second.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms shows 59 and the last partial second
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Dividing by duration*10 maps the range to 0–100: with duration 60, 60000/600
                    // = 100 and 30000/600 = 50.
                    int i = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(i);
                    // Saved on every running tick so a later continue or resume restarts from
                    // where this timer stopped.
                    timeRemaining = millisUntilFinished;
                }
                else
                    cancel();
                }


            public void onFinish() {

                // The whistle and voice cue both default to on when no setting has been saved.
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)) {
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(siguiente);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back does not return to the rest screen.
                finishAffinity();
            }
        };


        countDownTimer.start();
        ImageView buttonClose;
        buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog builds and shows itself in its constructor; the countdown is paused
                // so it does not finish behind the dialog.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare;
        buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Sharing pauses the countdown first, so it must be resumed with continue after
                // the chooser closes.
                isPaused = true;

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView buttonContinuar;
        buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Speaks a resume phrase before the timer restarts; the onStart resume path also
                // triggers this speech.
                if(sharedPref.getBoolean("voz",true)) {
                    String siguiente = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(siguiente);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Captured before the old timer is cancelled, so the new timer starts from the
                // last tick's value.
                long tiempoParcial = timeRemaining;


                // Cancelling first keeps a single timer driving the views, even when continue is
                // pressed while a countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(tiempoParcial, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int i = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                        else
                            cancel();
                    }


                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String siguiente = ejercicioName;
                            ttsManager.initQueue(siguiente);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView buttonPausa;
        buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only sets the flag; the running timer cancels itself on its next tick,
                // within about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String siguiente = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(siguiente);
                }

            }
        });




        ImageView buttonIzquierda;
        buttonIzquierda = findViewById(R.id.left);
        buttonIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so any pending tick cancels the timer and onStop does not
                // schedule a resume after leaving.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String siguiente = ejercicio0Name;
                    ttsManager.initQueue(siguiente);
                }
                // Goes back to the previous exercise screen in the sequence and closes only this
                // activity.
                Intent intent = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonDerecha;
        buttonDerecha = findViewById(R.id.right);
        buttonDerecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest and opens the next exercise immediately, without the whistle.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(siguiente);
                }
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later start does not resume a second time.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler to rebuild the timer from timeRemaining rather
            // than duplicating that logic.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown already paused by the user stays paused after returning; only a running one
        // is marked for resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it opens the close-routine dialog and pauses the
        // countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Confirmation dialog for leaving the routine; the close and continue buttons only dismiss it,
     * leaving the countdown paused until the main continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a tap outside or back dismiss the dialog, with the same paused
            // result as its close button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar;
            buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            Button buttonSalir;
            buttonSalir = dialog.findViewById(R.id.buttonSalir);
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing so no tick or onStop handling restarts
                    // the countdown during teardown.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno16.class));
                }
            });

            Button buttonContinuar;
            buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device before loading the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events have no effect on this
        // screen.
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
        // mBottomBanner is assigned in onCreate, so the null check only guards lifecycle calls
        // that arrive before that assignment.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the ad view alongside the activity stops its work while the screen is not in the
        // foreground.
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the ad view releases its resources when the activity ends, including the
        // finish and finishAffinity paths above.
        if (mBottomBanner != null)
            mBottomBanner.destroy();

    }

}
