/*
 * Runs one timed exercise step of a workout. It shows the exercise title and its animated GIF from
 * assets, counts down 55 seconds on a text label and a progress bar, then opens M7 when time runs
 * out. The pause, info, share, close and navigation handlers do not cancel the timer themselves.
 * They set the shared isPaused/isCanceled flags, the running timer cancels itself on its next
 * tick, and timeRemaining keeps the last value seen. Continuar and the lifecycle auto-resume build
 * a fresh timer from timeRemaining, and a bottom ad banner loads only when the monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.Clase6Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.DialogInfoClases6Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    /**
     * Filled once in onCreate; ejercicio0Name is spoken by the previous button, while
     * ejercicioName is spoken both on a natural finish and by the next button.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the step in seconds; it sets the timer's total milliseconds and is also the
     * divisor base for the progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Both flags are checked on every tick; isPaused halts the countdown but keeps timeRemaining
     * for Continuar, while isCanceled marks that the screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Stays 0 until the first tick arrives; only running ticks update it, so after a pause it
     * holds the last value shown.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, and consumed by the next
     * onStart.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Subscription flags live in the "MyPrfDB" file opened with mode 0 (private), separate from
     * the default preferences that hold "pito" and "voz".
     */
    private SharedPreferences getPreferenceObject(){return getApplicationContext().getSharedPreferences(PREF_FILE,0);}
    private SharedPreferences.Editor getPreferenceEditObject(){SharedPreferences.Editor editor=getPreferenceObject().edit();return editor;
    }

    public boolean getSubscribeItemValueFromPref(String item){
        return getPreferenceObject().getBoolean(item,false);
    }

    public void saveSubscribeItemValueToPref(String item,boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously; its boolean result is discarded.
        editor.putBoolean(item,value).commit();
    }

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // After this handler runs, nothing in this class clears isPaused, so the countdown
                // stays stopped until Continuar restarts it.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno2(P7.this);

            }
        });

        // Name of the exercise that the previous button returns to; it is spoken when stepping
        // back.
        ejercicio0Name = getResources().getString(R.string.z73);

        ejercicioName = getResources().getString(R.string.z102);// Ejercicio Name
        ejercicioDesc = getResources().getString(R.string.Desc_z102);// Ejercicio Instrucciones
        ejercicioGif = "z102.gif";// Ejercicio GIF
        ejercicioVideo = "qWGC6RQJqGk";// Ejercicio Video Youtube

        // Final copies captured by the info listener and sent as intent extras to DetailActCls.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;// Ejercicio GIF
        final String video = ejercicioVideo;// Ejercicio Video

        TextView Titulo = (TextView) findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        // Reads the whole GIF asset into memory because the view takes raw bytes; on IOException
        // the GIF area stays empty and the step still runs.
        try {

            final InputStream inputStream = getAssets().open(ejercicioGif);
            final byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ejercicioImage = (ImageView) findViewById(R.id.image);
        ejercicioImage.setImageResource(R.drawable.clases_06);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent myIntent = new Intent(P7.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });

        // These five exercise icons are hidden on this screen.
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden, and the nested
        // biyearly and yearly checks set the same GONE; when it is false the banner loads ads
        // whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else
        {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 55 seconds gives a 55000 ms timer with a tick every 100 ms.
        duration = Integer.parseInt("55");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar flipped, so it drains from the opposite side.
        progressBar.setRotation(180.0f);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        //  Timer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // The timer stops itself here, so setting a flag takes effect within one 100 ms
                // tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Example: at 54999 ms the label shows 54, and progress is 54999 / 550 = 99;
                    // at 27500 ms it is 50, reaching 0 at the end.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // Both the whistle and the voice preferences default to on when never set.
                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz",true)){

                    String t = ejercicioName;
                    ttsManager.initQueue(t);
                }

                progressBar.setProgress(0);

                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so back from M7 does not return here; the previous and next
                // buttons use only finish().
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0,0);finishAffinity();

            }
        }.start();

        // Close button
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new DialogCerrarRutina(P7.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        // Share
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Continuar
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Speaks the sn_weiter string before restarting, which also happens on the
                // lifecycle auto-resume from onStart.
                if (sharedPref.getBoolean("voz",true)){

                    String t = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(t);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before being replaced, so at most one timer from this
                // activity updates the views and timeRemaining.
                long remainingTime = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused at 30400 ms, the new timer starts at 30400, so the label resumes
                // at 30 and progress at 30400 / 550 = 55, because the divisor still uses the full
                // duration.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Like the first timer, this finish handler reads "voz" before speaking the
                        // name and "pito" before the whistle.
                        if (sharedPref.getBoolean("pito", true)) {

                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String t = ejercicioName;
                            ttsManager.initQueue(t);
                        }

                        // Same ending as the first timer: the progress bar resets to 0, M7 opens
                        // without an animation, and the affinity stack is finished.
                        progressBar.setProgress(0);
                      Intent intent = new Intent(P7.this, M7.class);
                      startActivity(intent);
                      overridePendingTransition(0,0);finishAffinity();
                    }
                }.start();

            }
        });

        // Pause button
        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike leaving the screen, pausing keeps isCanceled false, so Continuar can
                // resume from timeRemaining.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz",true)){

                    String t = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(t);
                }
            }
        });

        // Anterior ejercicio button
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags stops the timer on its next tick and keeps onStop from arming
                // the auto-resume after this activity goes away.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){

                    String t = ejercicio0Name;
                    ttsManager.initQueue(t);
                }

                Intent intent2 = new Intent(P7.this, M6.class);
                startActivity(intent2);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Siguiente ejercicio button
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The next button speaks the current ejercicioName before opening M7, as a natural
                // finish does.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){

                    String t = ejercicioName;
                    ttsManager.initQueue(t);
                }

                Intent intent2 = new Intent(P7.this, M7.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The GIF restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        // performClick reuses the Continuar handler, so the auto-resume rebuilds the timer from
        // timeRemaining exactly as a tap would.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is interrupted and marked for resume; an already
        // paused or cancelled one stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it opens the close dialog and pauses the countdown.
        new DialogCerrarRutina(P7.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Builds and shows the dialog in its constructor; callers create the instance and discard it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or an outside touch dismisses it like Cerrar and Continuar
            // do, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled is set before finishing, so the following onStop does not arm the
                    // auto-resume.
                    isCanceled = true;
                    P7.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno2.class));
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

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Called only when the monthly flag is false; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest2 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest2);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }


    private AdView mBottomBanner;

    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate, so these lifecycle forwards also reach it when it is
        // hidden.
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
