/*
 * A ten-second "get ready" countdown that comes before the next exercise, showing the upcoming
 * exercise's name, an animated GIF, a rotated progress bar and a seconds readout. A CountDownTimer
 * ticking every 100 ms drives the display. Buttons and lifecycle callbacks stop it through two
 * shared flags, isPaused and isCanceled, and the tick callback cancels the timer once either is
 * set. timeRemaining keeps the last tick, so the continue button can build a new timer from that
 * point. When the countdown ends, or the right arrow is pressed, the screen moves to M4; the left
 * arrow goes to M3, and whistle, speech and ads depend on stored preference flags.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.Clase6Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.DialogInfoClases6Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    private com.google.android.gms.ads.AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Name of the preference file that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Added as a test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been written, so a fresh install counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String keyFlag) {
        return getPreferenceObject().getBoolean(keyFlag, false);
    }

    /**
     * commit() writes synchronously on the calling thread, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String keyFlag, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(keyFlag, value).commit();
    }

    /**
     * Name, description, GIF asset and video id of the upcoming exercise, set in onCreate and
     * passed to the detail screen and the spoken cue; ejercicio0Name is spoken instead when the
     * user steps back to M3.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds, also used as the divisor that turns remaining milliseconds into
     * a 0 to 100 progress value.
     */
    private int duration;

    /**
     * Setting either flag does not stop the timer at once; the next onTick sees it and cancels, so
     * stopping can lag by up to one 100 ms tick. isCanceled marks that the user has left this
     * countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick shown while running; continuing restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop when the timer was running, so onStart can resume it automatically.
     */
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // The info dialog pauses the countdown and GIF, and they stay paused until the continue
        // button is pressed.
        ImageView infoCls = findViewById(R.id.buttonInfoClases);
        infoCls.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno3 dialog = new DialogInfoClases6Nivel2Entreno3(P4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);

        // Name of a file under assets, read below as raw bytes.
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before the animation starts; on an IOException the
        // view is left without animation and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView buttonAyuda = findViewById(R.id.ejer4);
        buttonAyuda.setImageResource(R.drawable.ic_ejercicios);
        buttonAyuda.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Pauses before opening the detail screen, so the countdown cannot run out and jump to M4
        // while the user is reading.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P4.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true the banner is hidden, and the nested biyearly and yearly
        // checks only hide it again; in every other case setUpBottomBanner requests a banner ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Sound option
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed "10", giving a ten-second countdown.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 s × 1000 = 10000 ms, ticking every 100 ms.
        long millisInFuture = duration*1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Gives the percent of the full countdown left: with duration 10 the divisor
                    // is 100, so 10000 ms gives 100 and 4500 ms gives 45, while the readout above
                    // shows 4500 / 1000 = 4 seconds.
                    int progressRemaining = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressRemaining);
                    // Recorded only while running, so after a pause this still holds the value
                    // from the last visible tick.
                    timeRemaining = millisUntilFinished;
                }else {
                    // Stops this timer instance; continue builds a new timer instead of restarting
                    // this one.
                    this.cancel();
                }
            }

            public void onFinish() {
                // The whistle ("pito") and speech ("voz") switches come from the default
                // preference file, not PREF_FILE, and both count as on when never set.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                //leer en voz lo que se va a realizar a continuación
                if(sharedPref.getBoolean("voz", true)){
                    final String text = ejercicioName;
                    // Announces the exercise that starts on the next screen.
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(P4.this, M4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so
                // pressing back in M4 cannot return to this countdown; the left and right arrows
                // use finish() instead.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating the dialog shows it; the countdown is paused while it is open and
                // resumes only through this screen's continue button.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share intent carrying the app's store page link, offered through a
                // chooser.
                Intent inviteIntent = new Intent(Intent.ACTION_SEND);
                inviteIntent.setType("text/plain");
                inviteIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(inviteIntent, "Share with"));
            }
        });

        ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Speaks the resume cue before the timer is rebuilt.
                if(sharedPref.getBoolean("voz", true)){
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded tick; for example, if the countdown was paused at
                // 6300 ms, the new timer runs 6300 ms and the bar restarts at 63.
                long millisInFuture = timeRemaining;
                // Cancels any earlier instance, for example when continue is pressed while the
                // countdown is already running, so two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish handling as the first timer, so both paths end by
                // moving to M4.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressRemaining = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressRemaining);
                            timeRemaining = millisUntilFinished;
                        }else{
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        //leer en voz lo que se va a realizar a continuación
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(P4.this, M4.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only raises the flag; the running timer cancels itself at its next tick, and
                // timeRemaining keeps the value to resume from.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)){
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Setting isCanceled as well as isPaused makes the timer cancel at its next tick,
               // and onStop will then not mark it for auto-resume.
               isPaused = true;
               isCanceled = true;

               //leer en voz lo que se va a realizar a continuación
                if(sharedPref.getBoolean("voz", true)){
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

               // finish() leaves the activities below this one in place, unlike the finishAffinity
               // used when the countdown ends.
               Intent i = new Intent(P4.this, M3.class);
               startActivity(i);
               overridePendingTransition(0, 0);
               finish();
           }
       });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to M4, with the same spoken
                // cue as when the countdown ends.
                isPaused = true;
                isCanceled = true;

                //leer en voz lo que se va a realizar a continuación
                if(sharedPref.getBoolean("voz", true)){
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(P4.this, M4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        // Requests one interstitial now and, through onAdClosed, another each time one is
        // dismissed, so the exit button in DialogCerrarRutina has a freshly requested ad to show.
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
        // Also runs on first launch; resumeOnStart is true only after onStop has stopped a running
        // countdown.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so resuming speaks the cue, restarts the GIF
            // and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption; a countdown the user paused stays
        // paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing an instance builds and shows the exit dialog at once; the object holds no
     * state, and the dialog's buttons act on the enclosing activity.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(final Context context){

            final Dialog dialog = new Dialog(context);
            // FEATURE_NO_TITLE has to be requested before setContentView, which is why it comes
            // first.
            dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new  View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close and continue buttons only dismiss the dialog; the countdown stays
                    // paused until this screen's continue button is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new  View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears this activity and those below it, then opens the routine overview
                    // screen.
                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(), Clase6Nivel2Entreno3.class);
                    startActivity(i);
                    // An interstitial is shown only when the monthly flag is false, the same rule
                    // onCreate applies to the banner.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Makes the timer cancel at its next tick, so it cannot reach onFinish and
                    // open M4 after the user exits.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new  View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    private void setUpBottomBanner() {
        // Built with the test device id; both listener callbacks do nothing.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the lifecycle on to the banner; the null check covers a layout where the banner
        // lookup returned null.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * Called when the activity is created and again after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
