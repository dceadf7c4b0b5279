/*
 * Runs one timed exercise screen of a workout: it shows the exercise's GIF and title, counts down
 * 65 seconds on a text label and a progress bar, then opens M11 as the next step. The countdown is
 * controlled by two flags, isPaused and isCanceled, which every tick checks; pause, info, share
 * and close actions set them, and the continue button builds a fresh timer from the last stored
 * timeRemaining. onStop and onStart use resumeOnStart to freeze the timer while the screen is
 * hidden and resume it afterwards. Subscription flags kept in a private preference file decide
 * whether a bottom banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.Clase6Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.DialogInfoClases6Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity holding the countdown state in fields shared by the timer callbacks, the click
 * listeners and the lifecycle methods.
 */
public class P11 extends AppCompatActivity {

    /**
     * Opens the "MyPrfDB" file in mode 0 (private); it holds the subscription flags, not the sound
     * and voice settings.
     */
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored, so a missing subscription flag counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String sub)
    {
        SharedPreferences pref = getPreferenceObject();

        return pref.getBoolean(sub, false);
    }

    public void saveSubscribeItemValueToPref(String sub, boolean value)
    {
        SharedPreferences.Editor editor = getPreferenceEditObject();

        editor.putBoolean(sub, value);
        // commit writes synchronously; its boolean result is ignored, so a failed write goes
        // unreported.
        editor.commit();
    }

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick; the continue button rebuilds the timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a countdown that the
     * user had not paused.
     */
    private boolean resumeOnStart = false;
    private int duration;
    private SharedPreferences sharedPref;
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle avedinstanceState){
        super.onCreate(avedinstanceState);

        // Orientation is fixed to portrait, so a rotation never recreates the activity and
        // restarts the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno12(P11.this);
            }
        });

        ejercicio0Name = this.getResources().getString(R.string.z64);
        ejercicioName = this.getResources().getString(R.string.z33);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";

        TextView title = (TextView)findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        // On an IOException the GIF view stays empty and the error is swallowed; the rest of the
        // screen still loads.
        try{
            byte[] bytes= IOUtils.toByteArray(P11.this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException e){
        }

        ImageView ej = (ImageView)findViewById(R.id.ejer11);
        ej.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it entirely in the colorRojo color.
        ej.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView Main = (ImageView)findViewById(R.id.image);
        Main.setImageResource(R.drawable.clases_06);

        // Final copies are needed because the anonymous listener below reads them when it builds
        // the detail intent.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoButton = (LinearLayout)findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the details screen pauses the timer but never resumes it on return; the
                // user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P11.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // When the monthly flag is stored true the banner is hidden and no ad is requested;
        // otherwise setUpBottomBanner loads one.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }



        TextView tittle = (TextView)findViewById(R.id.textPausa);
        tittle.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches, both read with
        // a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String dur = "65";
        duration = Integer.parseInt(dur);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the opposite side as the remaining time
        // shrinks.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P11.this);

        // For a duration of 65 this is 65000 ms, ticking every 100 ms.
        long milisegundos = duration * 1000;
        countDownTimer = new CountDownTimer(milisegundos, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or canceled state makes the timer cancel itself on its next tick, so
                // timeRemaining keeps the value of the last running tick.
                if(!isPaused && !isCanceled) {
                    // Integer division truncates, so 64999 ms shows "64".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration*10 to map the remaining time onto 0 to 100: with 65 s,
                    // 65000/650 = 100 and 32500/650 = 50.
                    int n = (int)((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(n);
                    timeRemaining = millisUntilFinished;
                }else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {

                // Announces the end with a whistle and then speaks the exercise name, each only if
                // its preference switch is on.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from M11 cannot return here.
                P11.this.finishAffinity();
            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the timer is then stopped by
                // isPaused on its next tick.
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
                // Sharing pauses the workout and sends a plain-text store link through the system
                // chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the sn_weiter phrase before resuming when voice prompts are enabled.
                if(sharedPref.getBoolean("voz", true)) {
                    String text = P11.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled lets the countdown continue even after it was canceled, as
                // long as this activity is still shown.
                isCanceled = false;
                long currentTimeRemaining = timeRemaining;

                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking together and
                    // both writing to the label and timeRemaining.
                    countDownTimer.cancel();
                }
                // The new timer starts from the stored remaining time but uses the same duration
                // in its progress formula, so the bar continues from the same point, e.g. 30000 ms
                // left still gives 30000/650 = 46.
                countDownTimer = new CountDownTimer(currentTimeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int n = (int)((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(n);
                            timeRemaining = millisUntilFinished;
                        }else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P11.this, M11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        P11.this.finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing only sets the flag; the running timer cancels itself on its next tick, within
        // about 100 ms.
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = P11.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused makes sure no tick keeps running after
                // this screen moves back to M10.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    // Speaks the ejercicio0Name string before opening M10.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P11.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike onFinish, which uses finishAffinity.
                P11.this.finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward cancels the countdown and opens M11 at once, without whistle or
                // progress reset.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                P11.this.finish();

            }
        });

    }

    /**
     * Restarts the GIF on every start, even when the countdown stays paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's listener, so it rebuilds the timer from
            // timeRemaining and also speaks the resume phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is frozen and marked to resume; a countdown the user paused
        // stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen directly; it pauses the workout and asks through the exit
     * dialog.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the exit dialog; the instance itself is not kept
     * anywhere.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close and
            // continue buttons, leaving the timer paused.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown canceled so no pending tick or finish keeps the workout
                    // going, then closes this screen and opens Clase6Nivel1Entreno12.
                    isCanceled = true;
                    P11.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno12.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * Requests a banner marked for the DEVICE_ID test device; the listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Request a banner ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Forwards the activity's resume, pause and destroy to the banner so the ad view follows this
     * screen's lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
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
