/*
 * Runs a 55-second countdown screen that shows the exercise named by R.string.z15 with its looping
 * GIF, a circular progress bar and a seconds label, then moves on to M2. The timer, the pause and
 * continue buttons and the lifecycle callbacks share the isPaused, isCanceled and timeRemaining
 * fields. Pausing only sets a flag that makes the running timer cancel itself on its next tick,
 * and continuing builds a fresh timer from timeRemaining. The arrows jump to M1 or M2, the close
 * button and Back open a confirmation dialog, and subscription flags in a private preferences file
 * decide whether ads are shown. Whistle and voice cues follow the "pito" and "voz" toggles in the
 * default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent9.p;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent9.C5N1E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent9.DialogInfoClases5Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent9.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent9.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings( "deprecation" )
public class P2 extends AppCompatActivity {

    /**
     * Created and loaded in onCreate, reloaded after each close, and shown only from the close
     * dialog when the monthly subscription flag is false.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Private preferences file (mode 0 is MODE_PRIVATE) that holds the subscription booleans read
     * by getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences( PREF_FILE, 0 );
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences( PREF_FILE, 0 );
        return pref.edit();
    }
    /**
     * An absent key reads as false, so a subscription that was never stored counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key,false);
    }
    /**
     * commit() writes to disk synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value).commit();
    }

    /**
     * Default preferences holding the user toggles "pito" and "voz"; both are read with default
     * true, so cues play until the user turns them off.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also scales the progress value in every onTick.
     */
    private int duration;
    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Set by every action that pauses or leaves the screen; a running timer cancels itself on the
     * next tick once this is true.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen, so onStop does not arm a resume; the continue handler
     * clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds seen by onTick, used as the length of the timer that
     * continue creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed in onStop only when the countdown was actually running, so onStart resumes a countdown
     * the user did not pause.
     */
    private boolean resumeOnStart = false;

    /**
     * Name spoken when the left arrow returns to M1.
     */
    String ejercicio0Name;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private AdView mBottomBanner;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait so a rotation never recreates the activity and restarts the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and raises the pause flag; the countdown stays stopped after the
                // info dialog until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno9(P2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z11);

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioGif = "z15.gif";
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioVideo = "SzlE8B9SV6U";

        // These five images of the shared layout are hidden on this screen.
        ImageView ej_1 = findViewById(R.id.ejer11);
        ej_1.setVisibility(View.GONE);

        ImageView ej_2 = findViewById(R.id.ejer12);
        ej_2.setVisibility(View.GONE);

        ImageView ej_3 = findViewById(R.id.ejer13);
        ej_3.setVisibility(View.GONE);

        ImageView ej_4 = findViewById(R.id.ejer14);
        ej_4.setVisibility(View.GONE);

        ImageView ej_5 = findViewById(R.id.ejer15);
        ej_5.setVisibility(View.GONE);

        TextView textorutina = findViewById(R.id.titulo);
        textorutina.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory, because GifImageView takes the image as a
            // byte array.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // GIF asset could not be read; the view stays empty
        }

        // Imagen 2 drawable
        ImageView imagen2 = findViewById(R.id.ejer2);
        imagen2.setImageResource(R.drawable.ic_ejercicios);
        imagen2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Imagen
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        // Info
        LinearLayout I = findViewById(R.id.info);
        // Final copies let the anonymous click listener capture the values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        I.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intentExpand = new Intent(P2.this, DetailActCls.class);
                intentExpand.putExtra("titulo", titulo);
                intentExpand.putExtra("desc", desc);
                intentExpand.putExtra("gif", gif);
                intentExpand.putExtra("video", video);
                startActivity(intentExpand);
            }
        });

        //Bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when true the banner is hidden whatever the other flags
        // hold, otherwise an ad is loaded into it.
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

        // Texto Comienzo Ejercicio
        TextView textView0 = findViewById(R.id.textPausa);
        textView0.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        final String dur = "55";
        // Parses "55" into whole seconds.
        duration = Integer.parseInt(dur);
        // Barra de progreso circular
        progressBar = findViewById(R.id.progressBar);
        // Turns the ring half a turn so its progress is drawn from the opposite start point.
        progressBar.setRotation(180);
        // Texto cuenta atrás
        textView = findViewById(R.id.timer);

        // Tts
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 55 seconds becomes 55000 ms, counted down with a tick every 100 ms.
        long total = (long) duration * 1000;
        countDownTimer = new CountDownTimer(total,100) {
            @Override
            public void onTick(long l) {
                // Pausing is cooperative: the flag is checked here and the timer cancels itself,
                // so it can run up to one more interval after the button press.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));
                    // Progress is l / (duration * 10): 55000 / 550 = 100 at the start and 27500 /
                    // 550 = 50 halfway; integer division reaches 0 in the last 550 ms.
                    int tiempo = (int) (l / (duration * 10));
                    progressBar.setProgress(tiempo);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String startName = ejercicioName;
                    ttsManager.initQueue(startName);
                }
                progressBar.setProgress(0);
                // finishAffinity finishes this activity and those below it in the task with the
                // same affinity, so M2 does not stack on top of the earlier exercise screens.
                Intent intentNext = new Intent (P2.this, M2.class);
                startActivity(intentNext);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        // cerrar
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens before the flag is set, but both happen in the same click, so
                // the timer stops on its next tick while the dialog is shown.
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // compartir
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Offers the store link as plain text through a system chooser, pausing the
                // countdown first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        // continuar
        ImageView continuar= findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the continue phrase, restarts the GIF, clears both flags, cancels any old
                // timer so two never tick at once, then counts down again from timeRemaining.
                if (sharedPref.getBoolean("voz", true)) {
                    String contineName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(contineName);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This replacement timer repeats the first timer's tick and finish logic, so it
                // ends the same way by starting M2.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            // The divisor still uses the full duration, so the bar carries on from
                            // where it stopped instead of refilling.
                            int tiempo = (int) (l / (duration * 10));
                            progressBar.setProgress(tiempo);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String contineName = ejercicioName;
                            ttsManager.initQueue(contineName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        // pausa
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and sets the pause flag; timeRemaining keeps the last tick's value
                // for continue to use.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseName);
                }
            }
        });

        // atrás
        ImageView f = findViewById(R.id.left);
        f.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the timer stops and onStop does not arm a resume; finish()
                // closes only this screen, unlike the finishAffinity used when the timer ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String rightNext = ejercicio0Name;
                    ttsManager.initQueue(rightNext);
                }
                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // siguiente
        ImageView f1 = findViewById(R.id.right);
        f1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String rightNext = ejercicioName;
                    ttsManager.initQueue(rightNext);
                }
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Uses the application context rather than the activity.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a new ad after each close so the next show has one ready.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start as well, where resumeOnStart is still false and only the
        // animation restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue handler, which also speaks the continue phrase when
            // voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a paused or left screen stays
        // as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always assigned in onCreate before the activity can stop.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly; the dialog decides, and
        // the countdown is paused meanwhile.
        new P2.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog at once; the dialog's buttons act on the enclosing
     * activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView atras = dialog.findViewById(R.id.buttonCerrar);
            Button cerrar = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            atras.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Leaves the routine by clearing the task's affinity stack and opening C5N1E9; only
            // when the monthly flag is false is the interstitial shown, and the cancel flag keeps
            // onStop from arming a resume.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishAffinity();
                    startActivity (new Intent(getApplicationContext(), C5N1E9.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                }
            });
            // Dismissing does not resume the countdown; it stays paused until the continue button
            // on the screen is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Passed through addTestDevice to every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Called once from onCreate and again after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // Called only when the monthly flag is false, so subscribers never request a banner ad.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener.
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
        // Forwards the activity lifecycle to the AdView as the ads library expects; the null check
        // covers a lifecycle call that arrives before onCreate has assigned it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
