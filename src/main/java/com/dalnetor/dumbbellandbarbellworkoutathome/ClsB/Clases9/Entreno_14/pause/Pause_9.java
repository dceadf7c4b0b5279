/*
 * Runs a rest screen that counts down 60 seconds while showing one exercise's name and looping
 * GIF. When the count reaches zero it whistles, speaks the exercise name and opens MainActivity9.
 * The click handlers, the lifecycle callbacks and the timers share four fields. isPaused and
 * isCanceled stop a running timer at its next tick, timeRemaining holds the last live reading, and
 * resumeOnStart marks a pause that onStop made by itself. Continuing always builds a fresh timer
 * from timeRemaining, while the left and right buttons jump to MainActivity8 or MainActivity9 at
 * once and the exit dialog leaves for Clase9ActivityEntreno14.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.Clase9ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by the info, share, pause and close actions, by back and by onStop. The running timer's
     * next tick sees it and cancels itself, so the countdown halts within about 100 ms.
     */
    private boolean isPaused =false;
    /**
     * Set when the user leaves with left, right or the dialog's exit button. Like isPaused it
     * stops the timer, and it also keeps onStop from marking the countdown for resumption.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran with neither flag set. Continue restarts from
     * this value, so a pause at 42 300 ms resumes with 42 on the display.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a live countdown and the next onStart, which
     * consumes it.
     */
    private boolean resumeOnStart = false;
    /**
     * ejercicio0Name is the name spoken when the user steps back with the left button.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private GifImageView gifImageView;

    /**
     * Named store for the subscription flags, opened with mode 0 (private). The "pito" and "voz"
     * sound toggles live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(
                        PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any id never saved, so a device with no stored flags counts as
     * unsubscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String itemId)
    {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean value)
    {
        // commit writes synchronously on the calling thread, and its boolean result is not used.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Reads the same string resource as ejercicioName, so stepping left announces the same
        // name as stepping right.
        ejercicio0Name = getResources().getString(R.string.barra_m2_10);

        ejercicioName = getResources().getString(R.string.barra_m2_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_10);
        ejercicioGif = "barra_m2_10.gif";
        // Passed unchanged to DetailActCls as the "video" extra.
        ejercicioVideo = "E_YTRdNN9Z8";

        TextView ejercicioNameTV = (TextView) findViewById(R.id.titulo);
        ejercicioNameTV.setText(ejercicioName);

        /*Inicia imagen ejercicio in gif*/
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        //Assign bytes from Assets to ByteArray
        InputStream inputStream = null;
        try {
            // The GIF is loaded from the app's assets by file name. On an IOException the catch
            // leaves the view without bytes, and the rest of the screen still loads.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch(IOException ex){
        }

        ImageView ivObjetive = findViewById(R.id.ejer9);
        ivObjetive.setImageResource(R.drawable.ic_ejercicios);
        ivObjetive.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Final copies let the anonymous listener below capture these values.
        final String title1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String videoyt1 = ejercicioVideo;


        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opening the details screen pauses first, so onStop finds isPaused already set
                // and schedules no auto-resume. The countdown stays halted until continue is
                // pressed, though onStart restarts the GIF.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_9.this, DetailActCls.class);
                intent.putExtra("titulo", title1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", videoyt1);
                startActivity(intent);
            }

        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the branch. When it is true the banner is hidden, and the
        // inner biyearly and yearly checks hide it again. When it is false the ad is loaded
        // whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds. Both timers and the progress formula depend on it, and the
        // progress divisor is duration times 10, so it must stay above zero.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The bar is drawn turned half a circle, so as progress falls it drains from the opposite
        // end.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer);

        // One speech helper serves every spoken cue on this screen.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds becomes 60 000 ms.
        long millis = duration * 1000;


        // ----------------   Abre Dialogo de Info Clase  ----------------------------------------

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses before handing over to the info dialog, which its constructor builds.
                new DialogInfoClase9Entreno14(Pause_9.this);
            }

        });

        // ################  Abre Dialogo de Info Clase  ##################

        countDownTimer = new CountDownTimer(millis, 100) {
            // Runs every 100 ms. A tick that arrives after a pause or exit cancels this timer
            // instead of drawing, so the display and timeRemaining keep the last live values.
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Whole seconds, truncated: 59 999 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto 0–100. With duration 60 the divisor is 600, so
                    // 60 000 ms gives 100 and 30 000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    this.cancel();
                }
            }

            // Each cue checks its own toggle, and both toggles count as on when never set.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textoSpeach = ejercicioName;
                    ttsManager.initQueue(textoSpeach);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_9.this,MainActivity9.class);
                startActivity(intent);
                Pause_9.this.overridePendingTransition(0,0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so back from MainActivity9 does not return to them.
                Pause_9.this.finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }

        });

        ImageView btnLoop = findViewById(R.id.continuar);
        btnLoop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Announces the resume by voice before restarting, when that toggle is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoSpeach = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoSpeach);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a new timer from the saved remainder, because a cancelled
                // CountDownTimer cannot be restarted. The previous timer is cancelled first.
                long millis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer, so a change to one must
                // be made in both.
                countDownTimer = new CountDownTimer(millis, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoSpeach = ejercicioName;
                            ttsManager.initQueue(textoSpeach);
                        }

                        progressBar.setProgress(0);
                        Intent intent1 = new Intent(Pause_9.this,MainActivity9.class);
                        startActivity(intent1);
                        Pause_9.this.overridePendingTransition(0,0);
                        Pause_9.this.finishAffinity();
                    }
                }.start();
            }

        });

        ImageView imagenPausa2 = findViewById(R.id.pausa);
        imagenPausa2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag. The running timer notices on its next tick and cancels
                // itself, keeping timeRemaining for continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoSpeach = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoSpeach);
                }
            }

        });

        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled keeps onStop from scheduling a resume while this activity
                // finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoSpeach = ejercicio0Name;
                    ttsManager.initQueue(textoSpeach);
                }
                Intent intent = new Intent(Pause_9.this,MainActivity8.class);
                startActivity(intent);
                Pause_9.this.overridePendingTransition(0,0);
                // Uses plain finish, unlike the countdown's end, so earlier activities in the task
                // remain.
                Pause_9.this.finish();
            }

        });

        ImageView btnRigth = findViewById(R.id.right);
        btnRigth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoSpeach = ejercicioName;
                    ttsManager.initQueue(textoSpeach);
                }
                Intent intent = new Intent(Pause_9.this,MainActivity9.class);
                startActivity(intent);
                Pause_9.this.overridePendingTransition(0,0);
                Pause_9.this.finish();
            }

        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the gif after returning from another screen, and resumes a countdown
        // onStop paused; one the user paused stays paused until continue is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler in full, so the resume is also announced by
            // voice when that toggle is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running gets flagged for resumption. A user pause or an exit
        // is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once here rather than at its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly. It opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog from its constructor, and no caller keeps a reference to
     * the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialogCerrar = new Dialog(context);

            dialogCerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog also closes on back like the close icon does. Each of
            // these leaves the countdown paused.
            dialogCerrar.setCancelable(true);

            dialogCerrar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrar.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialogCerrar.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialogCerrar.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialogCerrar.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogCerrar.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set so that onStop, which follows finish, does not flag a
                    // resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno14.class));
                }
            });

            // Only dismisses the dialog, so the user still has to press continue to restart the
            // countdown.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogCerrar.dismiss();
                }
            });
            dialogCerrar.show();

        }
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private void setUpBottomBanner() {

        // Set up Ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The request names DEVICE_ID as a test device. Both listener callbacks are empty, so the
        // ad's loading and closing do not change the rest of the screen.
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
        // Forwards lifecycle events to the banner even when it is hidden. The null check covers a
        // layout that lacks that view.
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
