/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated gif, counts down 55 seconds with a text readout and a progress bar, then plays an
 * optional whistle and speech and opens M15. Info, details, share, close, back and pause all stop
 * the gif and set isPaused. A running timer sees that flag on its next tick and cancels itself,
 * and the continue button builds a fresh timer from timeRemaining. The flags isPaused, isCanceled
 * and resumeOnStart, plus timeRemaining, are shared by the click handlers, the timer callbacks and
 * the lifecycle methods; onStop and onStart use them to pause and then resume a running countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.C4N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.DialogInfoClases4Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {

    /**
     * Last remaining time in milliseconds, written only by ticks that ran while neither flag was
     * set. Continue starts its new timer from this value, which is 0 until the first such tick.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop halts a countdown that was running. A countdown the user paused is not
     * flagged, so it stays paused after the screen comes back.
     */
    private boolean resumeOnStart = false;
    /**
     * Set when leaving the screen by the previous or next arrow or by the exit dialog. Continue
     * clears it along with isPaused.
     */
    private boolean isCanceled = false;
    private boolean isPaused = false;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private GifImageView gifImageView;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    /**
     * Subscription flags are read from this named file, not from the default preferences that hold
     * the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID ="YOUR_TEST_DEVICE_ID";
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so a user with no saved flag is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key_product_id){
        boolean setSubscribeValue= getPreferenceObject().getBoolean(key_product_id, false);
        return setSubscribeValue;
    }
    /**
     * commit writes synchronously, and its success result is not checked.
     */
    public void saveSubscribeItemValueToPref(String key_product_id, boolean setSubscribeValue ){
        getPreferenceEditObject().putBoolean(key_product_id, setSubscribeValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Nothing on this path clears isPaused, so the countdown stays halted until
                // continue is pressed.
                new DialogInfoClases4Nivel2Entreno5(P15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z43);

        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be opened or read, the IOException is swallowed, the gif view shows
        // no frames and setup carries on.
        try {
            byte[] buffer = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(buffer);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageViewClase = (ImageView) findViewById(R.id.image);
        imageViewClase.setImageResource(R.drawable.clases_04);

        // Final copies are captured by the listener below, which passes them to DetailActCls as
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout abrirDetail = (LinearLayout) findViewById(R.id.info);
        abrirDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent startDetailActCls = new Intent(P15.this, DetailActCls.class);
                startDetailActCls.putExtra("titulo", titu);
                startDetailActCls.putExtra("desc", des);
                startDetailActCls.putExtra("gif", g);
                startDetailActCls.putExtra("video", v);
                startActivity(startDetailActCls);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // When the monthly subscription flag is stored true, the banner is hidden. Otherwise
        // setUpBottomBanner requests an ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else{
            setUpBottomBanner();
        }

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Length of the countdown in seconds; it is also the scale for the progress bar.
        duration = Integer.parseInt("55");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180f);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Shared by the timer callbacks and the buttons, and used only when the "voz" preference
        // is true.
        ttsManager.init(this);

        // Counts down duration seconds in 100 ms ticks. Pausing doesn't cancel this timer;
        // each tick checks the two flags, and the timer cancels itself on the first tick after a
        // pause or cancel, so a pause takes effect within about 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long remainTime) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 54999 ms shows as "54".
                    textView.setText(String.valueOf(remainTime / 1000));
                    // The divisor is duration * 10 = 550. So 55000 ms gives 100, 27500 gives 50
                    // and 549 gives 0, and the bar falls from 100 toward 0 as time runs out.
                    final int fInFinish = (int) (remainTime / ((duration) * 10));
                    progressBar.setProgress(fInFinish);
                    timeRemaining = remainTime;
                } else {
                    this.cancel();
                }
            }
            @Override
            public void onFinish() {
                // The whistle and voice both default to on when the preference was never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // Time ran out: open M15 with no transition. finishAffinity also finishes the
                // activities below this one in the task that share its affinity.
                Intent ejer14 = new Intent(P15.this, M15.class);
                startActivity(ejer14);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog doesn't block, so isPaused is set in the same click and the countdown
                // halts within a tick.
                new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome" );
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume before the gif and the timer restart.
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags must be false before the new timer starts, or its first tick would
                // cancel it again.
                isPaused = false;
                isCanceled = false;
                // The paused timer is cancelled, and resuming builds a new one from the saved time.
                // duration is unchanged, so the progress scale matches the first timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused with 30000 ms left, the new timer runs 30 seconds, and the bar
                // picks up at 30000 / 550 = 54.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long remainTime) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(remainTime / 1000));
                            final int fInFinish = (int) (remainTime / ((duration) * 10));
                            progressBar.setProgress(fInFinish);
                            timeRemaining = remainTime;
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
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent ejer14 = new Intent(P15.this, M15.class);
                        startActivity(ejer14);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause doesn't cancel the timer itself; the next tick sees the flag and cancels
                // it.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the still-running timer cancels on its
                // next tick instead of reaching onFinish and opening M15 after this screen is
                // gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent ejer15 = new Intent(P15.this, M14.class);
                startActivity(ejer15);
                overridePendingTransition(0, 0);
                // Only this screen is finished, unlike the finishAffinity call when time runs out.
                finish();
            }
        });
        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent ejer15 = new Intent(P15.this, M15.class);
                startActivity(ejer15);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // The flag is cleared before the click so the automatic resume happens only once per
            // stop.
            resumeOnStart = false;
            // Runs the continue handler: it speaks the resume phrase, clears both flags and starts
            // a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is halted and marked for automatic resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, since the activity is no longer
            // visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave the screen; it asks through the exit dialog and pauses the countdown
        // meanwhile.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation dialog that is built and shown in its constructor, so callers only create
     * an instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside also dismisses it. Like the close and continue buttons,
            // dismissing leaves the countdown paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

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
                    // isCanceled makes any timer still alive cancel on its next tick. This screen
                    // is finished and C4N2E5 is opened.
                    isCanceled = true;
                    finish();
                    Intent m =new Intent(getApplicationContext(),C4N2E5.class);
                    startActivity(m);
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, and the listener is attached only after loadAd has been
        // called.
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
    public void onPause() {
        super.onPause();
        // The banner follows the activity lifecycle here: it is paused with the activity, resumed
        // in onResume and destroyed in onDestroy.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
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
