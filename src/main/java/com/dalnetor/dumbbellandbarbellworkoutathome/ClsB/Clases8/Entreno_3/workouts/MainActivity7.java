/*
 * Runs one timed exercise of a giant-set workout: it shows the exercise title and looping GIF,
 * counts down 35 seconds with a progress bar and numeric label, and then moves on to the next
 * pause screen. Control flows from button listeners and lifecycle callbacks into two shared flags,
 * isPaused and isCanceled, which every countdown tick checks before updating the UI or cancelling
 * itself. Resuming never restarts the old timer; the continue button builds a new one from
 * timeRemaining, the last value a running tick stored. Subscription flags in a private preference
 * file decide whether the bottom banner and the exit interstitial are used. Voice prompts and the
 * end whistle depend on the default preferences "voz" and "pito".
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.Clase8ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    //Gif
    private GifImageView gifImageView ;

    //Temporizador
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it sets the total milliseconds of the first timer and is also
     * the divisor that scales ticks to a 0–100 progress value.
     */
    private int duration;
    /**
     * Milliseconds left as of the last tick that ran while not paused or cancelled; the continue
     * button restarts from it, and it stays 0 until the first such tick.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes the timer
     * automatically only in that case.
     */
    private boolean resumeOnStart = false;
    private TextView textView;

    //Voz
    private TTSManager ttsManager = null;

    //Shared Pref Sonido
    private SharedPreferences sharedPref;

    //check if timer was paused
    private boolean isPaused = false;
    /**
     * Both timer variants check these two flags on every tick, and if either is true the running
     * timer cancels itself on that tick instead of updating the screen.
     */
    private boolean isCanceled = false;

    //Ejercicio
    String ejercicioName;
    String ejercicioDesc ;
    String ejercicioGif ;
    String ejercicioVideo ;
    String ejercicioNext;

    //Interstitial
    private InterstitialAd mInterstitialAd;

    /**
     * Private preference file that holds the subscription flags, keyed by item id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;


    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never saved, so a device with no stored purchase counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemID) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemID, false);
    }


    /**
     * commit writes synchronously, so a read right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String itemID, boolean isPurchased) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemID, isPurchased).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //Ejercicio
        ejercicioName = getResources().getString(R.string.man_m3_1);
        // The GIF value is an asset file name and the video value is an id passed to the detail
        // screen; ejercicioNext is the name spoken when leaving for Pause_8.
        ejercicioDesc= getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";
        ejercicioNext = getResources().getString(R.string.man_m3_7);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_08);

        //Name Ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif
        gifImageView = findViewById(R.id.gifImageView);
        // Loads the whole asset into memory for the GIF view; on IOException the view stays empty
        // and the rest of setup goes on.
        try {
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}


        //Si se toca 'info' el GIF se detiene y se abre el detalle de la rutina
        final String titleText = ejercicioName;
        // Final copies let the anonymous listener below read these values.
        final String descText = ejercicioDesc;
        final String gifFile = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set, so the timer cancels itself on its next tick; because
                // isPaused is already true, onStop will not set resumeOnStart, and on return the
                // countdown stays paused until continue is pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifFile);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });


        //Temporizador Sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Tiempo Ejercicio
        final String DURATION_IN_SECONDS = "35";//tiempo del ejercicio segundos
        // 35 seconds becomes 35 * 1000 = 35000 ms for the first timer.
        duration = Integer.parseInt(DURATION_IN_SECONDS);

        //Info detalle
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity7.this);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: when it is true the banner is hidden and the
        // biyearly and yearly reads just hide it again; when it is false the banner ad is loaded
        // whatever the other two flags hold.
        boolean isPurchased = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (!isPurchased == false) {
            mBottomBanner.setVisibility(View.GONE);
            isPurchased = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (!isPurchased == false) {
                mBottomBanner.setVisibility(View.GONE);
                isPurchased = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (!isPurchased == false) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the GIF and clears both flags before the new timer is built, so its
                // first tick is not cancelled straight away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a fresh timer from the last saved remaining time, after
                // cancelling the earlier timer.
                long duracion = timeRemaining;
                // Start countdowntimer
                if (countDownTimer != null) {
                    // Cancels any earlier timer so that two timers never tick at once and
                    // overwrite timeRemaining and the progress bar.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duracion, 100) {
                    @SuppressLint("SetTextI18n")
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + (millisUntilFinished / 1000));
                            // Example: with duration 35 the divisor is 350, so 35000 ms left gives
                            // 100, 17500 gives 50 and 349 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {
                            // A tick that arrives after a pause or cancel stops this timer;
                            // onFinish then does not run, so the screen only moves on when the
                            // user acts.
                            cancel();
                        }

                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                //Idioma Voz continuar
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    // This phrase is also spoken when onStart triggers an automatic resume through
                    // performClick.
                    ttsManager.initQueue(texto);
                }
            }
        });

        //Button Pause
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textoP = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoP);
                }
                // The timer keeps running until its next tick, at most about 100 ms later, sees
                // the flag and cancels; timeRemaining keeps the last value from a running tick.
                isPaused = true;


            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //setear como pausado y cancelado, cerrar esta clase/countdown y cargar pause
                isPaused = true;
                // Setting both flags makes any pending tick cancel the timer and keeps onStop from
                // arming an automatic resume as this activity finishes.
                isCanceled = true;
                //Idioma
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                // The left arrow goes to Pause_7 and finishes this activity, so Back from there
                // does not return to this exercise.
                Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts.MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //setear como pausado y cancelado, cerrar esta clase/countdown y cargar pause
                isPaused = true;
                isCanceled = true;
                //Idioma
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(toSpeak);
                }

                // The right arrow leads to Pause_8, the same screen the countdown reaches when it
                // finishes, and announces ejercicioNext.
                Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts.MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        //Dialogo cerrar rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only pauses the countdown; dismissing it does not resume, so the user
                // has to press continue.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        //Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the store link as plain text through the system chooser and pauses the
                // exercise while the other app is open.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                MainActivity7.this.startActivity(Intent.createChooser(i, "Share with"));

            }

        });

        //Temporizador
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so it visibly drains as the progress value
        // falls from 100 to 0.
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);
        // The TTS manager is created here, after the listeners above; they use it only when
        // clicked, which happens after onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // int arithmetic then widened to long: 35 * 1000 = 35000 ms, with a tick every 100 ms.
        final long millisInFuture = duration * 1000;
        final long countDownInterval = 100;
        // Start countdowntimer
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + (millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }

            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requesting a new ad when one is closed means a later show has a fresh ad to use.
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
        // The animation resumes here, and a countdown onStop paused resumes too. One the user
        // paused stays paused until the continue button starts a new timer.
        gifImageView.startAnimation();
        // Clears the flag first, then clicks continue, which clears the pause flags and starts a
        // new timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for automatic resume; one already paused
        // or cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back opens the close-routine dialog and pauses instead of finishing the activity.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Empties the bar, since the last tick can leave a small nonzero value.
        progressBar.setProgress(0);
        //Sonido final pito
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //Idioma
        if (sharedPref.getBoolean("voz", true)) {
            String toSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(toSpeak);
        }
        // Reaching zero leads to Pause_8, like the right arrow, and finishes this activity.
        startActivity(new Intent(this, Pause_8.class));
        overridePendingTransition( 0, 0);
        finish();
    }

    //Dialog cerrar Rutina
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog in the constructor; no reference is kept, and the buttons
         * act on the outer activity.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or an outside tap dismisses it and leaves the countdown paused.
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
                    // Returns to the workout overview before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno3.class));
                    boolean isPurchased = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (!isPurchased == false) {
                        isPurchased = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (!isPurchased == false) {
                            isPurchased = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is false; the
                        // biyearly and yearly reads do not change what happens.
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled so any tick still pending stops the timer
                    // before finish takes effect.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded lifecycle events even when it was hidden and never loaded; the
        // null check only guards lookup failure.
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

    /**
     * Called only when the monthly flag is false; it loads the banner with the test-device id
     * added, and both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest bottomBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomBannerRequest);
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
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a new request each time; it is called once from onCreate and again after every
     * interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequestInterstitial = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequestInterstitial);
    }
}
