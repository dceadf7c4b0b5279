/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title and an animated
 * GIF loaded from assets, counts down 40 seconds on a text view and a progress bar, then moves on
 * to the next exercise screen. Pausing works through the shared isPaused and isCanceled flags: any
 * tick that sees either flag cancels its own timer, while timeRemaining keeps the last value so
 * the continue button can build a fresh timer from it. onStop and onStart use resumeOnStart to
 * pause a running countdown while the screen is hidden and resume it when the screen returns.
 * Whistle and speech cues depend on the "pito" and "voz" default preferences, and a banner ad
 * loads only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.p;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.C5N2E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.DialogInfoClases5Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds the subscription flags; the mode 0 passed below is
     * Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a user with no stored flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    /**
     * commit writes synchronously, and its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value){
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; both timers also use it as the base for scaling progress.
     */
    private int duration;
    /**
     * Every control that stops the countdown sets this flag, but the running timer sees it only on
     * its next tick and then cancels itself, so a pause takes effect within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Marks that the countdown must not come back; onStop checks it so no resume is scheduled
     * while the screen is being left.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the continue button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * clears it.
     */
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;

    /**
     * ejercicio0Name is spoken when going back to the previous screen, while ejercicioName is the
     * title shown here and spoken on finishing or going forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle save) {
        super.onCreate(save);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoRutinas = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoRutinas.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog shows it; the countdown stops on its next tick because
                // isPaused is set.
                new DialogInfoClases5Nivel2Entreno11(P13.this);
            }
        });

        /************************************************************************************************************************
         *** Listado Ejercicios... Formato: ejercicioN... Formato Gif: zN.gif... Formato Video: Listado de ID Videos de Youtube ***
         ************************************************************************************************************************/

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z83);
        ejercicioDesc = getResources().getString(R.string.Desc_z83);
        // Asset file name, opened from the root of the assets folder below and also passed to the
        // detail screen.
        ejercicioGif = "z83.gif";
        ejercicioVideo = "gRpViqO-H6M";

        // TITULO DEL EJERCICIO
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole asset is read into memory because GifImageView takes its frames from a
            // byte array.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final int color11 = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer13);
        ejer11.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels, so its shape stays and its colour becomes
        // the red resource.
        ejer11.setColorFilter(color11, PorterDuff.Mode.SRC_IN);

        ImageView imageview72 = (ImageView) findViewById(R.id.image);
        imageview72.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info =(LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Setting the flag before startActivity means onStop finds the countdown paused
                // and leaves resumeOnStart false.
                isPaused = true;

                Intent intent = new Intent(P13.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        /*-- Google ADMOB --*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the branch. When it is true the banner is hidden, and the
        // nested biyearly and yearly checks set the same GONE state again. When it is false the ad
        // is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Read from preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is a fixed 40 seconds and is not read from sharedPref.
        String durationPref = "40";
        duration = Integer.parseInt(durationPref);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so it is drawn flipped as its progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P13.this);

        // 40 seconds gives 40000 ms in the future, ticking every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms shows 39 and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration times 10 turns milliseconds into a share out of 100 of
                    // the full length: with 40 s, 40000 ms gives 100, 20000 gives 50 and 399 gives
                    // 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or canceled timer stops itself here, and timeRemaining keeps the
                    // value from the last unpaused tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                //Music on end cooldown time
                boolean isWhistleOn = sharedPref.getBoolean("pito", true);
                if (isWhistleOn) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //TTS on end cooldown time
                boolean  isVoiceOn = sharedPref.getBoolean ("voz", true);
                if (isVoiceOn) {
                    String title = ejercicioName;
                    ttsManager.initQueue(title);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, unlike the plain finish used by the arrow buttons.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrarActividad = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrarActividad.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The dialog does not block, so the GIF and the countdown are paused right after
                // it opens.
                new DialogCerrarRutina();
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // The chooser lets the user pick any app that handles ACTION_SEND with text/plain.
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                //TTS
                boolean  isVoiceOn = sharedPref.getBoolean ("voz", true);
                if (isVoiceOn) {
                    String title = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(title);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared, or the new timer would cancel itself on its first
                // tick.
                isCanceled = false;
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // A new timer is built after the first one is cancelled. This copy runs from
                // timeRemaining, but progress still scales against the full duration.
                if (countDownTimer != null) {
                    // Cancelling the old timer keeps two timers from ticking and finishing at the
                    // same time.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // For example, resuming from 30000 ms gives 30000 / 400 = 75, so the
                            // bar continues from where it stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        //TTS on end break
                        String title = ejercicioName;
                        // Like the first timer's onFinish, this one checks "voz" before speaking.
                        boolean isWhistleOn = sharedPref.getBoolean("pito", true);
                        if (isWhistleOn) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(title);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P13.this, M13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // This timer also ends on M13 and closes the task's affinity stack, the
                        // same as the first timer.
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The voice cue is spoken after the pause takes effect.
                isPaused = true;
                //TTS
                boolean  isVoiceOn = sharedPref.getBoolean ("voz", true);
                if (isVoiceOn) {
                    String title = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(title);
                }
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick and onStop does
                // not schedule a resume.
                isPaused = true;
                isCanceled = true;

                //TTS
                boolean  isVoiceOn = sharedPref.getBoolean ("voz", true);
                if (isVoiceOn) {
                    String title = ejercicio0Name;
                    ttsManager.initQueue(title);
                }
                // Goes to the previous exercise screen and closes only this activity.
                Intent intent = new Intent(P13.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //TTS
                boolean  isVoiceOn = sharedPref.getBoolean ("voz", true);
                if (isVoiceOn) {
                    String title = ejercicioName;
                    ttsManager.initQueue(title);
                }
                // Goes to the same next screen as a finished countdown, but with no whistle and
                // using finish rather than finishAffinity.
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    /*-- Animacion Gif --*/
    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the animation, and a countdown paused by onStop resumes. After returning
        // from the detail screen isPaused is still true, so the countdown stays paused until
        // continue is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, so resuming also plays the spoken continue
            // cue and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets resumeOnStart; one already paused by a
        // button stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once rather than waiting for a tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /*-- Boton atras (hardware) --*/
    @Override
    public void onBackPressed() {

        // Back does not leave directly; like the close button, it opens the exit confirmation and
        // pauses.
        new DialogCerrarRutina();
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*-- Confirmacion SALIR de la RUTINA --*/
    private class DialogCerrarRutina {
        private DialogCerrarRutina() {
            Dialog dialog = new Dialog(P13.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog, and the countdown stays paused until
            // continue is pressed.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing only dismisses the dialog, so the exercise stays paused.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish, so the onStop that follows does not
                    // schedule a resume, and then the routine's overview screen C5N2E11 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E11.class));
                }
            });

            continuar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing only dismisses the dialog; the countdown still needs the
                    // on-screen continue button to restart.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    /*------------------------ BANNER GOOGLE ADMOB -------------------------*/
    private void setUpBottomBanner() {
        // Each request registers the test device before it is built.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both of its callbacks are empty.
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

        // Passes the activity's resume on to the ad view so it can restart its own work.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Pauses the ad view together with the activity.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            // Releases the ad view when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
