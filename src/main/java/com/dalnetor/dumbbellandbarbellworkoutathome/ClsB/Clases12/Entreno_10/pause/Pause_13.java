/*
 * Runs a 60-second get-ready countdown before one exercise of a workout sequence. It shows the
 * exercise's animated GIF, a seconds counter and a progress bar. The timer's tick callback and the
 * button handlers share the isPaused, isCanceled and timeRemaining fields. Actions that halt the
 * countdown only set a flag; the running timer then cancels itself on its next tick, and resuming
 * builds a fresh timer from the last remaining time. When the countdown ends or the user skips, it
 * optionally whistles and speaks the exercise name and opens the next screen, while going back
 * opens the previous one; a bottom ad banner is shown unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.Clase12ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that should halt the countdown; the timer does not stop at once but
     * cancels itself on its next tick, at most 100 ms later, when it sees this or isCanceled.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen or exiting, so the timer stops and onStop does not
     * arrange an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick, used by the continue button as the length of the
     * replacement timer; it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it; a countdown the
     * user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    /**
     * Registered as a test device in every ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file holding the subscription flags, separate from the
     * default preferences used for the whistle and voice settings.
     */
    public static final String PREF_FILE= "MyPrfDB";
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;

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
     * Returns false for any key never stored, so a device with no saved purchase flags is treated
     * as unsubscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The preceding exercise's name, spoken by the left button before it opens MainActivity12.
        ejercicio0Name = getResources().getString(R.string.barra_m2_17);


        ejercicioName = getResources().getString(R.string.man_m9_3);

        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_3);
        // Asset file name loaded below and also passed to the detail screen; the video value is
        // only forwarded as the detail screen's video extra.
        ejercicioGif = "man_m9_3.gif";
        ejercicioVideo = "zvabFPcYVcs";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory because the GIF view takes a byte array; if the asset
        // cannot be read, the view stays without an animation while the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);


        // Final copies captured by the info click handler, fixed at their values here.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; since isPaused is already true when
        // onStop runs, no automatic resume is scheduled and the user must press continue on
        // return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        /*ANUNCIO*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; with none set, an ad is
        // requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; with 60, milliSeconds below is 60000.
        int time = Integer.parseInt("60");

        duration = (time);

        progressBar = (ProgressBar) findViewById(R.id.progressBar) ;
        // Rotated 180 degrees so the bar is drawn mirrored from its usual direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialised before any timer callback or button can ask it to speak.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        long milliSeconds = (duration * 1000);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only pauses; closing the info dialog does not restart the countdown.
                new DialogInfoClase9Entreno2(Pause_13.this);
            } });


        // Ticks every 100 ms. The counter shows whole seconds by integer division, e.g. 59950 ms
        // shows 59. Progress is remaining ms divided by duration*10: with 60 s that is 60000/600 =
        // 100 at the start and 30000/600 = 50 halfway, falling to 0 at the end.
        countDownTimer = new CountDownTimer(milliSeconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    textView.setText("" +millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // Both sound settings count as on when never stored. The name spoken is this
                // screen's exercise, the one the next screen starts.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());}
                if(sharedPref.getBoolean("voz", true)){
                    String s1 = ejercicioName;
                    ttsManager.initQueue(s1);}
                progressBar.setProgress(0);
                Intent intent = new Intent (Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity together with those below it in the task
                // that share its affinity, so back from MainActivity13 does not land on this
                // countdown.
                finishAffinity();
            }

        };
        countDownTimer.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses; choosing to continue in the dialog only
                // dismisses it, leaving the countdown paused.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed plain-text message through the system chooser; the countdown
                // stays paused afterwards.
                Intent intent=new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes by replacing the timer rather than restarting the old one, so a pause at
                // 42300 ms left resumes from 42300 ms. onStart also triggers this handler through
                // performClick, so the resume phrase is spoken after returning too.
                if(sharedPref.getBoolean("voz", true)){
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);}
                gifImageView.startAnimation();
                // Flags are cleared before the new timer exists so its first tick does not cancel
                // it.
                isPaused = false;
                isCanceled = false;



                long millisUntilFinished = timeRemaining;
                // Cancelling the previous timer first keeps two timers from ticking and finishing
                // at once if continue is pressed while one is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer. Progress still divides by the
                // full duration, so resuming at 42300 ms shows 42300/600 = 70.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            this.cancel();
                        } else{
                            textView.setText("" +millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }
                    }
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String s = ejercicioName;
                            ttsManager.initQueue(s);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent (Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();

                    }

                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the animation and, on its next tick, the timer, but keeps timeRemaining so
                // continue picks up from there.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);} }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer and keeps onStop from scheduling a resume
                // while the next screen opens.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String ejercicio0Name1 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name1);}
                Intent intent = new Intent (Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Unlike the countdown's finish path, finish() closes only this activity.
                finish();
            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and opens the same screen a finished countdown
                // would, announcing this exercise's name.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String s1 = ejercicioName;
                    ttsManager.initQueue(s1);}
                Intent intent = new Intent (Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });




    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on each return to the foreground, since onStop stops it.
        gifImageView.startAnimation();
        // Clicking continue reuses its whole resume logic, including the spoken phrase and the
        // replacement timer.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A timer the user already paused or cancelled is left alone, so it is not resumed on
        // return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it asks through the exit dialog and pauses the countdown
        // meanwhile.
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; instances are not kept.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it just as the close and continue buttons do, leaving
            // the countdown paused.
            dialogCerrarRutina.setCancelable(true);
            // Transparent window background so only the layout's own shapes show.
            dialogCerrarRutina.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttoncerrar = (ImageView) dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button buttonsalir = (Button) dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button buttoncontinuar = (Button) dialogCerrarRutina.findViewById(R.id.buttonContinuar);

            buttoncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrarRutina.dismiss();
                }
            });

            buttonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // isCanceled keeps the timer from ticking on and stops onStop from scheduling
                    // a resume before this activity closes and Clase12ActivityEntreno10 opens.
                    isCanceled = true;
                    finish();


                    startActivity(new Intent(getApplicationContext(),Clase12ActivityEntreno10.class));

                 }
            });

            buttoncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrarRutina.dismiss();
                }
            });



            dialogCerrarRutina.show();

        }
    }

    /**
     * Set Up Bottom Banner
     */
    private void setUpBottomBanner(){

        //Create Ad request
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        //Add the Ad request to bottom banner
        mBottomBanner.loadAd(adRequest);
        //Set Ad Listener for the Bottom Banner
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
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // Forwards lifecycle events to the banner so it stops its work while the activity is not
        // in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resumes only the banner; the countdown itself is resumed in onStart.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
