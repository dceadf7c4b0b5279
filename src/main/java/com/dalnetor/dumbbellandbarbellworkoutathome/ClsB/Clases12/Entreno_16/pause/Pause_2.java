/*
 * Runs a 60-second rest countdown between two workout exercises and then opens the next exercise
 * screen. The screen shows an animated GIF from assets, a seconds counter and a progress bar that
 * drains, and it can play a whistle and spoken cues. Buttons and lifecycle callbacks stop the
 * timer only by setting the shared isPaused or isCanceled flags; the running timer reads them on
 * its next 100 ms tick and cancels itself. Resuming builds a new timer from timeRemaining, the
 * last tick's value. Subscription flags in a private preference file decide whether banner and
 * interstitial ads load and show.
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.Clase12ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds, parsed from a fixed string in onCreate; it feeds both the timer
     * length and the progress scaling.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;
    private GifImageView gifImageView;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the subscription flags live in a file readable only by
     * this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Missing keys read as false, so a user with no stored purchase counts as not subscribed and
     * sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously before returning, unlike apply().
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private InterstitialAd mInterstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m7_1);
        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        // File name inside the app's assets folder; it is loaded below and also passed to the
        // detail screen.
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The whole GIF is read into memory because GifImageView takes bytes; if the asset can't
        // be opened, the exception is swallowed and the view stays without an image while the
        // countdown still runs.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        // SRC_IN tints the icon's visible pixels in the red colour while keeping its shape.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ejer2.setImageResource(R.drawable.ic_ejercicios);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);

        // Final local copies are what the anonymous info listener below captures.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the rest, and the countdown stops on its next
                // tick. Only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen must read the extras under exactly these keys: titulo, desc,
                // gif and video.
                Intent i = new Intent(Pause_2.this, DetailActCls.class);
                i.putExtra("titulo",titu);
                i.putExtra("desc",des);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // When the monthly flag is set the banner is hidden; otherwise the banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String dura = "60";
        duration=Integer.parseInt(dura);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction on screen as
        // the progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is int arithmetic widened to long: 60 * 1000 = 60000 ms.
        long millisInFuture= duration *1000;

        ((ImageView) findViewById(R.id.buttonInfoClases))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        new DialogInfoClase9Entreno8(Pause_2.this);
                    }
                });

        // The timer ticks every 100 ms so that a pause takes effect within about a tenth of a
        // second and the bar moves smoothly.
        countDownTimer = new CountDownTimer(millisInFuture,100){

            public void onTick(long millisUntilFinished) {
                // Pausing never cancels this timer directly; the flags are checked here, and
                // cancel() stops further ticks and skips onFinish.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by duration * 10 maps the remaining time onto 0–100. For example,
                    // 60000 ms / 600 = 100 at the start, 30000 / 600 = 50 halfway, and 599 ms
                    // gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Saved only while running, so after a pause it holds the time shown when the
                    // pause happened.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Both sound preferences default to true, so the whistle and the voice are on
                // until a setting turns them off.
                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(Pause_2.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicioNameTTS = ejercicioName;
                    ttsManager.initQueue(ejercicioNameTTS);
                }
                // The last tick can leave the bar a little above zero, so it is cleared before the
                // screen is left.
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones beneath it in the task with the
                // same affinity, so back from the next exercise does not return to this rest
                // screen.
                finishAffinity();
            }
        }.start();

        ((ImageView) findViewById(R.id.buttonClose))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Shows the exit dialog and pauses. Dismissing the dialog does not resume;
                        // the user must press continue.
                        new DialogCerrarRutina(Pause_2.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });

        ((ImageView) findViewById(R.id.buttonShare))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Sharing pauses the rest, so leaving for the share chooser does not let
                        // the countdown run out in the background.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sharingIntent, "Share with"));
                    }
                });

        ((ImageView) findViewById(R.id.continuar))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onStart also resumes by calling performClick on this button, so the
                        // "continue" cue is spoken after returning to the app as well.
                        if (sharedPref.getBoolean("voz", true)) {

                            String weiter = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(weiter);
                        }
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;

                        long millisInFuture= timeRemaining;

                        // The old timer is cancelled before it is replaced. Otherwise, if both
                        // were running, each could reach onFinish and open the next screen twice.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // This second timer is built the same way as the first. Changes to tick,
                        // progress or finish behaviour must be made in both places.
                        countDownTimer = new CountDownTimer(millisInFuture,100) {

                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    textView.setText("" + millisUntilFinished / 1000);
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);

                                    timeRemaining = millisUntilFinished;
                                } else {
                                    cancel();
                                }
                            }

                            public void onFinish() {
                                if (sharedPref.getBoolean("pito", true)) {

                                    SoundPool.playWhistle(Pause_2.this.getApplicationContext());
                                }
                                if (sharedPref.getBoolean("voz", true)) {
                                    String ejercicioNameTTS = ejercicioName;
                                    ttsManager.initQueue(ejercicioNameTTS);
                                }
                                progressBar.setProgress(0);

                                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                                startActivity(i);
                                overridePendingTransition(0, 0);
                                finishAffinity();
                            }
                        }.start();
                    }
                });

        ((ImageView) findViewById(R.id.pausa))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Stops the GIF and sets the flag; the timer cancels itself on its next
                        // tick, keeping timeRemaining for the continue button.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        if (sharedPref.getBoolean("voz", true)) {

                            String weiter = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(weiter);
                        }
                    }
                });

        ((ImageView) findViewById(R.id.left))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Setting both flags makes the running timer cancel itself. Because
                        // isPaused is true, onStop will not mark the countdown for resumption when
                        // this screen leaves the foreground.
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            // Speaks the name from ejercicio0Name, the field kept for this
                            // backward navigation.
                            String ejercicioNameTTS = ejercicio0Name;
                            ttsManager.initQueue(ejercicioNameTTS);
                        }

                        Intent i = new Intent(Pause_2.this, MainActivity1.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        // Unlike onFinish, this calls plain finish(), so only this rest screen is
                        // closed.
                        finish();
                    }
                });

        ((ImageView) findViewById(R.id.right))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {

                            String ejercicioNameTTS = ejercicioName;
                            ttsManager.initQueue(ejercicioNameTTS);
                        }

                        // Skips the rest and goes straight to the same next screen that onFinish
                        // opens.
                        Intent i = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });


        // The interstitial is loaded here in advance so it is ready when the user leaves through
        // the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String intersticial = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(intersticial);
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A shown interstitial can't be shown again, so a new one is requested as soon as
                // it closes.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every return to the foreground because onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so resuming after onStop behaves exactly like
            // a manual resume from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resumption; one
        // the user had paused stays paused when the app comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here directly rather than on the next tick, because ticks may not be
            // delivered while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it opens the same confirmation dialog as the
        // close button and pauses the rest.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the dialog at once; callers don't keep the reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context){
            final Dialog mDialog;

            mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap simply dismisses it and leaves the rest
            // paused.
            mDialog.setCancelable(true);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            mDialog.show();

            ImageView buttonCerrar = mDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = mDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = mDialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout's overview screen before this one finishes.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno16.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }else {
                        // Shows the interstitial only when the monthly flag is false, the same
                        // condition that controls the banner.
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as cancelled so it stays stopped and onStop does not
                    // schedule a resume while this screen closes.
                    isCanceled = true;
                    mDialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

        }

    }

    private void requestNewInterstitial() {
        // The request registers DEVICE_ID as a test device, so that device receives test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called only from onCreate, and only when the monthly subscription flag is false.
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
        // The AdView is forwarded the activity's lifecycle so it pauses while the screen is in the
        // background and resumes when it returns.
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
        // Destroying the banner releases the ad view's resources when the activity goes away.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
