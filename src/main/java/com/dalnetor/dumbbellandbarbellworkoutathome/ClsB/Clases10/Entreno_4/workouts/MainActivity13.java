/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise's title and looping
 * GIF, counts down from 35 seconds on a progress bar, and then moves on to the next pause screen.
 * The countdown callbacks, the pause/continue buttons and the lifecycle methods all share the
 * flags isPaused, isCanceled and resumeOnStart and the last tick value timeRemaining; any running
 * timer stops itself on its next tick once either flag is set. Continue starts a fresh timer from
 * timeRemaining. Spoken cues through TTSManager and a whistle depend on the "voz" and "pito"
 * default preferences, while subscription flags in a separate preference file decide whether
 * banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.Clase10ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds the current exercise's texts and asset names in package-private fields so the click
 * listeners can read them. The two private preference helpers read the "MyPrfDB" file, which
 * stores the subscription flags, not the default preferences used for voice and whistle settings.
 */
public class MainActivity13 extends AppCompatActivity {
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    /**
     * Mode 0 opens the file as private to the app; a new lookup is made on each call rather than
     * caching the object.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Get the boolean value from Shared preference
     *
     */
    public boolean getSubscribeItemValueFromPref(String pref_key) {
        // Returns false for a key that was never saved, so a user with no stored subscription is
        // treated as unsubscribed and sees ads.
        return getPreferenceObject().getBoolean(pref_key, false);
    }
    /**
     * Set the boolean value to Shared preference
     *
     */
    public void saveSubscribeItemValueToPref(String pref_key, boolean pref_value) {
        // commit() writes synchronously and blocks until the value is stored on disk.
        getPreferenceEditObject().putBoolean(pref_key, pref_value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked so a rotation does not recreate the activity and restart the
        // countdown from its full length.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        /////// PONER DEL DIA ////////
        ejercicioName = getResources().getString(R.string.barra_m3_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_12);
        ejercicioGif = "barra_m3_12.gif";
        ejercicioVideo = "mIqi3sd2oDY";
        ejercicioNext = getResources().getString(R.string.barra_m3_12);
        /////////////////////////////

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_03);
        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read whole into memory from the assets folder; if the asset can't be opened
        // or read, the IOException is ignored and the view stays without an animation.
        InputStream gifStream = null;
        try {
            gifStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gifStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies are taken so the anonymous listener below can capture the values that were
        // current when the screen was built.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        ImageView iconImg_08 = (ImageView) findViewById(R.id.ejer13);
        iconImg_08.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the running timer cancels itself on its next
        // tick; the detail activity receives the title, description, GIF asset name and video id
        // under the keys "titulo", "desc", "gif" and "video".
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The exercise length is 35 seconds; the progress formula in both onTick methods depends
        // on this value staying in seconds.
        duration = Integer.parseInt("35");

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog instance is not kept; the animation is stopped and the pause flag set
                // alongside it.
                DialogInfoWeider dialogo = new DialogInfoWeider(MainActivity13.this);


            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is set; the nested checks of the biyearly
        // and yearly flags only set the same visibility again. Without the monthly flag the banner
        // is loaded, whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //Disable View
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //Disable View
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //Disable View
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue clears both flags first, because a timer whose onTick sees either flag
                // set cancels itself immediately.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeToFinish = timeRemaining;
                if (countDownTimer != null) {
                    // Any earlier timer is cancelled before a new one is made, so two timers never
                    // write to the text and progress bar at once.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToFinish, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms left gives 100 and
                            // 17500 ms gives 50; the bar shows the share of time still left, and
                            // it is rotated 180 degrees so it empties from the other side.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // timeRemaining only moves forward on ticks that run while unpaused,
                            // so after a pause it holds the value of the last shown tick and
                            // Continue resumes from there.
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            // Detener el conteo regresivo si se pausó o se canceló
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // Spoken cues are on unless the "voz" preference has been set to false.
                    ttsManager.initQueue(text);
                }
            }
        });
        
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView buttonleft = (ImageView) findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well as isPaused keeps onStop from marking the timer for a
                // restart while this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String texto = ejercicioName;
                    ttsManager.initQueue(text + texto);
                }
                // The previous control leads to Pause_13, while the next control, and the end of
                // the countdown, both lead to Pause_14.
                Intent intent =  new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // overridePendingTransition(0,0) suppresses the animation between screens, and
                // finish() removes this screen from the back stack so going back does not return
                // to a stopped exercise.
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    // The announcement joins the "pausa" string with ejercicioNext directly, with
                    // no separator added here.
                    String texto = ejercicioNext;
                    ttsManager.initQueue(text + texto);
                }
                Intent intent =  new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button and the back key both open the same confirmation dialog and
                // pause the countdown while it is open.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The shared text is the app's store page address, sent as plain text through the
                // system chooser.
                String message = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(share, "Share with"));
        }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar makes it drain from the other side while the progress value counts down
        // from 100 toward 0.
        progressBar.setRotation(180); // Establecer rotación de 180 grados
        textView = (TextView) findViewById(R.id.timer);

        // create TTSManager
        ttsManager = new TTSManager();
        // The TTS manager is created before the first timer starts and before any button can be
        // pressed, since several listeners call initQueue on it.
        ttsManager.init(this);

        // 35 seconds becomes 35000 ms; the timer ticks every 100 ms, so the seconds label shows
        // whole seconds left, rounded down.
        final long timeToFinish = duration * 1000; // Convertir a milisegundos
        countDownTimer = new CountDownTimer(timeToFinish, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                } else {
                    // Detener el conteo regresivo si se pausó o se canceló
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Create the interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));


        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed a new one is requested, so a loaded ad is ready for
        // the next exit through the close dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        ////// ADD //////
        requestNewInterstitial();
        //////////////
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate; resumeOnStart is false then, so only the
        // animation restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Restarting goes through the Continue button's listener, so the timer is rebuilt from
            // timeRemaining in the same way as a manual resume, including the spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running when the screen left view is marked for automatic
        // resume; a timer already paused by the user stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogo = new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from whichever timer reaches the end; the bar is emptied, the whistle plays if "pito"
     * is not set to false, the next exercise is announced, and the flow always continues to
     * Pause_14.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String texto = ejercicioNext;
            ttsManager.initQueue(text + texto);
        }
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * The banner request adds the DEVICE_ID constant as a test device; the listener's callbacks
     * are empty, so loading has no further effect on this screen.
     */
    private void setUpBottomBanner() {
        // ***** Start: BOTTOM BANNER ***** //
        AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBottom);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
        // ***** End: BOTTOM BANNER ***** //
    }

    @Override
    public void onResume() {
        super.onResume();

        // mBottomBanner is found in onCreate, so it is set here unless the layout lacks the view;
        // pause, resume and destroy are forwarded so the ad view follows the activity lifecycle.
        if(mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; the outer activity
     * keeps no reference to it. Its three buttons close the dialog, leave the workout, or
     * continue, and continuing only dismisses the dialog, leaving the countdown paused until
     * Continue is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {


            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Leaving opens the workout list screen. The interstitial is shown only when
                    // the monthly flag is not set; with the monthly flag set, the nested checks do
                    // nothing.
                    Intent intent =  new Intent(getApplicationContext(), Clase10ActivityEntreno4.class);
                    startActivity(intent);
                        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                                }
                            }
                        }else{
                            mInterstitialAd.show();

                        }
                    // isCanceled is set before finish() so any timer still scheduled stops on its
                    // next tick and onStop does not mark it for a restart.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            dialog.show();


        }
    }


    /**
     * Each request reuses the same test device setting as the banner; requests are made once at
     * creation and again after every closed interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
