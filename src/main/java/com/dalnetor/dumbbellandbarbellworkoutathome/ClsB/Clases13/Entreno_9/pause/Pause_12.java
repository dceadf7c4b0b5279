/*
 * Runs a 60-second get-ready countdown before one exercise of a workout sequence, showing the
 * exercise title, an animated GIF from assets, a progress bar and the seconds left. A
 * CountDownTimer drives the countdown, and each tick checks the shared isPaused and isCanceled
 * flags: setting either one stops the timer on its next tick. timeRemaining keeps the last ticked
 * value, so the continue button can build a fresh timer that starts from it. onStop and onStart
 * use resumeOnStart to halt a running countdown and resume it later. When time runs out, or the
 * next arrow is tapped, it moves on to MainActivity12; the back arrow returns to MainActivity11,
 * and ads load unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.Clase13ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12  extends AppCompatActivity {
    /**
     * Private preferences file that holds the subscription flags. It is separate from the default
     * preferences, which hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Set by the pause, info, share and close buttons, the back key and both arrows. Only the
     * continue handler clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the activity is left through the arrows or the exit dialog. It stops the timer and
     * keeps onStop from arranging an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused or canceled. The continue
     * button builds its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only while a countdown that onStop interrupted is waiting for onStart to restart it.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    /**
     * Countdown length in seconds. It sets the total time and the divisor that turns remaining
     * milliseconds into progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    /**
     * Spoken by the back arrow; here it is loaded from the same string resource as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String sub) {
        // A key that was never stored reads as false, so a fresh install counts as unsubscribed.
        return getPreferenceObject().getBoolean(sub, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicio0Name = getResources().getString(R.string.barra_m2_17);
        ejercicioName = getResources().getString(R.string.barra_m2_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_17);
        ejercicioGif = "barra_m2_17.gif";
        ejercicioVideo = "bH4BnTbBrf0";

        TextView the_title = (TextView) findViewById(R.id.titulo);
        the_title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read from assets into memory. If opening or reading throws IOException,
        // the view gets no bytes and the rest of the screen still loads.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies let the anonymous info listener capture the exercise data.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Info pauses the countdown and opens DetailActCls with the title, description, GIF file
        // name and video id. The countdown stays paused after returning until continue is tapped.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_12.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);

                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only monthlyId decides: when it is true the banner is hidden, and the nested biyearly
        // and yearly checks only hide it again. When it is false, a banner is requested whatever
        // the other flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        int duration_mls;

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 60 seconds, so duration_mls becomes 60000.
        duration = Integer.parseInt("60");

        progressBar =  (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Text-to-speech is set up before the timer starts, because onFinish and the buttons queue
        // speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        duration_mls = duration*1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno2((Context) Pause_12.this);

            }
        });

        // Ticks every 100 ms over the full 60000 ms.
        countDownTimer = new CountDownTimer(duration_mls, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing does not cancel the timer at once. The next tick, within about 100 ms,
                // sees the flag and cancels, leaving timeRemaining at the previous tick's value.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59900 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time onto 0–100 with duration 60: 60000 gives 100, 45000
                    // gives 75, and 599 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both the "pito" whistle and "voz" speech settings default to true when never
                // set.
                if (sharedPref.getBoolean("pito", true)){SoundPool.playWhistle(getApplicationContext());}
                if (sharedPref.getBoolean("voz", true)){
                    String texto;
                    String ejercicioName = Pause_12.this.ejercicioName;
                    texto = ejercicioName;
                    ttsManager.initQueue(texto);}
                progressBar.setProgress(0);
                Intent i = new Intent(getApplicationContext(), MainActivity12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so
                // MainActivity12 is left as the running workout screen.
                finishAffinity();
            }
        }.start();

        // Close opens the exit dialog and pauses the countdown. If the dialog is dismissed, the
        // countdown stays paused until continue.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // compartir red social
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed store link as plain text through the system chooser, pausing the
                // countdown first.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Speaks the resume cue when voice is enabled.
                if (sharedPref.getBoolean("voz", true)){
                    String texto;
                    String text = getResources().getString(R.string.sn_weiter);
                    texto = text;
                    ttsManager.initQueue(texto);}

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The value is copied before the old timer is cancelled, and later ticks of the
                // new timer keep overwriting the field.
                long remainingTime = timeRemaining;

                // Cancelling the previous timer leaves only one timer writing to the text and
                // progress views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer, but it starts from the remaining time.
                // Progress still divides by the full duration, so the bar resumes where it
                // stopped, e.g. 30000 ms gives 50.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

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
                        String texto;
                        String ejercicioName = Pause_12.this.ejercicioName;
                        texto = ejercicioName;
                        // Finishing works as in the first timer: whistle, speak the exercise name,
                        // zero the bar, open MainActivity12 and close the task's activities.
                        if (sharedPref.getBoolean("pito", true)){SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(getApplicationContext(), MainActivity12.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // pause
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer stops itself on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String texto;
                    String text = getResources().getString(R.string.sn_pause);
                    texto = text;
                    ttsManager.initQueue(texto);}
            }
        });

        // back
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags makes onTick stop the timer and keeps onStop from scheduling
                // a resume after this activity is left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String texto;
                    String ejercicioName = Pause_12.this.ejercicio0Name;
                    texto = ejercicioName;
                    ttsManager.initQueue(texto);}
                // finish() closes only this activity, unlike the finishAffinity used when the
                // countdown ends.
                Intent i = new Intent(getApplicationContext(), MainActivity11.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // next
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String texto;
                    String ejercicioName = Pause_12.this.ejercicioName;
                    texto = ejercicioName;
                    ttsManager.initQueue(texto);}
                Intent i = new Intent(getApplicationContext(), MainActivity12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /**** Interstitial ads setup ****/

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Closing a shown interstitial loads the next one, so an ad is ready for a later exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load happens at creation; the ad is shown only from the exit dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click, and performClick runs the continue handler. That
        // restarts the timer from timeRemaining and speaks the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for resume; one the user paused stays paused
        // on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly so the timer does not keep ticking while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // cerrar rutina

    private class DialogCerrarRutina {
        /**
         * The dialog is built and shown in the constructor, and no reference to the instance is
         * kept by its callers.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or an outside touch dismisses it. As with Continuar,
            // dismissing does not resume the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();

                }
            });

            // Exit opens Clase13ActivityEntreno9, shows the interstitial unless the monthly flag
            // is true, then marks the countdown canceled and finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Intent i = new Intent (getApplicationContext(), Clase13ActivityEntreno9.class);
                    startActivity(i);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                                // no aparece el anuncio
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // isCanceled keeps the onStop that follows finish() from setting
                    // resumeOnStart.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {

        // The back key does not leave directly; it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina((Context) Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void requestNewInterstitial() {
        // The request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner(){
        // Builds a request the same way as requestNewInterstitial and loads it into the bottom
        // banner.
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
        // Each lifecycle hook forwards its state to the banner, so banner activity follows the
        // activity's own pause, resume and destroy.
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
