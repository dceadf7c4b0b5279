/*
 * Runs a 40-second countdown screen for one exercise: it shows the exercise title and a GIF loaded
 * from assets, counts down on a 100 ms tick while updating a number and a progress bar, and when
 * the count ends plays a whistle and speaks the exercise name (each controlled by the "pito" and
 * "voz" preferences) before opening M14. Click handlers never stop the timer directly; they only
 * set isPaused or isCanceled, and the running timer cancels itself on its next tick. The last
 * remaining time stays in timeRemaining, and the continue button restarts the count from it.
 * onStop and onStart use resumeOnStart to pause a running countdown and resume it later, and ads
 * appear only while the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.Clase6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.DialogInfoClases6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {

    /**
     * Length of the countdown in seconds; it also sets the progress scale, so changing it keeps
     * the bar at 0 to 100 percent.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; a running timer that sees it on a tick cancels
     * itself instead of updating the screen.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through the arrows or the exit dialog, so any timer still
     * ticking stops instead of updating a screen that is closing.
     */
    private boolean isCanceled = false;
    private TextView textView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Milliseconds left at the last tick that updated the screen; the continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;


    public static final String PREF_FILE = "MyPrfDB";



    /**
     * Mode 0 is Context.MODE_PRIVATE, so the subscription flags are stored in a private file named
     * by PREF_FILE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemValue) {
        // A flag that was never saved reads as false, so a fresh install counts as not subscribed.
        return getPreferenceObject().getBoolean(itemValue, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit() writes the flag before returning; its success result is not checked.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity in the middle of
        // a countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the info dialog pauses the count: the timer sees isPaused on its next
                // tick and cancels itself, and only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel3Entreno18(P14.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z45);
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";

        final TextView tvtitulo = findViewById(R.id.titulo);
        tvtitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The whole GIF is read into memory from assets before it is given to the view.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Without the GIF asset the screen still works, just without animation
        }


        ImageView ejercicios = findViewById(R.id.ejer14);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // The values are copied into final locals so the anonymous click listener below can
        // capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActCls receives the title, description, GIF asset name and video value
                // under the keys "titulo", "desc", "gif" and "video".
                Intent in = new Intent(P14.this, DetailActCls.class);
                in.putExtra("titulo", title);
                in.putExtra("desc", description);
                in.putExtra("gif", gif);
                in.putExtra("video", video);
                startActivity(in);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // When the monthly flag is true the banner is hidden in every branch; when it is false a
        // banner ad is requested instead.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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

        TextView msgPreparate = findViewById(R.id.textPausa);
        msgPreparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The text "40" parses to 40 seconds, which becomes 40000 ms on the next lines.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its direction on screen.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(P14.this);
        long duracion = duration *1000;

        // Ticks every 100 ms; l is the milliseconds left.
        countDownTimer = new CountDownTimer(duracion,100)
        {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows as "39".
                    textView.setText(String.valueOf(l / 1000));
                    // Divides by duration*10 to get a percentage: with duration 40 the divisor is
                    // 400, so 40000 ms gives 100 and 20000 ms gives 50.
                    int progress =
                            (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else {
                    // Ticks that arrive while paused or canceled stop this timer, and
                    // timeRemaining keeps the value from the last tick that ran.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        String texto = ejercicioName;
                        ttsManager.initQueue(texto);
                    }
                    progressBar.setProgress(0);
                    // finishAffinity() closes this activity along with the activities below it in
                    // the same task, so M14 is left as the screen that stays open.
                    Intent intent = new Intent(P14.this, M14.class);
                    startActivity(intent);
                    P14.this.overridePendingTransition(0, 0);
                    finishAffinity();
                }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself in its constructor; the flag below pauses the count,
                // which stays paused even if the dialog is dismissed, until the continue button is
                // pressed.
                new DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the store listing address as plain text through a system chooser; the
                // count pauses while the chooser is open.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                share.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, so its first tick is not
                // cancelled at once.
                isPaused = false;
                isCanceled = false;

            long duracion = timeRemaining;

            // Cancels any old timer first, so two timers never tick at the same time and both
            // change timeRemaining.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Same tick and finish logic as the first timer, but it starts from the saved
            // timeRemaining; for example, a pause at 23400 ms restarts a 23400 ms count while the
            // bar keeps the 40-second scale.
            countDownTimer = new CountDownTimer(duracion,100)
                {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            int progress =
                                    (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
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
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P14.this, M14.class);
                        startActivity(intent);
                        P14.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Announces the pause aloud when voice is on; the timer stops on its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving, so the old timer cancels itself instead of
                // changing views on a finishing activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name held in ejercicio0Name, which is read from a different
                    // string resource than the one used for M14.
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(P14.this, M13.class);
                startActivity(intent);
                P14.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the count and goes to M14 as the timer's onFinish does, but
                // finish() closes only this activity and the whistle is not played.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                P14.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The result of isLoaded() is not used here.
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a new interstitial after each one is closed, so a later exit can show a
                // fresh ad.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation restarts every time the screen becomes visible, even when the count is
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's own handler, so the resume works the same as a
            // tap, including the spoken message.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for auto-resume; a count the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses the count and asks for confirmation in the same
        // dialog as the close button.
        new DialogCerrarRutina(P14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog in its constructor; callers only create it and
     * keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog or pressing back dismisses it, which has the same effect
            // as the close and continue buttons: the count stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout overview, shows the interstitial only when the monthly
                    // subscription flag is false, then marks the count canceled and closes this
                    // screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno18.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    private void requestNewInterstitial() {
        // The request names DEVICE_ID as a test device.
        AdRequest adRequest =new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest =new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The listener's callbacks are empty, so loading or closing the banner triggers no extra
        // action.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed(){
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check avoids a crash if the layout has no banner view; pausing, resuming and
        // destroying the banner follow the activity's lifecycle.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
