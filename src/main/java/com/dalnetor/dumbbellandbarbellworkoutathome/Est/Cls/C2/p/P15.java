/*
 * Runs one timed exercise screen of a workout sequence: a 30-second countdown with an animated
 * GIF, whistle and spoken cues, and navigation to the neighbouring screens. onCreate fills the
 * shared exercise layout, starts the timer and wires the buttons. The buttons and lifecycle
 * callbacks reach the running timer mostly through the isPaused, isCanceled and timeRemaining
 * fields, because the timer cancels itself on its first tick after a flag is set. Continuing
 * builds a fresh timer from timeRemaining, and onStop and onStart use resumeOnStart to pause and
 * resume while the screen is out of view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.C2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also feeds the progress formula in onTick, so changing it
     * changes both the run time and the divisor.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Setting this does not stop the countdown at once; the timer cancels itself on its next tick,
     * at most 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left, which also keeps onStop from scheduling an automatic
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Only updated on unpaused ticks, so after a pause it keeps the last tick's value, which the
     * continue button uses as the new timer length.
     */
    private long timeRemaining = 0; // Variable para almacenar el tiempo restante
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Image slots ejer8 to ejer15 of the shared layout, all hidden on this screen.
     */
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    String ejercicioGif,ejercicioName,ejercicio0Name,ejercicioDesc,ejercicioVideo;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;


    /**
     * Holds the subscription flags; the whistle and voice toggles are read from the default
     * preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key never written reads as false, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes the value before returning rather than in the background.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Name spoken when the left control returns to the previous screen.
        ejercicio0Name = getResources().getString(R.string.est_66);
        ejercicioName = getResources().getString(R.string.est_39);
        ejercicioDesc = getResources().getString(R.string.Desc_est_39);
        // Asset file name, loaded below and also passed to the detail screen.
        ejercicioGif = "est_39.gif";
        ejercicioVideo = "gNMPV1MlQ-o";

        ejer8 = findViewById(R.id.ejer8);ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);ejer15.setVisibility(View.GONE);


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory; on IOException the GIF view stays empty and setup
        // continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and paints it in the red colour.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_02);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; since isPaused is already true when
        // onStop runs, returning does not auto-resume.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P15.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // BOTTOM BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // *******************************************************************************
        // MONTH
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // The monthly flag alone decides: when set, the banner is hidden and the nested checks
            // only hide it again; when unset, ads load whatever the other flags hold.
            mBottomBanner.setVisibility(View.GONE);

            // BIYEARLY
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                // YEARLY
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            // NO MONTHLY SUBSCRIPTION, SHOW ADS
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 30, giving a 30 000 ms countdown below.
        duration = Integer.parseInt("30");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill and drain from the opposite end.
        progressBar.setRotation(180.0f);

        String ejerN = ejercicioName;
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Set up before the timer starts, so the finish cue can be spoken.
        ttsManager.init(this);



        // Runs for 30 000 ms with a tick every 100 ms. Once a flag is set, it is stopped from
        // inside its own tick.
        countDownTimer = new CountDownTimer(1000 * duration, 100) {
            // Both timers share this tick logic, so a change here must be copied into the one
            // built by the continue button.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, e.g. 12 900 ms shows 12.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by 300 for a 30-second run: 30 000 ms gives 100, 15 000 gives 50 and
                    // 299 gives 0, a linear percentage of the time left.
                    int count = (int) (millisUntilFinished / ((duration * 10)));
                    progressBar.setProgress(count);
                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                } else {
                    // Stopping from inside the tick lets pause, navigation and dialog handlers
                    // halt the countdown just by setting a flag, leaving timeRemaining at the last
                    // unpaused value.
                    cancel();
                }
            }

            // Plays the cues, then moves on to the next exercise screen; finishAffinity also
            // closes the activities below this one in the task that share its affinity.
            public void onFinish() {
                // Both cues default to on when the preference was never stored.
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(P15.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    String mText = ejerN;
                    ttsManager.initQueue(mText);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the reference is not used
                // further.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the countdown like the info button, without automatic resume on return.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));


            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Restarts the countdown from timeRemaining, and is also triggered from onStart after an
        // interrupted run.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz",true)) {
                    String mText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reiniciar el temporizador con el tiempo restante
                if (countDownTimer != null) {
                    // Cancelling first keeps two timers from ticking at once, e.g. when continue
                    // is pressed while the countdown is still running.
                    countDownTimer.cancel();
                }
                // A pause at 12 400 ms gives a new 12 400 ms timer whose bar resumes at 41, since
                // the formula still divides by duration times 10.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int count = (int) (millisUntilFinished / ((duration * 10)));
                            progressBar.setProgress(count);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(P15.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz",true)) {
                            String mText = ejerN;
                            ttsManager.initQueue(mText);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P15.this, M15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The running timer cancels itself on its next tick; the spoken cue follows only
                // if voice is enabled.
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String mText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mText);
                }

            }
        });



        // CONTROLES
        ImageView left = (ImageView) findViewById(R.id.left);
        // Goes back to the previous exercise; only this activity is finished here, unlike the
        // timeout path.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = ejercicio0Name;
                    ttsManager.initQueue(mText);
                }

                Intent intent = new Intent(P15.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Skips to the same screen as the timeout path, without the whistle, finishing only this
        // activity.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = ejercicioName;
                    ttsManager.initQueue(mText);
                }

                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the continue handler, so its voice cue and timer rebuild happen exactly as for
            // a user tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted, so a screen the user paused stays paused when
        // it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than by waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * super is never called, so Back always asks through the dialog instead of closing the screen.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(P15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation dialog, built and shown entirely in its constructor; the caller pauses the
     * countdown.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses it, leaving the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // INIT
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // CLICK
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissing leaves the countdown paused until the continue button is pressed.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Set before finish so onStop does not schedule an automatic resume.
                    isCanceled = true;
                    finish();
                    // Returns to the class overview screen for this routine.
                    startActivity(new Intent(getApplicationContext(), C2Act.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Same as the close icon: only the dialog goes away, the countdown stays
                    // paused.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * Called only when the monthly flag is unset; the request marks DEVICE_ID as a test device.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing.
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
     * Forwards the lifecycle to the banner; the null check covers the view not being found.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pausing the banner here is independent of the countdown, which onStop handles.
     */
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner when the activity is destroyed.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
