/*
 * Runs one timed exercise screen. It shows the exercise's title, description and animated GIF,
 * then counts down 35 seconds with a 100 ms timer that updates a text label and a progress bar.
 * Pause, resume, back-navigation and the close dialog talk to the timer only through the shared
 * isPaused and isCanceled flags and timeRemaining. Spoken cues and the end whistle follow the
 * "voz" and "pito" flags in the default preferences. Banner and interstitial ads are loaded or
 * shown only while the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.Clase6Nivel1Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.DialogInfoClases6Nivel1Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Length of the exercise in seconds, set once in onCreate. It fixes the first timer's length
     * (duration * 1000 ms) and is the divisor in every progress calculation.
     */
    private int duration;

    /**
     * Both timer instances and all click handlers read these two flags. Once either is true, the
     * running timer cancels itself on its next tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the display. It stays 0 until the first
     * tick runs, and resuming builds its timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private SharedPreferences sharedPref;

    String ejercicioName , ejercicioDesc , ejercicioGif , ejercicioVideo;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private InterstitialAd mInterstitialAd;
    /**
     * Name of the preferences file that holds the subscription flags. It is separate from the
     * default preferences that hold "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app only.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item id that was never saved, so a fresh install counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemId,false);
    }
    /**
     * commit() writes synchronously on the calling thread, and its boolean result is not used.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean purchased) {
        getPreferenceEditObject().putBoolean(itemId, purchased).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Pauses the GIF and sets isPaused before building the info dialog, so the countdown stops
        // on its next tick.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {

            public void onClick(View dialog) {

                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno7 DialogInfoClases6Nivel1Entreno7 = new DialogInfoClases6Nivel1Entreno7(M15.this);

            }
        });

        // Exercise data is fixed in this screen: string resources for name and description, an
        // asset file name for the GIF, and a video id passed on to the detail screen.
        ejercicioName = getResources().getString(R.string.z99);
        ejercicioDesc = getResources().getString(R.string.Desc_z99);
        ejercicioGif = "z99.gif";
        ejercicioVideo = "eEH107-AsGI";

        // Image slots ejer11 to ejer15 are removed from the layout here, and ejer10 gets an icon
        // further down.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);

        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into a byte array before it is handed to the view. If the
        // read fails, the view shows no animation and the rest of setup still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // These final locals take the values at this point so that the anonymous listener below
        // can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opening the detail screen sets isPaused, so the countdown stays stopped when the user
        // comes back. Only the continue button restarts it.
        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {

            public void onClick(View dialog) {

                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ((ImageView) findViewById(R.id.ejer10)).setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
        // Parses to 35, so the first timer runs 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35"); // Duration in seconds

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly flag is false. In every other case it is
        // hidden.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)==false) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View dialog) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume cancels the earlier timer and builds a new one from the remaining
                // milliseconds. Both flags are cleared first so its ticks are not cancelled
                // straight away.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause and cancel only set flags, and the next tick, within 100 ms,
                        // cancels this timer. timeRemaining keeps the last value shown, so
                        // resuming starts from there.
                        if (isPaused==false && isCanceled == false) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same formula as the first timer. For example, resuming with 17500 ms
                            // left gives 17500 / 350 = 50.
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Speech defaults to on when "voz" has never been stored. ttsManager is already
                // set by the end of onCreate, before any click can arrive.
                if(sharedPref.getBoolean("voz",true) == true){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View dialog) {
                gifImageView.stopAnimation();
                // The spoken cue plays before the flag is set. The timer then stops on its next
                // tick, and timeRemaining keeps the last value shown.
                if( sharedPref.getBoolean("voz",true) == true){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true; // Set the paused flag to true
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View dialog) {

                // Setting both flags stops the countdown before this activity is replaced.
                isPaused = true;
                isCanceled = true;

                if( sharedPref.getBoolean("voz",true) == true){
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioName = M15.this.ejercicioName;
                    // The pause phrase and the exercise name are joined directly, with no
                    // separator added.
                    ttsManager.initQueue(pausa + "" + ejercicioName);
                }

                // Goes to the P15 screen. overridePendingTransition(0, 0) turns off the switch
                // animation, and finish() removes this screen from the back stack.
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ((ImageView) findViewById(R.id.right)).setVisibility(View.GONE);

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {

            public void onClick(View dialog) {

                // Same close dialog as the back button. The GIF and the countdown are paused while
                // it is open.
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {

            public void onClick(View dialog) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text share through the system chooser, with the app's store link
                // as EXTRA_TEXT.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar flipped, so as the value falls from 100 the filled
        // part shrinks from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners are registered. Clicks are only delivered after onCreate
        // returns, so the handlers never see it null.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initial countdown of duration * 1000 = 35000 ms with a 100 ms tick interval. The same
        // object is replaced whenever continue is pressed.
        countDownTimer = new CountDownTimer(duration * 1000, 100) { // Milliseconds
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused==false && isCanceled == false) {
                    // Integer division truncates, so 34950 ms shows as 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 = 350, so 35000 ms gives 100 and 17500 ms gives 50, and the
                    // bar runs from 100 down toward 0 over the exercise.
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Created with the application context. The ad unit id comes from a string resource.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Defined in res/values/strings.xml
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Once the user closes a shown interstitial, a new one is requested so a later show() has
        // an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // First load, started at creation so an ad can be ready by the time the close dialog's end
        // button calls show().
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        // Restarts the GIF whenever the screen becomes visible again, for example on returning
        // from the detail or share screens.
        super.onStart();

        // Reanudar la animación del GifImageView
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pausar la animación del GifImageView
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

    // Back does not leave the screen directly. It opens the close dialog and pauses, and only that
    // dialog's end button finishes the activity.
    DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(M15.this);
    gifImageView.stopAnimation();
    isPaused = true;

    }

    /**
     * Builds and shows a dialog from its constructor, so creating an instance is enough to display
     * it. It has three controls: an X and a continue button that only dismiss it, and an end
     * button that leaves the workout.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or by touching outside leaves isPaused true, like the X and
            // continue buttons. The countdown therefore resumes only through the on-screen
            // continue control.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView IVCancel = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button BtnEndSc = (Button) dialog.findViewById(R.id.buttonSalir);
            Button BtnContSc = (Button) dialog.findViewById(R.id.buttonContinuar);

            IVCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            BtnEndSc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts the workout's overview screen before this one finishes, so the user
                    // lands there.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno7.class));
                    // The interstitial is shown only when the monthly flag is false, which matches
                    // the rule used for the banner.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)==false) {
                        mInterstitialAd.show();
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    // Marks the countdown cancelled so its next tick stops it; this activity is
                    // then finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            BtnContSc.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }

    /**
     * Shared by both timer instances. It zeroes the bar, shows the end text and stops the GIF.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // The whistle and the spoken end cue are each on by default when their flag has never been
        // stored.
        if (sharedPref.getBoolean("pito",true) == true) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true) == true) {
            String end = getResources().getString(R.string.end);
            ttsManager.initQueue(end);
        }
    }

    /**
     * Builds a request that marks the listed device as a test device, then starts an asynchronous
     * load into the shared interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    /**
     * Assigned in onCreate from the layout. The null checks below guard the lifecycle calls in
     * case the view is missing.
     */
    private AdView mBottomBanner;

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // Forwards the activity pause to the banner.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Resumes the banner to match the pause in onPause.
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so no tick or finish callback touches views after the activity
        // is destroyed. countDownTimer is always set by onCreate, so it is not null here.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called only from onCreate when the monthly flag is false. It uses the same test-device
     * marking as the interstitial request.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd is called, and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });

    }
}
