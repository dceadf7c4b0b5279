/*
 * Runs a ten-second get-ready countdown before an exercise in a workout sequence, showing that
 * exercise's name and animated gif, and then opens M3. A CountDownTimer updates the countdown text
 * and progress bar every 100 ms and records the time left in timeRemaining. Most controls pause by
 * setting isPaused and stopping the gif, and the timer then cancels itself on its next tick. The
 * continue button builds a new timer from timeRemaining, and onStop and onStart reuse that path to
 * pause and resume when the screen is left and reopened. Speech and whistle cues follow the "voz"
 * and "pito" preferences, and a bottom banner ad is shown unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.p;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.C5N2E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.DialogInfoClases5Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView ;
    /**
     * Set once in onCreate: ejercicio0Name is spoken when going left, ejercicioName titles the
     * screen and is spoken on finish or when going right, and the rest go to the detail screen.
     */
    String ejercicio0Name;String ejercicioName;String ejercicioDesc;String ejercicioGif;String ejercicioVideo;
    private TTSManager ttsManager= null;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress value in both timers.
     */
    private int duration;
    /**
     * Either flag makes a running timer cancel on its next tick; isPaused is cleared only by the
     * continue handler, and isCanceled is set by left, right and the dialog's exit button.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick, so it can lag the real pause moment by up
     * to one 100 ms tick; continue restarts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and cleared by onStart when it resumes.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * The helpers below open this same file name by literal.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;
    /**
     * Mode 0 is MODE_PRIVATE; this file holds the subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }
    /**
     * Each call returns a fresh editor, so the caller must commit it.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a user with no stored flag counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String id){
        return getPreferenceObject().getBoolean(id,false);
    }

    public void saveSubscribeItemValueToPref(String id,boolean value){
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(id, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);
        ImageView btnInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The timer is not stopped here; the next onTick sees isPaused and cancels it, and
                // only the continue button restarts it.
                DialogInfoClases5Nivel2Entreno3 dialog = new DialogInfoClases5Nivel2Entreno3(P3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole gif asset into memory; if it cannot be read, the exception is
            // ignored and the view shows no animation while the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){}

        ImageView btnMuscular = (ImageView)findViewById(R.id.ejer3);
        btnMuscular.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        btnMuscular.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView img = (ImageView)findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener below can capture them.
        final String title =  ejercicioName;
        final String desc =  ejercicioDesc;
        final String gifName =  ejercicioGif;
        final String videoId =  ejercicioVideo;


        LinearLayout masInfo = (LinearLayout)findViewById(R.id.info);
        masInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, gif asset name and video id
                // under these four keys.
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }

        final TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the constant 10, giving a 10-second countdown.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 × 1000 = 10,000 ms in total, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside the tick leaves timeRemaining at the value from the last
                // running tick.
                if (isPaused == true || isCanceled == true) {
                    cancel();
                } else {
                    // Integer division truncates: 9,950 ms shows 9, and anything under 1,000 ms
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 10,000 ms gives 100 and 4,520 ms
                    // gives 45, falling toward 0 as time runs out.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }
            }

            @Override
            public void onFinish() {
                // Both preferences default to true, so the whistle and speech play when they were
                // never set.
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)){
                    String tts = ejercicioName;

                    ttsManager.initQueue(tts);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so going back from M3 does not return here.
                finishAffinity();

            }
        }.start();


        ImageView btnCerrar = (ImageView)findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog and pausing; its close and continue buttons only dismiss it,
                // so the countdown stays paused until the continue button is pressed.
                DialogCerrarRutina dialog1 = new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = (ImageView)findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then offers the share text through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        final ImageView btnContinuar = (ImageView)findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz",true)){
                    String iniciar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(iniciar);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Taken before the old timer is cancelled so the new one starts from the last
                // recorded tick.
                long timeLeft = timeRemaining;

                // Cancelling first ensures two timers never tick at once, even when continue is
                // pressed while the countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic with the same duration scaling. For example,
                // pausing at 6,300 ms restarts a 6,300 ms timer, and the bar resumes at 63.
                countDownTimer = new CountDownTimer(timeLeft, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused == true || isCanceled == true) {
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
                        if(sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String tts = ejercicioName;
                            ttsManager.initQueue(tts);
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

        ImageView btnPause = (ImageView)findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag and the gif change here; the timer cancels on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        // LEFT
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer cancels on its next tick and the onStop that
                // follows finish() does not schedule a resume.
                isPaused = true;
                isCanceled =true;

                if(sharedPref.getBoolean("voz",true)){
                    // Speaks the name loaded from z15 before opening M2.
                    String pause = ejercicio0Name;
                    ttsManager.initQueue(pause);
                }

                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's onFinish, plain finish() leaves the activities below this one
                // in the task.
                finish();

            }
        });


        // RIGHT
        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled =true;

                if(sharedPref.getBoolean("voz",true)){
                    String pause = ejercicioName;
                    ttsManager.initQueue(pause);
                }

                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif on every start, including while the countdown is still paused.
        gifImageView.startAnimation();
        // Clicking the continue button reuses its handler, so resuming also speaks the resume
        // phrase and rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user had already paused is not marked and stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick; timeRemaining keeps the last
            // tick's value.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
                // Back opens the exit dialog instead of calling super, so pressing back alone
                // never leaves this screen.
                DialogCerrarRutina dialog1 = new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;

    }


    /* Loads the bottom banner ad, registering the test device. */
    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device.
        AdRequest bottomBannerRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();

        mBottomBanner.loadAd(bottomBannerRequest);
        // The listener is attached after loadAd, and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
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

        // Forwards the lifecycle to the AdView even when the banner is hidden for subscribers.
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

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * An inner class, so its handlers reach isCanceled, finish and startActivity of the enclosing
     * activity; constructing one shows the dialog straight away.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses it like the close button does, leaving the
            // countdown paused.
            dialog.setCancelable(true);

            // Colour 0 is fully transparent ARGB, so only the layout's own background is visible.
            ColorDrawable dialogColor = new ColorDrawable(0);

            dialog.getWindow().setBackgroundDrawable(dialogColor);

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir =  (Button)dialog.findViewById(R.id.buttonSalir);
            Button continuar =  (Button)dialog.findViewById(R.id.buttonContinuar);


            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled cancels the timer on its next tick and stops onStop from
                    // scheduling a resume before C5N2E3 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E3.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Shown only after all three buttons have their listeners.
            dialog.show();



        }
    }
}
