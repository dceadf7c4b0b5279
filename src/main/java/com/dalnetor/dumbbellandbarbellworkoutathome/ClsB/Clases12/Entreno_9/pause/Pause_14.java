/*
 * Runs a 60-second rest screen before one exercise in a workout sequence: it shows the exercise's
 * title and looping GIF, a countdown number and a progress bar, and moves to the next exercise
 * screen when time runs out. A CountDownTimer ticking every 100 ms writes the seconds and progress
 * and records timeRemaining. Every control that interrupts the rest sets isPaused or isCanceled,
 * and the next tick sees the flag and cancels the timer. The play button builds a new timer from
 * timeRemaining, and onStart uses the same path to resume a rest that onStop interrupted. Whistle
 * and voice follow the "pito" and "voz" flags in the default preferences, while subscription flags
 * in a separate private file decide whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.Clase12ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Rest length in seconds, set to 60 in onCreate; it sets the timer length and scales tick
     * values into progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * ejercicio0Name is announced when stepping back with the left arrow; ejercicioName is
     * announced when moving forward or when the rest ends.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Read by every tick: once true, the running timer cancels itself on its next tick, and only
     * the play button sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit dialog, so a leftover tick also stops the
     * timer; the play button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the play button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown so onStart resumes it; a rest the user
     * paused by hand stays paused after returning.
     */
    private boolean resumeOnStart = false;
    //Control Anuncios
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed as the test device in both the interstitial and the banner ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;


    //Shared Preferences
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Get the value
    public boolean getSubscribeItemValueFromPref(String itemName) {
        // Items that were never saved read as false, so ads show until a purchase flag is stored.
        return getPreferenceObject().getBoolean(itemName, false);
    }

    // Set the value
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit writes synchronously, so the flag is on disk before the call returns.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Ejercicio Anterior
        ejercicio0Name = getResources().getString(R.string.man_m3_6);

        //Valores del Ejercicio
        ejercicioName = getResources().getString(R.string.man_m3_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_6);
        ejercicioGif = "man_m3_6.gif";
        ejercicioVideo = "L47_4VQyXho";

        //Título
        TextView Titu = findViewById(R.id.titulo);
        Titu.setText(ejercicioName);

        //Gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if the asset can't be opened, the view stays
            // empty and the countdown still runs.
            byte[] gifData = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifData);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Colores
        ImageView buttonEjercicio = findViewById(R.id.ejer14);
        buttonEjercicio.setImageResource(R.drawable.ic_ejercicios);
        buttonEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView buttonClase = findViewById(R.id.image);
        buttonClase.setImageResource(R.drawable.clases_b_16);

        //Intent DetailActCls
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout detail = (LinearLayout) findViewById(R.id.info);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before opening the details. Because isPaused is already true when this
                // activity stops, onStop won't set resumeOnStart, and the user resumes with the
                // play button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_14.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //Comprobación de compra de suscripciones
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden,
        // whatever the biyearly and yearly flags hold; otherwise a banner ad is loaded.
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

        //Texto Pausa
        TextView mTextPausa = (TextView) findViewById(R.id.textPausa);
        mTextPausa.setText(R.string.preparate);

        ///// Inicio CountDown /////
        // cargar la configuración actual
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //duración Ejercicio
        String duracionParam = "60";
        // "60" parses to 60 seconds, which gives a 60000 ms countdown below.
        duration = Integer.parseInt(duracionParam);
        //Barras cronómetro
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored and shrinks from the opposite side.
        progressBar.setRotation(180);
        //Texto Cronómetro
        textView = (TextView) findViewById(R.id.timer);
        //Voz
        ttsManager = new TTSManager();
        // Created once here and reused by every announcement on this screen.
        ttsManager.init(this);
        //Tiempo del cronómetro
        long millisInTheFuture = duration * 1000;

        ///// INFO /////
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase16(Pause_14.this);
            }
        });


        ///// Inicio CountDownTimer /////

        countDownTimer = new CountDownTimer(millisInTheFuture, 100) {

            @Override
            public void onTick(long millis) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates: 59950 ms shows 59, and the display reads 0 for
                    // the whole last second.
                    textView.setText(String.valueOf(millis / 1000));
                    // Scales the remaining time to a share of the rest. With duration 60 the
                    // divisor is 600, so 60000 ms gives 100 and 30000 ms gives 50.
                    int progress = (int) (millis / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millis;
                } else {
                    // This is how pause, exit and the arrows halt the countdown; timeRemaining
                    // keeps the last unpaused value for a later resume.
                    cancel();
                    return;
                }
            }

            public void onFinish() {
                // Both settings default to true, so whistle and voice play unless the user turned
                // them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity together with those beneath it in the same affinity,
                // whereas the arrow buttons finish only this screen.
                finishAffinity();
            }
        }.start();


        ///// Botón Cerrar /////
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the exit confirmation and pauses the rest; dismissing the dialog without
                // exiting leaves it paused until play is pressed.
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ///// Botón Compartir /////
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Sends the app's store address as plain text through the system chooser, pausing
                // the rest first.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ///// Botón ANT Ejercicio /////
        final ImageView buttonAnt = (ImageView) findViewById(R.id.left);
        buttonAnt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so any tick still pending cancels the timer instead of
                // updating the views of a closing screen.
                isPaused = true;
                isCanceled = true;
                //Anunciar Ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Opens the previous exercise's screen at once, with no whistle.
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ///// Botón SIG Ejercicio /////
        ImageView buttonSig = (ImageView) findViewById(R.id.right);
        buttonSig.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skips the rest of the pause and opens the next exercise at once, after
                // announcing it if voice is on.
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ///// Botón Pausa /////
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer itself stops on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String text = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ///// Reanudar /////
        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Also runs from onStart through performClick, so an automatic resume announces
                // itself too.
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String text = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the saved time: a pause at 42300 ms resumes as a new 42300 ms
                // timer.
                long millisInTheFuture = timeRemaining;
                // Cancels the old timer so that pressing play while it still runs never leaves two
                // timers updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInTheFuture, 100) {
                    public void onTick(long millis) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millis / 1000));
                            int progress = (int) (millis / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millis;
                        } else {
                            cancel();
                            return;
                        }
                    }

                    // Like the first timer's finish, this path follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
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
        ///// Fin CountDownTimer /////

        ///// AD /////
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a fresh ad after each one closes, so another is ready for the next show.
        mInterstitialAd.setAdListener(new AdListener(){
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, since onStop and the pausing
        // buttons stop it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by clicking the play button, which reuses its timer restart and its
            // announcement.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resuming. It is cancelled
        // directly here rather than waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action, which would close the screen, with the exit
        // confirmation.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called once during creation and again each time an ad closes, through the listener set in
     * onCreate.
     */
    private void requestNewInterstitial() {
        AdRequest adRequestBannerTop = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequestBannerTop);
    }

    private void setUpBottomBanner() {
        AdRequest adRequestBanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBanner);
        // Both callbacks are empty, so banner events have no further effect on this screen.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed(){
            }
        });

    }
    @Override
    public void onResume() {
        // Forwards the lifecycle to the banner so it resumes, pauses and is destroyed along with
        // the activity.
        super.onResume();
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

    /**
     * The constructor builds and shows the dialog itself, so callers only write new
     * DialogCerrarRutina(...) and keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside just dismisses it, as the close and continue
            // buttons do.
            dialog.setCancelable(true);

            // Transparent window background so only the layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Exiting opens Clase12ActivityEntreno9 and then marks the countdown cancelled
                    // and closes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno9.class));
                    //calling the ad
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Continuing only closes the dialog, so the countdown stays paused until play
                    // is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
