/*
 * Runs a 60-second rest countdown before an exercise, showing its title, looping GIF and a
 * draining progress bar, then opens the next exercise screen. A CountDownTimer ticking every 100
 * ms updates the text and bar and records timeRemaining. The pause, info, share, close and back
 * actions only set isPaused, and the running timer then cancels itself on its next tick. Resuming,
 * from the continue button or from onStart after onStop stopped a running timer, builds a new
 * timer from timeRemaining. Subscription flags in a private preference file decide whether ads
 * load, and flags in the default preferences gate the whistle and voice cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.Clase3ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    /**
     * Shared by every timer callback and button: while either flag is true, the next onTick
     * cancels the timer instead of updating the views. isCanceled is set only by the left, right
     * and exit actions.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. The continue button reads it
     * to restart the countdown from where it stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;

    /**
     * Name of the file that holds the subscription flags. Both helpers below open it with mode 0,
     * the private mode.
     */
    public final static String PREF_FILE ="MyPrfDB";
    private SharedPreferences getPreferenceObject (){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject (){
        SharedPreferences sPrefobj = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return sPrefobj.edit();
    }
    /**
     * Returns false for any item that was never stored, so a missing flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref (String item){
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously, and its boolean success result is dropped.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value)  {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override      protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = getResources().getString(R.string.barra_m3_12);
        ejercicioName = getResources().getString(R.string.barra_m3_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_12);
        // Asset file name for the GIF, which is loaded below. The same name and the video id are
        // passed on to the detail screen.
        ejercicioGif = "barra_m3_12.gif";
        ejercicioVideo = "mIqi3sd2oDY";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory as bytes. On an IOException the GIF view stays empty
        // and the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        // Final local copies, so the anonymous listener captures these values.
        final String titulo0 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before opening the detail screen, so the countdown stops on its next tick
                // and does not run out while the detail screen is in front.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent myIntent = new Intent(Pause_14.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo0);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });

        /////// Banner Ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true, the banner is hidden; the biyearly
        // and yearly checks are reached only in that case and hide it again. When it is false, the
        // banner ad loads whatever the other flags hold.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; 60 becomes 60000 ms below.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn flipped as it drains toward zero.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Initialised here because the timer and several buttons queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timeCountInMilliSeconds = duration * 1000L;

        ImageView info_ejercicios = findViewById(R.id.buttonInfoClases);
        info_ejercicios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(Pause_14.this);
            }
        });

        countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 100) {

            public void onTick(long millisUntilFinished) {
                // A pause or cancel is not acted on at once; it takes effect on the next 100 ms
                // tick, which cancels the timer and leaves timeRemaining at its last value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    // The divisor is duration * 10, so the bar scales from 100 down to 0 for any
                    // duration. With 60000 ms left: 60000 / 600 = 100. With 30000 ms left: 50.
                    // With 59950 ms left, integer division gives 99.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // The rest period is over. It whistles and speaks the next exercise name if those
            // flags allow, empties the bar and opens the exercise screen.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName0 = ejercicioName;
                    ttsManager.initQueue(ejercicioName0);
                }
                progressBar.setProgress(0);

                Intent myIntent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(myIntent);
                overridePendingTransition( 0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so Back does not return to the finished rest screen.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the close dialog and pauses. The countdown stays stopped after that dialog
                // is dismissed, until continue is pressed.
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text share through the system chooser. The countdown is paused while the
                // chooser is open.
                Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                whatsappIntent.setType("text/plain");
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(whatsappIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restarts from the last recorded tick. For example, a pause at 42300 ms gives a
                // new 42300 ms timer whose first tick shows 42 and a bar value of 70.
                long timeCountInMilliSeconds = timeRemaining;

                // The old timer is cancelled first, so two timers never drive the same views and
                // timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the timer built in onCreate, but over the
                // remaining time only.
                countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName0 = ejercicioName;
                            ttsManager.initQueue(ejercicioName0);
                        }
                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(myIntent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown and GIF and speaks the pause cue if the voice flag is set.
                // Only continue restarts the countdown.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the current timer cancels itself on its next tick. The
                // screen then goes back to the previous exercise and speaks its name. Only
                // finish() is used, so earlier activities stay in the task.
                isPaused = true;
                isCanceled = true;
                String ejercicioName0 = ejercicio0Name;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName0);
                }

                Intent myIntent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(myIntent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the same next exercise that onFinish
                // would open, without the whistle.
                isPaused = true;
                isCanceled = true;
                String ejercicioName0 = ejercicioName;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName0);
                }

                Intent myIntent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(myIntent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        ////// adInterstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The listener loads a new ad after each one closes, and requestNewInterstitial below
        // loads the first. This way an ad is loading, or ready, for the exit dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    /**
     * On the first start resumeOnStart is false, so only the GIF restarts. After onStop has
     * interrupted a running countdown, clicking continue rebuilds the timer from timeRemaining and
     * also speaks the continue cue.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running countdown is marked for resuming. If the user had already paused, it stays
     * paused on return. The timer is cancelled right away rather than on a later tick.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    ///Dialog cerrar progreso
    private class DialogCerrarRutina {
        /**
         * Building the object shows the dialog, and no reference is kept. It can be dismissed with
         * its close button, its continue button, Back or a tap outside. None of these clears
         * isPaused, so the countdown stays stopped.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //cancelar cuadro de dialogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //Salir del activity
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves the routine for the level screen. An interstitial is shown only when
                    // the monthly flag is false.
                    Intent myIntent = new Intent(getApplicationContext(), Clase3ActivityNivel_1.class);
                    startActivity(myIntent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // This cancels the running timer on its next tick. The dialog is then dismissed
                    // and this activity is finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            //continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //// Ads
    private void requestNewInterstitial() {
        // Each request is built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    // Test device ID for ad requests.
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Loads the bottom banner. Its listener callbacks are empty, so a load or close has no side
     * effect here.
     */
    private void setUpBottomBanner() {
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

    /**
     * Back does not leave the screen. It shows the same close dialog as the close button and
     * pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    @Override
    public void onResume() {
        // The banner's resume, pause and destroy follow the activity lifecycle, so the banner is
        // paused while the screen is in the background and released on destroy.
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
}
