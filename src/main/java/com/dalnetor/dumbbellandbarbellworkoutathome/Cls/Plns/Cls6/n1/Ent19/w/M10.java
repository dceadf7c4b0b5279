/*
 * Runs one timed step of an exercise sequence. It shows the exercise title, a GIF read from
 * assets, and a 35-second countdown that drives a text timer and a reversed progress bar. Pause,
 * info, share, close and back stop the GIF and set isPaused, which the timer's tick handler reads
 * to cancel itself. The continue button builds a new timer from timeRemaining, the value the last
 * tick stored. When the countdown ends, or the user steps left or right, it may play sounds, then
 * opens P11 (or P10 backwards) in place of this screen. A banner ad loads only when none of the
 * three subscription flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.Clase6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.DialogInfoClases6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * isPaused and isCanceled are read only inside onTick, so setting either one stops a running timer
 * at its next tick rather than at once.
 */
public class M10 extends AppCompatActivity {
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts from this value,
     * and it stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes it once and then
     * clears the flag.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds, also used as the base of the progress divisor.
     */
    private int duration;

    String ejercicioNext;
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 keeps the file private to the app; it is separate from the default preferences
        // held in sharedPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String productId) {
        // A product id that was never stored reads as false.
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //BUTTON INFO
        ImageView button_info_clases = (ImageView) findViewById(R.id.buttonInfoClases);
        button_info_clases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The info dialog leaves the timer paused; it resumes only when continue is
                // tapped.
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno19(M10.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z65);
        ejercicioDesc = getResources().getString(R.string.Desc_z65);
        // Asset file name, read below as raw bytes and also passed on to the detail screen.
        ejercicioGif =  "z65.gif";
        ejercicioVideo =  "BCW8kgr8D9c";
        ejercicioNext = getResources().getString(R.string.z74);


        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The whole GIF is read into memory before animating; if the asset cannot be opened the
        // IOException is swallowed and the view simply has no image.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored){}

        // Final copies let the anonymous listener capture the values it forwards as extras.
        final String titulo =  ejercicioName;
        final String desc =  ejercicioDesc;
        final String gif =  ejercicioGif;
        final String video =  ejercicioVideo;
        ((ImageView)findViewById(R.id.ejer10)).setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the values under the keys titulo, desc, gif and video; on
                // return the countdown stays paused, since onStop saw isPaused set and did not
                // schedule a resume.
                Intent intent = new Intent(M10.this, DetailActCls.class);
                intent.putExtra("titulo",  titulo);
                intent.putExtra("desc",  desc );
                intent.putExtra("gif",  gif );
                intent.putExtra("video",  video );
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 35 seconds, so the first timer below runs 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Subscribers of any plan get no banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are cleared before the timer is built, since a tick that saw either
                // one set would cancel the new timer at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Cancels any earlier timer so two never write into the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining with 100 ms ticks; paused at 20400 ms, the new timer
                // shows 20 and sets progress 20400 / 350 = 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time as hundredths of the total: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;}
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts are on when the voz key has never been set.
                if (sharedPref.getBoolean("voz", true)){
                    String coming_done_text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(coming_done_text);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)){
                    String coming_done_text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(coming_done_text);
                }
                // The flag is set rather than the timer cancelled here; the running timer cancels
                // itself on its next tick.
                isPaused = true;

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                // Both flags stop this screen's timer and keep onStop, which runs after finish,
                // from scheduling a resume.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String coming_done_text = getResources().getString(R.string.pausa)+ ejercicioName;
                    ttsManager.initQueue(coming_done_text);
                }

                // Previous step; overridePendingTransition(0, 0) removes the switch animation and
                // finish drops this screen so back does not return to it.
                Intent ejercicio = new Intent(M10.this, P10.class);
                startActivity(ejercicio);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String coming_done_text = getResources().getString(R.string.pausa)+ ejercicioNext;
                    ttsManager.initQueue(coming_done_text);
                }

                // Next step, the same screen onCountdownFinish opens, and the prompt names
                // ejercicioNext.
                Intent ejercicio = new Intent(M10.this, P11.class);
                startActivity(ejercicio);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BUTTON CERRAR
        ImageView button_close = (ImageView) findViewById(R.id.buttonClose);
        button_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The countdown stays paused however the dialog closes, unless Salir ends the
                // workout.
                new DialogCerrarRutina(M10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BUTTON SHARE
        ImageView button_share = (ImageView) findViewById(R.id.buttonShare);
        button_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                String urlToShare = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, urlToShare);
                // Text is sent through the system chooser; the countdown stays paused after
                // returning.
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar's fill is drawn mirrored as progress falls.
        progressBar.setRotation(180);
        textView  = (TextView) findViewById(R.id.timer);

        // Created after the listeners above are attached, which is fine because they touch
        // ttsManager only when clicked.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First run starts from the full duration in milliseconds, with the same tick logic as the
        // continue handler.
        countDownTimer = new CountDownTimer(duration*1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Same 0 to 100 mapping as in the continue handler.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;}
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one right after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler so a resumed timer resets its flags and plays the voice
            // prompt exactly as a tap would.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resume; one the user paused stays paused when the
        // screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation instead of leaving, and pauses the countdown.
        new DialogCerrarRutina(M10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void onCountdownFinish() {
        // Clears the bar, since the last tick may have left it above zero.
        progressBar.setProgress(0);

        // pito controls the whistle and, like voz, is on when never set.
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){
            String coming_done_text = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(coming_done_text);
        }

        // Same navigation as the right arrow; the flags need no setting because the timer has
        // already ended.
        Intent ejercicio = new Intent(M10.this, P11.class);
        startActivity(ejercicio);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {
        // Marks DEVICE_ID as a test device on the request and loads it into the bottom banner;
        // both listener callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even for subscribers, so these lifecycle calls
        // also reach a hidden banner.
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
     * Builds and shows its dialog entirely in the constructor; callers create it with new and keep
     * no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it like Cerrar and Continuar, leaving the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir     = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // isCanceled is set first so this screen's timer stops; finishAffinity closes
                    // this activity and those below it in the task, then the workout overview is
                    // started fresh.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno19.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
