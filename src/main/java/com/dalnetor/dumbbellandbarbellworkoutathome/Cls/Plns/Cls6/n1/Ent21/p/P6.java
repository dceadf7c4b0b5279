/*
 * Runs one timed exercise screen: it shows the exercise title, loops its GIF from the app assets
 * and counts down 25 seconds on a text view and a progress bar, then whistles, speaks and moves on
 * to M6. Pause, info, share, close and back all stop the GIF and set isPaused, and the running
 * timer checks that flag on each tick and cancels itself. Continue builds a fresh timer from
 * timeRemaining, so a pause and resume keeps the time already used. The left and right arrows jump
 * to M5 or M6 at once. A bottom banner and an interstitial load only when the monthly subscription
 * flag in the private preferences file is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.Clase6Nivel1Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.DialogInfoClases6Nivel1Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * Default app preferences holding the "pito" (whistle) and "voz" (voice) switches; each is
     * read at the moment a sound would play and counts as on when unset.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * Shared stop flags: every tick of the active timer reads both and cancels the timer when
     * either is true, and only the continue button clears them.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Last millisUntilFinished seen by a running tick; continue restarts from this value, so a
     * resume can lose up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, then cleared by onStart when
     * that countdown is resumed.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the countdown in seconds, used both for the timer length and as the divisor for
     * the progress value.
     */
    private int duration;

    private InterstitialAd mInterstitialAd;
    /**
     * Sent as a test device id with every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    ImageView ejer8, ejer9, ejer10 , ejer11, ejer12, ejer13, ejer14, ejer15;

    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo;

    /**
     * Private preferences file that holds the subscription flags, kept apart from the default
     * preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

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
     * Any id that was never saved reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemId) {
        return getPreferenceObject().getBoolean(subscribeItemId, false);
    }

    /**
     * commit writes to disk synchronously, so the calling thread waits until the write is done.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemId, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeItemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        // Fixed to portrait, so turning the device does not recreate the activity and restart the
        // countdown from full length.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            // Pausing here makes the next tick cancel the countdown; it resumes only through the
            // continue button.
            gifImageView.stopAnimation();
                isPaused = true;
            new DialogInfoClases6Nivel1Entreno21(P6.this);
            
            }
        });

        // Name spoken when the left arrow goes back to M5.
        ejercicio0Name = getResources().getString(R.string.z88);

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        // The eight slots from ejer8 to ejer15 are all hidden on this screen.
        ejer8 = findViewById(R.id.ejer8);
            ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
            ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
            ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
            ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
            ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
            ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
            ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
            ejer15.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory before handing it to the view; if the asset
            // can't be opened, the screen carries on without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces all its colors with the red tint.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

       ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous listener below can capture them for the detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P6.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is only loaded when the monthly subscription is not active
        boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(monthly){
            mBottomBanner.setVisibility(View.GONE);
            boolean biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(biyearly){
                mBottomBanner.setVisibility(View.GONE);
                boolean yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(yearly){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Separate from the PREF_FILE preferences that hold the subscription flags.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length of 25 seconds.
        duration = Integer.parseInt("25");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Turning the bar 180 degrees makes it drain from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Set up before the timer starts so that onFinish and the buttons can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 25 × 1000 = 25000 ms, ticking every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {

                // Cancelling from inside the tick means a pause takes effect within about 100 ms;
                // this tick does not update timeRemaining, so a resume starts from the previous
                // tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Maps the remaining time onto 0 to 100: the divisor is 10 × 25 = 250, so
                    // 25000 ms gives 100 and 12500 ms gives 50.
                    int progress = (int) (millisUntilFinished / (10 * duration));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicioSig = ejercicioName; 

                    ttsManager.initQueue(ejercicioSig);
                }

                progressBar.setProgress(0);

                // When time runs out, M6 opens without an animation, and finishAffinity removes
                // this activity and those below it in the task, so Back does not return here.
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Closing asks for confirmation first; the countdown stays paused while the dialog
                // is open and after it is dismissed.
                new DialogCerrarRutina(P6.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text link through the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sonido);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The time is copied and the old timer cancelled first, so two timers never tick
                // or finish together.
                long time = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the remaining time, but progress still divides by
                // the full duration, so the bar carries on from where it stopped: 12000 ms left
                // gives 12000 / 250 = 48.
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (10 * duration));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {

                            String ejercicioSig = ejercicioName;

                            ttsManager.initQueue(ejercicioSig);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }

                }.start();
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Sets only isPaused, so the next tick stops the timer and timeRemaining keeps the
                // point where it stopped.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sonido);
                }
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both flags stop the current timer on its next tick and keep onStop from
                // scheduling a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicioPrev = ejercicio0Name; 

                    ttsManager.initQueue(ejercicioPrev);
                }

                // Goes back to M5 and finishes only this activity, unlike the timeout path, which
                // clears the task.
                Intent intent = new Intent(P6.this, M5.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                P6.this.finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicioSig = ejercicioName; 

                    ttsManager.initQueue(ejercicioSig);
                }

                // Skips straight to M6 without waiting for the countdown.
                Intent intent = new Intent(P6.this, M6.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                P6.this.finish();
            }
        });

        // Each time the interstitial closes, a new one is requested, so a later show has an ad to
        // load.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First interstitial load, made at creation so one can be ready when the exit button is
        // pressed.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The GIF restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the resume also plays its voice cue and restarts
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended and marked for resume; a countdown the user paused
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always set by onCreate before the activity can stop.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit dialog instead of leaving, and pauses the countdown like the close
        // button.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building this object creates and shows the exit dialog; the close icon and Continuar only
     * dismiss it, leaving the countdown paused until the continue button is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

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
                    // Exiting clears this task and opens the plan screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno21.class));

                    // The interstitial is only shown when the monthly subscription is not active
                    boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(monthly){
                        boolean biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(biyearly){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as abandoned, so any tick still running cancels it and
                    // onStop does not schedule a resume.
                    isCanceled = true;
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
     * Builds a new request each time, always with DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice( DEVICE_ID )
                .build();
        mInterstitialAd.loadAd( adRequest );
    }

    /**
     * Called from onCreate only when the monthly flag is false; the listener's callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice( DEVICE_ID )
                .build();
        mBottomBanner.loadAd( adRequest );
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

        } );
    }


    /**
     * The null checks guard against lifecycle calls on a banner that was never found.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Resumes the banner along with the activity.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
