/*
 * Runs one timed exercise screen. It loops a GIF from the app assets and counts down 40 seconds on
 * a number and a progress bar. When the count ends it can whistle and speak, depending on
 * settings, then opens M8. Pause, continue, info, share, close and back all work through two
 * shared flags, isPaused and isCanceled, which every timer tick checks, and continue rebuilds the
 * timer from timeRemaining. The onStop/onStart pair uses resumeOnStart to halt a running count and
 * restart it on return, while subscription flags in a private preference file decide whether ads
 * appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.Cl3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.DialogInfoClases3NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Fields written by the click listeners are read by the timer callbacks, so all coordination
 * happens through these fields rather than through direct calls to the timer.
 */
public class P8 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate and reused for every spoken cue: exercise names, the
     * pause word and the continue word.
     */
    private TTSManager ttsManager = null;
    /**
     * Any tick that finds either flag true cancels its own timer. isPaused alone can be cleared by
     * the continue button, while isCanceled marks leaving the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * Updated on every running tick, so it holds the milliseconds left at the last tick before a
     * pause and is the length the continue button restarts with.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was running, so a count the user paused stays paused after
     * the screen comes back.
     */
    private boolean resumeOnStart = false;

    /**
     * The default preference store holding the "pito" (whistle) and "voz" (voice) switches. Both
     * are read with a default of true, so a missing key leaves the sound on.
     */
    private SharedPreferences sharedPref;
    /**
     * Length of the count in seconds. Both the starting milliseconds and the progress scale derive
     * from it.
     */
    private int duration;

    /**
     * Spoken when moving back to M7, while ejercicioName is spoken on finishing or moving forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    public static final String DEVICE_ID="YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Separate from the default store above. This file holds the subscription flags read with
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Opens the same file as getPreferenceObject and returns a fresh editor on each call.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =   getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String pref_key) {
        return getPreferenceObject().getBoolean(pref_key, false);
    }

    /**
     * commit writes synchronously on the calling thread, and its boolean result is dropped here.
     */
    public void saveSubscribeItemValueToPref(String pref_key, boolean value) {
        getPreferenceEditObject().putBoolean(pref_key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so the layout always has the same shape.
        setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z44);

        ejercicioName = getResources().getString(R.string.z54);
        ejercicioDesc = getResources().getString(R.string.Desc_z54);
        // Asset file name that is loaded below and also passed to the detail screen.
        ejercicioGif = "z54.gif";
        ejercicioVideo = "8ZT4m47m0bU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole asset into memory because the GIF view takes raw bytes; the animation
        // starts only if the read succeeds.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_03);

        // Final locals that the anonymous info listener captures and puts into the intent extras.
        final String titulo0 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Opening the detail screen pauses the count. The next tick sees isPaused and
                // cancels, and the continue button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

        }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
            else
                setUpBottomBanner();

        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // The whistle and voice switches come from here, not from PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String ejercicio = "40";
        // The value is fixed at 40, so the count is 40 seconds.
        duration = Integer.parseInt(ejercicio);

        progressBar = findViewById(R.id.progressBar);
        // Rotated so the bar empties from the other side as progress falls toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The product is computed in int before widening, 40 * 1000 = 40000 ms here.
        long a = duration*1000;

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases3NoEquip(P8.this);
            }
        });


            
            // Ticks every 100 ms. Pausing is not done from outside: a tick that sees a flag set
            // calls cancel on this timer, so the display stays at its last value.
            countDownTimer = new CountDownTimer(a, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        // Integer division truncates, so 39950 ms shows as 39.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Scales the remaining time to a 0 to 100 range: 40000 / (40 * 10) = 100
                        // at the start, 20000 / 400 = 50 halfway, 0 at the end.
                        int calculate = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(calculate);
                        // Saved only while running, so a paused count keeps the value from the
                        // last tick.
                        timeRemaining = millisUntilFinished;
                    } else {
                        this.cancel();
                    }
                }

                @Override
                public void onFinish() {
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        String ejercicio = ejercicioName;
                        ttsManager.initQueue(ejercicio);
                    }
                    progressBar.setProgress(0);
                    // The screen reached when the count ends is M8, the same one the right arrow
                    // opens.
                    Intent intent = new Intent(P8.this, M8.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finishAffinity closes this activity and the ones below it in the task that
                    // share its affinity, so back cannot return to them.
                    finishAffinity();
                }
            }.start();
        


        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String sharingBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sharingBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));            }
        });

        // Continue button. It is also clicked by onStart to resume after the screen was hidden.
        final ImageView buttonRepeat2 = findViewById(R.id.continuar);
        buttonRepeat2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any old timer first so two timers never tick and write the same views at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last saved remaining time, for example 23400 ms, which shows
                // 23 and a progress of 23400 / 400 = 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int calculate = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(calculate);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer, this path follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();

            }
        });

        // Pause only sets the flag. The running timer cancels itself on its next tick, within
        // about 100 ms.
        final ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String parar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(parar);
                }
            }
        });

        final ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Setting isCanceled as well as isPaused means a tick that arrives during the
                // switch to M7 cancels the timer, and continue is no longer meant to apply.
                isPaused = true; isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }
                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same stop as the left arrow, but this one moves forward to M8 instead of back.
                isPaused = true; isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        
            // Built once per screen, and the listener loads a new ad after each one closes, so one
            // is ready for the next exit.
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            mInterstitialAd.isLoaded();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });
            
            // First load, so an ad may be ready by the time the exit dialog's leave button is
            // pressed.
            requestNewInterstitial();
            
        
    }


    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Cleared before the click so a later onStart does not resume a second time.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which also speaks the continue word if voice
            // is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is really running is stopped and marked for resuming. A count the user
        // had paused or left is ignored.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the exit dialog and pauses the count, and
        // resuming needs the continue button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Each call builds a new request and loads it into the same interstitial object.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
            mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Called only from onCreate when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {


        AdRequest adRequest_banner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        mBottomBanner.loadAd(adRequest_banner);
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
        // Guards against a null banner before passing the lifecycle call to it, as onPause and
        // onDestroy do.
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
     * Calling the constructor builds, wires and shows the dialog right away. Callers keep no
     * reference to it, and it reaches the activity's methods and fields through the enclosing
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back just dismisses the dialog, leaving the count
            // paused as its callers left it.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Both the close icon and the continue button only dismiss. The timer stays paused
            // until the continue button on the screen is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens Cl3Act, then dismisses the dialog and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Cl3Act.class));

                // The interstitial is shown only when the monthly flag is false, the same test
                // onCreate uses to decide the banner.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                }
                else
                    mInterstitialAd.show();

                    // Marks the count as left so any tick still pending cancels its timer before
                    // the activity finishes.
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
            // show is called last, after all three buttons have their listeners.
            dialog.show();
        }

    }

}
