/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise name and an animated
 * GIF read from assets, counts down 40 seconds with a number and a progress bar, can speak cues
 * and whistle, and shows a banner ad unless the monthly subscription flag is set. The timer state
 * is shared through isPaused, isCanceled and timeRemaining. Once either flag is set, a running
 * timer cancels itself on its next tick, and the continue button (also clicked from onStart)
 * starts a fresh timer from timeRemaining. The left button leads to P12, while the right button or
 * the end of the countdown leads to P13, and each of these finishes this screen. The close button
 * and back both open a dialog whose exit button leaves for C4N2E1.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.C4N2E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.DialogInfoClases4Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M12 extends AppCompatActivity {
    /**
     * Bar that drains as the countdown runs; onCreate rotates it 180 degrees and onTick feeds it a
     * value that starts near 100 and falls toward 0.
     */
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it sets the starting milliseconds and is the divisor in the
     * progress formula.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TextView textView;
    String ejercicioName;
    String ejercicioVideo;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    private GifImageView gifImageView;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Set by pause, the info, close and share buttons, back and onStop; every tick handler checks
     * it and cancels its timer once it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (left, right, exit in the dialog) so that a pending timer stops
     * instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running timer, so that onStart resumes it only in that
     * case.
     */
    private boolean resumeOnStart = false;


    /**
     * Mode 0 is the private mode, so the subscription flags live in the app's own "MyPrfDB" file
     * rather than the default preferences used for the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Reads a subscription flag by key and treats a missing key as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String value, boolean isSubscribed) {
        getPreferenceEditObject().putBoolean(value, isSubscribed).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the info dialog freezes the GIF and sets isPaused, so the countdown
                // stops on its next tick and waits for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno1(M12.this);
            }
        });
        // The current exercise, its description, asset GIF, video id and the name of the next
        // exercise, which the right button and the finish step speak.
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z49);

        ImageView ejercicioImagen = findViewById(R.id.image);
        ejercicioImagen.setImageResource(R.drawable.clases_04);

        TextView name = findViewById(R.id.titulo);
        name.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Loads the whole GIF into memory for the view; if the asset cannot be read, the
            // exception is swallowed and the screen shows no animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Copied into locals so that the anonymous listener below can capture them for the detail
        // screen.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gifName = ejercicioGif;
        String videoId = ejercicioVideo;
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_tool_8);
        LinearLayout infoClick = findViewById(R.id.info);
        infoClick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF file name and video id
                // under the keys "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(M12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        //TTS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //TIMER
        duration = Integer.parseInt("40");

//ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden (the inner
        // checks set the same GONE), otherwise an ad is requested.
        if  (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resumes from a pause by discarding any old timer and starting a new one at
                // timeRemaining with 100 ms ticks, so the display continues from the last value
                // shown.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reactivar el temporizador desde donde se detuvo
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // The same formula as the first timer, with 40 s the divisor is 400,
                            // so 20000 ms left gives a progress of 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voice cues default to on when the "voz" setting has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioPausa = getResources().getString(R.string.sn_weiter);


                    ttsManager.initQueue(ejercicioPausa);
                }
            }
        });

        // Pausing only sets the flag; the timer itself is cancelled by its own next tick, and
        // timeRemaining keeps the last unpaused value.
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioPausa = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(ejercicioPausa);
                }
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving so that the old timer cannot update views or
                // fire onCountdownFinish after this screen is finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioPausa = getResources().getString(R.string.pausa);

                    // Speaks the pause phrase followed by this exercise's name, then replaces this
                    // screen with P12 without an animation.
                    ttsManager.initQueue(ejercicioPausa + ejercicioName);
                }
                Intent intent = new Intent(M12.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioPausa = getResources().getString(R.string.pausa);

                    // Speaks the pause phrase followed by the next exercise's name, then replaces
                    // this screen with P13, the same target as when the countdown finishes.
                    ttsManager.initQueue(ejercicioPausa + ejercicioNext);
                }
                Intent intent = new Intent(M12.this, P13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog opens while the GIF and timer are paused, and dismissing it leaves
                // them paused until the continue button is pressed.
                new DialogCerrarRutina(M12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Referenciar la ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar makes it drain from the opposite side while the progress value falls.
        progressBar.setRotation(180);
        // Referenciar el TextView
        textView = findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Crear un temporizador de cuenta regresiva en milisegundos
        long startTime = duration * 1000;

        // The first countdown ticks every 100 ms. A tick at 12500 ms left shows "12" through
        // integer division and sets the progress to 12500 / 400 = 31.
        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar el texto del TextView con el tiempo restante en segundos
                    textView.setText("" + millisUntilFinished / 1000);

                    // Calcular el progreso de la barra de progreso como un porcentaje del tiempo restante
                    int progress = (int) (millisUntilFinished / (duration * 10)) ;

                    // Establecer el progreso de la barra de progreso
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
                else {
                    // Cancelling from inside onTick is how a pause takes effect; onFinish is not
                    // reached, so the screen does not advance.
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }



    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, and resumes the countdown
        // only if onStop interrupted it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // A timer that was already paused or cancelled is left alone, so returning to the screen
        // keeps a user's pause instead of resuming it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the close dialog and pauses the GIF and timer.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a title-less dialog with a transparent background in its constructor;
     * callers only create it and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the close icon and the continue button only dismiss the dialog, so the
                    // workout stays paused.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting marks the timer cancelled, finishes this task's activities and then
                    // opens C4N2E1.
                    isCanceled = true;
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C4N2E1.class);
                    startActivity(intent);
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
     * Runs when a countdown reaches zero. It empties the bar, plays a whistle if "pito" is on
     * (default true), speaks the next exercise if voice is on, and then moves to P13.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String ejercicioPausa = getResources().getString(R.string.pausa);

            ttsManager.initQueue(ejercicioPausa + ejercicioNext);
        }

        Intent intent = new Intent(this, P13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {
        // The request registers the DEVICE_ID constant as a test device before the banner loads
        // it; both listener callbacks are empty.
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
        // Forwards the activity lifecycle to the banner. The null check covers a layout without
        // the banner view, and the hidden banner still receives these calls.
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
