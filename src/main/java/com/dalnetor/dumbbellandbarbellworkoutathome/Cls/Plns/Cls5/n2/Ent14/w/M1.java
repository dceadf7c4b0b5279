/*
 * One timed exercise screen: it shows the exercise title, a looping GIF read from assets and a
 * countdown of duration seconds that updates a text label and a progress bar every 100 ms. When
 * the countdown ends it can play a whistle and speak the next exercise's name, then opens P2 and
 * finishes. Pausing works through the shared isPaused and isCanceled flags, which each tick checks
 * before cancelling itself. Resuming builds a new timer from timeRemaining, the last remaining
 * time a tick stored. Boolean flags in the MyPrfDB preference file decide whether the bottom
 * banner loads and whether the interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.C5N2E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.DialogInfoClases5Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {
    /**
     * Default shared preferences, which hold the "voz" (speech) and "pito" (whistle) switches.
     * Both are read with a default of true, so they are on until stored as false.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the countdown in seconds. It is also the divisor that scales remaining
     * milliseconds to the progress value.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * Set by every control that stops the exercise. A running timer sees it only on its next tick,
     * so it stops up to 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set by the left arrow, the skip button and the exit path. Only the continue button clears it
     * again.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last tick that ran. The continue button uses it as the
     * length of the replacement timer, so the exercise picks up where it stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart knows to restart it on its own.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Opens MyPrfDB with mode 0, which is Context.MODE_PRIVATE. This file is separate from the
     * default preferences in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any key that was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String ITEM_KEY) {
        return getPreferenceObject().getBoolean(ITEM_KEY, false);
    }
    public void saveSubscribeItemValueToPref(String ITEM_KEY, boolean value) {
        // commit() writes to storage synchronously and returns only after the write.
        getPreferenceEditObject().putBoolean(ITEM_KEY, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView informacion = (ImageView) findViewById(R.id.buttonInfoClases);
        // Perform action on click
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The GIF stops here, but the countdown stops only on its next tick, once isPaused
                // is seen.
                new DialogInfoClases5Nivel2Entreno14(M1.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // Asset file name, opened by getAssets().open further down and also passed to the detail
        // screen.
        ejercicioGif = "z78.gif";
        // Video id handed to DetailActCls under the "video" extra.
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z39);
        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //region Gif Animation
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into a byte array. If opening or reading fails, the catch
            // leaves the view empty with no message, and later start and stop calls still run
            // against it.
            InputStream stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException exception) {
        }
        //endregion

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer1 = (ImageView) findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        // Tapping the info area pauses the exercise and opens DetailActCls with the title,
        // description, GIF name and video id as extras.
        LinearLayout linear = (LinearLayout)findViewById(R.id.info);
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M1.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duración del ejercicio en segundos
        duration = Integer.parseInt("35");

        // BANNER AD VIEW
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides between hiding and loading the banner. The nested biyearly
        // and yearly checks set the same GONE value, and a user without the monthly flag gets the
        // banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Perform action on click
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reads timeRemaining as the last tick left it. For example, a pause at 12,300 ms
                // restarts a 12,300 ms timer.
                long millisInFuture = timeRemaining;
                // Cancels any earlier timer, so pressing continue while one is running does not
                // leave two timers driving the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Comprueba si está pausado el temporizador
                        if (isPaused || isCanceled) {
                            cancel(); // Detiene el temporizador
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales remaining time to a value from 100 down to 0. With duration
                            // 35 the divisor is 350, so 35,000 ms gives 100 and 17,500 ms gives
                            // 50.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Speaks the "continue" string only when voice is enabled. The same click is also
                // triggered by onStart after an automatic pause.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        // Perform action on click
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Speech plays right away, while the timer goes on until its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // El temporizador se detiene en su siguiente tick
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);

        // Perform action on click
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and sets isCanceled as well as isPaused. Dismissing the
                // dialog does not restart the timer; the user has to tap continue.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);

        // Perform action on click
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the running timer on its next tick, announces the next exercise and opens
                // P2 with no transition. This activity is not finished here.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String text = ejercicioNext;
                    ttsManager.initQueue(pausa + text);
                }
                Intent i = new Intent(M1.this, P2.class);
                startActivity(i);
                overridePendingTransition(0,0);
            }
        });

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        // Perform action on click
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the left arrow, closing sets only isPaused, so onStop will not treat the
                // timer as running.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        // Perform action on click
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty from the opposite end as the progress
        // value falls toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners are attached. This is fine because clicks are only delivered
        // once onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 seconds becomes 35,000 ms. The initial timer starts at once, so the exercise runs as
        // soon as the screen opens.
        final long millisInFuture = duration*1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // Comprueba si está pausado el temporizador
                if (isPaused || isCanceled) {
                    cancel(); // Detiene el temporizador
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        //Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a fresh ad whenever an interstitial closes, so the next exit can show a new one.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load of the interstitial, so one may be ready by the time the user exits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the exercise is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button's click, which clears both flags and rebuilds the timer
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for automatic resume. A pause the user chose stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, so nothing updates while the
            // screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Exit confirmation dialog with a transparent, untitled window. Its close and continue buttons
     * only dismiss it, and its exit button leaves the routine.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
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
                    // Returns to C5N2E14. The interstitial is shown only when the monthly flag is
                    // false, and the nested biyearly and yearly reads do not change the result.
                    startActivity(new Intent(getApplicationContext(),C5N2E14.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // This is set after C5N2E14 is started, so this screen's timer cancels itself
                    // on its next tick. This activity is then finished.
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
     * Back does not leave right away: it opens the exit dialog and pauses, the same as the close
     * button.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of either timer.
     */
    private void onCountdownFinish() {
        // The last tick can leave a small value on the bar, so it is set to 0 explicitly.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String text = ejercicioNext;
            // Speaks the "pausa" string joined directly to the next exercise's name.
            ttsManager.initQueue(pausa + text);
        }

        startActivity(new Intent(M1.this, P2.class));
        overridePendingTransition(0, 0);
        // Finishing removes this screen from the back stack, so back on P2 does not return here.
        finish();
    }
    /**
     * Builds a request that includes DEVICE_ID as a test device and loads it into the banner. The
     * listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // The banner field comes from findViewById in onCreate, and the null check covers a layout
        // where it is not found. The same check guards the pause and destroy calls below.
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

    //Interstitial
    private void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
