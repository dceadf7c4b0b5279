/*
 * Runs a 60-second rest countdown that shows the next exercise's title, looping GIF and a progress
 * bar, then opens MainActivity13 when time runs out. Pausing works through the shared isPaused and
 * isCanceled flags: each tick of the active CountDownTimer checks them and cancels itself, leaving
 * the last remaining milliseconds in timeRemaining. The continuar button builds a fresh timer from
 * timeRemaining, and onStop and onStart reuse that path to halt and resume a running countdown.
 * Whistle and voice cues follow the default preferences "pito" and "voz". An ad banner appears
 * unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.Clase13ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Shared by every handler: each action that halts the countdown also stops this animation, and
     * continuar and onStart restart it.
     */
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * isPaused is set by pause, info, share, close, back and both navigation buttons, and is
     * cleared only in continuar. isCanceled is set by the navigation buttons and the exit button
     * of the close dialog.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, used as the divisor that turns remaining milliseconds into a
     * progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Milliseconds left at the last processed tick. It stays 0 until the first tick runs, so
     * continuar then would start a zero-length timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it halts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicio0Name is spoken when the left button goes back to MainActivity12. ejercicioName is
     * the title, and it is spoken on the right button or when the countdown ends.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //CONSTANTES DE GUARDAR DATOS
    public static final String PREF_FILE = "MyPrfDB";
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
     * A missing key reads as false, so the user is treated as not subscribed and the banner is
     * loaded.
     */
    public boolean getSubscribeItemValueFromPref(String strKey) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(strKey, false);
    }

    /**
     * commit writes synchronously, so a later read in this process sees the value.
     */
    public void saveSubscribeItemValueToPref(String strKey, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(strKey, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking to portrait avoids recreation on rotation, which would rerun onCreate and start
        // a new 60-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m2_17);
        ejercicioName = getResources().getString(R.string.man_m9_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_3);
        // The asset file name loaded below, also passed to the detail screen together with the
        // video value.
        ejercicioGif = "man_m9_3.gif";
        ejercicioVideo = "zvabFPcYVcs";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The asset is read fully into bytes for the GIF view. If an IOException occurs, the view
        // is left without an animation and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView icono = (ImageView) findViewById(R.id.ejer13);
        icono.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but fills it with the red color resource.
        icono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        // These final locals are what the info listener sends as extras to the detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Halts the countdown before the detail screen opens. Because isPaused is already true
        // when onStop runs, the countdown is not resumed automatically on return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true, the banner is hidden and no ad is requested. Otherwise
        // setUpBottomBanner loads one.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView textViewPause = (TextView) findViewById(R.id.textPausa);
        textViewPause.setText(R.string.preparate);

        // Default preferences hold the "pito" and "voz" switches. Both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String Default = "60";

        // Both values come from the constant: "60" gives max = 60 and duration = 60, so
        // progressInitial = 60 * 1000 = 60000 ms.
        int max = Integer.parseInt(Default);
        duration = Integer.parseInt(Default);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation draws the bar from the opposite edge, so it appears to drain as
        // the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is initialized before any listener or timer callback can pass text to
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_13.this);

        long progressInitial = max * 1000;

        ImageView infobotonPausa = (ImageView) findViewById(R.id.buttonInfoClases);

        infobotonPausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno2 dialog = new DialogInfoClase9Entreno2(Pause_13.this);
            }
        });

        // Ticks every 100 ms over the full 60000 ms. This instance is replaced by continuar
        // whenever the user resumes.
        countDownTimer = new CountDownTimer(progressInitial, 100) {

            @Override
            public void onTick(long l) {
                // A tick updates the UI only when neither flag is set. Otherwise the timer cancels
                // itself, so a pause takes effect within one 100 ms interval, and timeRemaining
                // keeps the last shown value.
                if(!isPaused)
                    if(!isCanceled) {
                        textView.setText(String.valueOf(l / 1000));
                        // With duration 60 the divisor is 600: l = 60000 gives 100, l = 30000
                        // gives 50, and l = 599 gives 0. The seconds text truncates the same way,
                        // so 59900 shows 59.
                        int i = (int) (l / (duration * 10));
                        progressBar.setProgress(i);
                        timeRemaining = l;

                    } else
                        cancel();
                else
                    cancel();
            }

            @Override
            public void onFinish() {

                // On completion: whistle if "pito" is on, speak the exercise name if "voz" is on,
                // then clear the bar before leaving.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // overridePendingTransition(0, 0) removes the switch animation. finishAffinity
                // closes this activity and those below it in the task, unlike the finish used by
                // the navigation buttons.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog object is not kept. The countdown stays halted until continuar is
                // pressed, even if the dialog is dismissed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Halts the countdown, then sends a plain-text share through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Resumes from timeRemaining, either by user tap or through performClick in onStart. It
        // also announces the resume string when "voz" is on.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(sharedPref.getBoolean("voz", true)){
                    String value = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(value);
                }

                gifImageView.startAnimation();

                isPaused = false;

                isCanceled = false;

                long timer = timeRemaining;

                // The old timer is cancelled before its reference is replaced, so only one timer
                // drives the text and progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from the remaining
                // milliseconds rather than 60000.
                countDownTimer = new CountDownTimer(timer, 100) {

                    @Override
                    public void onTick(long l) {
                        if(!isPaused)
                            if(!isCanceled) {
                                textView.setText(String.valueOf(l / 1000));
                                int i = (int) (l / (duration * 10));
                                progressBar.setProgress(i);
                                timeRemaining = l;
                            } else
                                cancel();
                        else
                            cancel();
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag. The running timer cancels itself on its next tick, keeping
        // timeRemaining for continuar.
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String value = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(value);
                }
            }
        });

        ImageView left  = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting both flags makes the running timer cancel on its next tick, and because
                // isPaused is true, onStop does not schedule a resume.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // finish closes only this screen before MainActivity12 takes over.
                finish();
            }
        });

        // Mirrors the left button but moves forward to MainActivity13, speaking the next
        // exercise's name.
        ImageView right  = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the GIF whenever the screen becomes visible again, for example after
        // returning from the detail screen. A countdown paused by onStop resumes; one the user
        // paused stays paused until continuar is pressed.
        gifImageView.startAnimation();
        // The flag is cleared before clicking, so a later onStart does not resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is halted and marked for resume. A countdown
        // already paused or cancelled is left as is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the close dialog and halts the countdown like the
        // close button.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Registered as a test device in each banner ad request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private void setUpBottomBanner() {
        // The listener callbacks are empty, so load and close events have no effect here.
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
        // The banner is forwarded the activity's resume, pause and destroy events. The null checks
        // cover a banner that was never assigned.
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
     * Builds and shows the exit-confirmation dialog as soon as it is constructed, so callers only
     * need to create it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or an outside tap dismisses it, with the same effect as its
            // close and continue buttons.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button close1 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Dismissing leaves isPaused true, so the countdown resumes only through the screen's
            // continuar button.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            close1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing, so no tick or onStop resumes the
                    // countdown while the routine screen opens.
                    isCanceled = true;

                    finish();

                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno9.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }
}
