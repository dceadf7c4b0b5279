/*
 * Runs a 60-second rest countdown before one workout exercise, showing the exercise title and a
 * looping GIF, then opens the next exercise screen. One CountDownTimer drives the on-screen
 * seconds and the progress bar. The info, close, share and pause controls, the back key and onStop
 * only set isPaused, and the timer cancels itself on its next tick while timeRemaining keeps the
 * last shown time. The continue button, and onStart after an interrupted run, build a new timer
 * from timeRemaining. Whistle and voice cues follow the "pito" and "voz" preferences, and a banner
 * ad is loaded unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.Clase13ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_17 extends AppCompatActivity {


    /**
     * Created in onCreate; speaks the exercise name and the pause and continue phrases.
     */
    private TTSManager ttsManager = null;
    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (voice) switches, which
     * both count as on when unset.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Total rest length in seconds; also the base of the divisor that turns milliseconds into the
     * progress value.
     */
    private int duration;
    /**
     * Set by every control that stops the countdown; the running timer checks it on each tick and
     * cancels itself while it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen; unlike isPaused, it also stops onStop from arranging a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, so a restart picks up where the
     * display stopped, to within 100 ms.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it; a countdown the
     * user paused stays paused.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    /**
     * Name of the preferences file that holds the subscription flags, separate from the default
     * preferences in sharedPref.
     */
    public final static String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";




    /**
     * Filled in onCreate; ejercicio0Name is the name spoken when going back to the previous
     * exercise.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences preferences = getPreferenceObject();
        return preferences.getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously, so the flag is on disk before this method returns.
        editor.putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//Fijar en vertical la orientacion
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // ejercicio0Name reads the same string resource as ejercicioName, so moving back or
        // forward speaks the same name.
        ejercicio0Name = getResources().getString(R.string.man_m9_7);

        ejercicioName = getResources().getString(R.string.man_m9_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_7);
        ejercicioGif = "man_m9_7.gif";
        ejercicioVideo = "P0K-WxUm-OA";




        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);




        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory and hands the bytes to the view; if opening or
        // reading fails, the view gets no bytes and the screen runs without an animation.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {

        }





        ImageView ejer17 = (ImageView) findViewById(R.id.ejer17);
        ejer17.setImageResource(R.drawable.ic_ejercicios);
        ejer17.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView ejer17anteri = (ImageView) findViewById(R.id.image);
        ejer17anteri.setImageResource(R.drawable.clases_b_09);



        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        // The four extras are copied into locals first so the anonymous listener can capture them.
        LinearLayout EjercicoDesc = (LinearLayout) findViewById(R.id.info);
        EjercicoDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before leaving stops the countdown from running out while the detail
                // screen is open; the continue button is needed to restart it.
                isPaused = true;
                Intent desc = new Intent(Pause_17.this, DetailActCls.class);
                desc.putExtra("titulo", titu);
                desc.putExtra("desc", des);
                desc.putExtra("gif", g);
                desc.putExtra("video", v);
                startActivity(desc);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides. When it is true the banner is hidden, and the nested
        // biyearly and yearly checks hide it again; when it is false the ad is loaded whatever the
        // other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Sin suscripcion mensual se configura el anuncio
            setUpBottomBanner();
        }




        TextView textViewPreparate = findViewById(R.id.textPausa);
        textViewPreparate.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 60 seconds.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar shrinks from the opposite side as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // int arithmetic: 60 * 1000 gives 60000 ms, well within range.
        long millis = duration * 1000;

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The info dialog leaves the countdown paused; it restarts only through the
                // continue button.
                isPaused = true;

                DialogInfoClase9Entreno6 DialogClaseActividad9Entreno1 = new DialogInfoClase9Entreno6(Pause_17.this);}
        });



        // The pause button only sets a flag, and the next tick, within 100 ms, cancels this timer
        // from inside. "continuar" then starts a new timer from timeRemaining.
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once either flag is set, the next tick skips the update and cancels this timer,
                // so timeRemaining keeps the value from the previous tick.
                if(!isPaused && !isCanceled) {
                    // Integer division floors, so 59,950 ms shows 59 and the last second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto 0..100: duration * 10 is 600 for 60 s, so
                    // 60,000 ms gives 100 and 30,000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both cues count as on when the user never set them.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)){
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                progressBar.setProgress(0);

                // Opens the next exercise screen; finishAffinity then closes this activity
                // together with the activities below it that share its affinity.
                Intent m = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(m);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog is shown and the countdown paused; dismissing the dialog keeps
                // the countdown paused until continue is tapped.
                DialogCerrarRutina DCL = new DialogCerrarRutina(Pause_17.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });





        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused = true;

                // Shares fixed plain text through the system chooser; the countdown is still
                // paused on return.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));


            }
        });





        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken "continue" cue also plays when onStart triggers this button itself.
                if (sharedPref.getBoolean("voz", true)){
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This timer replaces the earlier one, which is cancelled below. Both flags are
                // cleared first, so its own ticks are not cancelled at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divided by the full duration, so a resume at 30,000 ms starts
                            // the bar at 50, not at 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);
                        // Same end path as the first timer: the next exercise screen, then
                        // finishAffinity.
                        Intent m = new Intent(Pause_17.this, MainActivity17.class);
                        startActivity(m);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });




        ImageView detener = findViewById(R.id.pausa);
        detener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();
                // Only the flag is set. The timer stops on its own next tick, and timeRemaining
                // keeps the last shown time for the continue button.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }


            }
        });



        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer and stops onStop from scheduling a resume as
                // this activity goes away.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                // Goes back to the previous exercise screen; finish() closes only this activity,
                // unlike the finishAffinity used when the countdown ends.
                Intent m = new Intent(Pause_17.this, MainActivity16.class);
                startActivity(m);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        ImageView rigth = findViewById(R.id.right);
        rigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and opens the same next-exercise screen that the end
                // of the countdown opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent m = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(m);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }





    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, since onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continue button's listener so a resume follows the same path: voice
            // cue, cleared flags and a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs only when the countdown was live. cancel() here stops the timer at once instead of
        // waiting for the next tick, and resumeOnStart marks it for restart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the screen stays open behind the close dialog and
        // the countdown is paused.
        DialogCerrarRutina DCL = new DialogCerrarRutina(Pause_17.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }







    /**
     * Builds and shows the confirmation dialog from its constructor; callers create an instance
     * only for that effect.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or a tap outside dismisses it just as the close and
            // continue buttons do, each leaving isPaused set.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled so onStop does not schedule a resume, then
                    // leaves for the routine screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno13.class));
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





    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device for this ad load.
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





    /* Called when leaving the activity */
    @Override
    public void onPause() {
        // Lets the banner stop its work while the activity is not in the foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /* Called when returning to the activity */
    @Override
    public void onResume() {
        // Resumes the banner that onPause paused.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /* Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        // Releases the banner when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
