/*
 * Runs one timed exercise screen: it shows the exercise title and a GIF read from the assets, then
 * counts down 40 seconds with a text timer and a progress bar. When the count ends it may whistle
 * and speak, depending on default preferences, then opens M3 and closes the task's activities.
 * Every interrupting control sets isPaused, and the timer's own onTick reacts by cancelling
 * itself. The continue button builds a fresh timer from timeRemaining. onStop and onStart record
 * and replay a continue click, so a countdown running when the screen is hidden picks up again
 * when it returns. The bottom banner is loaded or hidden from a subscription flag kept in a
 * separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.P;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.Cl2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.DialogInfoClases2NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Default preferences, read only for the "pito" (whistle) and "voz" (speech) switches, both of
     * which count as true when missing.
     */
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;

    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Created once in onCreate and reused for every spoken cue: finish, continue, pause and
     * navigation.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by every control that interrupts the workout. A running timer sees it on its next tick
     * and cancels itself, so the countdown can only restart through the continue button.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left on purpose, so onStop does not plan a resume and any timer still
     * ticking cancels itself.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while running; continue starts its new timer from this value.
     * It stays 0 until the first running tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, and consumed by onStart to restart it.
     */
    private boolean resumeOnStart = false;

    /**
     * Length of the exercise in seconds. It also scales progress: millisUntilFinished / (duration
     * * 10) maps 40000 ms to 100 and 20000 ms to 50.
     */
    private int duration;
    private TextView textView;

    private AdView mBottomBanner;
    /**
     * Subscription flags live in this file, apart from the default preferences used for sound and
     * speech.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a device with no stored subscription gets the banner.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the flag is on disk before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";
        //Titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory at once. If opening it throws IOException, the
            // exception is swallowed and the screen runs without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        //EjerciciosImageView
        ImageView ejer = findViewById(R.id.ejer3);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //ImageView
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_02);

        //Info
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        LinearLayout textInfo = findViewById(R.id.info);
        textInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here means the workout stays stopped after returning from the detail
                // screen, until continue is pressed.
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is true, and the nested checks run only
        // inside that branch. When the monthly flag is false, setUpBottomBanner loads an ad
        // whatever the other two flags hold.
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

        //Preparar TextView
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Contador
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, giving MIN_IN_MS = 40000.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the shrinking bar is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long MIN_IN_MS = duration * 1000;

        //DialogInfo
        ImageView buttonInfoClases = (ImageView)this.findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases2NoEquip(P3.this);
            }
        });

        // Ticks every 100 ms. Seconds shown are truncated, so 39950 ms displays as 39. A paused
        // tick neither updates timeRemaining nor the view, so resuming can lose up to one tick.
        countDownTimer = new CountDownTimer(MIN_IN_MS, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Plays the whistle and speaks this exercise's name when enabled. It then clears the
            // bar, opens M3 with no transition and calls finishAffinity, so activities below in
            // the same task are closed too.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioAleman = ejercicioName;
                    ttsManager.initQueue(ejercicioAleman);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //B Cerrar
        ImageView closeClases = (ImageView)findViewById(R.id.buttonClose);
        closeClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close control opens the confirm dialog and pauses; dismissing the dialog
                // leaves the countdown paused.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView shareCls = (ImageView) this.findViewById(R.id.buttonShare);
        shareCls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the store link as plain text through the system chooser.
                String sendMessage = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sendMessage);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //B Continuar/Start
        ImageView startCls = (ImageView)findViewById(R.id.continuar);
        startCls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the resume cue only when "voz" is on, then restarts the GIF and clears
                // both flags before building the new timer.
                if (sharedPref.getBoolean("voz", true)) {
                    //TextToSpeech
                    String StartAleman = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(StartAleman);
                }
                gifImageView.startAnimation();

                isPaused = false;

                isCanceled = false;

                // The old timer is cancelled first, so two timers never tick together and write
                // timeRemaining at the same time. Pressing continue while the countdown runs
                // restarts it from the last recorded tick.
                long timeRemainingg = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish rules as the first timer, but it starts from the remaining
                // milliseconds rather than the full duration.
                countDownTimer = new CountDownTimer(timeRemainingg, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioAleman = ejercicioName;
                            ttsManager.initQueue(ejercicioAleman);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //B Pausar
        ImageView pausarCls = (ImageView) this.findViewById(R.id.pausa);
        pausarCls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Only the flag is set here. The running timer cancels itself on its next tick,
                // keeping timeRemaining for the next continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //TextToSpeech
                    String PausaAleman = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(PausaAleman);
                }
            }
        });

        //Left Click BACK
        ImageView leftImageView = (ImageView) findViewById(R.id.left);
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops and onStop plans no resume. It speaks the
                // previous exercise's name, opens M2 and finishes only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioAlem = ejercicio0Name;
                    ttsManager.initQueue(ejercicioAlem);
                }
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Right  Click  FORW
        ImageView rightImageView = (ImageView) findViewById(R.id.right);
        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes forward to M3 the same way the finished timer does, but with finish()
                // instead of finishAffinity().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioAlem = ejercicioName;
                    ttsManager.initQueue(ejercicioAlem);
                }

                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Each instance builds and shows its own dialog from the constructor; it keeps no reference
     * afterwards. The close icon and the continue button only dismiss it, leaving the workout
     * paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrarRutina = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before leaving so a still-ticking timer cancels itself,
                    // and onStop does not plan a resume. Then it returns to Cl2Act.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl2Act.class));
                }
            });
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Restarts the GIF each time the screen becomes visible. If a countdown was running at onStop,
     * a simulated click on continue rebuilds the timer from timeRemaining; it also speaks the
     * resume cue when "voz" is on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that is really running is stopped and marked for resume. An explicit pause
     * or cancel is left alone, so returning keeps the workout paused.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen directly. It opens the same confirm dialog as the close
     * button and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The listener's callbacks are empty, so loading an ad changes nothing else on the screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(){
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * The banner follows the activity's lifecycle: resume here, pause in onPause and destroy in
     * onDestroy. The null checks guard a layout without the banner view.
     */
    @Override
    public void onResume(){
        super.onResume();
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
