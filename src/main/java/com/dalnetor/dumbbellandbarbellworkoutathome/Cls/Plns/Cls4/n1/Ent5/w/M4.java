/*
 * Runs one timed exercise screen: it shows the exercise title and looping GIF, counts down 40
 * seconds with a 100 ms tick, and when time runs out opens P5; the left and right arrows open P4
 * and P5. Pause, overlays and navigation all work through the shared flags isPaused and
 * isCanceled. The running timer checks those flags on every tick and cancels itself, while
 * timeRemaining keeps the last shown time so the continue control can start a fresh timer from it.
 * Spoken cues and a whistle depend on the "voz" and "pito" default preferences, and subscription
 * flags in a separate preference file decide whether a bottom banner ad is loaded. Lifecycle
 * callbacks pause the countdown on stop, replay the continue action on start, and forward pause,
 * resume and destroy to the banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.C4N1E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.DialogInfoClases4Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    /**
     * Animated exercise GIF; it is stopped on every pause or overlay and restarted by continue and
     * onStart.
     */
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it also scales the progress value computed in each tick.
     */
    private int duration;

    /**
     * Default preferences, read for the "voz" speech and "pito" whistle switches, which both count
     * as on when unset.
     */
    private SharedPreferences sharedPref;
    /**
     * Passed to addTestDevice when the banner ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    /**
     * Separate private preference file that holds the subscription flags, keyed by product id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    /**
     * Set by pause, overlays, navigation and onStop; the next tick of a running timer sees it and
     * cancels that timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen and cleared only by the continue control.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last active tick; continue restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop when a countdown was running, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;

    /**
     * Per-exercise data fixed in onCreate; ejercicioNext is the name spoken when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns a new editor on each call, so a put must be committed on the same returned object.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases= findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The info overlay pauses the GIF and the timer; nothing here resumes them, so the
                // user restarts with continue.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases4Nivel1Entreno5 dialogInfoClaseEjercicio= new DialogInfoClases4Nivel1Entreno5(M4.this);
            }
        });

        ejercicioName=getResources().getString(R.string.z01);
        ejercicioDesc=getResources().getString(R.string.Desc_z01);
        ejercicioGif="z01.gif";
        ejercicioVideo="qcRAk5ydfu0";
        ejercicioNext=getResources().getString(R.string.z38);;

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView= findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is ignored and the GIF view is left without an
        // image.
        try {
            byte[] bytes= IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        // Final copies, so the anonymous click listener below can capture them.
        final String title= ejercicioName;
        final String desc= ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;

        ImageView ejer4= findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout moreInfo= findViewById(R.id.info);
        moreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intentHow= new Intent(M4.this, DetailActCls.class);

                intentHow.putExtra("titulo",title);
                intentHow.putExtra("desc",desc);
                intentHow.putExtra("gif",gif);
                intentHow.putExtra("video",video);
                startActivity(intentHow);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(M4.this);

        // Gives 40, so the first countdown runs 40000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is set the banner is hidden and the nested checks
        // set the same GONE again; when it is unset an ad request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else
            setUpBottomBanner();

        ImageView continuar= findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the time saved by the last active tick, for example 23400 ms if the
                // user paused at that tick.
                long countdownDuration = timeRemaining;

                // Cancels any earlier timer so that it does not keep ticking alongside the new
                // one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countdownDuration, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // ms / (duration * 10) is ms / 400 with duration 40: 40000 ms gives
                            // 100 and 20000 ms gives 50, so the value falls toward 0 as time runs
                            // out.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // When paused or canceled, the timer stops itself here, one tick after
                            // the flag was set, and timeRemaining keeps the last active value.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // Speech defaults to on when the "voz" key is absent.
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_weiter) ;
                    ttsManager.initQueue(str);

                }
            }
        });

        ImageView pausa= findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pause does not cancel the timer directly; setting isPaused makes the timer's
                // next tick do so.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_pause) ;
                    ttsManager.initQueue(str);
                }

                isPaused = true;

            }
        });

        ImageView left= findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before leaving, so the running timer stops on its next tick
                // instead of updating views.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.pausa);
                    String ejer= ejercicioName;
                    ttsManager.initQueue(str+ejer);
                }

                // Left goes back to P4 and speaks the current exercise name, while right and the
                // finish path speak ejercicioNext and open P5.
                Intent siguienteEjercicio= new Intent(M4.this, P4.class);
                startActivity(siguienteEjercicio);
                // No transition animation is played, and finish removes this screen so back
                // doesn't return to it.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right= findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.pausa) ;
                    String ejer= ejercicioNext;
                    ttsManager.initQueue(str+ejer);
                }

                Intent siguienteEjercicio= new Intent(M4.this, P5.class);
                startActivity(siguienteEjercicio);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose= findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, and the reference is not kept.
                DialogCerrarRutina dialogCerrarRutina= new DialogCerrarRutina(M4.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare= findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar empties from the opposite side as progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        // Created in onCreate before any click can reach initQueue, because clicks only arrive
        // after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(M4.this);



        // The int product 40 * 1000 gives 40000 ms, ticked every 100 ms; this first timer has the
        // same body as the one built by continue but starts from the full duration.
        final long countdownDuration = duration * 1000;

        countDownTimer = new CountDownTimer(countdownDuration, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };

        countDownTimer.start();

    }

    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
        // Replays the continue action once after an onStop that interrupted a running countdown,
        // which starts a new timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina= new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * End-of-countdown path shared by both timers: it clears the bar, plays the whistle and speech
     * if they are enabled, then replaces this screen with P5.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String str = getResources().getString(R.string.pausa) ;
            String ejer= ejercicioNext;
            ttsManager.initQueue(str+ejer);
        }

        Intent siguienteEjercicio= new Intent(M4.this, P5.class);
        startActivity(siguienteEjercicio);
        overridePendingTransition(0,0);
        finish();
    }


    /**
     * Called only when the monthly flag is not set; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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
        // The banner is paused and resumed together with the activity and destroyed with it.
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
     * Exit confirmation dialog, built and shown in its constructor; it sets the enclosing
     * activity's flags.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina (Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it just like the close and continue
            // buttons, and the timer stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar= dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir= dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar= dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // finishAffinity closes this activity and the ones below it in the task that
                    // share its affinity, then the routine screen C4N1E5 is started fresh.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N1E5.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Only dismisses; the countdown stays paused until the continue control is
                    // pressed.
                    dialog.dismiss();

                }

            });


            dialog.show();
        }
    }

}
