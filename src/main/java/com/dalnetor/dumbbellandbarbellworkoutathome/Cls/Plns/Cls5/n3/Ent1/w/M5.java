/*
 * Runs one timed exercise screen: it shows the exercise title and looping GIF, counts down 45
 * seconds, speaks cues through text-to-speech, and moves on to P6 when time runs out, or to P5 or
 * P6 from the arrow buttons. Pausing works through the isPaused and isCanceled flags, which each
 * running timer checks on every 100 ms tick, cancelling itself once either is set. timeRemaining,
 * saved on each tick, is where the continue button restarts from. onStop and onStart use
 * resumeOnStart to halt a running countdown while the screen is hidden and restart it on return.
 * Ads load unless the monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.C5N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.DialogInfoClases5Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Name of the private preference store that holds the subscription flags; the voice and
     * whistle settings are read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,
                Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a flag that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }

    /**
     * commit writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a countdown that was running, so that onStart knows to
     * resume it; a countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused makes the running timer cancel itself on its next tick, so the
                // countdown halts while the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno1 dialog = new DialogInfoClases5Nivel3Entreno1(M5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView vtitle=(TextView)findViewById(R.id.titulo);
        vtitle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole GIF asset is read into memory. If it can't be opened, the catch leaves the
            // view without frames and the screen still works.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the exercise animation is optional; ignore a missing asset
        }
        final String title=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;
        ImageView imageinfo=(ImageView)findViewById(R.id.ejer5);
        imageinfo.setImageResource(R.drawable.ic_tool_8);
        LinearLayout buttonDetalle = (LinearLayout) findViewById(R.id.info);
        buttonDetalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when DetailActCls opens, onStop won't set
                // resumeOnStart, so the countdown stays paused on return until continue is
                // pressed.
                isPaused = true;
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise length in seconds; the countdown below starts at 45 * 1000 = 45000 ms.
        duration  = Integer.parseInt("45");

        //ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Hiding depends on the monthly flag alone: when it is false the banner is loaded,
        // whatever the biyearly and yearly flags hold, and when it is true the nested checks only
        // set GONE again.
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

        ImageView continueButton = (ImageView) findViewById(R.id.continuar);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both flags lets the new timer's ticks proceed, since a timer cancels
                // itself while either flag is true.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the previous timer first keeps two timers from ticking at once and
                // both calling onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last remaining time saved by a tick, so a pause at 20300 ms
                // resumes at 20300 ms rather than at the full 45 seconds.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division shows whole seconds, so 44999 ms displays as 44.
                            textView.setText("" + millisUntilFinished / 1000);
                            // Scales the remaining time to a percentage: with duration 45 the
                            // divisor is 450, so 45000 ms gives 100 and 22500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)){
                    String sn_neutro = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_neutro);
                }
            }
        });

        ImageView pauseButton = (ImageView) findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String sn_neutro = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_neutro);
                }
                // Only the flag is set; the timer notices it and cancels itself within one 100 ms
                // tick, leaving timeRemaining at the last ticked value.
                isPaused = true;
            }
        });

        ImageView leftButton = (ImageView) findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    isPaused = true;
                    // isCanceled as well as isPaused stops any pending tick before the activity
                    // leaves, so the old countdown can't reach onFinish and open P6 a second time.
                    isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String sn_pausa = getResources().getString(R.string.pausa);
                    String x  = ejercicioName;
                    ttsManager.initQueue(sn_pausa + x);
                }
                    // Goes to P5 without a transition animation and finishes this screen, so it is
                    // not left on the back stack.
                    Intent intent = new Intent(M5.this,
                        P5.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
            }
        });

        ImageView rightButton = (ImageView) findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    isPaused = true;
                    isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String sn_pausa = getResources().getString(R.string.pausa);
                    String x  = ejercicioNext;
                    ttsManager.initQueue(sn_pausa + x);
                }
                    // Same as the left button, but it announces and opens the next exercise, P6.
                    Intent intent = new Intent(M5.this,
                        P6.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
            }
        });

        ImageView buttonCerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it; the countdown is paused while it is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Sends the app's store page as plain text through the system chooser, after
                // pausing the countdown.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome" );
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the falling progress drain from the opposite end.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        // Created here in onCreate, before any click can reach the listeners above that call it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long startTime = duration * 1000;
        // The first countdown of the screen. Its ticks do the same work as the one the continue
        // button builds, keeping timeRemaining current so a later pause and continue can resume
        // from it.
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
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

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        ////ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (!mInterstitialAd.isLoaded())
        {}
        // Loads a fresh interstitial each time one is closed, so the next exit can show an ad
        // again.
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
        // Restarts the GIF on each return to the screen, since onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue rebuilds the timer from timeRemaining, with the same speech and
            // flag reset as a user press.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for resume. One already paused or
        // cancelled is left alone, so it doesn't start again by itself.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close-routine dialog instead of leaving, and pauses the countdown while
        // it is shown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Both settings default to true, so the whistle and voice play unless the user turned them
        // off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sn_pausa = getResources().getString(R.string.pausa);
            String x = ejercicioNext;
            ttsManager.initQueue(sn_pausa + x);
        }

        // Reached only when a timer runs its full length without a tick seeing a paused or
        // cancelled flag; it moves on to the next exercise and finishes this one.
        Intent intent = new Intent(this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //ads
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * Used only when the monthly subscription flag is false; the listener's callbacks take no
     * action.
     */
    private void setUpBottomBanner() {
        AdRequest bottomRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomRequest);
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
        // The null checks keep these lifecycle forwards harmless if the banner field was never
        // set.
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

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the banner.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again after each interstitial closes, so a loaded ad is
     * normally ready when the exit button shows one.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Exists only for its constructor, which builds, wires and shows the dialog; callers keep no
     * use for the object.
     */
    private class DialogCerrarRutina {
        DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling the dialog by touching outside or pressing back only dismisses it, like
            // the close and continue buttons. isPaused stays true, so the countdown stays stopped
            // until the continue control is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuarRutina = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this task's activity stack, then opens the C5N3E1 screen, and shows
                    // the interstitial only when the monthly flag is false.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E1.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Set after leaving so that any tick still pending cancels its timer instead
                    // of finishing into P6.
                    isCanceled = true;
                }
            });

            buttonContinuarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
