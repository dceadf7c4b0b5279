/*
 * Runs one timed exercise screen. It shows an exercise GIF read from the app's assets and counts
 * down 20 seconds, updating a seconds label and a progress bar every 100 ms. When the count ends
 * it optionally whistles and speaks the next exercise, then replaces itself with P15. Pause, the
 * arrows, the close dialog, the info screen and share only set the isPaused and isCanceled flags,
 * which the running timer checks on each tick. Play builds a new timer from timeRemaining. onStop
 * and onStart use resumeOnStart to pause a running count and restart it. Ads load only when no
 * monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.Clase6Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.DialogInfoClases6Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in whole seconds. It is set once in onCreate and used both for the
     * starting milliseconds and as the progress divisor.
     */
    private int duration;

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;

    /**
     * Passed to addTestDevice on every banner and interstitial request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Name of the private preferences file holding subscription flags. Exercise settings such as
     * voice and whistle live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the subscription store in mode 0, which is MODE_PRIVATE, through the application
     * context, so the store does not depend on this activity instance.
     */
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return   pref.edit();
    }

    /**
     * Reads a subscription flag. A missing key counts as not subscribed, so a fresh install sees
     * false and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey)
    {
        SharedPreferences pref = getPreferenceObject();

        return   pref.getBoolean(itemKey, false);
    }

    /**
     * Writes the flag under itemKey with commit, which saves synchronously before returning, so a
     * read straight afterwards sees the new value.
     */
    public void saveSubscribeItemValueToPref(String itemKey, boolean defaultValue)
    {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemKey, defaultValue);
        editor.commit();
    }

    /**
     * isPaused stops the timer at its next tick and can be undone by Play. isCanceled is set when
     * the screen is leaving.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while the count was active. Play restarts from
     * this value, so it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was running, so onStart restarts it. A count the user had
     * already paused stays paused after the app returns.
     */
    private boolean resumeOnStart = false;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is locked to portrait, so rotation never recreates the activity and restarts
        // the countdown.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno3(M7.this);
            }
        });

        // The exercise's name, description, asset file and video id are fixed here. ejercicioNext
        // names the exercise that P15 shows, for the spoken cue.
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        // Imagen
        ImageView itemImage = findViewById(R.id.image);
        itemImage.setImageResource(R.drawable.clases_06);

        // Titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory and handed to the view. If the asset can't be read,
        // the exception is dropped and the screen runs without an animation.
        InputStream input = null;
        try {
            input = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(input);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        // Final copies let the anonymous click listener below send these values as extras to
        // DetailActCls.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        final ImageView ejercicio7 = findViewById(R.id.ejer7);
        ejercicio7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        //We are initialize shared preferences in our activity onCreate().
        sharedPref =  PreferenceManager.getDefaultSharedPreferences(this);
        // Gives duration the value 20, so millisInFuture below is 20000 and the progress divisor
        // is 200.
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The result turns on the monthly flag alone. When it is true the banner is hidden. When
        // it is false, setUpBottomBanner loads an ad into the banner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                    gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Restarts from the last recorded tick. For example, a pause at 12400 ms starts a
                // new timer of 12400 ms, so the label reads 12 at once.
                long duration1 = timeRemaining;

                // Any previous timer is cancelled first, so two timers can't both write the label
                // or both call onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration1, 100) {

                    public void onTick(long millisUntilFinished) {


                        // Pause, the arrows, the close dialog and the info screens only set these
                        // flags, and the timer cancels itself on its next tick, within about
                        // 100 ms.
                        if (!isPaused && !isCanceled) {

                            textView.setText("" + millisUntilFinished / 1000);

                            // Scales the remaining milliseconds to the bar. With duration 20 the
                            // divisor is 200, so 20000 ms gives 100, 10000 gives 50 and 150 gives
                            // 0. The bar is rotated 180 degrees, so it drains in the opposite
                            // direction.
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

                // Voz
                if (sharedPref.getBoolean("voz", true)) {

                    String utterText = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(utterText);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Pausing only sets the flag. The timer cancels itself on its next tick, and
                // timeRemaining keeps the last value for Play.
                gifImageView.stopAnimation();

                // Voz
                if (sharedPref.getBoolean("voz", true)) {

                    String utterText = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(utterText);

                }
                isPaused = true;
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                        // Both flags are set before leaving, so the running timer cancels itself
                        // and can't later fire onCountdownFinish and open P15.
                        isPaused = true;
                        isCanceled = true;

                        // Voz
                        if (sharedPref.getBoolean("voz", true)) {

                            String utterText = getResources().getString(R.string.pausa) + ejercicioName;

                            ttsManager.initQueue(utterText);

                        }
                        // Goes back to P7 with no transition animation, and finish removes this
                        // screen from the back stack.
                        Intent intent = new Intent(M7.this, P7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                        isPaused = true;
                        isCanceled = true;

                        // Voz
                        if (sharedPref.getBoolean("voz", true)) {

                            String utterText = getResources().getString(R.string.pausa) + ejercicioNext;

                            ttsManager.initQueue(utterText);

                        }
                        // Skips straight to P15, the same screen onCountdownFinish opens, without
                        // waiting for the count.
                        Intent intent = new Intent(M7.this, P15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
            }
        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                        // The dialog only pauses the count. Its close and continue buttons just
                        // dismiss it, so the user must press Play to go on.
                        new DialogCerrarRutina(M7.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        //Initialize progressBar
        progressBar = findViewById(R.id.progressBar);

        //Use rotation method to change the orientation.
        progressBar.setRotation(180);

        //Initialize TextView
        textView = findViewById(R.id.timer);

        //Initialize TTS
        ttsManager = new TTSManager();
        // ttsManager is created after the listeners are set, but before any click can reach them,
        // because that happens only once onCreate returns.
        ttsManager.init(this);

        //in milliseconds
        long millisInFuture = duration * 1000;

                // The first timer starts only after textView and progressBar are found above,
                // because its onTick writes to both.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {


                        if (!isPaused && !isCanceled) {

                            textView.setText("" + millisUntilFinished / 1000);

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

        // The interstitial is created for every user, but it is shown only from the exit dialog
        // when the monthly flag is false.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Defined in res/values/strings.xml
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Requests a fresh ad each time one is closed, so another is loading for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart also runs right after onCreate. The GIF restarts on every return, even if the
        // count stays paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking Play here reuses its listener, which rebuilds the timer from timeRemaining
            // and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is actually running is marked for resuming. The timer is cancelled
        // directly instead of waiting for a tick, because the activity is no longer visible.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {


            // Back does not leave the screen. It opens the same exit dialog as the close button
            // and pauses the count.
            new DialogCerrarRutina(M7.this);
            gifImageView.stopAnimation();
            isPaused = true;

    }

    /**
     * Runs from the timer's onFinish. The whistle and voice settings each default to on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        //Used to play a sound
        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());

        }

        // Voz

        if (sharedPref.getBoolean("voz", true)) {

            String utterText = getResources().getString(R.string.pausa) + ejercicioNext;

            ttsManager.initQueue(utterText);

        }
        // Moves to P15 with no animation and finishes this screen, so Back from P15 won't return
        // to a completed count.
        startActivity(new Intent(this, P15.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds a request marked with DEVICE_ID and loads it into the bottom banner. The listener
     * callbacks are left empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequestBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestBanner);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's lifecycle follows the activity. The null checks cover a call made before
        // onCreate has found the view.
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
     * Shared by onCreate and the close listener, so the same DEVICE_ID request is used each time.
     */
    private void requestNewInterstitial() {
        AdRequest adRequestInter = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequestInter);
    }

    /**
     * Builds and shows a borderless exit dialog as soon as it is constructed. Callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed by Back or an outside tap, which leaves
            // the count paused like the close button does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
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

                    // Closes every activity in this task, then starts the workout's overview
                    // screen as a new entry.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno3.class));

                    // The interstitial shows only when the monthly flag is false. The nested
                    // checks only read values and change nothing.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    // Marks the count as canceled so any timer still pending stops at its next
                    // tick.
                    isCanceled = true;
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
}
