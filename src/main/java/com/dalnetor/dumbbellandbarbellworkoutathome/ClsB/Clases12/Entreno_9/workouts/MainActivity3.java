/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF, counts 35
 * seconds down in 100 ms ticks on a text label and a progress bar, and on finish plays an optional
 * whistle, speaks the next exercise name and moves to Pause_4. The isPaused and isCanceled flags
 * are the state every control shares: buttons and lifecycle callbacks set them, and the running
 * timer's next tick cancels itself. The last remaining time is kept in timeRemaining so the
 * continue button can start a fresh timer from there. onStop and onStart pair up through
 * resumeOnStart to suspend and resume a running countdown, and subscription flags in a private
 * preference file decide whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.Clase12ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity  {

    private GifImageView gifImageView;
    /**
     * Exercise length in seconds, set in onCreate and used both for the timer length and for
     * scaling the progress value.
     */
    private int duration;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused or canceled; it stays 0
     * until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes only a timer that the
     * user had not paused.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private boolean isPaused = false;
    private TextView textView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Default preferences holding the voz and pito switches, each read as true when never set.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Private preference file that stores subscription flags keyed by item ID, separate from the
     * default preferences above.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemID) {
        boolean isSuccess = false;
        // Any item ID that was never saved reads as false, which counts as not subscribed.
        isSuccess = getPreferenceObject().getBoolean(itemID, false);
        return isSuccess;
    }

    public void saveSubscribeItemValueToPref(String itemID, boolean isSuccess) {
        // commit writes the flag synchronously before this method returns.
        getPreferenceEditObject().putBoolean(itemID, isSuccess).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";
        ejercicioNext = getResources().getString(R.string.barra_m3_1);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_16);

        TextView name = findViewById(R.id.titulo);
        name.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF asset is read whole into a byte array and handed to the view; if the asset can't
        // be read, the empty catch leaves the view without animation and the screen carries on.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }



        // Final copies so the anonymous listener below can capture them and pass them to the
        // detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imgex3 = findViewById(R.id.ejer3);
        imgex3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);

        // Opening the detail screen pauses the GIF and sets isPaused, so the countdown cancels
        // itself on its next tick and waits for the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);




        // 35 seconds; the initial timer below runs for 1000 * 35 = 35000 ms.
        duration = Integer.parseInt("35");





        ImageView infos = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the GIF and the countdown before constructing DialogInfoClase16 for this
        // activity.
        infos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase16 dialog = new DialogInfoClase16(MainActivity3.this);









            }
        });







        mBottomBanner = findViewById(R.id.av_bottom_banner);


        // Only the monthly flag decides the outcome: when it is true the banner is hidden and
        // never loaded, and when it is false the banner is loaded. The nested checks only hide it
        // again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {

                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            setUpBottomBanner();


        }








        ImageView con = findViewById(R.id.continuar);
        // Restarts the countdown after any pause by clearing both flags and building a new timer
        // from timeRemaining, since a canceled timer is not resumed here. onStart also reaches
        // this code through performClick.
        con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                gifImageView.startAnimation();



                isPaused = false;
                isCanceled = false;


                // Resume the countdown from where it was paused
                long restartTime = timeRemaining;
                // Cancels any timer still held so two timers never tick at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(restartTime, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Shows whole seconds by integer division, for example 34999 ms shows
                            // "34".
                            textView.setText("" + millisUntilFinished / 1000);
                            // Scales to a 0 to 100 range by dividing by duration * 10: with
                            // duration 35, 35000 ms gives 100, 17500 gives 50 and anything below
                            // 350 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    public void onFinish() {
                        onCountdownFinish();

                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String textString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textString);
                }





            }
        });

        ImageView pau = findViewById(R.id.pausa);
        // Pause only sets the flag; the running timer stops itself within 100 ms on its next tick,
        // and timeRemaining keeps the value from the tick before.
        pau.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String textString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textString);
                }

                isPaused = true;

            }
        });

        ImageView le = findViewById(R.id.left);
        // Setting isCanceled as well keeps the timer from firing onTick work before finish, then
        // the screen is replaced by Pause_3 with no transition animation.
        le.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String textString = getResources().getString(R.string.pausa);
                    String ejercicioNa = ejercicioName;
                    ttsManager.initQueue(textString + ejercicioNa);
                }


                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Skips ahead the same way the countdown end does: speaks the next exercise name and
        // replaces this screen with Pause_4.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String textString = getResources().getString(R.string.pausa);
                    String ejercicioNa = ejercicioNext;
                    ttsManager.initQueue(textString + ejercicioNa);
                }


                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView cl = (ImageView) findViewById(R.id.buttonClose);
        // Constructing DialogCerrarRutina shows the exit dialog at once; the countdown stays
        // paused whatever the user picks there until the continue button is tapped.
        cl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarEntreno = new DialogCerrarRutina(MainActivity3.this);

                gifImageView.stopAnimation();
                isPaused = true;


            }
        });


        ImageView ic_social_share = findViewById(R.id.buttonShare);

        // Pauses the exercise, then offers a plain-text store page link through the system share
        // chooser.
        ic_social_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent2 = new Intent();
                sendIntent2.setAction(Intent.ACTION_SEND);

                sendIntent2.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id="
                        + "com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent2.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(sendIntent2, "Share with"));


            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains toward the opposite side as the progress value
        // falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        // Created here, after the listeners are registered but before onCreate returns, so it
        // exists by the time any click or timer callback uses it.
        ttsManager = new TTSManager();
        ttsManager.init(this);



        long countDownTime = 1000 * duration;
        // The first countdown, with the same tick logic as the one in the continue button: label,
        // progress and timeRemaining are updated only while neither flag is set.
        countDownTimer = new CountDownTimer(countDownTime, 100) {
            public void onTick(long millisUntilFinished) {

                // The pause and leave buttons work only through these flags: the next tick, at most
                // 100 ms later, cancels it.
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
        }.start();



        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Loads a new interstitial each time one is closed, so a later exit has one ready to show.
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
        // Restarts the GIF whenever the screen becomes visible, even when the countdown itself
        // stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic so the resumed timer starts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one already paused by the user stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }



    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the GIF and the countdown
        // while it is shown.
        DialogCerrarRutina dialogCerrarEntreno = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called when a timer reaches zero without being canceled; it plays the whistle and speaks the
     * next exercise name only when the pito and voz switches allow, then replaces this screen with
     * Pause_4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String textString = getResources().getString(R.string.pausa);
            String ejercicioNa = ejercicioNext;
            ttsManager.initQueue(textString + ejercicioNa);
        }

        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }


    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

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
        // The lifecycle overrides forward to the banner; the null check covers the case where
        // onCreate never assigned it.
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

    private void requestNewInterstitial() {
        // Loads into the same InterstitialAd object each time, so show() on exit uses whatever ad
        // finished loading last.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation dialog, built and shown entirely in its constructor, so creating an
     * instance is enough to display it.
     */
    private class DialogCerrarRutina {
    private DialogCerrarRutina(final Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Cancelable, so a back press or an outside tap also dismisses it and leaves the exercise
        // paused.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


        ImageView imageButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
        Button buttonContinuar =  (Button) dialog.findViewById(R.id.buttonContinuar);

        imageButtonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Leaving opens Clase12ActivityEntreno9 and shows the interstitial only when the monthly
        // flag is false. It then sets isCanceled so the paused timer cannot restart before this
        // activity finishes.
        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno9.class);
                startActivity(intent);

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {



                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {



                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {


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

        // Dismissing only closes the dialog; isPaused stays true, so the user resumes with the
        // continue button.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dialog.dismiss();
            }
        });



        dialog.show();


    }


}
}
