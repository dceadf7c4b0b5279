/*
 * Runs one timed exercise of a workout. It loops an exercise GIF read from the app assets and
 * counts 35 seconds down on a text view and a progress bar, with optional spoken cues and a
 * whistle. The fields isPaused, isCanceled and timeRemaining connect the pieces: each timer tick
 * cancels itself once either flag is set, and otherwise records the time left so the continue
 * button can build a new timer from it. When the countdown ends, or the user skips back or
 * forward, the activity opens the matching pause screen and finishes. Subscription flags in a
 * private preferences file decide whether banner and interstitial ads are requested and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It is also the progress divisor: millis / (duration * 10) gives
     * 100 at the full 35000 ms and falls to 0 at the end.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Every control that interrupts the exercise sets this. A running timer checks it on its next
     * 100 ms tick and cancels itself, so nothing else has to hold a reference to stop the
     * countdown.
     */
    private boolean isPaused = false;
    /**
     * Marks the exercise as left for good by skipping or exiting. Like isPaused it stops the
     * timer, and onStop reads it so that no automatic resume is scheduled.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. The continue button starts its
     * replacement timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * onStop sets this only when it interrupted a running countdown, so that onStart knows to
     * restart it.
     */
    private boolean resumeOnStart = false;
    String ejercicioName ;
    String ejercicioDesc ;
    String ejercicioGif ;
    String ejercicioVideo ;

    /**
     * Label of the following exercise, spoken when moving forward either by skipping or by
     * finishing.
     */
    String ejercicioNext;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    /**
     * Private preferences file that holds the subscription booleans. It is separate from the
     * default preferences in sharedPref, which hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens PREF_FILE in mode 0 (private) on the application context each time it is called.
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
     * A key that was never saved reads as false, so an unknown product counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String ItemName) {
        boolean subsItemPresentOnPref = getPreferenceObject().getBoolean(ItemName, false);
        return subsItemPresentOnPref;
    }

    /**
     * commit writes synchronously and returns only after the value is stored, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String ItemName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(ItemName, value);
        editor.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // The exercise content is fixed for this screen: name and description come from string
        // resources, and the GIF is an asset file name.
        ejercicioName = getResources().getString(R.string.man_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_3);
        ejercicioGif = "man_m6_3.gif";
        ejercicioVideo = "OARzmxR_B08";

        ejercicioNext = getResources().getString(R.string.barra_m6_8);

        // imagen clases
        ImageView pic = findViewById(R.id.image);
        pic.setImageResource(R.drawable.clases_b_07);

        // titulo ejercicios
        TextView ejer1 = findViewById(R.id.titulo);
        ejer1.setText(ejercicioName);



        // gif

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into a byte array before the view gets it. If the asset cannot be
        // opened, the exception is caught and the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imageView = findViewById(R.id.ejer9);
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout menu_info = findViewById(R.id.info);
        menu_info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused before leaving means that onStop does not schedule an automatic
                // resume, so on return the user has to press continue.
                isPaused = true;

                Intent myIntent = new Intent(MainActivity9.this, DetailActCls.class);
                myIntent.putExtra("titulo", titu);
                myIntent.putExtra("desc", des);
                myIntent.putExtra("gif", gifName);
                myIntent.putExtra("video", videoId);
                MainActivity9.this.startActivity(myIntent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed length of 35 seconds. totalTime below becomes 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        // click info ejercicios
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown and the animation while the info dialog is open.
                isPaused = true;
                DialogInfoGiantSet mDialogInfo = new DialogInfoGiantSet(MainActivity9.this);
            }
        });

        // Suscripcion
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The monthly flag alone decides the branch. When it is false the banner ad is requested;
        // when it is true the banner is hidden, and the nested biyearly and yearly checks only
        // hide it again.
        boolean isSubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isSubscribed) {
            mBottomBanner.setVisibility(View.GONE);
            isSubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSubscribed) {
                mBottomBanner.setVisibility(View.GONE);
                isSubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubscribed) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // boton continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes from timeRemaining. The flags are cleared first so the new timer's ticks
                // are not cancelled at once, and any old timer is cancelled so two timers never
                // drive the same views. For example, pausing at 20400 ms restarts a 20400 ms timer
                // whose first tick shows 20 and sets progress 20400 / 350 = 58.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long currentTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(currentTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer division. For example, 34950 / 350 = 99, so the bar steps
                            // down roughly once every 350 ms.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Spoken cues are on unless the "voz" setting has been saved as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        // boton pausa
        ImageView opcionPause = findViewById(R.id.pausa);
        opcionPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag. The timer cancels itself on its next tick, and
                // timeRemaining keeps the last value it recorded for the continue button.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
                isPaused = true;
            }
        });

        // boton left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the running timer stops on its next tick
                // instead of reaching onCountdownFinish, which would open a second pause screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nameEjer = ejercicioName;
                    String mensaje = pausa + nameEjer;
                    ttsManager.initQueue(mensaje);
                }

                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                // Disables the transition animation; finish removes this exercise from the back
                // stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // boton right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward leads to the same screen as a finished countdown, Pause_10, and
                // announces the next exercise.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nameEjer = ejercicioNext;
                    String mensaje = pausa + nameEjer;
                    ttsManager.initQueue(mensaje);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // boton cruz
        ImageView cruz = findViewById(R.id.buttonClose);
        cruz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit confirmation and pauses the countdown while it is shown.
                DialogCerrarRutina mDialogCerrarRutina = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // boton compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);

        // The bar is rotated 180 degrees, so as progress falls it empties from the opposite side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        // Text-to-speech is initialised here, before the first timer starts and before any button
        // can be pressed.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity9.this);
        long totalTime = duration * 1000;

        // Ticks every 100 ms. The text shows whole seconds by integer division, so 34950 ms
        // displays 34.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Same tick logic as the timer the continue button builds. The two blocks must
                    // stay alike so that a resumed countdown looks the same as the first one.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // CARGA INTERSTICIAL ADS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF each time the activity becomes visible.
        gifImageView.startAnimation();

        // If onStop interrupted a running countdown, simulating a click on continue restarts it
        // from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only an uninterrupted countdown is marked for an automatic resume. A countdown the user
        // paused or cancelled stays stopped when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it shows the exit confirmation and pauses.
        DialogCerrarRutina mDialogCerrarRutina = new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called from onFinish of whichever timer is running. It empties the bar, plays the whistle if
     * "pito" is on (default true), announces the next exercise if "voz" is on, then moves to
     * Pause_10 and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nameEjer = ejercicioNext;
            String mensaje = pausa + nameEjer;
            ttsManager.initQueue(mensaje);
        }

        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device before the banner loads.
        final AdRequest adRequest = new AdRequest.Builder()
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
        super.onResume();
        // Forwards the activity lifecycle to the banner so that it pauses while the screen is in
        // the background and releases its resources on destroy.
        if (mBottomBanner != null)
            mBottomBanner.resume();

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
        if (mBottomBanner != null)
            mBottomBanner.destroy();

    }

    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    // ------------------DIALOG VOLVER ATRAS--------------------
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Back or a tap outside closes the dialog without changing any state, so the countdown
            // stays paused.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit opens the workout overview and shows the interstitial when the monthly flag is
            // false. It then sets isCanceled so that onStop schedules no resume, and closes the
            // dialog and this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno7.class));
                    // Interstitial add
                    boolean isSubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isSubscribed) {
                        isSubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isSubscribed) {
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

            // Continue only closes the dialog. The countdown stays paused until the on-screen
            // continue button is pressed.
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
