/*
 * Runs a 60-second "get ready" countdown with a looping exercise GIF, then opens M12 with an
 * optional whistle and spoken exercise name. Two flags, isPaused and isCanceled, are shared by
 * every button handler and by the timer's onTick, which cancels the timer once either flag is set.
 * timeRemaining stores the last tick so the continuar button can start a new timer from that
 * point. onStop and onStart use resumeOnStart to pause a running countdown in the background and
 * resume it on return. Users with none of the three subscription flags get a bottom banner, and an
 * interstitial when they quit the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.C4N1E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.DialogInfoClases4Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity {

    /**
     * Builds a new editor on each call, so each save commits on its own.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //recuperar
    public boolean getSubscribeItemValueFromPref(String item) {
        // Returns false when the key was never saved, so a user counts as unsubscribed until a
        // flag is stored as true.
        return getPreferenceObject().getBoolean(item, false);
    }

    //guardar
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes to disk synchronously before returning, so a read made right after this
        // call sees the new value.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    /**
     * Holds the subscription flags read below, in a separate file from the default preferences
     * that hold the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private InterstitialAd mInterstitialAd;

    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Setting either flag makes the active timer cancel itself on its next tick. Only isPaused is
     * undone by continuar, while isCanceled marks that this screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished value seen by a running tick, used as the length of the timer that
     * continuar creates. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart resumes only that
     * case and not a pause the user chose.
     */
    private boolean resumeOnStart = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // portrait
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets isPaused, so the countdown stops on its next tick. It
                // resumes only when continuar is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel1Entreno5 dialog = new DialogInfoClases4Nivel1Entreno5(P12.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z33);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        // Asset file name that is read below and also passed to the detail screen as the "gif"
        // extra.
        ejercicioGif = "z55.gif";
        // Sent unchanged to DetailActCls as the "video" extra.
        ejercicioVideo = "yadSyxuu0DA";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole asset into memory, because GifImageView takes the GIF as a byte
            // array.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            // If the asset cannot be opened, the exception is caught and the view stays empty
            // while the countdown still runs.
            gifImageView.startAnimation();
        } catch (IOException e) {
            // No se pudo cargar el ejercicio.
        }

        ImageView ejer = findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagDetail = findViewById(R.id.image);
        imagDetail.setImageResource(R.drawable.clases_04);

        // Final local copies so the anonymous click listener below can capture them.
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen without finishing this one. The countdown stays paused
                // until continuar is tapped.
                Intent myIntent = new Intent(P12.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo0);
                myIntent.putExtra("desc", desc0);
                myIntent.putExtra("gif", gif0);
                myIntent.putExtra("video", video0);
                P12.this.startActivity(myIntent);
            }
        });

        //******************************************************************************************************************************************************************************************************************
        //**********************************************************************  BANNERS ********************************************************************************************************************
        //******************************************************************************************************************************************************************************************************************


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the monthly, biyearly or yearly flags hides the banner. Only when all three
        // are false is an ad loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            //Usuario ha suscrito.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                //Usuario ha suscrito.
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    //Usuario ha suscrito.
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    //NO HA SUSCRITO  -  ActiNoSubs
                    setUpBottomBanner();
                }
            }
        }

        //******************************************************************************************************************************************************************************************************************
        //***********************************************************  Count Down Timer  PREPÁRATE  ************************************************************************************************************
        //******************************************************************************************************************************************************************************************************************


        final TextView textPausa = findViewById(R.id.textPausa);
        // Shows the "get ready" label above the timer.
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String pausaString = "60";
        // The rest length is fixed at 60 seconds, because it is parsed from a constant string and
        // not read from sharedPref.
        duration = Integer.parseInt(pausaString);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised here so that onFinish and the buttons can queue speech later.
        ttsManager.init(this);

        // 60 * 1000 is computed as an int and then widened, giving 60000 ms. Ticks are requested
        // every 100 ms.
        long durationInMillis = duration * 1000;

        // Pause, cancel and navigation set isPaused or isCanceled, and the timer cancels itself on
        // its next 100 ms tick. Those flags must be set before leaving the screen.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, so 59999 ms appears as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 600, giving 60000/600 = 100 at the start and
                    // 30000/600 = 50 at halfway, down to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A set flag stops this timer. timeRemaining keeps its last value, so a resume
                    // repeats at most one tick interval.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both settings default to true, so the whistle and the voice are on until the
                // user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Speaks ejercicioName, which is the name the right arrow also speaks when
                    // moving on to M12.
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P12.this, M12.class);
                P12.this.startActivity(intent);
                // Passing 0, 0 turns off the transition animation, so the move to M12 looks
                // instant.
                P12.this.overridePendingTransition(0, 0);
                // Finishes this activity and every activity below it in the same task, so back
                // from M12 does not return to this countdown.
                P12.this.finishAffinity();

            }

        }.start();

        //******************************************************************************************************************************************************************************************************************
        //***********************************************************  CERRAR RUTINA  **************************************************************************************************************************
        //******************************************************************************************************************************************************************************************************************

        ImageView cerrarRutina = findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating DialogCerrarRutina builds and shows the dialog. The timer is paused
                // here, and the dialog's close and continue buttons do not restart it.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P12.this);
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
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the app's store link as plain text through the system chooser. The
                // countdown stays paused afterwards.
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces resumption when voice is on, before the GIF and the countdown restart.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, because its onTick cancels
                // at once if either is still set.
                isPaused = false;
                isCanceled = false;

                //******************************************************************************************************************************************************************************************************************
                //***********************************************************  Count Down Timer  **************************************************************************************************************************
                //******************************************************************************************************************************************************************************************************************

                long durationInMillis = timeRemaining;
                // This is a fresh timer seeded with timeRemaining; an old timer still running is
                // cancelled first. Like the first timer's onFinish, this one follows the "pito"
                // and "voz" settings.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress stays relative to the full 60 seconds, so a resume with
                            // 24000 ms left starts at 24000/600 = 40, not at 100.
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
                        Intent intent = new Intent(P12.this, M12.class);
                        P12.this.startActivity(intent);
                        P12.this.overridePendingTransition(0, 0);
                        // Same ending as the first timer: stop the sound or voice, reset the bar,
                        // open M12 and finish the whole task stack.
                        P12.this.finishAffinity();
                    }
                }.start();
            }
        });

        //******************************************************************************************************************************************************************************************************************
        //***********************************************************  Orden Pausadas  ************************************************************************************************************************
        //******************************************************************************************************************************************************************************************************************

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only pauses. The timer stops on its next tick and timeRemaining holds the point
                // at which to resume.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set along with isPaused, so onStop after finish() does not set
                // resumeOnStart for a screen that is going away.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name, the name linked to the previous screen M11, before
                    // opening it.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P12.this, M11.class);
                P12.this.startActivity(intent);
                P12.this.overridePendingTransition(0, 0);
                // Uses finish(), not finishAffinity(), so only this activity is removed from the
                // stack.
                P12.this.finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the countdown. It announces and opens the same M12 screen that
                // onFinish would open.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P12.this, M12.class);
                P12.this.startActivity(intent);
                P12.this.overridePendingTransition(0, 0);
                P12.this.finish();
            }
        });

        //******************************************************************************************************************************************************************************************************************
        //**********************************************************************    INTERSTICIAL  *********************************************************************************************************************
        //******************************************************************************************************************************************************************************************************************

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource. The result of isLoaded() on the next line
        // is not used.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a new ad as soon as one is dismissed, so a later show() has a loaded ad
                // ready.
                requestNewInterstitial();
            }
        });
        // First load, started at creation so that an ad can be ready by the time the user quits
        // the routine.
        requestNewInterstitial();

    }

    //******************************************************************************************************************************************************************************************************************
    //**********************************************************************  METODOS *********************************************************************************************************************
    //******************************************************************************************************************************************************************************************************************

    @Override
    protected void onStart() {
        // Runs after onCreate and on every return to the foreground.
        super.onStart();
        // This restarts the GIF on every return to the foreground, even when isPaused is true. The
        // countdown itself stays paused unless onStop paused it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continuar reuses its handler, which starts a new timer from timeRemaining,
            // clears isPaused and speaks the resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running is interrupted. A pause the user chose, or a screen
        // being left, keeps resumeOnStart false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels right away instead of waiting for the next tick, so onFinish cannot navigate
            // while the app is in the background.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses and asks for confirmation through the same
        // dialog as the close button.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class with no fields that builds and shows a dialog in its constructor, so the object
     * itself is never used after creation.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog, which leaves the countdown
            // paused.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own background shape show
            // without the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses. isPaused stays true, so the user must tap continuar to
                    // restart the countdown.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clears this task's activities first and then starts C4N1E5, which becomes
                    // the screen shown after leaving the routine.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N1E5.class));

                    // Same three-flag check as the banner. The interstitial is shown only when no
                    // subscription flag is true.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        //Usuario ha suscrito.
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            //Usuario ha suscrito.
                        } else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                                //Usuario ha suscrito.
                            } else {
                                //NO HA SUSCRITO  -  ActiNoSubs
                                mInterstitialAd.show();
                            }
                        }
                    }

                    // Set last so that onStop, which runs as the activity finishes, does not
                    // schedule a resume.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the close icon: dismisses and leaves the countdown paused.
                    dialog.dismiss();
                }
            });

            // Runs at the end of the constructor, after every listener is attached.
            dialog.show();
        }
    }


    /**
     * Called only from onCreate for users with no subscription flag set. Otherwise the banner view
     * is hidden and never loaded.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd is called, and both callbacks are empty.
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
        // Forwards the activity lifecycle to the AdView, which must be resumed, paused and
        // destroyed along with its host. This runs even when the banner is hidden.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner's ad activity while the screen is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the AdView when the activity is destroyed, including after finish() or
        // finishAffinity().
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //******************************************************************************************************************************************************************************************************************
    //**********************************************************************    INTERSTICIAL  *********************************************************************************************************************
    //******************************************************************************************************************************************************************************************************************

    private void requestNewInterstitial() {
        // Builds a fresh request for each load. The interstitial needs a new load after each time
        // it is shown.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // DISPOSITIVO DE PRUEBAS++++++++++++++++++++++++++++++++++++++++++++++++++++++++
                .build();
        // Loads asynchronously. show() in the exit dialog only displays an ad if this load has
        // completed.
        mInterstitialAd.loadAd(adRequest);
    }

}
