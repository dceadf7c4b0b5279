/*
 * Runs one timed exercise screen: it shows the exercise title, a looping animation and a preview
 * image, counts down ten seconds with a text readout and a progress bar, and then opens M5. The
 * handlers share one countdown through isPaused, isCanceled and timeRemaining. Pausing sets a flag
 * so the next tick cancels the timer, and continuing builds a new timer from the saved remaining
 * time. onStop and onStart use resumeOnStart to halt a running countdown while the screen is
 * hidden and to replay the continue button on return. Subscription flags decide whether a bottom
 * banner ad loads, and the default preferences switch the whistle and voice cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.Clase6Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.DialogInfoClases6Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Name of the preference file that holds the subscription flags. It is separate from the
     * default preferences that hold the "pito" and "voz" settings read in onCreate.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        // Each call opens a new editor, so a caller must chain its put and commit on the same
        // returned object.
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String subItem) {
        // A key that was never saved reads as false, so a missing flag counts as not subscribed.
        return getPreferenceObject().getBoolean(subItem, false);
    }
    public void saveSubscribeItemValueToPref(String subItem, boolean value) {
        // commit() writes synchronously, and its boolean success result is discarded here.
        getPreferenceEditObject().putBoolean(subItem, value).commit();
    }

    private ProgressBar progressBar;
    /**
     * Countdown length in whole seconds. It is also the divisor that turns remaining milliseconds
     * into a progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * ejercicio0Name is spoken when stepping back to M4, and ejercicioName is spoken when moving
     * on to M5.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the countdown. The next onTick sees it and cancels the
     * timer, so the timer keeps running until that tick arrives.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen for another one, so onStop does not schedule an automatic
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by onTick. The continue button restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set true only by onStop when it interrupts a running countdown, and consumed once by
     * onStart.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses both the animation and the countdown while the info dialog is open. Only
                // the continue button resumes them.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno10(P5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        // Final local copies captured by the info click listener below.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        TextView tittle = (TextView) findViewById(R.id.titulo);
        tittle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        try {
            // The GIF is read whole from the app assets into a byte array and handed to the view,
            // which animates it.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Without the asset the exercise just shows no animation.
        }

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imageView1 = (ImageView) findViewById(R.id.image);
        imageView1.setImageResource(R.drawable.clases_06);


        // Tapping this area pauses the exercise and opens the detail screen. The extras keys
        // "titulo", "desc", "gif" and "video" carry the title, description, asset name and video
        // id.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner. An ad is requested only when
        // all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }else{
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }else{
                    setUpBottomBanner();
                }
            }
        }

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(P5.this);
        // Ten seconds, giving a 10 000 ms first timer below.
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its fill direction on screen.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P5.this);

        // Ticks every 100 ms. With duration 10, the progress is millisUntilFinished / 100. For
        // example, 7 300 ms left gives progress 73 and a readout of 7, because the integer
        // division by 1000 drops the fraction.
        countDownTimer = new CountDownTimer(duration*1000, 100) {


            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Cancelling from inside onTick stops further ticks. timeRemaining keeps the
                    // value from the previous tick, so a resume restarts up to 100 ms earlier than
                    // the pause.
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both cue settings default to true, so the whistle and voice play unless the user
                // has turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz",true)) {
                    String check=ejercicioName;
                    ttsManager.initQueue(check);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() finishes this activity and the ones below it in the task, so
                // going back from M5 does not return through earlier screens.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the reference is not
                // used again.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent=new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        ImageView buttonTimeContinue = (ImageView) findViewById(R.id.continuar);
        buttonTimeContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both flags before the new timer starts lets its ticks run instead of
                // cancelling at once.
                if(sharedPref.getBoolean("voz",true)) {
                    String check=getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(check);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Timer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, not from the full duration. The
                // progress formula still divides by duration * 10, so the bar continues from where
                // it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer, this finish path checks "voz" before announcing the
                    // exercise name and "pito" before the whistle.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String check=ejercicioName;
                            ttsManager.initQueue(check);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }});

        ImageView buttonTimePause = (ImageView) findViewById(R.id.pausa);
        buttonTimePause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The running timer cancels itself on its next tick,
                // and timeRemaining keeps that tick's value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String check = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(check);
                }
            }
        });


        ImageView buttonPrev = (ImageView) findViewById(R.id.left);
        buttonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set before leaving, so onStop sees a stopped countdown and leaves
                // resumeOnStart false.
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String check=ejercicio0Name;
                    ttsManager.initQueue(check);
                }

                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish() is used here, unlike the timer's finish path, so activities below
                // this one stay in the task.
                finish();
            }
        });

        ImageView buttonNext = (ImageView) findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // As with the previous button, both flags stop the timer and keep onStop from
                // scheduling a resume.
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String check=ejercicioName;
                    ttsManager.initQueue(check);
                }

                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * Confirmation dialog for leaving the routine. It reads and sets P5's isCanceled field
     * directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir= (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing or choosing continue only dismisses the dialog. The countdown stays paused,
            // because the code that opened the dialog set isPaused.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the routine as cancelled before finishing, so the onStop that follows
                    // does not arm an automatic resume.
                    isCanceled = true;
                    P5.this.finish();
                    // Opens Clase6Nivel1Entreno10 after this screen is finished.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno10.class));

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

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation each time the screen becomes visible, including the first start
        // after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button's handler, which rebuilds the timer from timeRemaining
            // and, if voice is on, speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is interrupted. A screen that is already paused
        // or cancelled stays that way after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, so no tick or finish can fire
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner(){
        // The request registers DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Forwards the activity lifecycle to the banner so its ad refresh pauses, resumes and is
        // released along with the screen.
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
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
