/*
 * Runs one timed exercise screen: it shows the exercise title and a GIF read from assets, counts
 * down 40 seconds with a number and a progress bar, and on reaching zero may whistle and speak the
 * exercise name before opening M7. The pause, info, share and close controls stop the GIF and set
 * isPaused, and the running timer cancels itself on its next tick. The resume control builds a new
 * timer from timeRemaining. onStop and onStart use resumeOnStart to halt a running countdown while
 * the screen is hidden and resume it when it returns. A bottom banner ad is loaded only when none
 * of three subscription flags in MyPrfDB is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.C5N2E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.DialogInfoClases5Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All timer and pause state lives in fields shared between onCreate's listeners, the anonymous
 * timers and the lifecycle callbacks.
 */
public class P7 extends AppCompatActivity {

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE; this store holds only the subscription flags, while pito and
     * voz are read from the default preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE , 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE , 0);
        return pref.edit();
    }
    /**
     * A key that was never written reads as false, so with no stored subscription the banner is
     * shown.
     */
    public boolean getSubscribeItemValueFromPref(String preKey){
        return getPreferenceObject().getBoolean(preKey , false);
    }
    /**
     * commit() writes synchronously on the calling thread; its boolean success result is
     * discarded.
     */
    public void saveSubscribeItemValueToPref(String preKey , boolean value){
        getPreferenceEditObject().putBoolean(preKey,value).commit();
    }

    private SharedPreferences sharedPref;
    /**
     * Total countdown in seconds; it also scales the progress value, so changing it keeps the bar
     * at 0 to 100.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Pause and cancel are flags, not timer calls: every onTick checks both and cancels its own
     * timer when either is set.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Updated on each running tick, so a resume restarts from the last tick's value, up to 100 ms
     * behind the true remainder.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it halts a running countdown; onStart consumes it once and resumes.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog opens from its constructor; isPaused stays true afterwards, so the
                // countdown only restarts through the resume control.
                new DialogInfoClases5Nivel2Entreno1(P7.this);
            }
        });

        // ejercicio0Name is only spoken when the back control opens M6; ejercicioName is spoken on
        // finish and on skip to M7.
        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory; if it cannot be opened the exception is dropped
            // and no animation is started.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        ImageView ejercicios = (ImageView)findViewById(R.id.ejer7);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its pixels with colorRojo.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final local copies let the anonymous listener capture the values for the detail screen's
        // extras.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intentD = new Intent(P7.this, DetailActCls.class);
                // The four extras go under the keys titulo, desc, gif and video.
                intentD.putExtra("titulo",titulo1);
                intentD.putExtra("desc",desc);
                intentD.putExtra("gif",gif);
                intentD.putExtra("video",video);
                startActivity(intentD);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Any one of the three flags being true hides the banner; only when all three are false is
        // the ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }
        else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }
        else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            setUpBottomBanner();
        }

        final TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 40 seconds.
        duration = Integer.parseInt("40");//Duracion Total
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so as the progress value falls it empties from the
        // opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, computed in int and widened to long; ticks come every 100 ms.
        long d = duration * 1000;
        countDownTimer = new CountDownTimer(d, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause and cancel only set flags, and the next tick (every 100 ms) sees them and
                // cancels the timer itself.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 maps the remaining milliseconds to 0 to 100: 40000
                    // / 400 = 100, 20000 / 400 = 50, 399 / 400 = 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {

                // Both sound options default to on when the user never set them.
                if (sharedPref.getBoolean("pito",true)) {
                    //Sonido
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    //Voz tts
                    String nombreEnt = ejercicioName;
                    ttsManager.initQueue(nombreEnt);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task with
                // the same affinity, whereas back and skip only call finish.
                finishAffinity();
            }
        }.start();


        final ImageView buttonCerrar = (ImageView)findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing opens the confirmation dialog and pauses; the dialog's exit button is
                // what ends the routine.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // The chooser lets the user pick the sharing app; the countdown stays paused on
                // return.
                startActivity(Intent.createChooser(sendIntent,"Share with"));

            }
        });

        final ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the sn_weiter string when voice is enabled, before the countdown
                // restarts.
                if (sharedPref.getBoolean("voz",true)) {
                    String nombreEnt = getResources().getString(R.string.sn_weiter);
                    //Voz tts
                    ttsManager.initQueue(nombreEnt);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the paused timer and builds a new one from the saved time left.
                long d = timeRemaining;
                // Cancelling the previous timer first keeps two timers from ticking together and
                // both opening M7 in onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but starting from timeRemaining
                // instead of the full duration.
                countDownTimer = new CountDownTimer(d, 100) {
                    @Override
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

                        if (sharedPref.getBoolean("pito",true)) {
                            //Sonido
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz",true)) {
                            String nombreEnt = ejercicioName;
                            //Voz tts
                            ttsManager.initQueue(nombreEnt);
                        }
                        progressBar.setProgress(0);

                        Intent nextActivity = new Intent(P7.this, M7.class);
                        startActivity(nextActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();


            }

        });

        final ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The pause phrase is spoken only when voice is enabled; the timer stops at its
                // next tick through isPaused.
                if (sharedPref.getBoolean("voz",true)) {
                    String nombreEnt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nombreEnt);
                }
            }
        });

        final ImageView backEjercicio = (ImageView)findViewById(R.id.left);
        backEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled makes the still-running timer cancel itself on its next tick after
                // this screen is finished, so it never reaches onFinish and opens M7.
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String nombreEnt = ejercicio0Name;
                    //Voz tts
                    ttsManager.initQueue(nombreEnt);
                }
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skip speaks the current exercise name, as onFinish does, and opens M7 at once, without
        // the whistle.
        final ImageView skipEjercicio = (ImageView)findViewById(R.id.right);
        skipEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String nombreEnt = ejercicioName;
                    //Voz tts
                    ttsManager.initQueue(nombreEnt);
                }
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one right after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the resume control's click handler, which rebuilds the timer from
            // timeRemaining and speaks the resume phrase.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is halted and marked for resume, so a user
        // pause or cancel survives going to the background.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Confirmation dialog for leaving the routine; the X and continue buttons only dismiss it and
     * leave the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
                    // Flagging cancel before finishing stops the timer at its next tick so it
                    // cannot open M7 after the routine screen C5N2E1 is shown.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), C5N2E1.class);
                    startActivity(intent);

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

    @Override
    public void onBackPressed() {
        // super is not called, so the back key opens the confirmation dialog instead of closing
        // the screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void setUpBottomBanner() {
        // The test-device id from DEVICE_ID is registered on the request before the banner loads
        // it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading and closing the ad change nothing on this
        // screen.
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
        if (mBottomBanner != null) {
            // Forwards the activity's resume to the banner's own resume.
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Forwards the activity's pause to the banner's own pause.
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
