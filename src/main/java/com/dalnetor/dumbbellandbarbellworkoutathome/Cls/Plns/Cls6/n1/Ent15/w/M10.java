/*
 * Runs one timed exercise screen in a sequence. onCreate loads the exercise text and plays its
 * animated GIF from assets. It then starts a 35-second countdown that updates a text timer and a
 * progress bar every 100 ms, and opens P11 when the countdown ends. Pause, info, share, close and
 * back set the shared isPaused flag, and the running timer cancels itself on its next tick. The
 * continue button builds a new timer from timeRemaining, the last value a tick stored. onStop and
 * onStart use resumeOnStart to halt a running countdown while the screen is hidden and resume it
 * afterwards.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.Clase6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.DialogInfoClases6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M10 extends AppCompatActivity {

    /**
     * Default preferences: the "voz" flag gates spoken cues and "pito" gates the whistle, and both
     * count as true when absent.
     */
    private SharedPreferences sharedPref;

    /**
     * Name of the preferences file that holds subscription flags, separate from the default
     * preferences in sharedPref.
     */
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Passed to every ad request in setUpBottomBanner as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    /**
     * Indica si está pausado
     */
    private boolean isPaused = false;

    /**
     * Indica si fue cancelado
     */
    private boolean isCanceled = false;

    /**
     * Indica el tiempo restante del countdown (en milisegundos)
     */
    private  long timeRemaining = 0;
    /**
     * The live countdown, replaced each time continue is pressed; onStop cancels whichever
     * instance is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a running countdown was interrupted, so onStart resumes it once and
     * clears the flag.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; onTick also uses it to scale the progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    /*****************************************************************/
    /*HelperMethod===============Helper Method=========================*/
    /*****************************************************************/
    private SharedPreferences getPreferenceObject() {
        // Mode 0 opens the file private to the app; the reader and the editor below both use this
        // same file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    public boolean getSubscribeItemValueFromPref(final String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(final String itemId, final boolean purchased) {
        // commit writes synchronously, so the flag is stored before the method returns.
        getPreferenceEditObject().putBoolean(itemId, purchased).commit();
    }

    /**
     * Exercise data set in onCreate, shared by the detail screen extras and the spoken cues;
     * ejercicioNext is announced when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicioNext;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening info pauses the GIF and sets isPaused, so the countdown cancels itself
                // on its next tick; only the continue button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel1Entreno15 dialogMensaje = new DialogInfoClases6Nivel1Entreno15(M10.this);
            }
        });

        /*****************************************************************/
        /*dATOS===========================DATOS======================= */
        /*****************************************************************/

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        ejercicioNext = getResources().getString(R.string.z22);

        /*****************************************************************/
        /*IMAGEN==========================IMAGEN======================= */
        /*****************************************************************/
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        /*****************************************************************/
        /*TITULO=========================TITULO======================== */
        /*****************************************************************/

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory. If the asset can't be opened, the IOException
            // is swallowed, the view stays empty and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        /*****************************************************************/
        /*INFO==========================INFO========================== */
        /*****************************************************************/

        final String title = ejercicioName;
        // Final copies let the anonymous click listener below capture the exercise data.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives title, description, GIF asset name and video id under
                // these extra keys.
                Intent intent = new Intent(M10.this, DetailActCls.class);

                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        /*****************************************************************/
        /*TIEMPO Y TIEMPO TXT===========TIEMPO Y TIEMPO TXT=============*/
        /*****************************************************************/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 35 seconds, so the first timer runs 35000 ms and ticks every 100 ms.
        duration = Integer.parseInt("35");// Segundos; /** Temporizador/CountDown, cuenta regresiva */

        /*****************************************************************/
        /*ADS====================ADS==================================== */
        /*****************************************************************/

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is stored true, and the nested checks only
        // hide it again. When the monthly flag is false, an ad is requested whatever the other
        // flags hold.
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
        /*****************************************************************/
        /*CONTINUAR==========================CONTINUAR==================== */
        /*****************************************************************/
        ImageView continuar = (ImageView) findViewById(R.id.continuar);	// ImageView Correr

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continue resumes the GIF and clears both flags, so the new timer's ticks update
                // the screen again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last value a tick stored: a pause with 17400 ms left starts a
                // new 17400 ms timer.
                long durationms = timeRemaining;

                // resume the countdown from the remaining time
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from writing to the same
                    // views and timeRemaining.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationms, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A set pause or cancel flag makes the timer cancel itself instead of
                        // updating the screen; this is how every pause path stops the countdown.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the percentage left. With duration 35 the divisor is
                            // 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved on each tick so continue and onStart can resume from this
                            // point.
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();
                // Announces resuming only when the "voz" preference is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
            }
        });
        /*****************************************************************/
        /*PAUSA=====================PAUSA================================ */
        /*****************************************************************/
        ImageView pausa = (ImageView) findViewById(R.id.pausa);	// ImageView Parar

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The timer is not cancelled here; setting isPaused below makes its next tick do
                // that.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }

                isPaused = true;
            }
        });
        /*****************************************************************/
        /*ATRAS=========================ATRAS===========================*/
        /*****************************************************************/
        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags stop the timer at its next tick, and onStop then skips arranging a
                // resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(sn + ejercicioName);
                }

                // Opens the previous screen without a transition and finishes this one, so it
                // doesn't stay on the back stack.
                Intent intent = new Intent(M10.this, P10.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                M10.this.finish();

            }
        });


        /*****************************************************************/
        /*ADELANTE=========================ADELANTE======================*/
        /*****************************************************************/
        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(sn + ejercicioNext);
                }

                // Same destination as when the countdown finishes: the next screen, P11.
                Intent intent = new Intent(M10.this, P11.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                M10.this.finish();

            }
        });
        /*****************************************************************/
        /*CERRAR=========================CERRAR=====================*/
        /*****************************************************************/
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The DialogCerrarRutina constructor builds and shows the dialog, so the reference
                // isn't used again.
                DialogCerrarRutina dialogMensaje = new DialogCerrarRutina(M10.this);

                gifImageView.stopAnimation();
                isPaused = true;


            }
        });
        /*****************************************************************/
        /*SHARE===========================SHARE========================= */
        /*****************************************************************/
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends fixed text through the system chooser; the countdown stays paused when the
                // user returns.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        /*****************************************************************/
        /*START app=============START app======================*/
        /*****************************************************************/
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as it drains from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // TTS is set up here, after the listeners above; they only use it when clicked.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 is computed as an int and then widened, well within range.
        long durationms = duration * 1000; // milliseconds of the java countdown

        // First countdown, started as onCreate ends, with the same tick logic as the continue
        // button's timer.
        countDownTimer = new CountDownTimer(durationms, 100) {
            @Override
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

            @Override
            public void onFinish() {
                onCountdownFinish();
            }

        }.start();
    }

    /*****************************************************************/
    /* C. ANI=====================C. ANI============================== */
    /*****************************************************************/

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF every time the screen becomes visible, including the first time.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue handler, which rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume. After a user pause or exit, resumeOnStart
        // stays false and the screen returns still paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    /*****************************************************************/
    /* C. ACTIVITY=====================C. ACTIVITY========================= */
    /*****************************************************************/
    @Override
    public void onBackPressed() {

        // Back opens the close-routine dialog instead of leaving, and pauses like the other
        // dialogs.
        DialogCerrarRutina dialogMensaje = new DialogCerrarRutina(M10.this);

        gifImageView.stopAnimation();
        isPaused = true;


    }
    /*****************************************************************/
    /* C. COUNTDOWNFINISH=================C. COUNTDOWNFINISH============= */
    /*****************************************************************/
    private void onCountdownFinish() {

        // Clears the bar, since the last tick may have left a small value shown.
        progressBar.setProgress(0);

        // The whistle plays only when the "pito" preference is on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String sn = getResources().getString(R.string.pausa);
            ttsManager.initQueue(sn + ejercicioNext);
        }

        // Moves to P11 without a transition and removes this screen from the back stack.
        Intent intent = new Intent(M10.this, P11.class);

        startActivity(intent);
        overridePendingTransition(0, 0);
        M10.this.finish();
    }
    /*****************************************************************/
    /* C. ADS==================C. ADS=================================*/
    /*****************************************************************/
    private void setUpBottomBanner() {

        // addTestDevice registers DEVICE_ID as a test device for this request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd, and both callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(){
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed, paused and destroyed together with the activity.
        if (mBottomBanner !=null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner !=null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner !=null)
            mBottomBanner.destroy();
    }
    /*****************************************************************/
    /*C. CERRAR RUTINA=================C. CERRAR RUTINA===============*/
    /*****************************************************************/
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog; it keeps no state of its own.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back also dismisses it. Like the close icon and the continue button, dismissing
            // leaves the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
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

                    // isCanceled makes the timer stop at its next tick. finishAffinity closes this
                    // activity and those below it with the same affinity, and then
                    // Clase6Nivel1Entreno15 is started.
                    isCanceled = true;
                    M10.this.finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until continue is
                    // pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }


}
