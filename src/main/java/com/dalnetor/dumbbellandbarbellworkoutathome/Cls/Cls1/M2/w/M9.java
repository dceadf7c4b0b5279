/*
 * Runs one timed exercise screen: it shows the exercise title and an asset GIF, counts 40 seconds
 * down on a text view and progress bar, then may whistle, speaks the next exercise's name and
 * replaces itself with P10, while the left arrow replaces it with P9. Timer ticks read the
 * isPaused and isCanceled flags and cancel themselves when either is set, so buttons, dialogs and
 * lifecycle callbacks pause by setting flags. Each tick stores timeRemaining, from which the start
 * button builds a fresh timer, and onStop/onStart use resumeOnStart to resume after the screen
 * returns. Ads are skipped when any of three subscription flags is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.C1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.DC1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {


    /**
     * Exercise data set once in onCreate: title, description, GIF asset name and video go to the
     * detail screen, and ejercicioNext is spoken when moving to the following screen.
     */
    String ejercicioGif,ejercicioName,ejercicioDesc,ejercicioVideo,ejercicioNext;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both ad requests built below.
     */
    public static final String DEVICE_ID="TEST_DEVICE_ID_PLACEHOLDER";
    private InterstitialAd mInterstitialAd;

    /*preferences*/
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Opens the same file again and returns a new editor, which writes nothing until commit or
     * apply is called on it.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /*GIF*/
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    private TextView textView;

    private ProgressBar progressBar;

    // Duration in seconds
    private int duration;
    /**
     * Milliseconds left as of the last running tick; starts at 0 and is only updated while neither
     * flag is set, so it holds the point to resume from.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    // Control state
    private boolean isPaused = false;
    /**
     * isPaused is set by the pause, info, share and close actions; isCanceled by leaving the
     * screen through the arrows or the exit button. Start clears both; either one stops the next
     * tick and keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;

    /**
     * Missing keys read as false, so a device with no stored subscription is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribeId, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeId, value);
        // commit writes synchronously on the calling thread, unlike apply.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z56);
        ejercicioDesc = getResources().getString(R.string.Desc_z56);
        ejercicioGif="z56.gif";
        ejercicioVideo="PefclAK8zFk";
        ejercicioNext= getResources().getString(R.string.z52);

        ImageView imageView1 = (ImageView)findViewById(R.id.image);
        imageView1.setImageResource(R.drawable.clases_01);

        TextView textTitle = (TextView)findViewById(R.id.titulo);
        textTitle.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before decoding; if opening or reading the asset
        // throws, the view is left without bytes and the rest of setup still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e1) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView2 = (ImageView)findViewById(R.id.ejer9);
        imageView2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layoutInfo = (LinearLayout) findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only pauses; since onStop will then see isPaused set and not schedule a resume,
                // the countdown restarts only when the start button is pressed.
                isPaused = true;

                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra( "titulo", title );
                intent.putExtra( "desc", desc );
                intent.putExtra( "gif", gif );
                intent.putExtra( "video", video );
                startActivity(intent);
            }
        });

        // Setup duration in seconds
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds: 40, so the first timer runs for 40 * 1000 = 40000 ms with a
        // tick every 100 ms.
        duration = Integer.parseInt("40");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses like the other buttons and hands this activity to DC1ActM2; the countdown
                // stays paused afterwards.
                DC1ActM2 ar = new DC1ActM2(M9.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; only when all three are false
        // is an ad requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

        ImageView buttonStart = findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick rather than from the full 40 seconds.
                long currentDuration = timeRemaining;

                // Countdown in the remaining time and the interval
                // to update the progress bar
                if (countDownTimer != null) {
                    // The field is the only reference to the old timer, so it has to be cancelled
                    // before being replaced.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(currentDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A pause works through the flags, so a running timer stops itself on
                        // its next tick, within 100 ms.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000
                            // gives 50 and 12345 gives 30 after integer division; the text above
                            // shows 12345 / 1000 = 12 seconds.
                            int progress = (int) (millisUntilFinished  / (duration * 10));
                            progressBar.setProgress(progress);

                            // keep track of the time remaining
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // "voz" defaults to true, so spoken cues play until that preference is turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

        /*pausa*/
        ImageView buttonPause = findViewById(R.id.pausa);
        // Stops only the animation and sets the flag; the running timer sees isPaused on its next
        // tick and cancels itself, leaving timeRemaining at its last value.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
                isPaused = true;
            }
        });

        /*izquierda*/
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused stops the running timer on its next tick
                // and keeps onStop from marking the countdown for resume while this activity
                // finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                // Zero transition animations make the switch to P9 immediate; finish removes this
                // screen so Back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*derecha*/
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit path as the left arrow, but towards P10, the screen the finished
                // countdown also opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(toSpeak);
                }

                Intent intent = new Intent(M9.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*close*/
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the timer stays paused whether the
                // user continues or dismisses it.
                DialogCerrarRutina mc = new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*share*/
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // These views and ttsManager are assigned before the first timer is created because its
        // onTick and onCountdownFinish use them; the click listeners read the fields only when
        // clicked, so they could be set up earlier.
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar's filled part is drawn from the opposite end as the value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // TTS Manager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start the timer for the whole duration, periodically notifying
        // the progress bar with the interval used to calculate the percentage
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished  / (duration * 10));
                    progressBar.setProgress(progress);

                    // keep track of the time remaining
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
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each closed interstitial triggers a new load, so one is prepared for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load happens at creation so an ad can be ready when the exit button is used.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate as well as after returning to the screen; the animation restarts
        // even if the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the start click rebuilds the timer from timeRemaining, the value saved
            // before onStop cancelled it.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; a user pause or an exit
        // is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina mc = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        // Back opens the exit dialog and pauses instead of leaving directly.
        isPaused = true;
    }

    /**
     * When the countdown completes, plays a sound then switches to the next activity
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // "pito" defaults to true, so the whistle plays unless that preference is turned off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String toSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(toSpeak);
        }

        // Moves on to P10 with no transition animation and finishes this screen, the same target
        // as the right arrow.
        startActivity(new Intent(this, P10.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Both ad requests mark DEVICE_ID as a test device through the Builder.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is registered after loadAd and its callbacks do nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed(){
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is found in onCreate, so it is paused, resumed and destroyed here even
        // when hidden for subscribers.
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit confirmation from its constructor; callers only create it and keep
     * no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context ctx) {

            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back can dismiss it; like the two close buttons, that leaves the
            // countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens C1ActM2 first, then possibly the interstitial over it, before marking
                    // this countdown cancelled and finishing.
                    startActivity( new Intent(getApplicationContext(), C1ActM2.class) );

                    // Empty branches mean subscribers skip the interstitial; show is called only
                    // when all three flags are false.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                    }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                    }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    }else {
                        mInterstitialAd.show();
                    }

                    // isCanceled makes any timer tick that still arrives cancel the timer instead
                    // of updating the views.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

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
