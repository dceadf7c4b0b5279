/*
 * Runs one timed exercise screen: it shows the exercise title, a GIF read from assets and a
 * 25-second countdown, then opens P6 when the count ends. Pause, resume, P5, P6 and close controls
 * all work through the shared isPaused and isCanceled flags, which the timer callbacks check on
 * each tick, and through timeRemaining, which lets resume start a fresh timer where the old one
 * stopped. Spoken cues go through TTSManager and a whistle through SoundPool, each switched by
 * default preferences. Banner and interstitial ads load unless a subscription flag kept in a
 * separate preference file is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.C4Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {
    // Test device ID for ad requests
    public static final String DEVICE_ID ="899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the private preference file that holds the subscription flags, kept apart from the
     * default preferences that hold the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";


    private GifImageView gifImageView;
    /**
     * Length of one set in seconds; it is also the base of the progress divisor, so it must be
     * nonzero before any tick runs.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    String ejercicioName,ejercicioDesc,ejercicioNext,ejercicioGif,ejercicioVideo;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set; resume builds its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running count, so the next onStart resumes that
     * count once and then clears it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    /**
     * Mode 0 is MODE_PRIVATE, and each call fetches the same named preference file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Get the editor of the shared preferences.
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //created subscription helper methods using SharedPreferences
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so a missing flag counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning, so a read made right after this call sees
        // the new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ejercicioName= getResources().getString(R.string.est_35);
        ejercicioDesc = getResources().getString(R.string.Desc_est_35);
        ejercicioGif = "est_35.gif";
        ejercicioVideo = "U01a8u2M8yw";
        ejercicioNext= getResources().getString(R.string.est_36);

        ejer8 = findViewById(R.id.ejer8);
        ejer9 = findViewById(R.id.ejer9);
        ejer10 = findViewById(R.id.ejer10);
        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        // Hides the eight icons ejer8 to ejer15, so this screen shows none of them.
        ejer8.setVisibility(View.GONE);
        ejer9.setVisibility(View.GONE);
        ejer10.setVisibility(View.GONE);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);



        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_04);

        TextView name = (TextView) findViewById(R.id.titulo);
        name.setText(ejercicioName);






        //task for gif image view
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array for GifImageView; if opening or reading the
        // asset throws, the exception is swallowed and the screen runs without the animation.
        InputStream ins = null;
        try {
            ins = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(ins);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // Final copies let the anonymous click listener below capture these values.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets isPaused so the running timer cancels itself on its next
                // tick; because the flag is already set, onStop will not schedule an automatic
                // resume, and the user must press continue on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });




        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


//tiempo por serie
        String setTime = "25";
        // With "25" the first timer runs 25 * 1000 = 25000 ms.
        duration = Integer.parseInt(setTime);

        // init bottom banner ad ID
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

//check if monthlyId is subscribed otherwise display banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }
        else{
            setUpBottomBanner();
        }




        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are cleared before the new timer starts, since the tick callback
                // cancels as soon as either one is set.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


            // Cancels the previous timer so two timers never update the same views.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // The new timer starts from timeRemaining and ticks every 100 ms, so the count
            // continues from the last value an active tick saved.
            countDownTimer = new CountDownTimer(timeRemaining, 100) {
                @Override
                public void onTick(long millisRemaining) {
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        textView.setText(String.valueOf(millisRemaining / 1000));
                        // Progress is remaining ms divided by duration * 10; with 25 s, 25000 /
                        // 250 = 100 at the start and 12500 / 250 = 50 halfway, so a full set spans
                        // 100 down to 0.
                        progressBar.setProgress((int)(millisRemaining / (duration * 10)));
                        timeRemaining = millisRemaining;
                    }
                }

                @Override
                public void onFinish() {
                    onCountdownFinish();
                }
            }.start();
                // The resume cue is spoken only when the "voz" preference is on, and that
                // preference reads as true when it was never set.
                if (sharedPref.getBoolean("voz",true)){
                    String string = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(string);
                }

            }
        });



        ImageView pause = (ImageView)findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)){
                    String string = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(string);
                }

                // Pausing only sets the flag; the timer's own tick callback sees it and cancels,
                // which leaves timeRemaining at the last active value for resume.
                isPaused = true;
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so any tick that arrives before the activity
                // is gone cancels the timer instead of touching its views.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String rutinaActual = ejercicioName;
                    // The spoken text is the "pausa" string followed directly by this exercise's
                    // name, with no separator added.
                    String de = pausa+rutinaActual;
                    ttsManager.initQueue(de);
                }
                // Opens P5 with no transition animation and finishes this screen, so it does not
                // stay on the back stack.
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String rutinaActual = ejercicioNext;
                    // Same cue as the countdown finish: the "pausa" string followed by the name of
                    // the exercise after this one.
                    String de = pausa+rutinaActual;
                    ttsManager.initQueue(de);
                }

                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });


        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the close dialog and pauses the count; dismissing the dialog does not
                // resume it.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                final String appName="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, appName);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it flipped, so its fill shrinks from the opposite
        // end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // TTS is set up during onCreate, before any click listener can run, because those
        // listeners call ttsManager.initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Integer arithmetic; 25 seconds gives 25000 ms for the first count.
        long millisInFuture = duration * 1000;

        // The first timer starts at once; its callbacks match the resume timer's, so pausing and
        // finishing behave the same for both.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisRemaining) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisRemaining / 1000));
                    progressBar.setProgress((int)(millisRemaining / (duration * 10)));
                    timeRemaining = millisRemaining;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();



        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed a fresh one is requested, so another is ready for
        // the next exit.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }

        });


        // First interstitial load, made after the listener is attached.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        // This runs on the first start too, but resumeOnStart is false then; after onStop has
        // interrupted a count, a simulated continue click rebuilds the timer from timeRemaining
        // and also speaks the resume cue when voice is on.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is interrupted and marked for resume; a count the user had already
        // paused or cancelled stays stopped on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back press does not leave the screen directly; it opens the close dialog and pauses the
        // count, just like the close button.
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of either timer: it clears the bar, plays the whistle and speaks the
     * next exercise when their preferences are on (both read as true if never set), then opens P6
     * and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz",true)){
            String pausa = getResources().getString(R.string.pausa);
            String rutinaActual = ejercicioNext;
            String de = pausa+rutinaActual;
            ttsManager.initQueue(de);
        }






        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();



    }



    //initialize the bottom banner setting test device ID

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, so that device is served test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                //handle other open related events
            }

            @Override
            public void onAdClosed() {
                //handle other close related events
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner view is looked up even for subscribers, so these lifecycle calls also reach a
        // hidden banner that was never loaded.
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
     * Builds a request with the same test device and loads it into the interstitial; it is called
     * from onCreate and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Building an instance shows the dialog right away; the object itself is not kept, and its
     * buttons act on the enclosing activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without a
            // rectangular frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon only dismisses the dialog; the count stays paused until
                    // continue is pressed on the screen.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens C4Act, shows the interstitial when the monthly flag is not set, sets
                    // isCanceled so the count cannot resume, then dismisses the dialog and
                    // finishes this screen.
                    startActivity(new Intent(getApplicationContext(), C4Act.class));
                    //show ad if montlyId is not subscribed
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    }
                    else{
                        //display interstitial ad only if monthly id is not subscribed
                        mInterstitialAd.show();
                    }
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only; the pause set when the dialog opened still holds, so the
                    // user must press the on-screen continue button to restart the count.
                    dialog.dismiss();
                }
            });
            dialog.show();



        }
    }
}
