/*
 * Runs a 60-second rest countdown before a workout exercise, showing its title, an animated GIF
 * from assets and a shrinking timer and progress bar. When the countdown ends it plays a whistle
 * and speaks the exercise name, each only if its setting allows, then opens MainActivity12 and
 * finishes this activity and those below it with the same affinity. The isPaused, isCanceled and
 * timeRemaining fields are shared by the timer callbacks, the buttons and the lifecycle methods.
 * Setting either flag makes the next tick cancel the timer, and the continue button starts a new
 * timer from the last remaining time. Ads load unless the monthly subscription flag is stored as
 * true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.Clase9ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Holds the subscription flags; the "pito" and "voz" sound settings are read from the default
     * shared preferences instead, so the two stores are separate.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so a user without a saved flag is treated as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously before returning; its boolean result is not checked here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Spoken when the left arrow is pressed; it is loaded from the same string resource as
     * ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name read into a byte array for the GifImageView, and passed on to the detail
     * screen along with the title, description and video id.
     */
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;

    /**
     * Either flag being true makes the next onTick cancel the running timer; isCanceled is set
     * only when leaving the screen, so onStop does not arrange a resume afterwards.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds seen by a running tick; the continue button starts the
     * replacement timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart resumes it automatically
     * through the continue button.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it is also the divisor base for the progress value, so changing
     * it rescales both the timer and the bar.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the activity to portrait, so rotation never recreates it and resets the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m7_22);

        ejercicioName = getResources().getString(R.string.barra_m7_22);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_22);
        ejercicioGif="barra_m7_22.gif";
        ejercicioVideo="G82bd1oOk1E";

        //titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //gif
        gifImageView=(GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if the asset is missing, the IOException is
            // swallowed and the screen runs without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        //colorear y orden circulitos
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colour with red, marking this exercise in
        // the row of indicator icons.
        int colorResId = R.color.colorRojo;
        int colorRes = ContextCompat.getColor(getApplicationContext(), colorResId);
        ejer12.setColorFilter(colorRes, PorterDuff.Mode.SRC_IN);

        //imagen
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        //desc
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        LinearLayout info2 = findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and pauses the countdown before opening the detail screen; since
                // isPaused is already true, onStop will not schedule an automatic resume, so the
                // user must press continue on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });


        //<editor-fold desc="Initialize Admob Ads">

        mBottomBanner=(AdView)findViewById(R.id.av_bottom_banner);

            // The banner is hidden when the monthly flag is true, and it is loaded only when that
            // flag is false, whatever the biyearly and yearly flags hold.
            if(    getSubscribeItemValueFromPref(SubsActivity.monthlyId) ) {
            mBottomBanner.setVisibility(View.GONE);
            if(    getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ) {
                mBottomBanner.setVisibility(View.GONE);
                if(    getSubscribeItemValueFromPref(SubsActivity.yearlyId) ) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
                setUpBottomBanner();
        }

        //</editor-fold>


        TextView textPausa=findViewById(R.id.textPausa);


        textPausa.setText(R.string.preparate);
        sharedPref= PreferenceManager.getDefaultSharedPreferences(this);
        // With 60 seconds the first timer starts at 60000 ms.
        duration =Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The bar is drawn rotated half a turn, so it empties toward the opposite end from its
        // default direction.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_12.this);

        final long milisUntilFinish=duration *1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses before showing the info dialog; the countdown resumes only through the continue
        // button.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno12(Pause_12.this);
            }
        });


        /** Timer runs for the full duration and ticks every 100ms */
        countDownTimer = new CountDownTimer(milisUntilFinish, 100) {
            // Each tick either refreshes the display or, when paused or leaving, cancels this
            // timer; timeRemaining is left at the last value shown, so a paused countdown keeps
            // its place.
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished/1000));

                    // Dividing by duration*10 (600 for 60 seconds) gives a percentage of the full
                    // span: 60000 ms maps to 100, 30000 ms to 50 and 599 ms to 0.
                    int progress = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);

                    // update time remaining value
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Reached only if no tick cancelled the timer, meaning the countdown ran out while
            // neither paused nor left.
            @Override
            public void onFinish() {
                // Both "pito" and "voz" default to true, so the whistle and speech are on until
                // the user turns them off.
                if(sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)){
                    String descripcion = ejercicioName;
                    ttsManager.initQueue(descripcion);}
                progressBar.setProgress(0);
                Intent intent= new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes activities below this one in the task with the same
                // affinity, so back from the exercise screen does not return to this rest screen.
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the close dialog pauses the countdown; choosing to stay in that dialog
                // only dismisses it, so the timer stays stopped until continue is pressed.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume speaks the resume phrase when voice is on, restarts the GIF and clears
                // both flags before building a new timer, because a cancelled timer is not
                // restarted.
                if(sharedPref.getBoolean("voz",true)){
                    String descripcion =getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(descripcion);}
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long milisUntilFinish=timeRemaining;

                // Cancels any timer still held, so two timers never tick against the same view and
                // fields at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, but started from
                // timeRemaining; pausing at 42000 ms and resuming begins again at 42 seconds with
                // the bar at 70.
                countDownTimer = new CountDownTimer(milisUntilFinish, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));

                            int progress = (int)(millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);

                            // update time remaining value
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }


                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String descripcion = ejercicioName;
                            ttsManager.initQueue(descripcion);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only raises the flag; the running timer cancels itself on its next tick,
                // within about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)){
                    String descripcion =getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(descripcion);}

            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so any pending tick cancels the timer and
                // onStop does not request a resume; finish closes only this activity before
                // MainActivity11 opens.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    String descripcion =ejercicio0Name;
                    ttsManager.initQueue(descripcion);}

                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to MainActivity12, announcing
                // its exercise name when voice is on.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    String descripcion =ejercicioName;
                    ttsManager.initQueue(descripcion);}

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Colocar Intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial loads once here and reloads after each close, so an ad can be ready
        // when the user exits the routine.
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

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // onStart also runs right after onCreate, when resumeOnStart is still false; the flag is
        // cleared before the click so the resume runs only once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one already paused by a button or dialog
        // stays paused when the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses the countdown and asks through the close dialog.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog from its constructor, so creating an instance is all a caller
     * does; the instance itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it the same way as the close icon,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno12.class));
                    // Opens the class screen, then shows the interstitial only when the monthly
                    // flag is false; isCanceled is set before finish so a pending tick cancels the
                    // timer.
                    if(    getSubscribeItemValueFromPref(SubsActivity.monthlyId) ) {
                        if(    getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ) {
                            if(    getSubscribeItemValueFromPref(SubsActivity.yearlyId) ) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();

                    }
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            // Dismisses without resuming, since isPaused stays true until the continue button is
            // used.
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
     * Builds a request that marks the listed device as a test device, then loads a fresh
     * interstitial into the shared InterstitialAd instance.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //<editor-fold desc="initialize Banner">
    private void setUpBottomBanner() {
        // Called only from onCreate when the monthly flag is false, so subscribed users never send
        // a banner request.
        AdRequest adRequest = new AdRequest.Builder()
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
    /**
     * Resumes the banner so ad refresh restarts with the activity.
     */
    public void onResume() {

        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    /**
     * Pauses the banner while the activity is not in the foreground.
     */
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
//</editor-fold>
}
