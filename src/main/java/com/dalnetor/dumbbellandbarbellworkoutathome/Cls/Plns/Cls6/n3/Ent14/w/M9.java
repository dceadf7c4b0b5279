/*
 * Runs one timed exercise screen: it loads the exercise text and an animated GIF from assets,
 * counts down 40 seconds with a text readout and a progress bar, and then moves on to P15. Control
 * flows through click listeners set in onCreate and a countdown timer, which share the timer state
 * isPaused, isCanceled, timeRemaining and countDownTimer with the lifecycle callbacks and the exit
 * dialog. Pausing only sets a flag that the next tick reads to cancel the timer, and resuming
 * builds a new timer from the last ticked remainder. Voice prompts and the whistle follow the
 * default preferences "voz" and "pito", while subscription flags in a separate preference file
 * decide whether ads are loaded and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.Clase6Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.DialogInfoClases6Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    ImageView ejer15;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused and isCanceled are read inside every tick handler and in onStop; while either is
     * set, a tick calls cancel instead of updating the display.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the last remainder in milliseconds seen by an unpaused tick. It stays 0 until the
     * first tick, and it is the start value of the timer that the continue button builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it once and then
     * clears the flag.
     */
    private boolean resumeOnStart = false;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";








    /**
     * Subscription flags live in the private preference file PREF_FILE (mode 0), apart from the
     * default preferences that hold the "voz" and "pito" settings.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0); }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key){
        // Default value 'false' suggests that subscription is not made yet
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String ITEM_SKU, boolean ISSUBSCRIBEDVALUE){
        getPreferenceEditObject().putBoolean(ITEM_SKU, ISSUBSCRIBEDVALUE).commit();
    }
    public static final String PREF_FILE = "MyPrfDB";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog stops the GIF and pauses the timer, and nothing here resumes
        // them, so the user has to press the start button afterwards.
        ImageView infoJornada = (ImageView) findViewById(R.id.buttonInfoClases);
        infoJornada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true; //timer
                DialogInfoClases6Nivel3Entreno14 createArchiveDialog = new DialogInfoClases6Nivel3Entreno14(M9.this);
            }
        });

        // The exercise shown and the next one announced are fixed resource strings; ejercicioNext
        // is spoken whenever the screen moves forward.
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z64);

        // Hides ejer11 through ejer15 of the shared layout on this screen.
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

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Find the ImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Load the GIF file from src/main/assets and create an InputStream
        try {
            // The asset is read fully into memory and handed to the GIF view. If opening or
            // reading it throws IOException, the view is left without an image and setup goes on.
            InputStream inputStream = getAssets().open(ejercicioGif);
            // Create a byte array from the file
            byte[] bytes = IOUtils.toByteArray(inputStream);
            // Set the bytes
            gifImageView.setBytes(bytes);
            //Set Animation
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }


        // These final copies let the anonymous listener below capture the values and forward them
        // as intent extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer9 = (ImageView)findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true; //timer
                Intent intent = new Intent(M9 .this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds: 40 gives a 40000 ms initial timer and a progress divisor of
        // 40 * 10 = 400.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly flag is false. When that flag is true the
        // banner is hidden, and the nested biyearly and yearly checks only hide it again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView btn_start = (ImageView)findViewById(R.id.continuar);
        btn_start.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeFromPause = timeRemaining;
                // Starts a fresh timer from the last ticked remainder, since a stopped timer is
                // never restarted. The older timer is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeFromPause, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Any timer that sees the flags set cancels itself within one 100 ms tick.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the remaining share as a percentage: 40000 ms / 400 =
                            // 100 at the start, 30000 / 400 = 75, and 0 at the end. The initial
                            // timer uses the same formula.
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

                // The spoken "continue" prompt is queued on every press whenever "voz" is on or
                // unset.
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView btn_pause = (ImageView)findViewById(R.id.pausa);
        btn_pause.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Pause only raises the flag; the timer cancels itself on its next tick, and
                // timeRemaining keeps the last value shown.
                isPaused = true;
            }
        });

        ImageView btn_left = (ImageView) findViewById(R.id.left);
        btn_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stop the countdown timer
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text1 + text2);
                }

                // Both flags were set above so the tick handler cancels the timer. The screen then
                // opens P9 without a transition animation, and finish removes this screen from the
                // back stack.
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btn_right = (ImageView) findViewById(R.id.right);
        btn_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stop the countdown timer
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    ttsManager.initQueue(text1 + text2);
                }

                // Moves forward to P15 the same way the end of the countdown does, but without the
                // whistle.
                Intent intent = new Intent(M9.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same dialog as the back key. After the dialog is dismissed the timer stays
                // paused until the start button is pressed.
                DialogCerrarRutina createArchiveDialog = new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true; //timer
            }
        });

        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true; //timer
                // Sharing also pauses the exercise and sends a fixed plain-text message through
                // the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Pair up the objects from the layout with the code
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it mirrored, so it shrinks from the opposite end
        // as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created after the listeners that use it are registered; those
        // listeners only run after onCreate returns, so it exists by the time they fire.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Create the countdown timer object
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // Countdown from duration to 0 seconds
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // cancel the countdown timer object
                }
            }

            // when the timer hits 00:00
            public void onFinish() {
                onCountdownFinish();
            }
        };

        // The initial timer starts at once, so counting begins as soon as the screen is created,
        // before any button is pressed.
        countDownTimer.start();



        // The interstitial is created and loaded for every user, but it is shown only from the
        // dialog's exit button, and only when the monthly flag is false.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Defines what happens when the AD is closed or finished.
        mInterstitialAd.setAdListener(new AdListener() {
            // Reloads after each close so that a later show has a new ad.
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, made once each time the screen is created.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate; resumeOnStart is false then, so only the GIF
        // restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating the start button, which builds a new timer from timeRemaining
            // and repeats its voice prompt.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption; one the user already paused stays
        // paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Stops the GIF while the screen is not visible; a running countdown was paused just above.
        gifImageView.stopAnimation();
    }







    @Override
    public void onBackPressed() {
        // super is not called, so back does not close the screen. It opens the exit dialog and
        // pauses the exercise instead.
        DialogCerrarRutina createArchiveDialog = new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true; //timer
    }








    /**
     * All the work happens in the constructor, which builds the confirmation dialog, wires its
     * three controls and shows it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background leaves only the custom layout's own drawing
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView cerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button)dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close and continue only dismiss the dialog. isPaused stays true, so the
                    // countdown does not restart on its own.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving returns to Clase6Nivel3Entreno14, and the interstitial is shown only
                    // when the monthly flag is false. isCanceled then stops the timer on its next
                    // tick before finish closes this screen.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno14.class);
                    startActivity(intent);
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();

                    }
                    // Stop the countdown timer
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }}





    /**
     * Common end of a full countdown. The bar is zeroed, the whistle plays if "pito" is on or
     * unset, the next exercise is announced if "voz" is on or unset, and P15 replaces this screen
     * without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // play a "whistle" sound to notify the user the countdown is finished
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        // announce the next exercise
        if(sharedPref.getBoolean("voz", true)){
            String text1 = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text1 + text2);
        }
        Intent intent = new Intent(M9.this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }






    /**
     * Like the interstitial request, this request registers DEVICE_ID as a test device. Both
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {

        final com.google.android.gms.ads.AdRequest request2 = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request2);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Forwards the activity's resume, pause and destroy events to the banner so its ad work
        // follows the screen's lifecycle.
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
     * Builds a new request on each call; it is called at startup and after every ad close.
     */
    private void requestNewInterstitial() {
        final com.google.android.gms.ads.AdRequest request = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(request);
    }



}
