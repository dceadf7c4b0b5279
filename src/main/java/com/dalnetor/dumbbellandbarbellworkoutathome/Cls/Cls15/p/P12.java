/*
 * Runs one timed exercise screen in a sequence. It plays a looping GIF from the assets, counts
 * down 40 seconds on a text view and a rotated progress bar, then moves on to M12. The info,
 * class-info, share, close, back and pause controls only stop the GIF and set isPaused, and the
 * running timer cancels itself on its next tick; the continue control builds a new timer from
 * timeRemaining. onStop and onStart use resumeOnStart to pause a running countdown while the
 * screen is hidden and resume it through the continue button when it returns. Subscription flags
 * in "MyPrfDB" decide whether the bottom banner and the exit interstitial appear, and the default
 * preferences "pito" and "voz" switch the whistle and the spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.Cl15Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.DialogInfoClases15NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The countdown is steered by two flags that each tick reads: isPaused stops it in a way that can
 * be resumed, and isCanceled marks a screen that is leaving, so onStop must not schedule a resume.
 */
public class P12 extends AppCompatActivity {


    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Set by every interrupting control and by onStop, and cleared only by the continue control,
     * so any interruption leaves the countdown stopped until continue is pressed.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit dialog, so onStop treats the countdown as
     * finished rather than as one to resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue control restarts
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it stops a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds, and also the divisor that turns remaining milliseconds into a
     * progress value.
     */
    private int duration;
    String ejercicioName,ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    /**
     * Preference file that holds the subscription flags read by the banner and interstitial logic.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opened through the application context with mode 0, the private mode.
     */
    private SharedPreferences getPreferenceObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0);}
    private SharedPreferences.Editor getPreferenceEditObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Returns false for any id that was never saved, so a user with no stored flags counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String SubscribeId){
        return getPreferenceObject().getBoolean(SubscribeId, false);
    }

    /**
     * commit writes synchronously, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String SubscribeId, boolean SubscribeSatus) {
        getPreferenceEditObject().putBoolean(SubscribeId, SubscribeSatus).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //keep portrait mode
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = this.getResources().getString(R.string.z74);
        ejercicioName =this.getResources().getString(R.string.z78);
        ejercicioDesc =this.getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView titulo =  (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);



        //gif
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // The whole asset is read into memory because GifImageView takes raw bytes; on
            // IOException the view gets no frames and the rest of the screen still sets up.
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {

        }
        //INFO CLASE
        ImageView ejerciciosImg = (ImageView)findViewById(R.id.ejer12);
        ejerciciosImg.setImageResource(R.drawable.ic_ejercicios);
        ejerciciosImg.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView infoClase = (ImageView)findViewById(R.id.image);
        infoClase.setImageResource(R.drawable.clases_15);
        final String titulo_i = ejercicioName;
        final String desc_i = ejercicioDesc;
        final String gif_i = ejercicioGif;
        final String video_i = ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Opens the detail screen with this exercise's title, description, GIF name and video id
        // as extras. Because isPaused is already true when onStop runs, no resume is scheduled,
        // and the countdown stays stopped after returning until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(P12.this, DetailActCls.class);
                i.putExtra("titulo", titulo_i);
                i.putExtra("desc", desc_i);
                i.putExtra("gif", gif_i);
                i.putExtra("video", video_i);

                startActivity(i);
            }
        });

        //INFO
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases15NoEquip(P12.this);
            }
        });

        //ADS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden whatever the other
        // two flags hold, and when it is false the banner is loaded.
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

        //Timer preparate
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String ejercicio_duration = "40";
        // The fixed string "40" parses to 40 seconds, so the first timer runs 40000 ms.
        duration = Integer.parseInt(ejercicio_duration);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the shrinking value is drawn from the opposite end of the bar.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //speak
        ttsManager = new TTSManager();
        // Initialized before any timer or button can queue speech.
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, with 100 passed as the tick interval.
        long millis = duration * 1000;
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                // Pause, info, share and close only set isPaused, and the next tick sees the flag
                // and cancels itself. timeRemaining keeps the last value written here for the
                // resume.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining milliseconds divided by duration*10 gives a share of the full run
                    // out of 100. For example, with 25300 ms left the bar gets 25300 / 400 = 63
                    // and the text shows 25; at the start, 40000 / 400 = 100.
                    int x = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(x);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // The whistle and the spoken exercise name depend on "pito" and "voz", and both
            // default to true. finishAffinity then closes this activity together with those below
            // it in the task that share its affinity, so back does not return into the sequence.
            public void onFinish() {
                //call next activity
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String weiter = ejercicioName;
                    ttsManager.initQueue(weiter);
                }
                progressBar.setProgress(0);

                Intent next = new Intent(P12.this, M12.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();



        //cerrar
        ImageView cerrar = (ImageView)findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only pauses; the dialog's close and continue buttons just dismiss it, so the
                // countdown stays stopped until the screen's continue control is pressed.
                new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //share
        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text ACTION_SEND through a chooser. When the user comes back, the
                // countdown is still paused because isPaused was already set when onStop ran.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });



        //CONTINUAR
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the resume phrase, cancels any older timer and starts a new one from
                // timeRemaining, with the same tick and finish logic as the first timer.
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millis = timeRemaining;

                // Tapping continue while the countdown is still running would otherwise leave two
                // timers updating the same views and both launching M12.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int x = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(x);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's onFinish, this one follows the "pito" and "voz"
                    // preferences.
                    public void onFinish() {
                        //call next activity
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String weiter = ejercicioName;
                            ttsManager.initQueue(weiter);
                        }
                        progressBar.setProgress(0);
                        Intent next = new Intent(P12.this, M12.class);
                        startActivity(next);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSA
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        // Only flags the pause, so the timer stops at its next tick and timeRemaining keeps the
        // value from the last tick before the pause.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });



        //VOLVER ANTERIOR
        ImageView left = (ImageView) findViewById(R.id.left);
        // Sets both flags so the timer stops and onStop schedules no resume, announces
        // ejercicio0Name and opens M11; plain finish closes only this activity.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent previous = new Intent(P12.this, M11.class);
                startActivity(previous);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //IR AL SIGUIENTE
        ImageView right = (ImageView) findViewById(R.id.right);
        // Matches the timer's own end except that there is no whistle and finish is used instead
        // of finishAffinity.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text =  ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent next = new Intent(P12.this, M12.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //admob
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

    // gestion estado activity: gif play/stop

    @Override
    protected void onStart() {
        super.onStart();

        // Also runs on the first start, when resumeOnStart is still false, so only the GIF starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button, so a resumed countdown takes the same path, including
            // the spoken resume phrase when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; one already paused or
        // canceled is left as it is. cancel stops it at once instead of waiting for the next tick
        // to see the flag.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        //confirmacion salir
        new DialogCerrarRutina(P12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //creamos trozos de codigo para llamar despues a algunos de ellos desde varios sitios del codigo segun necesitemos

    private void requestNewInterstitial() {
        // Each request registers DEVICE_ID as a test device before loading.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // Builds the same kind of test-device request as the interstitial and loads it into the
        // banner; the listener's callbacks do nothing.
        AdRequest testRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(testRequest);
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
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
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

    //mostrar dialogo cerrar rutina y redirigir a Cl15Act

    private class DialogCerrarRutina {
        /**
         * Built and shown by its own constructor, so callers only create it. Being cancelable, it
         * can also be dismissed by back or an outside tap, which, like its close and continue
         * buttons, leaves the countdown paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exit goes to Cl15Act and shows the interstitial unless the monthly flag is
                    // set; isCanceled keeps onStop from scheduling a resume before finish closes
                    // this screen.
                    Intent i = new Intent(getApplicationContext(), Cl15Act.class);
                    startActivity(i);
                    //show interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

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

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

}
