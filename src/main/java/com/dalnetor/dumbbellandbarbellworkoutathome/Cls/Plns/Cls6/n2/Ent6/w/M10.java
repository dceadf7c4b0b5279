/*
 * Runs one timed exercise screen in a workout sequence: it shows a looping GIF and counts down 40
 * seconds with a 100 ms tick, then moves on to P11; the left and right arrows jump to P10 or P11.
 * The pause, info, share, close and back handlers set isPaused, and leaving the screen also sets
 * isCanceled. The running CountDownTimer reads these flags on every tick and cancels itself, and
 * the resume button replaces it with a new timer built from timeRemaining. onStop and onStart use
 * resumeOnStart to halt a running countdown while the screen is hidden and restart it when shown.
 * Spoken cues and a whistle follow the default-preference keys voz and pito, and a bottom banner
 * ad loads unless a subscription flag in the separate PREF_FILE store is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.Clase6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.DialogInfoClases6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M10 extends AppCompatActivity {

    /**
     * Named preference file that holds the subscription flags, kept apart from the default
     * preferences used for the voz and pito settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        final SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a user with no stored flag is treated as not subscribed and
     * gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean status) {
        // commit writes synchronously, so the flag is on disk before this call returns.
        getPreferenceEditObject().putBoolean(itemId, status).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView bInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        bInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only isPaused is set, so the countdown stops on its next tick and stays stopped
                // after the dialog closes, until the resume button is pressed.
                new DialogInfoClases6Nivel2Entreno6(M10.this);
            }
        });
        ejercicioName=getResources().getString(R.string.z38);
        ejercicioDesc=getResources().getString(R.string.Desc_z38);
        ejercicioGif=  "z38.gif";
        ejercicioVideo="8XToAM3I8YE";
        ejercicioNext=getResources().getString(R.string.z22);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream gifInputStream = getAssets().open(ejercicioGif);
            // The whole asset is read into memory because the GIF view takes a byte array rather
            // than a stream.
            byte[] bytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}



        // Final copies are taken because the anonymous click listener below can only capture
        // effectively final locals.
        final String titulo4 = ejercicioName;
        final String desc4 = ejercicioDesc;
        final String gif4 = ejercicioGif;
        final String video4 = ejercicioVideo;
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The exercise details go to DetailActCls as the extras titulo, desc, gif and
                // video; the receiving screen must read the same keys.
                Intent in = new Intent(M10.this, DetailActCls.class);
                in.putExtra("titulo", titulo4);
                in.putExtra("desc", desc4);
                in.putExtra("gif", gif4);
                in.putExtra("video", video4);
                startActivity(in);
            }
        });




        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Length of the exercise in seconds, so the timer below runs 1000 * 40 = 40000 ms, and the
        // progress formula divides by 10 * 40 = 400.
        duration = Integer.parseInt("40");

        // banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is true; only when it is false is an ad
        // requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false; isCanceled = false;
                // Resuming cancels the earlier timer and starts a fresh one from the last remaining
                // time.
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override public void onTick(long millisUntilFinished) {
                        // Each tick checks the flags, and the timer cancels itself rather than
                        // reaching onCountdownFinish.
                        if (isPaused || isCanceled) { this.cancel(); } else {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // Integer division maps the remaining time to a percentage: 40000 /
                            // 400 = 100 at the start, 20000 / 400 = 50 halfway, falling towards 0.
                            int progress = (int) (millisUntilFinished / (10 * M10.this.duration));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override public void onFinish() { onCountdownFinish(); }
                }.start();
                // The spoken cue is queued only when the voz preference is on, and it defaults to
                // on.
                if(sharedPref.getBoolean("voz", true)){ String result5 = getResources().getString(R.string.sn_weiter);ttsManager.initQueue(result5);}
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)){ String result3 = getResources().getString(R.string.sn_pause);ttsManager.initQueue(result3);}
                // The timer is not cancelled here; it cancels itself on its next tick when it sees
                // isPaused.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting isCanceled as well means the old timer cancels itself on its next tick
                // instead of later running onCountdownFinish and opening P11 over P10.
                isPaused = true; isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){ String result1 = getResources().getString(R.string.pausa);String result2 = ejercicioName;ttsManager.initQueue(result1 + result2);}
                // No animation is used and this screen is finished, so the move to the previous
                // exercise looks like an in-place swap and back does not return here.
                Intent intent = new Intent(M10.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true; isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){ String result1 = getResources().getString(R.string.pausa);String result2 = ejercicioNext;ttsManager.initQueue(result1 + result2);}
                // Same as finishing the countdown, minus the whistle: the spoken name is the next
                // exercise and P11 replaces this screen.
                Intent intent = new Intent(M10.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView bClose = (ImageView) findViewById(R.id.buttonClose);
        bClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The dialog is shown from its constructor; the pause flag below stops the
                // countdown within a tick while the user decides.
                new DialogCerrarRutina(M10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView bShare = (ImageView) findViewById(R.id.buttonShare);
        bShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // The bar is rotated 180 degrees so that it empties in the opposite direction as progress
        // falls from 100 to 0.
        progressBar = (ProgressBar) findViewById(R.id.progressBar); progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Initialize TTS engine
        ttsManager = new TTSManager();
        // The TTS engine is set up before the first timer starts, so the handlers that queue
        // speech can use ttsManager.
        ttsManager.init(this);

        long duration = 1000 * this.duration;
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Stop when paused or canceled
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    // Integer division truncates, so 39999 ms shows as 39 and the last second
                    // before finish shows as 0.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    int progress = (int) (millisUntilFinished / (10 * M10.this.duration));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();




    }
    /**
     * On first start resumeOnStart is false, so only the GIF restarts; after onStop stopped a
     * running timer, the resume button is clicked in code to start a fresh timer from
     * timeRemaining.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for auto-resume; a countdown the user
        // paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Back does not leave the screen directly; it opens the same exit dialog as the close button
     * and pauses the countdown.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(M10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Timer state shared between the click handlers, the lifecycle methods and the anonymous
     * timers: isPaused and isCanceled are read on every tick, and timeRemaining is written on
     * every tick.
     */
    private TextView textView; private ProgressBar progressBar;
    private int duration; private TTSManager ttsManager = null;
    private boolean isPaused = false; private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    String ejercicioName; String ejercicioDesc; String ejercicioGif; String ejercicioNext; String ejercicioVideo;
    private GifImageView gifImageView;


    private SharedPreferences sharedPref;

    /**
     * Runs once the timer ends without being stopped by the flags: it clears the bar, plays the
     * whistle and the spoken cue if their preferences are on, and replaces this screen with P11.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)){SoundPool.playWhistle(getApplicationContext());}
        if(sharedPref.getBoolean("voz", true)){ String result1 = getResources().getString(R.string.pausa);String result2 = ejercicioNext;ttsManager.initQueue(result1+result2);}
        Intent intent = new Intent(M10.this, P11.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }


    // clase cerrar ventana
    private class DialogCerrarRutina {
        /**
         * Building an instance shows the dialog at once; callers only need to construct it and
         * keep no reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialogo = new Dialog(context);
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogo.setCancelable(true);
            // A fully transparent background lets the layout's own shape show without the default
            // dialog frame.
            dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            dialogo.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView hide = (ImageView)dialogo.findViewById(R.id.buttonCerrar);
            Button salir = (Button)dialogo.findViewById(R.id.buttonSalir);
            Button continuar = (Button)dialogo.findViewById(R.id.buttonContinuar);

            // Closing the dialog leaves isPaused true, so the countdown does not resume until the
            // resume button is pressed.
            hide.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    dialogo.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // isCanceled makes any running timer cancel itself instead of opening P11
                    // after the exit.
                    isCanceled = true;
                    // finishAffinity closes this activity and those below it in the task before
                    // the routine's overview screen is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno6.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    dialogo.dismiss();
                }
            });

            dialogo.show();
        }
    }

    // banner
    private AdView mBottomBanner;
    /**
     * Passed to the ad request below so that this device is registered as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is attached after loadAd is called.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The guard covers a layout without the banner view; the banner's own lifecycle calls
        // follow the activity's resume, pause and destroy.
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
