/*
 * Runs one timed step in a workout sequence. It shows the exercise's gif and title, counts down 40
 * seconds on a text label and a reversed progress bar, then plays a whistle and/or speaks,
 * depending on the "pito" and "voz" preferences, before moving to M10. Pausing works through the
 * shared flags isPaused and isCanceled: handlers set them, and the timer's own onTick cancels
 * itself at the next tick. Meanwhile timeRemaining keeps the last value so the continuar handler
 * can build a fresh timer from it, and onStop and onStart reuse that same pause and resume path.
 * The left and right icons jump to M9 and M10, and the close dialog opens Clase6Nivel1Entreno22;
 * ads appear unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.Clase6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {

    /**
     * Name of the preference file that holds the subscription flags. It is separate from the
     * default preferences loaded into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice on every ad request, so that device receives test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE. Using the application context means the file is the same one
     * any other code reading PREF_FILE sees.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so with nothing stored the user counts as not subscribed and
     * gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String purchaseItemName) {

        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(purchaseItemName, false);
    }

    /**
     * commit() writes synchronously on the calling thread and returns whether it succeeded; that
     * result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemName, boolean value) {

        SharedPreferences.Editor editor = getPreferenceEditObject();

        editor.putBoolean(subscribeItemName, value).commit();

    }

    private TTSManager ttsManager = null;

    /**
     * These hold the current exercise's name, description, gif asset and video id, all set once in
     * onCreate. ejercicio0Name is the name spoken when the left icon goes back to M9.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the step in seconds. It also scales the progress formula, which keeps the bar's
     * range at 0 to 100 for any duration.
     */
    private int duration;
    private SharedPreferences sharedPref;

    /**
     * isPaused is set by pause-style actions, and isCanceled marks that this step is being left.
     * Either one makes the next onTick cancel the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * The last millisUntilFinished seen while running. It is the starting length for the timer
     * that continuar rebuilds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop, when it had to halt a running countdown. This lets onStart resume that
     * countdown without resuming one the user paused.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the gif and pauses the countdown while the info dialog is open. Dismissing
                // the dialog does not resume; the user must press continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno22(P10.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z70);

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView =  findViewById(R.id.gifImageView);

        try {

            // If the asset cannot be read, the gif stays empty and the rest of the screen is still
            // built.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView clases = findViewById(R.id.ejer10);
        clases.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red colour resource.
        clases.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // Copied into final locals because the anonymous listener below captures them. The extras
        // therefore carry the values fixed at onCreate time.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses first so the countdown stops while the detail screen is in front.
                isPaused = true;

                Intent intent = new Intent(P10.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner loads. When it is false,
        // setUpBottomBanner runs; when it is true, the banner is hidden whatever the biyearly and
        // yearly flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, which makes millisInFuture below 40000 ms, with a tick every 100 ms.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the falling progress value empties the bar from the other end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Pause handlers only set flags. The running timer notices them here and cancels
                // itself, so it stops at the next tick rather than at the press.
                if(!isPaused && !isCanceled) {

                    // Integer division truncates: 12999 ms left shows "12".
                    String time = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(time);

                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 gives 50
                    // and 399 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Updated only while running, so after a pause it holds the last displayed
                    // time, which continuar restarts from.
                    timeRemaining = millisUntilFinished;
                }
                else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both switches default to true, so the whistle and voice play unless false has
                // been stored.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    // Speaks ejercicioName, the same cue the right icon gives before it opens M10.
                    String readText = ejercicioName;
                    ttsManager.initQueue(readText) ;
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so going back from M10 does not return here.
                finishAffinity();
            }
        }
                .start();

        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit confirmation and pauses. Choosing continue there only dismisses
                // the dialog; the countdown stays paused until continuar is pressed.
                new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Sends the app's store link as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The resume phrase is spoken first. onStart also reaches this handler through
                // performClick, so a return from the background is announced too.
                if(sharedPref.getBoolean("voz", true)){
                    String readText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(readText) ;
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled= false;

                // Cancels any earlier timer so that, after repeated presses, only one timer drives
                // the label and the progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining, not from duration, while progress still divides by
                // duration * 10, so the bar continues where it stopped. For example, 18000 ms left
                // resumes at 45.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled) {
                            String time = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(time);

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                        else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String readText = ejercicioName;
                            ttsManager.initQueue(readText) ;
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }
                        .start();


            }
        });

        ImageView pausa = findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only sets the flag; onTick sees isPaused and cancels the timer.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)){
                    String readText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(readText) ;
                }
            }
        });

        ImageView left = findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sets both flags so the old countdown cancels at its next tick instead of
                // reaching onFinish and opening M10 after this screen has moved on.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String readText = ejercicio0Name;
                    ttsManager.initQueue(readText) ;
                }

                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish, unlike the timer's ending, so the activities below this one stay in
                // the task.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String readText = ejercicioName;
                    ttsManager.initQueue(readText) ;
                }

                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Same as the left icon, except it speaks this step's name and goes forward to
                // M10.
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Loads a new ad after each one closes, so a fresh interstitial is ready for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                requestNewInterstitial();
            }
        });

        // The first load, so an ad can be ready before the user first leaves through the exit
        // dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation and resumes a countdown that onStop paused. A timer the user
        // paused stays paused.
        gifImageView.startAnimation();
        // performClick runs the continuar handler, which rebuilds the timer from timeRemaining. On
        // first launch resumeOnStart is false, so nothing is clicked.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume. A user pause or a step being left keeps
        // resumeOnStart false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting for onTick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * An inner (non-static) class, so its listeners can call this activity's finishAffinity and
     * startActivity and set its flag fields. Constructing it shows the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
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
                    // Leaves the workout: closes this activity and those below it that share its
                    // affinity, then opens Clase6Nivel1Entreno22.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno22.class));

                    // As with the banner, only the monthly flag matters: the interstitial is shown
                    // when the flag is false and skipped when it is true.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the step as left so the countdown cancels at its next tick and never
                    // reaches onFinish or opens M10.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until continuar is
                    // pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {

        // The back key does not leave directly. It opens the same exit confirmation as the close
        // icon and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {

        // Each load builds a new request that includes the test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Called only from onCreate, when the monthly flag is false.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest;
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // An AdView needs resume, pause and destroy passed on from its host activity's lifecycle,
        // which these three overrides do.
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
