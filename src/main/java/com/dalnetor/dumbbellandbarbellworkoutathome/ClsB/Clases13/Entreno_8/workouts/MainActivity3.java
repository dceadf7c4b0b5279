/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * from assets, counts down 35 seconds with a text readout and a progress bar, and then moves to a
 * pause screen. Two flags, isPaused and isCanceled, are shared by the buttons, the lifecycle
 * callbacks and the timer's onTick, which cancels the timer on its next tick once either flag is
 * set. Continuing builds a fresh timer from the last remembered timeRemaining. Spoken cues and a
 * whistle depend on default preferences, while subscription flags in a separate preference file
 * decide whether ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.Clase13ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Default preferences, read for the "voz" (spoken cues) and "pito" (whistle) switches, both
     * treated as on when the key is unset.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created near the end of onCreate. The speaking click handlers can rely on it because clicks
     * are only dispatched after onCreate returns.
     */
    private TTSManager ttsManager = null;

    // The Google Mobile Ads SDK provides the BottomBanner View.
    private AdView mBottomBanner;

    /**
     * Loaded at the end of onCreate and reloaded after each close, so the quit dialog can show it.
     */
    private InterstitialAd mInterstitialAd;

    // IS SUSCRIBED
    public static final String PREF_FILE = "MyPrfDB"; // SAVE SETTINGS
    /**
     * Passed to every AdRequest built here, for the banner and the interstitial alike.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER"; //ADMOB_TEST_MODE add device in Logcat

    /**
     * Subscription flags live in this private file (mode 0), apart from the default preferences
     * that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId) {
        //default to false, when this is run for the first time i.e. no item is subscribed so far
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit() writes synchronously, so a following getSubscribeItemValueFromPref already sees the
     * new value.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        //subscribe is true, unsubscribe is false
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }
    // END IS SUBSCRIBED

    private int duration;
    /**
     * Pause, info, share, close and back set it; only the continue button clears it. The timer
     * notices it on its next tick.
     */
    private boolean isPaused=false;
    /**
     * Set when the screen is left for another activity. Like isPaused, it makes onTick cancel the
     * timer, and continue clears it.
     */
    private boolean isCanceled=false;
    // GIF
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Only onTick updates it, so it holds the milliseconds left at the last tick before a pause.
     * It stays 0 until the first tick has run.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupts a running countdown, so onStart resumes what the system
     * paused and not what the user paused.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // EJERCICIO
        ejercicioName = getResources().getString(R.string.barra_m1_3);
        ejercicioDesc =  getResources().getString(R.string.Desc_barra_m1_3);
        ejercicioGif = "barra_m1_3.gif"; //FILE IN ASSETS
        ejercicioVideo = "KI05yvHOIBk"; //YOUTUBE VIDEO ID
        ejercicioNext =  getResources().getString(R.string.barra_m1_14);

        // REFERENCE IMAGES FOR BACKGROUND
        ImageView img = (ImageView)findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        TextView  txt = (TextView) findViewById(R.id.titulo);
        txt.setText(ejercicioName);

        // REFERENCE VIDEO
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v  = ejercicioVideo;
        gifImageView = (GifImageView)findViewById(R.id.gifImageView );

        // If the asset can't be opened or read, the exception is swallowed and the view shows no
        // animation. The rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView ima = (ImageView)findViewById(R.id.ejer3);
        ima.setImageResource(R.drawable.ic_tool_8);

        LinearLayout but = (LinearLayout) findViewById(R.id.info);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused before leaving means onStop won't schedule an automatic resume.
                // On return, the user has to press continue; DetailActCls receives the captured
                // copies under the keys titulo, desc, gif and video.
                isPaused = true;
                Intent intent = new Intent( MainActivity3.this, DetailActCls.class );
                intent.putExtra( "titulo", titu );
                intent.putExtra( "desc", des );
                intent.putExtra( "gif", g );
                intent.putExtra( "video", v );
                startActivity( intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds. onTick divides the remaining milliseconds by duration * 10
        // to scale them to a progress value.
        duration = Integer.parseInt("35");

        ImageView  info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno1(MainActivity3.this);
            }
        });

        // GOOGLE ADMOB BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true, the banner is hidden, and
        // the nested biyearly and yearly checks only hide it again. Otherwise, a banner ad is
        // requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {setUpBottomBanner();

        }

        ImageView btnContinue = (ImageView) findViewById(R.id.continuar);
        btnContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The previous timer is canceled first so two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from where the last tick left off. For example, a pause at 17,400 ms
                // left gives a new 17,400 ms timer that ticks every 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35, the divisor is 350. At 35,000 ms left the progress
                            // is 100, at 17,500 ms it is 50, and below 350 ms it is 0. The text
                            // shows whole seconds, so 17,500 ms reads "17".
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // This is where a pause or cancel takes effect. The buttons only set
                            // flags, and the timer stops itself here.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The continue phrase is spoken only when voice cues are on. This also runs when
                // onStart resumes through performClick.
                if (sharedPref.getBoolean("voz", true )) {
                    String textContinue = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textContinue);
                }
            }
        });

        ImageView btnPause = (ImageView) findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Pause doesn't cancel the timer directly. Within about 100 ms the next onTick
                // sees isPaused and cancels, keeping timeRemaining from the previous tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textPause);
                }
                isPaused = true;
            }
        });

        ImageView btnPrevious = (ImageView) findViewById(R.id.left);
        btnPrevious.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both flags are set so the still-running timer cancels on its next tick, not
                // after this activity finishes. This route announces the current exercise's name
                // and opens Pause_3.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textNext = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(textNext +ejercicioName);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // Zero animation resources make the switch to the pause screen instant, with no
                // transition.
                overridePendingTransition(0, 0);
                MainActivity3.this.finish();
            }
        });

        ImageView btnNext = (ImageView) findViewById(R.id.right);
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same stop sequence as the left button, but it announces the next exercise's name
                // and opens Pause_4, the same target that onCountdownFinish uses.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textNext = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(textNext + ejercicioNext);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                MainActivity3.this.finish();
            }
        });

        ImageView btnClose = (ImageView) findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The dialog builds and shows itself in its constructor; the reference isn't used
                // afterwards.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareText = (ImageView) findViewById(R.id.buttonShare);
        shareText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"); // Here is the link of your product

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar, so it drains in the opposite direction as
        // progress falls from 100 to 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The first run counts the full duration * 1000 = 35,000 ms, ticking every 100 ms, and
        // starts immediately in onCreate.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Closing an ad immediately loads the next one, so a later show() has a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Do something when ad is closed.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF. A countdown paused by onStop resumes; one the user paused stays paused.
        gifImageView.startAnimation();
        // The first onStart after onCreate finds this false, since that timer is already running.
        // Only a countdown that onStop interrupted is restarted, through the continue button's
        // handler.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume. The GIF is stopped in
        // every case and restarted by onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back opens the quit dialog instead of leaving. The countdown stays paused if the dialog
        // is dismissed.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a timer runs to zero without being stopped. It zeroes the bar, plays the
     * whistle if "pito" is on, speaks the pause phrase plus the next exercise name if "voz" is on,
     * then replaces this screen with Pause_4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());}
        if (sharedPref.getBoolean("voz", true)) {
            String textNext = getResources().getString(R.string.pausa);
            ttsManager.initQueue(textNext +ejercicioNext);
        }
        Intent intent = new Intent(this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        this.finish();
    }

    private void setUpBottomBanner() {
        // Add this device as a test device if in test mode
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Set the AdListener.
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
     * Built and shown entirely from its constructor. The close icon and the continue button only
     * dismiss it, and the countdown stays paused until the screen's own continue button is
     * pressed. Quit leaves the workout.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialogo = new Dialog(context);
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogo.setCancelable(true);
            dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogo.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialogo.findViewById(R.id.buttonCerrar);
            Button buttonQuit = (Button) dialogo.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialogo.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogo.dismiss();
                }
            });

            buttonQuit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the workout's overview activity before this one finishes.
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno8.class);
                    startActivity(intent);

                    // The interstitial is shown only when the monthly flag is false. When it is
                    // true, the inner lookups have no effect on the outcome.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        // ok - do not show ad
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }

                    // The countdown is marked abandoned before the dialog closes and this activity
                    // finishes.
                    isCanceled = true;
                    dialogo.dismiss();
                    finish();
                }
            });
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogo.dismiss();
                }
            });
            dialogo.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner view, so its ad activity pauses and
        // resumes with the screen and is released on destroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called when destroying the activity
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a request with the test device added and loads it into the interstitial. It is called
     * once from onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
