/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise GIF from the app's
 * assets and counts down 40 seconds on a text view and a reversed progress bar. When the countdown
 * ends it plays a whistle, hands the exercise name to the text-to-speech manager and opens M9. The
 * on-screen controls never cancel a timer themselves: they set isPaused or isCanceled, and the
 * running timer cancels itself on its next 100 ms tick. timeRemaining keeps the last ticked value
 * so the continue control can start a fresh timer from it. onStop and onStart use the same flags
 * to suspend and resume the countdown, and a bottom banner ad is loaded only when the stored
 * monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.C5N2E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.DialogInfoClases5Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    /**
     * Text shown or spoken by this screen; ejercicio0Name is spoken only when stepping back to M8,
     * and the others are forwarded to DetailActCls as extras.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    /**
     * Set by every control that interrupts the countdown; the running timer checks it on each tick
     * and cancels itself, so a pause takes effect within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen; like isPaused, it is cleared again only by the continue
     * control.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue control restarts from this
     * value, and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the following onStart,
     * which resumes it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in their own private preference file, apart from the default
     * preferences that hold the whistle and voice settings.
     */
    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();

    }

    public boolean getSubscribeItemValueFromPref(String key){

        return getPreferenceObject().getBoolean(key,false);

    }

    public void saveSubscribeItemValueToPref(String key,boolean value){

        // commit writes synchronously, so the flag is stored before this method returns.
        getPreferenceEditObject().putBoolean(key,value).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btninfo = (ImageView) findViewById(R.id.buttonInfoClases);
        btninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and flags the countdown so it halts at its next tick while the
                // info dialog is open; nothing here clears the flag, so resuming needs the
                // continue control.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno11(P9.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.z55);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = ("z64.gif");
        ejercicioVideo = ("kJTcAzsC1Go");

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole GIF asset is read into memory and handed to the view; if the asset cannot
            // be opened, the exception is caught and setup carries on without an animation.
            byte[] bytes = IOUtils.toByteArray(P9.this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image= (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown before opening the detail screen, passing the title,
                // description, GIF asset name and video id as extras.
                Intent i = new Intent(P9.this, DetailActCls.class);
                i.putExtra("titulo",titulo1);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // the banner is only loaded when no monthly subscription is stored
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds; it sets the timer length (40 × 1000 = 40000 ms) and the
        // progress divisor used on each tick.
        duration = Integer.parseInt("40") ;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains from the opposite side as the time
        // left falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms; each tick updates the display only while neither flag is set,
        // otherwise it cancels this timer.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if(!isPaused && !isCanceled) {

                    // Whole seconds are truncated, so 39950 ms shows 39; with duration 40 the
                    // progress divisor is 400, so 20000 ms left gives 50 and 40000 ms gives 100.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Recorded only on unpaused ticks, so after a pause this holds the time from
                    // just before the flag was set.
                    timeRemaining = millisUntilFinished;

                } else {

                    this.cancel();

                }

            }

            @Override
            public void onFinish() {

                // The whistle and the spoken name are independent settings, and each defaults to
                // on when the preference was never written.
                if(sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());

                } if(sharedPref.getBoolean("voz", true)) {

                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);

                }

                progressBar.setProgress(0);

                // Opens M9 with no transition animation; finishAffinity then closes this activity
                // along with those below it in the task that share its affinity.
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finishAffinity();

            }

        }.start();

        {final ImageView close = (ImageView)findViewById(R.id.buttonClose);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Shows the exit confirmation and pauses; the dialog's dismiss buttons leave
                    // isPaused set, so the countdown stays stopped after the dialog closes.
                    new DialogCerrarRutina(P9.this);
                    gifImageView.stopAnimation();
                    isPaused = true;

                }

            });}

        {final ImageView buttonShare = findViewById(R.id.buttonShare);
            buttonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // Pauses, then offers a plain-text share of the app's store link through the
                    // system chooser.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    String shareBody =  "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(shareIntent, "Share with"));

                }

            });}

        {ImageView buttonContinuar = (ImageView)findViewById(R.id.continuar);
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Speaks the resume cue first when voice is enabled; onStart also reaches this
                    // handler through performClick, so an automatic resume speaks it too.
                    if(sharedPref.getBoolean("voz", true)) {
                        String weiter = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(weiter);
                    }

                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;

                    // The old timer is cancelled first so two timers never update the display at
                    // once. The new one starts from timeRemaining and keeps the same divisor of
                    // 400, so progress stays relative to the full 40 seconds: resuming at 15000 ms
                    // shows 37.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(timeRemaining, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                            if(!isPaused && !isCanceled) {


                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;

                            } else {

                                this.cancel();

                            }

                        }

                        @Override
                        public void onFinish() {

                            if(sharedPref.getBoolean("pito", true)) {

                                SoundPool.playWhistle(getApplicationContext());

                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String ejercicio = ejercicioName;
                                ttsManager.initQueue(ejercicio);
                            }

                            progressBar.setProgress(0);

                            Intent intent = new Intent(P9.this, M9.class);
                            startActivity(intent);
                            overridePendingTransition( 0, 0);
                            finishAffinity();

                        }

                    }.start();

                }
            });}

        {ImageView buttonPausa = (ImageView)findViewById(R.id.pausa);
            buttonPausa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pausing stops the GIF and flags the timer, which cancels itself at its next
                    // tick; timeRemaining keeps the value the continue control needs.
                    gifImageView.stopAnimation();
                    isPaused = true;

                    if(sharedPref.getBoolean("voz", true)) {
                        String pause = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(pause);
                    }

                }
            });}

        {ImageView left = (ImageView)findViewById(R.id.left);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Setting isCanceled as well as isPaused stops the countdown at its next tick.
                    // The previous exercise's name is spoken before moving back to M8, and
                    // finish() closes only this activity.
                    isPaused = true;
                    isCanceled = true;

                    if(sharedPref.getBoolean("voz", true)) {

                        String ejercicio0 = ejercicio0Name;
                        ttsManager.initQueue(ejercicio0);

                    }

                    Intent intent = new Intent(P9.this, M8.class);
                    startActivity(intent);
                    overridePendingTransition( 0, 0);
                    finish();

                }
            });}

        {ImageView right = (ImageView)findViewById(R.id.right);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Skips ahead to M9, the screen the countdown opens when it ends, but without
                    // the whistle, and with finish() closing only this activity.
                    isPaused = true;
                    isCanceled = true;

                    if(sharedPref.getBoolean("voz", true)) {

                        String ejercicio = ejercicioName;
                        ttsManager.initQueue(ejercicio);

                    }

                    Intent intent = new Intent(P9.this, M9.class);
                    startActivity(intent);
                    overridePendingTransition( 0, 0);
                    finish();

                }
            });}

    }


    @Override
    protected void onStart() {
        super.onStart();

        // The animation restarts here, and a countdown paused by onStop resumes. Otherwise the
        // countdown stays stopped while isPaused is set.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The resume goes through the continue control, so it restarts from timeRemaining in
            // the same way as a tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is suspended and marked for resumption; one
        // already paused by a control stays paused on return. The timer is cancelled here
        // directly, and timeRemaining keeps the last ticked value.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly: it shows the same exit confirmation as the close control
        // and pauses the countdown.
        new P9.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * The constructor builds and shows the exit confirmation; the instance itself is not kept by
     * its callers.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context c) {

            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // The close icon and the continue button both only dismiss the dialog, leaving the
            // countdown paused.
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled makes any timer still ticking cancel itself once this screen
                    // finishes and C5N2E11 opens.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E11.class));

                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();

        }

    }

    private void setUpBottomBanner(){
        // The request registers DEVICE_ID as a test device, and the listener's load and close
        // callbacks do nothing.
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
        // Forwards the activity's resume, pause and destroy to the banner; the null check skips
        // this when the banner view was not found.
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
