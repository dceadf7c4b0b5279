/*
 * Runs one timed exercise screen in a sequence of such screens. onCreate fills in the title, the
 * animated GIF and the ad banner, then starts a 40-second countdown that updates a number and a
 * progress bar. Each tick reads the shared flags isPaused and isCanceled, so pausing, leaving, or
 * opening a dialog stops the countdown by setting these flags rather than by cancelling it
 * directly. Continuing rebuilds the countdown from timeRemaining, and onStop/onStart use the same
 * path to freeze and resume it. When the countdown ends, or the right arrow is tapped, M9 opens;
 * the left arrow opens M8.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.Clase6Nivel3Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.DialogInfoClases6Nivel3Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    /**
     * Name of the preference file holding subscription flags, opened in private mode (0) by the
     * two helpers below.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns the stored flag for the given subscription key, or false when that key was never
     * saved.
     */
    public boolean getSubscribeItemValueFromPref(String sku) {
        return getPreferenceObject().getBoolean(sku, false);

    }

    /**
     * commit() writes synchronously; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String sku, boolean value) {

        getPreferenceEditObject().putBoolean(sku, value).commit();
    }

    private TextView textView;
    /**
     * Set by the pause, info, share, close and back actions; a running countdown checks it on its
     * next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through the arrows or the close dialog; like isPaused, it makes
     * the next tick cancel the countdown, and continuar clears both.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a running tick, in milliseconds; continuar restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a running countdown, so onStart knows it must resume it.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it also scales the progress value in both countdowns.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * ejercicio0Name is spoken when moving back with the left arrow; ejercicioName is the title,
     * spoken on finish and on the right arrow.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the animation and, through isPaused, the
                // countdown; only continuar resumes them.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno20(P9.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);;
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";


        // Markers ejer11 to ejer15 are hidden on this screen.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);



        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole from the app assets by file name and passed to the view as
            // bytes.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {		}

        // ejer9 gets the exercise icon tinted with colorRojo, which sets it apart from the other
        // markers.
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView nivel = findViewById(R.id.image);
        nivel.setImageResource(R.drawable.clases_06);


        LinearLayout info = findViewById(R.id.info);
        // Final copies let the anonymous listener capture these values; they go to DetailActCls as
        // the titulo, desc, gif and video extras.
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc0);
                intent.putExtra("gif", gif0);
                intent.putExtra("video", video0);
                startActivity(intent);
            }
        });


        mBottomBanner =findViewById(R.id.av_bottom_banner);

        // The monthly flag alone decides the branch. When it is true, the banner is hidden, and
        // the nested biyearly and yearly checks hide it again. When it is false, setUpBottomBanner
        // requests an ad.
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


        TextView texttime = findViewById(R.id.textPausa);
        texttime.setText(R.string.preparate);

        // Default preferences hold the sound settings: "pito" gates the whistle and "voz" gates
        // spoken text, and both count as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);



        duration = Integer.parseInt("40");


        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        // init must run before any initQueue call made by the countdowns or buttons below.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Countdown for this exercise; when it runs out the next exercise is opened
        long totalTimeCountInMilliseconds = duration * 1000;

        // 40 seconds times 1000 gives 40000 ms, with a step of 100 ms.
        countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is the remaining milliseconds divided by duration*10. With 40 s the
                    // divisor is 400, so 40000 ms gives 100, 20000 ms gives 50, and the end gives
                    // 0. The text shows whole seconds, so 39999 ms shows 39.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or abandoned screen cancels the countdown from inside its own tick,
                    // so timeRemaining keeps the last running value.
                    cancel();
                }
            }

            public void onFinish() {

                // The whistle and the spoken exercise name play only when their settings are on.
                if (sharedPref.getBoolean("pito", true)) {     SoundPool.playWhistle(getApplicationContext());                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;

                    ttsManager.initQueue(text);


                }

                progressBar.setProgress(0);
                // The next screen opens with no transition animation. finishAffinity also finishes
                // the activities below this one that share its affinity, whereas the arrows finish
                // only this one.
                Intent intent =new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown stays paused
                // whichever button the user picks.
                DialogCerrarRutina DMD = new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;


            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser; the screen stays
                // paused afterwards.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");

                String Text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                share.putExtra(Intent.EXTRA_TEXT, Text);

                startActivity(Intent.createChooser(share, "Share with"));
            }

        });



        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resume phrase is spoken first. Both flags are then cleared before the new
                // countdown is created, so its first tick is not cancelled.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn3 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn3);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continuing cancels the paused timer and starts a fresh one from timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first countdown; only the length differs. With
                // timeRemaining at 12300, the text resumes at 12 and progress at 30.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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

                    // Like the first timer, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {     SoundPool.playWhistle(getApplicationContext());                }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent =new Intent(P9.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView parar = findViewById(R.id.pausa);
        parar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag, so the countdown stops on its next tick, within
                // about 100 ms.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn3 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn3);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before M8 opens, so the countdown's next tick cancels it
                // instead of letting it run on to M9.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String fname = ejercicio0Name;
                    ttsManager.initQueue(fname);
                }


                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skipping ahead speaks the current exercise name and opens M9, the same screen
                // the countdown opens when it ends.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String fname = ejercicioName;
                    ttsManager.initQueue(fname);
                }

                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });




    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every return to the foreground. A countdown paused by onStop
        // resumes; one the user paused stays paused until continuar is tapped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // A simulated tap reuses the continuar path, so the countdown restarts from
            // timeRemaining and the resume phrase is spoken if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user already paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog and never calls super, so the key alone never leaves the
        // screen.
        DialogCerrarRutina DMD = new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;



    }

    /**
     * Builds and shows a confirmation dialog as soon as it is constructed, and writes the outer
     * activity's isCanceled when the user leaves.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, touching outside it or pressing Back dismisses it,
            // just like buttonCerrar and buttonContinuar; none of these resume the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView salir = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving marks the screen canceled, finishes it, and opens
                    // Clase6Nivel3Entreno20.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno20.class));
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





    private void setUpBottomBanner() {
        // Builds the ad request with the fixed test device id, then loads it into the banner.
        AdRequest adsRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adsRequest);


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
     * Forwards resume to the banner, with a guard for a missing banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }
    /**
     * Forwards pause to the banner so it stops along with the activity.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null)

            mBottomBanner.pause();

    }
    /**
     * Releases the banner when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();

    }
}
