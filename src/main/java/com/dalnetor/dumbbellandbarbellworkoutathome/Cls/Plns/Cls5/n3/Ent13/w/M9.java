/*
 * Runs one timed exercise screen of a workout: it shows the exercise name and an animated GIF from
 * assets, counts down 40 seconds with a progress bar and spoken cues, then opens the next screen.
 * The countdown is driven by CountDownTimer instances that read the shared flags isPaused and
 * isCanceled on every tick. Pausing only sets a flag, so the running timer cancels itself on its
 * next tick. The play button then builds a fresh timer from timeRemaining, the value stored by the
 * last tick that ran. Leaving by the arrows, by the countdown end or by the close dialog starts
 * another activity and finishes this one.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.C5N3E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.DialogInfoClases5Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity  {
    /**
     * Name of the private preference file (mode 0) that holds the subscription flags. Voice and
     * whistle settings live in the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a user with no stored purchase counts as not
     * subscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before this call returns.
     */
    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeItem, value).commit();
    }
    //AD
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused and isCanceled are read by every timer tick; either one being true makes the tick
     * cancel its timer instead of updating the display.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioNext,ejercicioVideo;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the play button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a countdown was running, so that onStart can resume it by clicking the
     * play button.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; the progress percentage divides by duration * 10, which assumes
     * this length.
     */
    private int duration;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView infoR = (ImageView) findViewById(R.id.buttonInfoClases);
        infoR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused halts the running countdown at its next
                // tick while the info dialog is open; the user resumes with the play button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno13(M9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z89);
        ejercicioDesc = getResources().getString(R.string.Desc_z89);
        ejercicioGif = "z89.gif";
        ejercicioVideo = "io7QFa_4zgk";
        ejercicioNext = getResources().getString(R.string.z55);

        //*****ICONO HERRAMIENTAS**/
        ejer11=(ImageView)findViewById(R.id.ejer11);
        ejer12=(ImageView)findViewById(R.id.ejer12);
        ejer13=(ImageView)findViewById(R.id.ejer13);
        ejer14=(ImageView)findViewById(R.id.ejer14);
        ejer15=(ImageView)findViewById(R.id.ejer15);
        // Only tool icons 9 and up to 10 stay visible for this exercise; 11 to 15 are removed from
        // the layout.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        ImageView bg5=(ImageView)findViewById(R.id.image);
        bg5.setImageResource(R.drawable.clases_05);

        TextView titu = (TextView) findViewById(R.id.titulo);
        titu.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory before it is handed to the view. If opening or
        // reading fails, the IOException is dropped, the view shows no frames and onCreate carries
        // on.
        try {
            // Get GIF file from assets folder
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        //info
        final String titu2 = ejercicioName;
        final String des2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        //*****ICONO HERRAMIENTAS**/
        ejer9=(ImageView)findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the title, description, GIF asset name and video id
                // under the keys "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", titu2);
                intent.putExtra("desc", des2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        //Preference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        int dur = 40;
        // Round-trips 40 through a String, leaving duration at 40 seconds.
        duration = Integer.parseInt(String.valueOf(dur));
        //Ad Bottom
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden whatever the
        // biyearly and yearly flags hold, and when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
//BUTTONS
        final ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing both flags lets the new timer's ticks update the screen again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last tick's remaining time. The old timer is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer, but it starts from timeRemaining with a 100
                // ms interval. With 12,300 ms left, the label shows 12 and the bar shows 12300 /
                // 400 = 30.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Spoken cues default to on when the "voz" setting was never stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String text_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text_weiter);
                }
            }
        });
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text_pause);
                }
                // The flag makes the running timer cancel itself on its next tick, leaving
                // timeRemaining at its last value.
                isPaused = true;
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags before finish() makes any tick that still arrives cancel the
                // timer, so it never reaches onCountdownFinish after this screen is left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text_pause = getResources().getString(R.string.pausa);
                    String ex_name = ejercicioName;
                    // The spoken cue joins the pause text with the current exercise name, and the
                    // app then moves to the P9 screen.
                    ttsManager.initQueue(text_pause + ex_name);
                }
                Intent nextActivity = new Intent(M9.this, P9.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same exit path as the countdown end, apart from the whistle and the progress
                // reset.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text_pause = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(text_pause + next);
                }
                Intent nextActivity = new Intent(M9.this, P15.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the dialog pauses the countdown; closing it without leaving does not
                // restart the countdown, so the user must press play.
                new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a fixed store link as plain text through the system chooser, after pausing
                // the exercise.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Time
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn turned half a circle.
        progressBar.setRotation(180);
        // Get timer text view
        textView = (TextView) findViewById(R.id.timer);
        // Created before any button can be clicked, so the play, pause and arrow handlers always
        // find ttsManager set.
        ttsManager = new TTSManager();
        ttsManager.init(M9.this);

        // 40 seconds gives 40,000 ms. The timer ticks every 100 ms, and the bar value millis / 400
        // runs from 100 down to 0. At 20,000 ms the label shows 20 and the bar 50.
        final long time_value = duration*1000;
        countDownTimer = new CountDownTimer(time_value, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);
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
        // textView and progressBar are assigned above, so the first tick can use them.
        countDownTimer.start();

        //AD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String Adunit = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(Adunit);
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //Load the new ad when ad closed
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the play button's handler, so it rebuilds the timer from
            // timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for resume; one the user paused before
        // leaving stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses the countdown and asks through the close
        // dialog.
        new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of whichever timer is running. It plays the whistle if "pito" is on,
     * speaks the next exercise name if "voz" is on, then replaces this screen with P15 and
     * finishes it.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text_pause = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(text_pause + next);
        }
        Intent nextActivity = new Intent(M9.this, P15.class);
        startActivity(nextActivity);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Its constructor builds and shows the dialog at once; callers keep no reference to the
     * object.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog, which works like the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The routine screen is started before the interstitial is shown. isCanceled
                    // then stops any tick that is still due before this activity finishes.
                    Intent intent = new Intent(M9.this.getApplicationContext(), C5N3E13.class);
                    startActivity(intent);
                    // As with the banner, only the monthly flag matters: when it is false the
                    // interstitial is shown, and when it is true nothing is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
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
        }
    }

    /**
     * Builds a request that registers the DEVICE_ID value as a test device, then loads the banner;
     * both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Add a test device to show test ads.
        // Request for ads.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            // implement AdListener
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
        // The banner is told about each resume, pause and destroy of this activity.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Every interstitial request registers DEVICE_ID as a test device, the same as the banner
     * request.
     */
    private void requestNewInterstitial() {
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(request);
    }

}
