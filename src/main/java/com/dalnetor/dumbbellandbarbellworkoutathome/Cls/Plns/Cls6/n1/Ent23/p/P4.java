/*
 * Runs one timed exercise step as an Android screen. It shows the exercise title and a looping GIF
 * from assets, then counts down 40 seconds with a number and a progress bar. When the countdown
 * ends it can whistle and speak, then opens M4 and closes the activities below it. Every listener
 * and lifecycle callback coordinates through the isPaused and isCanceled flags. A running
 * CountDownTimer checks those flags on each tick, and the "continuar" button rebuilds the timer
 * from timeRemaining. Subscription flags in the "MyPrfDB" preferences decide whether the banner
 * and interstitial ads are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.Clase6Nivel1Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.DialogInfoClases6Nivel1Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * ejercicioName titles the screen and is spoken when moving forward to M4. ejercicio0Name is
     * spoken when going back to M3.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    //timer
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set once in onCreate. It also serves as the progress divisor,
     * so the bar value stays between 0 and 100.
     */
    private int duration;
    //timer

    //voz
    private TTSManager ttsManager = null;
    //voz

    //Ads
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Reloaded after every close by its listener, so each show() uses a fresh request.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    //Ads


    private boolean isPaused = false;
    /**
     * Set only when this screen is being left, by left, right or the exit dialog. Unlike a plain
     * pause, it makes onStop skip the auto-resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last active tick. The "continuar" button uses it as the length of
     * the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed only by onStop when the timer was running. onStart consumes it once and resets it to
     * false.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    //Subs
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. Every subscription read and write in this class goes to
        // the same "MyPrfDB" file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Keys that were never saved read as false, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously. Its boolean result is not checked here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    //Subs

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so the activity does not rebuild on rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        //Dialog Info
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Setting isPaused makes the running timer cancel itself on its next tick. The
                // countdown stays stopped until "continuar" is tapped.
                new DialogInfoClases6Nivel1Entreno23(P4.this);
            }
        });
        //Dialog Info

        String ejercicio0Name = getResources().getString(R.string.z32);
        // The local variable shadows the field, so the value is copied into the field explicitly.
        this.ejercicio0Name = ejercicio0Name;


        String ejercicioName = getResources().getString(R.string.z38);
        String ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // The asset file must exist under this exact name, because the GIF loader opens it by
        // name.
        String ejercicioGif = "z38.gif";
        String ejercicioVideo = "8XToAM3I8YE";
        this.ejercicioName = ejercicioName;
        this.ejercicioDesc = ejercicioDesc;
        this.ejercicioGif = ejercicioGif;
        this.ejercicioVideo = ejercicioVideo;


        // Hides ejer11 to ejer15 from the shared layout.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF into memory before starting it. An IOException is swallowed, which
        // leaves the view without frames while later start and stop calls still run.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Marks ejer4 with the exercise icon, tinted with colorRojo using SRC_IN.
        ImageView dot = findViewById(R.id.ejer4);
        dot.setImageResource(R.drawable.ic_ejercicios);
        dot.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //Dialog Detail
        LinearLayout info = findViewById(R.id.info);
        // Final copies captured by the listener below. They are sent to DetailActCls as the extras
        // "titulo", "desc", "gif" and "video".
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(P4.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo2);
                myIntent.putExtra("desc", desc2);
                myIntent.putExtra("gif", gif2);
                myIntent.putExtra("video", video2);
                startActivity(myIntent);
            }
        });
        //Dialog Detail

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides the outcome. If it is true, the banner is hidden and the
        // nested checks only hide it again. If it is false, a banner ad is requested.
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

        //Text pausa
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        //Text pausa

        //Timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses "10" to 10 and multiplies by 4, giving a 40-second countdown.
        int i = Integer.parseInt("10") * 4;
        duration = i;

        progressBar = findViewById(R.id.progressBar);
        // A 180-degree rotation flips the bar, so it fills and drains from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Voz
        ttsManager = new TTSManager();
        // Created before the timer starts, so the queue calls in the callbacks have an initialized
        // manager.
        ttsManager.init(P4.this);
        //Voz


        long counterMax = duration * 1000;

        // 40 seconds gives 40000 ms, with a tick requested every 100 ms.
        countDownTimer = new CountDownTimer(counterMax, 100) {

            public void onTick(long millisUntilFinished) {
                // A pause or cancel only sets a flag; the timer stops itself on the next tick
                // (at most 100 ms later), and timeRemaining keeps the last value seen so
                // "continuar" can restart from it.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates to whole seconds, so 39950 ms shows "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: at 30000 ms left, 30000 / (40 * 10) = 75. At the start, 40000 / 400
                    // = 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {

                // Whistle first, then speech. Each one is controlled by its own preference.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                progressBar.setProgress(0);

                // Goes to M4 with no transition animation. finishAffinity closes this activity and
                // those below it in the task, so Back cannot return here.
                Intent myIntent = new Intent(P4.this, M4.class);
                P4.this.startActivity(myIntent);
                P4.this.overridePendingTransition(0, 0);
                P4.this.finishAffinity();
            }
        }.start();
        //Timer


        //Close Dialog
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog class shows the exit dialog. The flag set below then
                // halts the timer on its next tick.
                DialogCerrarRutina dialog = new P4.DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Close Dialog

        //Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store page as plain text through the system chooser. The timer
                // stays paused afterwards.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        //Share

        //btn continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the sn_weiter string before resuming, but only when voice is on.
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                //Voz

                gifImageView.startAnimation();
                // Both flags are cleared so the new timer's ticks update the screen.
                isPaused = false;
                isCanceled = false;

                // resume from the time left when the previous timer stopped
                long counterMax = timeRemaining;

                // The flags were just cleared, so an older timer that had not stopped yet would
                // start updating again. Cancelling it prevents two timers from driving the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the first timer's callbacks, so any change to one must be
                // copied to the other. Progress is still divided by the full duration: resuming at
                // 20000 ms shows 20000 / 400 = 50.
                countDownTimer = new CountDownTimer(counterMax, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {


                        //Voz
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        //Voz

                        progressBar.setProgress(0);

                        Intent myIntent = new Intent(P4.this, M4.class);
                        P4.this.startActivity(myIntent);
                        P4.this.overridePendingTransition(0, 0);
                        P4.this.finishAffinity();
                    }
                }.start();
            }
        });
        //btn continuar


        //btn pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops the GIF and sets the flag. The timer cancels itself on the next tick
                // and keeps timeRemaining for "continuar".
                gifImageView.stopAnimation();
                isPaused = true;
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                //Voz
            }
        });
        //btn pausa


        //btn left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer and keeps onStop from arming the auto-resume.
                // finish() (rather than finishAffinity) leaves earlier activities on the back
                // stack.
                isPaused = true;
                isCanceled = true;

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                //Voz

                Intent myIntent = new Intent(P4.this, M3.class);
                P4.this.startActivity(myIntent);
                P4.this.overridePendingTransition(0, 0);
                P4.this.finish();
            }
        });
        //btn left


        //btn right
        ImageView right = findViewById(R.id.right);
        // Mirrors the left button, but speaks ejercicioName and opens M4.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                //Voz

                Intent myIntent = new Intent(P4.this, M4.class);
                P4.this.startActivity(myIntent);
                P4.this.overridePendingTransition(0, 0);
                P4.this.finish();
            }
        });
        //btn right


        //Ads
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
        //Ads

    }//END OnCreate


    // Start - Lifecycle Methods
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible. A timer that onStop interrupted
        // is resumed by simulating a tap on "continuar", which also speaks the resume prompt.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only when the timer is actually running. A screen the user had already paused stays
        // paused when it returns, while a running one is marked to resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    // End - Lifecycle Methods


    //Close Dialog
    private class DialogCerrarRutina {
        /**
         * Builds and shows a cancelable dialog with no title and a transparent window. Its close
         * and continue buttons only dismiss it and do not clear isPaused, so the countdown stays
         * stopped until "continuar" on the main screen.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView closeDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeDialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves the routine: it closes this task's activities and then opens
                    // Clase6Nivel1Entreno23.
                    P4.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno23.class));

                    // As with the banner, only the monthlyId flag matters. The interstitial is
                    // shown only when that flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the screen as canceled, so the onStop that follows does not arm the
                    // auto-resume.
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


    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the GIF and the timer.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }//onBackPressed
    //Close Dialog


    //Ads
    private void requestNewInterstitial() {
        // Each load builds a new request that registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The listener callbacks are empty. Only the load request has an effect.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Forwards lifecycle events to the AdView. The null checks guard the callbacks in case the
        // banner field has not been assigned.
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

    //Destroy Banner
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
}
