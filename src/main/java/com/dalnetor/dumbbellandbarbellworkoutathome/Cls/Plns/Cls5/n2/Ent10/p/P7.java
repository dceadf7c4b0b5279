/*
 * Runs a ten-second countdown screen before an exercise, showing that exercise's title and
 * animated GIF from assets. When the countdown ends it plays a whistle and speaks the exercise
 * name, each only if its default-preference switch allows, then opens M7 and closes the task's
 * activities. Pause, info, share and exit all set the shared isPaused/isCanceled flags. The next
 * timer tick sees a set flag and cancels itself, and continue later rebuilds a timer from
 * timeRemaining. onStop and onStart pause and resume a running countdown through resumeOnStart,
 * and a bottom ad banner loads unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.C5N2E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.DialogInfoClases5Nivel2Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {
    /**
     * Name of the exercise before this one, spoken only when the left arrow goes back to M6.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the subscription flags stay in the app's private MyPrfDB
     * file, apart from the default preferences used for sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a fresh install counts as not subscribed and
     * gets the ad banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean status) {
        // commit() writes synchronously, so the flag is on disk before this call returns.
        getPreferenceEditObject().putBoolean(key, status).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;
    private int duration;   // total duration in seconds
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every control that leaves or interrupts the countdown; the running timer checks it on
     * each tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through the arrows or the exit dialog; like isPaused, it makes the
     * next tick cancel the timer.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the last tick that actually ran, used as the start length when
     * continue rebuilds the timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tap on the info icon freezes the GIF and sets the pause flag, so the
                // countdown stops at its next tick until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno10(P7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";


        TextView nombreEjercicio = findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory for the GIF view; if the asset cannot be opened the
        // IOException is ignored and the screen shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final ImageView iconoEjercicio = findViewById(R.id.ejer7);
        iconoEjercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels with the red colour resource.
        iconoEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies of the exercise data for the anonymous click listener below, which passes
        // them to DetailActCls as extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        /*Agregar informacion del ejercicio haciendo clic en la cabecera de la card blanca*/
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                /*Detalle del ejercicio*/
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Getting bottom banner from view.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        /*Ocultar banner si suscribio previamente o iniciar publicidad*/
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // The monthly flag alone decides the branch: when it is true the banner is hidden, and
            // the nested checks only set GONE again; otherwise ads are requested.
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Whistle ("pito") and voice ("voz") switches come from the default preferences, and both
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("10");//10s

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it fills from the opposite end as the remaining
        // time shrinks.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Computed in int and then widened: 10 * 1000 = 10000 ms.
        long milisecons = duration * 1000;

        countDownTimer = new CountDownTimer(milisecons, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works by refusing the tick: if either flag is set, this tick cancels the
                // timer instead of updating the views, and timeRemaining keeps the last value
                // written.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 9950 ms shows as 9.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Maps the remaining time onto 0..100 of the full duration. With duration 10
                    // the divisor is 100, so 10000 ms gives 100 and 4300 ms gives 43.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Reached only if the timer ran to zero without being cancelled, so an interrupted
                // countdown never plays these cues or navigates.
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)) {
                    final String ejercicioNombre = ejercicioName;
                    ttsManager.initQueue(ejercicioNombre);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it in the task, unlike
                // the arrow buttons, which only finish this screen.
                finishAffinity();
            }
        }.start();


        /*Al hacer clic en la Flecha cerrar*/
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog object shows itself from its constructor; pausing here stops the
                // countdown while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*Al hacer clic en Share*/
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Leaving to the share chooser pauses the countdown, and it resumes only through
                // the continue button.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /*Al hacer clic en Continuar*/
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sharedPref.getBoolean("voz",true)) {
                    // Spoken only when voice prompts are enabled.
                    String getReady = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(getReady);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last remaining time recorded by a tick rather than from the
                // full ten seconds.
                long milisecons = timeRemaining;

                if (countDownTimer != null) {
                    // Cancels the previous timer object so that two timers never tick and navigate
                    // at the same time.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milisecons, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // duration is still the full length, so progress stays relative to ten
                            // seconds: resuming at 6000 ms shows 60, not 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        /*Play*/
                        if(sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioNombre = ejercicioName;
                            ttsManager.initQueue(ejercicioNombre);
                        }
                        progressBar.setProgress(0);
                        // Same ending as the first timer, so a resumed countdown leads to the same
                        // next screen.
                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /*Al hacer clic en Pausa*/
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer stops itself on its next tick, which can be
                // one more update later.
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)) {
                    /*Play pausa*/
                    final String getReady = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(getReady);
                }
            }
        });

        /*Cuando hace clic en la flecha retrocender*/
        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled as well as isPaused stops the old timer for good, so it cannot reach
                // onFinish and open M7 after this screen has moved to M6.
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    final String ejercicioNombre = ejercicio0Name;
                    ttsManager.initQueue(ejercicioNombre);
                }
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish() removes only this screen, leaving the rest of the back stack in place.
                finish();
            }
        });

        /*Cuando hace clic en la flecha adelantar*/
        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Stops the countdown first so the timer's own onFinish cannot start M7 a second
                // time.
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    final String ejercicioNombre = ejercicioName;
                    ttsManager.initQueue(ejercicioNombre);
                }
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
   }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, even when the countdown itself stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which rebuilds the timer from timeRemaining and speaks
            // the resume phrase if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for auto-resume; one the user had
        // paused stays paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed (){
        // Back does not leave the screen: it pauses and asks through the exit dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog from its constructor. The close and continue buttons only
     * dismiss it without clearing isPaused, so the countdown stays stopped until the continue icon
     * on the screen is tapped.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true); //if you want to disable cancel on click outside, declare false
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown cancelled before leaving, so any tick that arrives
                    // afterwards cancels the timer instead of finishing into M7.
                    isCanceled = true;

                    finish();
                    // Starts C5N2E10 from the application context after finishing this screen.
                    startActivity(new Intent(getApplicationContext(), C5N2E10.class));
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

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    public void onResume() {
        super.onResume();
        // Guards the lifecycle forwarding in case findViewById found no banner view in the layout;
        // the banner is forwarded even when it is hidden for subscribers.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
