/*
 * Runs one timed exercise step of a workout. It shows the exercise's animated GIF from assets and
 * counts down 35 seconds on a text view and a reversed progress bar. When the countdown ends it
 * plays a whistle and speaks the exercise name, each only if its preference is on, and then opens
 * M4 while clearing the task. Pause, play, the arrow buttons and the lifecycle methods share the
 * isPaused, isCanceled and timeRemaining fields. A tick cancels its own timer once either flag is
 * set, and play builds a new timer from the last stored remaining time. Banner and interstitial
 * ads are loaded only when the monthly subscription preference is false.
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.C5N3E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.DialogInfoClases5Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * isPaused and isCanceled are read by every timer tick, and timeRemaining holds the value from the
 * last tick that ran, so play can resume from it. resumeOnStart is set by onStop only when it
 * interrupted a running countdown.
 */
public class P4 extends AppCompatActivity { private TextView textView; private int duration; private TTSManager ttsManager = null; private ProgressBar progressBar; private SharedPreferences sharedPref; private boolean isPaused = false; private boolean isCanceled = false; private long timeRemaining = 0; private CountDownTimer countDownTimer; private boolean resumeOnStart = false; private AdView mBottomBanner; private InterstitialAd mInterstitialAd; public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // gif image view
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    /**
     * These helpers read and write booleans in a private preferences file (mode 0). A key that was
     * never saved reads as false, so a user with no stored subscription counts as a
     * non-subscriber. commit writes synchronously.
     */
    public static final String PREF_FILE = "MyPrfDB"; private SharedPreferences getPreferenceObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0); } private SharedPreferences.Editor getPreferenceEditObject() { SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); return pref.edit(); } public boolean getSubscribeItemValueFromPref(String key) { return getPreferenceObject().getBoolean(key, false); } public void saveSubscribeItemValueToPref(String key, boolean value) { getPreferenceEditObject().putBoolean(key, value).commit(); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //BOTON INFO DIALOG

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused makes the next tick cancel the running timer, while
                // timeRemaining keeps the last value so the play button can resume from there.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno11(P4.this);
            }
        });
        //Ejercicios

        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // get reference to our image view
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory. If it cannot be opened, the IOException is
            // swallowed and the view simply shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            // set bytes
            gifImageView.setBytes(bytes);
            // start animation
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        //imagen ejercicios
        ImageView imageView4 = (ImageView) findViewById(R.id.ejer4);
        imageView4.setImageResource(R.drawable.ic_ejercicios);
        imageView4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Fotos clases
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);


        //BOTON INFO
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent clasesIntent = new Intent(P4.this, DetailActCls.class);
                clasesIntent.putExtra("titulo", titu);
                clasesIntent.putExtra("desc", des);
                clasesIntent.putExtra("gif", g);
                clasesIntent.putExtra("video", v);
                startActivity(clasesIntent);
            }
        });

        //ADS

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides whether the banner is hidden, and the nested checks set the
        // same GONE state again. When monthly is false the banner is requested no matter what the
        // other keys hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            //código para suscriptores
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                //código para suscriptores
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    //código para suscriptores
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //código para no suscriptores
            setUpBottomBanner();
        }

        //TEXTO PAUSA
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //TIMER

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration is in seconds, so 35 gives a 35,000 ms countdown. It is also the divisor that
        // scales the progress bar.
        duration = Integer.parseInt("35");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as the remaining
        // time shrinks.
        progressBar.setRotation(180);

        // Timer TextView and Progress Bar
        textView = (TextView) findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The timer ticks every 100 ms. The onTick and onFinish bodies below are repeated in the
        // timer that the play button builds, so a change to one must be made to both.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // While paused or canceled the tick stops its own timer instead of updating the
                // views. timeRemaining is left at the value from the last running tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 34,950 ms remaining shows "34".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the full duration onto 0 to 100. For example,
                    // 17,500 / (35*10) = 50, and 35,000 / 350 = 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    //Almacenamos la variable timeRemaining
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // check whether the preferences are set. If yes, play the sound
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(P4.this.getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }
                progressBar.setProgress(0);
                Intent restartIntent = new Intent(P4.this, M4.class);
                startActivity(restartIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so Back
                // from M4 does not come back here.
                finishAffinity();
            }
        }.start();

        //BOTON CERRAR
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first, and the countdown then pauses on its next tick. It
                // stays paused after the dialog is dismissed until play is pressed.
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        //BOTON SHARE
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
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
        //BOTON PLAY
        ImageView button_play = (ImageView) findViewById(R.id.continuar);
        button_play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Besides handling the play button, this listener is triggered by onStart through
                // performClick when a countdown was interrupted by onStop.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }
                gifImageView.startAnimation();
                isPaused = false; // Liberamos la pausa
                isCanceled = false; // Reiniciamos el cronómetro cancelado

                // Obtenemos el valor de timeRemaining en el momento de la pausa para inicializar el CountDownTimer con este valor
                long timeRemaining = P4.this.timeRemaining;
                // Inicializamos el CountDownTimer con el valor de timeRemaining
                if (countDownTimer != null) {
                    // Cancelling the old instance keeps two timers from writing to the same views
                    // at once.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is still scaled by the full duration, so the bar continues
                            // from where it stopped. Resuming at 20,000 ms shows 20,000 / 350 =
                            // 57.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            P4.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finish sequence as the first timer: whistle, spoken name, empty
                        // bar, then M4 with the task cleared.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(P4.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeech = ejercicioName;
                            ttsManager.initQueue(textToSpeech);
                        }
                        progressBar.setProgress(0);
                        Intent restartIntent = new Intent(P4.this, M4.class);
                        startActivity(restartIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //BOTON PAUSA

        ImageView button_pausa = (ImageView) findViewById(R.id.pausa);
        button_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here. The running timer cancels itself on its next tick,
                // within about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }
            }
        });


        //BOTON STEPS

        ImageView button_left = (ImageView) findViewById(R.id.left);
        button_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer on its next tick and keeps onStop
                // from arming a resume. The voice then announces ejercicio0Name, the name loaded
                // from z38, before M3 opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicio0Name;
                    ttsManager.initQueue(textToSpeech);
                }
                Intent restartIntent = new Intent(P4.this, M3.class);
                startActivity(restartIntent);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike the timer's finishAffinity.
                finish();
            }
        });

        ImageView button_right = (ImageView) findViewById(R.id.right);
        button_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward speaks this step's own name and opens M4, as onFinish does, but
                // without the whistle and without clearing the task.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }
                Intent restartIntent = new Intent(P4.this, M4.class);
                startActivity(restartIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Create an ad.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // The return value is discarded, so this call has no effect on what follows.
        mInterstitialAd.isLoaded();

        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloading after each close lets a later show call display a fresh ad.
                requestNewInterstitial();
            }
        });

        // The first load starts here. The exit dialog only shows the interstitial for
        // non-subscribers.
        requestNewInterstitial();

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Inicia el gif cuando la actividad llega al inicio
        gifImageView.startAnimation();
        // The flag is cleared before the click, so the resume happens once for each stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            // The simulated click runs the play listener. It restarts the GIF, speaks the resume
            // phrase if voice is on, clears both flags and builds a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Para el gif cuando la actividad se detiene
        gifImageView.stopAnimation();
        // Only a countdown that was actually running is marked for resume. A user-paused or
        // canceled step stays paused after returning. countDownTimer is never null here because
        // onCreate creates it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of leaving, and pauses the countdown on its next
        // tick.
        new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void requestNewInterstitial() {
        // Both ad requests register DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The constructor builds and shows the exit dialog right away, so creating an instance is all
     * a caller does. Because the dialog is cancelable, tapping outside it or pressing Back also
     * dismisses it.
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
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Leaving clears the task and opens C5N3E11. isCanceled is set afterwards, so
                    // onStop will not arm an automatic resume for this step.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E11.class));
                    // The interstitial is shown only when the monthly key is false. The nested
                    // subscriber branches are empty.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        //código para suscriptores
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            //código para suscriptores
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                                //código para suscriptores
                            }
                        }
                    } else {
                        //código para no suscriptores
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                }
            });
            // Continuing only dismisses the dialog. The timer stays paused until the play button
            // is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    //ADD METODOS BANNER
    private void setUpBottomBanner() {
        // This request is sent only on the non-subscriber path in onCreate. The listener callbacks
        // below are empty.
        AdRequest adViewRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adViewRequest);

        // Set the AdListener.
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
        // The null checks guard the lifecycle calls. mBottomBanner is assigned in onCreate even
        // when it is hidden for subscribers.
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
        // Destroying the banner releases its ad resources with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
