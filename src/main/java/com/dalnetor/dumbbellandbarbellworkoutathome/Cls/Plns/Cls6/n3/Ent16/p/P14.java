/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and a GIF from the
 * assets folder, counts down 40 seconds on a label and a progress bar, then whistles, speaks a
 * name and moves to the M14 screen. A shared isPaused/isCanceled pair controls the countdown:
 * buttons only set these flags, and the next tick cancels the timer while timeRemaining keeps the
 * last value, so Continuar can build a new timer from it. Left and right buttons jump early to M13
 * or M14, and a close dialog leaves for Clase6Nivel3Entreno16. Subscription flags stored in
 * preferences decide whether the banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.Clase6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.DialogInfoClases6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set to 40 in onCreate; it also scales progress, where
     * duration*10 turns the milliseconds left into progress steps.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    // Booleans that say if the timer is paused or has been canceled
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; Continuar builds its new timer from
     * this value, so a resumed countdown starts from that tick rather than from the exact moment
     * of pausing.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart restarts it; a countdown the user
     * had paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    /**
     * ejercicio0Name is spoken when going back to M13; ejercicioName is the title shown here and
     * the name spoken when the countdown ends or the user moves forward.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

    /**
     * Both helpers open the same "MyPrfDB" file in mode 0 (private), which is separate from the
     * default preferences that hold the whistle and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB",0);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("MyPrfDB",0).edit();
        return editor;
    }
    /**
     * A key that was never stored reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }
    public void saveSubscribeItemValueToPref(String key,boolean value){
        // commit() writes synchronously before returning, unlike apply().
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the running timer cancels itself on its next tick,
                // and closing the info dialog leaves the flag set, so the user resumes with
                // Continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel3Entreno16(P14.this);

            }
        });

        // Final copies of the exercise data, so the anonymous click listener below can capture
        // them.
        final String titu,des,g,v;
        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        // Video identifier passed on to the detail screen as the "video" extra.
        ejercicioVideo = "4h8Kr1iYGqs";
        TextView titulo  = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Load exercise gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // This is from the "assets" folder. getAssets()
        try {
            // The GIF is read fully into memory and given to the view as bytes; if the asset
            // cannot be opened or read, the exception is ignored and the screen continues without
            // an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException e){
        }

        ImageView ejer14  = (ImageView) findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints its opaque pixels in colorRojo.
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image  = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        titu=ejercicioName;
        des=ejercicioDesc;
        g=ejercicioGif;
        v=ejercicioVideo;
        LinearLayout info  = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The timer pauses before the detail screen opens; because isPaused is already
                // true, onStop will not set resumeOnStart, so the countdown stays paused on
                // return.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P14.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);

            }
        });

        // Set up bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides. When it is true the banner is hidden and never loaded,
        // and the nested biyearly and yearly checks hide it again with the same effect; when it is
        // false the banner loads whatever the other flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }
        TextView Textpausa= (TextView) findViewById(R.id.textPausa);
        Textpausa.setText(R.string.preparate);

        // Preferences for whistle and voice
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Set duration in seconds
        duration = Integer.parseInt("40");

        // Get progressBar from xml resource and set it to 180 degress
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the fill is drawn from the opposite end as the value falls.
        progressBar.setRotation(180);

        // Get textView from xml resource
        textView = (TextView) findViewById(R.id.timer);

        // Created before any timer or listener that queues speech on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms. On a tick with both flags clear, the label shows whole seconds left
        // and progress is millis/(duration*10): 40000 ms gives 100, and 20000 ms gives 50 with the
        // label reading 20. Once either flag is set, the next tick cancels the timer instead,
        // leaving timeRemaining at the previous tick's value.
        countDownTimer = new CountDownTimer(duration*1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused&&!isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int max=duration*10;
                    int current=(int) (millisUntilFinished / max);
                    progressBar.setProgress(current);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            // Reached only when the countdown ends uncancelled; finishAffinity runs after M14 has
            // been started and also closes the activities below this one that share its affinity.
            public void onFinish() {
                // Play whistle sound when timer finishes (if enabled/chosen in settings)
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Play name for next exercise using TTS (if enabled in settings)
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        final ImageView close= (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog appears first, then the timer pauses; choosing to continue in the
                // dialog only dismisses it, so the countdown resumes only from the Continuar
                // button.
                new DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share= (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a fixed plain-text message through the system chooser; the timer stays
                // paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));

            }
        });

        final ImageView continuar= (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play name for Continuar using TTS (if enabled in settings)
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the resume phrase when voice is on, restarts the GIF and clears both
                    // flags before the new timer starts, because its ticks cancel themselves while
                    // either flag is set.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from the remaining time
                if (countDownTimer != null) {
                    // The old timer is cancelled first, so two timers never update the label and
                    // progress together; pressing Continuar while already running restarts from
                    // the last tick's timeRemaining.
                    countDownTimer.cancel();
                }
                // Built from timeRemaining rather than from duration, but progress still divides
                // by duration*10, so the bar continues from where it stopped: 12000 ms left gives
                // 30.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused&&!isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int max=duration*10;
                            int current=(int) (millisUntilFinished / max);
                            progressBar.setProgress(current);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    // Same end steps as the first timer: whistle, spoken name, then M14 followed
                    // by finishAffinity.
                    public void onFinish() {
                        // Play name for next exercise using TTS (if enabled in settings)
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P14.this, M14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        final ImageView pausa= (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Also stops the GIF; the timer cancels on its next tick, and timeRemaining keeps
                // the value Continuar resumes from.
                gifImageView.stopAnimation();
                isPaused = true;

                // Play name for Pausa using TTS (if enabled in settings)
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        final ImageView left= (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well as isPaused stops the timer on its next tick while
                // this screen finishes; finish() closes only this activity, unlike the
                // finishAffinity used when the countdown ends.
                isPaused = true;
                isCanceled = true;

                // Play name for previous exercise using TTS (if enabled in settings)
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P14.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right= (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps ahead to M14 as the countdown's end does, but without the whistle, and it
                // closes only this activity.
                isPaused = true;
                isCanceled = true;

                // Play name for next exercise using TTS (if enabled in settings)
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Init and load interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (!mInterstitialAd.isLoaded()) {
            // do nothing
        }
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
        // The GIF restarts on every start, even when the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the Continuar listener, which resumes from timeRemaining and also
            // speaks the resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resuming; it is cancelled directly here rather than
        // by its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    //Dialog Cerrar
    private class DialogCerrarRutina {
        /**
         * Creating the object builds and shows the dialog; nothing keeps a reference to it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog like the close icon, without resuming
            // the timer.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own background shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView cerrar= (ImageView)dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir=(Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar= (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closes this workout's screens and opens the class screen; the interstitial
                    // is shown unless the monthly flag is set, and the other two flags change
                    // nothing here.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno16.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                                //do nothing
                            }
                        }

                    } else {
                        mInterstitialAd.show();
                    }

                    // Together with isPaused, already set when the dialog opened, this stops the
                    // timer at its next tick and keeps onStop from marking it for resuming.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the close dialog and pauses, like the close icon.
        new DialogCerrarRutina(P14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Bottom Ad Banner
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Added as a test device to every ad request in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; // device test

    private com.google.android.gms.ads.AdView mBottomBanner;
    /**
     * Called only when the monthly flag is false; the listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Load ad banner test
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // Forwards the activity's resume to the banner; the null check covers a layout without the
        // banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    // Init and load interstitial ad
    private InterstitialAd mInterstitialAd;
    /**
     * Used for the first load and again after each close, so every interstitial request carries
     * the test device id.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                // Add test devices
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
