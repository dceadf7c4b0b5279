/*
 * Runs the rest screen between two exercises of a workout sequence: a 90-second countdown with a
 * progress bar, the upcoming exercise's title and GIF, and controls to pause, resume, skip forward
 * or back, share, show details or quit. The countdown reads the shared flags isPaused and
 * isCanceled on each tick and cancels itself once either is set; resuming builds a fresh timer
 * from timeRemaining. When time runs out, it optionally whistles and speaks the next exercise's
 * name, then opens MainActivity10 and closes the activities below it. Banner and interstitial ads
 * are used only when no subscription flag is stored in preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause;

import android.app.Dialog;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * The subscription flags are read from this private preferences file, which is separate from
     * the default preferences holding the whistle and voice settings.
     */
    public static final String PREF_FILE= "MyPrfDB" ;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * ejercicio0Name is spoken when stepping back to the previous exercise; the other fields
     * describe the upcoming exercise and feed the title, the GIF and the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * The total rest length in seconds, used to scale milliseconds into the progress value.
     */
    private int duration;

    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds-left value from the last tick that ran while the timer was neither
     * paused nor cancelled; the continue button restarts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop when the timer was still running as the screen left view, so that onStart can
     * resume it automatically; it stays false if the user had paused the timer.
     */
    private boolean resumeOnStart = false;



    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any item never stored, so a user with no saved flag counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit() writes synchronously and blocks until the preferences file is written.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);
        //variables del ejercicio
        ejercicio0Name = getResources().getString(R.string.barra_m2_9);
        ejercicioName  = getResources().getString(R.string.man_m2_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_4);
        ejercicioGif = "man_m2_4.gif";
        ejercicioVideo = "7dN7GGlBHP4";
        //titulo
        TextView  titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ed) { }
        //imagenes
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );
        ImageView fondo = findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_b_02);
        //detalle del ejercicio
        String titulo2 = ejercicioName;
        String desc2 = ejercicioDesc;
        String gif2 = ejercicioGif;
        String video2 = ejercicioVideo;
        LinearLayout info2 = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown through isPaused. The countdown does not
        // resume on return, because onStop skips setting resumeOnStart when isPaused is already
        // true, so the user must tap continue.
        info2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo" , titulo2);
                intent.putExtra("desc" , desc2);
                intent.putExtra("gif" , gif2);
                intent.putExtra("video" , video2);
                startActivity(intent);
            }
        });

        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner without loading an ad; an ad is
        // requested only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        // si no se ha comprado suscripcion
        } else {
            setUpBottomBanner();
        }

        //textos
        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        //preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //duration
        int secs = Integer.parseInt("90");
        duration = secs;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the direction in which it fills.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        //texto a voz
        ttsManager = new TTSManager();
        // The speech engine is set up before the timer starts so that onFinish and the buttons can
        // queue text.
        ttsManager.init(Pause_10.this);
        // Pausing works through the shared flags, which the timer checks on every tick.
        long millisInFuture = secs * 1000;
        //informacion del giant set
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Creating the dialog shows it. The countdown stays paused after the dialog closes
                // until continue is tapped.
                DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(Pause_10.this);               }
        });
        //cuenta atras
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress maps the remaining time onto 0–100. With duration 90 the divisor is
                    // 900, so 90000 ms gives 100, 45000 ms gives 50, and anything under 900 ms
                    // gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    // Once a flag is set, the next tick cancels this timer instead of updating the
                    // display, which leaves timeRemaining at the last value shown.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Both preferences default to true, so the whistle and the voice play unless the
                // user has turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so going
                // back from the next exercise does not return to this rest screen.
                finishAffinity();
            }
        }.start();
        //cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Shows the quit confirmation and pauses. Choosing continue inside that dialog
                // only dismisses it, so the timer resumes only through the continue button.
                DialogCerrarRutina dialogAlimentacion = new DialogCerrarRutina();
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                // Sharing pauses the countdown the same way the other overlay actions do.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });
        //Continuar
        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the remaining time. For example, if paused at 52340 ms, the new
                // timer runs 52340 ms and the bar resumes at progress 58 (52340 / 900), because
                // duration is unchanged.
                long millisInFuture = timeRemaining;
                // The previous timer is cancelled first so that it stops updating the same views
                // and cannot reach its own onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the first timer's tick and finish logic, so a change to
                // either must be made in both.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });
        //pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Pausing only sets the flag; the running timer notices it on its next tick and
                // cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        //atras
        ImageView left = findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused stops the timer and keeps onStop from
                // setting resumeOnStart while this screen leaves for the previous exercise's
                // activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish path, only this activity is closed here.
                finish();
            }
        });
        //adelante
        ImageView right = findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Skipping forward goes to the same MainActivity10 as a completed countdown, but
                // without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Admob
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean loaded = mInterstitialAd.isLoaded();
        //Add Listener For Admob
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // performClick reuses the continue button's handler, so the automatic resume also restarts
        // the timer from timeRemaining and speaks the continue phrase when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for automatic resume; a timer the user paused stays
        // paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * super is not called, so Back opens the quit confirmation instead of leaving the screen.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialogAlimentacion = new DialogCerrarRutina();
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Both ad requests mark DEVICE_ID as a test device through the builder.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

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
                // Code to be executed when the user has done with the ad
                // and is returning to the application.
            }

        });

    }
    @Override
    public  void onResume() {
        super.onResume();
        // mBottomBanner is found in onCreate even when it is hidden, so these lifecycle calls also
        // reach it for subscribers; the null check covers calls made before it is assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public  void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public  void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Creating an instance builds and shows the quit confirmation. It holds no state of its own
     * and reaches the activity's fields through the enclosing instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(){

            Dialog dialog = new Dialog(Pause_10.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // Leaving opens the workout's overview screen, then shows the interstitial
                    // only when none of the three subscription flags is set.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno7.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    }else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    // si no se ha suscrito
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled makes a still-running timer cancel itself on its next
                    // tick instead of reaching onFinish after this screen has closed.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Continue only closes the dialog; the countdown stays paused until the
                    // screen's continue button is tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }
}
