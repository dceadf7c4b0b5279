/*
 * Runs one timed exercise step of a workout sequence: it shows the exercise title and an animated
 * GIF read from assets, counts down 40 seconds on a progress bar and timer text, and when the
 * countdown ends it whistles and/or speaks the exercise name, then opens M8 and closes the task's
 * activities. The pause, resume, previous (M7) and next (M8) buttons share the isPaused,
 * isCanceled and timeRemaining fields with the timer callbacks. Resuming replaces the timer with a
 * new one built from timeRemaining. onStop and onStart pause and later resume a countdown that was
 * running. Banner and interstitial ads appear only when no monthly subscription flag is stored in
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.C5N1E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.DialogInfoClases5Nivel1Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds the subscription flags; mode 0 in the two getters
     * below is Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to every AdRequest builder in this class as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns the stored flag for a subscription key, or false when that key was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String getSKU) {

        return getPreferenceObject().getBoolean(getSKU, false);
    }

    /**
     * commit() writes synchronously, so the flag is stored before this method returns and a later
     * getSubscribeItemValueFromPref call sees it.
     */
    public void saveSubscribeItemValueToPref(String getSKU, boolean value) {
        getPreferenceEditObject().putBoolean(getSKU, value).commit();
    }



    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;



    /**
     * Countdown length in seconds, used to scale the remaining milliseconds into progress-bar
     * units.
     */
    private int duration;
    /**
     * The buttons, dialogs and onStop set these flags; every onTick reads them, and when either is
     * true the running timer cancels itself on its next tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the play button starts its new timer from this
     * value. It stays 0 until the first timer's first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it exactly
     * once.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    ImageView  ejer9, ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    ImageView ejer8;

    String ejercicioName, ejercicioVideo, ejercicioDesc, ejercicioGif , ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        // Stops the GIF and pauses the countdown before showing the class info dialog; only the
        // dialog's constructor runs here and the instance is not kept.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases5Nivel1Entreno13 dialog = new DialogInfoClases5Nivel1Entreno13(P8.this);
            }
        });


        // ejercicio0Name is spoken when going back to M7; the other strings describe the current
        // exercise and are sent to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        // The image views ejer11 to ejer15 are hidden, while ejer8 is tinted red further down.
        ejer11 =  (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 =  (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 =  (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 =  (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 =  (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);

        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF is read from assets into a byte array; the catch block is empty, so on
        // IOException the view stays without animation and the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Copied into final locals so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoCode = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);


        // Opening the detail screen pauses the countdown and stops the GIF; the extras go under
        // the keys titulo, desc, gif and video.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoCode);
                startActivity(intent);

            }
        });






            mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

            // Only the monthly flag decides here: when it is true the banner is hidden, whatever
            // the biyearly and yearly flags hold; when it is false a banner ad is requested.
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


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the sound settings read below: pito for the whistle and voz
        // for speech, both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Both duration and the first timer's length come from this string, so changing it changes
        // the countdown length and the progress scale together.
        final String time = "40";

        duration = Integer.parseInt(time);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar fill from the opposite side, so it empties toward
        // that side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);



        //******************************************************************************************** VOZ

        ttsManager = new TTSManager();
        // The speech manager is set up once here; every later initQueue call in the listeners and
        // timers uses this instance.
        ttsManager.init(this);
        //******************************************************************************************** VOZ



        countDownTimer = new CountDownTimer(Long.parseLong(time) * 1000, 100) {
            // Called every 100 ms while the timer runs.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 39950 ms shows 39 and the text reads 0
                    // throughout the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // progress = ms / (duration * 10); with 40 s, 40000 ms gives 100, 20000 gives
                    // 50 and 399 gives 0.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    // A pause or cancel takes effect on the next tick, up to 100 ms later;
                    // timeRemaining keeps the last unpaused value.
                    cancel();
                }
            }

            public void onFinish() {

                //******************************************************************************* PITI
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //******************************************************************************* PITI


                //******************************************************************************* VOZ

                if (sharedPref.getBoolean("voz", true)) {

                    // The announcement is this screen's own exercise name, the same text the next
                    // button speaks.
                    String ttsText = ejercicioName;

                    ttsManager.initQueue(ttsText);

                }
                //******************************************************************************* VOZ


                //******************************************************************************* TRANSICIONES SGT

                    progressBar.setProgress(0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so M8 starts without the earlier steps behind it.
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();


                //******************************************************************************* TRANSICIONES SGT


            }
        }.start();



        // DialogCerrarRutina shows its dialog from its constructor. The countdown is paused here
        // and stays paused if the dialog is dismissed, until the play button is pressed.
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the countdown and sends a plain-text store link through the system
        // chooser.
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        // Resumes after any pause. It announces the resume cue when voz is on, restarts the GIF,
        // clears both flags and runs the same tick and finish logic as the first timer.
        final ImageView imgPlay = (ImageView) findViewById(R.id.continuar);
        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                //******************************************************************************* VOZ
                if (sharedPref.getBoolean("voz", true)) {

                    String ttsText = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(ttsText);

                }
                //******************************************************************************* VOZ


                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;


                // Resuming cancels the earlier timer and builds a fresh one from timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused at 23400 ms, the new timer counts 23400 ms more, so the text
                // resumes at 23 and the bar at 58 (23400 / 400, truncated).
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer, this path whistles if "pito" is on, speaks the
                    // exercise name if "voz" is on and moves to M8.
                    public void onFinish() {
                        //******************************************************************************* VOZ
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {

                            String ttsText = ejercicioName;

                            ttsManager.initQueue(ttsText);
                        }
                        //******************************************************************************* VOZ

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // Pausing only sets the flag, stops the GIF and speaks the pause cue; the timer cancels
        // itself on its next tick and timeRemaining holds the resume point.
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused = true;

                //******************************************************************************* VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsText);
                }
                //******************************************************************************* VOZ

            }
        });

        // Going back sets isCanceled as well as isPaused, so the play button's resume path is the
        // only way to restart a timer here. It announces ejercicio0Name and opens M7. finish()
        // closes only this screen, unlike the finishing timer.
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                //******************************************************************************* VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = ejercicio0Name;
                    ttsManager.initQueue(ttsText);
                }
                //******************************************************************************* VOZ

                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips to M8 the same way, announcing ejercicioName as the finishing timer does.
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                //******************************************************************************* VOZ
                if (sharedPref.getBoolean("voz", true)) {
                String ttsText = ejercicioName;
                ttsManager.initQueue(ttsText);
                }
                //******************************************************************************* VOZ

                            Intent intent = new Intent(P8.this, M8.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finish();
            }
        });


            // The interstitial is loaded at creation and reloaded each time one is closed, so an
            // ad can be ready when the exit dialog calls show().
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

    /**
     * On the first start resumeOnStart is false, so only the GIF restarts. After onStop
     * interrupted a running countdown, clicking the play button reuses its resume path, including
     * the spoken resume cue when voz is on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that is actually running is interrupted and marked for resuming; one the
     * user had already paused stays paused after returning.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen directly; like the close button, it opens the close-routine
     * dialog and pauses the countdown.
     */
    @Override
    public void onBackPressed() {

        DialogCerrarRutina dialog = new DialogCerrarRutina(P8.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }






    /**
     * Builds a request that registers DEVICE_ID as a test device and loads the interstitial with
     * it.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Loads the bottom banner; both listener callbacks are empty, so loading and closing trigger
     * nothing here.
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

    /**
     * Forwards the activity's resume, pause and destroy events to the banner view when it exists.
     */
    @Override
    public void onResume() {
        super.onResume();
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
     * Builds and shows an untitled dialog with a transparent window background in its constructor;
     * callers only create an instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it just like the close icon and
            // Continue, which leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView dialogCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            dialogCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exiting closes this task's activities and opens the C5N1E13 screen. It shows the
            // interstitial only when the monthly subscription flag is false. isCanceled is set so
            // any timer still running cancels itself on its next tick.
            dialogSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), C5N1E13.class);
                    startActivity(intent);



                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                }
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                }
            });

            dialogContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }





}
