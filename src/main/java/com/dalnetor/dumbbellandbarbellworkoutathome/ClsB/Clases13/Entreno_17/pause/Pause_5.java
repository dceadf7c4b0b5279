/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title and an
 * animated GIF read from the app's assets. A CountDownTimer ticking every 100 ms updates a seconds
 * label and a reversed progress bar. The flags isPaused and isCanceled stop it, and timeRemaining
 * lets a fresh timer resume from the last tick. When the count ends, an optional whistle and
 * spoken exercise name play, then the next workout screen opens. Lifecycle callbacks pause the
 * count while the screen is hidden and resume it on return, and a banner ad loads unless a stored
 * monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.pause;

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

import androidx.annotation.NonNull;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.Clase13ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity whose click listeners, timers and lifecycle callbacks all share the pause flags and
 * timeRemaining below, so any new control that stops the countdown must set isPaused for the
 * running timer to notice it.
 */
public class Pause_5 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds subscription flags, separate from the
     * default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Read on every tick; once true, the running timer cancels itself at its next tick, at most
     * 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen, so that neither the timer nor onStop treats the count
     * as still running.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value shown while running; a resumed timer starts from it, so a pause loses
     * at most one tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running count, telling onStart to restart it
     * automatically.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so an unknown subscription counts as not
     * purchased.
     */
    public boolean getSubscribeItemValueFromPref(String storeKey) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(storeKey, false);
    }

    public void saveSubscribeItemValueToPref(String storeKey, boolean isPurchased) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(storeKey, isPurchased);
        // commit writes synchronously and its success result is ignored here.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking portrait means rotation never recreates the activity, which would otherwise
        // build a second timer from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m3_26);
        ejercicioName = getResources().getString(R.string.barra_m3_26);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_26);
        ejercicioGif = "barra_m3_26.gif";
        ejercicioVideo = "ImbwIYYQu18";

        TextView textviewTittle = (TextView)findViewById(R.id.titulo);
        textviewTittle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset can't be opened or read, the exception is swallowed and the screen runs
        // without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {
        }

        ImageView image = (ImageView) findViewById(R.id.ejer5);
        image.setImageResource(R.drawable.ic_ejercicios);
        image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageDesc = (ImageView) findViewById(R.id.image);
        imageDesc.setImageResource(R.drawable.clases_b_09);


        // Final copies are needed because the anonymous listener below captures these values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoRunLayout = (LinearLayout)findViewById(R.id.info);
        // Pauses before opening the detail screen, so onStop won't set resumeOnStart and the user
        // must press continue on return.
        infoRunLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_5.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides visibility; the nested biyearly and yearly checks merely
        // repeat the hiding, and any other state loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility (View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility (View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility (View.GONE);
                }
            }
        }
        else {

            setUpBottomBanner();

        }


        TextView textviewPause = (TextView)findViewById(R.id.textPausa);
        textviewPause.setText(R.string.preparate);

        // Default preferences hold the user's sound settings, "pito" for the whistle and "voz" for
        // voice, both treated as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String timer = "60";

        // With the fixed "60" this parse can't fail; duration is in seconds and also scales the
        // progress value below.
        duration = Integer.parseInt(timer);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotating by 180 degrees makes the bar appear to drain from the opposite side as the
        // value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_5.this);

        // 60 × 1000 = 60,000 ms, computed in int before widening to long.
        long counterTime = duration * 1000;

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog shows itself from its constructor, so the local reference is never
                // used, and the count stays paused until continue is pressed.
                DialogInfoClase9Entreno10 DialogInfoClase9Entreno10 = new DialogInfoClase9Entreno10(Pause_5.this);
            }
        });

        // Ticks every 100 ms so a pause is noticed quickly; onTick cancels the timer rather than
        // skipping, so this instance never resumes.
        countDownTimer = new CountDownTimer(counterTime, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Remaining time as a percentage of the full duration
                    int pro = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(pro);

                    timeRemaining = millisUntilFinished;
                }
                else {
                    cancel();
                }
            }

            public void onFinish() {

                // The whistle and voice run before navigation, so the next exercise is announced
                // as its screen opens.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String TTS = ejercicioName;

                    ttsManager.initQueue(TTS);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);

                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so Back from the next screen doesn't return here.
                finishAffinity();

            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the dialog and pausing happen in the same click handler, so the
                // countdown is frozen while the user decides.
                Pause_5.DialogCerrarRutina DialogCerrarRutina = new Pause_5.DialogCerrarRutina(Pause_5.this);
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

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Voice feedback for resuming uses a fixed string resource rather than the
                // exercise name.
                if (sharedPref.getBoolean("voz", true)) {

                    String TTS = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(TTS);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resume counting from where the paused timer stopped
                if (countDownTimer != null) {
                    // Cancelling first ensures two timers never update the label and bar at once,
                    // which could happen if continue is pressed while a count is running.
                    countDownTimer.cancel();
                }
                // The new timer's end matches the original deadline only in remaining time; the
                // bar still scales against the full duration, so it resumes at the same fill
                // level.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int pro = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(pro);

                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }

                    // Repeats the first timer's completion path so a resumed count ends the same
                    // way, with the whistle and voice settings applied.
                    public void onFinish() {

                        String TTS = ejercicioName;

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(TTS);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the flag is set here; the running timer sees it on its next tick and
                // cancels itself, leaving timeRemaining at that tick's value.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String TTS = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(TTS);

                }
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the running timer cancels itself and onStop skips
                // scheduling a resume after finish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    // Announces ejercicio0Name, which here is loaded from the same resource as
                    // ejercicioName.
                    String TTS = ejercicio0Name;

                    ttsManager.initQueue(TTS);
                }

                Intent i = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);

                // Unlike the natural end, plain finish() keeps earlier activities in the back
                // stack.
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String TTS = ejercicioName;

                    ttsManager.initQueue(TTS);
                }

                Intent i = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);

                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, since onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the continue click reuses its restart logic, including the spoken resume
            // cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is actually running is interrupted; one the user paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for the next tick, so no tick touches the views
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

         // Back opens the same confirm-exit dialog as the close button, instead of leaving
         // immediately.
         new DialogCerrarRutina(Pause_5.this);
         gifImageView.stopAnimation();
         isPaused = true;

    }
    /**
     * Inner, non-static class so its buttons can reach the activity's finish, startActivity and
     * isCanceled; constructing it builds and shows the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(@NonNull final Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; the countdown stays
            // paused until the screen's continue control is used.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Marks the count cancelled before finishing so onStop won't arrange an
                    // automatic resume.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno17.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }
    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device, so that device receives test ads from
        // this request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(
                DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so ad load and close events change nothing on this screen.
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

        // The banner is forwarded every lifecycle event, even when hidden for subscribers; the
        // null check guards a layout without the banner view.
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
            // Destroying the banner releases its resources when the activity goes away; the timer
            // is not cancelled here.
            mBottomBanner.destroy();
        }
    }

}
