/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise's name and looping
 * GIF, counts down 40 seconds on a text view and progress bar, and then moves on to M9. Every
 * control that interrupts the countdown sets isPaused or isCanceled. The running timer checks
 * those flags on each tick and cancels itself, keeping the last live value in timeRemaining. The
 * resume control, also fired from onStart after a background stop, builds a fresh timer from that
 * value. A bottom ad banner is loaded unless a subscription flag is stored, and spoken cues follow
 * the "pito" and "voz" settings.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.Clase6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Subscription flags live in this private preferences file, separate from the default
     * preferences in sharedPref that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * These exercise fields are set once in onCreate. ejercicio0Name is what gets spoken when
     * stepping back to M8, and ejercicioName when moving on to M9.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    //timer
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * isPaused halts the countdown but it can be resumed; isCanceled is set when the screen is
     * being left. The timer reads both on every tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the remaining milliseconds from the last tick that ran while not paused. The resume
     * control restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it stopped a countdown that was running, so onStart resumes that
     * countdown and not one the user paused on purpose.
     */
    private boolean resumeOnStart = false;
    /**
     * Full length of the exercise in seconds. Progress is always computed against this full
     * length, even after a resume.
     */
    private int duration;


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
     * A flag that was never saved reads as false, which counts as unsubscribed and leads to the
     * banner being loaded.
     */
    public boolean getSubscribeItemValueFromPref(String subscribe_id) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribe_id, false);
    }

    public void saveSubscribeItemValueToPref(String subscribe_id, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribe_id, value);
        // commit() writes to disk synchronously, and its success result is not checked.
        editor.commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //info
        final ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused makes the countdown cancel itself on its
                // next tick while the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoClases6Nivel1Entreno22 obj = new DialogInfoClases6Nivel1Entreno22(P9.this);

            }

        });



        // Ejercicio Name
        ejercicio0Name = getResources().getString(R.string.z62);
        ejercicioName = getResources().getString(R.string.z70);
        ejercicioDesc = getResources().getString(R.string.Desc_z70);
        ejercicioGif = "z70.gif";
        ejercicioVideo = "loYlX3awwt0";
        final TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // asset to gifimageview

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] imageBytes;

        try {
            // The whole GIF asset is read into memory before the view gets it. If the read throws,
            // the view gets no image and no animation starts.
            imageBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(imageBytes);

            gifImageView.startAnimation();

        } catch (IOException e) {
        }



        final ImageView ejercicioView = (ImageView) findViewById(R.id.ejer9);
        ejercicioView.setImageResource(R.drawable.ic_ejercicios);
        ejercicioView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        final LinearLayout cardView = (LinearLayout) findViewById(R.id.info);
        // These final copies let the click listener below pass the exercise details to
        // DetailActCls as intent extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown is paused before opening the detail screen, and it stays paused
                // after coming back until the resume control is pressed.
                isPaused = true;
            Intent detail = new Intent(P9.this, DetailActCls.class);
            detail.putExtra("titulo", titulo);
            detail.putExtra("desc", desc);
            detail.putExtra("gif", gif);
            detail.putExtra("video", video);
            startActivity(detail);
            }
        });

        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Whether the banner loads depends only on the monthly flag. The inner biyearly and yearly
        // checks set the same GONE state again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        //timer
        final TextView pauseTextView = (TextView)findViewById(R.id.textPausa);
        pauseTextView.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P9.this);
        // The result is 40, so milisegundos below is 40 * 1000 = 40000.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the other direction as the remaining
        // time falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(P9.this);

        long milisegundos = duration*1000;
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(milisegundos, 100) {
            @Override
            public void onTick(long ms) {
                // Pausing does not stop the timer at once. The next tick sees the flag, skips the
                // display update and cancels, so timeRemaining keeps the previous tick's value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(ms / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (ms / (duration * 10));
                    // Example: with duration 40 and ms = 20000, the text shows 20000 / 1000 = 20
                    // and the progress is 20000 / (40 * 10) = 50.
                    progressBar.setProgress(progress);
                    timeRemaining = ms;
                }else{
                    cancel();
                }

            }

            // Runs only if the countdown was never cancelled. It plays the whistle and speaks the
            // exercise name if enabled, empties the bar and opens M9 with no transition animation.
            @Override
            public void onFinish() {

                //TTS
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);
                // start new intent
                Intent intent1 = new Intent(P9.this, M9.class);
                startActivity(intent1);
                overridePendingTransition(0,0);
                // finishAffinity() closes this activity and the ones below it in the same task, so
                // back navigation from M9 does not come back here.
                finishAffinity();

            }
        }.start();






        //close button

        final ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The close button opens the confirm dialog and pauses the countdown. Dismissing
                // the dialog without leaving keeps it paused.
                DialogCerrarRutina dialogCerrarRutina = new P9.DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        //share button

        final ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown so the time does not run out while the chooser is
                // open.
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(share, "Share with"));

            }

        });


        // continuar button
        final ImageView buttonResume = (ImageView) findViewById(R.id.continuar);
        buttonResume.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Resuming always builds a new timer instead of restarting the old one, because a
                // timer that cancelled itself in onTick cannot continue.
                if (sharedPref.getBoolean("voz", true)) {
                    final String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If the countdown stopped at ms = 15300, the new timer runs for 15300 ms, and its
                // first tick shows 15 on the text and 38 on the bar (15300 / 400, truncated).
                long milisegundos = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the previous timer first keeps two timers from ticking at once,
                    // for example when resume is pressed while a countdown is already running.
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(milisegundos, 100) {
                    @Override
                    public void onTick(long ms) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(ms / 1000));
                            // The divisor still uses the full duration, so the bar carries on from
                            // where it stopped instead of starting again from full.
                            int progress = (int) (ms / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = ms;
                        }else{
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {

                        // Like the first timer's finish, this one follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);
                        // start new intent
                        Intent intent1 = new Intent(P9.this, M9.class);
                        startActivity(intent1);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();


            }

        });


        // pausa button

        final ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The voice cue is queued only when the "voz" setting is on, which defaults to
                // true. The paused state is set either way.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

            }


        });

        // left button

        final ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Setting both flags makes any running timer cancel on its next tick, so its
                // onFinish can no longer open M9 after this jump to M8.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                // start new intent
                Intent intent1 = new Intent(P9.this, M8.class);
                startActivity(intent1);
                overridePendingTransition(0,0);
                // finish() closes only this activity, unlike the finishAffinity() call used when
                // the countdown completes.
                finish();
            }

        });

        // right button

        final ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Skipping forward cancels the countdown the same way and opens M9, the same
                // screen the countdown opens when it completes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                // start new intent
                Intent intent1 = new Intent(P9.this, M9.class);
                startActivity(intent1);
                overridePendingTransition(0,0);
                finish();
            }

        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF follows the visible lifecycle. A countdown paused by onStop resumes; one the
        // user paused stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the resume listener, so it queues the spoken resume cue if "voz"
            // is on and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that is still running is cancelled here and marked to resume later. One
        // already paused or cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back never leaves this screen directly. It opens the same confirm dialog as the close
        // button and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new P9.DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request names a test device identifier when the banner ad is loaded. The listener's
        // callbacks only pass through to their super methods.
        AdRequest adRequest1 = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();
        mBottomBanner.loadAd(adRequest1);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // These lifecycle calls are passed on to the AdView so it can pause, resume and release
        // its ad.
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
     * Builds and shows the exit confirmation dialog as soon as it is constructed. The instance is
     * not kept; the dialog's listeners act directly on the outer activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Since the dialog is cancelable, back or an outside touch dismisses it just like the
            // close or continue buttons. In every such case isPaused stays true.
            dialogCerrarRutina.setCancelable(true);
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialogCerrarRutina.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialogCerrarRutina.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }

            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isCanceled stops any timer that is still ticking before finish() runs, and
                    // then the workout's Clase6Nivel1Entreno22 screen is opened.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno22.class));
                }

            });

            // Continue only dismisses the dialog. The countdown stays halted until the resume
            // control is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }

            });


            dialogCerrarRutina.show();

        }

    }

}
