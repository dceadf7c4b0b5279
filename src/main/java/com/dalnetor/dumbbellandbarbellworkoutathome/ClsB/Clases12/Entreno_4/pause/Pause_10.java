/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title and GIF,
 * a progress bar, and an ad banner unless a subscription flag is stored. The flags isPaused,
 * isCanceled, timeRemaining and resumeOnStart are shared between the timer callbacks, the button
 * listeners and the lifecycle methods. Pausing only sets a flag, and the next tick then cancels
 * its own timer. Continue starts a new timer from the last saved remaining time. When a timer
 * finishes it optionally whistles and speaks, opens MainActivity10 and clears the task. The back
 * and forward buttons also stop the countdown, but they jump to MainActivity9 or MainActivity10
 * and finish only this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.Clase12ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the private preferences file that holds subscription booleans keyed by product id.
     * It is separate from the default preferences read for the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * The countdown length in seconds. It also serves as the divisor that turns the remaining
     * milliseconds into progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Any timer tick that sees isPaused or isCanceled set cancels its own timer, so setting either
     * flag stops the countdown within one 100 ms tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Written only by ticks that run while the countdown is active, so after a pause it holds the
     * last value shown. Continue restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop, when it interrupts a countdown that was running, so that onStart knows
     * to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * ejercicio0Name is spoken when going back, and ejercicioName is shown as the title and spoken
     * on finish or forward. All five of these strings are assigned in onCreate.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private AdView mBottomBanner;


    //************************  Compras
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, which means not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String productID, boolean isBuy) {
        // commit writes to disk synchronously before returning.
        getPreferenceEditObject().putBoolean(productID, isBuy).commit();
    }
    //************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name =  getResources().getString(R.string.barra_m8_9);
        ejercicioName =  getResources().getString(R.string.barra_m8_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_7);
        // Asset file name used both for the GIF on this screen and as the "gif" extra for the
        // detail screen.
        ejercicioGif ="barra_m8_7.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "ArEkpNtyN3k";


        String ejercicioNames = ejercicioName;
        TextView textViewT = (TextView) findViewById(R.id.titulo);
        textViewT.setText(ejercicioNames);

        gifImageView = (GifImageView) findViewById(R.id. gifImageView);
        try {
            // The whole GIF is read into memory. If reading fails, the view stays empty and the
            // rest of onCreate still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView imageView = (ImageView) findViewById(R.id.ejer10);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // Tints the icon with colorRojo; SRC_IN keeps the icon's shape and replaces its colour.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView alImage = (ImageView) findViewById(R.id.image);
        alImage.setImageResource(R.drawable.clases_b_09);

        // Final copies, so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoName = ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses first. onStop then sees isPaused already set and does
        // not set resumeOnStart, so the countdown stays paused after returning until Continue is
        // tapped.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_10.this,DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoName);
                startActivity(intent);
            }
        });

        // Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        {
            // Only the monthly flag decides here. When it is true the banner is hidden whatever
            // the other two flags hold, and when it is false the banner is loaded.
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
        }
        TextView textView = (TextView) Pause_10.this.findViewById(R.id.textPausa);
        textView.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds.
        duration = Integer.parseInt("60");
        progressBar= (ProgressBar) Pause_10.this.findViewById(R.id.progressBar);
        // Rotating by 180 degrees turns the bar upside down, so it fills from the opposite end.
        progressBar.setRotation(180);
        this.textView = (TextView) Pause_10.this.findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 * 1000 = 60000 ms, which fits easily in the int product before it is widened to long.
        long totalMillis = duration * 1000;
        ImageView btnInfoClases = (ImageView) Pause_10.this.findViewById(R.id.buttonInfoClases);
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before the dialog opens stops the countdown while the exercise list is
                // shown; it stays stopped until Continue.
                isPaused = true;
                new DialogInfoClase9Entreno11(Pause_10.this);
            }
        });

        // Ticks every 100 ms. For example, with millisUntilFinished = 45300 the label shows 45300
        // / 1000 = 45 and counter = 45300 / (60 * 10) = 75, which is the percent of the 60 s that
        // is left.
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    TextView textView = (TextView) Pause_10.this.findViewById(R.id.timer);
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int counter = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(counter);
                    timeRemaining = millisUntilFinished;
                }else{
                    // Cancelling from inside the tick is the only way a pause actually stops this
                    // timer.
                    this.cancel();
                }
            }
            @Override
            public void onFinish() {
                //Play sound
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Speak exercise name
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                //End counter and go to next exercise
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so
                // MainActivity10 becomes the bottom of the back stack.
                finishAffinity();
            }
        }.start();
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The exit confirmation appears and the countdown pauses. Its Continue button only
                // closes the dialog, so the on-screen Continue is still needed to resume.
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;

                // A plain-text share of a store link, offered through the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        } );

        ImageView btnContinuar = (ImageView) Pause_10.this.findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The resume phrase is spoken only when voice is enabled. The rest of the handler
                // also runs when onStart calls it through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Starts a fresh timer from the last value saved by a running tick. The previous
                // timer is cancelled first.
                long sec = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // For example, paused at 45300 ms, the new timer runs for 45300 ms. Progress still
                // divides by duration * 10, so the bar carries on from 75 instead of restarting at
                // 100.
                countDownTimer = new CountDownTimer(sec, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            TextView textView = (TextView) Pause_10.this.findViewById(R.id.timer);
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int counter = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(counter);
                            timeRemaining = millisUntilFinished;
                        }else{
                            this.cancel();
                        }
                    }
                    // Does the same as the first timer's onFinish: optional whistle and voice,
                    // then MainActivity10 with the task cleared.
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

        ImageView btnPausa = (ImageView) Pause_10.this.findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The running timer notices it on its next tick and
                // cancels itself, and timeRemaining keeps the last value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView btnAtrass = (ImageView) Pause_10.this.findViewById(R.id.left);
        btnAtrass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer before leaving. Going back announces the
                // previous exercise name and finishes only this activity, unlike the
                // finishAffinity used on completion.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView btnVor = (ImageView) Pause_10.this.findViewById(R.id.right);
        btnVor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the pause: the timer is stopped, the next exercise name is
                // spoken, and MainActivity10 opens without waiting for the countdown.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Anuncio Invitastial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Reloading after each close keeps another interstitial requested for the next time the
        // exit dialog's leave button is pressed.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial load is requested here.
        requestNewInterstitial();
    }
    //iniciar Animación
    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the animation. A countdown paused by onStop resumes; one the user paused before
        // leaving stays paused.
        gifImageView.startAnimation();
        // The flag is cleared before the click, so a later onStart cannot resume twice.
        // performClick reuses the Continue handler, which speaks the resume phrase and restarts
        // from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    //Pausar
    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that is actually running gets marked for resumption. For example, if
        // the user tapped pause and then left, isPaused is already true and the countdown stays
        // paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // The animation stops here. A running countdown was paused above, so it cannot open the
        // next exercise while hidden.
        gifImageView.stopAnimation();
    }
    // Back btn
    @Override
    public void onBackPressed() {

        // The back key opens the exit confirmation and pauses instead of leaving directly.
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //  Salida
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit confirmation. Its close icon and Continue button only dismiss
         * it, and the leave button returns to Clase12ActivityEntreno4.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cancelButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button closeButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button contiButton = (Button) dialog.findViewById(R.id.buttonContinuar);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The return screen is started first. The interstitial is shown only when the
                    // monthly subscription flag is false, and the other two flags change nothing
                    // inside that branch.
                    Pause_10.this.startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno4.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled stops the countdown on its next tick; the dialog is then dismissed
                    // and this activity finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            contiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    // Interstitial
    private void requestNewInterstitial() {

        // A fresh request is built for every load.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    //Banner
    private void setUpBottomBanner() {
        // The banner request uses the same test-device setting as the interstitial.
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

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // These lifecycle methods forward pause, resume and destroy to the banner AdView. The null
        // checks cover a lifecycle call arriving before onCreate has assigned the view.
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
