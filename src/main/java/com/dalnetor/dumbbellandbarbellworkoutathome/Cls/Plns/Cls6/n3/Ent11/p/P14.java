/*
 * Runs one timed exercise step of a workout: it shows the exercise name and looping GIF, counts 40
 * seconds down on a label and a progress bar, then opens the next step, M14. The countdown is a
 * CountDownTimer whose tick callback reads the shared flags isPaused and isCanceled. Pause, skip
 * and close set a flag, and the running timer cancels itself on its next tick while timeRemaining
 * keeps the last value, so play can start a fresh timer from there. onStop and onStart use
 * resumeOnStart to halt and restart a running countdown. Subscription flags decide whether ads
 * load, and the preferences "pito" and "voz" switch the whistle and spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.Clase6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.DialogInfoClases6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for one exercise, with previous (M13) and next (M14) neighbours and a return to
 * Clase6Nivel3Entreno11 when the workout is abandoned.
 */
public class P14 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;

    /**
     * Length of the step in whole seconds, set to 40 in onCreate. The tick callbacks also divide
     * by it to scale the progress bar.
     */
    private int duration;

    /**
     * Default app preferences, read for the "pito" (whistle) and "voz" (voice) switches. Each
     * switch counts as on when its key is absent.
     */
    private SharedPreferences sharedPref;

    /**
     * Name spoken when the user steps back to M13; ejercicioName is spoken when going forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Private preference file that holds one boolean per subscription id, separate from the
     * default preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to addTestDevice in every ad request built by this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An id that was never saved reads as false, so the user counts as unsubscribed by default.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeId) {
        return getPreferenceObject().getBoolean(subscribeId, false);
    }

    /**
     * commit() writes synchronously, and its success result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String subscribeId, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeId, value).commit();
    }


    private TTSManager ttsManager = null;

    /**
     * The two flags are the only way to stop a running countdown. isPaused means it can resume,
     * and isCanceled means the screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. The play button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the class info dialog pauses the countdown. Nothing here resumes it, so
                // the user must tap play afterwards.
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno11(P14.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z83);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        TextView txtTitle = (TextView) findViewById(R.id.titulo);
        txtTitle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try
        {
            // Loads the GIF from the app's assets. If the file can't be read, the exception is
            // swallowed and the view simply shows no animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex)
        {
        }

        ImageView imgEjer = (ImageView) findViewById(R.id.ejer14);
        imgEjer.setImageResource(R.drawable.ic_ejercicios);
        imgEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imgBack = (ImageView) findViewById(R.id.image);
        imgBack.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture them for the detail
        // screen extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout btnInfo = (LinearLayout) findViewById(R.id.info);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent myIntent = new Intent(P14.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden, and otherwise
        // an ad is requested for it.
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

        TextView txtPause = (TextView) findViewById(R.id.textPausa);
        txtPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String stringtiempo = "40";
        // Gives 40 seconds, so the first timer runs 40,000 ms with a tick every 100 ms.
        duration = Integer.parseInt(stringtiempo);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite side as the
        // progress value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long duracion = duration * 1000;

        countDownTimer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // A pause or cancel is only noticed here, up to 100 ms after the tap. The timer
                // then cancels itself, and timeRemaining keeps its last value.
                if( !isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Scales remaining time to 0–100. For example, with duration 40, 12,345 ms
                    // gives 12,345 / 400 = 30, while the label shows 12,345 / 1000 = 12.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // The whistle and the spoken name of the next exercise both play before the next
                // screen is opened.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent myIntent = new Intent(P14.this, M14.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this and every activity below it in the task, so M14
                // starts with nothing behind it.
                finishAffinity();
            }
        }.start();

        ImageView btnClose = (ImageView) findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, and the countdown is
                // paused while it is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the app's store listing address as plain text through the system chooser.
                // The countdown stays paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView btnPlay = (ImageView) findViewById(R.id.continuar);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces that the workout is continuing, then clears both flags before the new
                // timer starts so its first tick is not cancelled at once.
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsText);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume counting down from where the pause left off
                long duration = timeRemaining;

                // This is a new timer starting from the remaining time. Play is not guarded, but
                // any previous timer still running is cancelled first, so a second tap replaces it
                // instead of adding another.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Uses P14.this.duration because the local duration above holds the
                            // remaining milliseconds. The bar still scales against the full 40
                            // seconds, so 20,000 ms left shows 50.
                            int progress = (int) (millisUntilFinished / (P14.this.duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent myIntent = new Intent(P14.this, M14.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView btnPause = (ImageView) findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag. The running timer stops itself on its next tick, and
                // timeRemaining keeps the point to resume from.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsText);
                }
            }
        });

        ImageView btnLeft = (ImageView) findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well keeps the old timer from moving the bar, and from
                // reaching onFinish and opening M14, after this screen has gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Steps back to M13. Unlike onFinish, this uses finish(), which closes only this
                // screen.
                Intent myIntent = new Intent(P14.this, M13.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView btnRight = (ImageView) findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips ahead to M14 without waiting for the countdown; no whistle plays on this
                // path.
                Intent myIntent = new Intent(P14.this, M14.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        // The interstitial is built and loaded up front so it is ready when the user exits through
        // the close dialog.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Prepare an Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener() {
            // Reloads after each close, so a later show() call has a fresh ad available.
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // Initiate a generic request to load it with an ad
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate too. resumeOnStart is false then, so only the animation starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the play button's handler to speak the cue and start a new timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resuming, so a screen the user
        // had paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen directly. It pauses the countdown and asks for confirmation
     * through the close dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(P14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for abandoning the workout. The instance is not kept anywhere, because
     * the dialog and its listeners hold all the state.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina (Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, it can also be dismissed by back or an outside tap, which leaves
            // the countdown paused like the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens the workout screen first, then shows the interstitial to unsubscribed
                    // users, then finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class));

                    // As with the banner, only the monthly flag matters: a subscriber skips the
                    // ad, and anyone else gets show().
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {

                        mInterstitialAd.show();
                    }

                    // Marks the countdown as cancelled, so a timer still running stops on its next
                    // tick instead of opening M14.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses the dialog and does not resume. The countdown restarts when play is
            // tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Used both at startup and after each interstitial closes, keeping one ad loaded at a time.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only for users without the monthly flag. The listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {

    final AdRequest adRequest = new AdRequest.Builder()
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

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        // mBottomBanner is assigned in onCreate, so it is null only if the layout has no banner
        // view. The banner is paused whether or not an ad was loaded into it.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();

        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
