/*
 * Runs one timed exercise screen: it shows the exercise GIF and title, counts down 20 seconds in
 * 100 ms ticks, and lets the user pause, resume, go back or quit. Every countdown reads the shared
 * isPaused and isCanceled flags on each tick and cancels itself when either is set. While it runs,
 * it saves the time left in timeRemaining, so the start button can build a new timer from that
 * point. When a countdown ends, onCountdownFinish plays the whistle and speaks the end message,
 * each gated by a default-preference flag. Subscription flags in a separate preference file decide
 * whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.Clase6Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.DialogInfoClases6Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for one exercise. Its fields hold the state shared by the click listeners, the
 * countdown callbacks and the lifecycle methods.
 */
public class M15 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left when the last tick ran. It starts at 0 and is written only by onTick, so a
     * resume uses whatever the most recent tick stored.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Countdown length in seconds. It sets the first timer's length (times 1000) and the progress
     * divisor (times 10).
     */
    private int duration;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Name of the private preference file that holds the subscription flags. The sound settings
     * are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app alone.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a flag that was never saved counts as not subscribed
        // and ads are shown.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes the flag synchronously before returning, so a read straight afterwards
        // sees the new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView infoclases = findViewById(R.id.buttonInfoClases);
        infoclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//    Dialog inicial

                // Opening the info dialog pauses the countdown: the next tick sees isPaused and
                // cancels the timer. Only the start button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno13(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view. If the asset can't be opened,
            // the IOException is caught and the screen continues without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous listener below can capture the exercise data.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layout = findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                // Pauses this screen and opens the detail screen with the title, description, GIF
                // file name and video id under the keys titulo, desc, gif and video.
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ((ImageView) findViewById(R.id.ejer8)).setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("20");
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthly flag is true. The nested biyearly and yearly
        // checks only hide it again. When the monthly flag is false, the banner is loaded whatever
        // the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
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


        final ImageView buttonStartWorkout = findViewById(R.id.continuar);
        buttonStartWorkout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Resume or start: clears both flags and replaces any existing timer with a new
                // one that counts down from timeRemaining. Cancelling the old timer first stops
                // two timers from driving the same views.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // It checks the flags on each 100 ms tick and cancels itself, so a pause takes
                // effect within one tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // It checks the flags on each 100 ms tick and cancels itself, so a pause
                        // takes effect within one tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is a percentage of the full duration. With duration 20 the
                            // divisor is 200, so 20000 ms gives 100, 10000 ms gives 50 and 150 ms
                            // gives 0.
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The voz key defaults to true, so spoken prompts play unless the user has turned
                // them off.
                Boolean isTtsEnabled = sharedPref.getBoolean("voz", true);
                if (isTtsEnabled == true) {
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }
            }
        });

        final ImageView pauseButton = findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                Boolean isTtsEnabled = sharedPref.getBoolean("voz", true);
                if (isTtsEnabled == true) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }
                // Pause keeps the current timer object; it cancels on its next tick, and
                // timeRemaining keeps the value from the last tick so the start button can pick up
                // from there.
                isPaused = true;
            }
        });

        ImageView buttonPrevious = findViewById(R.id.left);
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set so the running countdown cancels on its next tick. The spoken
                // prompt joins the pause string and the exercise name with no separator. The
                // screen is then replaced by P15 without a transition animation.
                isPaused = true;
                isCanceled=true;
                Boolean isTtsEnabled = sharedPref.getBoolean("voz", true);
                if (isTtsEnabled == true) {
                    String tts = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(tts+name);
                }

                Intent startActivity = new Intent(M15.this, P15.class);

                startActivity(startActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonNext = findViewById(R.id.right);
        // The forward button is hidden, so going back is the only way to step between exercises
        // from here.
        buttonNext.setVisibility(View.GONE);

        //Close
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog object shows itself from its constructor and is not kept. Stopping
                // the animation and setting isPaused halts the countdown while the dialog is open.
                DialogCerrarRutina dialogcerrar = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown in the same way, before the system share chooser
                // opens.
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so the fill shrinks from the other side as
        // the progress value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // The TTS manager is created after the listeners are attached, but they read the field
        // only when clicked, after onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(M15.this);

        // The first countdown starts as soon as the screen is created. With duration 20 it runs
        // 20000 ms. The text shows whole seconds rounded down, so 19999 ms shows 19.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String interstitialAdUnitId = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(interstitialAdUnitId);

        mInterstitialAd.isLoaded();

        // Closing an interstitial requests the next one at once, so an ad can be ready the next
        // time the exit button is used.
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
        // The GIF animates only while the activity is visible; onStop stops it again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the quit dialog and pauses instead of leaving straight away.
        DialogCerrarRutina dialogcerrar = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of whichever countdown reaches zero. It resets the bar and text, then
     * plays the whistle when pito is true and speaks the end string when voz is true; both keys
     * default to true.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        Boolean isTtsEnabled = sharedPref.getBoolean("pito", true);
        if (isTtsEnabled == true) {
            SoundPool.playWhistle(getApplicationContext());
        }
        isTtsEnabled = sharedPref.getBoolean("voz", true);
        if (isTtsEnabled == true) {
            String tts = getResources().getString(R.string.end);
            ttsManager.initQueue(tts);

        }
    }

    private void requestNewInterstitial() {
        // Builds a request that registers the DEVICE_ID value as a test device, then loads it into
        // the shared interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();

        // Loads the banner ad. The listener callbacks that follow are empty.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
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
        // The null checks guard the banner lifecycle calls in onResume, onPause and onDestroy.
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
        // Cancelling here stops a timer that is still running from calling back into views after
        // the activity is destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Quit confirmation. Each instance builds and shows its own dialog in the constructor.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            //Cargamos nuestro Dialog personalizado desde el layout dialog_cerrar_rutina.xml
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back closes it. Like the close and
            // continue buttons, that leaves isPaused set, and the user restarts the timer with the
            // start button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Exit opens the class overview and shows the interstitial only when the
                    // monthly flag is false. It then sets isCanceled, closes the dialog and
                    // finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno13.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    // The exit button sets isCanceled, so the running countdown cancels itself on
                    // its next tick, and then finishes this activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            dialog.show();//Mostramos el Dialog personalizado
        }
    }


}
