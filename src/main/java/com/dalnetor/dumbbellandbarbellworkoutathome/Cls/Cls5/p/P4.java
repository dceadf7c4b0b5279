/*
 * Runs one timed exercise screen of a class routine: it shows an exercise title and looping
 * animation, counts down 25 seconds on a text label and progress bar, then whistles, speaks the
 * exercise name and jumps to M4. The shared flags isPaused and isCanceled are the only way the
 * countdown stops: every handler that leaves or interrupts the screen sets them, and each running
 * timer cancels itself on its next tick when it sees either one. timeRemaining carries the last
 * shown time from a stopped timer to the one the resume button builds, and onStop and onStart use
 * resumeOnStart to pause and restart across the screen going out of view. Ads are loaded unless
 * the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.Cl5Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.DialogInfoClases5NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    ImageView ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15,ejer8;

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private int duration;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * Pause request read by the timers; the timer stops itself on its next tick, within about 100
     * ms, rather than when the flag is set.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so that neither a running timer nor onStop keeps the
     * countdown alive.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; a cancelled tick does not update it, so it
     * holds the last value shown.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, telling onStart to restart it.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicio0Name;

    /**
     * Subscription flags live in this private file (mode 0), apart from the default preferences
     * that hold the sound and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a flag that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously; its success result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name is spoken when going back to M3, ejercicioName when moving on to M4 or
        // when the countdown ends.
        ejercicio0Name = getResources().getString(R.string.z64);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        // Hides the seven indicators ejer9 to ejer15.
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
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

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read the exception is swallowed, so the screen still runs with an
        // empty animation view.
        try {

            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView Ejercicios2 = (ImageView) findViewById(R.id.ejer4);
        Ejercicios2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with the red color.
        Ejercicios2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clase_img = findViewById(R.id.image);
        clase_img.setImageResource(R.drawable.clases_05);

        // Final copies let the click listener below capture the values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        // Stops the animation and pauses before opening the detail screen; because isPaused is
        // already true when onStop runs, the countdown is not auto-resumed on return and the user
        // must press continue.
        LinearLayout infoButton = findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent infoIntent = new Intent(P4.this, DetailActCls.class);
                infoIntent.putExtra("titulo", title);
                infoIntent.putExtra("desc", desc);
                infoIntent.putExtra("gif", gifName);
                infoIntent.putExtra("video", videoId);
                startActivity(infoIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Whether the banner is hidden depends only on the monthly flag; the nested checks set the
        // same GONE state again. Any other case loads the banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Sound ("pito") and voice ("voz") preferences are read here, and both default to on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P4.this);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        //Timer countdown que inicia el ejercicio
        duration = Integer.parseInt("25");

        // Flips the bar by half a turn so the shrinking progress is drawn from the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 25 seconds becomes 25000 ms, the start value for the first timer.
        long duracion = duration*1000;

        ImageView click7 = (ImageView) findViewById(R.id.buttonInfoClases);
        click7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5NoEquip(P4.this);
            }
        });

        // Ticks every 100 ms; the timer is started at once and kept in countDownTimer so the
        // resume button and onStop can cancel it.
        countDownTimer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling inside the tick is how a pause or exit stops this timer.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Display the remaining time to textView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Percent of the full run left: millis / (25 * 10), so 25000 gives 100 and
                    // 12500 gives 50. The label shows whole seconds, so 12499 ms shows 12.
                    int percentage = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                //Beep final
                boolean soundPref = sharedPref.getBoolean("pito",true);
                // The whistle is played, and the name queued for speech, before the next screen
                // starts.
                if (soundPref){
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Voz siguiente ejercicio
                boolean vozPref = sharedPref.getBoolean("voz",true);
                if (vozPref){
                    String descansoTxt = ejercicioName;
                    ttsManager.initQueue(descansoTxt);
                }
                progressBar.setProgress(0);

                Intent Intent = new Intent(P4.this, M4.class);
                startActivity(Intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so M4 is
                // left on its own.
                finishAffinity();
            }
        }.start();

        ImageView click8 = (ImageView) findViewById(R.id.buttonClose);
        click8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Restarts the countdown from timeRemaining, speaking the continue text first if voice is
        // on.
        ImageView Reanudar = (ImageView) findViewById(R.id.continuar);
        Reanudar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                //Voz continuar
               boolean vozPref = sharedPref.getBoolean("voz",true);
                if (vozPref){
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // resume the countdown from the remaining time
                long duracion = timeRemaining;
                // Cancels any older timer so that two timers never tick at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duracion, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Display the remaining time to textView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the full 25-second duration as the base so the bar keeps its
                            // scale: resuming at 10000 ms shows 40.
                            int percentage = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        //Voz siguiente ejercicio
                        boolean soundPref = sharedPref.getBoolean("pito",true);
                        if (soundPref){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz",true)){
                            String descansoTxt = ejercicioName;
                            ttsManager.initQueue(descansoTxt);
                        }

                        progressBar.setProgress(0);

                        Intent Intent = new Intent(P4.this, M4.class);
                        startActivity(Intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView Pausar = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag and stops the animation; the running timer notices it on its next
        // tick and leaves timeRemaining as it was.
        Pausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                //Voz pause
                boolean vozPref = sharedPref.getBoolean("voz",true);
                if (vozPref){
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        // Both flags stop the timer and keep onStop from scheduling a resume; only this activity
        // is finished, unlike onFinish.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //Voz ejercicio anterior
                boolean vozPref = sharedPref.getBoolean("voz",true);
                if (vozPref){
                    String descansoTxt = ejercicio0Name;
                    ttsManager.initQueue(descansoTxt);
                }
                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Skips ahead to M4 with the same exit steps as going back, speaking ejercicioName.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //Voz ejercicio siguiente
                boolean vozPref = sharedPref.getBoolean("voz",true);
                if (vozPref){
                    String descansoTxt = ejercicioName;
                    ttsManager.initQueue(descansoTxt);
                }
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The listener requests a fresh interstitial whenever one closes, so the exit dialog has a
        // new ad for its next show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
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
        // Cleared before the click so the resume happens once; the click runs the resume button's
        // handler, which rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a countdown that is still running; one that is already paused or cancelled
        // stays as it was, so it does not restart on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog and pauses instead of leaving directly.
        new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Marks DEVICE_ID as a test device in every request.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The constructor builds and shows the dialog itself; the created object is not kept. The
     * caller pauses the countdown, and neither dismiss button resumes it, so the user must press
     * continue.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrarDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaves for Cl5Act, showing the interstitial unless the monthly flag is set.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Cl5Act.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set before finish so that onStop does not schedule a resume for the closing
                    // screen.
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
    /**
     * Loads the banner with the same test-device request; both listener callbacks do nothing.
     */
    private void setUpBottomBanner() {//banner test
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
        // mBottomBanner is set in onCreate even when hidden, so it still receives resume, pause
        // and destroy calls.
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
}
