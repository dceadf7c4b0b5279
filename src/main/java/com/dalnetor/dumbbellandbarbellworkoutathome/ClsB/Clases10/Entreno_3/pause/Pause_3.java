/*
 * Runs a 60-second countdown screen before an exercise. It shows the exercise name, its looping
 * GIF and a progress bar with a seconds label. When the count ends it can whistle and speak the
 * exercise name, then opens MainActivity3. The listeners and lifecycle methods share the isPaused
 * and isCanceled flags, which every tick checks; a tick that sees either flag cancels its timer.
 * Resuming always builds a fresh timer from the saved timeRemaining, and onStop and onStart reuse
 * that path by clicking the continue button. A banner ad loads only when none of three
 * subscription flags is set in preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.Clase10ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The countdown runs on a helper CountDownTimer that is recreated on every resume, so
 * countDownTimer always points at the newest instance.
 */
public class Pause_3 extends AppCompatActivity {
    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /* Preferences */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Queues the spoken prompts, which are gated by the "voz" preference, for finishing, pausing,
     * resuming and navigating.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds; it also serves as the divisor base when ticks are turned
     * into progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TextView textView;
    /**
     * Set by every button that leaves or covers the screen; the next tick sees it and cancels the
     * running timer, so a pause takes effect within about one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen; it stays set after a dialog is dismissed, so only the
     * continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue handler uses it
     * as the length of the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running count, so onStart can restart it once.
     */
    private boolean resumeOnStart = false;
    /* Banner ad */
    private AdView mBottomBanner;
    private GifImageView gifImageView;


    /**
     * Mode 0 is MODE_PRIVATE, so the subscription flags live in a file only this app can read.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Opens the same preference file as getPreferenceObject, so values saved here are the ones the
     * getters read.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /*GET ITEM VALUE FROM PREFERENCE*/
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so an unknown subscription counts as not
        // subscribed and the banner is shown.
        return getPreferenceObject().getBoolean(key, false);
    }
    /*SAVE SUBSCRIBE ITEMS To PREFERENCE*/
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes to disk synchronously on the calling thread, unlike apply().
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking to portrait stops a rotation from recreating the activity, which would otherwise
        // start a second countdown from 60.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The name is stored twice; the back button speaks ejercicio0Name, while the finish and
        // next paths speak ejercicioName.
        ejercicio0Name = getResources().getString(R.string.man_m1_1);
        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        //Decode the image of the motion
        try {
            // Reads the whole GIF asset into memory; if the asset cannot be opened, the catch
            // below ignores it and the view is left without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_16);

        // Final copies so the anonymous click listener can capture the values passed to the detail
        // screen.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opening the detail screen pauses the count; coming back leaves it paused until
                // continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_3.this, DetailActCls.class);
                // To pass any data to next activity
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video);
                // start your next activity
                startActivity(intent);
            }
        });

        //ADMOB
        /* Banner ad */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // If any one of the monthly, biyearly or yearly keys is true, the banner is hidden and no
        // ad request is made; only when all three are false is it loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
            mBottomBanner.setVisibility(View.GONE);
        }else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                mBottomBanner.setVisibility(View.GONE);
            }else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                    mBottomBanner.setVisibility(View.GONE);
                }else {
                    setUpBottomBanner();
                }
            }
        }

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default shared preferences holding the sound settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Get the duration value
        duration = Integer.parseInt("60");

        // Get the progress bar and rotate it by 180 degree
        progressBar = findViewById(R.id.progressBar);
        // The rotation flips the bar's fill direction on screen.
        progressBar.setRotation(180);

        // Get the text view from layout
        textView = findViewById(R.id.timer);

        // Text-to-speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initialize a new CountDownTimer instance
        long millisInFuture = duration * 1000;
        // 60 × 1000 = 60000 ms counted down in 100 ms steps, which is about 600 ticks.
        long countDownInterval = 100;


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase16 mensaje = new DialogInfoClase16(Pause_3.this);
            }
        });


        // The timer is started immediately in onCreate, so the count begins as soon as the screen
        // is built.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long l) { // called every interval
                // Ticks keep arriving until cancel() is called, so this check is what actually
                // stops a paused or abandoned count.
                if(!isPaused && !isCanceled) {
                    // Calculate the progress percentage
                    long millis = l;
                    // Divides the remaining milliseconds by duration × 10 = 600, which gives a
                    // percentage: 30000 ms left gives 50, and 59900 ms left gives 99.
                    int progress = (int) (l / (duration * 10));

                    // Set the progress bar position
                    progressBar.setProgress(progress);

                    // Set the countdown text (seconds)
                    textView.setText(String.valueOf(millis / 1000));

                    // Updated only on unpaused ticks, so a pause freezes this value at the last
                    // displayed moment.
                    timeRemaining = millis;
                }else{
                    // The tick that sees a flag cancels its own timer instead of skipping, so no
                    // further ticks arrive and onFinish never runs.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Do something when count down finished
                if (sharedPref.getBoolean("pito", true))
                {
                    // The "pito" and "voz" preferences both default to true, so with no saved
                    // settings the whistle plays and the name is spoken.
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true))
                {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                // Clears the bar, since the last tick before finishing can leave a small non-zero
                // value.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this screen and the activities below it in the task, so
                // back from MainActivity3 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog is shown first and the count is paused afterwards; both happen in the
                // same click, before the next tick.
                new Pause_3.DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(sharedPref.getBoolean("voz", true))
                {
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }

                // Clears both flags before the new timer starts, so its first tick is not
                // cancelled.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming cancels the old timer and starts a new one from the saved remainder.
                // This relies on onTick having run at least once before the pause.
                long millisInFuture1 = timeRemaining;
                long countDownInterval1 = 100;
                // Cancelling the previous instance keeps two timers from driving the same bar and
                // label at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This replacement repeats the original timer's tick and finish logic, but counts
                // only the saved remainder.
                countDownTimer = new CountDownTimer(millisInFuture1, countDownInterval1) {
                    @Override
                    public void onTick(long l) { // called every interval
                        if(!isPaused && !isCanceled) {
                            // Calculate the progress percentage
                            long millis = l;
                            // The divisor still uses the full duration, so progress stays on the
                            // same 0–100 scale after resuming; for example, resuming with 20000 ms
                            // left shows about 33.
                            int progress = (int) (l / (duration * 10));

                            // Set the progress bar position
                            progressBar.setProgress(progress);

                            // Set the countdown text (seconds)
                            textView.setText(String.valueOf(millis / 1000));

                            timeRemaining = millis;
                        }else{
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speak = ejercicioName;
                            ttsManager.initQueue(speak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // Pausing only sets the flag; the running timer is cancelled by its own next tick, and
        // timeRemaining keeps its last value for continue.
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true))
                {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
            }
        });



        /*BACK*/
        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Setting both flags makes the next tick cancel this screen's timer as it is left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String speak0 = ejercicio0Name;
                    ttsManager.initQueue(speak0);
                }
                // Uses finish() rather than finishAffinity(), so only this screen is closed.
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                // start your next activity
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*NEXT*/
        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Skipping ahead opens the same next screen as a completed count, without the
                // whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                // start your next activity
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * The GIF is restarted on every start, even while the count stays paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so the restart happens only once; the click also
        // speaks the resume prompt when voice is enabled.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that was actually running is marked for automatic resume; a count that was
        // already paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly here instead of waiting for a tick, because ticks may stop arriving
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * super is not called, so the system back button never closes the screen directly; it opens
     * the close dialog and pauses.
     */
    @Override
    public void onBackPressed() {
        new Pause_3.DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog in the constructor, so creating an instance is the whole call;
     * no reference needs to be kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog  = new Dialog(context);
            // No title bar
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog, by outside touch or either dismiss button, leaves isPaused
            // set, so the count stays paused until continue is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //CERRAR VENTANA
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //SALIR
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the count abandoned before leaving, so any later tick cancels the
                    // timer.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno3.class));
                }
            });
            //CERRAR VENTANA
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    //************************************AD MOB
    /*Banner ad*/

    private void setUpBottomBanner ()       {

        // The test device is registered through the builder, and the finished request is passed
        // straight to loadAd.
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
    /*on resume of application*/
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner; the null check skips this when
        // findViewById found no ad view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /*on pause of application*/
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }


    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
