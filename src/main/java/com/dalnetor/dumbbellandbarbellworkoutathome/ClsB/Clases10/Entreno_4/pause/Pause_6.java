/*
 * A portrait rest screen that counts down 60 seconds before the next exercise, showing that
 * exercise's looping GIF, title and description, then opens MainActivity6 with a whistle and the
 * spoken name, according to the "pito" and "voz" preferences. The timer and the pause, continue,
 * info, share, close and back controls share isPaused, isCanceled and timeRemaining. Each tick
 * stops the timer once either flag is set, and continue builds a fresh timer from the last
 * recorded remaining time. onStop halts a running countdown and marks it to resume in onStart. The
 * banner is loaded, and the interstitial is shown on exit, only when the monthly subscription flag
 * in "MyPrfDB" is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.Clase10ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private InterstitialAd mInterstitialAd;
    private com.google.android.gms.ads.AdView mBottomBanner;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Rest length in seconds, fixed at 60 in onCreate; it both sets the timer length and scales
     * the progress bar.
     */
    private int duration;

    /**
     * Set by pause, info, share, close, back, the arrows and onStop, and cleared only by the
     * continue handler. A tick that sees it set cancels the timer, so the countdown stops within
     * one 100 ms interval.
     */
    private boolean isPaused = false;

    /**
     * Set when the screen is left through an arrow or the exit button, so that onStop does not
     * arrange a resume for a screen that is going away.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen on a tick that was not stopped; continue restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only after onStop interrupted a countdown that was running, so onStart knows to restart
     * it.
     */
    private boolean resumeOnStart = false;

    String  ejercicioName;
    String  ejercicioDesc;
    String  ejercicioGif;
    String  ejercicioVideo;
    String  ejercicio0Name;
    //shared preferences
    public static final String PREF_FILE = "MyPrfDB";
    //get preference object
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    //get editor to edit in shared preferences
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    //get the stored value of a subscription item
    public boolean getSubscribeItemValueFromPref(String itemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemName,false);
    }
    //store the value of a subscription item
    public void saveSubscribeItemValueToPref(String itemName,boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = this.getResources().getString(R.string.man_m3_6);
        ejercicioName = this.getResources().getString(R.string.man_m3_6);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m3_6);
        ejercicioGif =  "man_m3_6.gif";
        ejercicioVideo =  "L47_4VQyXho";
        ((TextView) findViewById(R.id.titulo)).setText( ejercicioName);

        gifImageView =  findViewById(R.id.gifImageView);
        // The GIF is read from assets into memory. An IOException is swallowed, which leaves the
        // view empty while the timer and buttons still work.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer6);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif =  ejercicioGif;
        final String video =  ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Returning from the details screen does not restart the timer: onStop sees
                // isPaused already set and leaves resumeOnStart false, so the user must press
                // continue.
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
                // Only the monthly flag decides. When it is true the banner is hidden (the nested
                // checks set GONE again). When it is false the banner is loaded whatever the
                // biyearly or yearly flags hold.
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

        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite end as progress falls.
        progressBar.setRotation(180F);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 60 * 1000 = 60000 ms, computed in int and widened to long.
        final long millisInFuture= duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoWeider info = new DialogInfoWeider(Pause_6.this);
            }
        });

        // Ticks every 100 ms. A tick that finds a flag set cancels the timer and leaves the text,
        // bar and timeRemaining at their last values.
        countDownTimer = new CountDownTimer(millisInFuture,100){
            public void onTick(long millisUntilFinished) {
                    if (isPaused || isCanceled) {
                        cancel();
                    }else{
                        // Integer division truncates, so 59999 ms shows "59" and the last second
                        // shows "0".
                        textView.setText("" + millisUntilFinished / 1000);
                        // The divisor is 60 * 10 = 600, so 60000 ms gives 100, 30000 ms gives 50
                        // and 599 ms gives 0: the remaining share of the rest as a percentage.
                        int progress = (int) (millisUntilFinished / (duration * 10 ));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }
            }

            // On completion the whistle plays and the next exercise's name is spoken, each if its
            // preference is on, before moving to the next exercise screen.
            public void onFinish() {
                // Pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String palabraTTS;
                    palabraTTS = ejercicioName;
                    ttsManager.initQueue(palabraTTS);
                }
                progressBar.setProgress(0);


                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with those below it in the task, so
                // Back from MainActivity6 does not land on this pause screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor; the timer pauses at the next tick.
                DialogCerrarRutina des = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonCompartir = findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?" +
                        "id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String palabraTtsManager = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(palabraTtsManager);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long millisInFuturePause = timeRemaining;
                // Without this cancel, pressing continue while a timer is running would leave two
                // timers updating the views, each calling onFinish and starting MainActivity6
                // twice. The old timer cannot stop itself, because isPaused was just cleared.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but started from timeRemaining,
                // while progress is still scaled to the full duration.
                countDownTimer = new CountDownTimer(millisInFuturePause, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Voz
                        String palabra;
                        palabra = ejercicioName;
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(palabra);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken "pause" word and the stopped GIF confirm the pause; the timer itself
                // halts at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                /* Voz */
                if (sharedPref.getBoolean("voz", true)) {
                    String palabrapausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(palabrapausa);
                }
            }
        });

        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the running timer stops and onStop does not schedule
                // a resume. Unlike onFinish, finish() closes only this activity.
                isPaused = true;
                isCanceled = true;
                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name of the exercise the arrow leads back to.
                    String palabra = ejercicio0Name;
                    ttsManager.initQueue(palabra);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String palabra = ejercicioName;
                    ttsManager.initQueue(palabra);
                }
                // Skips the rest of the pause and goes straight to the next exercise.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // After each close, the listener requests a new ad so one is loading again for the next
        // exit.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener( new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        } );
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the foreground, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so a resumed countdown also speaks the "continue"
            // phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one the user paused
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it pauses the timer and asks through the close dialog.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit-confirmation dialog in its constructor; callers do not keep the
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog rq = new Dialog(context);
            rq.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or Back dismisses it; the timer then stays paused
            // until continue is pressed.
            rq.setCancelable(true);
            rq.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            rq.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cerrar_dialog = rq.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = rq.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = rq.findViewById(R.id.buttonContinuar);

            cerrar_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog does not resume the countdown; the screen remains paused.
                    rq.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The routine screen is started, and this activity is finished below.
                    final Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno4.class);
                    startActivity(intent);
                    // As with the banner, only the monthly flag decides: when it is false the
                    // interstitial is shown, otherwise nothing further happens.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();

                    }
                    // Marks the screen as cancelled so the onStop that follows finish() does not
                    // set resumeOnStart.
                    isCanceled = true;
                    rq.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this only dismisses; the user still presses continue to
                    // restart the countdown.
                    rq.dismiss();
                }
            });
            rq.show();
        }
    }

    private void requestNewInterstitial() {
        // Each request registers DEVICE_ID as a test device before loading into the same
        // interstitial object.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd is called, and its callbacks do nothing.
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
        // The banner was found in onCreate even when hidden, so these lifecycle calls also reach a
        // banner that was never loaded.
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
