/*
 * Runs one timed exercise step of a workout: it shows the exercise title, an animated GIF read
 * from assets and a 20-second countdown, then opens P3 when the countdown ends. Two shared flags,
 * isPaused and isCanceled, drive the timer. Pause, info, share, close and arrow actions set them,
 * and the next tick of the running timer sees them and cancels itself. timeRemaining keeps the
 * last live tick, so Play can start a fresh timer from there. onStop and onStart use resumeOnStart
 * to carry a running countdown across visibility changes. A voice prompt and a whistle depend on
 * the default preferences "voz" and "pito", and a banner ad loads only when the stored monthly
 * flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent4.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent4.C4N3E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent4.DialogInfoClases4Nivel3Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent4.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent4.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity {


    private GifImageView gifImageView;
    /**
     * Every action that interrupts the countdown sets this flag. The running timer checks it on
     * each tick and cancels itself, so setting it is how the countdown actually stops.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through an arrow button or the exit dialog. Only Play clears it
     * again, together with isPaused.
     */
    private boolean isCanceled = false;
    private TextView textView;
    private ProgressBar progressBar;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It is also the base of the progress divisor in onTick.
     */
    private int duration;

    /**
     * Milliseconds left at the last tick that ran unpaused. Play starts its new timer from this
     * value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    /**
     * The current timer. Play replaces it, and onStop cancels it directly.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Created near the end of onCreate, after the listeners are attached. The listeners use it
     * only when clicked.
     */
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager ttsManager = null;

    private AdView mBottomBanner;
    /**
     * Sent as a test device id on each ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Private preferences file for subscription flags. It is separate from the default preferences
     * that hold "voz" and "pito".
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
     * Returns false for a key that was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String purchaseKey) {
        return getPreferenceObject().getBoolean(purchaseKey, false);
    }

    public void saveSubscribeItemValueToPref(String purchaseKey, boolean value) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(purchaseKey, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity and resets the
        // timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        ImageView bInfoClases = findViewById(R.id.buttonInfoClases);
        bInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused lets the timer cancel itself on its next
                // tick while the info dialog is open. Play restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno4(M2.this);
            }
        });


        // The exercise content is fixed for this screen. ejercicioNext is the name spoken before
        // moving on to P3.
        ejercicioName=getResources().getString(R.string.z33);
        ejercicioDesc=getResources().getString(R.string.Desc_z33);
        ejercicioGif="z33.gif";
        ejercicioVideo="R4repvKqAmw";
        ejercicioNext=getResources().getString(R.string.z38);

        ImageView image=(ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        TextView titulo=(TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory for the view. If the asset can't be read, the
            // view gets no frames and the rest of the screen still works.
            byte[] sources = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            // Set the gif to the GifImageView
            gifImageView.setBytes(sources);
            // Don't forget to start the animation!
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Section > Relacionados
        final String title = ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        ImageView Ejer2 = (ImageView) findViewById(R.id.ejer2);
        Ejer2.setImageResource(R.drawable.ic_tool_8);

        //Intent :)
       LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with the exercise data under the keys "titulo", "desc", "gif"
        // and "video", and pauses the countdown first.
        infoEjercicio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M2.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });


// Section > Tempo
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 20 seconds, which makes the initial countdown 20000 ms.
        duration = Integer.parseInt("20");


        //Ads
        mBottomBanner= (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold. Otherwise an ad is requested.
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

        // Section > Botones
        // Section > Botones Circle
        // Botón Play
        ImageView bPlay = (ImageView) findViewById(R.id.continuar);
        bPlay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // An earlier timer still running is cancelled here before the new one starts.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, the value saved by the last live tick. After a pause
                // at 12345 ms, the new timer runs from 12345 ms rather than from the full
                // duration.
                countDownTimer = new CountDownTimer( timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Turns the remaining time into a share of the full run. With a
                            // duration of 20 the divisor is 200, so 20000 ms gives 100, 10000 ms
                            // gives 50 and 150 ms gives 0.
                            int pr=(int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(pr);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so voice prompts play until the user turns them off.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String sound = getResources().getString(R.string.sn_weiter);;
                    ttsManager.initQueue(sound);
                }

            }
        });

        // Botón Pause
        ImageView bPausa = (ImageView) findViewById(R.id.pausa);
        // Only isPaused is set here. The timer cancels at its next tick, within about 100 ms, and
        // keeps timeRemaining for Play.
        bPausa.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true) == true) {
                    String sound = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sound);
                }
                isPaused = true;
            }
        });

        // Botón Izq
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Setting both flags stops the timer before this activity finishes, so its
                // onFinish can't also launch P3.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String sound = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(sound);
                }


                // With no transition animation, the switch to P2 looks like an in-place change of
                // step.
                Intent intent = new Intent(M2.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Botón Der
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Skips ahead to P3 the same way the countdown does at its end, but without the
                // whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String sound = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(sound);
                }


                Intent intent = new Intent(M2.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Botón Close
        ImageView imgClose = (ImageView) findViewById(R.id.buttonClose);
        imgClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The dialog's constructor shows it, so creating it is enough. The countdown is
                // paused while it is open.
                DialogCerrarRutina alert = new DialogCerrarRutina(M2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Botón Share
        ImageView imgShare = (ImageView) findViewById(R.id.buttonShare);
        imgShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Offers a plain-text store link through the system chooser, and pauses the
                // countdown first.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Section > Anim
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so the falling progress value empties from
        // the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager();
        // Must run before any voice prompt. Prompts happen only on clicks or at the countdown end,
        // which both come after onCreate.
        ttsManager.init(this);

        // 20 × 1000 = 20000 ms, ticking every 100 ms.
        long ausgangszeit = duration * 1000; // Zeit in Millisekunden.

        // The first countdown starts as soon as the screen is created, with no Play press needed.
        countDownTimer = new CountDownTimer(ausgangszeit, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int pr=(int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(pr);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A tick that finds either flag set stops this timer for good. Resuming always
                    // needs a new timer.
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the animation. A countdown paused by onStop resumes; one the user paused
        // stays paused until Play is pressed.
        gifImageView.startAnimation();
        // Resuming through performClick reuses the Play logic, so the timer restarts from
        // timeRemaining and the resume prompt is spoken.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is really running gets marked for resume. A user pause or an exit
        // keeps its state, and onStart won't restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave directly. It opens the exit confirmation and pauses the countdown.
        DialogCerrarRutina alert = new DialogCerrarRutina(M2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick usually leaves a small nonzero value, so the bar is cleared explicitly.
        progressBar.setProgress(0);

        // Section > Pito
        if (sharedPref.getBoolean("pito", true) == true) {
            // "pito" defaults to true, like "voz".
            SoundPool.playWhistle(getApplicationContext());
        }

        // Section > TTS
        if (sharedPref.getBoolean("voz", true) == true) {
            // Announces the next exercise before P3 opens.
            String sound = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(sound);
        }

        // Same hand-off as the right arrow, with no transition animation.
        startActivity(new Intent(M2.this, P3.class));
        overridePendingTransition(0, 0);
        finish();
    }


    //Ad ONBANNER
    private void setUpBottomBanner() {
        /**
         * Banner
         */
        ////setting up an ads/////
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        // The listener callbacks are empty, so loading and closing the ad change nothing else on
        // the screen.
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
        // The banner is forwarded every lifecycle step. The null check covers any call that comes
        // before onCreate assigns the banner.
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

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        // Releases the banner's resources along with the activity.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation. Its constructor builds, wires and shows the dialog; no reference to it is
     * needed afterwards.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView xcerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button certrar = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            xcerrar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Setting isCanceled stops any timer before finishAffinity closes this task's
            // activities. C4N3E4 is then started fresh.
            certrar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N3E4.class));

                }
            });
            // Only dismisses the dialog. The countdown stays paused until the user presses Play.
            continuar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
