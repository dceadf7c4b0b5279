/*
 * Runs one timed exercise screen: it shows the exercise name and GIF, counts down 40 seconds on a
 * progress bar, then whistles and speaks according to the "pito" and "voz" preferences before
 * starting M10. onCreate wires everything. The timer callbacks, the pause and continue icons and
 * onStop/onStart share isPaused, isCanceled, timeRemaining and resumeOnStart. A paused timer is
 * not restarted but replaced by a new one built from timeRemaining. The left and right icons jump
 * to M9 or M10, a close dialog leads to Cl15Act, and ads load unless the monthly flag in MyPrfDB
 * is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.Cl15Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.DialogInfoClases15NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

import static android.graphics.Color.TRANSPARENT;

public class P10 extends AppCompatActivity {

    // AdMob
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Loaded in onCreate and loaded again after every close, so that it has content when the exit
     * dialog shows it to users without the monthly flag.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Hidden for monthly subscribers and otherwise loaded by setUpBottomBanner; onResume, onPause
     * and onDestroy forward to it in both cases.
     */
    private AdView mBottomBanner;


    // SUBS
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is private mode. This file holds the subscription flags, apart from the default
     * preferences that hold "pito" and "voz".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never written reads as false, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    /**
     * commit writes synchronously, so the flag is stored by the time this returns.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }
    // SUBS

    // Preferencias
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It is also the base of the progress divisor, so changing it
     * rescales the timer and the bar together.
     */
    private int duration;
    private TTSManager ttsManager = null;
    // Preferencias


    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;


    /**
     * Set by pause, close, back, info, share and the skip icons; a running timer sees it on its
     * next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving for another screen or ending the routine, so a tick that arrives after
     * leaving cancels the timer instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while running; continue starts the new timer from it, so a
     * pause at 23400 ms resumes with 23400 ms left.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a running timer, which tells onStart to resume it.
     */
    private boolean resumeOnStart = false;

    String ejercicioGif;
    String ejercicioVideo;

    String ejercicioDesc;

    String ejercicioName;

    /**
     * Spoken by the left icon before it opens M9. ejercicioName is spoken by the right icon and
     * when the timer finishes.
     */
    String ejercicio0Name;







    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        ejercicio0Name =  getResources().getString(R.string.z64);
        ejercicioName =  getResources().getString(R.string.z65);
        ejercicioDesc =  getResources().getString(R.string.Desc_z65);
        // The asset must exist under this name; if it cannot be read, the GIF view stays empty and
        // the timer still runs.
        ejercicioGif = "z65.gif";
        // Only passed to DetailActCls as the "video" extra.
        ejercicioVideo = "BCW8kgr8D9c";



        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }

        final ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_15);



        // Final copies of the fields, taken now, that the info listener below puts in the intent.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Pauses before opening the detail screen, so onStop does not set resumeOnStart;
                // after returning, the timer stays paused until the continue icon is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }

        });

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first; closing this dialog does not restart the timer, only the continue
                // icon does.
                new DialogInfoClases15NoEquip(P10.this);
            }

        });


        mBottomBanner = findViewById (R.id.av_bottom_banner);

        // Only the monthly flag decides whether the banner is shown: when it is set the banner is
        // hidden, and when it is not set setUpBottomBanner loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);

                }
            }

        }else {

            setUpBottomBanner();

        }



        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences (this);
        // Parses to 40, which gives duration1 = 40 * 1000 = 40000 ms below.
        duration = Integer.parseInt ("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar fills from the end opposite to its default.
        progressBar.setRotation (180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager ();
        // Initialised before the timer starts, since onFinish and the icons queue speech through
        // it.
        ttsManager.init (this);

        long duration1 = duration * 1000;
        // Ticks every 100 ms, so the label and the bar update ten times a second.
        countDownTimer = new CountDownTimer (duration1, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms shows as "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 = 400, so the bar reads 40000 / 400 = 100 at the start, 20000
                    // / 400 = 50 halfway and 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A tick after a pause cancels the timer, and timeRemaining keeps the last
                    // value recorded while it ran.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both preferences default to true when unset, so a new install whistles and
                // speaks.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }



                progressBar.setProgress(0);
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task, so M10
                // does not lead back to this screen.
                finishAffinity();
            }
        };
        // The countdown starts as soon as the screen is created.
        countDownTimer.start();






        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and pauses; the timer resumes only through the continue
                // icon.
                new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before the share chooser, so returning leaves the countdown paused.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Clears both flags first. The old timer is cancelled and a fresh one built from
                // timeRemaining replaces it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the old timer first keeps two timers from writing to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Built from timeRemaining, but progress is still divided by the full duration, so
                // the bar continues at the same point: 23400 / 400 gives 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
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
                        Intent intent = new Intent(P10.this, M10.class);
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
                // Only sets the flag; the running timer stops itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets both flags, so the running timer cancels on its next tick instead of
                // reaching onFinish and opening M10. finish, unlike finishAffinity, leaves earlier
                // activities in place.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }


                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to the same M10 that onFinish opens and speaks the same name,
                // without waiting for the countdown.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }


                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // AdMob Intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from resources. The listener below requests a new ad after each
        // close.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        // AdMob Intersticial


    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF; a countdown paused by onStop resumes, one the user paused stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue icon's logic, which also speaks sn_weiter when voice is on and
            // rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resume. One the user already paused keeps isPaused,
        // so onStart leaves it paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Constructing it shows the dialog. Its listeners use this activity's flags, preferences and
     * interstitial.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context actividad) {

            final Dialog dialog = new Dialog(actividad);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(TRANSPARENT));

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
                    // Opens Cl15Act, then dismisses the dialog and finishes this activity.
                    // Setting isCanceled below stops the countdown so it cannot move on to M10.
                    startActivity(new Intent(getApplicationContext(), Cl15Act.class));

                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                        }


                    } else {
                        // SIN SUBS

                        mInterstitialAd.show();

                    }

                    isCanceled = true;


                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses; the timer stays paused until the continue icon is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    @Override

    public void onBackPressed() {

        // Back opens the exit dialog instead of leaving, so only Salir in that dialog ends the
        // routine.
        new DialogCerrarRutina (P10.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }
    private void requestNewInterstitial() {

        // addTestDevice registers DEVICE_ID as a test device for this request.
        AdRequest adRequestInter= new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequestInter);

    }
    private void setUpBottomBanner() {

        AdRequest adRequestBottomBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBottomBanner);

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
         // Forwarded even when the banner is hidden, so it follows the activity lifecycle in every
         // case.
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
