/*
 * Shows a ten-second get-ready countdown for one exercise, with its looping GIF, and then moves on
 * to the M3 screen, clearing the task behind it. One countdown drives the flow. Each tick updates
 * the seconds label and a progress bar and records the milliseconds left in timeRemaining; the
 * finish whistles, speaks the exercise name and launches M3. The pause, info, share, close and
 * back actions only set isPaused, and the next tick cancels the running timer; the continue button
 * builds a fresh timer from timeRemaining, and onStop and onStart reuse that button to stop and
 * restart a countdown that was running when the screen was hidden. A bottom banner ad loads only
 * when none of the three subscription flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.Cl14Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.DialogInfoClases14NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {
    /**
     * Name of the preferences file holding subscription flags; onCreate reads the monthly,
     * biyearly and yearly keys from it.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Read on every tick: once either flag is true the running timer cancels itself at its next
     * tick, so setting a flag is how each handler stops the countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the continue button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it once and then
     * clears the flag.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; it also sets the scale of the progress value in both timers.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String value) {
        // Any key never saved reads as false, so a missing subscription counts as not subscribed.
        return getPreferenceObject().getBoolean(value, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously, so the flag is stored by the time this returns.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // Both names come from the same string here; the left arrow speaks the first, while the
        // finish and the right arrow speak the second.
        ejercicio0Name =getResources().getString(R.string.z78);
        ejercicioName =getResources().getString(R.string.z78);
        ejercicioDesc =getResources().getString(R.string.Desc_z78);
        // Asset path of the animation loaded below; it is also passed to the detail screen
        // together with the video id.
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";



        // The shared layout has slots for more exercise icons, and ejer9 to ejer15 are hidden on
        // this screen.
        this.ejer9 = (ImageView)findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        this.ejer10 = (ImageView)findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        this.ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        this.ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        this.ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        this.ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        this.ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);



        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to the view; if the asset cannot be opened,
        // the exception is swallowed and setup continues, so the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView icon = (ImageView)findViewById(R.id.ejer3);
        icon.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercise icon red with SRC_IN, which keeps the icon's shape and replaces its
        // colours.
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );
        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_14);


        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because isPaused is already true, onStop will not schedule an automatic resume
                // while the detail screen covers this one, so the user resumes with the continue
                // button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ((ImageView)findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases14NoEquip(P3.this);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
            // Any one of the three subscription flags hides the banner; an ad is requested only
            // when all are false.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }else{
                setUpBottomBanner();
            }


        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the constant 10, giving a ten-second countdown.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar flipped, so it empties from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Runs duration * 1000 = 10000 ms, with a tick requested every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long l) {
                // Pausing is lazy. The flags are seen only here, so a timer stops at the first
                // tick after a handler sets them, and timeRemaining keeps the value from the tick
                // before.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + l / 1000);
                    // With duration 10 the divisor is 100, so l = 7350 gives progress 73 and the
                    // label shows 7; 10000 ms maps to 100.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // Whistle and voice both default to on when their settings keys are missing.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P3.this, M3.class);
                 startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so the workout continues in M3 without the earlier screens.
                finishAffinity();
            }
        }.start();

        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Dismissing this dialog never restarts the countdown; only the continue button
                // does.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Offers a plain-text store link through the system chooser, pausing the countdown
                // first.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz  = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoVoz);
                }
                // Resuming means replacing the timer: any old one is cancelled and a new one
                // starts from timeRemaining, with the same tick and finish logic as the first
                // timer.
                gifImageView.startAnimation();
                 isPaused = false;
                isCanceled = false ;
                // Cancelling the old timer first keeps two timers from both reaching onFinish and
                // opening M3 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + l / 1000);
                            // duration is still 10, so progress keeps the same scale even though
                            // this timer is shorter; resuming at 4200 ms shows 42 on its first
                            // tick.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoVoz = ejercicioName;
                            ttsManager.initQueue(textoVoz);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag and the animation change here; the timer is cancelled by its own
                // next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz  = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoVoz);

                }
            }
        });



        //REGRESAR A EJERCICIOS
        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the countdown at its next tick, so it cannot go on to
                // reach onFinish and open M3 after this screen has moved to M2.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicio0Name;
                    ttsManager.initQueue(textoVoz);
                }
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish, unlike the timer's finishAffinity, leaves the screens below this one in
                // place.
                finish();
            }
        });


        //AVANZAR AL EJERCICIO
        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and opens M3 at once, speaking the name the
                // finish would have spoken.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start as well, so the GIF animates as soon as the screen appears.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue handler, which speaks the continue phrase when voice is on and
            // starts a fresh timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }




    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one the user paused or
        // left stays stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly, because no further tick would see the flag once the screen is
            // stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back opens the same confirmation as the close button instead of leaving at once.
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Built only for non-subscribers, from setUpBottomBanner in onCreate.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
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
        // The null checks cover the lifecycle hooks; the banner is forwarded resume, pause and
        // destroy along with the activity.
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
     * Builds and shows the close-routine dialog as a side effect of construction; callers discard
     * the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside closes it just like the close icon and the
            // continue button; none of these restarts the timer.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking canceled makes any queued tick cancel the timer, then this screen
                    // ends and Cl14Act opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl14Act.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Shown from the constructor, so creating the object is enough to display it.
            dialog.show();
        }
    }

}
