/*
 * Runs a ten-second "get ready" countdown before the exercise screen MainActivity14, and shows the
 * upcoming exercise's title and a looping GIF read from the app's assets. A CountDownTimer ticks
 * every 100 ms to update a seconds label and a progress bar. When it runs out it can whistle and
 * speak the exercise name, then it opens MainActivity14. Listeners never stop a timer directly:
 * they set isPaused or isCanceled, the running timer cancels itself on its next tick, and the
 * continue button builds a new timer from the last saved timeRemaining. The banner ad is loaded,
 * and the interstitial shown on exit, only when the monthly subscription flag in the private
 * preferences file is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags; it is separate from
     * the default preferences, which hold the "pito" and "voz" settings.
     */
    public static final String PREF_FILE= "MyPrfDB";
    public static final  String DEVICE_ID="TEST_DEVICE_ID_PLACEHOLDER";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;

    /**
     * Created and initialised in onCreate; each spoken cue (exercise names, pause, continue) is
     * queued through it.
     */
    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds and also the base of the progress divisor, so the full countdown
     * always maps to progress 100 whatever this holds.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Set by each control that interrupts the countdown; the running timer checks it on every tick
     * and cancels itself, so a pause takes effect within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set by the navigation buttons and the exit dialog, which leave this screen; onStop treats it
     * like isPaused and does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by a tick; continue restarts from this value, so a pause
     * loses at most the time since the previous tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart resumes that countdown
     * but not one the user paused.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    private GifImageView gifImageView;

    /**
     * Mode 0 is Context.MODE_PRIVATE; going through the application context gives the same file
     * from any activity.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call returns a new editor, and a write only takes effect once that editor is committed
     * or applied.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Método para obtener un valor de saveSubscribeItem
    public boolean getSubscribeItemValueFromPref(String KEY_NAME) {
        // A key that is absent reads as false, so a device with no stored purchase counts as
        // unsubscribed.
        return getPreferenceObject().getBoolean(KEY_NAME, false);
    }

    //Método para almacenar un valor de subscribeItem
    public void saveSubscribeItemValueToPref(String KEY_NAME, boolean value) {
        // commit writes synchronously; its boolean result is not used here.
        getPreferenceEditObject().putBoolean(KEY_NAME, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        (Pause_14.this).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Name of the previous exercise, spoken when the left button goes back to MainActivity13.
        ejercicio0Name = getResources().getString(R.string.barra_m7_18);

        ejercicioName = getResources().getString(R.string.barra_m7_21);
        ejercicioDesc =  getResources().getString(R.string.Desc_barra_m7_21);
        // Asset file name, not a resource id: it is opened with getAssets and the same name is
        // passed on to the detail screen.
        ejercicioGif = "barra_m7_21.gif";
        ejercicioVideo = "-0gfNtSHQhA";

        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory because the GIF view takes raw bytes, not a
            // stream.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView icnEntrenos = findViewById(R.id.ejer14);
        icnEntrenos.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) and replaces its colours with colorRojo.
        icnEntrenos.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_04);

        // Copied into finals so that the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info = findViewById(R.id.info);
        // The countdown is paused before the detail screen opens. It stays paused on return,
        // because onStop then sees isPaused and does not set resumeOnStart.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_14.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthly flag is true and loaded when it is false; the
        // biyearly and yearly checks run only inside the monthly branch and also hide it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }

        TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed ten-second countdown; the string is parsed, so duration holds 10.
        String editTExt = "10";

        duration = Integer.parseInt(editTExt);

        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, so it empties from the other end as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Seconds to milliseconds: 10 * 1000 = 10000 ms for the first timer.
        long duration1 = duration * 1000;

        final ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is paused before DialogInfoSuperSet is built with this activity;
                // nothing here resumes it, so continue has to be pressed afterwards.
                final DialogInfoSuperSet alert = new DialogInfoSuperSet(Pause_14.this);
            }
        });

        countDownTimer = new CountDownTimer(duration1, 100) {

            public void onTick(long millisUntilFinished) {

                if(isPaused||isCanceled){
                    cancel();
                }else{
                    // Integer division truncates, e.g. 5400 ms shows "5".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Maps remaining time onto 0 to 100: with duration 10 the divisor is 100, so
                    // 10000 ms gives 100 and 5400 ms gives 54.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // "pito" and "voz" default to true, so the whistle and the spoken name play unless
                // they are turned off in the default preferences.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // finishAffinity then closes this activity and the ones below it in the task that
                // share its affinity, so going back does not return to this pause screen.
                Intent i = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();

        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building DialogCerrarRutina shows the exit dialog, and the countdown is paused
                // behind it.
                final DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser, with the countdown
                // paused while the chooser is open.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        final ImageView iniciar = findViewById(R.id.continuar);
        iniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);

                }

                gifImageView.startAnimation();

                // Both flags are cleared before the new timer starts, so its first tick does not
                // cancel it.
                isPaused = false;
                isCanceled = false;
                long timeRemaining1 = timeRemaining;

                // The old timer is cancelled so that only one timer updates the views and reaches
                // onFinish; pressing continue while the countdown runs restarts it from the last
                // saved timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The resumed timer keeps the 100 ms interval and the progress formula, which
                // still divides by the full duration, so progress picks up where it stopped; e.g.
                // 5400 ms resumes at 54.
                countDownTimer = new CountDownTimer(timeRemaining1, 100) {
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

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the timer cancels itself on its next tick and keeps
                // timeRemaining for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);

                }
            }
        });

        final ImageView btn_left = findViewById(R.id.left);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so that the running timer cancels itself and onStop does not
                // schedule a resume while MainActivity13 opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Plain finish closes only this activity, unlike the finishAffinity used when the
                // countdown ends.
                Intent i = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView btn_right = findViewById(R.id.right);
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the countdown and goes straight to MainActivity14; it speaks
                // the exercise name as onFinish does, but plays no whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is loaded whatever the subscription flags hold, but it is shown only
        // from the exit dialog and only when the monthly flag is false.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial closes, a new one is requested so that one is ready for the
        // next show call.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the animation. A countdown paused by onStop resumes; one the user paused
        // stays paused until the continue button is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets interrupted and remembered for onStart,
        // and its timer is cancelled here at once rather than on its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the same exit dialog as the close button instead of leaving, and the
        // countdown is paused behind it.
        final DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * All its work happens in the constructor: it builds the exit-confirmation dialog, wires its
     * three buttons and shows it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it just as the close icon does, and the
            // countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageButtonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog; the countdown stays paused until
            // the continue button on the screen is pressed.
            imageButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno15.class);
                    startActivity(intent);
                    // Only the monthly flag matters here: when it is true no interstitial is
                    // shown, and otherwise show is called.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled is set before finish, so onStop, which runs as the activity goes
                    // away, does not schedule a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    /**
     * The same DEVICE_ID is added to every request, for the banner and the interstitial alike.
     */
    private void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd is called, and both of its callbacks are empty.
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
        // Lifecycle calls are forwarded to the banner; the null check covers a layout that has no
        // banner view.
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
