/*
 * Runs one timed exercise screen: it shows the exercise title and a looping GIF, counts down 35
 * seconds on a text label and a progress bar, then plays an optional whistle and spoken name and
 * moves on to M7. The countdown, the control buttons, the lifecycle callbacks and the exit dialog
 * share the isPaused, isCanceled and timeRemaining fields. Any control that pauses sets a flag,
 * and the running timer cancels itself at its next tick. Resuming builds a fresh timer from the
 * last remembered remaining time. Arrow buttons jump to M6 or M7, and a bottom banner ad loads
 * unless a monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.Clase6Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.DialogInfoClases6Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; // Device ID for Test
    /**
     * Private preferences file holding subscription booleans keyed by product id; the whistle and
     * voice switches live in the default preferences instead (sharedPref).
     */
    public static final String PREF_FILE = "MyPrfDB"; // Preferences file name
    private GifImageView gifImageView;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    /**
     * Exercise length in seconds, set to 35 in onCreate; the progress math divides by duration *
     * 10, so it must not be zero.
     */
    private int duration;
    String ejercicioGif;
    String ejercicioVideo;
    /*-- TTS --*/
    private TTSManager ttsManager = null;
    /*-- Pause and Resume --*/
    private boolean isPaused = false;
    /**
     * Set when the user leaves through an arrow or the exit dialog; only the continue button
     * clears it, and while set it stops onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it exactly
     * once.
     */
    private boolean resumeOnStart = false;

    /* Mthods for Preferences */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; the file is looked up by name through the application context on
        // every call.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /* Method to check whether the given subscription item is stored as purchased.
     * Returns true if purchased. otherwise false.  */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /* Method to save a subscription item state to preferences.
     * Key is product id(SKU). */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread and returns whether it succeeded; that
        // result is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonQuestion = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping the GIF and setting isPaused makes the running timer cancel itself on
                // its next tick, so the countdown does not run behind the info dialog; only the
                // continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno7(P7.this);

            }
        });

        // ejercicio0Name is spoken when moving back to M6; ejercicioName is the title, the text
        // spoken when the countdown ends or when skipping to M7, and it is also sent to the detail
        // screen.
        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";


        // ejer11 through ejer15 are removed from the layout with GONE, so they take no space.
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

        TextView textTit = findViewById(R.id.titulo);
        textTit.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        try {
            // GifImageView takes a byte array, so the asset is read fully into memory; if it
            // cannot be opened or read, the IOException is swallowed and the view shows no
            // animation.
            InputStream streamSeda = getAssets().open(ejercicioGif);
            byte[] bytesSeda = IOUtils.toByteArray(streamSeda);
            gifImageView.setBytes(bytesSeda);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
        final ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);


        // Final locals hold these values for the click listener below, which puts them in the
        // intent under the keys titulo, desc, gif and video.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening details pauses the countdown. Returning does not resume it: isPaused is
                // already true when onStop runs, so resumeOnStart stays false and onStart only
                // restarts the GIF.
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent detail = new Intent(P7.this, DetailActCls.class);
                detail.putExtra("titulo", titu);
                detail.putExtra("desc", des);
                detail.putExtra("gif", g);
                detail.putExtra("video", v);
                startActivity(detail);
            }
        });


        // When the monthly flag is stored as true, the banner is hidden whatever the biyearly and
        // yearly flags hold; otherwise an ad is requested. A stored biyearly or yearly flag alone
        // does not hide it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        /* Display Banner Ads unless the monthly subscription is stored as purchased */
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // The whistle ("pito") and voice ("voz") switches are read from the default preferences,
        // not from PREF_FILE, and both count as on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("35");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so as progress falls it empties from the opposite
        // side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // This one manager speaks every prompt on the screen: pause, continue, and the exercise
        // names.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds gives 35000 ms, ticking every 100 ms. Each tick shows the whole seconds left
        // and sets progress to millis / (duration * 10): 35000 / 350 = 100 at the start and 17500
        // / 350 = 50 halfway, so the bar runs from 100 down to 0.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing works by cancelling from inside the tick, so a flag takes effect at the
                // next tick. The cancelling tick does not update timeRemaining, which keeps the
                // value from the tick before the pause.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // On completion the optional whistle and spoken name play, the bar is emptied, and M7
            // starts with no transition animation. finishAffinity closes this activity together
            // with those below it in the task that share its affinity.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);

                Intent clase_main_4 = new Intent(P7.this, M7.class);
                startActivity(clase_main_4);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();



        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close shows the exit dialog and pauses. Dismissing the dialog leaves the
                // countdown paused until continue is tapped.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses first, so the timer does not run on while the chooser is open.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resume announces sn_weiter when voice is on, clears both flags and restarts from
                // timeRemaining. The old timer is cancelled first so two timers never update the
                // views together. The new one repeats the original tick and finish logic, and
                // duration is still 35, so progress keeps the same scale: 10000 ms left shows 10
                // with progress 28.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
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
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);

                        Intent clase_main_4 = new Intent(P7.this, M7.class);
                        startActivity(clase_main_4);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pause only stops the GIF and sets the flag; the timer cancels itself on its next
                // tick, and timeRemaining keeps the point to resume from.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set, so the running timer cancels itself and onStop does not
                // schedule a resume. finish, not finishAffinity, closes only this screen before M6
                // opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent anterior = new Intent(P7.this, M6.class);
                startActivity(anterior);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skipping ahead announces ejercicioName, the same text spoken when the countdown
                // ends, then opens M7 as the finish path does but closes only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent siguiente = new Intent(P7.this, M7.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * onStart also runs right after onCreate, when resumeOnStart is false and only the GIF starts.
     * After an interrupted countdown, clicking the continue view reuses its restart logic,
     * including the spoken prompt.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that was running when the screen stopped is marked for resume; one already
     * paused or cancelled stays that way when the screen returns. Cancelling here stops the timer
     * at once instead of waiting for a tick.
     */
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
     * Back does not call super, so it never leaves the screen directly; it shows the same exit
     * dialog as the close button and pauses the countdown.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Creating an instance builds and shows the dialog at once; the constructor holds all of its
     * behaviour and callers keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // As a cancelable dialog, a tap outside or the back key just dismisses it, as the
            // close icon and continue button do, and the countdown stays paused.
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

                    // Exit marks the countdown cancelled so onStop schedules no resume, then
                    // closes this screen and opens Clase6Nivel2Entreno7.
                    isCanceled = true;
                    finish();
                    Intent salir = new Intent(getApplicationContext(), Clase6Nivel2Entreno7.class);
                    startActivity(salir);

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

    /* Ads
     * To show Banner Ad at the bottom of the activity */
    private AdView mBottomBanner;

    /**
     * The request registers DEVICE_ID as a test device; the listener's load and close callbacks do
     * nothing.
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

            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy. The null checks keep these calls from failing if the view was not found.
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
