/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and a GIF read from
 * assets, counts down from 20 seconds and then moves on to the P4 screen; the left and right
 * arrows jump to P3 or P4 at once. The countdown state (isPaused, isCanceled, timeRemaining,
 * countDownTimer) is shared by the pause, continue, info, close and lifecycle handlers. A running
 * timer notices a pause only on its next tick, and then cancels itself. Spoken cues and a whistle
 * depend on the "voz" and "pito" keys of the default preferences, while subscription flags kept in
 * a separate file decide whether ads are loaded or shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.w;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.Clase6Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.DialogInfoClases6Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {
    /**
     * Name of the preference file that holds subscription flags. It is a different store from the
     * default preferences read through sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;

    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE, and the application context reaches the same file from
        // any screen.
        return getApplicationContext().getSharedPreferences(M3.PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences.Editor editor1 = getApplicationContext().getSharedPreferences(M3.PREF_FILE,0).edit();
        return editor1;
    }

    /**
     * Returns false for an id that was never saved, so a user counts as unsubscribed until a true
     * flag is written for that id.
     */
    public boolean getSubscribeItemValueFromPref(String itemId){
        SharedPreferences pref1 = getPreferenceObject();
        boolean isSubscribed = pref1.getBoolean(itemId,false);
        return isSubscribed;
    }

    public void saveSubscribeItemValueToPref(String itemId,boolean isSubscribe){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously and its boolean result is dropped here.
        editor.putBoolean(itemId,isSubscribe).commit();
    }

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Once raised, the timer cancels itself on its next tick. Only the continue button clears it,
     * either when clicked or through onStart.
     */
    private boolean isPaused = false;
    /**
     * Raised by the arrow buttons and by the exit button in the close dialog, so a late tick
     * cancels the timer and onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Exercise length in seconds. It gives both the starting milliseconds and the progress-bar
     * scale.
     */
    private int duration;
    /**
     * Milliseconds left at the last tick that was not cancelled; the continue button builds its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can resume it once.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    //Parametros del Objeto
    private InterstitialAd mInterstitialAd;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttoninfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttoninfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Stopping the GIF and raising isPaused halts the countdown at its next tick while
                // the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno3 Dialog = new DialogInfoClases6Nivel1Entreno3(M3.this);
            }
        });

        //Configuracion del Ejercicio
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // Asset file name, read below and also passed to the detail screen under the "gif" extra.
        ejercicioGif = "z78.gif";
        ejercicioVideo= "P4JLDGwpY1w";
        ejercicioNext= getResources().getString(R.string.z01);

        ImageView imageejer = (ImageView) findViewById(R.id.image);
        imageejer.setImageResource(R.drawable.clases_06);

        //Configuracion del Texto
        TextView txtEjercicio = (TextView) findViewById(R.id.titulo);
        txtEjercicio.setText(ejercicioName);

        //Configuracion de Gif
        gifImageView = findViewById(R.id.gifImageView);
        // GifImageView takes the whole GIF as a byte array, so the asset is read fully into
        // memory. On an IOException the view stays empty and the countdown still runs.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Copies captured by the detail listener below, so it sends the values set above.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo= ejercicioVideo;

        ImageView image = (ImageView) findViewById(R.id.ejer3);
        image.setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttonEjer = (LinearLayout) findViewById(R.id.info);
        buttonEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends title, description, GIF asset name and video id under the keys "titulo",
                // "desc", "gif" and "video"; the countdown stays paused on return.
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 20 seconds, which becomes a 20000 ms countdown further down.
        duration = Integer.parseInt("20");

        mBottomBanner=findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is true and loaded otherwise. The biyearly
        // and yearly flags are read only after the monthly one is true, and by then the banner is
        // already hidden.
        boolean isSubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isSubscribed) {
            mBottomBanner.setVisibility(View.GONE);
            isSubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSubscribed) {
                mBottomBanner.setVisibility(View.GONE);
                isSubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubscribed) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView buttoncontinue = (ImageView) findViewById(R.id.continuar);
        buttoncontinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Any older timer is cancelled before a new one starts from timeRemaining, so this
                // button never leaves two timers ticking.
                long currentTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(currentTime,100) {
                    public void onTick(long timeLeft) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 19999 ms shows as 19.
                            textView.setText(String.valueOf(timeLeft / 1000));
                            // The divisor is duration*10, which is 200 for 20 seconds. So 20000 ms
                            // gives 100, 10000 ms gives 50 and 199 ms gives 0.
                            int progress = (int) (timeLeft / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = timeLeft;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // ttsManager is assigned later in onCreate, but clicks arrive only after onCreate
                // returns, so it is set by then.
                if (sharedPref.getBoolean("voz", true)){
                    String continua = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continua);
                }
            }
        });

        ImageView buttonpausa = (ImageView) findViewById(R.id.pausa);
        buttonpausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // Only the flag is raised; the timer cancels itself on its next tick, and
                // timeRemaining keeps the last value for continue.
                isPaused = true;
            }
        });


        ImageView buttonleft = (ImageView) findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are raised so any tick still delivered cancels the timer, and the
                // onStop that follows does not schedule a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // Speaks the pause string followed by the current exercise name, with no
                    // separator added between them.
                    ttsManager.initQueue(pausa + next);
                }
                // Switches with no animation, and finish removes this screen from the back stack.
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        ImageView buttonright = (ImageView) findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Leaves the same way onCountdownFinish does, but without the whistle and before
                // the time is up.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        ImageView BtnClose = (ImageView) findViewById(R.id.buttonClose);
        BtnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the exit confirmation and pauses the countdown; leaving the dialog does
                // not restart it.
                DialogCerrarRutina Dialog = new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser, and the countdown
                // stays paused afterwards.
                final String strlinkyoutubevideo = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, strlinkyoutubevideo);
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });


        //Iniciando el Cronometro y carga del tts
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // Girando el Reloj

        textView = findViewById(R.id.timer);
        // Created after the listeners are wired but before the first timer starts, because
        // initQueue is also called from onCountdownFinish.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Holds milliseconds despite its name: 20 * 1000 = 20000.
        int minutes = duration * 1000;
        long currentTime = minutes;
        // Same tick logic as the continue button, used for the first run of the countdown.
        countDownTimer = new CountDownTimer(currentTime,100) {
            public void onTick(long timeLeft) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(timeLeft / 1000));
                    int progress = (int) (timeLeft / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = timeLeft;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // Configuração del Anuncio Intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart () {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue view in code reuses its path: cancel any timer, start one from
            // timeRemaining and speak the continue cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; one the user paused stays paused when
        // the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation instead of leaving, and pauses the countdown.
        DialogCerrarRutina Dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog inside its constructor, so callers need not keep the instance.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it without leaving the workout.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show at the edges.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // finishAffinity closes this task's activities, then the Clase6Nivel1Entreno3
                    // screen is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno3.class));
                    boolean isSubscribersuper1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isSubscribersuper1) {
                        isSubscribersuper1 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isSubscribersuper1) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        // The interstitial is shown only when the monthly flag is false; the later
                        // flag reads do not change what happens.
                        mInterstitialAd.show();
                    }
                    // Raised last so a timer tick still delivered cancels the timer, and onStop
                    // does not schedule a resume.
                    isCanceled = true;
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void onCountdownFinish() {
        // Reached only by a timer that hit zero without being cancelled; the bar is cleared first.
        progressBar.setProgress(0);
        // The whistle plays unless "pito" was saved as false, since a missing key defaults to
        // true.
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }
        // Moves on to P4 with no transition animation and finishes this screen, like the right
        // arrow.
        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner(){
        // The request carries DEVICE_ID as a test device; the listener's callbacks are empty.
        AdRequest adRequest= new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate whether it is hidden or not, so it still gets
        // lifecycle calls when hidden; the null check guards only against the view being absent.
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

    private void requestNewInterstitial() {
        // Uses the same test-device id as the banner; called once from onCreate and again after
        // each close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2").build();
        mInterstitialAd.loadAd(adRequest);
    }

}
