/*
 * Runs one timed exercise step of a workout: it shows the exercise title and an animated GIF from
 * assets, counts down 40 seconds on a text view and a reversed progress bar, then plays a whistle
 * and/or spoken cue and jumps to M9. Pause, info, detail, share, close and back stop the GIF and
 * set isPaused. The running timer sees that flag on its next tick and cancels itself, leaving
 * timeRemaining as the resume point, and the continue control starts a fresh timer from it. onStop
 * and onStart pause and later auto-resume a countdown that was running. The bottom banner ad is
 * hidden when any of three stored subscription flags is true, and otherwise loaded and tied to the
 * activity lifecycle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.Cl12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.DialogInfoClases12NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * isPaused and isCanceled are the only link between the click handlers and the timer callbacks, so
 * every handler that should halt the countdown must set one of them rather than touching the timer
 * directly.
 */
public class P9 extends AppCompatActivity {

    /**
     * Stopped by every pausing action and restarted by the continue control and by onStart.
     */
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    // preference define

    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Opens PREF_FILE in mode 0 (private) from the application context on each call; the
     * subscription flags live here, separate from the default preferences that hold the sound
     * settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    // retrieve value from preference
    public boolean getSubscribeItemValueFromPref(final String KEY_NAME) {
        SharedPreferences pref = getPreferenceObject();
        // A missing key reads as false, so a device with no stored purchase shows the banner.
        return pref.getBoolean(KEY_NAME, false);
    }

    // save value to preference
    public void saveSubscribeItemValueToPref(final String KEY_NAME, boolean ischeacked) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously and returns a success flag, which is ignored here.
        editor.putBoolean(KEY_NAME, ischeacked).commit();
    }

    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the last tick that ran unpaused; it seeds the timer built by the
     * continue control and is 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupts a countdown that was running, and consumed by the next
     * onStart.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z62);

        ejercicioName = getResources().getString(R.string.z65);
        ejercicioDesc = getResources().getString(R.string.Desc_z65);
        ejercicioGif = "z65.gif";
        ejercicioVideo = "BCW8kgr8D9c";

        TextView text_view_ejercicio_name = findViewById(R.id.titulo);
        text_view_ejercicio_name.setText(ejercicioName);

        // The whole asset is read into memory before the view gets it; on IOException the view
        // stays empty and the rest of the screen still works.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        ImageView ejercicios = findViewById(R.id.ejer9);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colors with colorRojo.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        final ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_12);

        //Create four variables to pass them to the intent
        final String titulo=ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //open the exercise detail screen with the exercise data
        LinearLayout detalle = findViewById(R.id.info);
        // Pauses the countdown, which stops on its next tick, and opens DetailActCls with the four
        // extras under the keys titulo, desc, gif and video.
        detalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // hide the banner for any subscription, otherwise load the ad
        boolean isSubscribe = getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        if (isSubscribe) {
            mBottomBanner.setVisibility(View.GONE);

        } else {
            setUpBottomBanner();
        }

        TextView status = findViewById(R.id.textPausa);
        status.setText(R.string.preparate);


        // The default preferences hold "pito" (whistle) and "voz" (voice), both read with a
        // default of true, so sounds play until the user turns them off.
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds: 40.
        this.duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain toward the opposite end from the default.
        progressBar.setRotation(180);
        this.textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 10 * 100 = 40000 ms; the product is computed as int and then widened to long.
        long millisInFuture = this.duration * 10 * 100;

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                    gifImageView.stopAnimation();

                    isPaused = true;

                    // Building the dialog shows it; the countdown is paused first so it does not
                    // run while the info is open.
                    new DialogInfoClases12NoEquip(P9.this);

            }
        });

        // Ticks every 100 ms, so a pause takes effect within one tick.
        countDownTimer = new CountDownTimer( millisInFuture,100) {

            @Override
            public void onTick(long l) {
                // On a paused or canceled tick the timer cancels itself without updating
                // timeRemaining, so the value saved on the previous tick is where the countdown
                // later resumes.
                if (!isPaused && !isCanceled) {
                    // Set the timer text
                    textView.setText(String.valueOf(l / 1000));
                    // Update the progress bar
                    int progress = (int) (l / (duration * 10));

                    progressBar.setProgress(progress);

                    // save timeRemaining
                    timeRemaining = l;

                } else {

                    cancel();

                }

            }

            @Override
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());

                }

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);



                }

                // The last tick can leave a small nonzero value, so the bar is cleared explicitly
                // at the end.
                progressBar.setProgress(0);

                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the same task, so
                // going back from M9 does not return into this step.
                finishAffinity();


            }
        }.start();

        // CLOSE WORKOUT
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor; the reference is not otherwise
                // used.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P9.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });


        // SHARE APP LINK
        ImageView shareIcon = findViewById(R.id.buttonShare);
        shareIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                    gifImageView.stopAnimation();

                    // Pausing before the chooser opens keeps the countdown from running while the
                    // user is away.
                    isPaused = true;


                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });



        // CONTINUE WORKOUT
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Speaks the resume phrase before the timer restarts; onStart triggers this same
                // handler, so an automatic resume also speaks it.
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);

                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Restarts from the milliseconds saved on the last unpaused tick, e.g. 23400 shows
                // 23 and a bar at 58.
                long millisInFuture = timeRemaining;

                // Cancelling the old timer keeps two timers from ticking together and both writing
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; the bar still scales against the
                // full duration, so it resumes where it stopped.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            // Set the timer text
                            textView.setText(String.valueOf(l / 1000));
                            // Update the progress bar
                            int progress = (int) (l / (duration * 10));

                            progressBar.setProgress(progress);

                            // save timeRemaining
                            timeRemaining = l;

                        } else {

                            cancel();

                        }

                    }

                    @Override
                    public void onFinish() {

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
                        overridePendingTransition(0,0);
                        finishAffinity();


                    }
                }.start();





            }
        });


        // PAUSE WORKOUT
        final ImageView pause =  findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                    // Only the flag is set here; the timer notices it on its next tick and cancels
                    // itself.
                    gifImageView.stopAnimation();

                    isPaused = true;

                    if (sharedPref.getBoolean("voz", true)) {

                        String text = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(text);

                    }

            }
        });


        // LEFT ARROW BUTTON
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                    // Both flags are set so that any tick arriving before this activity is gone
                    // cancels the timer instead of updating the views; finish, unlike
                    // finishAffinity, leaves earlier activities in place.
                    isPaused = true;
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {

                        String text = ejercicio0Name;
                        ttsManager.initQueue(text);

                    }

                    Intent intent = new Intent(P9.this, M8.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    finish();

            }
        });


        // RIGHT ARROW BUTTON
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                    // Mirrors the left arrow but moves forward to M9 and speaks ejercicioName.
                    isPaused = true;
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {

                        String text = ejercicioName;
                        ttsManager.initQueue(text);

                    }

                    Intent intent = new Intent(P9.this, M9.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start even if the countdown is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler, which rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is flagged for resume; an already paused one stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, since no paused tick may follow
            // once the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed is not called, so the back key opens the close-workout dialog
        // instead of leaving the screen.
        DialogCerrarRutina dialog = new DialogCerrarRutina( P9.this);

        gifImageView.stopAnimation();

        isPaused = true;

    }


    /**
     * Passed to the ad request as a test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and both of its callbacks are empty.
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
        // The banner's resume, pause and destroy calls follow the activity's own lifecycle; the
        // null checks cover the banner field being unset.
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
     * All of the dialog's setup happens in the constructor, and its buttons act on P9's flags and
     * lifecycle.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it; like the close icon and continue
            // button, that leaves the countdown paused until the on-screen continue control is
            // tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView x = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);

            x.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Marks the step canceled, finishes this activity and opens Cl12Act.
                    isCanceled = true;

                    P9.this.finish();
                    startActivity(new Intent(getApplicationContext(), Cl12Act.class));

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }
}
