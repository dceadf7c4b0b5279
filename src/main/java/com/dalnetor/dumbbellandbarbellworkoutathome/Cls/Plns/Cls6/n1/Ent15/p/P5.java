/*
 * Runs one timed exercise screen in a workout sequence. It loads an animated GIF from assets,
 * counts down 45 seconds on a label and a progress bar, and at zero plays a whistle, speaks the
 * exercise name and opens M5. Pause, info, share, close and back all stop the GIF and set
 * isPaused, which makes the running timer cancel itself on its next tick. The continue button
 * builds a new timer from timeRemaining, and onStop and onStart use resumeOnStart to freeze a
 * running countdown and restart it through that button. Subscription flags in a private
 * preferences file decide whether a banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.Clase6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.DialogInfoClases6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Set once in onCreate; the info and navigation handlers read these values, so changing them
     * there changes what is shown, spoken and passed on.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private GifImageView gifImageView;

    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    /**
     * Name of the preferences file holding the subscription booleans; both accessors open it with
     * mode 0 (private to the app).
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call opens a new editor, so an edit must be committed on the editor returned by the
     * same call.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, which counts as not subscribed and so leads to
     * the banner loading.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning; its success result is not checked here.
        getPreferenceEditObject().putBoolean(key, value).commit();

    }

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Last millisUntilFinished reported by a running timer; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was actually running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * isPaused stops the countdown while the screen stays; isCanceled is set only when leaving
     * (left, right, exit dialog) and is cleared again by continue. Every onTick checks both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays 0 until the first tick, so a resume before any tick would start a timer with
        // nothing left.
        timeRemaining = 0;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing here only flags the timer; it cancels itself on its next tick, at most
                // 100 ms later.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno15 d = new DialogInfoClases6Nivel1Entreno15(P5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z07);
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";

        TextView Titulo = (TextView)findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ej = (ImageView) findViewById(R.id.ejer5);
        ej.setImageResource(R.drawable.ic_ejercicios);
        ej.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView simage = (ImageView) findViewById(R.id.image);
        simage.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous click listener below capture the values for the detail
        // intent.
        final String titulo = ejercicioName; //z28 RpBphrBnkzM
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout ln = (LinearLayout)findViewById(R.id.info);
        ln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }

        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is set; otherwise an ad request is made
        // through setUpBottomBanner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {//Supongo que hay una vista con el Id av_bottom_banner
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration in seconds; the progress formula below depends on it to scale to a 0 to 100
        // range.
        duration = Integer.parseInt("45");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar half a turn makes it shrink from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Obtiene la instancia de textToSpeech de la clase TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 seconds gives 45000 ms, with a tick every 100 ms.
        long millis = duration*1000;
        countDownTimer = new CountDownTimer(millis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // A tick after a pause or leave cancels this timer instead of updating, so
                // timeRemaining keeps the last value seen while running.
                if (!isPaused && !isCanceled) {
                    // Integer division floors the display, so 44950 ms shows 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration*10 = 450 so full time maps to 100: 45000 / 450 = 100,
                    // 22500 / 450 = 50.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both the whistle ("pito") and voice ("voz") settings come from default
                // preferences and count as on when never set.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String text= ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);  // In case it stops 1 second shy of 0
                Intent i = new Intent(P5.this, M5.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // finishAffinity closes this screen and the screens below it in the task with the
                // same affinity, so M5 is left on top without the earlier workout screens.
                finishAffinity();

            }

        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new P5.DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue also serves as resume after onStop, called through performClick in
                // onStart.
                if (sharedPref.getBoolean("voz", true)){
                    String text= getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the previous timer first keeps two timers from driving the same label
                // and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but starting from timeRemaining
                // rather than the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)){
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);  // In case it stops 1 second shy of 0
                        Intent i = new Intent(P5.this, M5.class);
                        startActivity(i);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause only announces and sets the flag; the timer stops itself on its next tick and is
        // restarted only by continue.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text= getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel itself before this screen is
                // closed; finish closes only this screen, unlike the finishAffinity used when time
                // runs out.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text= ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(P5.this, M4.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Skips ahead to M5 the same way the timer would, but without the whistle and without
        // clearing the screens below.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text= ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(P5.this, M5.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on first start too; resumeOnStart is false then, so the countdown started in
        // onCreate continues untouched.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, including its spoken cue, to rebuild the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is flagged for resume; if the user had paused, the screen stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate, so it is set by the time onStop runs.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    /**
     * super is not called, so back never leaves directly; the exit dialog decides, and the
     * countdown stays paused until continue is pressed.
     */
    @Override
    public void onBackPressed() {
        // Ask before leaving the routine
        DialogCerrarRutina d = new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog; callers keep no use for the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close and
            // continue buttons; none of these restarts the timer.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes any tick still pending cancel the timer before the screen
                    // goes away.
                    isCanceled = true;
                    finish();
                    // Opens Clase6Nivel1Entreno15 after finishing this screen; the start request
                    // still goes through because finish does not end the activity at once.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class));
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
     * Loads the ad first and then sets a listener whose callbacks do nothing, so load results have
     * no effect on this screen.
     */
    private void setUpBottomBanner() {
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

    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard these lifecycle forwards in case the banner view was not found;
        // each keeps the ad view's own pause, resume and destroy in step with the activity.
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
