/*
 * Runs a single timed exercise screen. It shows the exercise title, an animated GIF read from
 * assets, and a 35-second countdown that updates a text counter and a progress bar every 100 ms.
 * Pausing works through flags: the pause, info, share, close and back actions set isPaused, and
 * the running CountDownTimer cancels itself on its next tick, leaving timeRemaining for the start
 * button to build a new timer from. Spoken cues go through TTSManager and the end whistle through
 * SoundPool, each gated by a boolean in the default preferences. Ads load unless the monthly
 * subscription flag in the MyPrfDB store is true, and the left button hands off to Pause_24 and
 * closes this screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.ClaseB_15Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. The countdown turns it into milliseconds and also uses it as the
     * divisor for the progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    /**
     * Checked on every tick: when set, the running timer cancels itself, so a pause takes effect
     * within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen; the tick handlers treat it the same way as a pause.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran. It starts at 0, and the start button resumes
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    private  AdView mBottomBanner;

    private  InterstitialAd mInterstitialAd;

    /**
     * Subscription flags live in this named store, separate from the default preferences that hold
     * the voz and pito settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Read subscription information from the shared preferences
    public boolean getSubscribeItemValueFromPref(final String key)
    {
        SharedPreferences pref = getPreferenceObject();
        // Absent keys read as false, so a device with no stored purchase counts as unsubscribed.
        return pref.getBoolean(key, false);
    }

    // Save subscription information to the shared preferences
    public void saveSubscribeItemValueToPref(final String key, boolean value)
    {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit writes synchronously, so a read made right after this call already sees the new
        // value.
        editor.commit();
    }


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m3_15);
        ejercicioDesc= getResources().getString(R.string.Desc_man_m3_15);
        // Asset file name, also passed to the detail screen as the gif extra.
        ejercicioGif ="man_m3_15.gif";
        ejercicioVideo ="Fw7hQr0gPs0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView wall2= findViewById(R.id.image);
        wall2.setImageResource(R.drawable.clases_b_15);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is ignored and the screen carries on without
        // an animation.
        try {
            java.io.InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }



        final String title=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        LinearLayout info=findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                // Pausing here stops the countdown on its next tick while the detail screen is
                // open; the user resumes it with the start button.
                isPaused = true;
                Intent feintent = new Intent(MainActivity24.this,DetailActCls.class);
                feintent.putExtra("titulo",title);
                feintent.putExtra("desc",desc);
                feintent.putExtra("gif",gif);
                feintent.putExtra("video",video);
                MainActivity24.this.startActivity(feintent);
            }
        });

        ImageView ejerimagen = findViewById(R.id.ejer24);
        ejerimagen.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, which the first timer below turns into 35000 ms.
        duration = Integer.parseInt("35");

        ImageView botoninfo =  findViewById(R.id.buttonInfoClases);
        botoninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog is enough to show it; the instance is not kept.
                DialogInfoClase15 dialogInfoClase15= new DialogInfoClase15(MainActivity24.this);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is true the banner is hidden, and the nested
        // checks set the same GONE. When it is false the banner loads whatever the other flags
        // hold.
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


        ImageView buttonstart =  findViewById(R.id.continuar);
        buttonstart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume starts a fresh timer from the last saved remaining time. Any earlier
                // timer is cancelled first so two timers never write into the same views.
                final long newDuration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(newDuration, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Progress is a percentage of the full duration. With duration 35 the
                            // divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        }
                    }
                    public void onFinish() {

                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice cues default to on when the voz key is absent.
                if ((sharedPref.getBoolean("voz", true))) {
                    String textToBeSpoken = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToBeSpoken);

                }

            }
        });


        ImageView buttonPausa=findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if ((sharedPref.getBoolean("voz", true))) {
                    String textToBeSpoken = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToBeSpoken);
                }
                isPaused = true;
            }
        });

        ImageView buttonleft=findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so that any tick still delivered cancels the timer instead of
                // updating the views of a finishing activity.
                isPaused = true;
                isCanceled = true;
                if ((sharedPref.getBoolean("voz", true))) {
                    String textToBeSpoken = getResources().getString(R.string.pausa);
                    String item_name = ejercicioName;

                    ttsManager.initQueue(textToBeSpoken + item_name);
                }
                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intent);
                // Zero animation ids make the switch to the rest screen instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonright=findViewById(R.id.right);
        // The right-hand navigation button is not offered on this screen.
        buttonright.setVisibility(View.GONE);


        ImageView buttonclose=findViewById(R.id.buttonClose);
        buttonclose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog pauses the exercise while it is open. Continue only dismisses it, so
                // the countdown stays paused until start is pressed.
                DialogCerrarRutina dialogCerrarRutina= new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonshare=findViewById(R.id.buttonShare);
        buttonshare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as progress falls from 100
        // toward 0.
        progressBar.setRotation(180f);

        textView =  findViewById(R.id.timer);

        // Created inside onCreate, so it exists before any click handler can call initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long duration1 = duration * 1000;
        // The first run starts automatically. textView and progressBar are assigned above, so the
        // first tick finds them set.
        countDownTimer = new CountDownTimer(duration1, 100) {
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

                onCountdownFinish();
            }
        };
        countDownTimer.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading the next ad as soon as one is closed keeps one ready for the next exit.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, so the GIF animates again even while the
        // countdown is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it shows the close dialog and pauses, the same
        // as the close button.
        DialogCerrarRutina dialogCerrarRutina= new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a titleless dialog with a transparent window background from its
     * constructor; callers only instantiate it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses it, which has the same effect as
            // Continue.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Exit opens ClaseB_15Activity, may show the interstitial, then finishes this
                    // activity.
                    startActivity(new Intent(getApplicationContext(), ClaseB_15Activity.class));
                    // The interstitial is shown only when the monthly flag is false; the nested
                    // reads do not change that outcome.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the timer cancelled so it stops on its next tick before the activity
                    // goes away.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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
     * Called by both timer instances. It resets the bar and counter and stops the GIF. It then
     * plays the whistle and speaks the end text, each only if its preference (default on) allows.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if ((sharedPref.getBoolean("pito", true))) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if ((sharedPref.getBoolean("voz", true))) {
            String textToBeSpoken = getResources().getString(R.string.end);
            ttsManager.initQueue(textToBeSpoken);
        }
    }

    /**
     * Sent with every ad request through addTestDevice, for both the interstitial and the banner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Called once from onCreate and again after each closed interstitial.
     */
    private void requestNewInterstitial() {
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

            }
        });

    }
    @Override
    public void onResume() {
        // Keeps the banner's lifecycle in step with the activity's, resuming it on each return to
        // the foreground.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }
    @Override
    public void onPause() {
        // Pauses banner activity while the screen is not in the foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any timer still counting, so onFinish cannot touch views or speak after the screen
        // is gone.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
