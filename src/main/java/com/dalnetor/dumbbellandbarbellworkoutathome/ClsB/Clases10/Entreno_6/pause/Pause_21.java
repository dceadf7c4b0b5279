/*
 * Runs a 60-second rest countdown before one exercise of a workout, showing the exercise name and
 * its looping GIF while a text counter and a progress bar count down. The countdown is a chain of
 * timers sharing the flags isPaused and isCanceled and the field timeRemaining: each tick checks
 * the flags first and cancels its own timer if either is set, so pausing only needs a flag, and
 * the continue button starts a fresh timer from the last saved remainder. When a timer finishes it
 * can whistle and speak the exercise name, then it opens the exercise screen. Arrow buttons jump
 * to the previous or next screen, a close dialog leaves the routine, and onStop and onStart pause
 * and resume a running countdown. A bottom ad banner is shown unless a subscription flag is
 * stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.Clase10ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set to 60 in onCreate; it is also the base of the divisor that
     * turns remaining milliseconds into a progress value.
     */
    private int duration ;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown and by onStop; the running timer cancels
     * itself on its next tick once this is true, and only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is left for good, by the arrows or the exit button; checked with
     * isPaused so a leftover timer stops, and in onStop so no resume is scheduled.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it; a countdown the
     * user had paused stays paused after the screen returns.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;

    /**
     * Preferences file holding the subscription flags, separate from the default preferences used
     * for the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE; the application context is used so the same file is read whichever
     * activity calls.
     */
    private  SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private  SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key never saved reads as false, so a user with no stored flag is treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously; its boolean success result is discarded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Anterior EJ
        ejercicio0Name = getResources().getString(R.string.man_m9_10);
        //Este EJ
        ejercicioName = getResources().getString(R.string.man_m9_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_10);
        // File name inside the app's assets folder, read below as raw bytes.
        ejercicioGif = "man_m9_10.gif";
        ejercicioVideo = "8xUcnn-GH7U";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the screen shows
        // no animation while the countdown and buttons still work.
        try {
            //load animated gif image from assets
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            //set bytes to view
            gifImageView.setBytes(bytes);
            //start animation
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer21 = findViewById(R.id.ejer21);
        ejer21.setImageResource(R.drawable.ic_ejercicios);
        ejer21.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them for the detail
        // screen.
        final String titulofin = ejercicioName;
        final String descfin = ejercicioDesc;
        final String giffin = ejercicioGif;
        final String videofin = ejercicioVideo;

        LinearLayout rl = findViewById(R.id.info);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown before opening the detail screen; coming back does not
                // resume it, because onStop sees isPaused already true and leaves resumeOnStart
                // false.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_21.this, DetailActCls.class);
                i.putExtra("titulo", titulofin);
                i.putExtra("desc", descfin);
                i.putExtra("gif", giffin);
                i.putExtra("video", videofin);
                startActivity(i);

            }
        });

        //////// GONE ADS //////////////////////
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the branch: with it set the banner is hidden, and the
        // biyearly and yearly checks run only inside that branch and hide it again; without it an
        // ad is requested whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //user is subscribed to monthlyId
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //user is subscribed to biyearlyId
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //user is subscribed to yearlyId
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else setUpBottomBanner();
        ////////////////////////////////////////////

        //Inflate or bind the layout
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the settings read below, 'pito' for the whistle and 'voz' for
        // speech, each treated as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_21.this);

        // Gives 60, so the countdown lasts 60 seconds.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored; this changes only how it looks, not
        // the values set on it.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //Iniciando TTS
        ttsManager = new TTSManager();
        // The speech engine is set up here, before any timer callback or button can queue text.
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, computed in int and then widened to long, which fits for this
        // duration.
        final long millisInFuture = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog opens with the countdown already paused; the user restarts it with
                // the continue button.
                new DialogInfoClase9Entreno2(Pause_21.this);
            }
        });

        /////////////// this is for count down //////////////////
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once paused or canceled, the tick leaves the UI and timeRemaining untouched
                    // and cancels this timer, so a pause takes effect within about one tick.
                    cancel();
                }
            }
            public void onFinish() {
                // Whistle and speech are separate settings, and both default to on.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task that
                // share its affinity, so back from the exercise screen does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the countdown is paused here, dismissing the dialog with close or
                // continue leaves it stopped until the continue button is tapped.
                new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView s = findViewById(R.id.buttonShare);
        s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed plain-text store link through the system chooser after pausing
                // the countdown.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the previous timer object so two timers never tick into the same fields;
                // a tap while the countdown is still running would otherwise start a second
                // countdown alongside it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining, not from 60 s. Example: paused at 23400 ms, the new
                // timer counts from 23400, showing 23 and progress 23400 / 600 = 39.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    // Repeats the first timer's tick and finish handling, so both must be kept
                    // alike for a first run and a resumed run to behave the same.
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses only by setting the flag; the running timer cancels itself on its next
                // tick and timeRemaining keeps the value from the last running tick.
                gifImageView.stopAnimation();
                isPaused = true;


                if(sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself and onStop schedules no
                // resume for a screen that is being closed.
                isPaused=true;
                isCanceled=true;

                if(sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }

                Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, plain finish() closes only this screen.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;

                if(sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();
        // The animation restarts on every return to view, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's own listener, so the resume cue is spoken and
            // a new timer is built from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a paused or canceled one is
        // left as it is. countDownTimer is always assigned in onCreate before onStop can run.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is handled without calling super, so it opens the close dialog instead of leaving,
        // and the countdown pauses meanwhile.
        new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit-confirmation dialog from its constructor; callers create it only
     * for that effect.
     */
    private  class  DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also dismisses it, leaving the countdown paused
            // just like the close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView (R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById (R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById (R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById (R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown canceled so a pending tick stops it, then closes this
                    // screen and opens the workout's class screen.
                    isCanceled=true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno6.class));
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

    /////////ADS////////////////////////
    private void setUpBottomBanner() {
        //Test
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The request carries the device id declared at the end of the class, and both listener
        // callbacks are empty.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a layout without the banner view; the AdView is paused, resumed
        // and destroyed along with this activity.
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
     * Used only by the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /////////////////////////////////////
}
