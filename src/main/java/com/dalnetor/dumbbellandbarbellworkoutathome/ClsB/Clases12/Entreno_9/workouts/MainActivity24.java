/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF from the assets and
 * a 35-second countdown that drives a text counter and a progress bar. The shared flags isPaused
 * and isCanceled are the only way to stop a running timer, because each tick checks them and
 * cancels itself. The continue button builds a new timer from timeRemaining, the value the last
 * tick saved. Voice cues and a whistle play depending on the "voz" and "pito" settings in the
 * default preferences. Subscription flags, kept in a separate private file, decide whether a
 * banner ad loads and whether an interstitial ad is shown on exit.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags. It is a different
     * store from the default preferences that hold "voz" and "pito".
     */
    final public static String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;

    /**
     * get preference obj
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. Each call looks the file up again instead of caching it.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * get preference editor obj
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * get subscription status
     */
    public boolean getSubscribeItemValueFromPref(String subscribeFlag) {
        // A flag that was never saved reads as false, so a user counts as unsubscribed until a
        // true value is stored under that key.
        return getPreferenceObject().getBoolean(subscribeFlag, false);
    }

    /**
     * save subscription status
     */
    public void saveSubscribeItemValueToPref(String subscribeFlag, boolean value) {
        // commit() writes synchronously and returns a success boolean, which is ignored here.
        getPreferenceEditObject().putBoolean(subscribeFlag, value).commit();
    }


    private InterstitialAd mInterstitialAd;

    private TextView textView;

    private ProgressBar progressBar;

    /**
     * Full exercise length in seconds. It stays fixed while paused and resumed, so progress is
     * always measured against the whole length.
     */
    private int duration;

    private TTSManager ttsManager = null;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran. The continue button restarts from this
     * value; it is 0 until the first tick stores something.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;


    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity and restarts the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
        ejercicioGif = "man_m8_1.gif";
        ejercicioVideo = "pepNEunDZx4";








        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_16);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream gifImageStream = null;
        try {
            // The GIF is read from the assets by file name and loaded into the view as a byte
            // array. If the asset cannot be read, the IOException is swallowed and the view simply
            // shows no animation.
            gifImageStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifImageStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }


        // These are final local copies, so the anonymous click listener below can capture them.
        final String titulo=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;



        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the workout first. The timer stops on its next
                // tick and stays stopped until the continue button is pressed.
                gifImageView.stopAnimation();

                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                isPaused = true;

                // The detail activity receives four string extras: titulo, desc, gif and video.
                Intent intent = new Intent(MainActivity24.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);


                startActivity(intent);
            }
        });


        ImageView imageViewImage = findViewById(R.id.ejer24);
        imageViewImage.setImageResource(R.drawable.ic_tool_8);








        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // This evaluates to 35 seconds, so the first timer runs for 35000 ms.
        duration = Integer.parseInt("35");


        ImageView buttonInfoExercicios = findViewById(R.id.buttonInfoClases);
        buttonInfoExercicios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The workout is paused before DialogInfoClase16 is constructed; the instance is
                // not kept.
                new DialogInfoClase16(MainActivity24.this);
            }
        });





        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner stays hidden whenever the monthly flag is true, whatever the biyearly and
        // yearly flags hold. Otherwise an ad request is sent.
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


        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming replaces the timer instead of restarting it. Both flags are cleared
                // first, so the new timer's ticks are not cancelled straight away.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Cancelling any previous timer keeps two timers from updating the same views at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));
                            // The divisor is duration × 10, so the result is a percentage of the
                            // full length. For example, with 35 s, 17500 ms left gives 17500 / 350
                            // = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice cues are on by default: "voz" reads true until a false value is stored.
                // ttsManager is assigned later in onCreate, and that always happens before any
                // click can run.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter;
                    weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);

                }
            }

        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();


                if (sharedPref.getBoolean("voz", true)) {
                    String pausa;
                    pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // Pausing only sets the flag. The running timer cancels itself on its next tick,
                // and the counter keeps the last value it showed.
                isPaused = true;
            }

        });


        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the current timer on its next tick before this screen
                // finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa1;
                    String pausa2;
                    pausa1 = getResources().getString(R.string.pausa);
                    pausa2 = ejercicioName;
                    // The spoken text is the pause string joined directly to the exercise name.
                    ttsManager.initQueue(pausa1 + pausa2);
                }


                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intent);

                // Passing 0 and 0 turns off the transition animation, so the pause screen replaces
                // this one without any visible change.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        // This screen has no next-exercise step, so the right arrow is hidden.
        buttonRight.setVisibility(View.GONE);





        ImageView buttonCerrar=findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing shows the confirmation dialog and pauses the workout. If the dialog is
                // dismissed, the timer stays paused until continue is pressed.
                new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused = true;


            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Builds an ACTION_SEND plain-text intent with a fixed store link and lets the
                // user pick the target app from a chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink from the other side as the remaining
        // percentage falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // ttsManager is created here, after the listeners that use it are registered. Clicks can
        // only arrive after onCreate returns, so it is always ready by then.
        ttsManager.init(this);


        // duration is an int, so duration * 1000 is computed in int arithmetic before it is
        // widened to long: 35 × 1000 = 35000.
        long totalTime = duration * 1000; // convert to milliseconds
        countDownTimer = new CountDownTimer(totalTime, 100) { // update every 100ms
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause stops the timer when its next tick sees the flag, so it takes effect
                // within one 100 ms interval and the display freezes on the last value shown.
                if (isPaused || isCanceled) {
                    cancel(); // stop the timer if it's paused or canceled
                } else {
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // save the remaining time
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After an interstitial closes, a new one is requested right away, so another ad can load
        // before the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Preloads the first interstitial, so it can be ready when the exit button in the dialog
        // is pressed.
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the activity becomes visible, whether or not the countdown
        // is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    /**
     * A confirmation dialog for leaving the workout. The constructor builds the dialog, wires its
     * buttons and shows it; the object itself is not kept by its callers.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets the back key or a touch outside dismiss the dialog. Like the
            // close and continue buttons, that leaves the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Exiting opens Clase12ActivityEntreno9, may show an interstitial, sets
                    // isCanceled so any pending tick stops the timer, then closes the dialog and
                    // this activity.
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno9.class);

                    startActivity(intent);

                    // The interstitial is shown only when the monthly flag is false. The biyearly
                    // and yearly lookups inside do not affect whether it is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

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
     * The back key does not leave the screen directly. It pauses the workout and asks for
     * confirmation through the same dialog as the close button.
     */
    @Override
    public void onBackPressed() {


        new DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    private void onCountdownFinish() {
        // The bar and text are set here because the last tick may have left a small non-zero value
        // on screen.
        progressBar.setProgress(0);
        textView.setText(R.string.end); // change the text
        gifImageView.stopAnimation();

        // The whistle plays by default; "pito" reads true until a false value is stored.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String ende;
            ende = getResources().getString(R.string.end);
            ttsManager.initQueue(ende);
        }

    }


    /**
     * Both ad requests use this ID to mark a test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    private void requestNewInterstitial() {
        AdRequest adRequest3 = new AdRequest.Builder()
                // Add a test device to show Test Ads
                .addTestDevice(DEVICE_ID)
                .build();
        // Loading only fetches the ad. It appears only when show() is called in the exit dialog.
        mInterstitialAd.loadAd(adRequest3);
    }

    private AdView mBottomBanner;

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events on the banner cause no
        // action.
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
        // The banner receives the activity's resume and pause events. The null checks cover a
        // layout with no view under that ID.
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
        // Cancelling here keeps a running timer from touching the views or speaking after the
        // activity is gone. countDownTimer is always set by then, because onCreate starts one.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }




}
