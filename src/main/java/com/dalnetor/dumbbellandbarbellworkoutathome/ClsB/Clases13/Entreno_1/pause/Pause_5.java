/*
 * Shows a ten-second "get ready" countdown before the next exercise. The screen plays a looping
 * GIF from assets, may show a banner ad, and gives whistle and voice cues based on the default
 * shared preferences. A CountDownTimer ticks every 100 ms to update the seconds text and a rotated
 * progress bar. The isPaused and isCanceled flags are shared by every button handler and lifecycle
 * callback, and any running timer cancels itself on its next tick once either is set. Resuming
 * builds a new timer from timeRemaining. When the countdown ends, or the right arrow is tapped,
 * the screen moves to MainActivity5; the left arrow goes to MainActivity4, and the close dialog
 * leaves for Clase13ActivityEntreno1.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {
    // Archivo de prefs
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Default shared preferences, separate from PREF_FILE, read for the "pito" whistle and "voz"
     * voice switches. Both default to true when the key is absent, so cues play unless the user
     * has turned them off.
     */
    SharedPreferences sharedPref;

    private GifImageView gifImageView;
    /**
     * ejercicio0Name is spoken when stepping back to the previous screen; ejercicioName is spoken
     * when the countdown ends or the user skips forward.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;
    private TTSManager ttsManager = null;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also sets the divisor used to turn remaining milliseconds
     * into progress.
     */
    private int duration;

    /**
     * isPaused and isCanceled are read only inside onTick, so setting either one stops the timer
     * at its next tick, up to 100 ms later, not at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the play button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it only if the user
     * had not paused it.
     */
    private boolean resumeOnStart = false;


    /**
     * Mode 0 is MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so a user with no stored record counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String prefKey){
        return getPreferenceObject().getBoolean(prefKey, false);
    }
    /**
     * commit writes synchronously and blocks the calling thread until the value is stored.
     */
    public void saveSubscribeItemValueToPref( String prefKey, boolean value){
        getPreferenceEditObject().putBoolean(prefKey, value).commit();
    }
    /* GoogleAdsController - S E T T I N G S---------------------------------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------------------------------*/
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m1_1);
        ejercicioName = getResources().getString(R.string.man_m1_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_7);
        ejercicioGif = "man_m1_7.gif";
        ejercicioVideo = "tS0dRJl1nf0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed and no animation is
        // shown; the rest of onCreate still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        ImageView ejercicios_list6 = findViewById(R.id.ejer5);
        ejercicios_list6.setImageResource(R.drawable.ic_ejercicios);
        ejercicios_list6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView indicador = findViewById(R.id.image);
        indicador.setImageResource(R.drawable.clases_b_01);


        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout detail = findViewById(R.id.info);
        // Sets isPaused before opening the detail screen. Because isPaused is already true when
        // onStop runs, resumeOnStart stays false, so returning here leaves the countdown stopped
        // until play is tapped.
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_5.this,DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        /* A D S */
        /* ---------------------------------------------------------------------------------------------------------- */
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // biyearly and yearly checks set the same GONE state; when it is false an ad is loaded
        // whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Ten seconds; 10 * 1000 gives a 10000 ms countdown below.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips its fill direction, so the shrinking progress value
        // drains from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS engine is set up here, before the timer starts, so later initQueue calls have an
        // initialised manager.
        ttsManager.init(this);

        long timer = duration * 1000;
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_5.this);
            }
        });

        // Ticks every 100 ms, so the text and bar update ten times a second.
        countDownTimer = new CountDownTimer(timer, 100) {
            public void onTick(long millisUntilFinished) {
                // cancel() is called from inside the callback, so a pause takes effect on the next
                // tick; timeRemaining keeps the value from the last unpaused tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // The divisor is duration * 10, which is 100 for ten seconds. With 7500 ms
                    // left, progress is 75 and the text shows 7, because integer division
                    // truncates; under 1000 ms the text reads 0.
                    int progress = (int) (millisUntilFinished /(duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                // Both cues are optional and independent: the whistle plays when "pito" is on, and
                // the next exercise's name is spoken when "voz" is on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so pressing back in MainActivity5 does not return to this countdown.
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button and back press share this path: the confirm dialog is shown and
                // the countdown stops on its next tick.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing also pauses, so the countdown does not run out while the chooser is
                // open.
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces the resume before restarting the GIF and clearing both flags, so the
                // new timer's first tick does not cancel itself.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timer = timeRemaining;
                // A new timer is needed because a cancelled one cannot restart; the old one is
                // cancelled first. It starts from the last recorded tick, so up to 100 ms of the
                // countdown is lost on each pause.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timer, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished /(duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    // Like the first timer, this finish follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        // Only raises the flag; the running timer cancels itself on its next tick and
        // timeRemaining keeps its last value for the play button.
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        ImageView izq = findViewById(R.id.left);
        izq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops and onStop does not schedule an automatic
                // resume. finish(), unlike finishAffinity, leaves earlier activities in the stack.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView der = findViewById(R.id.right);
        der.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes to the same screen as onFinish, but
                // without the whistle and with finish() instead of finishAffinity().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the play handler: it speaks the resume cue if "voz" is on and
            // builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended; if the user had already paused or left,
        // resumeOnStart stays false. countDownTimer is always assigned in onCreate before this can
        // run.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back is intercepted to show the confirm dialog instead of leaving the screen.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
/* GoogleAdsController - M I N I - B A N N E R - B O T T O M ----------------------------------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------------------------------*/
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device; both listener callbacks are empty, so
        // loading or closing the ad changes nothing else on the screen.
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

    /* GoogleAdsController - lifecycle - M I N I - B A N N E R - B O T T O M ---------------------------------------------- */
    /* ----------------------------------------------------------------------------------------------------------------*/
    @Override
    public void onResume() {
        super.onResume();
        // Each banner lifecycle call is guarded against a null view, which would happen if the
        // layout lacked the banner id.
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
    /**********************************************************************************************************************/
    /* DIALOG - C E R R A R - R U T I N A */
    /***********************************************************************************************************************/
    private class DialogCerrarRutina {
        /**
         * The X and Continuar buttons only dismiss the dialog, so isPaused stays true and the
         * countdown stays stopped until play is tapped. Salir sets isCanceled so the timer cannot
         * resume, then finishes and opens Clase13ActivityEntreno1.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialogo2 = new Dialog(context);
            dialogo2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a back press or a tap outside dismisses it like the X button.
            dialogo2.setCancelable(true);
            // A ColorDrawable of 0 is fully transparent, so only the layout's own background shows
            // around the dialog content.
            dialogo2.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialogo2.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialogo2.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialogo2.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialogo2.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialogo2.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    isCanceled =true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno1.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialogo2.dismiss();
                }
            });
            dialogo2.show();
        }
    }

}
