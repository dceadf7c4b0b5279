/*
 * Runs one timed exercise screen of a workout. It loads the exercise's animated GIF from assets,
 * counts down a fixed 35 seconds on a progress bar and text, and can announce steps by speech and
 * a whistle depending on default preferences. Pausing and leaving set the shared
 * isPaused/isCanceled flags, which the running CountDownTimer checks on every tick to stop itself.
 * The continue button starts a new timer from timeRemaining. Ads are shown only when none of the
 * three subscription flags in PREF_FILE is set. When the countdown ends or the right arrow is
 * tapped, the user moves on to the Pause_2 screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.Clase11ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for one exercise step. Timer state is kept in fields so that the pause, resume and
 * lifecycle callbacks all act on the same countdown.
 */
public class MainActivity1 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Banner ad view, loaded only for users without a subscription; its lifecycle is forwarded in
     * onResume, onPause and onDestroy.
     */
    private AdView mBottomBanner;

    /**
     * Preferences file holding the subscription flags, kept apart from the default preferences
     * used for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a new install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously before returning, unlike apply().
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Assigned near the end of onCreate, before any click handler can run.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by every pause, dialog, info and share action; a running timer sees it on its next tick
     * and cancels itself.
     */
    private boolean isPaused;
    /**
     * Marks the step as abandoned, so onStop will not schedule an automatic resume.
     */
    private boolean isCanceled;
    /**
     * Milliseconds left, updated on each tick; the continue button restarts the countdown from
     * this value.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart then clears it and resumes.
     */
    private boolean resumeOnStart = false;

    /**
     * Default preferences, read for "voz" (speech) and "pito" (whistle); both default to true when
     * unset.
     */
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Currently the same string as the exercise name, spoken after the pause phrase when moving
     * on.
     */
    String ejercicioNext;

    private GifImageView gifImageView;
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isPaused = false;
        isCanceled = false;
        timeRemaining = 0;


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Fixed exercise data for this step: title and description from resources, the GIF asset
        // name and a video id passed on to the detail screen.
        ejercicioName       = getResources().getString(R.string.man_m3_1);
        ejercicioDesc       = getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif        = "man_m3_1.gif";
        ejercicioVideo      = "HApp2x3oACg";
        ejercicioNext       = getResources().getString(R.string.man_m3_1);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        TextView textViewTitle = findViewById(R.id.titulo);
        textViewTitle.setText(ejercicioName);

        gifImageView    = findViewById(R.id.gifImageView);

        //Load from Assets
        try {
            // Reads the whole asset into memory for GifImageView. If the file cannot be opened or
            // read, the IOException is swallowed and the view stays without animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Local copies are captured by the info listener, so it sends the values these fields held
        // during onCreate.
        String titleEx  = ejercicioName;
        String DescEx   = ejercicioDesc;
        String GifEx    = ejercicioGif;
        String VideoEx  = ejercicioVideo;

        ImageView imagen = findViewById(R.id.ejer1);
        imagen.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown before the detail screen opens; onStop
                // will not schedule a resume because isPaused is already true.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", titleEx);
                intent.putExtra("desc", DescEx);
                intent.putExtra("gif", GifEx);
                intent.putExtra("video", VideoEx);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds, used for the timer length and the progress scale.
        duration = Integer.parseInt("35");

        ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself when constructed; the reference is not used again.
                DialogInfoWeider dialogInfoWeider = new DialogInfoWeider(MainActivity1.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; only when all are false is an
        // ad requested.
        if ( getSubscribeItemValueFromPref( SubsActivity.monthlyId) == true ) {
            mBottomBanner.setVisibility(View.GONE);
        } else  if ( getSubscribeItemValueFromPref( SubsActivity.biyearlyId) == true ) {
            mBottomBanner.setVisibility(View.GONE);
        } else  if ( getSubscribeItemValueFromPref( SubsActivity.yearlyId) == true ) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume from where the previous countdown stopped
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms. The same tick logic as the first timer applies: stop on
                // pause or cancel, otherwise show whole seconds, set progress and store the
                // remaining time.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millis) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millis / 1000));
                            // Scales to 0–100 percent: for 35 s the divisor is 350, so 17500 ms
                            // left gives 50.
                            progressBar.setProgress((int) (millis / (duration * 10)));
                            timeRemaining = millis;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Speech on resume is announced only when the "voz" setting is on; the timer has
                // already restarted either way.
                boolean vozz = sharedPref.getBoolean("voz", true);

                if (vozz) {

                    String sn_weiter = getResources().getString(R.string.sn_weiter);

                    String textToSpeak = sn_weiter;

                    ttsManager.initQueue(textToSpeak);

                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                boolean vozz = sharedPref.getBoolean("voz", true);

                if (vozz) {

                    String sn_pause = getResources().getString(R.string.sn_pause);
                    String textToSpeak = sn_pause;

                    ttsManager.initQueue(textToSpeak);

                }
                // The flag is set last, so the timer stops on its next tick, up to 100 ms later.
                isPaused = true;
            }
        });

        ImageView iznq = findViewById(R.id.left);
        iznq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks whether to quit. isCanceled is set as well, so closing the dialog leaves
                // the countdown stopped until continue is tapped.
                DialogCerrarRutina dialogoCerrar = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView der = findViewById(R.id.right);
        der.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the timer before moving to the next step; unlike onCountdownFinish, this
                // activity is not finished here.
                isPaused = true;
                isCanceled = true;

                boolean vozz = sharedPref.getBoolean("voz", true);

                if (vozz) {

                    String sn_pause = getResources().getString(R.string.pausa);
                    String Next     = ejercicioNext;

                    // The pause phrase and the next exercise name are joined with no separator.
                    String textToSpeak = sn_pause + Next;

                    ttsManager.initQueue(textToSpeak);

                }

                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                // Passing 0,0 removes the transition animation.
                overridePendingTransition(0,0);

            }
        });

        ImageView cerrar = (ImageView)findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dialogoCerrar = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent,"Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the filled part is drawn from the opposite end as the percentage
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, computed as int and then widened to long.
        long durationMillis = duration * 1000;

        // Initial countdown, started at once when the screen is created.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millis) {
                if(isPaused || isCanceled ) {
                    cancel();
                }
                else {
                    textView.setText(String.valueOf(millis / 1000));
                    progressBar.setProgress((int) (millis / (duration * 10)));
                    timeRemaining = millis;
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
                // Loads a fresh ad after each close, so a later show() has one ready.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the screen, even when the countdown is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler: a new timer from timeRemaining, plus the voice prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is stopped and marked for resume; one that
        // was already paused stays paused when the user returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back does not leave directly: it pauses and shows the quit dialog.
        DialogCerrarRutina dialogoCerrar = new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish(){
        // Clears the bar, because the last tick can fire with up to 100 ms still left.
        progressBar.setProgress(0);

        boolean pito = sharedPref.getBoolean("pito", true);

        if (pito){
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean vozz = sharedPref.getBoolean("voz", true);

        if(vozz){

            String sn_pause = getResources().getString(R.string.pausa);
            String Next     = ejercicioNext;

            String textToSpeak = sn_pause + Next;

            ttsManager.initQueue(textToSpeak);

        }

        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing removes this step from the back stack, so back from Pause_2 does not return to
        // it.
        finish();

    }

    private void setUpBottomBanner() {
        // Crear ad request
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Cargar adview con el ad request del anuncio
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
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

    /**
     * Used for the first load in onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Quit-confirmation dialog; the constructor builds, wires and shows it, so creating an
     * instance is enough.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close icon and leaves
            // the timer stopped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar    = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir        = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar    = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Returns to the workout list before this activity finishes.
                    Intent createIntent = new Intent(getApplicationContext(), Clase11ActivityEntreno4.class);
                    startActivity(createIntent);

                    // The interstitial is shown only when all three subscription flags are false,
                    // the same test as for the banner.
                    if ( getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true ) {
                    } else  if ( getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true ) {
                    } else  if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the step canceled so onStop, which runs after finish(), does not
                    // schedule a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog; the countdown stays paused until the continue button is
            // tapped.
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
