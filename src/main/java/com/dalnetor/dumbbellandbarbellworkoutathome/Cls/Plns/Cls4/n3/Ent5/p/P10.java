/*
 * Runs one timed exercise screen of a workout. It shows the exercise name and GIF and a 50-second
 * countdown that drives a rotated progress bar. On expiry it whistles and/or speaks according to
 * user settings and jumps to M10, closing the task's activities below. Info, detail, share, pause,
 * close and back all set isPaused, and the timer cancels itself on its next tick; continue builds
 * a new timer from the saved timeRemaining. onStop pauses a running timer and sets resumeOnStart,
 * so onStart restarts it by clicking continue. Subscription flags in a private preference file
 * decide whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.C4N3E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.DialogInfoClases4Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {

    /**
     * Created and initialized in onCreate; every spoken cue (exercise names, pause, continue) is
     * queued through this single instance.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Length of the exercise in seconds; both tick handlers also divide by duration * 10, which
     * keeps the progress value between 0 and 100 for any duration.
     */
    private int duration;
    /**
     * Clicks never stop a timer directly. A running timer checks this flag and isCanceled on every
     * 100 ms tick and cancels itself when either is true.
     */
    private boolean isPaused = false;
    /**
     * Set only when this screen is left for good (left, right, quit dialog), so onStop does not
     * schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick that was not canceled; continue restarts from this
     * value, so a pause loses at most one tick interval.
     */
    private long timeRemaining = 0;
    /**
     * On continue the current instance is canceled and replaced by a new one, never restarted;
     * onStop cancels whichever instance is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was running, and cleared in onStart before resuming, so a
     * manual pause survives leaving and returning.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;

    /**
     * ejercicio0Name is spoken when going back to M9; ejercicioName is this exercise, shown as the
     * title and spoken on finish or on skipping forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    /**
     * Subscription flags live in this file, separate from the default preferences that hold the
     * "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Method to get the shared preferences
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the store is looked up by name, so any activity reading
        // PREF_FILE sees the same values.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Function to check subscription item value
     */
    public boolean getSubscribeItemValueFromPref(String strValue) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never written reads as false, so a missing subscription record counts as
        // not subscribed and ads are shown.
        return pref.getBoolean(strValue, false);
    }


    /**
     * Function to save value of subscription item into preferences
     */
    public void saveSubscribeItemValueToPref(String strKey, boolean strValue) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously on the calling thread; its boolean success result is
        // discarded.
        editor.putBoolean(strKey, strValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bloqueamos el giro.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Inflate the layout for this activity
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog stops the GIF and pauses the timer; closing the dialog resumes
        // neither, so the continue button must be pressed.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the GIF animation
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel3Entreno5 cdd = new DialogInfoClases4Nivel3Entreno5(P10.this);
            }


        });

        // Establecemos los valores de los ejercicios actual y el anterior.
        ejercicio0Name = getResources().getString(R.string.z32);
        // These values feed the title, the GIF view and the DetailActCls intent; the string key
        // and GIF name match row 10 of DialogInfoClases4Nivel3Entreno5.
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Set the GifImageView's GIF from the bytes of the asset.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into bytes, as in the info dialog; on IOException the view stays
        // empty and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView icon_ejer = (ImageView) findViewById(R.id.ejer10);
        icon_ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red color while keeping its shape.
        icon_ejer.setColorFilter(ContextCompat.getColor(P10.this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Copied into final locals because the anonymous listener below captures them, and Java
        // only allows captured locals that are final or effectively final.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout linearInfo = (LinearLayout) findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // Stop the GIF animation
                gifImageView.stopAnimation();
                isPaused = true;

                // Because isPaused is already true when onStop runs, resumeOnStart stays false. On
                // return, onStart restarts the GIF, but the countdown waits for continue.
                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra( "titulo", titu );
                intent.putExtra( "desc", des );
                intent.putExtra( "gif", g );
                intent.putExtra( "video", v );
                startActivity( intent );
            }


        });

        // Subscription Bottom banner adView
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Check subscription status and show/remove ads based on it
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides: when it is true the banner is hidden and the nested
            // biyearly and yearly checks set the same GONE; when it is false the banner loads
            // regardless of the other two flags.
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

        // Ponemos el texto de preparación.
        TextView prepara = (TextView) findViewById(R.id.textPausa);
        prepara.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from the same "50" text the info dialog shows, giving 50 seconds; a non-numeric
        // string here would throw NumberFormatException.
        duration = Integer.parseInt("50");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        //Initialize TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 * 1000 = 50000 ms in total, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The tick that sees a flag cancels without saving, so timeRemaining keeps the
                // value from the previous tick.
                if (isPaused || isCanceled) {
                    //cancel the timer
                    cancel();
                } else {
                    // Integer division truncates, so 49950 ms shows 49.
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); //Display current time in seconds
                    // duration * 10 = 500, so 50000 ms gives 100, 25000 ms gives 50 and anything
                    // under 500 ms gives 0: the bar shows the percentage of the exercise left.
                    int progress = (int) (millisUntilFinished / (duration * 10)); //Calculate the progress based on remaining time
                    progressBar.setProgress(progress); //Update the progress bar
                    timeRemaining = millisUntilFinished; //Save the remaining time
                }
            }

            @Override
            public void onFinish() {
                // Both settings default to true when never set, so a fresh install both whistles
                // and speaks.
                if (sharedPref.getBoolean("pito", true) == true) {
                    SoundPool.playWhistle(P10.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true) == true) {
                    final String ejercicioName = P10.this.ejercicioName ;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0); //Set the progress bar to zero
                // finishAffinity finishes this activity and those below it in the task that share
                // its affinity, leaving M10 in front; overridePendingTransition(0, 0) removes the
                // switch animation.
                Intent intent = new Intent(P10.this, M10.class);
                P10.this.startActivity(intent);
                P10.this.overridePendingTransition(0, 0);
                P10.this.finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina cdd = new DialogCerrarRutina(P10.this);
                // Stop the GIF animation
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the GIF animation
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // The timer was paused first, so time does not run while the user picks an app in
                // the chooser.
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }

        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true) == true) {
                    String Weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Weiter);
                }
                // Start the GIF animation
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Iniciamos el temporizador.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is canceled first so two timers never update the same fields,
                    // for example after a double tap on continue.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            //Cancel the timer
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); //Display current time in seconds
                            int progress = (int) (millisUntilFinished / (duration * 10)); //Calculate the progress based on remaining time
                            progressBar.setProgress(progress); //Update the progress bar
                            timeRemaining = millisUntilFinished; //Save the remaining time
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Like the first timer, this finish follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true) == true) {
                            SoundPool.playWhistle(P10.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioName = P10.this.ejercicioName ;
                            ttsManager.initQueue(ejercicioName);
                        }

                        // This finish path matches the first timer's step for step; a change to
                        // one must be copied to the other.
                        progressBar.setProgress(0); //Set the progress bar to zero
                        Intent intent = new Intent(P10.this, M10.class);
                        P10.this.startActivity(intent);
                        P10.this.overridePendingTransition(0, 0);
                        P10.this.finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the GIF animation
                gifImageView.stopAnimation();
                // Pause only sets the flag and stops the GIF; the timer cancels itself on its next
                // tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String Pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Pause);
                }
            }

        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer on its next tick and keeps onStop from
                // scheduling a resume; finish() drops only this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    final String ejercicioName = P10.this.ejercicio0Name ;
                    ttsManager.initQueue(ejercicioName);
                }
                // Goes back to M9 and announces ejercicio0Name, the exercise before this one.
                Intent intent = new Intent(P10.this, M9.class);
                P10.this.startActivity(intent);
                P10.this.overridePendingTransition(0, 0);
                P10.this.finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    final String ejercicioName = P10.this.ejercicioName ;
                    ttsManager.initQueue(ejercicioName);
                }
                // Skipping forward uses the same destination and the same spoken name as a natural
                // finish.
                Intent intent = new Intent(P10.this, M10.class);
                P10.this.startActivity(intent);
                P10.this.overridePendingTransition(0, 0);
                P10.this.finish();
            }
        });


        //Ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloading after each close keeps a fresh request pending for the next show() in
                // the quit dialog.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start the GIF animation
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler, so resuming restarts from timeRemaining
            // and also speaks the continue phrase when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer (neither flag set) is stopped and marked for resume; a paused or
        // canceled one is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Stop the GIF animation
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the quit dialog and pauses, the same as the close
        // button.
        DialogCerrarRutina cdd = new DialogCerrarRutina(this);
        // Stop the GIF animation
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * A non-static inner class, so its listeners can reach the activity's finishAffinity,
     * preferences, ad and flags; constructing it shows the dialog.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this task's activities with the same affinity and opens C4N3E5. The
                    // interstitial shows only when the monthly flag is false, and the nested reads
                    // do not change the outcome.
                    P10.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N3E5.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Keeps onStop from setting resumeOnStart as the activity goes away.
                    isCanceled = true;
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the timer stays paused until the activity's continue button
                    // is pressed.
                    dialog.dismiss();
                }
            });


            dialog.show();

        }


    }

    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The request registers DEVICE_ID as a test device; both listener callbacks below are
        // empty.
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
        // Forwarding each lifecycle step lets the banner stop refreshing while this screen is
        // hidden and release its resources on destroy.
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
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called once from onCreate and again after every interstitial close.
        mInterstitialAd.loadAd(adRequest);
    }


}
