/*
 * Runs a one-minute rest countdown between two workout screens, with an exercise animation, spoken
 * cues and an ad banner. onCreate wires every control to a shared set of flags (isPaused,
 * isCanceled) and to timeRemaining, and the running timer reads those flags on each tick. Pausing
 * lets the timer cancel itself while timeRemaining keeps the last tick, and play builds a fresh
 * timer from that value. When a timer finishes, or the arrows are pressed, control passes to
 * MainActivity11 or MainActivity10. onStop and onStart carry an uninterrupted countdown across the
 * screen going to the background.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.Clase13ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Both timers check isPaused and isCanceled rather than being cancelled directly by most handlers,
 * so these flags must be set before any screen change or dialog that should halt the countdown.
 */
public class Pause_11 extends AppCompatActivity {

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    /**
     * Passed to addTestDevice in setUpBottomBanner when the ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Mode 0 is Context.MODE_PRIVATE; this named file holds the subscription flags, kept apart
     * from the default preferences that sharedPref reads.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        SharedPreferences.Editor edit = pref.edit();
        return edit;
    }

    private SharedPreferences getPreferenceObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref;
    }
    /**
     * Returns false for a key that was never stored, so a device with no recorded purchase counts
     * as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key)
    {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously before returning, so a read straight after sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value)
    {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The name, description, asset file and video id set here feed the title, the GIF loader
        // and the extras sent to the detail screen.
        ejercicio0Name = getResources().getString(R.string.man_m1_20);
        ejercicioName = getResources().getString(R.string.man_m1_20);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_20);
        ejercicioGif = "man_m1_20.gif";
        ejercicioVideo = "P_jkzJaUPWI";

        TextView linkNombreEjercicio = (TextView)findViewById(R.id.titulo);
        linkNombreEjercicio.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // loading the gif from asset folder
        try {
            // The whole asset is read into memory and handed to the view; if opening or reading
            // fails the catch leaves the view without an animation and setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_ejercicios);
        ejer11.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies let the anonymous click listener below read these values.
        final  String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video  = ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPaused is already true when this activity stops for the detail screen, so
                // onStop does not set resumeOnStart and the countdown stays paused until play is
                // pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent irWorkout = new Intent(Pause_11.this, DetailActCls.class);
                irWorkout.putExtra("titulo", titulo);
                irWorkout.putExtra("desc", desc);
                irWorkout.putExtra("gif", gif);
                irWorkout.putExtra("video", video);
                startActivity(irWorkout);
            }
        });


        //region BOTTOM BANNER AD
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Whether the banner loads depends only on the monthly flag; the nested biyearly and
        // yearly checks only set the same GONE again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }
        //endregion

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the user's sound settings: "pito" for the whistle and "voz" for
        // spoken cues, both on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 60 seconds, so millisInFuture below is 60 * 1000 = 60000.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as the value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long millisInFuture = duration*1000;

        ImageView InfoClase = (ImageView)findViewById(R.id.buttonInfoClases);
        InfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is built and shown by its constructor; the flag set above keeps the
                // countdown halted while it is open.
                new DialogInfoClase9Entreno5(Pause_11.this);


            }



        });

        //COUNT DOWN INITIALIZATION
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once a flag is set, the next tick cancels this timer instead of updating, and
                // timeRemaining keeps the value from the last updated tick, ready for the play
                // button.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + (millisUntilFinished / 1000));
                    // duration * 10 is 600, so 60000 ms gives 100, 30000 ms gives 50 and 599 ms
                    // gives 0; the bar value scales with the share of the minute left.
                    int mins = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(mins);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                // Whistle and speech are each skipped when the user has turned them off; the
                // spoken text names the exercise that comes next.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String exercise = ejercicioName;
                    ttsManager.initQueue(exercise);
                }
                progressBar.setProgress(0);

                Intent siguiente = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the others below it in the task, so back
                // from the next screen does not return to this pause.
                finishAffinity();
            }
        }.start();

        //set buttons and other clicks

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        // The dialog opens first and the timer is halted through isPaused; the timer itself stops
        // on its next tick.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Pause_11.DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //end close button

        ImageView share = (ImageView) findViewById(R.id.buttonShare);

        // Sharing pauses the countdown; like the other pausing actions, it only resumes when play
        // is pressed.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //restart the clock
        ImageView play = (ImageView) findViewById(R.id.continuar);

        // Also triggered from onStart through performClick, so it must work when the timer has
        // already been cancelled in onStop.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cues are spoken before the flags are cleared, so this press also resumes a
                // countdown halted by info, share or the close dialog.
                if (sharedPref.getBoolean("voz", true)) {
                    final String exercise = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(exercise);
                }
                //restart the gif
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //get the former value
                long millisUntilFinished = timeRemaining;

                // Cancelling the old timer first prevents two timers from running, which would
                // tick the display twice and open the next screen twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved value with the same 100 ms step; this copy repeats the
                // tick and finish logic of the first timer, so a change to one must be made to
                // both.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + (millisUntilFinished / 1000));
                            int mins = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(mins);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String exercise = ejercicioName;
                            ttsManager.initQueue(exercise);
                        }
                        progressBar.setProgress(0);

                        Intent siguiente = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(siguiente);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //end play button

        //pause the clock
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag; the running timer stops itself on its next tick, so timeRemaining is
        // at most about one step old.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String exercise = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(exercise);
                }
            }
        });
        //end pause button

        //move to previous element in workout
        ImageView left = (ImageView) findViewById(R.id.left);
        // isCanceled as well as isPaused is set, so neither timer nor onStop will restart the
        // countdown after leaving; finish() ends only this activity.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String exercise = ejercicio0Name;
                    ttsManager.initQueue(exercise);
                }
                Intent siguiente = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //end left button

        //move to next element in workout
        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips the rest of the pause and goes straight to the next exercise, speaking its name as
        // the timer's finish would.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String exercise = ejercicioName;
                    ttsManager.initQueue(exercise);
                }
                Intent siguiente = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    //end right button

    @Override
    protected void onStart() {
        // Animation restarts on every start, even if the countdown was paused before the screen
        // went away.
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later stop and start does not resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that was actually running is marked for resumption; one paused by the user
     * stays paused after the screen returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here stops ticks and onFinish while hidden, so the next screen is never
            // opened from the background.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * An inner class so its listeners can reach isCanceled and the activity's finish and
     * startActivity.
     */
    private class DialogCerrarRutina {

        /**
         * Building an instance is enough to show the dialog; callers keep no reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Dismissing leaves isPaused true, so the countdown stays halted until play is
            // pressed.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // isCanceled makes any remaining tick cancel the timer and keeps onStop from arranging
            // a resume, then the workout's start screen opens.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno12.class));
                }
            });

            // Same as the close icon: the dialog goes away but the timer does not restart.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * super is not called, so back never leaves directly; it asks through the dialog and halts the
     * countdown meanwhile.
     */
    @Override
    public void onBackPressed() {
        new Pause_11.DialogCerrarRutina(Pause_11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Loads a banner only for users without the monthly flag; the listener's callbacks do nothing.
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
     * The banner's resume, pause and destroy follow the activity's lifecycle, each skipped if the
     * view lookup gave null.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mBottomBanner) {
            mBottomBanner.destroy();
        }
    }






}
