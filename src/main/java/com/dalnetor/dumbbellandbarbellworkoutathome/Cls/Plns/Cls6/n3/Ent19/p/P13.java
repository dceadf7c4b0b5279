/*
 * Runs one timed exercise screen. It shows the exercise's GIF from assets and counts down 40
 * seconds on a text view and a progress bar, then plays a whistle and a spoken cue if enabled and
 * moves on to M13. The timer callbacks and the buttons share isPaused, isCanceled and
 * timeRemaining. Setting isPaused or isCanceled makes the running timer cancel itself on its next
 * tick. The continue button starts a fresh timer from timeRemaining, and onStop/onStart pause and
 * resume it through resumeOnStart. A bottom ad banner loads unless the monthly subscription flag
 * is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.Clase6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.DialogInfoClases6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {

    /**
     * Name of the preference file holding subscription flags; the whistle and voice settings are
     * read from the default preferences instead.
     */
    public static final String PREF_FILE= "MyPrfDB";
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it also scales the progress value in every onTick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioVideo;
    private AdView mBottomBanner;
    /**
     * Registered as a test device on each ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Set by every button that interrupts the exercise; the next onTick sees it and cancels the
     * timer, and onStop then skips the automatic resume.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen for another step or the routine, so a timer still ticking
     * cancels itself instead of reaching onFinish and launching M13 again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running timer, so the next onStart resumes it by
     * clicking the continue button.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicioGif;

    //Save or get from shared preferences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 opens the file as private to the app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Load a subscription item value
    public boolean getSubscribeItemValueFromPref(String pref_name) {
        // A missing key reads as false, so no stored flag means not subscribed.
        return getPreferenceObject().getBoolean(pref_name, false);
    }

    //Save a subscription item value
    public void saveSubscribeItemValueToPref(String pref_name, boolean status) {
        // commit writes synchronously; its success result is ignored.
        getPreferenceEditObject().putBoolean(pref_name, status).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the timer; it stays stopped after
                // the dialog until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno19 dialogInfoClases = new DialogInfoClases6Nivel3Entreno19(P13.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z83);
        ejercicioDesc = getResources().getString(R.string.Desc_z83);
        ejercicioGif = "z83.gif";
        ejercicioVideo = "gRpViqO-H6M";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory and handed to the view; if the asset cannot be
            // read, the exception is ignored and the screen goes on without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejercicio1 = (ImageView)findViewById(R.id.ejer13);
        ejercicio1.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colour with colorRojo while keeping its transparency.
        ejercicio1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final local copies fix the values the info listener sends to DetailActCls.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here means returning from the detail screen does not auto-resume: onStop
                // sees isPaused and leaves resumeOnStart false.
                isPaused = true;
                Intent intent = new Intent(P13.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //Setting up the Bottom Banner which resides at bottom of the activity
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden, otherwise ads are
        // loaded; the nested checks set the same GONE state.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //If the user has not subscribed, show the bottom banner ads
            setUpBottomBanner();
        }

        final TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String countdown = "40";
        // "40" parses to 40, so the first timer runs for 40 * 1000 = 40000 ms.
        duration = Integer.parseInt(countdown);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so it drains from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer);

        //Creating TTS intance
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Implementation of CountDownTimer java class using the duration
        long da = duration * 1000;
        // A tick callback is requested every 100 ms; cancelling inside onTick stops the timer
        // within one tick of a pause.
        countDownTimer = new CountDownTimer(da, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates the seconds shown, e.g. 39950 ms displays 39.
                    textView.setText("" + millisUntilFinished / 1000);
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives
                    // 50 and 399 ms gives 0: a percentage of the full length, also for timers
                    // restarted from timeRemaining.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Whistle and voice both default to on when the "pito" or "voz" keys have never
                // been saved.
                Boolean whistle = sharedPref.getBoolean("pito", true);
                if(whistle) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                Boolean voice = sharedPref.getBoolean("voz", true);
                if(voice) {
                    String exercise = ejercicioName;
                    ttsManager.initQueue(exercise);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this screen and the activities below it in the task with
                // the same affinity, so back from M13 does not return into the finished routine.
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button only opens the confirmation dialog; the timer stays paused
                // whether the user continues or dismisses it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing also pauses the timer, and the chooser's onStop will not auto-resume it
                // because isPaused is already set.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean voice = sharedPref.getBoolean("voz", true);
                if(voice) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Clearing both flags before building the new timer matters: otherwise its first
                // onTick would cancel it at once.
                isPaused = false;
                isCanceled = false;

                // If no tick has stored a value yet, timeRemaining is still 0 and the new timer
                // starts with no time left.
                long minuto = timeRemaining;
                if (countDownTimer != null) {
                    // The previous timer is cancelled so two timers never tick and reach onFinish
                    // together.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(minuto, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same finish path as the first timer: optional whistle and spoken name, then
                    // M13 with no transition and the routine's activities closed.
                    public void onFinish() {
                        Boolean whistle = sharedPref.getBoolean("pito", true);
                        if(whistle) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        Boolean voice = sharedPref.getBoolean("voz", true);
                        if(voice) {
                            String exercise = ejercicioName;
                            ttsManager.initQueue(exercise);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P13.this, M13.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here; it cancels itself at its next tick, leaving
                // timeRemaining at the last unpaused value.
                isPaused = true;
                Boolean voice = sharedPref.getBoolean("voz", true);
                if(voice) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the current timer before M12 starts, so it never fires
                // onFinish behind the new screen.
                isCanceled = true;
                Boolean voice = sharedPref.getBoolean("voz", true);
                if(voice) {
                    // Moving back speaks ejercicio0Name, while moving forward or finishing speaks
                    // ejercicioName.
                    String exercise = ejercicio0Name;
                    ttsManager.initQueue(exercise);
                }
                Intent intent = new Intent(P13.this, M12.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Boolean voice = sharedPref.getBoolean("voz", true);
                if(voice) {
                    String exercise = ejercicioName;
                    ttsManager.initQueue(exercise);
                }
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // Unlike onFinish, only this screen is finished, leaving earlier activities in the
                // task.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate, where resumeOnStart is still false, so only the
        // animation restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through the continue button reuses its timer rebuild and speaks the resume
            // cue when voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is interrupted and marked for resume; a paused or
        // cancelled one stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself, so creating an instance is all
         * callers do.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or a touch outside dismiss it, which acts like the
            // continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the timer from reaching onFinish before this screen is
                    // gone, and the routine screen Clase6Nivel3Entreno19 is started in its place.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno19.class));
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
     * super is not called, so back never closes the screen directly; it opens the exit dialog and
     * pauses the timer.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /************************* Ads code *****************************************/

    private void setUpBottomBanner(){

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so load and close events change nothing.
        mBottomBanner.setAdListener(new AdListener(){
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
        // The null check guards the banner calls; the banner is paused and resumed even when it is
        // hidden for subscribers.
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

}
