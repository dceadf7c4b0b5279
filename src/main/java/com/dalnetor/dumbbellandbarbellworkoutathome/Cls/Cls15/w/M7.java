/*
 * Runs one timed exercise screen. It shows the exercise name and an animated GIF read from assets,
 * then counts 40 seconds down on a progress bar and a timer text before moving to P8. Pause,
 * resume, skip, close and back all go through the shared isPaused, isCanceled and timeRemaining
 * fields. Handlers set the flags, the running timer cancels itself on its next tick when it sees
 * them, and the play button builds a new timer from the last stored remaining time. Voice prompts
 * and a whistle depend on default preferences, and a private file of subscription flags decides
 * whether ads load.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w;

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
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.Cl15Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.DialogInfoClases15NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single exercise. onCreate wires every control and starts the first countdown, and
 * onStop and onStart suspend and resume a running countdown when the screen leaves and returns.
 */
public class M7 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds subscription flags. It is separate from the
     * default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Added as a test device to every ad request built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    /**
     * Each call fetches the preference file again and returns a fresh editor, so changes persist
     * only once the caller commits them.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    private SharedPreferences getPreferenceObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref;
    }

    /**
     * Returns false for any item id that was never saved, so a missing flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemid) {
        return getPreferenceObject().getBoolean(itemid, false);
    }

    public void saveSubscribeItemValueToPref(String itemid, boolean result) {
        // commit() writes synchronously and returns only after the change is stored.
        getPreferenceEditObject().putBoolean(itemid, result).commit();
    }

    /**
     * Exercise data filled once in onCreate. ejercicioNext is the name spoken when leaving for the
     * following screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView ;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. It sets the total countdown in milliseconds and also scales the
     * progress value on each tick.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Shared stop signals. Any handler may set them, and each running timer checks them on its
     * next tick and cancels itself.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. The play button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the voz and pito flags. Both are read with a default of true.
     */
    private SharedPreferences sharedPref;

    //Admob
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";
        ejercicioNext = getResources().getString(R.string.z55);

        ImageView headerImageView = (ImageView) findViewById(R.id.image);
        headerImageView.setImageResource(R.drawable.clases_15);

        TextView headerTextView = (TextView) findViewById(R.id.titulo);
        headerTextView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into a byte array and handed to the view. If reading fails,
            // the exception is swallowed and no animation is shown.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));   //retreive gif file
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        /*Start Cabecera Intent*/
        final String titulo = ejercicioName;
        // Final copies, so the anonymous listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView delinfo = findViewById(R.id.ejer7);
        delinfo.setImageResource(R.drawable.ic_tool_8);
            LinearLayout infoibut = (LinearLayout) findViewById(R.id.info);

        infoibut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick (View v){
                gifImageView.stopAnimation();
                // The flag makes the running timer cancel itself on its next tick. Because onStop
                // then sees isPaused, returning from the detail screen leaves the countdown
                // stopped until play is pressed.
                isPaused = true;
                Intent i = new Intent(M7.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
             }
        });

    /*End Cabecera Intent*/

        //settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a fixed string, so duration is always 40 and the first timer runs for 40000
        // ms.
        duration = Integer.parseInt("40");

        /*Start Info Clases*/

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // As with the detail screen, the countdown stays stopped after this dialog until
                // play is pressed.
                new DialogInfoClases15NoEquip(M7.this);

            }
        });

    /*End Info Clases*/

    /*admob*/

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag decides this branch. The nested checks for the other ids set the
        // same GONE visibility, so without the monthly flag the banner is loaded even if another
        // id's flag is true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // product purchased premium = true
            // user has paid for the premium product
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            // product not purchased or not initialized premium = false
            // user has not paid for premium

            //Admob
            setUpBottomBanner();
        }

    /*end Admob*/

  /*Start Botón Play Stop*/
        ImageView btnPlay = (ImageView) findViewById(R.id.continuar);
        btnPlay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer starts from the stored remaining time. Any previous timer is
                // cancelled first, so two timers never update the same views.
                long newTimeRemaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(newTimeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 39950 ms shows as 39.
                            textView.setText(String.valueOf(l / 1000));
                            // With duration 40, position = l / 400. So 40000 ms gives 100, 20000
                            // ms gives 50 and 399 ms gives 0, and the bar falls linearly as time
                            // runs out.
                            final int position = (int) (l / (duration * 10));
                            progressBar.setProgress(position);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                //audio
                if (sharedPref.getBoolean("voz", true)) {
                    //play some code using TTS.
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, so it already exists by the time
                    // any click can run this.
                    ttsManager.initQueue(mensaje);
                }

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                //audio
                if (sharedPref.getBoolean("voz", true)) {
                    //play some code using TTS.
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }

                // Pause leaves the timer object in place. It cancels itself on its next tick, and
                // timeRemaining keeps the value of the last tick that ran.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                //audio
                isPaused = true;
                // Either flag stops the timer at its next tick and keeps onStop from scheduling a
                // resume for a screen that is being left.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //play some code using TTS.
                    String mensaje = getResources().getString(R.string.pausa);
                    String nextPm = ejercicioName;
                    ttsManager.initQueue(mensaje+nextPm);
                }
                // Opens P7 without a transition animation and finishes this screen, so it is not
                // kept on the back stack.
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //audio
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //play some code using TTS.
                    String mensaje = getResources().getString(R.string.pausa);
                    String nextPm = ejercicioNext;
                    ttsManager.initQueue(mensaje+nextPm);
                }
                // Same as the left handler, but it announces ejercicioNext and opens P8, the same
                // target used when the countdown finishes.
                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        /*End Botón Play Stop*/

    /*Ze Alert*/

        ImageView btnclose = findViewById(R.id.buttonClose);
        final Context context = this;
        btnclose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The constructor builds and shows the dialog itself, so the instance is not
                 // needed afterwards.
                 DialogCerrarRutina alert = new DialogCerrarRutina(context);
                gifImageView.stopAnimation();
                isPaused = true;
            }
         });

        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

    /*Start Timer*/

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn from the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // The TTS helper is initialised here, after the click listeners are set but before any of
        // them can run.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms for the first run.
        long time = duration * 1000;
        // Uses the same tick and finish logic as the play button's timer. This one starts the
        // countdown automatically when the screen opens.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));
                    final int position = (int) (l / (duration * 10));
                    progressBar.setProgress(position);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    /*AdMob Interstitial*/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean mInterstitialAdLoaded;
        mInterstitialAdLoaded = mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Each time the interstitial is closed, a new one is requested so it can be shown
                // again on a later exit.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart(){
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the play handler, which builds a new timer from timeRemaining and, when voice
            // is on, speaks the resume prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for resuming. One that was already paused or
        // cancelled stays stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    /**
     * Exit confirmation used by the close button and the back key. The caller sets isPaused, so
     * the countdown stays stopped while the dialog is open.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside the dialog or pressing back dismisses it with the
            // countdown still paused.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts Cl15Act. The nested checks in the subscribed branch do nothing, so
                    // only users without the monthly flag reach the else branch and see the
                    // interstitial.
                    startActivity(new Intent(getApplicationContext(), Cl15Act.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // product purchased premium = true
                        // user has paid for the premium product

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }

                    } else {
                        // product not purchased or not initialized premium = false
                        // user has not paid for premium
                        // admob

                        mInterstitialAd.show();
                    }

                    // Marks the countdown cancelled, so a pending tick stops the timer and onStop
                    // does not plan a resume.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only dismisses the dialog. The timer stays paused until the play button is
                    // pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed () {
        final Context context = this;
        DialogCerrarRutina alert = new DialogCerrarRutina(context);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by whichever timer reaches its end, either the first one or one built by the play
     * button.
     */
    private void onCountdownFinish() {

        //progress
        final int progress = 0;
        // Clears the bar, since the last tick may have left a small value on it.
        progressBar.setProgress(progress);

        // Play finish sound
        if (sharedPref.getBoolean("pito", true)) {
        // The whistle plays only when the pito preference is true or missing.
        SoundPool.playWhistle(getApplicationContext());
    }

        //TTS
        if (sharedPref.getBoolean("voz", true)) {
            //play some code using TTS.
            String mensaje = getResources().getString(R.string.pausa);
            String nextPm = ejercicioNext;
            // Prompt text and the next exercise name are joined into a single utterance.
            ttsManager.initQueue(mensaje+nextPm);
        }

        // Advances to P8, the same target as the right button, and finishes this screen.
        startActivity(new Intent(this, P8.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner()
    {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Load the banner with the ad request.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener to listen for the ad to load or close.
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
        // The banner is resumed, paused and destroyed along with the activity, even when it was
        // hidden for subscribers and never loaded.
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

    //Admob
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Uses the same test device as the banner, and the request is repeated each time the ad is
        // closed.
        mInterstitialAd.loadAd(adRequest);
    }

}
