/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF and counts down
 * 40 seconds with a text readout and a progress bar, then starts M11. Pause, the info screens, the
 * close dialog and share all raise isPaused; the live timer sees the flag on its next tick and
 * cancels itself, leaving the last tick's time in timeRemaining. The continue button builds a
 * fresh timer from timeRemaining, and onStop/onStart use that same path to suspend and resume the
 * countdown. Default preferences "pito" and "voz" gate the whistle and the spoken cues, and stored
 * subscription flags decide whether the bottom ad banner is loaded or hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.Clase6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.DialogInfoClases6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The activity owns all timer state, so any handler that stops or restarts the countdown must keep
 * isPaused, isCanceled, timeRemaining and countDownTimer consistent with each other.
 */
public class P11 extends AppCompatActivity {
    public static final String PREF_FILE = "MyPrfDB";
    private TextView textView;
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Read by every tick; once set, the running timer cancels itself on its next tick instead of
     * updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so a tick still pending after navigation stops instead of
     * writing to the views; continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; continue restarts from this
     * value, and it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart resumes it; a
     * countdown the user had paused stays paused.
     */
    private boolean resumeOnStart = false;
        String ejercicioName;
        String ejercicioDesc;
        String ejercicioGif;
        String ejercicioVideo;
        String ejercicio0Name;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the subscription flags live in a file only this app can
     * read.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device that never stored a flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String pref_name) {
        return getPreferenceObject().getBoolean(pref_name, false);
    }

    public void saveSubscribeItemValueToPref(String pref_name, boolean value) {
        // commit() writes synchronously, so the value is on disk before the call returns.
        getPreferenceEditObject().putBoolean(pref_name, value).commit();
    }
    /**
     * Builds the whole screen and starts the first countdown; every listener set up here shares
     * the timer fields above.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno19(P11.this);
            }
        });

        // ejercicio0Name is only spoken by the left button, while ejercicioName labels this
        // screen, is passed to the detail screen and is spoken when moving on to M11.
        ejercicio0Name = getResources().getString(R.string.z65);
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";

        TextView ejercicio = (TextView) findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF asset is read fully into memory; on an IOException the view is left without
            // an animation and the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        final ImageView ejercicioNumero = (ImageView) findViewById(R.id.ejer11);
        ejercicioNumero.setImageResource(R.drawable.ic_ejercicios);
        ejercicioNumero.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageClases = (ImageView) findViewById(R.id.image);
        imageClases.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous listener capture the values as they are at this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(P11.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any of the three subscription flags is true; only when all three
        // are false is an ad requested.
        boolean bannerPop = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(bannerPop){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            boolean bannerPop1 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(bannerPop1){
                mBottomBanner.setVisibility(View.GONE);
            } else {
                boolean bannerPop2 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(bannerPop2){
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

                sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                // Duration is in seconds; 40 gives millisInFuture = 40000 with a tick every 100
                // ms.
                duration = Integer.parseInt("40");
                progressBar = (ProgressBar) findViewById(R.id.progressBar);
                // Rotating the bar half a turn draws its filled part from the opposite end.
                progressBar.setRotation(180);
                textView = (TextView) findViewById(R.id.timer);
                ttsManager = new TTSManager();
                ttsManager.init(this);
                final long millisInFuture = (duration * 1000);
                long countDownInterval = 100;

                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division floors the seconds, e.g. 25300 ms shows 25 and
                            // progress 25300 / 400 = 63.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // percentage of the exercise time still remaining
                            int prozenti = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(prozenti);

                            // Saved only while running, so after a pause this holds the last
                            // displayed time and continue resumes from there.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing does not stop the timer directly; the tick that first sees a
                            // raised flag cancels it.
                            cancel();

                        }
                    }

                    public void onFinish() {
                        // Both preferences default to true, so the whistle and voice play until
                        // the user turns them off.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String readText = ejercicioName;
                            ttsManager.initQueue(readText);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P11.this, M11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // finishAffinity() also finishes the activities below this one in the same
                        // task, so back from M11 does not return here.
                        finishAffinity();

                    }

                };
                
                countDownTimer.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows at once from its constructor; pausing here stops the countdown
                // while it is open.
                new DialogCerrarRutina(P11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown too; it resumes only when continue is pressed.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Used both by the button and by onStart through performClick(), so a resume after
                // the app returns also speaks this cue when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If no tick has run yet, timeRemaining is still 0 and the new timer starts from
                // zero milliseconds.
                long startTime = timeRemaining;
                long countDownInterval = 100;

                // The previous timer is cancelled before its reference is replaced, so it is not
                // left running with no way to reach it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int prozenti = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(prozenti);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer, this finish follows the pito and voz settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String readText = ejercicioName;
                            ttsManager.initQueue(readText);
                        }

                        // This restarted timer ends the same way as the first one, so skipping,
                        // pausing or resuming all lead to M11 when the time runs out.
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P11.this, M11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                countDownTimer.start();
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is raised here; the timer stops on its next tick, at most about
                // 100 ms later.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raising both flags stops any tick still pending after finish(), since no later
                // continue can clear isCanceled on this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String readText = ejercicio0Name;
                    ttsManager.initQueue(readText);
                }
                Intent intent = new Intent(P11.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's onFinish, plain finish() leaves earlier activities in the
                // back stack.
                finish();

            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward says the current exercise's name and opens M11, the same
                // destination as when the countdown ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String readText = ejercicioName;
                    ttsManager.initQueue(readText);
                }
                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
            }
            /**
             * Also runs on first launch, where resumeOnStart is false, so only the GIF starts and
             * the countdown begun in onCreate goes on.
             */
            @Override
            protected void onStart() {
                super.onStart();
                gifImageView.startAnimation();
                if (resumeOnStart) {
                    resumeOnStart = false;
                    // Reuses the continue handler so the resume speaks its cue, restarts the GIF
                    // and builds a new timer from timeRemaining.
                    findViewById(R.id.continuar).performClick();
                }
            }
            @Override
            protected void onStop() {
                super.onStop();
                // Only a running countdown is suspended and marked for resume; a paused or
                // cancelled one is left as it is.
                if (!isPaused && !isCanceled) {
                    resumeOnStart = true;
                    isPaused = true;
                    // Cancelled directly here rather than waiting for a tick, so no time elapses
                    // while the app is in the background.
                    countDownTimer.cancel();
                }
                gifImageView.stopAnimation();
            }
        /**
         * Back opens the close dialog and pauses instead of leaving right away.
         */
        @Override
        public void onBackPressed() {
            new DialogCerrarRutina(P11.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }
    /**
     * Opens the confirm-exit dialog for the close button and back; callers pause the countdown,
     * and dismissing the dialog does not resume it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside or pressing back dismisses it like the close and
            // continue buttons.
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
                    // isCanceled stops any pending tick before the activity finishes and
                    // Clase6Nivel3Entreno19 is started.
                    isCanceled = true;
                    finish();
                    Intent myIntent = new Intent(getApplicationContext(),
                            Clase6Nivel3Entreno19.class);
                    startActivity(myIntent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until the screen's
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }
    /**
     * Called only for users with no active subscription; the request is built with the DEVICE_ID
     * test device.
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
     * The null check only matters if onCreate had not reached the banner lookup; after that the
     * banner is always assigned, even when hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pausing the AdView while the activity is not in the foreground pairs with the resume call in
     * onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /**
     * Destroying the AdView releases its resources when the activity itself is torn down.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
