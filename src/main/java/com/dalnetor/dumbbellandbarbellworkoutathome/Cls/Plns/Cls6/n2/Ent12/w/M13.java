/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF read from assets
 * and a 40-second countdown on a reversed progress bar, then moves on to P14 when time runs out.
 * Buttons pause, resume, jump back to P13 or forward to P14, open a detail screen, share, or open
 * a close dialog. Pausing works through flags: handlers set isPaused or isCanceled, and the next
 * timer tick cancels the timer, leaving timeRemaining for a later resume. The default preferences
 * "voz" and "pito" switch spoken cues and the whistle, while the monthly subscription flag in
 * PREF_FILE decides whether banner and interstitial ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.Clase6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.DialogInfoClases6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {

    /**
     * Read by every onTick; once true, the next tick cancels the running timer instead of updating
     * the display.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so a timer still ticking stops on its next tick.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Milliseconds left as of the last tick that was not paused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart resumes it automatically.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds; it is also the divisor for the progress value in onTick.
     */
    private int duration;
	String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
	String ejercicioVideo;
	/**
	 * Name of the private preference file that holds the subscription flags, kept apart from the
	 * default preferences used for sound settings.
	 */
	public static final String PREF_FILE = "MyPrfDB";
    public  static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * An id never stored reads as false, so users without a saved flag are treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribeId, false);
    }

    public void saveSubscribeItemValueToPref(String subscribarId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, so the flag is on disk before this method returns.
        editor.putBoolean(subscribarId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused freezes the screen while the info dialog
                // is open; the user resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno12(M13.this);
            }
        });

        //1. Declare string variables
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z43);

        //2. Get imageView id and set image to imageView
        final ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        //3. Get text view id and set text
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //4. Get GifImageView id and set Gif
        gifImageView = findViewById(R.id.gifImageView);
        try {

            // The whole asset is read into memory because GifImageView takes its data as a byte
            // array.
            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

		//5. Get data on btn detail
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final ImageView ejer = findViewById(R.id.ejer13);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls receives the title, description, GIF file name and video id under
                // the keys "titulo", "desc", "gif" and "video".
                Intent intenti = new Intent(M13.this,
                        DetailActCls.class);
                intenti.putExtra("titulo", titu);
                intenti.putExtra("desc", des);
                intenti.putExtra("gif", g);
                intenti.putExtra("video", v);

                startActivity(intenti);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duracion = "40";
        // Parsing the constant "40" gives 40 seconds; the later arithmetic relies on this value.
        duration = Integer.parseInt(duracion);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //remove added for premium users
        boolean result = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // Only the monthly flag decides whether the banner is set up; when it is true the banner
        // is hidden and no ad request is made for it.
        if (result) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                //remove added and interstatical for premium users
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView buttonContinuar = findViewById(R.id.continuar);

        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resuming uses the time saved by the last unpaused tick, not the full duration.
                long millisInFuture1 = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled first so two timers never update the same views
                    // at once.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture1, 100) {
                    @Override
                    public void onTick(long l) {

                        // This check is what makes pause and cancel take effect: the flags are
                        // only set by the handlers, and the timer stops itself here.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            // Integer division floors the seconds, so 39999 ms is shown as "39".
                            textView.setText(String.valueOf(l / 1000));

                            // With duration 40 the divisor is 400, so 40000 ms gives 100 and 20000
                            // ms gives 50: the bar tracks the share of time left.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {

                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice cues are on unless the user has stored false under "voz".
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);

        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                //PAUSE
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // Setting only the flag means the timer keeps running until its next tick, which
                // cancels it and keeps timeRemaining.
                isPaused = true;

            }
        });

        ImageView buttonLeft = findViewById(R.id.left);

        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so a tick arriving before finish() cancels the timer rather
                // than updating views.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    // The spoken text is the "pausa" string followed by the name of this exercise.
                    pause += ejercicioName;
                    ttsManager.initQueue(pause);
                }
                Intent intent1 = new Intent(M13.this, P13.class);
                startActivity(intent1);
                // A transition of 0, 0 swaps exercises without an animation.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonRight = findViewById(R.id.right);

        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    // Moving forward announces the next exercise name, the same cue
                    // onCountdownFinish speaks.
                    pause += ejercicioNext;
                    ttsManager.initQueue(pause);
                }
                Intent intent1 = new Intent(M13.this, P14.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //code to show Dialog
                new DialogCerrarRutina(M13.this);

                gifImageView.stopAnimation();
                // Pausing lets the routine continue from the same point if the dialog is
                // dismissed.
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                String app_url= "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, app_url);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
		
        //Progressbar
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar empty from the opposite side as the value falls.
        progressBar.setRotation(180);

        //Timer
        textView = findViewById(R.id.timer);

        // The TTS manager is set up before the first click handler can run, since those handlers
        // call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds becomes 40000 ms, the starting value that onTick divides by 400 for the
        // progress.
        long millisInFuture = duration * 1000;
        // This first timer starts as soon as the screen is created, so the exercise begins without
        // pressing continue.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    textView.setText(String.valueOf(l / 1000));

                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = l;
                }
            }

            public void onFinish() {

                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Defined in res/values/strings.xml
        mInterstitialAd.setAdUnitId(
                getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // When an interstitial is closed, a new one is requested so the next exit has an ad ready
        // to show.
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
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later stop and start cycle decides afresh
        // whether to resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reusing the continue button restarts the timer from timeRemaining and replays the
            // voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The auto-resume mark is set only if the countdown was running, so a screen the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here instead of waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        //code to show Dialog
        new DialogCerrarRutina(M13.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a close-routine dialog: one button finishes the whole task and returns to
     * the training plan, the other two only dismiss it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // finishAffinity closes this and the activities below it before the plan
                    // screen is started again.
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno12.class);
                    startActivity(intent);

                    // No interstitial for premium users
                    boolean result = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    // As with the banner, only the monthly flag matters; a subscriber sees no
                    // interstitial.
                    if (result) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marking the screen canceled makes any remaining tick stop the timer.
                    isCanceled = true;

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

    /**
     * Runs when the countdown reaches its end: it empties the bar, plays the enabled sounds and
     * moves on to P14.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        //Play sounds
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            pause += ejercicioNext;
            ttsManager.initQueue(pause);
        }

        // Reaching zero moves on to the same P14 screen as the right arrow.
        Intent intent = new Intent(this, P14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The same test device id is used for banner and interstitial requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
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

        // The banner may not be set up for subscribers, so its lifecycle calls are guarded.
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
     * Called once from onCreate and again each time an interstitial is closed, so one is usually
     * loaded before show is called.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
