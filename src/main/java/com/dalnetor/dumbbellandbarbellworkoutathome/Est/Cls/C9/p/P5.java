/*
 * Runs one timed exercise screen of a workout routine. It shows the exercise title and a GIF read
 * from assets, speaks cues through TTSManager, and counts down 30 seconds on a progress bar and
 * timer text before moving on to the M5 activity. The countdown is steered by two shared flags,
 * isPaused and isCanceled, which every tick checks. Setting either flag makes the running timer
 * cancel itself on its next tick, while timeRemaining keeps the last ticked value so the continue
 * button can build a fresh timer from it. onStop and onStart pair up through resumeOnStart to
 * pause and resume when the screen is left, and a bottom banner ad is shown unless a stored
 * subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.C9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {
    /**
     * Name of the preference file that holds the subscription flags; it is separate from the
     * default preferences read into sharedPref for the sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set; the continue
     * handler starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes only in that case
     * and not after a user pause.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    /**
     * ejercicio0Name is spoken when going back with the left button; ejercicioName is the title
     * and is spoken when the timer ends or the right button is used.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    // AdMob
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    // Pref
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; going through the application context reaches the same
        // file from any caller.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    // Get Settings Subscribe Item Preference Value
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a user with no stored purchase gets the ad banner.
        return getPreferenceObject().getBoolean(key, false);
    }
    // Save Settings Subscribe Item Preference Value
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ejercicio0Name = getResources().getString(R.string.est_64);
        ejercicioName = getResources().getString(R.string.est_61);
        ejercicioDesc = getResources().getString(R.string.Desc_est_61);
        ejercicioGif = "est_61.gif";
        ejercicioVideo = "R4repvKqAmw";
        //EJERCICIOS
        //Ejercicio 5
        ejer8 = (ImageView)findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView)findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView)findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        //Ejercicio
        TextView nameEjer = (TextView)findViewById(R.id.titulo);
        nameEjer.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory from assets; if the asset is missing or unreadable the
        // IOException is swallowed and the view is left without an image.
        try {
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex){
            //el gif no existe o no es posible leerlo
        }
        ImageView ejer=(ImageView)findViewById(R.id.ejer5);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image=(ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_09);
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Final local copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the details screen stops the GIF and pauses the countdown; because
                // isPaused is already set, onStop will not mark a resume, so the user taps
                // continue on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent DetailActClsIntent = new Intent(P5.this, DetailActCls.class);
                DetailActClsIntent.putExtra("titulo", title);
                DetailActClsIntent.putExtra("desc", desc);
                DetailActClsIntent.putExtra("gif", gif);
                DetailActClsIntent.putExtra("video", video);
                startActivity(DetailActClsIntent);
            }
        });
        //AdMob

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // hide ads if the user has purchased the monthly, 6 months or yearly subscription
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            // Setup bottom Ad Banner
            setUpBottomBanner();
        }
        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // Obtenemos una referencia a las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration in seconds
        duration = Integer.parseInt("30");
        // Get the ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so its fill is drawn from the opposite side.
        progressBar.setRotation(180);
        // Get the TextView
        textView = findViewById(R.id.timer);
        // Start the timer
        ttsManager = new TTSManager();
        // Initialized before the timer starts so its callbacks can queue speech.
        ttsManager.init(this);
        // duration * 1000 is computed in int, 30 * 1000 = 30000, and then widened to long.
        long durationInMillis = duration * 1000;
        // Ticks every 100 ms.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the TextView to display the seconds left
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Calculate the progress percentage and set it on the ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Dividing by duration * 10 maps the remaining time to 100 down to 0: at 30000
                    // ms it gives 30000 / 300 = 100, at 15000 ms it gives 50; the text uses
                    // integer division, so 29999 ms shows 29.
                    progressBar.setProgress(progress);
                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // The pause, close, info, share and navigation handlers only set flags; the
                    // timer stops itself here on the first tick that sees one, leaving
                    // timeRemaining at the previous tick's value.
                    cancel();
                }
            }
            public void onFinish() {
                // Timer finished
                // Start the next Activity here
                //Sonido
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Voz
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent nextIntent = new Intent(P5.this, M5.class);
                startActivity(nextIntent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity along with the activities beneath it in the
                // task that share its affinity, unlike the left and right buttons, which close
                // only this one.
                finishAffinity();
            }
        }.start();
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built and shown by its constructor; the countdown stays paused
                // while it is open.
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Share
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown first, so the user resumes with continue after
                // returning.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        // Continuar
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Voz
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: paused with 12400 ms left, the new timer runs 12400 ms and its progress
                // still divides by duration * 10 = 300, so the bar continues from 41 downward
                // instead of restarting at 100.
                long durationInMillis = timeRemaining;
                // The previous timer is canceled first so it stops ticking once it is replaced,
                // including when onStart triggers this handler.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same callbacks as the first timer; a change to one must be made in the other as
                // well.
                countDownTimer = new CountDownTimer(durationInMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the TextView to display the seconds left
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Calculate the progress percentage and set it on the ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // Timer finished
                        // Start the next Activity here
                        //Voz
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz",true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent nextIntent = new Intent(P5.this, M5.class);
                        startActivity(nextIntent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        // Pausa
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer notices it and cancels itself
                // within about 100 ms.
                isPaused = true;
                //Voz
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        // Left
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer on its next tick and keeps onStop from
                // marking a resume while this activity is being replaced.
                isPaused = true;
                isCanceled = true;
                //Voz
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent nextIntent = new Intent(P5.this, M4.class);
                startActivity(nextIntent);
                overridePendingTransition(0,0);
                finish();
            }
        });
        // Right
        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the left button but moves forward to M5 and speaks the current exercise
                // name.
                isPaused = true;
                isCanceled = true;
                //Voz
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent nextIntent = new Intent(P5.this, M5.class);
                startActivity(nextIntent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one right after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler, which rebuilds the timer from
            // timeRemaining and also speaks the resume cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is paused and marked for resume; after a user pause or a navigation
        // that canceled it, nothing is scheduled.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Canceled directly because no further tick may arrive to cancel it while the activity
            // is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed(){
        // Back does not leave the screen; it pauses and asks through the dialog instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //Dialog Cerrar Rutina
    private class DialogCerrarRutina {
        /**
         * The dialog lives only through the listeners registered here; the DialogCerrarRutina
         * object itself is not kept.
         */
        private  DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own drawing show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing the dialog, like continue or a cancel by back or outside tap, leaves the
            // countdown paused until the continue image on the screen is tapped.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so onStop does not mark a resume, then
                    // C9Act is started in place of this screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C9Act.class));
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
    // Setup AdMob Bottom Banner
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device; both listener callbacks below are
        // empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {

            }

            @Override
            public void onAdClosed()
            {
            }
        });
    }
    // Resume AdMob Banner Ads
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the banner; when the banner was hidden for
            // subscribers it was never loaded, but the call still runs.
            mBottomBanner.resume();
        }
    }
    // Pause AdMob Banner Ads
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Pausing the banner stops its ad refresh while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }
    // Destroy AdMob Banner Ads
    @Override
    public void onDestroy() {

        super.onDestroy();

        if (mBottomBanner != null) {
            // Releases the banner's resources once the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
