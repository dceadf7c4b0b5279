/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF from assets,
 * then counts down 40 seconds with a text readout and a progress bar. When the countdown ends it
 * plays a whistle and speaks the name, each only if its stored setting allows, then opens M3.
 * Pause, info, share, close and back only set isPaused; the running timer reads that flag on its
 * next tick and cancels itself, and the resume button builds a new timer from timeRemaining.
 * onStop and onStart use resumeOnStart to pause a running countdown while the screen is hidden and
 * resume it afterwards. A bottom banner ad is loaded unless the stored monthlyId flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.Cl10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.DialogInfoClases10NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The listeners built in onCreate share the fields below, so one button's flag changes are seen by
 * the timer callbacks and by the lifecycle methods.
 */
public class P3 extends AppCompatActivity {

    /**
     * Holds the subscription flags; the "pito" and "voz" toggles are read from the default shared
     * preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Only ejer11 to ejer15 are looked up in onCreate, and only to hide them.
     */
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    /**
     * Spoken when the left button is pressed, while ejercicioName is spoken on finishing or on
     * pressing right.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the countdown; the timer does not stop at once but cancels
     * itself on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit button, so ticks stop and onStop does not
     * arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Updated on every active tick, so after a pause it holds the last displayed time; it stays 0
     * until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and cleared by onStart before
     * resuming.
     */
    private boolean resumeOnStart = false;
    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously; its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView( R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z07);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // Asset file name read below and also passed to the detail screen.
        ejercicioGif = "z15.gif";
        // Passed unchanged to DetailActCls as the "video" extra.
        ejercicioVideo = "SzlE8B9SV6U";
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // The hidden images belong to the shared layout and are not used by this screen.
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF into a byte array before handing it to the view. If the asset
            // cannot be opened, the exception is caught and the animation is not started.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with the red colour resource.
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView clases = (ImageView) findViewById(R.id.image);
        clases.setImageResource(R.drawable.clases_10);

        {
            // Final copies let the anonymous click listener capture the values as they are at this
            // point.
            final String titulo_f = ejercicioName;
            final String desc_f = ejercicioDesc;
            final String gif_f = ejercicioGif;
            final String video_f = ejercicioVideo;

            final LinearLayout info = (LinearLayout) findViewById(R.id.info);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stopping the GIF and setting isPaused halts the screen until the resume
                    // button is pressed.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent intent = new Intent(P3.this, DetailActCls.class);
                    intent.putExtra("titulo", titulo_f);
                    intent.putExtra("desc", desc_f);
                    intent.putExtra("gif", gif_f);
                    intent.putExtra("video", video_f);
                    startActivity(intent);
                }
            });
        }
        ImageView info_c = (ImageView) findViewById(R.id.buttonInfoClases);
        info_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases10NoEquip dio = new DialogInfoClases10NoEquip(P3.this);
            }
        });
        // ADS *************************************************************************************************
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly flag is stored as true, the banner is hidden and no ad request is made;
        // otherwise setUpBottomBanner loads one.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        // *****************************************************************************************************
        TextView pre = (TextView) findViewById(R.id.textPausa);
        pre.setText(R.string.preparate);
        // The "pito" (whistle) and "voz" (voice) toggles live here, and both default to true when
        // unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Get duration
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180 degree rotation draws the bar mirrored, so it drains from the other end as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Init TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Execute CountDownTimer once
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 turns milliseconds into a percentage: with duration
                    // 40 the divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                    int percentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished;
                } else {
                    // This is where a pause actually takes effect; timeRemaining keeps the value
                    // from the previous active tick.
                    cancel();
                }
            }

            public void onFinish() {
                // Play sound
                if (sharedPref.getBoolean("pito",true)) {
                    // The whistle and the spoken name are independent; with both settings off the
                    // screen moves on silently.
                    SoundPool.playWhistle(P3.this.getApplicationContext());
                }
                // Play voice
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // The transition animation is suppressed, and finishAffinity closes this activity
                // along with the activities below it in the task that share its affinity.
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();
        //CERRAR ****************************************************************************************************
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown stays paused
                // whatever the user picks there.
                DialogCerrarRutina dio = new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //SHARE *******************************************************************************************************
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        //RESUME *****************************************************************************************************
        //***********************************************************************************************************
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase before restarting the GIF and the countdown.
                if (sharedPref.getBoolean("voz", true)) {
                    String continu = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continu);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer first prevents two timers from ticking and both firing
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Reset countdown timer to the saved time remaining
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);
                            // Save the time remaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Pause the timer
                        }
                    }
                    // Same finish steps as the first timer: whistle and voice depending on the
                    // stored settings, progress reset, then open M3 without animation.
                    public void onFinish() {
                        // Play voice
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(P3.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });
        //PAUSA ******************************************************************************************************
        //************************************************************************************************************
        ImageView pauseButton = (ImageView) findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only raises the flag and stops the GIF; the next tick cancels the timer.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });
//LEFT *********************************************************************************************************
//**************************************************************************************************************
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops any further ticks, and onStop will not schedule a
                // resume for this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                // Prevent the transition animation
                overridePendingTransition(0, 0);
                // Unlike onFinish, only this activity is finished here, not the ones below it.
                finish();
            }
        });
//RIGHT*****************************************************************************************************
//***********************************************************************************************************
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                // Prevent the transition animation
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start too; resumeOnStart is false then, so only the GIF starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's handler, so the countdown continues from timeRemaining
            // with the spoken resume phrase.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // A countdown already paused or cancelled by the user is left alone, so it is not resumed
        // automatically when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here because no tick would arrive to do it while the screen is
            // stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not call super, so it never closes the screen directly; it pauses and asks
        // through the dialog.
        DialogCerrarRutina dio = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * The constructor builds and shows the dialog. The close icon and the continue button only
     * dismiss it, leaving the countdown paused until the on-screen resume button is used.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salirButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarButton = (Button) dialog.findViewById(R.id.buttonContinuar);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before leaving, so the following onStop does not schedule
                    // a resume and any late tick cancels the timer.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent (getApplicationContext(), Cl10Act.class));
                }
            });
            continuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    //Admob**********************************************************
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private void setUpBottomBanner() {
        // The listener is attached after loadAd and its callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Forwards the activity lifecycle to the banner so it can resume its ad work.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner's ad work while the activity is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        // Releases the banner's resources once the activity ends.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
