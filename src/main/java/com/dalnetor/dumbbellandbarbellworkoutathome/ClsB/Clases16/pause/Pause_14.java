/*
 * Runs a 60-second rest countdown before an exercise, showing its title and an animated GIF read
 * from assets, then opens the next exercise screen when the count ends. A CountDownTimer updates a
 * text view and a progress bar every 100 ms. Pausing only sets flags, so the running timer cancels
 * itself on its next tick, and the continue button starts a fresh timer from the last remainder
 * kept in timeRemaining. onStop and onStart reuse that pause and continue path so the count
 * survives the screen going to the background. Subscription flags in a private preferences file
 * decide whether the banner and interstitial ads appear, and a close dialog lets the user leave
 * the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.ClaseB_16Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Timer callbacks, click listeners and lifecycle methods coordinate only through the isPaused,
 * isCanceled, timeRemaining and resumeOnStart fields.
 */
@SuppressWarnings("ALL")
public class Pause_14 extends AppCompatActivity {

    /**
     * Holds the subscription booleans keyed by the SubsActivity ids. It is separate from the
     * default preferences in sharedPref, which hold the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a user with no saved purchase counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String selected_item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(selected_item, false);
    }

    /**
     * commit writes to disk synchronously before returning, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String selected_item, boolean selected_item_value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(selected_item, selected_item_value).commit();
    }

    /**
     * ejercicio0Name is spoken when stepping back and ejercicioName when moving forward or
     * finishing; here both hold the same string resource.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

    private TTSManager ttsManager = null;
    /**
     * Once true, the next tick of the current timer cancels it. Only the continue button clears
     * it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen, so a timer still ticking stops instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button restarts
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running count, so onStart can resume it.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; also the divisor base for the progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicio0Name = getResources().getString(R.string.man_m3_6);
        ejercicioName = getResources().getString(R.string.man_m3_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_6);
        ejercicioGif = "man_m3_6.gif";
        ejercicioVideo = "L47_4VQyXho";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory for the view. If the asset cannot be opened, the view
        // stays empty and the rest of setup still runs.
        try {
            InputStream inputStream;
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils .toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer14);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_16);

        // Final copies so the anonymous click listener can capture them.
        final String tituloInfo = ejercicioName;
        final String descInfo = ejercicioDesc;
        final String gifInfo = ejercicioGif;
        final String videoInfo = ejercicioVideo;

        LinearLayout btnInfo = findViewById(R.id.info);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused before leaving means onStop will not set resumeOnStart, so on
                // return the timer stays stopped until continuar is tapped.
                isPaused = true;
                Intent intent = new Intent(Pause_14.this, DetailActCls.class);
                intent.putExtra("titulo", tituloInfo);
                intent.putExtra("desc", descInfo);
                intent.putExtra("gif", gifInfo);
                intent.putExtra("video", videoInfo);
                startActivity(intent);
            }
        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_14.this);

        // Gives 60 seconds, so milisegundos below is 60 * 1000 = 60000, which fits in an int.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it flipped, so it drains from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_14.this);

        final long milisegundos = duration * 1000;

        ImageView clases = (ImageView) findViewById(R.id.buttonInfoClases);
        clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog builds and shows itself in its constructor, so the instance is not
                // kept.
                DialogInfoClase16 dialogInfoClase16 = new DialogInfoClase16(Pause_14.this);
            }
        });

        // Ticks every 100 ms. Ticks only read the flags, so pausing never blocks this callback.
        countDownTimer = new CountDownTimer(milisegundos, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The first tick after a pause or cancel flag is set calls cancel() on this timer,
                // and timeRemaining keeps the value from the previous running tick.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                   // Scales milliseconds to progress by dividing by duration * 10 = 600: 60000 ms
                   // gives 100, 30000 gives 50, and below 600 ms it gives 0.
                   int hoursLeft = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(hoursLeft);
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both the "pito" and "voz" settings default to on when never stored.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this  , MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so going back from the next exercise does not land here.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken cue plays before the timer restarts, and only when voice is enabled.
                if (sharedPref.getBoolean("voz",true)) {
                    String sigui = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sigui);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A new timer is started from the saved remainder, after cancelling the previous
                // one.
                final long milisegundos = timeRemaining;
                // Without this cancel, an earlier timer still running would tick into the same
                // views alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: a remainder of 42300 ms shows 42 and progress 42300 / 600 = 70,
                // continuing from where the pause stopped the count.
                countDownTimer = new CountDownTimer(milisegundos, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Uses the same divisor as the first timer because duration is
                            // unchanged, so progress continues smoothly across restarts.
                            int left = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(left);
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejer = ejercicioName;
                            ttsManager.initQueue(ejer);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this  , MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer stops itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so any timer still alive cancels on its next tick. Only
                // finish() is used here, so the activities below stay in the task.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                // Opens the previous exercise screen.
                Intent intent = new Intent(Pause_14.this  , MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                // Skips the rest of the pause and opens the next exercise screen at once.
                Intent intent = new Intent(Pause_14.this  , MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is loaded up front so it is ready when the user leaves through the
        // close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            // Loads a new ad after each one closes, so a later show has an ad available.
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF, which onStop stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler to restart the timer from timeRemaining,
            // including its spoken cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is marked for resume. If the user had already paused, the screen
        // comes back still paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so Back never closes the screen directly. It pauses the count and asks
     * through the close dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Each request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The ad is requested before the listener is attached, and both listener callbacks are
        // empty.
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
        // The banner stays null-safe here even though onCreate always assigns it.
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

    /**
     * The constructor builds, wires and shows the dialog, so callers only need to create an
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside the dialog or pressing Back dismisses it. As with the
            // close icon and continue button, the count stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar =(Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The class screen is started before finish() closes this one, so the user
                    // lands there.
                    startActivity(new Intent(getApplicationContext(), ClaseB_16Activity.class));
                    // Subscribers see no interstitial ad
                    if (!(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            || getSubscribeItemValueFromPref(SubsActivity.yearlyId))) {
                        // The ad is shown only for non-subscribers. If no ad has loaded yet,
                        // nothing is displayed and the exit still proceeds.
                        mInterstitialAd.show();
                    }
                    // Stops any timer that is still alive before the activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown stays paused until the screen's own
                    // continue button is tapped.
                    dialog.dismiss();

                }
            });


            dialog.show();
        }


    }
}
