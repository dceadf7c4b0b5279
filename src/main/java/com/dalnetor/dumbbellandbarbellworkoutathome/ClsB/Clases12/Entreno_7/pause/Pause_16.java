/*
 * A one-minute "get ready" screen between two exercises of a routine: it names the exercise it
 * counts down to, plays its looping animation, links to its description and, when the countdown
 * runs out, whistles and speaks the name before opening the next exercise screen. The isPaused,
 * isCanceled and timeRemaining fields are shared by the click handlers, the timer callbacks and
 * the lifecycle methods. A running timer checks the two flags on each tick and cancels itself once
 * either is set, while the resume button replaces it with a new timer built from timeRemaining.
 * onStop and onStart reuse that resume button to stop and restart the count when the screen leaves
 * and returns to view, and a bottom banner ad is loaded unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.Clase12ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {
    /**
     * Created and initialised in onCreate and used to speak announcements when the "voz"
     * preference is on.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by every handler that stops the count; a running timer sees it on its next tick and
     * cancels itself, and only the resume button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for another activity; like isPaused it makes a running
     * timer cancel on its next tick.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a tick, in milliseconds, used as the length of the timer the
     * resume button creates; because it is written only on ticks, a resume can lose up to one 100
     * ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also scales the progress value, so changing it changes both
     * the timer length and the progress arithmetic.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //Admobe
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;

    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String subsItemName) {
        // An unstored item name reads as false, which counts as not subscribed.
        return getPreferenceObject().getBoolean(subsItemName, false);
    }

    public void saveSubscribeItemValueToPref(String subsItemName, boolean isSubscribed) {
        // commit() writes synchronously, so a read right after this call sees the new value.
        getPreferenceEditObject().putBoolean(subsItemName, isSubscribed).commit();
    }

    //--------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The same layout is shared with other exercise screens, so the view ids below must exist
        // in it.
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //--------------------------------------------------------------------------------------------------
        ejercicio0Name = getResources().getString(R.string.man_m1_3);
        ejercicioName = getResources().getString(R.string.man_m1_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_7);
        ejercicioGif = "man_m1_7.gif";
        ejercicioVideo = "tS0dRJl1nf0";

        //--------------------------------------------------------------------------------------------------
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView =  findViewById(R.id.gifImageView);
        try {
            // The whole gif asset is read into memory and handed to the view as bytes; if the
            // asset cannot be opened the exception is swallowed and the screen runs without the
            // animation.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView imageNumber = (ImageView) findViewById(R.id.ejer16);
        imageNumber.setImageResource(R.drawable.ic_ejercicios);
        imageNumber.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        //--------------------------------------------------------------------------------------------------
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //--------------------------------------------------------------------------------------------------
        LinearLayout ejerInfo = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first; on return the user must press the
        // resume button, because onStop sees isPaused already set and does not arrange an
        // automatic resume.
        ejerInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_16.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif",  g);
                i.putExtra("video",  v);
                startActivity(i);
            }
        });

        //--------------------------------------------------------------------------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is stored as true the banner is
        // hidden, otherwise setUpBottomBanner loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else setUpBottomBanner();

        //--------------------------------------------------------------------------------------------------
        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //--------------------------------------------------------------------------------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 60, so the countdown lasts 60 seconds.
        duration = Integer.parseInt("60");

        //--------------------------------------------------------------------------------------------------
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the reverse direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //--------------------------------------------------------------------------------------------------
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //--------------------------------------------------------------------------------------------------
        final long mTimer = (duration) * 1000;

        //--------------------------------------------------------------------------------------------------
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Constructing the dialog is enough to show it; the countdown stays paused until
                // the user resumes.
                new DialogInfoClase9Entreno14(Pause_16.this);
            }
        });

        //--------------------------------------------------------------------------------------------------
        countDownTimer = new CountDownTimer(mTimer, 100) {
            public void onTick(final long millisUntilFinished) {
                // Cancelling from inside the tick is how a pause takes effect; the timer object is
                // left in place for the resume handler to replace.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time divided by duration*10 gives a percentage: with duration 60,
                    // 60000 ms maps to 100, 30000 ms to 50 and 599 ms to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Recorded after the display update so a later resume continues from the last
                    // shown time.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both preference checks default to true, so the whistle and the voice are on
                // until the user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = ejercicioName;
                    ttsManager.initQueue(txt);
                }

                progressBar.setProgress(0);

                Intent inte = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(inte);
                overridePendingTransition(0, 0);
                // Closes this activity and the others below it in the task, leaving the next
                // exercise screen on its own.
                finishAffinity();
            }
        }.start();

        //--------------------------------------------------------------------------------------------------
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close dialog is shown and the countdown paused; choosing continue in the
                // dialog only dismisses it, so the user still has to press resume.
                new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //--------------------------------------------------------------------------------------------------
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the countdown first, since the chooser takes the screen away.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //--------------------------------------------------------------------------------------------------
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Speaks the resume phrase on every call, including the automatic resume triggered
                // from onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it again.
                isPaused = false;
                isCanceled = false;

                // Each resume cancels the earlier timer and starts a new one from timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer repeats the first timer's tick and finish logic, so
                // changes to one must be copied to the other.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(final long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress still divides by the full duration, so a resumed bar
                            // continues from its earlier percentage instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String txt = ejercicioName;
                            ttsManager.initQueue(txt);
                        }

                        progressBar.setProgress(0);

                        Intent inte = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(inte);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //--------------------------------------------------------------------------------------------------
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing only sets the flag; the timer itself stops on its next tick, up to 100
                // ms later.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }
            }
        });

        //--------------------------------------------------------------------------------------------------
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the timer cancels itself and onStop does not schedule a
                // resume for this screen, which is finishing anyway.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txt0 = ejercicio0Name;
                    ttsManager.initQueue(txt0);
                }

                // Steps back to the previous exercise screen without waiting for the countdown.
                Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //--------------------------------------------------------------------------------------------------
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to the next exercise, speaking
                // its name as onFinish does but closing only this activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txt = ejercicioName;
                    ttsManager.initQueue(txt);
                }

                Intent inte = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(inte);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif each time the screen becomes visible, whether or not the countdown
        // resumes.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the resume button's handler so the timer is rebuilt from
            // timeRemaining in the same way as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only an uninterrupted countdown is marked for automatic resume; one paused by the user
        // stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Back does not leave at once: it shows the close dialog and pauses the countdown.
        new DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A helper whose constructor builds and shows the close dialog; it keeps no state beyond the
     * listeners it attaches.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            //Declaración de variables/Casting
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside tap, leaving the
            // countdown paused like the dismiss buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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
                    // Marking the screen as canceled stops any timer still ticking and keeps
                    // onStop from scheduling a resume before leaving for the routine's list
                    // screen.
                    isCanceled = true;

                    Pause_16.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno7.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //Muestre cuadro de diálogo emergente
            dialog.show();
        }
    }

//--------------------------------------------------------------------------------------------------
    private void setUpBottomBanner() {
        // The request also registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener callbacks are empty, so load and close events have no effect on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {}
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner; the null check covers a banner reference
        // that was never found.
        if (mBottomBanner != null) {mBottomBanner.resume();}
    }

    @Override
    public void onPause() {
        super.onPause();
        // This is the activity lifecycle pause, unrelated to the countdown's isPaused flag.
        if (mBottomBanner != null) {mBottomBanner.pause();}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources along with the activity.
        if (mBottomBanner != null) {mBottomBanner.destroy();}
    }
}
