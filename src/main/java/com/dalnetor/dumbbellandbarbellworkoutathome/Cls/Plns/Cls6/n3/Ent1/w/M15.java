/*
 * Runs one timed exercise screen. It shows the exercise title, an animated GIF loaded from assets,
 * and a 40-second countdown with a progress bar, spoken cues and an end whistle. The countdown
 * starts in onCreate. Pausing sets isPaused, which makes the next tick cancel the timer while
 * timeRemaining keeps the last value; Play then builds a fresh timer from that value. The "voz"
 * and "pito" keys in default preferences switch voice and whistle. Subscription flags in the
 * MyPrfDB file decide whether the bottom banner loads and whether an interstitial is shown on
 * exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.Clase6Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.DialogInfoClases6Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {
    /**
     * Private preferences file holding the subscription flags, separate from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Identifier passed to the banner request as a test device.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * Countdown length in seconds. The progress maths divide by duration * 10, so it must not be
     * zero.
     */
    private int duration;


    private TTSManager ttsManager = null;

    /**
     * Both flags are only read inside onTick, so setting either one stops the running timer at its
     * next tick rather than at once. isCanceled is set by Back and the exit dialog, and isPaused
     * by Pause and by each action that leaves or covers the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; Play resumes from this value. It stays 0 until
     * the first tick.
     */
    private long timeRemaining = 0;
    /**
     * Holds the live timer so Play can cancel the previous one and onDestroy can stop it.
     */
    private CountDownTimer countDownTimer;


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }
    /**
     * Returns false when the flag was never stored, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemId, value);
        // commit writes synchronously, so the flag is stored before the method returns.
        editor.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // Info clase
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Freezes the animation and marks the countdown paused before opening the class info
        // dialog, so the timer stops on its next tick while the dialog is up.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno1 activity = new DialogInfoClases6Nivel3Entreno1(M15.this);
            }
        });


        // Título ejercicio
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        // Asset file name of the animation, also passed on to the detail screen.
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        TextView clasesTitulo = (TextView) findViewById(R.id.titulo);
        clasesTitulo.setText(ejercicioName);


        // Imagen ejercicio
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);


        // Imagen eje
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // Reads the whole asset into memory for the GIF view. If the file cannot be opened,
            // the exception is swallowed and the view stays empty while the rest of the screen
            // still works.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // Link a info ejercicio
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;

                // The detail screen receives these four extras under the keys titulo, desc, gif
                // and video.
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });


        // Imagen ejercicios
        ImageView ej15 = (ImageView) findViewById(R.id.ejer15);
        ej15.setImageResource(R.drawable.ic_tool_8);


        // Contador
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed duration of 40 seconds, parsed from text.
        String getDuration = ("40");
        duration = Integer.parseInt(getDuration);


        // Publicidad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the branch. When it is true the banner is hidden and the
        // inner checks hide it again; when it is false the banner is requested whatever the other
        // two flags hold.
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


        // Play
        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Iniciar la animación del GIF
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last tick's value. Cancelling the old timer first keeps two
                // timers from updating the same views.
                final long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds, rounded down: 39500 ms shows 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps time left to progress: millis / (40 * 10) gives 100 at 40000
                            // ms, 50 at 20000 ms and 0 near the end.
                            final int diff = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(diff);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice cues default to on when the key was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String comenzar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(comenzar);
                }
            }
        });

        // Pause
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener la animación del GIF
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // The timer is not cancelled here. It cancels itself on its next tick, and
                // timeRemaining keeps the last value for Play.
                isPaused = true;
            }
        });

        // Back
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer before the activity leaves.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String backEjer = getResources().getString(R.string.pausa);
                    String nameEjer = ejercicioName;

                    // The spoken text is the resource string followed directly by the exercise
                    // name.
                    ttsManager.initQueue(backEjer + nameEjer);
                }

                // Goes to P15 without a transition animation and finishes this screen so it is not
                // left on the back stack.
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Next
        ImageView right = (ImageView) findViewById(R.id.right);
        // No Next navigation is offered from this screen, so the button is hidden.
        right.setVisibility(View.GONE);


        // Exit
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);

        cerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it at once; the timer is then paused so it stops
                // on its next tick.
                DialogCerrarRutina activity = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ImageView share = (ImageView) findViewById(R.id.buttonShare);

        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        // Contador
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation flips the direction in which the bar fills on screen.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Iniciar TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds becomes 40000 ms with 100 ms ticks. This first timer starts as soon as the
        // screen is created.
        final long remaining = duration * 1000L;
        countDownTimer = new CountDownTimer(remaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    final int diff = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(diff);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();


        // Publicidad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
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
     * Restarts the animation each time the screen becomes visible, whether or not the countdown is
     * paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Iniciar la animación del GIF
        gifImageView.startAnimation();
    }

    /**
     * Stops the animation while the screen is hidden; the countdown is not touched here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Detener la animación del GIF
        gifImageView.stopAnimation();
    }

    /**
     * The system back key does not leave directly. Like the close button, it shows the exit dialog
     * and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina activity = new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero without being cancelled. It empties the bar, shows the end
     * text and stops the animation, then plays the whistle and speaks the end text if their
     * settings allow, both on by default.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String end = getResources().getString(R.string.end);
            ttsManager.initQueue(end);
        }
    }

    private void setUpBottomBanner(){
        AdView mAdView = (AdView) findViewById(R.id.av_bottom_banner);
        // The request carries the test device id defined above.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's lifecycle to the banner so it resumes and pauses with the
        // screen.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so no tick touches the views after the activity is gone.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Builds a fresh request each time. It is called once from onCreate and again after every
     * interstitial close.
     */
    private void requestNewInterstitial() {
        final String TEST_DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(TEST_DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


    // Window Dialog
    private class DialogCerrarRutina {
        /**
         * Constructing this object builds and shows the exit dialog; it keeps no state of its own.
         * Closing or resuming only dismisses it and leaves isPaused set, so the user presses Play
         * to continue.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button finish = (Button) dialog.findViewById(R.id.buttonSalir);
            Button reanudar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this task's activities, then the class overview screen
                    // is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno1.class));

                    // As with the banner, only the monthly flag matters. The interstitial is shown
                    // when that flag is false, and the inner checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the timer on its next tick in case the activity is still alive.
                    isCanceled = true;
                }
            });

            reanudar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
