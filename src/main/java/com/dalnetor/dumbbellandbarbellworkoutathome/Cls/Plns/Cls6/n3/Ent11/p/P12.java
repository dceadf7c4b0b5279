/*
 * Runs one timed exercise screen that shows an asset GIF, counts down 40 seconds on a text view
 * and a progress bar, and then whistles, speaks the exercise name and opens M12. The listeners
 * share the flags isPaused and isCanceled with the running timer, and the timer reads those flags
 * on each tick to stop itself. Continuing builds a new timer from the stored timeRemaining, and
 * onStop/onStart use resumeOnStart to pause and resume around the screen going out of view. Banner
 * and interstitial ads run only when no subscription flag is set in the "MyPrfDB" preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.Clase6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.DialogInfoClases6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity {

    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (voice) switches, both
     * treated as on when absent.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds; it also scales the progress bar value in every tick.
     */
    private int duration;

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Exercise texts, asset name and video id, set once in onCreate and read later by listeners
     * and timer callbacks.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * A true value makes the next tick of whichever timer is running cancel it, so setting this
     * flag is how every button pauses the countdown.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another screen, so a timer left running stops on its next tick
     * instead of reaching onFinish and starting a second activity.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished a tick saw, kept so that continue can start a new timer from where
     * the old one stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes it; a pause chosen by the
     * user survives leaving and returning.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno11(P12.this);

            }
        });

        // ejercicio0Name is spoken when going back to M11, and ejercicioName when this exercise
        // finishes or is skipped.
        ejercicio0Name = getResources().getString(R.string.z74);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try{
            // Obtenemos el GIF con getAssets(), usamos IOutils para leer los byte[] (bytes) y después pasárselo al GifImageView.
            InputStream gifInputStream = getAssets().open(ejercicioGif);
            // The whole GIF is read into memory because GifImageView takes raw bytes, not a
            // stream.
            byte[] bytes = IOUtils.toByteArray(gifInputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch(IOException e){

        }

        ImageView ejercicio = findViewById(R.id.ejer12);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints every non-transparent pixel of the icon with the red colour, so this icon
        // stands out from the others in the strip.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout buttonDesc = findViewById(R.id.info);
        buttonDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Stops the countdown as well: the next tick sees the flag and cancels the timer.
                isPaused = true;

                Intent intent = new Intent(P12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner; only when none is set is an ad
        // loaded into it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }else {
                    setUpBottomBanner();
                }
            }
        }

        TextView texto = findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds gives a 40000 ms timer.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Half-turn rotation flips the bar, so it drains from the opposite end as the value falls.
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Calculate total time in milliseconds
        long totalTimeInMillis = (long) duration * 1000;

        // Create CountDownTimer
        countDownTimer = new CountDownTimer(totalTimeInMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // On the first tick after a pause or cancel this branch cancels the timer, and
                // timeRemaining keeps the value from the previous tick.
                if (!isPaused && !isCanceled) {
                    // Update timer display
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives
                    // 50 and 399 ms gives 0; the display shows whole seconds rounded down, so
                    // 39950 ms reads "39".
                    progressBar.setProgress(progress);

                    // Store time remaining in milliseconds
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pause the timer
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken name each play only when their switch in the default
                // preferences is on.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioHecho = ejercicioName;
                    ttsManager.initQueue(ejercicioHecho);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // M12 does not return here.
                finishAffinity();
            }

        }.start();

        ImageView botonCerrar = findViewById(R.id.buttonClose);
        botonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog only offers leaving; the timer is paused here and stays paused if the
                // dialog is dismissed, until continue is tapped.
                new DialogCerrarRutina(P12.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView botonShare = findViewById(R.id.buttonShare);
        botonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share through the system chooser; the countdown is paused first.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continue is also triggered from onStart, so this spoken cue plays on automatic
                // resume too.
                if (sharedPref.getBoolean("voz", true)){
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts; if either stayed true, its
                // first tick would cancel it again.
                isCanceled = false;



                // Create a new CountDownTimer with the remaining time
                if (countDownTimer != null) {
                    // Cancelling first prevents two timers from ticking together when continue is
                    // tapped while one is still running, which would otherwise fire onFinish
                    // twice.
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, e.g. 23400 ms after a pause at 23.4 s,
                // while the progress formula still divides by the full 40 s, so the bar resumes at
                // 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update timer display
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Store time remaining in milliseconds
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pause the timer
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioHecho = ejercicioName;
                            ttsManager.initQueue(ejercicioHecho);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P12.this, M12.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }

                }.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Unlike the close and share buttons this keeps timeRemaining intact and leaves
                // the screen open, so continue resumes from the same point.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags make the running timer cancel on its next tick, so it cannot reach
                // onFinish after this activity closes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    // Going back announces the name of the previous exercise, held in
                    // ejercicio0Name.
                    String ejercicioHecho = ejercicio0Name;
                    ttsManager.initQueue(ejercicioHecho);
                }

                Intent intent = new Intent(P12.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Only this activity finishes, unlike onFinish, which clears the whole affinity.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Skipping forward leads to the same M12 screen as a finished countdown but
                // finishes only this activity.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioHecho = ejercicioName;
                    ttsManager.initQueue(ejercicioHecho);
                }

                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // The interstitial is shown only from the close dialog's leave button.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // A fresh ad is requested after each close, so one is loaded again by the next time it is
        // shown.
        mInterstitialAd.setAdListener(new AdListener(){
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
        // Runs on every start, including the first, when the GIF is already animating from
        // onCreate.
        gifImageView.startAnimation();
        // The flag is cleared before the click, and performClick runs the continue listener, which
        // rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a countdown paused or
        // cancelled by the user is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly; it pauses and asks through the close dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the routine, built and shown entirely by its constructor.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed by back or an outside tap, which
            // leaves the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume; the user has to tap continue.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this task's activities and then starts the routine's overview screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class));

                    // The interstitial is shown only when none of the three subscription flags is
                    // set, matching the banner check in onCreate.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    }else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        }else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }else {
                                mInterstitialAd.show();
                            }
                        }
                    }
                    // Makes sure a timer that has not yet seen the pause flag cancels itself
                    // instead of finishing.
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
     * addTestDevice makes AdMob serve test ads to the device with this id.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Called only when no subscription flag is set, so subscribers never load a banner.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /**
     * Forwards the activity lifecycle to the banner; the null check guards onResume, onPause and
     * onDestroy, and the banner is assigned in onCreate.
     */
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

    // Subscribe
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in their own "MyPrfDB" file in private mode (0), separate from the
     * default preferences used for sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * A purchase id never written reads as false, so ads show until a subscription is saved.
     */
    public boolean getSubscribeItemValueFromPref(String purchaseID) {
        return getPreferenceObject().getBoolean(purchaseID, false);
    }
    /**
     * commit writes synchronously, so a read right after it sees the new value.
     */
    public void saveSubscribeItemValueToPref(String purchaseID, boolean value) {
        getPreferenceEditObject().putBoolean(purchaseID, value).commit();
    }

}
