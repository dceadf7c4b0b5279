/*
 * Runs one timed exercise step of a workout: it shows the exercise's title and animated GIF and
 * counts down from 30 seconds. When the countdown ends, or the right arrow is pressed, it moves on
 * to P15; the left arrow goes back to P7. Two flags, isPaused and isCanceled, are shared by every
 * button handler and lifecycle callback, and each timer tick checks them to stop itself. The last
 * tick stores timeRemaining, so Continue and onStart can rebuild the timer from that point. Ads (a
 * bottom banner and an interstitial) are shown only when the monthly subscription flag stored in
 * PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.Clase6Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.DialogInfoClases6Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each pause or cancel only sets flags, and the running CountDownTimer cancels itself on its next
 * 100 ms tick, so stopping takes effect with up to about 100 ms of delay.
 */
public class M7 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back actions, and by onStop; cleared only by the
     * Continue button.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the step (arrows, or the exit button in the close dialog), so onStop will
     * not arm the automatic resume.
     */
    private boolean isCanceled = false;
    private int duration;
    /**
     * Milliseconds left as of the last tick; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the timer was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private InterstitialAd   mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private com.google.android.gms.ads.AdView mBottomBanner;
    /**
     * Subscription flags live in this named preferences file, separate from the default
     * preferences read through sharedPref for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;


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
     * Returns false when the key has never been written, so a fresh install counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemID) {
        return getPreferenceObject().getBoolean(itemID, false);
    }
    /**
     * commit() writes synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String itemID, boolean value) {
        getPreferenceEditObject().putBoolean(itemID, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: the views, the ttsManager and the first timer are all assigned
        // before onCreate returns, which is before any click handler that uses them can run.
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is not kept; its constructor is expected to display itself.
                DialogInfoClases6Nivel3Entreno8 dialogCerrarRutina = new DialogInfoClases6Nivel3Entreno8(M7.this);
            }
        });


        // The exercise shown by this step and the name of the next one, which is spoken when
        // moving forward.
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // An IOException while reading the asset is swallowed, leaving the GIF view empty while
        // the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies are needed because the anonymous listener below captures them.
        final String tituloName = ejercicioName;
        final String tituloDesc = ejercicioDesc;
        final String tituloGif = ejercicioGif;
        final String tituloVideo = ejercicioVideo;

        ImageView icon7 = (ImageView) findViewById(R.id.ejer7);
        icon7.setImageResource(R.drawable.ic_tool_8);
        LinearLayout layout7 = (LinearLayout) findViewById(R.id.info);
        layout7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the same title, description, GIF file and video id;
                // the countdown stays paused when the user returns.
                Intent i = new Intent(M7.this, DetailActCls.class);
                i.putExtra("titulo", tituloName);
                i.putExtra("desc", tituloDesc);
                i.putExtra("gif", tituloGif);
                i.putExtra("video", tituloVideo);
                startActivity(i);
            }
        });

        // Icon slots 9 to 15 of the shared layout are not used by this step.
        ImageView icon9 = (ImageView) findViewById(R.id.ejer9);
        icon9.setVisibility(View.GONE);

        ImageView icon10 = (ImageView) findViewById(R.id.ejer10);
        icon10.setVisibility(View.GONE);

        ImageView icon11 = (ImageView) findViewById(R.id.ejer11);
        icon11.setVisibility(View.GONE);

        ImageView icon12 = (ImageView) findViewById(R.id.ejer12);
        icon12.setVisibility(View.GONE);

        ImageView icon13 = (ImageView) findViewById(R.id.ejer13);
        icon13.setVisibility(View.GONE);

        ImageView icon14 = (ImageView) findViewById(R.id.ejer14);
        icon14.setVisibility(View.GONE);

        ImageView icon15 = (ImageView) findViewById(R.id.ejer15);
        icon15.setVisibility(View.GONE);

        // Default preferences that hold the "voz" (voice) and "pito" (whistle) toggles, both
        // treated as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Step length in seconds. It is also the divisor used for the progress bar, so both depend
        // on this one value.
        String durationString = "30";
         duration = Integer.parseInt(durationString);

        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the other flags hold, and when it is false the banner is loaded.
        boolean ifSubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (ifSubscribed) {
            mBottomBanner.setVisibility(View.GONE);
            boolean bi = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(bi){
                mBottomBanner.setVisibility(View.GONE);
                boolean y = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(y){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restart the countdown from the last known position
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Stops any older timer first, so two timers never tick on the shared fields at
                // the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Rebuilds the countdown from the saved remaining time instead of the full
                // duration, so a pause at 12400 ms resumes at 12400 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Check if the timer is paused or cancelled before ticking
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        // Integer division truncates, so 12999 ms is shown as 12.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // Calculate the progress as a percentage of the total duration
                        int progress = (int) ((millisUntilFinished) / (duration * 10));
                        // With duration 30 the divisor is 300, so 30000 ms gives 100, 15000 ms
                        // gives 50 and 299 ms gives 0.
                        progressBar.setProgress(progress);

                        // Save the current state of the timer
                        timeRemaining = millisUntilFinished;
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speaks the continue announcement only when the voice setting is on.
                if (sharedPref.getBoolean("voz", true)){
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)){
                    String p = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(p);
                }
                // The flag is read by the timer's next tick, which then cancels itself;
                // timeRemaining keeps the value from the tick before.
                isPaused = true;
            }
        });

        ImageView buttonAnterior = (ImageView) findViewById(R.id.left);
        buttonAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // use a member variable to track the activity state
                isPaused = true;
                // Setting isCanceled as well as isPaused keeps onStop, which runs after finish(),
                // from arming resumeOnStart.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String bdEjercicioNombre = ejercicioName;
                    ttsManager.initQueue(pausa + bdEjercicioNombre);
                }

                // Goes back to P7 without an animation, then finishes this step so it is not left
                // on the back stack.
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonSiguiente = (ImageView) findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // use a member variable to track the activity state
                isPaused = true;
                // Same exit sequence as the left arrow, but the next exercise's name is spoken
                // instead of this one's.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String bdEjercicioNombre = ejercicioNext;
                    ttsManager.initQueue(pausa + bdEjercicioNombre);
                }

                // P15 is the same target that onCountdownFinish opens when the time runs out.
                Intent intent = new Intent(M7.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the close dialog pauses the countdown; choosing Continue in the dialog
                // only dismisses it, so the user must press the Continue button to resume.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M7.this);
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
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // The chooser title is a fixed English string, not a string resource.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // The text-to-speech engine is set up here, after the listeners that call it, which is
        // fine because no click can arrive before onCreate finishes.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed in int; at 30 this is 30000, far below overflow.
        long durationMilliseconds = duration * 1000;

        // The first countdown starts at once from the full 30000 ms, ticking every 100 ms.
        countDownTimer = new CountDownTimer(durationMilliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                // Check if the timer is paused or cancelled before ticking
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                textView.setText(String.valueOf(millisUntilFinished / 1000));

                // Calculate the progress as a percentage of the total duration
                int progress = (int) ((millisUntilFinished) / (duration * 10));
                progressBar.setProgress(progress);

                // Save the current state of the timer
                timeRemaining = millisUntilFinished;
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After the interstitial is closed, a new one is requested so an ad is loaded for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Starts loading the first interstitial so it can be ready when the close dialog's exit
        // button is used.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the animation; the timer stays paused unless resumeOnStart was armed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulates a press on Continue, which rebuilds the timer from timeRemaining and
            // speaks the continue prompt when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is auto-resumed; a step the user paused stays paused after
        // coming back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the step; it opens the same close dialog as the close button and pauses.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar, since the last tick may have left it above zero.
        progressBar.setProgress(0);

        // Plays the whistle when the "pito" setting is on or missing.
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)){
            String pausa = getResources().getString(R.string.pausa);
            String bdEjercicioNombre = ejercicioNext;
            ttsManager.initQueue(pausa + bdEjercicioNombre);
        }


        // Moves to the next step, P15, and finishes this one so back navigation skips it.
        Intent intent = new Intent(this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Loads the banner with a request that registers DEVICE_ID as a test device; both listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest1);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    /**
     * The banner lifecycle calls are guarded against null, though onCreate always assigns the
     * field.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A dialog that shows itself from its constructor; callers do not keep the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a tap outside or Back dismiss it, leaving the countdown
            // paused.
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
                public void onClick(View view) {
                    // finishAffinity closes every activity in this task before the workout
                    // overview screen is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno8.class));
                    // Only the monthly flag decides here: the interstitial is shown when it is
                    // false, and the inner checks have no effect on the result.
                    boolean ifSubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (ifSubscribed) {
                        boolean bi = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(bi){
                            boolean y = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        // Shows the interstitial that was requested in onCreate or reloaded after
                        // the last close.
                        mInterstitialAd.show();
                    }
                    // Marks the step as canceled so that onStop, which runs as the activity
                    // finishes, does not arm resumeOnStart.
                    isCanceled = true;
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
     * Used both at startup and after each close, so at most one interstitial load is requested at
     * a time.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
