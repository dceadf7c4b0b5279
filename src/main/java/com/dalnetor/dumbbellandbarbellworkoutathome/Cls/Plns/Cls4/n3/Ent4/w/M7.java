/*
 * A timed exercise screen that shows one exercise's name and animated GIF and runs a 20-second
 * countdown, updating a seconds label and progress bar every 100 ms. When the countdown ends it
 * plays a whistle, speaks the next exercise's name and opens P15. Pause, resume, skip, info, share
 * and close controls all work through the shared isPaused and isCanceled flags, which each timer
 * checks on every tick. Resuming builds a fresh timer from the saved timeRemaining. A bottom
 * banner and an interstitial are loaded only when the monthly subscription flag in preferences is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent4.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent4.C4N3E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent4.DialogInfoClases4Nivel3Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent4.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent4.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription booleans read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    String ejercicioNext;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getPreferenceObject().edit();
        return editor;
    }

    /**
     * A key that was never written reads as false, so any subscription not on record counts as not
     * subscribed and ads are set up.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        SharedPreferences preferences = getPreferenceObject();
        return preferences.getBoolean(key,false);
    }

    /**
     * commit() writes synchronously on the calling thread, so the value is on disk before this
     * method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value).commit();
    }

    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and back actions; a running timer sees it on its next
     * tick and cancels itself, so it can still tick once, up to 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set only when this screen is being left; besides stopping the timer, it keeps onStop from
     * scheduling an automatic resume.
     */
    private boolean isCanceled = false;


    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Building an instance creates and shows the close dialog; the object is not kept. The X and
     * continue buttons only dismiss it, which leaves the countdown paused until the user taps the
     * resume button.
     */
    private class DialogCerrarRutina {
            private DialogCerrarRutina(Context context) {
                Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_cerrar_rutina);

                ImageView dialogcerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
                Button dialogsalir = (Button) dialog.findViewById(R.id.buttonSalir);
                Button dialogcontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

                dialogcerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                    }
                });

                dialogsalir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Leaving the routine opens C4N3E4 rather than going back through the
                        // exercise screens.
                        Intent wechsel = new Intent(getApplicationContext(), C4N3E4.class);
                        M7.this.startActivity(wechsel);

                        // The interstitial is shown only when the monthly subscription flag is
                        // false.
                        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            }
                        }
                        else{
                            mInterstitialAd.show();
                        }

                        // Marking the run canceled stops any timer still ticking and stops onStop
                        // from setting resumeOnStart before finish() closes the screen.
                        isCanceled = true;
                        dialog.dismiss();
                        finish();
                    }
                });

                dialogcontinuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }

    }


    /**
     * Countdown length in seconds; it is set to 20 in onCreate and is also the divisor base for
     * the progress value.
     */
    private int duration;

    private SharedPreferences sharedPref;


    /**
     * Milliseconds left as of the last running tick; the resume button builds its new timer from
     * this value, not from duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so that onStart resumes it
     * automatically.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // The info button freezes the animation and pauses the countdown before opening the class
        // info dialog.
        ImageView dialogClases = (ImageView) findViewById(R.id.buttonInfoClases);
        dialogClases.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases4Nivel3Entreno4 dialogClases = new DialogInfoClases4Nivel3Entreno4(M7.this);
            }

        });

        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";
        ejercicioNext = getResources().getString(R.string.z55);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_04);

        TextView ejercicioname = (TextView) findViewById(R.id.titulo);
        ejercicioname.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read from assets into memory. If reading fails, the view stays without
        // animation and the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }

        // Final copies so the anonymous click listener below can capture them.
        final String  titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView info = (ImageView) findViewById(R.id.ejer7);
        info.setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttoninfo = (LinearLayout) findViewById(R.id.info);
        buttoninfo.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the name, description, GIF asset name and video id
                // under the keys titulo, desc, gif and video.
                Intent wechsel = new Intent(M7.this, DetailActCls.class);
                wechsel.putExtra("titulo", titulo);
                wechsel.putExtra("desc", desc);
                wechsel.putExtra("gif", gif);
                wechsel.putExtra("video", video);
                M7.this.startActivity(wechsel);

            }

        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 20 seconds per exercise; lduration below is 20 × 1000 = 20,000 ms.
        duration = Integer.parseInt("20");


        this.mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // With the monthly flag true, the banner is hidden and no ad request is made; the nested
        // checks only hide it again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // mensual
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // semestral
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // anual
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            this.setUpBottomBanner();
        }

        ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first so two timers never tick together and both
                // advance timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from where the last tick left off: if it paused with 12,300 ms left,
                // this timer counts down from 12,300.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 12,300 ms shows as "12".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration × 10 is 200 for 20 s, which maps 20,000 ms to 100 and
                            // 10,000 ms to 50, a percentage of time left.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Updated only while running, so after a pause it keeps the last live
                            // value for the next resume.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String ejere = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejere);
                }

            }
        });

        ImageView pausaButton = findViewById(R.id.pausa);
        // Pausing only sets the flag and stops the animation; the timer cancels itself on its next
        // tick. isCanceled stays false, so leaving the app while paused does not trigger an
        // automatic resume.
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                // Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String ejere = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejere);
                }

                isPaused = true;
            }
        });


        // Barra de botones
        ImageView izquierdaButton = (ImageView) findViewById(R.id.left);
        // Moves to P7 with no transition animation. Both flags are set first so the current timer
        // stops, and finish() removes this screen from the back stack.
        izquierdaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                // Speech
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejere = getResources().getString(R.string.pausa);
                    final String ejerea = ejercicioName;
                    // The pause phrase and the exercise name are joined with no separator before
                    // being queued for speech.
                    ttsManager.initQueue(ejere  + ejerea);
                }

                Intent wechsel = new Intent(M7.this, P7.class);
                startActivity(wechsel);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView derechaButton = (ImageView) findViewById(R.id.right);
        // Skips forward to P15, the same screen and spoken text as a finished countdown, but
        // without the whistle.
        derechaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                // Speech
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejere = getResources().getString(R.string.pausa);
                    final String ejerea = ejercicioNext;
                    ttsManager.initQueue(ejere + ejerea);
                }

                Intent wechsel = new Intent(M7.this, P15.class);
                startActivity(wechsel);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView cerrarentreno = (ImageView) findViewById(R.id.buttonClose);
        cerrarentreno.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the system chooser to share a fixed plain-text message.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end as the progress
        // falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The speech manager is created after the listeners are attached; those listeners use it
        // only on clicks, which cannot run before onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long lduration = duration * 1000;
        // Same tick logic as the resume timer, starting from the full duration.
        countDownTimer = new CountDownTimer(lduration ,100) {


            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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

        // The countdown starts as soon as the screen is created; there is no start button.
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Reloading after each close means an ad is requested again for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        requestNewInterstitial();


    }

    /**
     * The animation is restarted when the screen becomes visible again. A countdown paused by
     * onStop resumes; one the user paused stays paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // resumeOnStart is false on the first start, so this only applies after a stop.
        // performClick reuses the resume button's logic, including its spoken prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is stopped here and marked for resuming; one
        // the user paused stays paused. The timer is cancelled directly instead of waiting for its
        // next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();


    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so the back key only opens the close dialog and
        // pauses; it never leaves the screen by itself.
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();

        isPaused = true;

    }

    private void onCountdownFinish() {
        // The last tick can leave the bar above zero, so it is cleared explicitly at the end.
        progressBar.setProgress(0);
        // The whistle defaults to on when the "pito" preference has never been set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Speech
        if (sharedPref.getBoolean("voz", true)) {
            final String ejere = getResources().getString(R.string.pausa);
            final String ejerea = ejercicioNext;
            ttsManager.initQueue(ejere  + ejerea);
        }


        // The end of the countdown leads to the same screen as the forward button, and finish()
        // keeps this screen off the back stack.
        Intent wechsel = new Intent(M7.this, P15.class);
        startActivity(wechsel);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Called only from onCreate when the monthly subscription flag is false; it builds a request
     * marked for a test device and loads it into the banner. The listener is attached after loadAd
     * and its callbacks are empty.
     */
    private void setUpBottomBanner() {

        // display in test mode
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // test ads on device
                .build();
        // load request into adView
        this.mBottomBanner.loadAd(request);

        this.mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
            }
            @Override
            public void onAdClosed(){
            }

        });

    }

    /**
     * Forwards the activity lifecycle to the banner so it resumes refreshing when visible.
     */
    @Override
    public void onResume(){
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Builds a fresh request on every call; it is used for the first load in onCreate and again
     * after each ad is closed.
     */
    private void requestNewInterstitial() {

        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // test ads on device
                .build();
        mInterstitialAd.loadAd(request);
    }

}
