/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title, an animated GIF
 * loaded from assets and a 35-second countdown with spoken and whistle cues, then opens P9 when
 * time runs out. The pause, continue, info, share and close controls all share the isPaused,
 * isCanceled and timeRemaining fields. Any timer tick that sees either flag set cancels the
 * running timer, and continuing starts a fresh timer from timeRemaining. A bottom ad banner is
 * loaded unless a stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.Clase6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.DialogInfoClases6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("deprecation")
public class M8 extends AppCompatActivity {


    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. Both helpers open the same PREF_FILE through the application
     * context, so values saved by saveSubscribeItemValueToPref are the ones read back here.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any key that was never stored, so with no saved subscription the banner is
     * loaded.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously before returning; its boolean success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key,
                                                  boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    private TTSManager ttsManager = null;

    /**
     * isPaused and isCanceled are checked on every timer tick; setting either one makes the next
     * tick cancel the timer instead of updating the display. timeRemaining holds the milliseconds
     * left at the last live tick and is where the next timer started by the continue button
     * begins.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was still running, and cleared by onStart once it has
     * resumed the countdown.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it is also the base of the progress divisor in onTick.
     */
    private int duration;
    private SharedPreferences sharedPref;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here, so the timer stops at its next tick. It stays stopped
                // after the info dialog closes until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno19 dialogInfoClases6Nivel3Entreno18 = new DialogInfoClases6Nivel3Entreno19(M8.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        // The GIF is read from the app's assets by this file name.
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z64);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);

        TextView tit = findViewById(R.id.titulo);
        tit.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be opened, the exception is swallowed and the view shows no
            // animation; the timer and controls still work.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // no hacer na
        }
        // Final copies let the anonymous click listener below capture these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView herr;

        herr = findViewById(R.id.ejer8);
        herr.setImageResource(R.drawable.ic_tool_8);

        LinearLayout openinfo = (LinearLayout) findViewById(R.id.info);
        openinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The timer is paused before opening the detail screen. Because isPaused is
                // already true when onStop runs, resumeOnStart is not set, and the user must press
                // continue after returning.
                Intent intent = new Intent(M8.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        // tts activation settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Tiempo

        int t = 35;
        String tiempo = Integer.toString(t);
        // The int-to-string-and-back round trip leaves duration at 35 seconds.
        duration = Integer.parseInt(tiempo);

        // Find the AdView by its unique ID
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Conditionally decide whether to display advertising - depends on the subscriptions stored by SubsActivity
        if ((getSubscribeItemValueFromPref(SubsActivity.monthlyId))) {
            mBottomBanner.setVisibility(View.GONE);
            if ((getSubscribeItemValueFromPref(SubsActivity.biyearlyId))) {
                mBottomBanner.setVisibility(View.GONE);
                if ((getSubscribeItemValueFromPref(SubsActivity.yearlyId))) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {setUpBottomBanner();}

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled explicitly so two timers never tick at once. The new
                // one starts from the last recorded remaining time, not from the full duration.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, so timeRemaining is at most about 100 ms out of date when a
                // pause takes effect.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished)
                    {
                        if (isPaused||isCanceled)
                        {
                            cancel();
                        }
                        else
                        {
                            textView.setText(""+millisUntilFinished/1000);

                            // The divisor for duration 35 is 350. So 35000 ms left gives 100,
                            // 17500 gives 50 and 349 gives 0. The bar therefore reflects the whole
                            // exercise even after a resume.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish()
                    {
                        onCountdownFinish();
                    }

                }.start();

                // Voice cues are on unless the "voz" preference has been saved as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);}
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);}
                // The timer is cancelled on its next tick, and timeRemaining keeps the value the
                // continue button resumes from.
                isPaused = true;
            }
        });

        ImageView anteriorEjercicio = (ImageView)findViewById(R.id.left);
        anteriorEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the old timer cancel itself, and also keeps onStop from
                // scheduling an auto-resume. The previous step, P8, is then opened without an
                // animation and this screen is finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(tts);}
                Intent intent = new Intent(M8.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguienteEjercicio = (ImageView)findViewById(R.id.right);
        siguienteEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the back arrow, but it speaks the next exercise name and opens P9.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(tts);}
                Intent intent = new Intent(M8.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView closeRutina = findViewById(R.id.buttonClose);
        closeRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog helper shows the dialog; the timer is paused while it is
                // open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store page address through the system chooser.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill and drain from the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is created before the first timer starts. The click listeners that call
        // initQueue only fire after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first run starts from the full 35 × 1000 = 35000 ms.
        long counter = duration * 1000;
        countDownTimer = new CountDownTimer(counter, 100)
        {
            public void onTick(long millisUntilFinished)
            {
                if (isPaused||isCanceled)
                {
                    cancel();
                }
                else
                {
                    textView.setText(""+millisUntilFinished/1000);

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish()
            {
                onCountdownFinish();
            }

        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // If onStop paused a running countdown, simulating a click on the continue button restarts
        // it from timeRemaining and speaks the continue cue.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for auto-resume. A user pause or a
        // cancel stays in effect after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back opens the close-routine dialog instead of leaving; the timer stays paused even if
        // the dialog is dismissed.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    private AdView mBottomBanner;


    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference has been saved as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String tts = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(tts);}

        // Reaching zero leads to the same P9 screen as the next arrow.
        Intent intent = new Intent(M8.this, P9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // addTestDevice marks requests from the device with this ID as test requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both callbacks are empty, so it has no effect
        // on the screen.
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
        // The banner's lifecycle follows the activity's, even when the banner was hidden by a
        // subscription and never loaded.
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
     * Building an instance shows the dialog immediately, and callers do not keep the object.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) { // Custom Alert Dialog Pop-up Screen Codes
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch dismisses the dialog without changing any
            // flags.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttoncerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttondetener = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttoncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttoncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttondetener.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the timer at its next tick. finishAffinity closes this
                    // activity and those below it with the same affinity, then
                    // Clase6Nivel3Entreno19 is started.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno19.class));
                }
            });
            // Continue only dismisses the dialog; the countdown stays paused until the screen's
            // continue button is pressed.
            buttoncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

}
