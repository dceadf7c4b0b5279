/*
 * Runs one timed exercise screen within a workout sequence. onCreate loads the exercise's texts,
 * plays its GIF from assets, wires the buttons and starts a 40-second countdown that drives the
 * timer text and a progress bar. Pausing works through the shared isPaused and isCanceled flags,
 * which make the next timer tick cancel the timer, while timeRemaining keeps the last ticked value
 * so the resume button can build a new timer from it. onStop and onStart use resumeOnStart to halt
 * a running countdown while the screen is hidden and restart it on return. When the countdown
 * ends, or an arrow is tapped, it can whistle (on finish only) and speak through the TTS helper,
 * then opens P7 or P6 and finishes itself.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.C8ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.DialogInfoClases8Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M6 extends AppCompatActivity {
    /**
     * Default preferences holding the voice ("voz") and whistle ("pito") switches; a different
     * store from PREF_FILE, which holds the subscription flags.
     */
    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds; it also sets the progress divisor used in the tick handlers.
     */
    private int duration;

    /**
     * Name of the private preference file (mode 0) that stores one boolean per subscription id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any id never saved, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subsId){
        return getPreferenceObject().getBoolean(subsId, false);
    }
    /**
     * commit writes synchronously, and its success result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String subsId, boolean value){
        getPreferenceEditObject().putBoolean(subsId, value).commit();
    }

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Setting this does not stop the timer directly: the next onTick sees it and cancels that
     * timer, leaving timeRemaining at the last ticked value.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen; like isPaused it makes the timer cancel on its next tick, and
     * onStop checks it so no resume is armed.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; the resume button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes only what onStop
     * halted, never a pause the user chose.
     */
    private boolean resumeOnStart = false;



    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);





        ImageView btninfo = findViewById(R.id.buttonInfoClases);
        btninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and flags the timer to cancel on its next tick before the info
                // dialog is built.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases8Nivel2 dialog = new DialogInfoClases8Nivel2(M6.this);
            }
        });

        //DATOS----------------------------------------------------------------------------------START

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z78);

//DATOS----------------------------------------------------------------------------------END

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF---------------------------------------------------------------------------------START
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed and the view gets no
        // bytes and no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
//GIF---------------------------------------------------------------------------------END

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView tools = findViewById(R.id.ejer6);
        tools.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Hands the title, description, GIF asset name and video id to the detail screen
                // under these extra keys.
                Intent intent = new Intent(M6.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });




        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds; with the factor of 1000 below, the first timer runs 40000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else{
            // Reached only when none of the three subscription flags is set, so subscribers never
            // make an ad request.
            setUpBottomBanner();
        }



        ImageView continuar = findViewById(R.id.continuar);
        // Each tap cancels the earlier timer and builds a fresh one.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, so a resumed count continues from the last tick:
                // paused at 23400 ms it resumes showing 23 with progress 58 (23400 / 400).
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division shows whole seconds rounded down, e.g. 39950 ms
                            // shows 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50 and anything under 400 ms gives 0, the percentage of the
                            // full time still left.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Stop the countdown if it's paused or canceled
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice cues default to on when the "voz" key was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });






        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the resume button, this leaves isCanceled alone; since isPaused is now
                // true, a later onStop will not arm an automatic resume.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                isPaused = true;
            }
        });

        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself on its next tick, and
                // onStop, which runs as this screen leaves, does not arm a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the pausa string followed by the current exercise's name; the forward
                    // arrow speaks the next exercise's name instead.
                    String atras = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(atras);
                }

                // The back arrow leads to P6, the forward arrow and the finished countdown to P7;
                // a zero transition skips the animation between exercise screens.
                Intent intent = new Intent(M6.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishing keeps exercise screens from piling up on the back stack as the user
                // moves through the sequence.
                finish();
            }
        });

        ImageView adelante = findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String adelante = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(adelante);
                }

                Intent intent = new Intent(M6.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so the reference is not used
                // afterwards.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the app's store page as plain text through a system chooser.
                String sendBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, sendBody);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });






        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees so the bar drains toward the opposite side from its default fill.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        // Created after the listeners are set, which works because their handlers run only after
        // onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);



        // The first run uses the full duration*1000 ms with 100 ms ticks; its tick handler matches
        // the resume button's, so either timer updates the same views and timeRemaining.
        countDownTimer = new CountDownTimer(duration*1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Stop the countdown if it's paused or canceled
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop halted; on the first start it is already running from
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the resume button so the countdown restarts from timeRemaining, along with
            // its voice cue if enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused and marked for resume; a user pause
        // or a cancel from navigation is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, since the screen is no longer
            // visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key shows the close prompt in place of the default finish and pauses as the
        // close button does.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar, since the last tick can leave it at a small nonzero value such as 1.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle defaults to on when "pito" was never saved.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String adelante = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(adelante);
        }

        // Same destination as the forward arrow, so a finished countdown advances to the next
        // exercise.
        Intent intent = new Intent(this, P7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the leave-routine prompt entirely in its constructor; the object keeps no
     * state.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap also dismisses it, leaving the countdown
            // paused until the resume button is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing and Continuar only dismiss; neither restarts the timer, since
                    // isPaused stays true.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps onStop from arming a resume as this screen goes away.
                    isCanceled = true;
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity, then the plan screen C8ActN2 opens.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C8ActN2.class));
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

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as an AdMob test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events change nothing on screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }
            @Override
            public void onAdClosed() { }
        });
    }
    /**
     * Forwards the activity lifecycle to the banner so it pauses with the screen and is released
     * on destroy.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner!=null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!=null)
            mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner!=null)
            mBottomBanner.destroy();
    }

}
