/*
 * Runs a timed rest screen before a workout exercise. It counts down 95 seconds, then optionally
 * whistles and speaks the exercise name, and opens MainActivity19. onCreate builds the screen and
 * starts the first CountDownTimer. Every control that leaves the screen or shows something over it
 * sets isPaused or isCanceled, and the running timer cancels itself on its next tick. The continue
 * button starts a new timer from timeRemaining. onStop and onStart pause the countdown and resume
 * it through that same button. The ad banner is loaded only when the stored monthly subscription
 * flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.Clase12ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_19 extends AppCompatActivity {
    /**
     * Passed to addTestDevice when the banner's ad request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Names the private preferences file that holds the subscription flags; the sound and voice
     * switches are read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for an item id that was never stored, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit() writes synchronously on the calling thread and returns before the next read, unlike
     * apply().
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    private AdView mBottomBanner;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Checked on every tick; once true, the running timer cancels itself within about 100 ms, and
     * timeRemaining keeps the last value it displayed.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another exercise or exits, so the timer stops and onStop does
     * not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; the continue button starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // ejercicio0Name is spoken when going back to the previous exercise, and ejercicioName
        // when going on to the next one.
        ejercicio0Name = getResources().getString(R.string.man_m2_1);
        ejercicioName = getResources().getString(R.string.man_m2_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_5);
        ejercicioGif = "man_m2_5.gif";
        ejercicioVideo = "X7u6Itq9aTI";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

//----------------------------------- GifImageView-------------------------------------------------
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        byte[] bytes;
        // If the asset can't be read, the exception is swallowed, the view gets no bytes, and the
        // rest of the screen is still built.
        try {
            //read gif bytes from assets
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            //set byte array on gif image view
            gifImageView.setBytes(bytes);

            //start gif animation
            gifImageView.startAnimation();

        } catch (IOException e) {
        }
//----------------------------------- GifImageView-------------------------------------------------

        ImageView ejer = (ImageView)findViewById(R.id.ejer19);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces all of its color with the tint.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        // Final copies let the anonymous click listener capture the values as they are at this
        // point.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before DetailActCls opens means onStop won't set resumeOnStart, so the
                // countdown stays paused after returning until continue is pressed.
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(Pause_19.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

//----------------------------------- BANNER -----------------------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether an ad is requested; the nested biyearly and yearly
        // checks run only after the banner is already GONE and set the same state.
        boolean setSubscribe1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(setSubscribe1) {
            mBottomBanner.setVisibility(View.GONE);
            boolean setSubscribe2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(setSubscribe2) {
                mBottomBanner.setVisibility(View.GONE);
                boolean setSubscribe3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(setSubscribe3) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
//----------------------------------- BANNER -----------------------------------------------------

        TextView pausa = (TextView)findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length in seconds; the tick math below divides by duration * 10 to turn
        // milliseconds into a 0 to 100 progress value.
        duration = Integer.parseInt("95");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite side as the progress
        // value shrinks.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

//----------------------------------- Text To Speech ---------------------------------------------
        ttsManager = new TTSManager();
        // The TTS engine must be initialised here, before any initQueue call from the timer or the
        // buttons.
        ttsManager.init(this);
//----------------------------------- Text To Speech ---------------------------------------------

        final long startTimer = duration * 1000;

        ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is built with this activity; the countdown is only paused here and
                // resumes when continue is pressed.
                final DialogInfoSuperSet mDialog = new DialogInfoSuperSet(Pause_19.this);
            }
        });

        // Ticks every 100 ms from 95000 ms. For example, at 47500 ms left the text shows 47 and
        // progress is 47500 / 950 = 50.
        countDownTimer = new CountDownTimer(startTimer, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Cancelling from inside onTick is how a pause or a cancel takes effect;
                    // timeRemaining is not updated, so it keeps the value from the previous tick.
                    cancel();
                } else {
                    // Integer division truncates, so 94999 ms shows as 94.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished/(duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both switches default to true when the user never set them.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String Ejercicio = ejercicioName;
                    ttsManager.initQueue(Ejercicio);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the same task, so
                // back from MainActivity19 doesn't return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor shows the dialog itself; the reference isn't kept, and the timer
                // is paused right after.
                final DialogCerrarRutina mDialog = new DialogCerrarRutina(Pause_19.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // Leaving for the chooser with isPaused already set keeps the countdown paused on
                // return.
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener is also run by onStart through performClick, so an automatic
                // resume speaks this phrase too.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // A new timer is needed because the paused one has cancelled itself; it starts
                // from the last ticked value rather than the full 95 seconds.
                final long startTimerRestart = timeRemaining;
                // Cancelling first prevents two timers from ticking and updating the same views at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTimerRestart, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished/(duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one checks both "pito" and "voz".
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String Ejercicio = ejercicioName;
                            ttsManager.initQueue(Ejercicio);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = (ImageView)findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer stops on its next tick; the animation stops at once.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Canceling as well as pausing keeps onStop from scheduling a resume for this
                // screen that is being closed.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicioName0);
                }
                Intent intent = new Intent(Pause_19.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses plain finish here, unlike the timer end, so only this activity is removed
                // from the stack.
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // The same stop sequence as the left button, but it goes forward to
                // MainActivity19, the same target the timer reaches when it ends.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts when the screen returns, and a countdown paused by onStop resumes.
        // A countdown stopped by a button stays stopped until continue is pressed.
        gifImageView.startAnimation();
        // performClick runs the continue listener, which builds a fresh timer from timeRemaining
        // and clears both flags.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is recorded for resuming; one already paused by a
        // button or cancelled stays stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave directly; it shows the exit dialog and pauses, so dismissing the
        // dialog leaves the countdown paused until continue is pressed.
        final DialogCerrarRutina mDialog = new DialogCerrarRutina(Pause_19.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor and keeps no state beyond the
     * dialog's listeners.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside tap; like the
            // close and continue buttons, that only dismisses it.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView texto_cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button texto_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            texto_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view){
                    dialog.dismiss();
                }
            });
            texto_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled before finish stops any pending tick from updating the
                    // views and keeps onStop from scheduling a resume.
                    isCanceled = true;
                    finish();
                    // Returns to Clase12ActivityEntreno2 through a new activity start, not by
                    // going back down the stack.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno2.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view){
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Reached only when the monthly subscription flag is false, so subscribed users never send
        // an ad request from this screen.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(request);
        // Both callbacks are empty, so loading or closing an ad doesn't change any state here.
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
        // The null check guards the lifecycle forwarding in case the view lookup in onCreate
        // returned nothing; the same holds in onPause and onDestroy.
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
            // Releases the AdView's resources when this activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
