/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * read from assets, counts down 60 seconds with a number and a progress bar, and when the
 * countdown ends it may play a whistle and speak the name, then opens M8 and clears the task. The
 * click handlers and both countdown timers share the flags isPaused and isCanceled. Most handlers
 * only set these flags, and the running timer cancels itself on its next tick, leaving
 * timeRemaining for the play button to restart from. onStop and onStart use resumeOnStart to
 * suspend and resume a running countdown, and ads load unless the monthly subscription flag is
 * true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.Clase6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.DialogInfoClases6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    /**
     * Passed to both ad requests as a test device id. It is also referenced nowhere else in the
     * class.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    /**
     * Name of the private preference file that holds the subscription flags read in onCreate and
     * in the exit dialog. It is separate from the default preferences that hold "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key){
        SharedPreferences pref = getPreferenceObject();
        // Returns false when the key was never stored, so a device with no saved subscription is
        // treated as unsubscribed and gets ads.
        return pref.getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit writes synchronously and blocks until the value is on disk, unlike apply.
        editor.commit();
    }

    private TextView textView;
    private ProgressBar progressBar;
    private int duration;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Set by every pausing action, and read by each tick of the active timer. Only the play button
     * and the resume path clear it.
     */
    private boolean isPaused = false;
    /**
     * Set by the left, right and exit actions so that the running timer stops even if isPaused is
     * later cleared. The play button resets it.
     */
    private boolean isCanceled = false;

    /**
     * Last remaining time in milliseconds that a tick recorded while the countdown was running.
     * The play button uses it as the length of the restarted timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that suspended a running countdown and the next onStart.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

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
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog shows itself from its constructor, so the reference is not needed.
                // The countdown stays paused until the play button is tapped.
                DialogInfoClases6Nivel2Entreno12 dialogInfo = new DialogInfoClases6Nivel2Entreno12(P8.this);
            }
        });

        // Spoken only when the left button moves back to M7.
        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        TextView name_ejer = (TextView) findViewById(R.id.titulo);
        name_ejer.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The GIF is read fully into memory and handed to the view as bytes. If the asset
            // can't be opened or read, the exception is dropped and the view is left without an
            // animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView icon_ejer = (ImageView) findViewById(R.id.ejer8);
        icon_ejer.setImageResource(R.drawable.ic_ejercicios);
        icon_ejer.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView gif_descanso = (ImageView) findViewById(R.id.image);
        gif_descanso.setImageResource(R.drawable.clases_06);

        // These final copies are captured by the info listener and sent to DetailActCls as the
        // extras "titulo", "desc", "gif" and "video".
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layoutInfo = (LinearLayout) findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown. It resumes only through the play
                // button, or through onStart if onStop had suspended a running timer.
                isPaused = true;
                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // The stored monthly flag alone decides the branch. When it is true the banner is hidden
        // and never loaded, and the nested checks only hide it again. When it is false the banner
        // is loaded.
        boolean isSubs = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isSubs) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isSubs2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSubs2) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isSubs3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubs3) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView pause_title = (TextView) findViewById(R.id.textPausa);
        pause_title.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(P8.this);

        // Length of the countdown in seconds. The progress formula below also depends on this
        // value.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar half a turn mirrors the direction in which it fills and empties.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTSManager is initialised here, before any timer callback or button can queue speech
        // through it.
        ttsManager.init(this);

        // 60 × 1000 = 60000 ms, and the timer ticks every 100 ms.
        long millisInFuture = duration*1000;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long remaining) {
                // A pause or cancel is not acted on by the handler that sets the flag. This check
                // ends the timer on its next tick and leaves timeRemaining at its last running
                // value, which can be up to one interval old.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates the value, so 59999 ms shows "59" and 999 ms
                    // shows "0".
                    textView.setText(String.valueOf(remaining / 1000));
                    // Dividing by duration × 10 = 600 scales the value to 0–100. For example,
                    // 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    int progress = (int) (remaining / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = remaining;
                }else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both "pito" and "voz" default to true, so the whistle and the voice both play
                // until the user stores false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)){
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and all activities below it in the task,
                // so M8 becomes the only screen left for Back.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor shows the exit dialog. Pausing here means the countdown stays
                // stopped while the dialog is open, even if the dialog is then dismissed.
                DialogCerrarRutina dialogCloseRutina = new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown in the same way as the other actions that leave the
                // screen.
                isPaused = true;
                Intent intent=new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        final ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, because it checks them on
                // every tick and would otherwise cancel itself at once.
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the paused timer and starts a new one from the last remaining
                // time saved by a tick.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                if (countDownTimer != null) {
                    // Cancelling the old instance ensures that only the new timer drives the text,
                    // the bar and timeRemaining.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

                    @Override
                    public void onTick(long remaining) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(remaining / 1000));
                            // Because duration stays 60, the progress scale matches the first
                            // timer. For example, resuming from 45000 ms sets the bar to 75.
                            int progress = (int) (remaining / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = remaining;
                        }else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String s = ejercicioName;
                            ttsManager.initQueue(s);
                        }

                        progressBar.setProgress(0);

                        // The ending is the same as the first timer's, so a resumed countdown
                        // leads to M8 just as an uninterrupted one does.
                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        final ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here. Its next tick sees isPaused and cancels itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well keeps the running timer from reaching onFinish, which
                // would otherwise also open M8 after this screen has moved on.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String s = ejercicio0Name;
                    ttsManager.initQueue(s);
                }

                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skipping forward cancels the countdown before it ends, then goes straight to M8
                // without the whistle.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }

                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        // The interstitial is shown only from the exit dialog, and only when the monthly flag is
        // false.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener( new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading a new ad after each close means the next show has a fresh ad available.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Restarts the GIF and resumes a countdown that onStop paused; one the user paused stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Tapping play in code restarts the countdown from timeRemaining and also queues the
            // spoken "continue" prompt when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a countdown that is actually running gets suspended. One that was already paused or
        // cancelled is left alone, so onStart does not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. Like the close button, it pauses the countdown and asks
        // the user through the dialog.
        DialogCerrarRutina dialogCloseRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // A new request is built on each call, carrying the same test device id as the
        // interstitial request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        if (mBottomBanner != null) {
            // The banner is resumed and paused in step with the activity, and each call is skipped
            // if the banner field is null.
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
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
            // The banner is destroyed whether or not it was ever loaded.
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // This is called once from onCreate and again after each interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Its constructor builds and shows the exit confirmation, and the surrounding code keeps no
     * reference to the object. Its listeners work directly on the activity's state and ads.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancellable dialog can also be dismissed with Back or an outside touch, which
            // leaves the countdown paused in the same way as the close button does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonCancel = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing the dialog does not resume anything, so the user must tap play to
                    // continue the countdown.
                    dialog.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The whole task is finished before the workout screen Clase6Nivel2Entreno12
                    // is started, so the workout screen opens as a new task root.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno12.class));

                    // As in onCreate, only the monthly flag decides the branch. When it is false,
                    // the interstitial is shown over the workout screen.
                    boolean isSubs = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isSubs) {
                        boolean isSubs2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isSubs2) {
                            boolean isSubs3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (isSubs3) {
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // Setting isCanceled keeps the countdown from reaching onFinish and opening M8
                    // after the user has left.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This has the same effect as the close icon: the dialog closes and the
                    // countdown stays paused until play is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
