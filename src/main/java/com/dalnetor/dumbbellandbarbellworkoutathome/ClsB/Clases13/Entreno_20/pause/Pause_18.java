/*
 * Runs a 60-second countdown screen for one exercise, showing its GIF, title and an optional ad
 * banner, then opens MainActivity18 when the time runs out. A CountDownTimer ticking every 100 ms
 * updates the seconds text and progress bar while the shared flags isPaused and isCanceled are
 * both false. Any tick that sees either flag set cancels that timer, and the last unpaused tick
 * leaves its value in timeRemaining. The continuar button builds a fresh timer from timeRemaining,
 * and onStop and onStart reuse that button to pause and resume when the screen is hidden and shown
 * again. Whistle and speech cues depend on the "pito" and "voz" default preferences, both on when
 * unset.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.Clase13ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_18 extends AppCompatActivity {

    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicio0Name;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref ;
    private TextView textView;
    private TTSManager ttsManager = null;
    private int duration;
    private ProgressBar progressBar;
    /**
     * Every click handler, the dialog and onStop steer the countdown through these two flags. A
     * timer is never stopped straight away: it cancels itself on its next tick, up to 100 ms
     * later. isCanceled marks that the screen is being left.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Written only by unpaused ticks, so it holds the milliseconds left at the last visible
     * update. continuar restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes it; a screen the user
     * had paused stays paused.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    /**
     * Same literal that setUpBottomBanner passes to addTestDevice.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    /**
     * Subscription flags are kept in this named store, apart from the default preferences that
     * hold "pito" and "voz". Mode 0 is Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A flag never written reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String sub_id){
        return getPreferenceObject().getBoolean(sub_id,false);
    }
    public void saveSubscribeItemValueToPref(String sub_id,boolean value){
        getPreferenceEditObject().putBoolean(sub_id,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_18);
        ejercicioName = getResources().getString(R.string.man_m3_18);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_18);
        ejercicioGif = "man_m3_18.gif";
        ejercicioVideo = "T7TWaIo9Oxs";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole asset is read into a byte array for the GIF view. An IOException is caught, so
        // the rest of onCreate still runs without the animation.
        try {
            byte[] gifByteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifByteArray);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer1 = (ImageView) findViewById(R.id.ejer18);
        ejer1.setImageResource(R.drawable.ic_ejercicios);
        ejer1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo) , PorterDuff.Mode.SRC_IN);
        ImageView ejer2 = (ImageView) findViewById(R.id.image);
        ejer2.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener can capture them. They become the extras
        // "titulo", "desc", "gif" and "video" for DetailActCls.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout btnEntrar = (LinearLayout) findViewById(R.id.info);
        btnEntrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown; it resumes only through
                // continuar, or through onStart if onStop saw it running.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Pause_18.this, DetailActCls.class);
                myIntent.putExtra("titulo", titu);
                myIntent.putExtra("desc", des);
                myIntent.putExtra("gif", g);
                myIntent.putExtra("video", v);
                startActivity(myIntent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // A true monthly flag hides the banner; otherwise setUpBottomBanner requests an ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds. The tick math below divides by duration * 10, so it must
        // not be 0.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it empty out from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 s × 1000 = 60000 ms handed to the timer.
        long audioLength = duration * 1000 ;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno13 dialogo = new DialogInfoClase9Entreno13(Pause_18.this);
            }
        });

        countDownTimer = new CountDownTimer(audioLength, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining milliseconds to a percentage of the full duration. With
                    // duration 60 the divisor is 600, so 60000 ms gives 100, 30000 ms gives 50 and
                    // 599 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Kept only while running, so a later continuar picks up from here.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            // Whistle and exercise name are cued before the next screen starts. finishAffinity
            // then ends this activity along with the ones below it that share its affinity, so
            // back does not return to this countdown.
            public void onFinish() {
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }
                progressBar.setProgress(0);
                Intent myIntent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(myIntent); overridePendingTransition(0, 0);
                Pause_18.this.finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. Setting isPaused stops the timer
                // at its next tick while the user decides.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(Pause_18.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text link to the app through the system chooser, pausing the
                // countdown first.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resumes the countdown. It is also fired from onStart after an automatic pause,
                // so the "sn_weiter" cue is spoken then as well.
                if(sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(siguiente);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts; otherwise its first tick
                // would see a flag and cancel it at once.
                isPaused = false;
                isCanceled = false;


                // Cancels any timer still alive, so two timers never update the same views or race
                // on timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, started from the saved remainder.
                // For example, 37400 ms left shows 37 and progress 62.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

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
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombre = ejercicioName;
                            ttsManager.initQueue(nombre);
                        }
                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity(myIntent); overridePendingTransition(0, 0);
                        // finishAffinity here, unlike left and right, which use finish() and leave
                        // earlier activities in place.
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }});

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses without cancelling; the timer stops itself on its next tick and
                // timeRemaining keeps the last value shown.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String nombre = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nombre);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting isCanceled with isPaused keeps onStop from arming resumeOnStart while
                // the screen is left for MainActivity17.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicio0Name;
                    ttsManager.initQueue(nombre);
                }
                Intent myIntent = new Intent(Pause_18.this, MainActivity17.class);
                startActivity(myIntent); overridePendingTransition(0, 0);
                finish();

            }});

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to MainActivity18, the same
                // target as finishing the timer.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }
                Intent myIntent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(myIntent); overridePendingTransition(0, 0);
                finish();
            }});

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation is restarted on every start because onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays continuar, which rebuilds the timer from timeRemaining and clears both
            // flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and remembered for onStart; one the user had paused
        // or cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once: it pauses the countdown and asks through
        // DialogCerrarRutina.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog from its constructor; callers keep no reference to
     * it. Closing it with the X or continue button only dismisses it, so the countdown stays
     * paused until the continuar icon is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close=(ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir=(Button)dialog.findViewById(R.id.buttonSalir);
            Button continuaar=(Button)dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set before finish so that onStop does not arm resumeOnStart
                    // for a screen that is going away.
                    isCanceled = true;
                    Pause_18.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno20.class));
                }
            });

          continuaar.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
                  dialog.dismiss();
              }
            });

            dialog.show();

        }

    }

    /**
     * Runs only when the monthly subscription flag is false. The ad listener callbacks are left
     * empty.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2").build();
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner lifecycle calls below are forwarded from the activity's; the null checks
        // cover a call before onCreate has assigned mBottomBanner.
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
