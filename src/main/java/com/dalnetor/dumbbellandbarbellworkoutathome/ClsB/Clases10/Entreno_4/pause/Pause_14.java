/*
 * Runs the 60-second rest countdown before an exercise and shows that exercise's gif, title and
 * description. When the countdown ends it can whistle and speak the exercise name, then opens
 * MainActivity14 and clears the activities below it. The running timer checks two shared flags,
 * isPaused and isCanceled, on every 100 ms tick and cancels itself when either is set. Resuming
 * builds a new timer from the last recorded timeRemaining. onStop and onStart pause and resume the
 * timer through resumeOnStart. Ads are loaded unless the monthly subscription flag is stored as
 * true.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Both name fields are set from the same string resource in onCreate; ejercicio0Name is spoken
     * when going back, ejercicioName when moving forward or when the countdown ends.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private InterstitialAd mInterstitialAd; //publicidad pantalla completa
    private GifImageView gifImageView; //gif del ejercicio

    private AdView mBottomBanner; //publicidad abajo

    private ProgressBar progressBar; //progressBar
    private TextView textView; //cuanta segundos
    /**
     * Rest length in seconds; it sets the timer length and is also the divisor that scales
     * remaining milliseconds into progress.
     */
    private int duration; //duración total del progressBar

    /**
     * Default preferences read under the keys "pito" (whistle) and "voz" (voice), both treated as
     * on when missing.
     */
    private SharedPreferences sharedPref; //controlar on-off pito y la voz

    private TTSManager ttsManager = null; //vos anunciando el ejercicio siguiente

    /**
     * Set by every overlay, dialog or navigation click; a running timer sees it on its next tick
     * and cancels itself, and only the continuar button clears it.
     */
    private boolean isPaused = false; //saber si está pausado o no
    /**
     * Set when leaving the screen through left, right or Salir; besides stopping the timer it
     * keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false; //saber si está cancelado el timer o no
    /**
     * Updated only by ticks that run while not paused; resuming restarts from this value, and it
     * stays 0 until a tick records one.
     */
    private long timeRemaining = 0; //tiempo restante del progressBar cuando es pausado
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop stopped a running timer; onStart consumes it once.
     */
    private boolean resumeOnStart = false;

    /**
     * Holds the subscription booleans and is kept apart from the default preferences used for
     * whistle and voice.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //get each item value from pref by its key
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a device with no stored purchase counts as not
        // subscribed and gets ads.
        return getPreferenceObject().getBoolean(key, false);
    }

    //save each item value to pref by its key
    public void saveSubscribeItemValueToPref(String key, boolean flag) {
        // commit writes synchronously and blocks the calling thread until the value is stored.
        getPreferenceEditObject().putBoolean(key, flag).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Title, description, gif asset name and video id are fixed here and passed unchanged to
        // the info screen.
        ejercicio0Name = getResources().getString(R.string.barra_m3_12);
        ejercicioName = getResources().getString(R.string.barra_m3_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_12);
        ejercicioGif = "barra_m3_12.gif";
        ejercicioVideo = "mIqi3sd2oDY";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //se carga el gif del ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is ignored and the gif view stays empty
        // while the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer14);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colour with the red resource and keeps its shape.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_03);

        //initialize link to start DetailActCls.java
        final String titulo_dialog = ejercicioName;
        final String desc_dialog = ejercicioDesc;
        final String gif_dialog = ejercicioGif;
        final String video_dialog = ejercicioVideo;

        final LinearLayout linear = (LinearLayout) findViewById(R.id.info);

        //open the popup dialog DetailActCls.java
        linear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the timer; when the user returns, onStart
                // restarts the gif but the countdown stays stopped until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_14.this, DetailActCls.class);
                intent.putExtra("titulo", titulo_dialog);
                intent.putExtra("desc", desc_dialog);
                intent.putExtra("gif", gif_dialog);
                intent.putExtra("video", video_dialog);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //if subscribed, hide it.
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

        //mostrar mensaje en pantalla
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest always lasts 60 seconds.
        duration = Integer.parseInt(60 + "");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar fills and drains from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_14.this);

        // 60 seconds becomes 60000 ms.
        long durationMillis = (long) (duration * 1000);

        //initialize link to start DialogInfoWeider.java
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);

        //open the popup dialog DialogInfoWeider.java
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(Pause_14.this);
            }
        });

        // Ticks every 100 ms so that a pause flag takes effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside the tick stops this timer, and timeRemaining keeps the
                // last value stored before the pause.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59900 ms shows as 59.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by duration*10 (600) maps 60000 ms to 100 and 30000 ms to 50,
                    // giving a 0–100 scale over the full rest.
                    int percentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Whistle and voice are independent settings; the voice names the exercise that is
                // about to start.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle((getApplicationContext()));
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }
                // Forces the bar to empty, because the last tick may have left it slightly above
                // 0.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and those below it in the task, so Back from
                // the exercise does not return through the rest chain.
                finishAffinity();
            }
        }.start();

        //initialize link to start DialogCerrarRutina
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);

        //open the popup dialog DialogCerrarRutina
        cerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close dialog is shown and the timer paused; choosing Continuar in it only
                // dismisses the dialog, and the countdown still waits for continuar.
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //open Share menu on ACTION_SEND
        ImageView share = (ImageView) findViewById(R.id.buttonShare);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the timer in the same way as the other overlays.
                isPaused = true;
                // app url to share
                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, url);
                // The chooser lets the user pick the target app each time instead of using a
                // remembered default.
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        ImageView cont = (ImageView) findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuar announces that the rest is resuming, restarts the gif and clears both
                // flags before a new timer is built.
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter); //define en strings.xml
                    ttsManager.initQueue(s);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded time; this local shadows the full-length
                // durationMillis from onCreate.
                long durationMillis = timeRemaining;
                // The old timer is cancelled before it is replaced so that two timers never tick
                // against the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // The divisor is still the full 60 s, so the bar keeps its scale after
                            // resuming: 25000 ms left gives 41.
                            int percentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same end sequence as the first timer: signal, announce, empty the bar, open
                    // MainActivity14 and clear the task below.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle((getApplicationContext()));
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String s = ejercicioName;
                            ttsManager.initQueue(s);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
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
                gifImageView.stopAnimation();
                // Pausing keeps timeRemaining as it is, and continuar resumes from that value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer and keeps onStop from arming an automatic
                // resume after this screen leaves.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s0 = ejercicio0Name;
                    ttsManager.initQueue(s0);
                }
                // Back to the previous exercise screen; finish() closes only this activity, unlike
                // the timer's finishAffinity.
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the rest period and opens the next exercise at once,
                // announcing its name first.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //publicidad pantalla completa
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Each closed ad triggers a new load, so a later Salir has an ad ready to show.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, including after an overlay was closed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so an automatic resume also speaks the resume phrase
            // and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a countdown the user had
        // already paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for the next tick, so the timer cannot finish
            // and open the next screen while this one is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it asks for confirmation through the close dialog and
        // pauses the countdown meanwhile.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the dialog, and no reference to it is kept; Salir
     * leaves the routine, while the close icon and Continuar only dismiss it and leave the
     * countdown paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog mDialog = new Dialog(context);
            // no tile for the dialog
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or Back dismisses the dialog exactly like Continuar.
            mDialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // set our layout
            mDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // init the close button for the popup and sign up button
            ImageView closePopupBtn = (ImageView) mDialog.findViewById(R.id.buttonCerrar);

            //initialize button buttonSalir
            Button buttonSalir = (Button) mDialog.findViewById(R.id.buttonSalir);

            //initialize button buttonContinuar
            Button buttonContinuar = (Button) mDialog.findViewById(R.id.buttonContinuar);

            // set the close button click listener
            closePopupBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            //buttonSalir click listener start Clase10ActivityEntreno4.java
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The routine's main screen is started before the ad so that the interstitial
                    // appears over it.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno4.class));
                    // As with the banner, only the monthlyId flag matters; the inner checks have
                    // no effect.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Salir opens Clase10ActivityEntreno4, stops the countdown, dismisses the
                    // dialog and finishes this screen.
                    isCanceled = true;
                    mDialog.dismiss();
                    finish();
                }
            });

            //buttonContinuar click listener
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            //show the popup
            mDialog.show();
        }
    }

    private void requestNewInterstitial() {
        // The same builder is used for both ad slots, each with a new request per load.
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
        // Both listener callbacks are empty, so banner load or close events change nothing on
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
        // Banner lifecycle calls are forwarded even when the banner was hidden for subscribers,
        // since the view is always assigned in onCreate.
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
        // Releasing the banner is the only teardown here; the timer and the text-to-speech manager
        // are not stopped in this method.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
