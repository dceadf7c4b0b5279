/*
 * Runs one timed exercise step of a workout routine: it shows the exercise title and animated GIF,
 * counts 40 seconds down on a text label and a progress bar, then plays a whistle and voice cue
 * and opens the next step screen. Pausing works through the isPaused and isCanceled flags: UI
 * actions set them, the running timer's next tick sees them and cancels itself, and the continue
 * button builds a fresh timer from timeRemaining, the value saved by the last unpaused tick.
 * onStop and onStart use resumeOnStart so that a timer running when the screen leaves view is
 * stopped and later restarted through that same continue handler. Flags in a named preferences
 * file decide whether the bottom banner ad loads, and the default preferences decide whether
 * whistle and voice cues play.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.Cl10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.DialogInfoClases10NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Name of the private preferences file holding subscription flags, read by getPreferenceObject
     * and written through getPreferenceEditObject.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to AdRequest.Builder.addTestDevice, so the ad SDK serves test ads to the matching
     * device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Default app preferences; the "pito" and "voz" keys switch the whistle and the spoken cues,
     * and both count as on when absent.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Step length in seconds; also the divisor scale that turns milliseconds left into a progress
     * value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that halts the step; the timer does not stop at once but cancels itself
     * on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Marks that the step is being left rather than paused, which also stops ticking and keeps
     * onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue handler starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running timer, and cleared by onStart when it
     * resumes.
     */
    private boolean resumeOnStart = false;
    ImageView
            ejer8,
            ejer9,
            ejer10,
            ejer11,
            ejer12,
            ejer13,
            ejer14,
            ejer15;
    String
            ejercicio0Name,
            ejercicioName,
            ejercicioDesc,
            ejercicioGif,
            ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String purchaseId) {
        // A missing key reads as false, so a device with no stored purchase flags is treated as
        // unsubscribed and gets the banner.
        return getPreferenceObject().getBoolean(purchaseId, false);
    }

    public void saveSubscribeItemValueToPref(String purchaseId, boolean value) {
        // commit() writes synchronously on the calling thread, unlike apply().
        getPreferenceEditObject().putBoolean(purchaseId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        //-----------------------------------------------------------------
        ejercicio0Name = this.getResources().getString(R.string.z19);
        ejercicioName = this.getResources().getString(R.string.z22);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z22);
        // Asset file loaded into the GIF view below and also passed unchanged to the detail screen
        // as the "gif" extra.
        ejercicioGif = "z22.gif";
        ejercicioVideo = "8DfxDglAL5Y";
        //-----------------------------------------------------------------
        ejer11 = findViewById(R.id.ejer11);ejer11.setVisibility(View.GONE);
        // These and ejer11 above use GONE, so the hidden images take no layout space.
        ejer12 = findViewById(R.id.ejer12);ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);ejer15.setVisibility(View.GONE);
        //-----------------------------------------------------------------
        textView = findViewById(R.id.titulo);
        // textView holds the title view only until it is reassigned to the timer label further
        // down; later setText calls write the countdown.
        textView.setText(ejercicioName);
        //=================================================================//
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory because GifImageView takes raw bytes; an
        // IOException is swallowed, leaving the view blank while the step still runs.
        try {
            byte[] bytes =
                    IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {}
        //-----------------------------------------------------------------
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) and replaces its colours with red.
        ejer5.setColorFilter(ContextCompat
                .getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //-----------------------------------------------------------------
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_10);
        //-----------------------------------------------------------------
        final String
                ejC = ejercicioName,
                ejD = ejercicioDesc,
                ejG = ejercicioGif,
                ejV = ejercicioVideo;
        //-----------------------------------------------------------------
        LinearLayout info = findViewById(R.id.info);
        // Because isPaused is already true when onStop runs, resumeOnStart stays false, so after
        // returning from the detail screen the timer stays paused until continue is tapped.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P5.this, DetailActCls.class);
                i.putExtra("titulo", ejC);
                i.putExtra("desc", ejD);
                i.putExtra("gif", ejG);
                i.putExtra("video", ejV);
                startActivity(i);
            }
        });
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog constructor builds and shows the dialog itself; the instance is not
                // kept.
                new DialogInfoClases10NoEquip(P5.this);
            }
        });
        //-----------------------------------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Subscribers get a hidden banner and setUpBottomBanner is never called, so no ad
            // request is made.
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }
        //-----------------------------------------------------------------
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        //-----------------------------------------------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, giving 40,000 ms for the first timer below.
        String valueDuration = "40";
        duration = Integer.parseInt(valueDuration);
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains from the opposite end.
        progressBar.setRotation(180);
        // Texto que contará el temporizador
        textView = findViewById(R.id.timer);
        //---------------------------------------------------------------
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //---------------------------------------------------------------
        long totalTimeCountInMilliseconds = 1000 * duration;
        //---------------------------------------------------------------
        // Iniciamos el temporizador
        countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) {
            @Override
            public void onTick(long timeLeftInMilliseconds) {
                // Once either flag is set, this tick cancels the timer without touching
                // timeRemaining, so that field keeps the last running value for the continue
                // handler.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(timeLeftInMilliseconds / 1000));
                    // With duration 40 the divisor is 400: 40,000 ms left gives 100, 20,000 ms
                    // gives 50 and the label shows "20", and the value nears 0 at the end.
                    int whatToprogress = (int) (timeLeftInMilliseconds / (duration * 10));
                    progressBar.setProgress(whatToprogress);
                    timeRemaining = timeLeftInMilliseconds;
                }else{
                    this.cancel();
                }
            }
            @Override
            public void onFinish() {
                // Reproducir pitido y frase de final
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicioName, the same text the right button speaks when it moves to
                    // M5.
                    String talkFinish = ejercicioName;
                    ttsManager.initQueue(talkFinish);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this activity and the activities below it in the task
                // that share its affinity, so back from M5 does not return to earlier steps.
                finishAffinity();
            }
        };
        countDownTimer.start();
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only dismisses or exits, so after it closes the timer stays paused
                // until continue is tapped.
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text share goes through a chooser; the step is paused first, as for the
                // other buttons that open another screen.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });
        ImageView resumir = findViewById(R.id.continuar);
        resumir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz",true)) {
                    String talkFinish = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(talkFinish);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last saved tick value rather than from the full duration.
                long totalTimeCountInMilliseconds = timeRemaining;
                // Cancelling the old timer first keeps two timers from ticking at once over the
                // same label and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same callbacks as the first timer; progress is still scaled by the full
                // duration, so the bar continues at the same level, for example 18,000 ms left
                // gives 45.
                countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) {
                    @Override
                    public void onTick(long timeLeftInMilliseconds) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(timeLeftInMilliseconds / 1000));
                            int whatToprogress = (int) (timeLeftInMilliseconds / (duration * 10));
                            progressBar.setProgress(whatToprogress);
                            timeRemaining = timeLeftInMilliseconds;
                        }else{
                            this.cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String talkFinish = ejercicioName;
                            ttsManager.initQueue(talkFinish);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer actually stops on its next tick, and timeRemaining
                // keeps the value from the tick before that.
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String talkFinish = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(talkFinish);
                }
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set as well, so onStop will not arm resumeOnStart while this
                // screen closes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String talkFinish = ejercicio0Name;
                    ttsManager.initQueue(talkFinish);
                }
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike timer completion, which uses
                // finishAffinity().
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String talkFinish = ejercicioName;
                    ttsManager.initQueue(talkFinish);
                }
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // On first start resumeOnStart is false, so only the animation starts; when it is true,
        // performClick runs the continue handler, including its voice cue and a new timer from
        // timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer arms the automatic resume; a step paused by the user or being left
        // stays as it is. The timer is cancelled here directly rather than waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so back never closes the screen directly; leaving goes through the
        // dialog's buttonSalir.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
//*******************************//
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            //----------------------------BOTONES--------------------------
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finish() so that onStop, which runs as the screen
                    // goes away, does not arm a resume; the routine screen Cl10Act is then opened.
                    isCanceled = true;
                    finish();
                    Intent intent =new Intent(getApplicationContext(),Cl10Act.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not clear isPaused, so the user must tap continue to restart
                    // the countdown.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
//*******************************//
    //_____AdView Bottom________
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The listener's callbacks are empty, so a load result changes nothing on screen.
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
        // Forwards the activity lifecycle to the AdView; this runs even for subscribers, since the
        // hidden view still exists.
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
