/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and a looping
 * GIF, then counts down 60 seconds with a text readout and a progress bar. When the count ends it
 * can whistle and speak the exercise name, then opens M3 and closes the affinity stack. Pause,
 * continue, back and forward controls share the isPaused, isCanceled and timeRemaining fields:
 * pausing only sets a flag that the running timer notices on its next tick, and continuing builds
 * a fresh timer from the last remaining time. onStop and onStart reuse that path to suspend and
 * resume the countdown, a banner ad loads unless a stored subscription flag is set, and an exit
 * dialog lets the user leave for C8ActN1.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.C8ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.DialogInfoClases8Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity{
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * ejercicio0Name is the name spoken when stepping back to M2; ejercicioName is the title and
     * is spoken when moving on to M3.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor, so it must stay
     * nonzero.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that stops the clock; a running timer checks it on each tick and
     * cancels itself, so a pause can lag by up to one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is leaving through back, forward or exit; like isPaused it stops the
     * timer, and it also keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue control restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so that onStart knows to restart
     * it.
     */
    private boolean resumeOnStart = false;
    /**
     * Private store that holds the subscription flags, separate from the default store used for
     * the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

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

    public boolean getSubscribeItemValueFromPref(String item){
        // A flag that was never stored reads as false.
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously on the calling thread, and its success result is discarded.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and pauses the countdown before the info dialog opens;
                // closing the dialog does not resume either.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases8Nivel1(P3.this);
            }
        });

        // EJ PREVIO
            ejercicio0Name = getResources().getString(R.string.z15);

        // EJERCICIO ACTUAL
            ejercicioName = getResources().getString(R.string.z52);
            ejercicioDesc = getResources().getString(R.string.Desc_z52);
            ejercicioGif = "z52.gif";
            ejercicioVideo = "E0H8ps7zvb8";


        // TITULO
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory; if it cannot be read the view keeps no
        // animation and setup goes on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // LOGO 3
        final ImageView ejer3 = (ImageView)findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the opaque pixels of the icon.
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // IMAGEN
        final ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        // LAYOUT INFO
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Opens the detail screen with the title, description, GIF asset name and video id
                // under the keys titulo, desc, gif and video; the countdown stays paused on
                // return.
                Intent nextAct = new Intent(P3.this, DetailActCls.class);
                nextAct.putExtra("titulo", title);
                nextAct.putExtra("desc", description);
                nextAct.putExtra("gif", gif);
                nextAct.putExtra("video", video);
                startActivity(nextAct);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Solo carga el banner si ellos aun no estan subscritos
    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
        mBottomBanner.setVisibility(View.GONE);
        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }
        }
    } else {
        setUpBottomBanner();
    }

        // TEXTO
        TextView textPreparate = (TextView)findViewById(R.id.textPausa);
        textPreparate.setText(R.string.preparate);


        // The default preferences hold the "pito" switch that gates the whistle and the "voz"
        // switch that gates speech; both count as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 60, which gives a 60000 ms countdown.
        duration = Integer.parseInt("60");

        //Progressbar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn mirrored and empties from the opposite end.
        progressBar.setRotation(180);

        //TextView
        textView = (TextView) findViewById(R.id.timer);

        // Voice
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long cuenta = duration*1000;
        // Ticks every 100 ms. Example: at 30000 ms left the readout shows 30 and progress is 30000
        // / (60 * 10) = 50; at 59950 ms it shows 59, because the division truncates.
        countDownTimer = new CountDownTimer(cuenta,100) {
            public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        // The pause and navigation handlers never cancel this timer themselves, so
                        // it stops itself here once either flag is set.
                        this.cancel();
                    }
                }
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = ejercicioName;
                    ttsManager.initQueue(mText);
                }
                progressBar.setProgress(0);
                Intent nextActivity = new Intent(P3.this, M3.class);
                startActivity(nextActivity);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so backing out of M3 does not return here.
                finishAffinity();
            }
        }.start();

        // CERRAR
        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog; the countdown stops on its next tick and stays paused if
                // the dialog is dismissed.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        // COMPARTIR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                    // Sends a fixed plain-text message through the system chooser.
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                    startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase when voice is on.
                if (sharedPref.getBoolean("voz",true)) {
                    String mText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mText);
                }
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled = false;
                // Resumes from the last ticked remaining time, not from the full duration.
                long cuenta = timeRemaining;
                // The old timer is canceled first so that two timers cannot both tick and both
                // reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress is still divided by the full duration, so the bar carries on from where
                // it stopped: 30000 ms left still gives 50.
                countDownTimer = new CountDownTimer(cuenta,100) {
                    public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            } else {
                                this.cancel();
                            }
                        }
                    // Like the first countdown, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String mText = ejercicioName;
                            ttsManager.initQueue(mText);
                        }
                        progressBar.setProgress(0);
                        Intent nextActivity = new Intent(P3.this, M3.class);
                        startActivity(nextActivity);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer sees it on its next tick and cancels
                // itself, leaving timeRemaining at the last value shown.
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String mText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mText);
                }
            }
        });

        // RETROCEDER
        ImageView retroceder = (ImageView) findViewById(R.id.left);
        retroceder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                // Both flags are set so the running timer cancels itself and onStop does not
                // schedule a resume for a screen that is finishing.
                isCanceled=true;
                if (sharedPref.getBoolean("voz",true)) {
                    // Announces the previous exercise, which matches the M2 screen opened next.
                    String mText = ejercicio0Name;
                    ttsManager.initQueue(mText);
                }
                Intent nextActivity = new Intent(P3.this, M2.class);
                startActivity(nextActivity);
                overridePendingTransition(0,0);
                // finish closes only this activity, unlike the finishAffinity call when the
                // countdown ends.
                finish();
            }
        });

        // AVANZAR
        ImageView avanzar = (ImageView) findViewById(R.id.right);
        avanzar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                // Skips the rest of the countdown, and the whistle with it, since only onFinish
                // plays the whistle.
                isCanceled=true;
                if (sharedPref.getBoolean("voz",true)) {
                    String mText = ejercicioName;
                    ttsManager.initQueue(mText);
                }
                Intent nextActivity = new Intent(P3.this, M3.class);
                startActivity(nextActivity);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue handler, so the timer is rebuilt from
            // timeRemaining and the resume phrase is spoken when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets suspended; one the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Canceled at once instead of waiting for the next tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog and pauses instead of leaving the screen.
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    private void setUpBottomBanner() {
        // Requests from the listed test device are marked as test requests.
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd, and both callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner; the check guards against a banner that was not
        // found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation inside its constructor; callers create it with new
     * and keep no reference to it.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog, leaving the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the shape of the dialog layout show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //close
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //salir
            salir.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    // isCanceled keeps onStop from scheduling a resume while this screen finishes;
                    // C8ActN1 is started after finish has been requested.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), C8ActN1.class);
                    startActivity(intent);
                }
            });

            //continuar
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown remains paused until the screen's own continue
                    // control is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
