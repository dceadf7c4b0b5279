/*
 * Runs one timed step of a workout plan. It shows the exercise's animated GIF and counts down 40
 * seconds on a text view and a reversed progress bar. When the count ends it plays a whistle and
 * speaks by TTS, as the "pito" and "voz" preferences allow, then opens M5. The countdown is
 * steered by the isPaused and isCanceled flags: pause, info, share, close and back only set them,
 * and a running CountDownTimer cancels itself when it sees them. Continuar replaces the timer with
 * one built from timeRemaining, onStop and onStart use resumeOnStart to pause and restart through
 * that same button, and a bottom ad banner is shown unless the stored monthly subscription flag is
 * set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.Clase6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.DialogInfoClases6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Exercise texts set once in onCreate; ejercicioName is spoken when the countdown ends or the
     * right button is used, ejercicio0Name when the left button is used.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor, so changing it
     * rescales the bar as well as the time.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the countdown and cleared only by Continuar; the timer never
     * reads a button directly, only this flag.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen (left, right, exit dialog), so onStop can tell a closed
     * screen from one merely hidden.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; Continuar builds its replacement timer from this value,
     * so the resume point is exact only to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart restarts it; a countdown the user
     * paused stays paused across stop and start.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, and the application context gives every activity the same
     * file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pre = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pre.edit();
    }

    /**
     * A key never stored reads as false, so a user with no saved subscription is treated as
     * unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean val) {
        // commit writes synchronously; its success result is discarded.
        getPreferenceEditObject().putBoolean(key, val).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //boton informacion clases
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and flags a pause; nothing restarts the countdown afterwards
                // except the Continuar button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno11(P5.this);
            }
        });

        //titulo de los ejercicios
        ejercicio0Name = getResources().getString(R.string.z39);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // The GIF is read whole from assets; if reading fails the exception is ignored and the
            // view is left without frames.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //iconos de los ejercicios
        ImageView ejer_icono = (ImageView) findViewById(R.id.ejer5);
        ejer_icono.setImageResource(R.drawable.ic_ejercicios);
        ejer_icono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //imagen superior
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);

        //boton informacion
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Set up the bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the stored monthly flag is true, and the nested biyearly and
        // yearly checks only hide it again; when the monthly flag is false the ad request is sent.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //mensaje textView superior
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        //tiempoo de ejercicios
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is fixed at 40 seconds; sharedPref is fetched here for the whistle and voice
        // switches, not for the time.
        String time_string = "40";
        duration = Integer.parseInt(time_string);

        //progressbar y textview de tiempo
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //voz o TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 gives 40000 ms, delivered as ticks every 100 ms.
        long timeCountInMiliSeconds = duration * 1000;
        countDownTimer = new CountDownTimer(timeCountInMiliSeconds, 100) {

            @Override
            public void onTick(final long l) {
                // The pause is acted on here rather than where a button is pressed, so the timer
                // stops on the first tick after the flag is set.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));
                    // Maps remaining milliseconds onto 0 to 100: with duration 40 the divisor is
                    // 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    final int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                //pito o SoundPool
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(P5.this.getApplicationContext());
                }

                //voz TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String s5 = ejercicioName;
                    ttsManager.initQueue(s5);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so M5 begins the next step without them behind it.
                finishAffinity();

            }
        };

        // This first run starts straight from onCreate; every later run comes from Continuar.
        countDownTimer.start();

        //boton cerrar  rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself in its constructor, so the reference is not used
                // further.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //boton share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //boton Continuar
        ImageView Continuar = (ImageView) findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //voz TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The new timer covers only what was left, so a count paused at 23000 ms resumes
                // with 23 seconds and the bar at 57.
                long timeCountInMiliSeconds = timeRemaining;

                // The old timer is cancelled first so that two timers cannot tick together and
                // both reach onFinish, which would open M5 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish steps, only with the shorter length.
                countDownTimer = new CountDownTimer(timeCountInMiliSeconds, 100) {

                    @Override
                    public void onTick(final long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            final int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }

                    // Like the first timer's, this onFinish checks "voz" before speaking the name
                    // and "pito" before the whistle.
                    @Override
                    public void onFinish() {

                        //voz TTS
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(P5.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String s5 = ejercicioName;
                            ttsManager.initQueue(s5);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                countDownTimer.start();
            }
        });

        //boton Pausa
        ImageView Pausa = (ImageView) findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause only sets the flag; the timer keeps timeRemaining from its last tick and
                // stops on the next one.
                gifImageView.stopAnimation();
                isPaused = true;

                //voz TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String s2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s2);
                }
            }
        });

        //ir ejercicio 0
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself and onStop does not mark
                // the screen for resume.
                isPaused = true;
                isCanceled = true;

                //voz TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String s3 = ejercicio0Name;
                    ttsManager.initQueue(s3);
                }

                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish here, unlike finishAffinity in onFinish, leaves earlier activities
                // in the back stack.
                finish();
            }
        });

        //ir ejercicio siguiente
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                //voz TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String s6 = ejercicioName;
                    ttsManager.initQueue(s6);
                }

                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one right after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the Continuar handler, so it also speaks the resume prompt
            // when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is paused and remembered; the timer is cancelled directly
        // here instead of waiting for its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses and asks through the exit dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //banner
    private void setUpBottomBanner() {
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);
        // Both listener methods are empty, so load and close events change nothing here.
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
        // The banner is handed the activity's resume, pause and destroy in turn.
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

    //Dialog Cerrar Rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside also dismisses it; after any dismissal the
            // countdown stays paused until Continuar is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled before finish keeps onStop from scheduling a resume;
                    // Clase6Nivel2Entreno11 is then opened.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno11.class);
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
}
