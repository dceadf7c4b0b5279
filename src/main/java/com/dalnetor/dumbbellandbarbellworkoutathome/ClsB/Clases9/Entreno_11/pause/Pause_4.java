/*
 * Shows a 60-second rest countdown before the next exercise of a workout, with a looping GIF
 * preview, a flipped progress bar and spoken or whistled cues. One CountDownTimer runs at a time.
 * The pause, info, share, close and back actions only set isPaused, and the timer's next tick
 * cancels itself while timeRemaining keeps the last value shown. The continue button builds a new
 * timer from that value. When the countdown ends, or the right arrow is tapped, the next workout
 * screen opens; the left arrow goes back to the previous one. Banner and interstitial ads run
 * unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.Clase9ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it is also the divisor that scales milliseconds left into
     * progress units.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the running timer at its next tick; isCanceled also marks that the screen is
     * being left, so onStop does not arrange a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button
     * restarts the countdown from here.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo,ejercicio0Name;

    /**
     * Mode 0 is Context.MODE_PRIVATE; subscription flags live in this named file, separate from
     * the default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A flag that was never saved reads as false, so such a user counts as not subscribed and sees
     * ads.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously, so the flag is on disk before this call returns.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    public static final String PREF_FILE= "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name=getResources().getString(R.string.man_m8_1);
        ejercicioName=getResources().getString(R.string.man_m8_15);
        ejercicioDesc=getResources().getString(R.string.Desc_man_m8_15);
        ejercicioGif="man_m8_15.gif";
        ejercicioVideo="ClC3hbqmor0";

        TextView esercizioTextView=(TextView)findViewById(R.id.titulo);
        esercizioTextView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read fully into memory from assets; if the file cannot be opened, the
        // exception is swallowed and the view simply stays without an animation.
        try { InputStream inputStream = getAssets().open(ejercicioGif); byte[] bytes = IOUtils.toByteArray(inputStream); gifImageView.setBytes(bytes); gifImageView.startAnimation(); } catch (IOException ex) { }
        ImageView ejercicio4=(ImageView)findViewById(R.id.ejer4);
        ejercicio4.setImageResource(R.drawable.ic_ejercicios);
        ejercicio4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView=(ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture the exercise details it
        // passes on.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout buttonInfo =(LinearLayout)findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides visibility: when it is true the banner is hidden whatever
        // the other two flags hold, and when it is false the banner is loaded even if the biyearly
        // or yearly flag is set.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }

        final TextView textPausa=(TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Check shared Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Progress Bar
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so that its fill drains in the opposite direction.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // Set tts manager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds times 1000 gives 60000 ms for the timer.
        final long milliseconds = duration * 1000;

        ImageView buttonInfoClases=(ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClase9Entreno11 dialog=new DialogInfoClase9Entreno11(Pause_4.this);
            }
        });

        // Ticks every 100 ms. A tick that sees the pause or cancel flag cancels the timer rather
        // than updating the display, so stopping takes effect within one interval.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long w) {
                long current = w;
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(current / 1000));
                    // Dividing by duration*10 maps the time left onto 0 to 100: with 60 s, 60000
                    // ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    int count = (int) (w / (duration * 10));
                    progressBar.setProgress(count);
                    timeRemaining = w; // Guardar el tiempo restante
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Both cues default to on when the "pito" and "voz" settings were never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                   // Announces the upcoming exercise, the same one shown in the title.
                   String sn_weiter=ejercicioName;
                    ttsManager.initQueue(sn_weiter);
                }

                progressBar.setProgress(0);
                Intent intent= new Intent(Pause_4.this, com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.workouts.MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the others of its task beneath it, so
                // back navigation does not return to the rest screen.
                finishAffinity();
            }

        };
        countDownTimer.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the quit confirmation and pauses; if the user only closes the dialog, the
                // countdown stays paused until continue is tapped.
                new Pause_4.DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView share=(ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown so it does not expire while the chooser is open.
                isPaused=true;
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
                // Also runs when onStart performs a programmatic click, so the resume phrase is
                // spoken after returning to the app too.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter= getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it again.
                isPaused = false;
                isCanceled = false;

                // Crear un nuevo temporizador con el tiempo restante
                if (countDownTimer != null) {
                    // Stops any earlier timer so two timers never run at once and update the same
                    // views.
                    countDownTimer.cancel();
                }
                // Restarts from the last saved remaining time, so a pause at 42.3 s resumes at
                // 42.3 s with the progress bar at 70. Apart from starting from timeRemaining
                // instead of the full minute, the new timer behaves like the first one.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long w) {
                        long current = w;
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(current / 1000));
                            int count = (int) (w / (duration * 10));
                            progressBar.setProgress(count);
                            timeRemaining = w; // Guardar el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String sn_weiter=ejercicioName;
                            ttsManager.initQueue(sn_weiter);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.workouts.MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa=(ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer notices it on its next tick and cancels
                // itself.
                isPaused=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause= getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        ImageView left=(ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well keeps onStop from scheduling a resume while this
                // screen is closing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the first exercise name, loaded from its own string resource, when
                    // stepping back.
                    String sn_weiter=ejercicio0Name;
                    ttsManager.initQueue(sn_weiter);
                }
                Intent intent= new Intent(Pause_4.this, com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.workouts.MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the natural finish, only this activity is closed here.
                finish();
            }
        });

        ImageView right=(ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and starts the next exercise at once.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter=ejercicioName;
                    ttsManager.initQueue(sn_weiter);
                }
                Intent intent= new Intent(Pause_4.this, com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.workouts.MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is created and loaded up front so it can be shown without delay when
        // the user quits from the confirmation dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each one is closed, since an interstitial can be shown
                // only once per load.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop halted.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's own listener, so the timer is rebuilt from
            // timeRemaining the same way as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is recorded for resumption; a countdown the
        // user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key shows the quit confirmation instead of leaving the screen and pauses the
        // countdown.
        new Pause_4.DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds the banner request and loads it; the listener callbacks are empty, so load and close
     * events cause no extra work.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
     * Banner ad lifecycle calls follow the activity's resume, pause and destroy. The null checks
     * cover the field not having been assigned yet.
     */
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
     * Quit confirmation built and shown entirely in its constructor, so creating an instance is
     * all a caller needs to do. Closing or continuing only dismisses it and leaves the countdown
     * paused.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog dialog=new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar=(ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir=(Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar=(Button)dialog.findViewById(R.id.buttonContinuar);

            //Botón Cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //Botón Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the routine's overview screen before this one finishes.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno11.class));
                    // As with the banner, only the monthly flag matters: when it is false the
                    // interstitial is shown, otherwise nothing happens.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                                ;
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the screen as left so the onStop that follows does not schedule a
                    // resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            //Botón Continuar Rutina
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not restart the timer; the user resumes with the continue
                    // button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
