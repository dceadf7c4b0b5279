/*
 * Runs one timed exercise screen of a workout sequence, showing the exercise title, a GIF
 * animation read from assets and a 20-second countdown with a progress bar and a seconds label.
 * Pausing only sets isPaused; the next tick sees the flag and cancels itself, which leaves the
 * last tick's value in timeRemaining. The continue button then builds a fresh timer from that
 * value. When the countdown ends the screen whistles and speaks, if the "pito" and "voz"
 * preferences allow, and moves on to P5; the right arrow also goes to P5 and the left arrow goes
 * to P4. onStop and onStart pause and resume a running timer, and a bottom ad banner loads unless
 * the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.C4N2E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.DialogInfoClases4Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The fields isPaused, isCanceled and timeRemaining are shared by every timer instance and button
 * listener. Timers read the two flags on each tick instead of being stopped from outside.
 */
public class M4 extends AppCompatActivity {


    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. onCreate sets it to 20 again, and it sizes both the timer total
     * (duration * 1000 ms) and the progress divisor (duration * 10).
     */
    private int duration = 20;
    //-------------Inicio Gif--------//
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, detail, share, close and back actions. A running timer cancels
     * itself on its next tick once this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another exercise or quitting the routine. Like isPaused it stops ticks,
     * and onStop checks both flags to decide whether to resume later.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. The continue button restarts from
     * this value, and it stays 0 until a first tick stores it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only while onStop has paused a running timer, so onStart resumes it once and then
     * clears the flag.
     */
    private boolean resumeOnStart = false;
    //-------------Fin Gif--------//

    //-------------Inicio Detalles--------//
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    //-------------Fin Detalles--------//

    //-------------Inicio Preferencia sonido--------//
    private SharedPreferences sharedPref;
    //-------------Fin Preferencia sonido--------//

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    //*******************Inicio Suscripcion********************************//
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the preference file, mode 0 being private to the app, that holds the subscription
     * flags read below.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never written, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String pref) {
        return getPreferenceObject().getBoolean(pref, false);
    }

    /**
     * commit writes synchronously; its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String pref, boolean value) {
        getPreferenceEditObject().putBoolean(pref, value).commit();
    }
    //*******************Fin Suscripcion********************************//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //-------------Inicio portrait--------//
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //-------------Fin portrait--------//
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //-------------Inicio Ventana Emergente Info--------//
        ImageView btnWinEmergente = (ImageView) findViewById(R.id.buttonInfoClases);
        btnWinEmergente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // isPaused makes the timer cancel on its next tick, and nothing here restarts it,
                // so the user resumes with the continue button.
                new DialogInfoClases4Nivel2Entreno3(M4.this);
            }
        });
        //-------------Fin Ventana Emergente Info--------//

        //-------------Inicio Gif--------//
        ejercicioName = this.getResources().getString(R.string.z01);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        //-------------Fin Gif--------//

        //-------------Inicio Ejercicio siguiente--------//
        ejercicioNext = this.getResources().getString(R.string.z38);
        //-------------Fin Ejercicio siguiente--------//

        //-------------Inicio de Imagen--------//
        ImageView imagenClases = (ImageView) findViewById(R.id.image);
        imagenClases.setImageResource(R.drawable.clases_04);
        //-------------Fin de Imagen--------//

        //-------------Inicio Titulo--------//
        TextView tituloClases = (TextView) findViewById(R.id.titulo);
        tituloClases.setText(ejercicioName);
        //-------------Fin Titulo--------//

        //-------------Inicio Gif--------//
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing it to the view. An IOException is
        // swallowed, so a missing asset just leaves no animation set.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final locals capture the detail values for the info listener below.
        final String titu=ejercicioName;
        final String des=ejercicioDesc;
        final String gifName=ejercicioGif;
        final String videoId=ejercicioVideo;

        ImageView imagenh = (ImageView)findViewById(R.id.ejer4);
        imagenh.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;

                // Sends the title, description, GIF asset name and video id under the keys titulo,
                // desc, gif and video.
                Intent intent = new Intent(M4.this ,DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",gifName);
                intent.putExtra("video",videoId);
                startActivity(intent);
            }
        });
        //-------------Fin Gif--------//
        //-------------Inicio preferencia sonido--------//
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //-------------Fin preferencia sonido--------//
        //-------------Inicio duracion--------//
        duration = Integer.parseInt("20");
        //-------------Fin duracion--------//

        //*******************Inicio Suscripcion********************************//
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // biyearly and yearly checks hide it again. When it is false the banner loads, whatever
        // the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            //Bottom Banner
            setUpBottomBanner();
        }
        //*******************Fin Suscripcion********************************//

        final ImageView btncontinuar = (ImageView) findViewById(R.id.continuar);
        // Clears both flags first; otherwise the new timer would cancel itself on its first tick.
        btncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restart the timer with the remaining time
                long timeRemaining = M4.this.timeRemaining;
                // Cancels any earlier timer so that two instances never tick and write
                // timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // For example, 12,400 ms left shows 12 and sets the progress to 62.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time to a 0–100 scale. With duration 20 the
                            // divisor is 200, so 20,000 ms gives 100 and 5,000 ms gives 25.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Stored only on unpaused ticks, so after a pause the value from just
                            // before it is kept for the next restart.
                            M4.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts are on unless the "voz" preference is stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String resultado3 = M4.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resultado3);
                }
            }
        });

        final ImageView btnPausa = (ImageView) findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String resultado2 = M4.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(resultado2);
                }
                // Only the flag is set here; the timer stops itself at its next tick, and
                // timeRemaining keeps the last value.
                isPaused = true;
            }
        });

        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well stops the timer on its next tick and keeps onStop
                // from scheduling a resume while the next screen opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String resultado = M4.this.getResources().getString(R.string.pausa);
                    String resultado2 = ejercicioName;
                    ttsManager.initQueue(resultado + resultado2);
                }
                // Starting with no transition animation and then calling finish() replaces this
                // screen with P4 instead of stacking it.
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same handoff as the left arrow, but it announces the next exercise and opens P5,
                // the screen the countdown itself reaches on finish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String resultado = M4.this.getResources().getString(R.string.pausa);
                    String resultado1 =ejercicioNext;
                    ttsManager.initQueue(resultado + resultado1);
                }
                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView x = (ImageView) findViewById(R.id.buttonClose);
        x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the quit dialog and pauses; dismissing the dialog leaves the timer paused.
                new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText);
                M4.this.startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        //-------------Inicio contador---------//
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the direction in which its fill shrinks.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Assigned after the listeners above, which read ttsManager only when clicked, so it is
        // set by the time any prompt is spoken.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 20 s × 1000 = 20,000 ms, counted down with a 100 ms tick interval.
        final long millisInFuture = duration * 1000;

        // The initial timer. Its tick and finish logic matches the one the continue button builds,
        // but it starts from the full duration instead of timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    M4.this.timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        //-------------Fin contador---------//
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a click on continue reuses its restart logic, using the timeRemaining
            // from the last tick before onStop.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resume. One already paused by the user or cancelled
        // by navigation stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is replaced by the quit dialog, so the screen is never simply popped.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * All the work happens in the constructor, which builds and shows the dialog. The listeners
     * reach the enclosing activity's isCanceled, finishAffinity and startActivity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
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
                    isCanceled=true;
                    // finishAffinity finishes this activity and those below it in the task with
                    // the same affinity. C4N2E3 is then started fresh from the application
                    // context.
                    finishAffinity();
                    startActivity(new Intent (getApplicationContext(), C4N2E3.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the caller has already set isPaused, so the user must press
                    // continue to resume.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    /**
     * Called from either timer's onFinish. The bar is forced to 0 first so the last visible tick
     * value is not left on screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference is stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String resultado1=M4.this.getResources().getString(R.string.pausa);
            String resultado2=ejercicioNext;
            ttsManager.initQueue(resultado1+resultado2);
        }
        // The countdown always advances to P5, replacing this screen as the right arrow does.
        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    //-------------Fin contador---------//
    private void setUpBottomBanner() {
        // Builds the ad request with DEVICE_ID registered as a test device; the listener callbacks
        // below are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity's resume, pause and destroy; the null check guards
        // against a layout without the view.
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
