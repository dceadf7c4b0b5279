/*
 * Runs one timed exercise step of a workout: it shows the exercise name, an animated GIF read from
 * the assets and a 40-second countdown that drives a number and a progress bar, then opens M5 when
 * time runs out. The fields isPaused, isCanceled and timeRemaining are shared by the timer
 * callbacks, the buttons and the lifecycle methods. Buttons set the flags, the running timer
 * checks them on each tick and cancels itself, and Continue builds a fresh timer from the saved
 * time. onStop pauses a running countdown and marks it so that onStart resumes it by clicking
 * Continue. A banner ad is loaded only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.C4N2E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.DialogInfoClases4Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    // DEVICE ID ************************************************/
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Shared Pereferences**************************************************************************
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; subscription flags live in this named file, apart from the
     * default preferences that hold the sound and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Subscription state
    public boolean getSubscribeItemValueFromPref(String sku) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never saved reads as false, so a user with no stored purchase is treated
        // as unsubscribed.
        return pref.getBoolean(sku, false);

    }
    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        SharedPreferences.Editor prefEditor = getPreferenceEditObject();
        // commit() writes synchronously, so the flag is on disk before this method returns.
        prefEditor.putBoolean(sku, value).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ********************************************************************************************************************************

        //Locks the orientation to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClase =findViewById(R.id.buttonInfoClases);
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog freezes the GIF and sets isPaused, so the running timer
                // cancels itself on its next tick; Continue is needed to restart it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno1(P5.this);

            }
        });
        // titles and String
        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView tituloEjer = findViewById(R.id.titulo);
        tituloEjer.setText(ejercicioName);

        // Gif
        gifImageView=findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory because the view takes raw bytes; if the
            // asset can't be opened, the IOException is swallowed and the view stays empty.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {
        }

        // Exercise icon and class image

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's alpha shape but replaces its colour with the red resource
        // colour.
        ejer5.setColorFilter(ContextCompat.getColor(
                getApplicationContext(),
                R.color.colorRojo
        ), PorterDuff.Mode.SRC_IN
        );
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Button Go Activity Details Class

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        final LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen gets its title, description, GIF file name and video id
                // through the extras "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra ("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra ("gif", g);
                intent.putExtra ("video", v);
                startActivity(intent);
            }
        });


        // ********************************************************************************************************************************

        // Ad Near Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the ad is loaded: when it is false the else branch
        // loads the banner, whatever the other two flags hold.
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

        // ********************************************************************************************************************************

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (voice) switches; both count
        // as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Reloj **************************************************
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The product is computed in int before widening to long; it stays far from overflow for
        // 40 seconds.
        final long finalDuration = duration * 1000;

        countDownTimer = new CountDownTimer(finalDuration,100) {
            @Override
            public void onTick(long millis) {
                // A pause or cancel does not stop the timer at once; the next tick, up to 100 ms
                // later, sees a flag and cancels. timeRemaining keeps the last value written
                // before that.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millis / 1000));
                    // Dividing by duration*10 turns milliseconds into a percentage of the full
                    // time: with 40 s, 40000/400 = 100, 20000/400 = 50, and 399/400 = 0.
                    int i = (int) (millis / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millis;
                } else {
                    // button is pressed
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // When the time runs out, the whistle and the spoken exercise name each play only
                // if their preference is on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioNombre = ejercicioName;
                    ttsManager.initQueue(ejercicioNombre);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(P5.this, M5.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // finishAffinity ends this screen and the ones below it in the task with the same
                // affinity, so Back from M5 won't return here. The prev/next buttons use finish()
                // instead.
                finishAffinity();
            };
        };
        countDownTimer.start();

        // *****************************************************************************************************************************
        // Buttons

        ImageView buttonClose =findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing only shows the confirm dialog and pauses; the countdown stays paused
                // even if the dialog is dismissed, until Continue is pressed.
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;


            }
        });

        ImageView buttonShare =findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text link through the system chooser, pausing the exercise
                // first.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent,"Share with"));
            }
        });

        // ---------------------------------------------------------------------

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue serves both the button and the automatic resume from onStart, which
                // calls performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before it is replaced, so two timers never drive the
                // display at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the last saved timeRemaining, but progress still
                // divides by the full duration. For example, resuming with 25000 ms left shows 62
                // and drops from there.
                countDownTimer = new CountDownTimer(timeRemaining,100) {
                    @Override
                    public void onTick(long millis) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millis / 1000));
                            int i = (int) (millis / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millis;
                        } else {
                            // button is pressed
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // This finish path matches the first timer's: optional whistle and voice,
                        // clear the bar, open M5 with no animation, and finishAffinity.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioNombre = ejercicioName;
                            ttsManager.initQueue(ejercicioNombre);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P5.this, M5.class);
                        startActivity(i);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    };
                };
                countDownTimer.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only sets the flag and stops the GIF; the timer cancels itself on its next
                // tick, keeping timeRemaining for Continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);

                }
            }
        });

        ImageView previous = findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel on its next tick. It also
                // stops onStop from marking the countdown for resume while this screen is being
                // replaced.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The voice announces ejercicio0Name on the way back to M4, and ejercicioName
                    // on the way forward to M5.
                    final String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }

                Intent i = new Intent(P5.this, M4.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicio1 = ejercicioName;
                    ttsManager.initQueue(ejercicio1);
                }

                Intent i = new Intent(P5.this, M5.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every onStart, including the first one after onCreate, when
        // resumeOnStart is still false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the Continue click handler so the voice cue, flag reset and
            // timer rebuild all happen in one place.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; one paused by the user,
        // or cancelled by navigation, stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed(){

        // Back does not leave directly; it asks through the dialog and pauses, like the close
        // button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    // DIALOGS ************************************************/
    private class DialogCerrarRutina {
        // Constructor DialogCerrarRutina

        private DialogCerrarRutina(Context activity) {

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show without
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView closeButton = dialog.findViewById(R.id.buttonCerrar);
            Button exitLog = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            exitLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled before finish() stops the paused or running timer from
                    // resuming, and stops onStop from setting resumeOnStart.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C4N2E1.class));
                }
            });
            // The dialog's Continue only dismisses it; the countdown stays paused until the
            // screen's own Continue button is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }// End DialogCerrarRutina
    // ********************************************************************************/

    // Ad near Banner
    private AdView mBottomBanner;
    /**
     * Only called when the monthly flag is false; mBottomBanner must already be bound in onCreate.
     */
    private void setUpBottomBanner() {

        // ********************************************************************************************************************************
        // [START About Ad Request]
        AdRequest adRequest = new AdRequest.Builder()
                // Change Device ID  to new Device ID
                .addTestDevice(DEVICE_ID)
                .build();
        // Load the adView with the ad request.
        mBottomBanner.loadAd(adRequest);
        // [END About Ad Request]

        // ********************************************************************************************************************************
        // [START About Ad Listener]
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
        // [END About Ad Listener]
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is bound in onCreate, so the null checks here and below only matter if it was
        // never found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The ad view is destroyed with the activity to release its resources.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
