/*
 * Runs one timed exercise step of a workout. It shows the exercise title and a looping GIF, counts
 * down 50 seconds with a text readout and a progress bar, then whistles and/or speaks the exercise
 * name per settings, opens M9 and finishes this and the activities beneath it. Pause, info, share,
 * close and back stop the GIF and set isPaused, so the running timer cancels itself on its next
 * tick; continue builds a fresh timer from the last recorded timeRemaining. Left and right abandon
 * the countdown by setting isCanceled and jump to M8 or M9. onStop and onStart pause and resume a
 * running countdown, and purchase flags in a private preference file decide whether a banner ad
 * loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.Clase6Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.DialogInfoClases6Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    /**
     * Opens the private (mode 0) file PREF_FILE, which holds the purchase flags; it is separate
     * from the default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key never saved, so a device with no stored flag is treated as not
     * subscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously before returning; its boolean result is discarded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to addTestDevice when the banner ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds (50); both timers also use it as the scale that turns remaining
     * milliseconds into progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * isPaused makes the active timer cancel itself at its next tick and is cleared only by
     * continue; isCanceled does the same when the countdown is abandoned by leaving or closing.
     * onStop schedules a resume only when both flags are false.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Milliseconds left at the last active tick; continue restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, so onStart resumes just that
     * case.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno2 dialogInfoClases6Nivel2Entreno2 = new DialogInfoClases6Nivel2Entreno2(P9.this);
            }
        });

        // ejercicio0Name is spoken when going left to M8; ejercicioName is the title and is spoken
        // at finish or when going right; the GIF asset name and video id are also passed to the
        // detail screen.
        ejercicio0Name = getResources().getString(R.string.z37);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        TextView titulo=(TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The asset is read fully into memory for GifImageView; if it cannot be opened the
        // exception is swallowed and the step runs without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // SRC_IN replaces the icon's colors with colorRojo while keeping its alpha, so ejer9 is
        // drawn as a solid red shape.
        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        ejer9.setColorFilter(
                ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView image=(ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final local copies that the listener below captures for the detail screen's extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info=(LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            } });

        // Indicators ejer11 to ejer15 are hidden on this screen.
        ImageView ej11=(ImageView)findViewById(R.id.ejer11);
        ej11.setVisibility(View.GONE);
        ImageView ej12=(ImageView)findViewById(R.id.ejer12);
        ej12.setVisibility(View.GONE);
        ImageView ej13=(ImageView)findViewById(R.id.ejer13);
        ej13.setVisibility(View.GONE);
        ImageView ej14=(ImageView)findViewById(R.id.ejer14);
        ej14.setVisibility(View.GONE);
        ImageView ej15=(ImageView)findViewById(R.id.ejer15);
        ej15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden, and the nested
        // biyearly and yearly checks only set GONE again; when it is false an ad is requested
        // without reading the other flags.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa=(TextView)findViewById( R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the settings read by the callbacks: pito gates the whistle and
        // voz gates speech, and both count as on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("50");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar shrinks from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P9.this);

        // 50 s becomes 50000 ms, ticked every 100 ms.
        final long duracionN = (duration * 1000) ;
        countDownTimer = new CountDownTimer(duracionN, 100) {
            public void onTick(long millisUntilFinished) {
                // Update the progress bar and display the
                // current value in the text view
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // progress = ms / (duration * 10) = ms / 500, so 50000 ms gives 100, 25000
                    // gives 50 and the last half second gives 0; the readout truncates, so 49999
                    // ms shows 49.
                    int progresss = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progresss);
                    // Only active ticks record the time, so the value left behind is the last one
                    // shown before a pause.
                    timeRemaining = millisUntilFinished;
                }else{
                    // Pausing or leaving only sets the flags, and the next tick (within 100 ms)
                    // stops it here, so onFinish never runs for a stopped timer.
                    this.cancel();
                }
            }
            // Reached only by a timer that ran out. It sounds the whistle and speaks the exercise
            // name if enabled, empties the bar and moves on to M9.
            public void onFinish() {
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz",true)){
                    String ejercicios = ejercicioName;
                    ttsManager.initQueue(ejercicios);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation between steps.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from M9 does not return to this step.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose=(ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog is shown from its own constructor; isPaused keeps the countdown
                // stopped while it is open and after it is dismissed.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share=(ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens a chooser for sharing a plain-text store link; isPaused is set first so
                // the countdown does not run out while another app is in front.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));

            }
        });

        final ImageView continuar=(ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Speaks the sn_weiter string when voz is on; onStart also runs this path through
                // performClick, so a resume after onStop speaks it too.
                if (sharedPref.getBoolean("voz",true)){
                    String siguiente = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(siguiente);
                }

                // Both flags are cleared before the new timer starts so its ticks run, and the old
                // timer is canceled so two timers never count at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long milis=timeRemaining ;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only the remaining time but keeps duration as the progress
                // scale, so the bar picks up where it stopped: 30000 ms left resumes at 30 on the
                // readout and 60 on the bar.
                countDownTimer = new CountDownTimer(milis, 100) {

                    public void onTick(long millisUntilFinished) {

                        // Update the progress bar and display the
                        // current value in the text view
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progresss = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progresss);
                            timeRemaining = millisUntilFinished;
                        }else{
                            this.cancel();
                        }

                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz",true)){
                            String ejercicios = ejercicioName;
                            ttsManager.initQueue(ejercicios);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P9.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }});

        final ImageView pausa=(ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only the GIF is stopped directly; the timer stops itself on its next tick once
                // it sees isPaused.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }});

        final ImageView left=(ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // isCanceled marks the countdown as abandoned, so onStop will not schedule a
                // resume while this activity is finishing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    String ejercicios = ejercicio0Name;
                    ttsManager.initQueue(ejercicios);
                }

                // Unlike onFinish, only this activity is closed before M8 starts.
                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            } });

        final ImageView right=(ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Skips ahead to M9 without waiting for the countdown and without the whistle,
                // speaking the current exercise name if voz is on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    String ejercicios = ejercicioName;
                    ttsManager.initQueue(ejercicios);
                }

                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            } });

    }

    /**
     * Builds and shows the confirm-exit dialog from its constructor, so callers only create it.
     * The countdown was already paused by the caller and stays paused unless the user leaves.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {

            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses it like the close icon; in all these cases the
            // countdown stays paused until continue is pressed.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button button = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish() so the following onStop does not schedule
                    // a resume; Clase6Nivel2Entreno2 is then started.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno2.class));
                }

            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the timer and GIF stay stopped until the continue icon on
                    // the screen is pressed.
                    dialog.dismiss();
                }

            });

            dialog.show();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts here; a countdown paused by onStop resumes, one the user paused
        // stays stopped until continue is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; one the user paused or
        // abandoned is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is canceled here at once rather than waiting for its next tick to see
            // isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // super is not called, so back opens the exit dialog instead of leaving the step.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request is tagged with DEVICE_ID as a test device.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID);

        // The ad is requested before the listener is attached, and the listener's callbacks are
        // empty, so loading and closing trigger nothing here.
        mBottomBanner.loadAd(adRequestBuilder.build());

        // Set an AdListener for the AdView.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner comes from findViewById in onCreate; the null check covers a layout
        // without that view. Resuming lets the AdView restart its work after onPause.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        // Pausing the AdView stops its work while the activity is not in the foreground, even when
        // the banner is hidden.
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the AdView releases its resources along with the activity.
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
