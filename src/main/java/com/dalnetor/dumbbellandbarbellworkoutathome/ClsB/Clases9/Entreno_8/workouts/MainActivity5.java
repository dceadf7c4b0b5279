/*
 * Runs one timed exercise of a workout. It shows the exercise's GIF from assets and counts down 35
 * seconds with a number and a progress bar. When the count ends it whistles, speaks a prompt and
 * replaces itself with the Pause_6 screen. Pausing works by flags: buttons and lifecycle callbacks
 * set isPaused or isCanceled, and the running CountDownTimer cancels itself on its next tick,
 * while the play button builds a new timer from timeRemaining. Subscription flags kept in a
 * private preferences file decide whether the banner loads and whether an interstitial is shown
 * when leaving the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.Clase9ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Length of the exercise in seconds, set to 35 in onCreate; both timers start from duration *
     * 1000 milliseconds and scale progress by duration * 10.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Read by every timer tick: once true, the timer cancels itself on its next tick rather than
     * at once, so up to one 100 ms tick can still pass.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves this screen so the running timer stops itself and onStop does not
     * arrange a resume; cleared again only by the play button.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen on a tick that was not paused; the play button starts its new
     * timer from this value, so it can lag the real time by up to one tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running timer, so onStart resumes it; a countdown the
     * user paused stays paused after the screen comes back.
     */
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;

    /**
     * Filled in onCreate; ejercicioNext is the text spoken after the pause prompt when moving
     * forward or when the count ends.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;



    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Test device id added to every banner and interstitial request built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    // name of the shared prefrence file in which prefrence is saved
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // To modify the value in a shared prefrence file object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);

        return pref.edit();
    }
    // Read the value from shred prefrence file
    public boolean getSubscribeItemValueFromPref(String itemId) {
        // Defaults to false, so an item id that was never saved counts as not subscribed.
        boolean subscribe = getPreferenceObject().getBoolean(itemId, false);
        return subscribe;
    }

    // Sets value into bookUpdatePrefEditor object and to save the value in shared prefrence xml
    public void saveSubscribeItemValueToPref(String itemId, boolean subscribe) {
        SharedPreferences.Editor bookUpdatePrefEditor = getPreferenceEditObject();
        // commit writes to disk on the calling thread before returning; its success flag is not
        // checked.
        bookUpdatePrefEditor.putBoolean(itemId, subscribe).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait keeps rotation from recreating the activity, which would run onCreate
        // again and start a fresh 35-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m7_34);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_34);
        ejercicioGif = "man_m7_34.gif";
        ejercicioVideo = "LyRT_si_a7k";
        ejercicioNext = getResources().getString(R.string.man_m7_34);


        ImageView Imagenfondo = this.findViewById(R.id.image);
        Imagenfondo.setImageResource(R.drawable.clases_b_09);

        TextView titulo = this.findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Load gif from assets
        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes = new byte[0];
        try {
            // If the asset cannot be opened or read, the IOException skips both calls, so the
            // screen runs without an animation.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies used by the info listener below; they keep the values the fields hold at
        // this point.
        final String titulo1=ejercicioName; final String desc1=ejercicioDesc; final String gif1=ejercicioGif; final String video1=ejercicioVideo;
        ImageView ejer5 = this.findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout layoutInfo = findViewById(R.id.info);
        // Tapping the info area pauses the count and opens the detail screen with the titulo,
        // desc, gif and video extras; because isPaused is already true when onStop runs, the count
        // does not resume by itself on return.
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo",titulo1);
                intent.putExtra("desc",desc1);
                intent.putExtra("gif",gif1);
                intent.putExtra("video",video1);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("35");

        ImageView buttonInfo = this.findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno8(MainActivity5.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true the banner is hidden and no ad request is made; when it is
        // false, setUpBottomBanner loads one.
        boolean isSubscribe_monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(isSubscribe_monthly){
            mBottomBanner.setVisibility(View.GONE);
            boolean isSubscribe_biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(isSubscribe_biyearly){
                mBottomBanner.setVisibility(View.GONE);
                boolean isSubscribe_yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(isSubscribe_yearly){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        // Resume the countdown from the remaining time
        ImageView play = this.findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both flags first lets the new timer's ticks update the screen instead
                // of cancelling at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling any earlier timer keeps two timers from ticking together and both
                // writing timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved remaining time; for example, after a pause
                // at 20 400 ms it shows 20 and a progress of 20400 / 350 = 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused||isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The voz preference defaults to true, so prompts are spoken unless the user
                // turned speech off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Pause sets only the flag; the timer stops on its next tick and timeRemaining keeps the
        // last value for the play button.
        ImageView pause = this.findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView left = this.findViewById(R.id.left);
        // Going back sets both flags so the old timer stops itself, then opens Pause_5 with no
        // transition animation and finishes this screen.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String titulo = getResources().getString(R.string.pausa);
                    String desc = ejercicioName;
                    ttsManager.initQueue(titulo+desc);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = this.findViewById(R.id.right);
        // Going forward works like the back button but opens Pause_6 and speaks the next-exercise
        // text.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String titulo = getResources().getString(R.string.pausa);
                    String desc = ejercicioNext;
                    ttsManager.initQueue(titulo+desc);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView close = this.findViewById(R.id.buttonClose);
        // Instead of leaving at once, a confirmation dialog opens and the count pauses until the
        // user presses play.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = this.findViewById(R.id.buttonShare);
        // Pauses the count, then lets the user pick an app to send a plain text link to the store
        // page.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the filled part shrinks from the other end as progress falls
        // toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Text to speech
        ttsManager=new TTSManager();
        ttsManager.init(this);

        //Countdown of Activity time
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused||isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            // Reached only if no tick saw a flag set; a timer that cancelled itself never calls
            // onFinish.
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
        if (!mInterstitialAd.isLoaded()) {
        }
        // After an interstitial closes, a new one is requested, so a later exit can show a loaded
        // ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        //Load Interstitial Ads
        requestNewInterstitial();

    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the screen becomes visible, since onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a tap on play reuses its logic: a new timer from timeRemaining and the
            // spoken resume prompt.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown, with neither flag set, is stopped here and marked for resume;
        // countDownTimer is always set by onCreate, so cancel has a target.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    // Prevent user from accidentally closing the activity when pressing the back button
    @Override
    public void onBackPressed() {
        // Back does not close the screen; it opens the same confirmation dialog as the close
        // button and pauses the count.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void onCountdownFinish() {
        // Sets the bar to empty, since the last tick may have left it a little above 0.
        progressBar.setProgress(0);

        // The pito preference defaults to true, so the whistle plays unless the user turned it
        // off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //continue to next activity
        if (sharedPref.getBoolean("voz", true)) {
            String titulo = getResources().getString(R.string.pausa);
            String desc = ejercicioNext;
            ttsManager.initQueue(titulo+desc);
        }
        startActivity(new Intent(this, Pause_6.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds a dialog from the cerrar_rutina layout and shows it from the constructor; its buttons
     * close the dialog, leave the routine, or keep the count paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                // Leaving opens the class screen, shows the interstitial only when the monthly
                // flag is false, sets isCanceled so the paused timer cannot restart, and finishes
                // this activity.
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno8.class));
                    boolean isSubscribe_monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(isSubscribe_monthly){
                        boolean isSubscribe_biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(isSubscribe_biyearly){
                            boolean isSubscribe_yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Marks the running timer to stop on its next tick.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                // Continuing only dismisses the dialog; the count stays paused until the user
                // presses play.
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // Ad Testing

    private void setUpBottomBanner() {
        // Start loading the ad in the background.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Loads a banner request tagged with the test device id into the view found in onCreate.
        mBottomBanner.loadAd(request);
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
        if (mBottomBanner != null) {
            // Passing the activity's lifecycle to the banner pauses and resumes its work along
            // with the screen.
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
    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Used both at startup and after each interstitial closes, so an ad is being loaded for the
     * next exit.
     */
    private void requestNewInterstitial() {
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(request);
    }

}
