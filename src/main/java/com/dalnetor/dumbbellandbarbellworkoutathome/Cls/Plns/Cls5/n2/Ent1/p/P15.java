/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF read from assets,
 * and a 40-second countdown whose seconds text and flipped progress bar update every 100 ms. Two
 * flags, isPaused and isCanceled, are shared by the pause, info, share, close and arrow handlers;
 * setting them makes the running timer cancel itself at its next tick, while timeRemaining keeps
 * the last live value so the continue button can build a fresh timer from there. When a countdown
 * finishes it can whistle and speak the exercise name, then opens M15 and calls finishAffinity;
 * the arrows jump to M14 or M15 at once. onStop and onStart pause and resume a live countdown, and
 * the bottom banner loads only when none of the three subscription flags in PREF_FILE is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.C5N2E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.DialogInfoClases5Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {
    /**
     * Default preferences that hold the "pito" (whistle) and "voz" (speech) toggles; every read
     * passes true as the default, so a missing key counts as on.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It also sets the progress divisor, so a timer restarted with
     * fewer milliseconds still fills the bar on the same scale.
     */
    private int duration;
    private TextView textView;

    private TTSManager ttsManager = null;
    /**
     * Setting either flag does not stop a timer directly. The timer's next onTick sees the flag
     * and cancels itself, and clearing the flags later does not restart it; only the continue
     * handler builds a new timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. It stays 0 until the first
     * such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a live countdown, and consumed by the next onStart.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public static final String PREF_FILE = "MyPrfDB";

    // Purchase state of the subscription items is kept in PREF_FILE
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemName) {
        // An item with no stored entry reads as false, so a missing record counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit() writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the GIF and marks the countdown paused. Nothing here clears the flag, so
                // the timer stays stopped until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno1(P15.this);
            }
        });

        // ejercicio0Name is spoken when the left arrow goes back; ejercicioName is spoken on
        // finish and on the right arrow.
        ejercicio0Name = this.getResources().getString(R.string.z43);
        ejercicioName = this.getResources().getString(R.string.z75);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole GIF is read into memory because GifImageView is fed raw bytes through
            // setBytes.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView ejer = (ImageView) findViewById(R.id.ejer15);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);



        // Local copies captured by the info listener and sent as extras to the detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the exercise under the keys "titulo", "desc", "gif"
                // and "video".
                Intent myIntent = new Intent(P15.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                P15.this.startActivity(myIntent);
            }
        });




        // Hide the banner for any active subscription, otherwise load it
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Checks the monthly, biyearly and yearly flags in turn. Any true flag hides the banner,
        // and only when all three are false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) ) {
            mBottomBanner.setVisibility(View.GONE);
        } else {

            if ( getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if ( getSubscribeItemValueFromPref(SubsActivity.yearlyId) ) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }

        }


        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds, so the first timer runs for 40000 ms.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains from the other end as the progress
        // value falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Ticks every 100 ms. The seconds text uses integer division, so 12345 ms shows as 12.
        // Progress is ms / (40 * 10), so 40000 ms gives 100 and 20000 ms gives 50.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int timeProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(timeProgress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer cancels itself once paused or canceled, leaving timeRemaining at
                    // its last live value.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String words = P15.this.ejercicioName;
                    ttsManager.initQueue(words);
                }

                // Clears the bar before leaving for the next screen, M15.
                progressBar.setProgress(0);
                Intent myIntent = new Intent(P15.this, M15.class);
                P15.this.startActivity(myIntent);
                P15.this.overridePendingTransition(0, 0);
                // Finishes this activity and the ones below it in the task that share its
                // affinity, so the next screen is not stacked on this one.
                P15.this.finishAffinity();

            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The confirmation dialog is shown first; the GIF and countdown are paused while
                // it is open.
                new DialogCerrarRutina(P15.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens a chooser to share a plain-text store link; the countdown stays paused
                // afterwards.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "" + "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                P15.this.startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the resume phrase before the countdown restarts.
                    String words = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(words);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Resume the countdown from where it was paused
                long milis;
                // Example: if it was paused with 23400 ms left, the new timer runs for 23400 ms
                // and the bar resumes at 23400 / 400 = 58.
                milis = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled first so that two timers never update the same
                    // views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int timeProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(timeProgress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String words = P15.this.ejercicioName;
                            ttsManager.initQueue(words);
                        }

                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(P15.this, M15.class);
                        P15.this.startActivity(myIntent);
                        P15.this.overridePendingTransition(0, 0);
                        P15.this.finishAffinity();

                    }
                }.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag. The live timer cancels at its next tick, which is
                // within about 100 ms.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String words = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(words);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the current timer stops at its next tick before this
                // screen moves to the previous exercise, M14.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String words = P15.this.ejercicio0Name;
                    ttsManager.initQueue(words);
                }

                Intent myIntent = new Intent(P15.this, M14.class);
                P15.this.startActivity(myIntent);


                P15.this.overridePendingTransition(0, 0);


                // Uses finish(), not finishAffinity(), so only this activity is removed.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips straight to M15 without the whistle. Unlike a natural finish, it closes
                // only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String words = P15.this.ejercicioName;
                    ttsManager.initQueue(words);
                }

                Intent myIntent = new Intent(P15.this, M15.class);
                P15.this.startActivity(myIntent);

                P15.this.overridePendingTransition(0, 0);


                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so resuming also speaks the resume phrase when "voz" is
            // on and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is marked for resume. One the user had already paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave at once; it opens the same confirmation dialog as the close button
        // and pauses.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor, and callers keep no reference to
     * it. Close and continue only dismiss it; neither clears isPaused, so the countdown resumes
     * only through the continue button.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Cancelable, so a back press or an outside tap dismisses it just like the close
            // button.
            dialog.setCancelable(true);

//make transparent background
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

//set the layout for the dialog
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the countdown canceled so any timer still ticking stops, then leaves
                    // this screen for C5N2E1.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E1.class));
                }
            });
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }



    /**
     * Loads the bottom banner ad.
     */
    private void setUpBottomBanner() {
        // Builds the request with DEVICE_ID registered as a test device, then loads it into the
        // banner.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice( DEVICE_ID ).build();

        mBottomBanner.loadAd( adRequest );
        mBottomBanner.setAdListener( new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        } );
    }


    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate whether or not it was hidden, so these lifecycle
        // calls also reach a hidden, never-loaded banner.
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
        // Releases the banner's ad resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }


}
