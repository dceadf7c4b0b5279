/*
 * Runs one timed exercise screen: it plays the exercise GIF from assets, counts down 40 seconds
 * with a text and progress display, then opens M5 and closes this task's stack. The pause, info,
 * share, close and back actions only set isPaused or isCanceled; each timer checks those flags on
 * every tick and cancels itself. Because a stopped timer is not restarted, the continue button
 * builds a fresh timer from timeRemaining. onStop and onStart reuse that same continue click to
 * freeze and resume a running countdown, and the ad banner is shown only when none of three
 * subscription flags is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.Clase6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.DialogInfoClases6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back actions; the running timer notices it on its next
     * tick, at most 100 ms later, and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving by the left, right or exit paths, so no timer keeps ticking or reaches
     * onFinish after navigation.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; the continue button restarts from this
     * value, so time spent paused is not counted.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Only true when onStop froze a countdown that was still running, so onStart resumes only what
     * it paused itself.
     */
    private boolean resumeOnStart = false;
    /**
     * Whole seconds of the countdown; also the divisor base for the progress value, so it must not
     * be zero.
     */
    private int duration;

    private AdView mBottomBanner;


    public static final String PREF_FILE = "MyPrfDB";  //FILE Name
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //to get preference value
    private SharedPreferences getPreferenceObject() {
        // Mode 0 opens the MyPrfDB file privately; this store holds only the subscription flags,
        // separate from the default preferences read for "pito" and "voz".
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //To get edit option of preference
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Getting stored data from preference using key
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, so a new install counts as not subscribed
        // and gets the banner.
        return getPreferenceObject().getBoolean(key, false);
    }

    //Storing data to preference using key
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the flag is on disk before the call returns; its boolean
        // result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Pausing here relies on the timer's own tick check; the dialog object is not
                    // kept because its constructor is expected to display itself.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    DialogInfoClases6Nivel3Entreno11 dialog = new DialogInfoClases6Nivel3Entreno11(P5.this);
            }
        });

        //previous and current exercise data
        ejercicio0Name = getResources().getString(R.string.z39);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        //setting activity exercise gif
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory as bytes; on IOException the view just stays empty
            // and the countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //setting activity exercise image
        ImageView ejer = (ImageView)findViewById(R.id.ejer5);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //setting activity image
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies captured now by the info listener below, so the extras sent to DetailActCls
        // are the values set above.
        final String titulo0 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(P5.this, DetailActCls.class);
                i.putExtra("titulo",titulo0);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        //monthly - biyearly - yearly
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The three nested checks amount to "hide if any of monthly, biyearly or yearly is true";
        // only when all are false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            //do not show banner
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                //do not show banner
                mBottomBanner.setVisibility(View.GONE);
            }
            else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    //do not show banner
                    mBottomBanner.setVisibility(View.GONE);
                }
                else {
                    //show banner
                    setUpBottomBanner();
                }
            }
        }

        //setting counter
        TextView textPausaTextView = findViewById(R.id.textPausa);
        textPausaTextView.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Example: "40" parses to 40, giving durationMillis 40 * 1000 = 40000 and a progress
        // divisor of 400.
        String ejer0Duration  = "40";
        duration = Integer.parseInt(ejer0Duration);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it empty in the opposite direction as progress falls
        // toward zero.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialized before any timer callback or button can queue speech through initQueue.
        ttsManager.init(this);

        long durationMillis = duration*1000;

        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 39950 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Gives the percentage left: with duration 40 the divisor is 400, so 40000 ms
                    // yields 100 and 20000 ms yields 50.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    // Cancels from inside the callback, so after a pause timeRemaining keeps the
                    // last value recorded before the flag was set.
                    cancel();
                }
            }

            public void onFinish() {
                // Both "pito" and "voz" default to true, so whistle and speech play until the user
                // turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textUppercase = ejercicioName;
                    ttsManager.initQueue(textUppercase);
                }
                progressBar.setProgress(0);

                Intent i = new Intent(P5.this, M5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity removes this activity and those below it with the same affinity,
                // so going back from M5 does not return here.
                finishAffinity();
            }
        }.start();





        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog shows itself from its constructor; the timer is stopped by isPaused
                // on its next tick.
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sharing pauses the countdown, and it stays paused after returning until continue
                // is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));

            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String textUppercase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textUppercase);
                }

                gifImageView.startAnimation();

                // Both flags are cleared so the new timer's tick check passes, even after a pause
                // from a dialog, share or onStop.
                isPaused = false;
                isCanceled = false;

                // Any existing timer is cancelled first so two timers cannot both tick and both
                // reach onFinish, which would open M5 twice.
                long durationMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same percentage formula as the first timer; it still uses the full
                            // duration, so the bar continues from where it stopped.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's onFinish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textUppercase = ejercicioName;
                            ttsManager.initQueue(textUppercase);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(P5.this, M5.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The timer is not cancelled directly; its next tick sees isPaused and cancels
                // itself.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textUppercase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textUppercase);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // isCanceled stops the running timer before this screen finishes, so it cannot
                // later open M5 on its own.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textUppercase = ejercicio0Name;
                    ttsManager.initQueue(textUppercase);
                }

                Intent i = new Intent(P5.this, M4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so only this screen is closed on the way
                // to M4.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces ejercicioName, the same phrase onFinish speaks when the timer ends
                    // normally, before moving to M5.
                    String textUppercase = ejercicioName;
                    ttsManager.initQueue(textUppercase);
                }

                Intent i = new Intent(P5.this, M5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one after onCreate has already started the
        // animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button, restarting the timer from timeRemaining and, if "voz"
            // is on, speaking the resume phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is frozen; if the user had already paused, it stays paused when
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

        // Replaces the default back behaviour with the exit confirmation, pausing the countdown
        // while it is open.
        new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor; callers create it and discard the
     * reference, because the dialog's listeners keep what they need.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismissing does not resume the countdown; the user must press the screen's
                    // continue button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the workout cancelled before leaving, so a timer that is still
                    // scheduled cannot reach onFinish.
                    isCanceled = true;

                    finish();
                    // The class screen is started after finish is requested, so this exercise is
                    // not left underneath it.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class));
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

    private void setUpBottomBanner() {
        // The request is built for the device id in DEVICE_ID and loaded before the listener is
        // attached; both overrides only call super.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {

                super.onAdClosed();

            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The banner may be GONE after a subscription but is still non-null, so resume, pause and
        // destroy are forwarded either way.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }


    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Pauses the ad view while the activity is not in the foreground; onResume undoes it.
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the ad view when the activity is destroyed; the countdown flags are left as
            // they are.
            mBottomBanner.destroy();
        }
    }

}
