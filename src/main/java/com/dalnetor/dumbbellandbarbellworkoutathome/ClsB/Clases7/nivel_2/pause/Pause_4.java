/*
 * Runs a ten-second rest countdown before the next exercise of a workout sequence, showing that
 * exercise's name and looping GIF while a progress bar and a seconds label count down. Each tick
 * of the CountDownTimer checks the shared isPaused and isCanceled flags, and timeRemaining stores
 * the last time shown. When the countdown finishes, the screen may whistle and speak the exercise
 * name, then opens MainActivity4 and finishes the whole task. Pause buttons, dialogs and onStop
 * only set the flags, so the running timer cancels itself on its next tick. Resuming always builds
 * a new timer from timeRemaining.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Name of the exercise before this rest; it is spoken only when the user goes back with the
     * left button.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * The banner is loaded only when the monthly subscription flag is false. The interstitial is
     * shown only when the user leaves through the close dialog without that flag.
     */
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    //Declare a declaration of PREF Tags
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the MyPrfDB file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pre= getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pre.edit();
    }

    /**
     * Returns false for any id that has never been saved, so a user with no stored purchase is
     * treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subItemID)
    {
        return getPreferenceObject().getBoolean(subItemID,false);
    }

    /**
     * commit() writes to disk synchronously before returning, so a read made right after this call
     * sees the new value.
     */
    public void saveSubscribeItemValueToPref(String subItemID, boolean purchased) {
        getPreferenceEditObject().putBoolean(subItemID, purchased).commit();
    }

    /**
     * Default app preferences, separate from PREF_FILE; they hold the "pito" whistle and "voz"
     * voice switches, which both count as on when unset.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; the timers and the progress scaling both derive from it.
     */
    private TextView textView; private int duration;
    private TTSManager ttsManager = null;

    /**
     * Only the timer's onTick reads these two flags, so setting either one stops the countdown
     * within one 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran while the timer was not paused; the continue
     * button restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart resumes it automatically.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string. man_m6_2);
        ejercicioName = getResources().getString(R.string. man_m6_3);
        ejercicioDesc = getResources().getString(R.string. Desc_man_m6_3);
        ejercicioGif = "man_m6_3.gif";
        ejercicioVideo="OARzmxR_B08";

        final TextView titulo = (TextView) findViewById( R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the IOException is swallowed and the screen works with no
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer4= (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);

        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        // Final copies are needed because the anonymous click listener below captures them.
        final String titulo_ejercicio =ejercicioName;
        final String desc_ejercicio = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video =ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Stops the GIF and pauses the timer before opening the detail screen. Because
                // isPaused is already true when onStop runs, the countdown stays paused on return
                // until continue is pressed.
                gifImageView.stopAnimation();
                isPaused=true;

                Intent intent = new Intent(Pause_4.this, DetailActCls.class);

                intent.putExtra("titulo", titulo_ejercicio);
                intent.putExtra("desc", desc_ejercicio);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);

                startActivity(intent);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden, and
        // otherwise an ad request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else  setUpBottomBanner();

        TextView descansa = (TextView) findViewById(R.id.textPausa);
        descansa.setText(R.string. preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses the fixed string "10", so the countdown always lasts 10 seconds.
        String number = "10";
        duration = Integer.parseInt(number);

        progressBar= (ProgressBar)findViewById(R.id.progressBar);

        // Rotating the bar by 180 degrees mirrors it, so the filled part shrinks toward the
        // opposite end as the progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 seconds times 1000 gives 10000 ms for the first timer.
        final long totalmillis = (duration)*1000;

        ImageView buttonInfoClases= (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Opening the superset info dialog pauses the countdown, and nothing here resumes
                // it, so the user must press continue.
                gifImageView.stopAnimation();
                isPaused=true;
                com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.DialogInfoSuperSet dialog = new DialogInfoSuperSet (Pause_4.this);
            }

        });

        // Ticks every 100 ms. Each tick updates the views only while the screen is neither paused
        // nor cancelled; otherwise the timer cancels itself.
        countDownTimer = new CountDownTimer(totalmillis,100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused&&!isCanceled){
                    // Integer division truncates the value, so 9950 ms shows "9".
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Divides by duration times 10 to scale the remaining time onto 0 to 100. For
                    // example, 10000 / 100 gives 100, and 5000 ms gives 50.
                    Integer d = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(d);
                    timeRemaining = millisUntilFinished;
                }else this.cancel();
            }

            public void onFinish() {

                // Both cue switches default to true, so a user who never changed the settings
                // hears the whistle and the spoken name.
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(Pause_4.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz",true)){
                    String hello = ejercicioName;
                    ttsManager.initQueue(hello);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                Pause_4.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back cannot return to the rest screen. The left and right
                // buttons only call finish().
                finishAffinity();

            }
        }.start();

        ImageView buttonClose= (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The dialog shows itself in its constructor. Setting isPaused after that call
                // still stops the timer at its next tick.
                DialogCerrarRutina dialog = new DialogCerrarRutina (Pause_4.this);

                gifImageView.stopAnimation();
                isPaused=true;

            }

        });

        ImageView buttonShare= (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Sharing pauses the countdown in the same way, and it stays paused after the user
                // returns.
                gifImageView.stopAnimation();
                isPaused=true;

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }

        });

        ImageView continuar= (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                // Speaks a cue, then clears both flags before any new timer exists, so the new
                // timer's first tick is not cancelled at once.
                if (sharedPref.getBoolean("voz",true)){
                    String hello = getResources().getString(R.string. sn_weiter);
                    ttsManager.initQueue(hello);
                }

                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;

                // Resuming starts a new timer from the time saved at the last tick before the
                // pause, after cancelling the first timer.
                long millis = timeRemaining;
                // Cancelling first prevents two timers from running together. That matters if
                // continue is pressed while the countdown is still running, and when onStart
                // triggers this click.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the first timer's tick and finish logic. Because progress
                // still divides by duration times 10, resuming at 4300 ms shows "4" and a progress
                // of 43.
                countDownTimer = new CountDownTimer(millis, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused&&!isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            Integer d = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(d);
                            timeRemaining = millisUntilFinished;
                        }else this.cancel();

                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(Pause_4.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String hello = ejercicioName;
                            ttsManager.initQueue(hello);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        Pause_4.this.overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        ImageView pausa= (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Pausing only sets the flag; the timer notices it at the next tick and cancels
                // itself, keeping timeRemaining from the tick before.
                gifImageView.stopAnimation();
                isPaused=true;

                if (sharedPref.getBoolean("voz",true)){
                    String hello = getResources().getString(R.string. sn_pause);
                    ttsManager.initQueue(hello);
                }

            }

        });

        ImageView left= (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Setting isCanceled before leaving stops the running timer, so its onFinish
                // cannot open MainActivity4 after this screen goes back to MainActivity3.
                isPaused=true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz",true)){
                    String hello = ejercicio0Name;
                    ttsManager.initQueue(hello);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                Pause_4.this.overridePendingTransition(0, 0);
                // Only this activity is finished, unlike the finishAffinity call when the
                // countdown ends.
                finish();

            }
        });

        ImageView right= (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Skips the rest at once: it cancels the timer, speaks the next exercise and opens
                // MainActivity4.
                isPaused=true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz",true)){
                    String hello = ejercicioName;
                    ttsManager.initQueue(hello);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                Pause_4.this.overridePendingTransition(0, 0);
                finish();

            }

        });

        // The ad is built with the application context, not with this activity.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each interstitial closes, a new one is requested so that one can be ready for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Preloads the first interstitial, so an ad may already be loaded if the user exits
        // through the dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        gifImageView.startAnimation();
        // Clears the flag first, then clicks continue, which restarts the countdown from
        // timeRemaining. The GIF restarts even when the user paused it by hand.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Acts only on a countdown that is still running, so a pause the user chose is not turned
        // into an automatic resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels the timer directly instead of waiting for a tick, because ticks may not run
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){

        // Back does not leave the screen. It opens the confirm dialog and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina (Pause_4.this);

        gifImageView.stopAnimation();
        isPaused=true;

    }

    /**
     * Adds the DEVICE_ID value as a test device on every interstitial request.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Loads the banner with the same test-device request; its listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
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

    /**
     * Forwards lifecycle calls to the banner; the null checks guard against findViewById finding
     * no view.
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
     * Confirm-exit dialog. Building an instance shows it at once, and the instance itself is not
     * kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be cancelled with back or an outside tap; like the close icon and
            // continue, this dismisses it and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView Cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            Cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This opens the class screen; this activity is finished below.
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_2.class));
                    // Shows the interstitial only when the monthly flag is false. show() is called
                    // whether or not an ad has finished loading.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Cancelling before finish() makes the timer stop at its next tick, so it
                    // cannot open MainActivity4 after the user left.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only closes the dialog; the timer stays paused until the screen's own
            // continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });
            dialog.show();

        }
    }

}
