/*
 * Runs a timed 35-second exercise screen: it shows the exercise title and an animated GIF from
 * assets, counts down with a text timer and a progress bar, and on completion whistles, speaks a
 * cue and moves to Pause_12. Play, pause and the lifecycle callbacks share isPaused, isCanceled
 * and timeRemaining. A running timer cancels itself on the first tick that sees either flag, and
 * play starts a fresh timer from timeRemaining. The navigation buttons, the back key and the close
 * dialog set those flags before they leave or pause. Subscription flags in a private preference
 * file decide whether the banner ad loads and whether an interstitial shows on exit, while the
 * voice and whistle cues follow the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts;

import android.annotation.SuppressLint;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.Clase10ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Passed to every AdRequest built here so that this device is registered as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;

    private TextView textView;

    /**
     * Created near the end of onCreate; the listeners use it only on user taps, which come after
     * onCreate returns.
     */
    private TTSManager ttsManager = null;

    /**
     * Read by the onTick of every timer built here; setting either flag makes the running timer
     * cancel itself on its next tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left, as recorded by the last tick that ran unpaused; the play button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can resume it by
     * clicking play.
     */
    private boolean resumeOnStart = false;

    /**
     * Length of the exercise in seconds; the progress formula divides by duration * 10.
     */
    private int duration;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * Text and asset names for the current exercise; ejercicioNext is what the voice announces
     * when moving to Pause_12.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private InterstitialAd mInterstitialAd;

    /**
     * Name of the preference file that holds the subscription flags, separate from the default
     * preferences read for the voice and whistle settings.
     */
    public static final String PREF_FILE= "MyPrfDB";

    private AdView mBottomBanner;


    /**
     * This helper and the one below open the same PREF_FILE in private mode (0).
     */
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref =getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemSky)
    {
        return getPreferenceObject().getBoolean(itemSky,false);
    }

    /**
     * commit writes synchronously, so a read right after it sees the new value.
     */
    public void saveSubscribeItemValueToPref(String itemSky, boolean isSubscribe)
    {
        getPreferenceEditObject().putBoolean(itemSky,isSubscribe).commit();

    }


    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);//Change File Name

        ejercicioName = getResources().getString(R.string.man_m2_9);//Cambiar archivo string strings
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_9);//Cambiar archivo string strings
        ejercicioGif = "man_m2_9.gif";
        ejercicioVideo = "ZtcHYLIKiho"; //LINK del video de youtube del ejercicio
        ejercicioNext = getResources().getString(R.string.man_m2_9);//Cambiar archivo string strings

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_02);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Loads the GIF bytes from assets; on IOException the view is left without animation and
        // the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies captured by the info listener and forwarded as extras to DetailActCls.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView banner = findViewById(R.id.ejer11);
         banner.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the animation and sets isPaused so the countdown cancels on its next tick.
                // Because isPaused is already set, onStop will not mark it for resume, so after
                // returning only play restarts it.
                gifImageView.stopAnimation();

                isPaused = true;
                final Intent intent = new Intent(MainActivity11.this, DetailActCls.class);//Cambiar nombre actividad DetailAct
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences hold the voz key that gates the spoken cues and the pito key that
        // gates the whistle; both read as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, which becomes 35000 ms at newDuration below.
        String time = "35";
        duration = Integer.parseInt(time);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // Pauses the countdown the same way as the info screen before the dialog opens.
                isPaused = true;

                new DialogInfoSuperSet(MainActivity11.this);

            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden (the inner
        // checks hide it again), otherwise setUpBottomBanner requests an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);

                }

            }

        }else {

            setUpBottomBanner();

        }

        ImageView playButton = findViewById(R.id.continuar);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                gifImageView.startAnimation();

                isPaused = false;

                isCanceled = false;

                // Resumes from the last recorded tick; for example, pausing with 20450 ms left
                // restarts a 20450 ms countdown.
                long newDuration = timeRemaining;

                // Cancels any earlier timer so that two timers do not update the same views and
                // both reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(newDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Both flags are checked on each 100 ms tick; once either is set the timer
                        // cancels itself, leaving timeRemaining at the last value shown.
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Dividing by duration*10 scales the remaining time to 0..100: with 35
                            // s, 35000/350 = 100 and 17500/350 = 50.
                            int mProgress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(mProgress);

                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The spoken cue is queued only when voz is true or unset.
                if (sharedPref.getBoolean("voz", true)){
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }

            }
        });

        ImageView pauseButton = findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)){
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }

                // Only the flag is set here; the running timer stops on its next tick rather than
                // at once.
                isPaused = true;

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving, so the old timer's next tick calls cancel
                // instead of updating the views after this screen finishes.
                isPaused = true;

                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String str = getResources().getString(R.string.pausa);
                    String nxtele = ejercicioName;
                    ttsManager.initQueue(str + nxtele);
                }

                // Left goes back to Pause_11, announcing this exercise's name; right and natural
                // completion go forward to Pause_12, announcing ejercicioNext.
                Intent intent = new Intent(MainActivity11.this , Pause_11.class);//Cambiar nombre actividad Pause
                startActivity(intent);
                // Zero animations make the switch instant, and finish removes this screen from the
                // back stack.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same as left, but the destination and the spoken name match onCountdownFinish.
                isPaused = true;

                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String str = getResources().getString(R.string.pausa);
                    String nxtele = ejercicioNext;
                    ttsManager.initQueue(str + nxtele);
                }
                Intent intent = new Intent(MainActivity11.this , Pause_12.class);//Cambiar nombre actividad Pause
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the confirm dialog and pauses; choosing continue in it only dismisses the
                // dialog, so the timer stays paused until play is tapped.
                new DialogCerrarRutina(MainActivity11.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses before the share chooser opens; on return the countdown stays paused
                // because onStop skips resumeOnStart when isPaused is already set.
                gifImageView.stopAnimation();

                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite direction as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown: 35 * 1000 = 35000 ms, ticking every 100 ms with the same tick logic as
        // the play button.
        long newDuration = (duration) * 1000;

        countDownTimer = new CountDownTimer(newDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int mProgress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(mProgress);

                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is loaded up front and reloaded after each close, so the exit dialog
        // has one to show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                requestNewInterstitial();

            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF whenever the screen becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();

        // Only onStop sets this, so the first onStart after onCreate does not start a second
        // timer.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; one already paused by a
        // button stays paused after return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    /**
     * Replaces the default back action with the confirm dialog and pauses, so back never closes
     * the screen directly.
     */
    @Override
    public void onBackPressed()
    {

        new DialogCerrarRutina(MainActivity11.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }
    /**
     * Called from a timer's onFinish. The whistle and voice follow pito and voz, then it moves to
     * Pause_12 and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)){
            String str = getResources().getString(R.string.pausa);
            String nxtele = ejercicioNext;
            ttsManager.initQueue(str + nxtele);
        }

        Intent intent = new Intent(MainActivity11.this , Pause_12.class);//Cambiar nombre actividad Pause
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the dialog from its constructor; callers discard the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //remove title bar
            // An outside tap or back dismisses the dialog, which, like continue, leaves the
            // countdown paused.
            dialog.setCancelable(true); //cancelable outside click
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView salir = dialog.findViewById(R.id.buttonCerrar);
            Button btnsalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });
            btnsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exit first opens Clase10ActivityEntreno13, then shows an interstitial unless
                    // the monthly flag is set.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno13.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                        }

                    }else {

                        mInterstitialAd.show();

                    }

                    // Sets isCanceled before finish so the countdown is treated as ended while
                    // this screen closes.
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
     * Requests a banner ad with the test device registered; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){

            }
            @Override
            public void onAdLoaded() {

            }
        });
    }

    /**
     * This method and the two below forward resume, pause and destroy to the banner so it follows
     * this activity's lifecycle; the null checks cover a banner view that was not found.
     */
    @Override
    public void onResume() {
        super.onResume();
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

    /**
     * Builds a fresh request each time; called at startup and from onAdClosed.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
