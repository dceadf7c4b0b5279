/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title and its
 * looping GIF, counts down 40 seconds on a text view and a progress bar, and then opens M9. Every
 * CountDownTimer here reads the shared flags isPaused and isCanceled. Pausing only sets a flag;
 * the running timer cancels itself on its next tick and keeps the last remaining time in
 * timeRemaining, so the continue button can start a fresh timer from there. Whistle and spoken
 * cues follow the "pito" and "voz" settings in the default preferences, while ad-free status comes
 * from a separate preferences file. Lifecycle callbacks pause the countdown on stop, resume it on
 * start, and pass pause, resume and destroy on to the banner ad.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.C5N2E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.DialogInfoClases5Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single exercise; all of its state lives in the fields below and is changed by the
 * click listeners set up in onCreate.
 */
public class P9 extends AppCompatActivity {


    /**
     * Preferences file that holds the subscription flags, kept apart from the default preferences
     * read into sharedPref.
     */
    public final static String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    private TextView textView;
    private ProgressBar progressBar;

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, and also the divisor in the progress formula, so the bar
     * rescales when this changes.
     */
    private int duration;
    /**
     * Both flags are checked on every tick; either one being true makes the running timer cancel
     * itself.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button restarts
     * from this value. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so an unknown item counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        // get value from the shared preference
        // the default value will be false
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously on the calling thread and returns whether the write succeeded;
     * that result is dropped here.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // save the value to the shared preference
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    // unique identifier for testing devices. You can find it in the LogCat.
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking portrait keeps a rotation from recreating the activity, which would run onCreate
        // again and start a new 40-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoclase = findViewById(R.id.buttonInfoClases);
        infoclase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping the GIF and setting isPaused halts the countdown at its next tick; it
                // stays halted until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel2Entreno13(P9.this);
            }
        });


        // Spoken when the left button steps back to M8.
        ejercicio0Name = String.valueOf(getResources().getText(R.string.z37));//left

        // Title, description, GIF asset name and video id for this exercise; the GIF is loaded
        // below and all four are passed to DetailActCls.
        ejercicioName = String.valueOf(getResources().getText(R.string.z89));
        ejercicioDesc = String.valueOf(getResources().getText(R.string.Desc_z89));
        ejercicioGif = "z89.gif";
        ejercicioVideo = "io7QFa_4zgk";

        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        // Only ejer8 to ejer10 stay visible in this layout's exercise strip.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole asset into memory for GifImageView. If the asset cannot be opened,
            // the empty catch leaves the view blank and no animation starts.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (
                IOException e) {
        }


        ImageView btnEjercicios = findViewById(R.id.ejer9);

        // Marks ejer9 as the current step with the exercise icon tinted red; SRC_IN keeps the
        // icon's shape and replaces its colours.
        btnEjercicios.setImageResource(R.drawable.ic_ejercicios);
        btnEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Con esto se transforma pero no se como cambiar en la seleccion
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies so that the anonymous listener can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActCls receives these under the keys "titulo", "desc", "gif" and "video";
                // this screen stays paused when it returns.
                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // If the monthly subscription flag is true, the banner is hidden and no ad is requested;
        // otherwise setUpBottomBanner loads one.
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


        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");//TIEMPO EN SEGUNDOS//////////////////////////////////////////////////////////

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Runs 40 * 1000L = 40000 ms with a tick every 100 ms; the long factor makes the product a
        // long.
        countDownTimer = new CountDownTimer(duration * (long) 1000, 100) {

            public void onTick(long millisUntilFinished) {

                // Pausing works through this check: the first tick after a flag is set calls
                // cancel instead of updating the views.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Maps the time left onto 0–100: with duration 40 the divisor is 400, so 40000
                    // ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int duration2 = (int) (millisUntilFinished / (10 * duration));
                    progressBar.setProgress(duration2);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Both settings default to true when they have never been stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // M9 is the next screen; the 0, 0 transition removes the switch animation.
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so back will not return to earlier steps.
                finishAffinity();
            }
        }.start();

        ImageView btnMenu = findViewById(R.id.buttonClose);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button shows the exit dialog and pauses, the same as the back key.
                new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Offers a plain-text store link through the system chooser, with the countdown
                // paused.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shar = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shar);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces the resume when voice cues are on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer first keeps two timers from ticking and both calling
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts again from the saved milliseconds; the progress formula still divides by
                // the full duration, so the bar picks up where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int duration3 = (int) (millisUntilFinished / (10 * duration));
                            progressBar.setProgress(duration3);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's onFinish, this path follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        {

                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String text = ejercicioName;
                                ttsManager.initQueue(text);
                            }
                            progressBar.setProgress(0);
                            Intent intent = new Intent(P9.this, M9.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();

                        }
                    }
                }.start();
            }
        });

        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer notices it at its next tick, 100 ms at
                // most.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        ImageView btnleft = findViewById(R.id.left);
        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled makes the running timer cancel itself, so it cannot fire onFinish
                // after this screen has left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // M8 is the previous screen; plain finish is used here, so the activities below in
                // the task are kept.
                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView btnright = findViewById(R.id.right);
        btnright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skips the rest of the countdown and goes to M9 without the whistle.
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        // Start rendering.
        super.onStart();
        // The GIF restarts on every return to the foreground, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so that the resume follows the same path,
            // including the voice cue and a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        // Stop rendering.
        super.onStop();
        // Only a countdown that is actually running is marked for resume; one already paused by
        // the user stays paused after onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once, without waiting for a tick, because ticks would keep running
            // while the activity is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }


    @Override
    public void onBackPressed() {

        // Does not call super, so back opens the exit dialog instead of leaving the screen.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the exit dialog in its constructor; the caller only needs to instantiate it
     * and never keeps a reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or the back key dismisses it like the close button, and
            // the countdown stays paused.
            dialog.setCancelable(true);
            // The transparent window lets the rounded layout show without the default dialog
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btncerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnsalir = dialog.findViewById(R.id.buttonSalir);
            Button btncontinuar = dialog.findViewById(R.id.buttonContinuar);

            btncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume the timer; the user must press the continue
                    // button.
                    dialog.dismiss();
                }
            });

            btnsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the timer from firing onFinish before this activity goes away and
                    // C5N2E13 opens.
                    isCanceled = true;

                    finish();
                    Intent goclase = new Intent(getApplicationContext(), C5N2E13.class);
                    startActivity(goclase);



                }
            });
            btncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }


    private void setUpBottomBanner() {

        // Marks DEVICE_ID as a test device so that it receives test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build(); // remove addTestDevice(DEVICE_ID) after done testing

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so a load or close event does nothing here.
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

        // The AdView is paused, resumed and destroyed together with the activity; the null checks
        // allow for a layout without the banner view.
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
        // Destroying the AdView releases its resources once the activity is gone.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
